/*
 * Measures received and transmitted packet rates per network interface by running a system command
 * on each executeTest call and comparing its packet counters with those kept from the previous
 * call. The platform and whether /sbin/ifconfig exists decide which source is parsed: `ip -s
 * link`, /proc/net/dev, netstat, or ifconfig. Baseline counters live in prevIpkts and prevOpkts
 * across runs, while rxPkts, txPkts, diffIpkts and diffOpkts are rebuilt at the start of each run
 * and set to null at its end. Each rate is the counter difference divided by timeSinceLastTest,
 * written at result index 0 for input and 1 for output, or -5 when no rate can be computed.
 */
import com.egurkha.util.EgUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/*******************************************************************************
*  The NetworkTraffic test collects Rx and Tx Packet statistics
*/

public class NetworkTrafficTest extends EgTest {	
	/**
	 * Command runner created in the constructor; every external command in this class is run
	 * through it.
	 */
	public EgUtilities egutil	= null;

	/**
	 * Last seen input packet counts, keyed by interface name or by name_address in the netstat
	 * branch; kept across runs, so each new key gets -5 on its first run.
	 */
	Hashtable prevIpkts         = new Hashtable();
	/**
	 * Last seen output packet counts, with the same keys and lifetime as prevIpkts.
	 */
	Hashtable prevOpkts         = new Hashtable();
	/**
	 * Interface names found by the ifconfig and `ip -s link` parsers; never cleared, so names from
	 * earlier runs stay listed even when a later run does not see them.
	 */
	ArrayList interfaceNames    = new ArrayList();
    /**
     * Per-run delta maps, recreated at the start of executeTest and nulled after reporting, so
     * they may only be touched during a run.
     */
    Hashtable diffIpkts         = new Hashtable();
    Hashtable diffOpkts         = new Hashtable();
    /**
     * Per-run raw counters parsed from the current command output; an interface is reported only
     * when it appears in both of these maps.
     */
    Hashtable rxPkts            = new Hashtable();
    Hashtable txPkts            = new Hashtable();

    /**
     * Set only when `ip -s link` output is parsed in the ifconfig-capable branch.
     */
    private boolean isIPCmd     = false;
    /**
     * Cleared once `ip -s link` succeeds, so later runs skip both ifconfig attempts and go
     * straight to the ip command.
     */
    private boolean isIfconfigCmd = true;
	/**
	 * Result column indexes for the input and output rates, matching numOutputFields = 2 set in
	 * the constructor.
	 */
	private static int iPktRateIndex  = 0;
	private static int oPktRateIndex = 1;


	/**
	 * Runs one test and prints how many interface names were collected; with empty baselines, the
	 * counting paths of a single run report only -5 rates.
	 */
	public static void main(String[] args) {
		NetworkTrafficTest netTest = new NetworkTrafficTest(args);
		netTest.executeTest();
		System.out.println("num interfaces : " + netTest.interfaceNames.size());
	}

	/**
	 * Target host defaults to getHostName() and is replaced only when the first argument is -host,
	 * for example "-host web1" gives "web1"; other arguments are left to the superclass.
	 */
	public NetworkTrafficTest(String[] args) {
		super(args);
		targetHost = getHostName();
		if(args.length >= 2) {
			if(args[0].equalsIgnoreCase("-host")) {
				targetHost = new String(args[1]);
			}
		}
		numOutputFields = 2;
		egutil = EgUtilities.createInstance();
	}


	/**
	 * Picks a data source, parses it and records rates, returning false only when no ifconfig or
	 * ip output is obtained at all. On the FreeBSD, OSF1 or no-/sbin/ifconfig branch it tries `ip
	 * -s link`, then /proc/net/dev, then netstat. Otherwise it tries `ifconfig`, then
	 * /sbin/ifconfig, then `ip -s link`, and parses ifconfig-style output itself.
	 */
	@Override
	public boolean executeTest() {
        String interfaceName = null;
		boolean inIntBlock = false;

		initTest();

		// Agentless and container targets are marked passive and dynamic and reported without
		// running any command.
		if ((meAgentless) || (isContainerApp)) {
			isDynamicInfoTest = true;
			isPassive = true;
			updateAllResultSets();
			return true;
		}

		// Fresh per-run maps are needed because the previous run set them to null.
		rxPkts = new Hashtable();
		txPkts = new Hashtable();
		diffIpkts = new Hashtable();
		diffOpkts = new Hashtable();

		String ifconfigFileString = new String("/sbin/ifconfig");
		String ipCmdString = new String("ip -s link");
		File ifconfigFile = new File(ifconfigFileString);
		boolean ifconfigFileExists = false;
		if(ifconfigFile.exists()) {
			ifconfigFileExists = true;
		}
		boolean isExecSuccess = false;
		ArrayList execOutputList = null, outputList = null, errorList = null;
		// This whole branch returns true, so the ifconfig path below is never reached on these
		// platforms or when /sbin/ifconfig is absent.
		if((EgAgentCommon.isFreeBsd) ||
			(EgAgentCommon.isOsf1) ||
			(ifconfigFileExists == false)) {
			try {
				execOutputList = egutil.getExecOutputLines(ipCmdString);
				// Command results are read as a list whose element 0 holds stdout lines and
				// element 1 holds stderr lines; fewer than two elements means the ip command gave
				// nothing usable.
				if((execOutputList == null) || (execOutputList.size() < 2)) {
					// Fall back to /proc/net/dev or netstat
					if(EgMainAgent.isNetStatExistsOnLinux == false) {
						execOutputList = egutil.getExecOutputLinesForUnix("cat /proc/net/dev" );
						if((execOutputList != null) && (execOutputList.size() >= 2)) {
							outputList = (ArrayList) execOutputList.get(0);
							if((outputList != null) && (outputList.size() > 0)) {
								getMeasureList(outputList);
							}
							// Returns true once /proc/net/dev produced a result list, even when
							// its stdout was empty and nothing was parsed.
							return true;
						}
					}
					String netStatCmd = "netstat -in -f inet";
					execOutputList = egutil.getExecOutputLines(netStatCmd);
					if((execOutputList != null) && (execOutputList.size() >= 2)) {
						outputList = (ArrayList) execOutputList.get(0);
					  	// Starting at 1 skips the first output line.
					  	for(int i = 1; i < outputList.size(); i++) {
                  			String netLine = (String)outputList.get(i);
            				if(netLine.toLowerCase().indexOf("no statistics") >= 0) {
                 				continue;
            				}
							StringTokenizer tokenizer = new StringTokenizer(netLine);
							int numTokens = tokenizer.countTokens();
							String intName = null, ipAddr = null, oPktStr = null, iPktStr = null;
							if(numTokens == 10) {
								intName = tokenizer.nextToken();
							    tokenizer.nextToken();
								tokenizer.nextToken();
								ipAddr = tokenizer.nextToken();
								// Loopback and unspecified addresses are skipped; IPv6 addresses
								// lose any "/prefix" suffix before the ::1 check.
								if(ipAddr.equals("127.0.0.1") || ipAddr.equals("0.0.0.0")) {
									continue;
								}
								if(ipAddr.indexOf(":") >= 0) {
									int idx = ipAddr.indexOf("/");
									if(idx > 0) {
										ipAddr = ipAddr.substring(0, idx);
									}
									if(ipAddr.equals("::1")) {
										continue;
									}
								}
								iPktStr = tokenizer.nextToken();
								tokenizer.nextToken();
								tokenizer.nextToken();
								oPktStr = tokenizer.nextToken();
								tokenizer.nextToken();
								tokenizer.nextToken();
								long oPkts= Long.parseLong(oPktStr);
								long iPkts = Long.parseLong(iPktStr);
								String measKey = intName + '_' + ipAddr;
								if (ifconfigFileExists == false) {
									 measKey = intName;
								}
								String fullValueName = siteName + siteAndInfoSeparator + infoFieldSeparator + measKey;
								Long iPktsInLastInterval = (Long) prevIpkts.get(measKey);
								if(iPktsInLastInterval == null) {
									addValueToResultSet(fullValueName, iPktRateIndex, -5.0);
								} else {
										// With 1500 packets now, 1200 stored and timeSinceLastTest
										// 60, the rate is 300 / 60 = 5; a counter that went
										// backwards gives a negative rate, which is replaced by
										// -5.
										double iPktRatePPS = (iPkts-iPktsInLastInterval)/timeSinceLastTest;
										if(iPktRatePPS < 0) {
											iPktRatePPS = -5;
										}
										addValueToResultSet(fullValueName, iPktRateIndex, iPktRatePPS);
								}
								// The current count becomes the baseline whether or not a rate was
								// produced.
								prevIpkts.put(measKey, new Long(iPkts));
								Long oPktsInLastInterval = (Long) prevOpkts.get(measKey);
								if(oPktsInLastInterval == null) {
									addValueToResultSet(fullValueName, oPktRateIndex, -5.0);
									prevOpkts.put(measKey, new Long(oPkts));
								} else {
										double oPktRatePPS= (oPkts - oPktsInLastInterval)/timeSinceLastTest;
										if(oPktRatePPS < 0) {
											oPktRatePPS = -5;
										}
										addValueToResultSet(fullValueName, oPktRateIndex, oPktRatePPS);
								}
								prevOpkts.put(measKey, new Long(oPkts));
								continue;
							}
							// Rows of nine or more tokens, other than ten, take input packets from
							// token 5 and output packets from token 7, one token apart instead of
							// three.
							if(numTokens >= 9) {
								 intName = tokenizer.nextToken();
							     tokenizer.nextToken();
								 tokenizer.nextToken();
								 ipAddr = tokenizer.nextToken();
								if(ipAddr.equals("127.0.0.1") || ipAddr.equals("0.0.0.0")) {
									continue;
								}
								if(ipAddr.indexOf(":") >= 0) {
									int idx = ipAddr.indexOf("/");
									if(idx>0) {
										ipAddr = ipAddr.substring(0, idx);
									}
									if(ipAddr.equals("::1")) {
										continue;
									}
								}
								iPktStr = tokenizer.nextToken();
								tokenizer.nextToken();
								oPktStr = tokenizer.nextToken();
								long oPkts= Long.parseLong(oPktStr);
								long iPkts = Long.parseLong(iPktStr);
								String measKey = intName + '_' + ipAddr;
								if (ifconfigFileExists == false) {
									 measKey = intName;
								}
								String fullValueName = siteName + siteAndInfoSeparator + infoFieldSeparator + measKey;
								Long iPktsInLastInterval = (Long) prevIpkts.get(measKey);
								if(iPktsInLastInterval == null) {
									addValueToResultSet(fullValueName, iPktRateIndex, -5.0);
								} else {
										double iPktRatePPS = (iPkts-iPktsInLastInterval)/timeSinceLastTest;
										if(iPktRatePPS < 0) {
											iPktRatePPS = -5;
										}
										addValueToResultSet(fullValueName, iPktRateIndex, iPktRatePPS);
								}
								prevIpkts.put(measKey, new Long(iPkts));
								Long oPktsInLastInterval = (Long) prevOpkts.get(measKey);
								if(oPktsInLastInterval == null) {
									addValueToResultSet(fullValueName, oPktRateIndex, -5.0);
									prevOpkts.put(measKey, new Long(oPkts));
								} else {
										double oPktRatePPS= (oPkts - oPktsInLastInterval)/timeSinceLastTest;
										if(oPktRatePPS < 0) {
											oPktRatePPS = -5;
										}
										addValueToResultSet(fullValueName, oPktRateIndex, oPktRatePPS);
								}
								prevOpkts.put(measKey, new Long(oPkts));
								continue;
							}
						}	
						// Results are pushed only when netstat returned a result list; otherwise
						// the branch returns true without reporting.
						updateAllResultSets();
					}
					 return true;	
				}
				// `ip -s link` output is parsed only when stderr is empty; otherwise control
				// reaches the return below without parsing or reporting.
				ArrayList outList = (ArrayList) execOutputList.get(0);
				ArrayList errList= (ArrayList) execOutputList.get(1);
				if((outList != null) && (outList.size() > 0)) {
					if((errList != null) && (errList.size() == 0)) {
						getIpAddressOutput(outList);
						return true;
					}
				}
			} catch (Exception cmdExec) {
				// An exception here still reports any values already added and lets the run return
				// true.
				cmdExec.printStackTrace();
				updateAllResultSets();
			}
			// Exceptions in this branch are printed, values already added are reported, and the
			// run still returns true.
			return true;
		}
		// Plain `ifconfig` is tried first through the search path, then the absolute
		// /sbin/ifconfig; each counts as success only with non-empty stdout and empty stderr.
		if(isIfconfigCmd) {
			execOutputList = egutil.getExecOutputLines("ifconfig");
			if((execOutputList != null) && (execOutputList.size() >= 2)) {
				outputList = (ArrayList) execOutputList.get(0);
				errorList = (ArrayList) execOutputList.get(1);
				if((outputList != null) && (outputList.size() > 0)) {
					if((errorList != null) && (errorList.size() == 0)) {
						isExecSuccess = true;
						isIPCmd = false;
					}
				}
			}
			if(isExecSuccess == false) {
				execOutputList = egutil.getExecOutputLines(ifconfigFileString);
				if((execOutputList != null) && (execOutputList.size() >= 2)) {
					outputList = (ArrayList) execOutputList.get(0);
					errorList = (ArrayList) execOutputList.get(1);
					if((outputList != null) && (outputList.size() > 0)) {
						if((errorList != null) && (errorList.size() == 0)) {
							isExecSuccess = true;
							isIPCmd = false;
						}
					}
				}
			}	
		}
		// The ip command runs when neither ifconfig attempt succeeded; once it succeeds,
		// isIfconfigCmd stays false and later runs come straight here.
		if(isIPCmd || (isExecSuccess == false)) {
			execOutputList = egutil.getExecOutputLines(ipCmdString);
			if((execOutputList != null) && (execOutputList.size() >= 2)) {
				outputList = (ArrayList) execOutputList.get(0);
				errorList = (ArrayList) execOutputList.get(1);
			}
			if((outputList != null) && (outputList.size() > 0)) {
				if((errorList != null) && (errorList.size() == 0)) {
					isIPCmd = true;
					isIfconfigCmd = false;
					getIpAddressOutput(outputList);
					return true;
				}
			}	
		}
		// outputList now holds the stdout of the last command that returned a result list, so
		// non-empty output that came with stderr text is still parsed below.
		if((outputList == null) || (outputList.size() == 0)) {
			errorMsg = new String("Failed to run the command " + ifconfigFileString );
			rxPkts = null;
			txPkts = null;
			diffIpkts = null;
			diffOpkts = null;
			updateAllResultSets();
			return false;
		}
		try	{
			  for(int i = 0; i < outputList.size(); i++) {
				  String curLine = (String)outputList.get(i);
				  if((curLine == null) || (curLine.length() == 0)) {
					  continue;
				  }
				  curLine = curLine.trim();
                  // A line with "Link encap" or "flags=" starts a new interface block; loopback
                  // headers close the block so their counters are ignored.
                  if(((curLine.indexOf("Link encap") >= 0)) || 
                     ((curLine.indexOf("flags=") >= 0)))  {
    				if((curLine.indexOf("Local Loopback") >= 0) ||
                       (curLine.indexOf("LOOPBACK") > 0)) {
                           inIntBlock = false;
                           continue;
                      }
                      inIntBlock = true;
					  StringTokenizer tokenizer = new StringTokenizer(curLine);
					  int numTokens = tokenizer.countTokens();
					  if(numTokens < 1 ) {
						  inIntBlock = false;
						  interfaceName = null;
					  }
					  // The first token is the interface name, with a trailing colon removed, so
					  // "eth0:" becomes "eth0".
					  String name = tokenizer.nextToken();
  					  if((name != null) && (name.endsWith(":"))) {
                   		name = name.substring(0, name.length() - 1);
                      }
					  interfaceName = name.trim();
					  // Each name is added once and stays in the persistent list.
					  if(interfaceNames.indexOf(interfaceName) < 0) { 
						  interfaceNames.add(interfaceName);
					  }
				}
				else {
					// Two RX styles are accepted: "RX packets:1234" carries the count after the
					// colon in the same token, while "RX packets 1234" carries it in the next
					// token; both give 1234.
					if(((curLine.indexOf("RX packets:") >= 0) ||
					     (curLine.indexOf("RX packets") >= 0)) && 
						  (inIntBlock == true) && (interfaceName != null)) {
						StringTokenizer tokenizer = new StringTokenizer(curLine);
						int numTokens = tokenizer.countTokens();
						if(numTokens < 2 ) {
							inIntBlock = false;
							interfaceName = null;
						}
						String tmpStr = tokenizer.nextToken();
						if(!tmpStr.equals("RX")) {
							inIntBlock = false;
							interfaceName = null;
						}
						String val = tokenizer.nextToken();
						int idx = val.indexOf(':');	
						
						if(idx < 0) {
						 	if(val.equals("packets")) {
						 		val = tokenizer.nextToken();
							}	
							else {
								inIntBlock = false;	
								interfaceName = null;	
							}
						}
						else {
							val = val.substring(idx + 1);
						}
						// Each parsed RX value is also written to standard output.
						System.out.println("X is " + val);
						long valVal = Long.parseLong(val);
						// A value that is not a number throws here, which sends the whole run to
						// the catch below.
						rxPkts.put(interfaceName, new Long(valVal));
					}
					else if(((curLine.indexOf("TX packets:") >= 0) ||
						      (curLine.indexOf("TX packets") >= 0)) && 
						 (inIntBlock == true) && (interfaceName != null)) {
						// The TX line closes the block, so further RX or TX lines are ignored
						// until the next interface header.
						inIntBlock = false;
						StringTokenizer tokenizer = new StringTokenizer(curLine);
						int numTokens = tokenizer.countTokens();
						if(numTokens < 1 ) {
							inIntBlock = false;
							interfaceName = null;
						}

						String tmpStr = tokenizer.nextToken();
						if(!tmpStr.equals("TX")) {
							inIntBlock = false;
							interfaceName = null;
						}
				 
						String val = tokenizer.nextToken();
						int idx = val.indexOf(":");
						if(idx < 0) {
							if(!val.equals("packets")) {
							  interfaceName = null;
							} else {
							 	val = tokenizer.nextToken();
							}
						} 
						else {
							val = val.substring(idx + 1);
						}
						long valVal = Long.parseLong(val);
						txPkts.put(interfaceName, new Long(valVal));
					}
				}
			}
			// Compute the packet deltas since the last run for each interface
			for(int i = 0; i < interfaceNames.size(); i++) {
				String intName  = (String)interfaceNames.get(i);
				if((rxPkts.containsKey(intName)) && (txPkts.containsKey(intName))){
					Long rxVal  = (Long)rxPkts.get(intName);
					Long txVal  = (Long)txPkts.get(intName);
			
					if(!prevIpkts.containsKey(intName)) {
						prevIpkts.put(intName, rxVal);
						prevOpkts.put(intName, txVal);
						diffIpkts.put(intName, new Long(-5));
						diffOpkts.put(intName, new Long(-5));
					}
					else {
						Long prevRx = (Long)prevIpkts.get(intName);
						Long prevTx = (Long)prevOpkts.get(intName);
						if((prevRx > rxVal) || (prevTx > txVal)) {
							prevIpkts.put(intName, rxVal);
							prevOpkts.put(intName, txVal);
							diffIpkts.put(intName, new Long(-5));
							diffOpkts.put(intName, new Long(-5));
						}
						else {
							Long diffIpkt = new Long(rxVal.longValue() - prevRx.longValue());
							Long diffOpkt = new Long(txVal.longValue() - prevTx.longValue());
							prevIpkts.put(intName, rxVal);
							prevOpkts.put(intName, txVal);
							diffIpkts.put(intName, diffIpkt);
							diffOpkts.put(intName, diffOpkt);
						}
					}
				}
				else {
					// Interfaces lacking either counter this run get -5 deltas, though
					// computeResults reports only interfaces present in both raw maps.
					diffIpkts.put(intName, new Long(-5));
					diffOpkts.put(intName, new Long(-5));
				}
			}
		}
		catch (Exception e) {
			// On a parse error no rates are reported for this run, but baselines updated before
			// the failure are kept.
			rxPkts = null;
			txPkts = null;
			diffIpkts = null;
			diffOpkts = null;
			updateAllResultSets();
			return true;
		}
		// computeResults reads the per-run maps, so it must run before they are nulled.
		computeResults();
		rxPkts = null;
		txPkts = null;
		diffIpkts = null;
		diffOpkts = null;
		return true;
    }     //end - executeTest() method


	// Parses /proc/net/dev output to get per-interface packet rates
	public void getMeasureList(ArrayList list) {
		try {
			String lineStr, intName = null;
			StringTokenizer tokenizer = null;
			String iPktValStr = null, oPktValStr = null;
			long iPkts = -1, oPkts = -1;
			int numLines = list.size();
			int numTokens = -1;
			for(int i = 0; i < numLines; i++) {
				lineStr = (String) list.get(i);
				if((lineStr == null) || (lineStr.trim().length() == 0)) {
					continue;
				}
				lineStr = lineStr.trim();
				// Lines that contain these header words anywhere after their first character are
				// skipped.
				if((lineStr.indexOf("Receive") > 0) ||
				    (lineStr.indexOf("Transmit") > 0) ||
					(lineStr.indexOf("bytes") > 0) ||
					(lineStr.indexOf("packets") > 0)) {
                      continue;
				}
				intName = null;
				tokenizer = new  StringTokenizer(lineStr);
				numTokens = tokenizer.countTokens();
				if(numTokens >= 17) {
					intName = tokenizer.nextToken();
					if((intName != null) && (intName.trim().length() > 0)) {
						String nodeName = intName.trim();
						int idx = nodeName.indexOf(":");
						// The name is cut at the first colon, so "eth0:" gives "eth0", and "lo" is
						// skipped.
						String intfName = nodeName.substring(0, idx);
						if(intfName.equalsIgnoreCase("lo")) {
							continue;
						}
						tokenizer.nextToken();
						iPktValStr = tokenizer.nextToken();

						tokenizer.nextToken();
						tokenizer.nextToken();
						tokenizer.nextToken();
						tokenizer.nextToken();
						tokenizer.nextToken();
						tokenizer.nextToken();
						tokenizer.nextToken();
						oPktValStr = tokenizer.nextToken();
						
						oPkts = Long.parseLong(oPktValStr);
						iPkts = Long.parseLong(iPktValStr);

						String measKey = intfName;
						String fullValueName = siteName + siteAndInfoSeparator + infoFieldSeparator + measKey;
						Long iPktsInLastInterval = (Long) prevIpkts.get(measKey);
						if(iPktsInLastInterval == null) {
						 	addValueToResultSet(fullValueName, iPktRateIndex, -5.0);
						} else {
							// The same rate rule as the netstat branch applies: a difference of
							// 300 over 60 gives 5, and a negative result becomes -5.
							double iPktRatePPS = (iPkts-iPktsInLastInterval)/timeSinceLastTest;
							if(iPktRatePPS < 0) {
								iPktRatePPS = -5;
							}
							addValueToResultSet(fullValueName, iPktRateIndex, iPktRatePPS);
						}
						prevIpkts.put(measKey, new Long(iPkts));
						Long oPktsInLastInterval = (Long) prevOpkts.get(measKey);
						if(oPktsInLastInterval == null) {
							addValueToResultSet(fullValueName, oPktRateIndex, -5.0);
							prevOpkts.put(measKey, new Long(oPkts));
						} else {
							double oPktRatePPS = (oPkts - oPktsInLastInterval)/timeSinceLastTest;
							if(oPktRatePPS < 0) {
								oPktRatePPS = -5;
							}
							addValueToResultSet(fullValueName, oPktRateIndex, oPktRatePPS);
						}
						prevOpkts.put(measKey, new Long(oPkts));
					}
				}
			}
			updateAllResultSets();
       }
       catch (Exception e) {
            e.printStackTrace();
       }
	}


    /**
     * Turns the per-run deltas into rates for each listed interface that has both raw counters,
     * then reports all results. A negative timeSinceLastTest or a negative delta, including the -5
     * set for new or reset counters, gives -5; otherwise, for example, a delta of 600 over 60
     * gives 10.
     */
    private void computeResults() {
        if(interfaceNames == null ) {
             return;
        }
        for(int i = 0; i < interfaceNames.size(); i++) {
            String intName  = (String)interfaceNames.get(i);
            if((rxPkts.containsKey(intName)) && (txPkts.containsKey(intName))){
                double iPktPPS;
                if((timeSinceLastTest < 0) || ((Long)diffIpkts.get(intName)).longValue() < 0) {
                    iPktPPS = -5;
                } else {
					long iVal = ((Long)diffIpkts.get(intName)).longValue();
					iPktPPS =  iVal/timeSinceLastTest; 
				}
                double oPktPPS;
                if((timeSinceLastTest < 0) || ((Long)diffOpkts.get(intName)).longValue() < 0) {
                    oPktPPS = -5;
                } else {
					oPktPPS = ((Long)diffOpkts.get(intName)).longValue()/timeSinceLastTest;
				}
				String fullValueName = siteName + siteAndInfoSeparator + infoFieldSeparator + 
							(String)interfaceNames.get(i);
				addValueToResultSet(fullValueName, iPktRateIndex, iPktPPS);
				addValueToResultSet(fullValueName, oPktRateIndex, oPktPPS);
            }
       	}
        updateAllResultSets();
        return;
    }

	// Parses "ip -s link" output to get interfaces and their packet counts
	public void getIpAddressOutput(ArrayList list) {
		boolean inIntBlock = false;
		String interfaceName = null;
		StringTokenizer tokenizer = null;
		 int numTokens = -1;
		try {
			String lineStr = null;
			for(int i = 0; i < list.size(); i++) {
				lineStr = (String) list.get(i);
				if((lineStr == null) || (lineStr.length() == 0)) {
					continue;
				}
				lineStr = lineStr.trim();

               	if((lineStr.indexOf("LOOPBACK") > 0) ||
                   		(lineStr.indexOf("MULTICAST") > 0) ||
                   		(lineStr.indexOf("BROADCAST") > 0) ||
                   		(lineStr.indexOf("mtu") > 0)) {
                      	if((lineStr.indexOf("LOOPBACK") > 0)) {
                          	interfaceName = null;
                          	inIntBlock = false;
                      }
                      else {
                          	inIntBlock = true;
                          	// Splitting on ":" makes the name the second field, so "2: eth0:
                          	// <BROADCAST,UP> mtu 1500" gives " eth0", trimmed to "eth0".
                          	tokenizer = new  StringTokenizer(lineStr, ":");
                          	numTokens = tokenizer.countTokens();
                          	if(numTokens >= 2) {
                              	String tmpStr = tokenizer.nextToken();
                              	interfaceName = tokenizer.nextToken();
                              	if((interfaceName!= null) && (interfaceName.trim().length() != 0)) {
                                  	interfaceName = interfaceName.trim();
                                  	if(interfaceNames.indexOf(interfaceName) < 0) {
                                     	interfaceNames.add(interfaceName);
                                  	}
                              	}
                          	}
                      }

                  	continue;
               	}

               	else {
                  	if(lineStr.indexOf("RX:") >= 0 && (lineStr.indexOf("packets") >= 0) &&
                        (inIntBlock == true) && (interfaceName!= null)) {
                      	tokenizer = new  StringTokenizer(lineStr);
                      	numTokens = tokenizer.countTokens();
                     	if(numTokens < 3) {
                          	inIntBlock = false;
                          	interfaceName = null;
                      }
                      else {
                          	String tmpStr = tokenizer.nextToken();
                          	tmpStr = tokenizer.nextToken();
                          	tmpStr = tokenizer.nextToken();
                          	// For "RX: bytes packets errors", the third token is "packets", so the
                          	// following line, such as "123456 789 0", is consumed with i++ and its
                          	// second token 789 becomes the count.
                          	if(tmpStr.equals("packets")) {
                              i++;
                              lineStr = (String) list.get(i);
                              long detail = getPacketDetail(lineStr);
                              rxPkts.put(interfaceName, new Long(detail));
                          }
                      }
                  }
                  else if(lineStr.indexOf("TX:") >= 0 && (lineStr.indexOf("packets") >= 0) &&
                        (inIntBlock == true) && (interfaceName != null)) {
                      tokenizer = new  StringTokenizer(lineStr);
                      numTokens = tokenizer.countTokens();
                      if(numTokens < 3) {
                          inIntBlock = false;
                          interfaceName = null;
                      }
                      else {
                          String tmpStr = tokenizer.nextToken();
                          tmpStr = tokenizer.nextToken();
                          tmpStr = tokenizer.nextToken();
                          // TX lines follow the same two-line layout as RX, but unlike the
                          // ifconfig parser they do not close the block.
                          if(tmpStr.equals("packets")) {
                              i++;
                              lineStr = (String) list.get(i);
                              long detail = getPacketDetail(lineStr);
                              txPkts.put(interfaceName, new Long(detail));
                          }
                      }
                  }
               }
			}
			// Compute the packet deltas since the last run for each interface
           for(int i = 0; i < interfaceNames.size(); i++) {
              String intName  = (String)interfaceNames.get(i);
              if((rxPkts.containsKey(intName)) && (txPkts.containsKey(intName))){
                  Long rxVal  = (Long)rxPkts.get(intName);
                  Long txVal  = (Long)txPkts.get(intName);

                  if(!prevIpkts.containsKey(intName)) {
                      prevIpkts.put(intName, rxVal);
                      prevOpkts.put(intName, txVal);
                      diffIpkts.put(intName, new Long(-5));
                      diffOpkts.put(intName, new Long(-5));
                  }
                  else {
                      Long prevRx = (Long)prevIpkts.get(intName);
                      Long prevTx = (Long)prevOpkts.get(intName);
                      if((prevRx > rxVal) || (prevTx > txVal)) {
                          prevIpkts.put(intName, rxVal);
                          prevOpkts.put(intName, txVal);
                          diffIpkts.put(intName, new Long(-5));
                          diffOpkts.put(intName, new Long(-5));
                      }
                      else {
                          Long diffIpkt = new Long(rxVal.longValue() - prevRx.longValue());
                          Long diffOpkt = new Long(txVal.longValue() - prevTx.longValue());
                          prevIpkts.put(intName, rxVal);
                          prevOpkts.put(intName, txVal);
                          diffIpkts.put(intName, diffIpkt);
                          diffOpkts.put(intName, diffOpkt);
                      }
                  }
              }
              else {
               		diffIpkts.put(intName, new Long(-5));
                    diffOpkts.put(intName, new Long(-5));
              }
            }
        }
        catch (Exception e) {
			// On any exception, this run's maps are dropped and results reported without new
			// rates, while baselines set before the failure remain.
			rxPkts = null;
			txPkts = null;
			diffIpkts = null;
			diffOpkts = null;
			updateAllResultSets();
			return;
        }
        computeResults();
        rxPkts = null;
        txPkts = null;
        diffIpkts = null;
        diffOpkts = null;

	}

    /**
     * Returns the second whitespace-separated token of a statistics line as a long, for example
     * 567 from "1234 567 0"; a null, blank or single-token line returns 0, and a non-numeric token
     * throws NumberFormatException to the caller.
     */
    public long getPacketDetail(String lineStr) {
        long detail = 0;
        if((lineStr == null) || (lineStr.trim().length() == 0)) {
            return detail;
        }
        lineStr = lineStr.trim();
        StringTokenizer tokenizer = new  StringTokenizer(lineStr);
        int numTokens = tokenizer.countTokens();
        if(numTokens < 2) {
            return detail;
        }
        String tmpStr = tokenizer.nextToken();
        tmpStr = tokenizer.nextToken();
        if((tmpStr != null) && (tmpStr.trim().length() != 0)) {
            tmpStr = tmpStr.trim();
            detail = Long.parseLong(tmpStr);
        }
        return detail;
    }


}
