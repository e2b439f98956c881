/*
 * Collects the IPv4 settings of each configured, non-loopback network interface on a Linux host
 * and reports them as one row of values per interface. computeMeasures finds the command
 * directories once through whereis (getCmdsLocation), runs ifconfig -a and, when that yields no
 * usable interface blocks, ip addr instead, splits the output into one text block per interface
 * and pulls out address, hardware address and mask. It then adds host-wide gateways (netstat -rn)
 * and nameservers (resolv.conf), plus the per-interface DHCP server from lease files and the DHCP
 * enabled status from interface config files, and calls addNewMeasure once per interface that has
 * an address. The resolved command strings live in instance fields and are reused by later calls,
 * and are reset to the bare commands when neither tool gives output. Missing address data or any
 * exception in computeMeasures sets configError.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IpSettings_cf extends GenericTest {

	//Defaultly, ifconfig output will be considered to fetch interfaces info
	private final String className="IpSettings_cf";
	/**
	 * When true, every method logs its entry, arguments and result through logToErrorFile; main
	 * sets it from its first argument.
	 */
	boolean debug=false;
	/**
	 * Used here only through getCommandOutputLines, which each lookup calls with a full command
	 * string and whose result is read as a list of output lines.
	 */
	EgUtilities egu = EgUtilities.createInstance();
	/**
	 * Filled once in the constructor from the os.name and os.version system properties, trimmed,
	 * and an empty string when the property is absent.
	 */
	private String linuxFlavour=null;
	private String linuxVersion=null;
	private String linuxFlavourInLowerCase = null;
	private String linuxVersionInLowerCase = null;
	/**
	 * Stands for any value that could not be found; computeMeasures also skips interfaces whose
	 * address is this value.
	 */
	private final String CONST_HYPEN = "-";
	private final String CONST_DEBUG = "Debug";
	private final String CONST_EXCEPTION = "Exception";
	/**
	 * These command strings are not final because computeMeasures prefixes each one with the
	 * directory whereis reported, so "ifconfig -a" becomes "/sbin/ifconfig -a" when the directory
	 * is "/sbin/"; the same literals are written back when the lookup is reset.
	 */
	private String CONST_CMD_IFCONFIG = "ifconfig -a";
	private String CONST_CMD_IP_ADDR = "ip addr";
	private String CONST_CMD_NETSTAT = "netstat -rn";
	private String CONST_CMD_READ_RESOLVE_CONF_FILE = "cat /etc/resolv.conf";
	/**
	 * With -H grep prefixes each matching line with its file name, which is what getDHCPServer
	 * uses to tie a lease line to an interface; -s keeps errors for missing lease directories out
	 * of the output and -i ignores case.
	 */
	private String CONST_CMD_DHCP_SERVER = "grep -isH dhcp-server /var/lib/dhcp/*leases /var/lib/dhclient/*leases";
	/**
	 * tail prints each file from its first line, so iface or BOOTPROTO lines anywhere in the
	 * file are seen.
	 */
	private String CONST_CMD_DHCP_ENABLED = "tail -v -n +1 /etc/network/interfaces /etc/sysconfig/network-scripts/ifcfg-* /etc/sysconfig/network/ifcfg-*";
	/**
	 * -b limits whereis to binaries; getCmdsLocation takes the names after "whereis -b " from this
	 * string, and their order decides where each name's text ends in the joined output.
	 */
	private String CONST_CMD_WHEREIS = "whereis -b ifconfig ip netstat cat grep tail";
	/**
	 * Each holds a directory ending in "/" (such as "/sbin/") or "" when whereis listed no path;
	 * null means not yet resolved and makes computeMeasures run the whereis lookup.
	 */
	private String CONST_IFCONFIG_CMD_LOCATION = null;
	private String CONST_IPADDR_CMD_LOCATION = null;
	private String CONST_NETSTAT_CMD_LOCATION = null;
	private String CONST_CAT_CMD_LOCATION = null;
	private String CONST_GREP_CMD_LOCATION = null;
	private String CONST_TAIL_CMD_LOCATION = null;
	private final Pattern ipAddrPtrn = Pattern.compile("(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})");

	/**
	 * Hands the arguments to the superclass, declares the measure count and the config-info flag,
	 * and records the OS name and version.
	 */
	public IpSettings_cf(String[] args) {
		super(args);
		String methodName = "IpSettings_cf(String[])";
		if (debug)
			logToErrorFile(CONST_DEBUG, className+" : "+methodName, "Entered");
		this.setMeasureCount(11);
		this.setConfigInfoTestFlag(true);
		// Both properties are trimmed and turned into empty strings when missing, so the
		// lower-case copies below are never built from null.
		linuxFlavour = System.getProperty("os.name");
		linuxFlavour = (linuxFlavour != null) ? linuxFlavour.trim() : "";
		linuxVersion = System.getProperty("os.version");
		linuxVersion = (linuxVersion != null) ? linuxVersion.trim() : "";
		linuxFlavourInLowerCase = (linuxFlavour != null) ? linuxFlavour.toLowerCase() : null;
		linuxVersionInLowerCase = (linuxVersion != null) ? linuxVersion.toLowerCase() : null;
		if (debug) {
			logToErrorFile(CONST_DEBUG, className+" : "+methodName, "linuxFlavour:"+linuxFlavour+", linuxVersion: "+linuxVersion);
			logToErrorFile(CONST_DEBUG, className+" : "+methodName, "Exited");
		}
	}

	@Override
	public void computeMeasures(Hashtable parameters) {
		String methodName="computeMeasures(Hashtable paramList)";
		// A container app gets no measures at all; the run only flags a configuration error.
		if (isContainerApp) { configError=true; return; }
		if (debug) {
			logToErrorFile(CONST_DEBUG, className+" : "+methodName, "Entered");
			logToErrorFile(CONST_DEBUG, className+" : "+methodName, "Arguments:- paramList: "+parameters);
		}
		// Collection runs only for an agent-based test; when meAgentless is set nothing is
		// measured and configError is left untouched.
		if (!meAgentless) {
		
		if (isContainerApp) { configError=true; return; }
		ArrayList  ifconfigHypen_a_CmdOutput = null;
		ArrayList ipaddrCmdOutput = null;
		try {
			Map whereisCmdOutput, splittedDscrptrAndData, ipAdd_phyAdd_subnet, dscrptrDHCPSrvrMap, dscrptrDHCPEnbldStsMap;
			ipAdd_phyAdd_subnet = dscrptrDHCPSrvrMap = dscrptrDHCPEnbldStsMap = null;
			//check the cmds availability. And get the cmds location if those are available
			if (CONST_IFCONFIG_CMD_LOCATION == null || CONST_IPADDR_CMD_LOCATION == null ||  CONST_NETSTAT_CMD_LOCATION == null || CONST_CAT_CMD_LOCATION == null || CONST_GREP_CMD_LOCATION == null || CONST_TAIL_CMD_LOCATION == null) {//do this just once, say, when agent starts and then use for further comuptations
				whereisCmdOutput = getCmdsLocation(CONST_CMD_WHEREIS);
				if (whereisCmdOutput != null) {
					Set cmdsSet = whereisCmdOutput.keySet();//cmdsSet is not null
					Iterator it = cmdsSet.iterator();
					while (it.hasNext()) {
						String currentCmd = (String) it.next();
						if ("ifconfig".equalsIgnoreCase(currentCmd)) {
							CONST_IFCONFIG_CMD_LOCATION = (String) whereisCmdOutput.get(currentCmd);
						} else if ("ip".equalsIgnoreCase(currentCmd)) {
							CONST_IPADDR_CMD_LOCATION = (String) whereisCmdOutput.get(currentCmd);
						} else if ("netstat".equalsIgnoreCase(currentCmd)) {
							CONST_NETSTAT_CMD_LOCATION = (String) whereisCmdOutput.get(currentCmd);
						} else if ("cat".equalsIgnoreCase(currentCmd)) {
							CONST_CAT_CMD_LOCATION = (String) whereisCmdOutput.get(currentCmd);
						} else if ("grep".equalsIgnoreCase(currentCmd)) {
							CONST_GREP_CMD_LOCATION = (String) whereisCmdOutput.get(currentCmd);
						} else if ("tail".equalsIgnoreCase(currentCmd)) {
							CONST_TAIL_CMD_LOCATION = (String) whereisCmdOutput.get(currentCmd);
						}
					}
				}
				// Each prefix is applied only when a location was found; with "" the command stays
				// bare and depends on the PATH, and with null (whereis gave nothing) it stays
				// unchanged.
				if (CONST_IFCONFIG_CMD_LOCATION != null)
					CONST_CMD_IFCONFIG = CONST_IFCONFIG_CMD_LOCATION+CONST_CMD_IFCONFIG;
				if (CONST_IPADDR_CMD_LOCATION != null)
					CONST_CMD_IP_ADDR = CONST_IPADDR_CMD_LOCATION+CONST_CMD_IP_ADDR;
				if (CONST_NETSTAT_CMD_LOCATION != null)
					CONST_CMD_NETSTAT = CONST_NETSTAT_CMD_LOCATION+CONST_CMD_NETSTAT;
				if (CONST_CAT_CMD_LOCATION != null)
					CONST_CMD_READ_RESOLVE_CONF_FILE = CONST_CAT_CMD_LOCATION+CONST_CMD_READ_RESOLVE_CONF_FILE;
				if (CONST_GREP_CMD_LOCATION != null)
					CONST_CMD_DHCP_SERVER = CONST_GREP_CMD_LOCATION+CONST_CMD_DHCP_SERVER;
				if (CONST_TAIL_CMD_LOCATION != null)
					CONST_CMD_DHCP_ENABLED = CONST_TAIL_CMD_LOCATION+CONST_CMD_DHCP_ENABLED;
				if (debug)
					logToErrorFile(CONST_DEBUG, className+" : "+methodName, "CONST_CMD_IFCONFIG:"+CONST_CMD_IFCONFIG+", CONST_CMD_IP_ADDR: "+CONST_CMD_IP_ADDR+", CONST_CMD_NETSTAT: "+CONST_CMD_NETSTAT+", CONST_CMD_READ_RESOLVE_CONF_FILE: "+CONST_CMD_READ_RESOLVE_CONF_FILE+", CONST_CMD_DHCP_SERVER: "+CONST_CMD_DHCP_SERVER+", CONST_CMD_DHCP_ENABLED: "+CONST_CMD_DHCP_ENABLED);
			}
			// ifconfig is tried first on every call; considerIpaddrCmd switches to ip addr when
			// ifconfig gives one line or less, or when its blocks yield no non-loopback interface.
			boolean considerIpaddrCmd = false;
			ifconfigHypen_a_CmdOutput = egu.getCommandOutputLines(CONST_CMD_IFCONFIG);
			if (debug)
				logToErrorFile(CONST_DEBUG, className+" : "+methodName, "ifconfigHypen_a_CmdOutput: "+ifconfigHypen_a_CmdOutput);
			if (ifconfigHypen_a_CmdOutput != null && ifconfigHypen_a_CmdOutput.size() > 1) {
				splittedDscrptrAndData = splitDscrptrAndDataForIfconfig(ifconfigHypen_a_CmdOutput);
				// An empty map means every block was loopback or had no name, for example a host
				// with only lo, which also sends the run to ip addr.
				if (splittedDscrptrAndData != null && splittedDscrptrAndData.size() >0) {//descriptors found
					ipAdd_phyAdd_subnet = getIpAdd_phyAdd_subnet_FromIfconfigCmdOutput(splittedDscrptrAndData);//can consider ipAdd, phyAdd and subnet from the output of 'ifconfig -a'
				} else {
					considerIpaddrCmd = true;
				}
			} else
				considerIpaddrCmd = true;
			if (considerIpaddrCmd) {
				ipaddrCmdOutput = egu.getCommandOutputLines(CONST_CMD_IP_ADDR);
				if (debug)
					logToErrorFile(CONST_DEBUG, className+" : "+methodName, "ipaddrCmdOutput: "+ipaddrCmdOutput);
				// Like ifconfig, output of one line or less counts as unusable.
				if (ipaddrCmdOutput != null && ipaddrCmdOutput.size() > 1) {
					splittedDscrptrAndData = splitDscrptrAndDataForIpaddr(ipaddrCmdOutput);
					if (splittedDscrptrAndData != null && splittedDscrptrAndData.size() >0) {//descriptors found
						ipAdd_phyAdd_subnet = getIpAdd_phyAdd_subnet_FromIpaddrCmdOutput(splittedDscrptrAndData);//can consider ipAdd, phyAdd and subnet from the output of 'ip addr'
					}
				} else {
					// When ip addr also gives nothing, the locations and commands go back to their
					// starting values so the next call repeats the whereis lookup;
					// ipAdd_phyAdd_subnet stays null here and the run ends with configError.
					CONST_IFCONFIG_CMD_LOCATION = CONST_IPADDR_CMD_LOCATION = CONST_NETSTAT_CMD_LOCATION = CONST_CAT_CMD_LOCATION
					= CONST_GREP_CMD_LOCATION = null;
					CONST_CMD_IFCONFIG = "ifconfig -a";
					CONST_CMD_IP_ADDR = "ip addr";
					CONST_CMD_NETSTAT = "netstat -rn";
					CONST_CMD_READ_RESOLVE_CONF_FILE = "cat /etc/resolv.conf";
					CONST_CMD_DHCP_SERVER = "grep -isH dhcp-server /var/lib/dhcp/*leases /var/lib/dhclient/*leases";
					CONST_CMD_DHCP_ENABLED = "tail -v -n +1 /etc/network/interfaces /etc/sysconfig/network-scripts/ifcfg-* /etc/sysconfig/network/ifcfg-*";
				}
			}
			if (debug)
				logToErrorFile(CONST_DEBUG, className+" : "+methodName, "ipAdd_phyAdd_subnet: "+ipAdd_phyAdd_subnet);
			if (ipAdd_phyAdd_subnet != null) {//can compute Measures now
				// The three maps share the same interface-name keys, because the extractors put a
				// value (or the hyphen) for every interface into each map.
				Map ipAddrMap = (HashMap) ipAdd_phyAdd_subnet.get("ipAddr");
				Map phyAddMap = (HashMap) ipAdd_phyAdd_subnet.get("phyAdd");
				Map subnetMap = (HashMap) ipAdd_phyAdd_subnet.get("subnet");
				// Gateway and DNS are host-wide values, so the same strings appear in every
				// interface's row; these lookups return null on failure, which becomes a hyphen
				// instead of an error.
				String gateway = getGateway(CONST_CMD_NETSTAT);
				String dns = getDns(CONST_CMD_READ_RESOLVE_CONF_FILE);
				// The interface names are passed so lease-file lines can be matched by name; the
				// returned map is never null, which the direct get calls below need.
				dscrptrDHCPSrvrMap = getDHCPServer(CONST_CMD_DHCP_SERVER, new ArrayList(ipAddrMap.keySet()));
				dscrptrDHCPEnbldStsMap = getDHCPEnbldSts(CONST_CMD_DHCP_ENABLED);
				Set ipAddSet = ipAddrMap.keySet();
				Iterator it = ipAddSet.iterator();
				while (it.hasNext()) {
					String curDscrptr = (String) it.next();
					String ipAdd = (String) ipAddrMap.get(curDscrptr);
					// For example an interface that is up but has only an IPv6 address gets the
					// hyphen from the extractor and produces no row.
					if (!CONST_HYPEN.equals(ipAdd)) {//these are configured ones. No need to send the interfaces which are not configured
						String phyAdd = (String) phyAddMap.get(curDscrptr);
						String subnet = (String) subnetMap.get(curDscrptr);
						String dhcpServer = (String) dscrptrDHCPSrvrMap.get(curDscrptr);
						String dhcpEnbldSts = (String) dscrptrDHCPEnbldStsMap.get(curDscrptr);
						//these are measures..
						ArrayList measureList = new ArrayList();
						measureList.add(CONST_HYPEN);
						measureList.add(phyAdd!=null?phyAdd.toUpperCase():CONST_HYPEN);
						measureList.add(dhcpEnbldSts!=null?dhcpEnbldSts:CONST_HYPEN);//supply DHCP enabled status here
						measureList.add(CONST_HYPEN);
						measureList.add(ipAdd!=null?ipAdd:CONST_HYPEN);
						measureList.add(subnet!=null?subnet:CONST_HYPEN);
						measureList.add(gateway!=null?gateway:CONST_HYPEN);
						measureList.add(dhcpServer!=null?dhcpServer:CONST_HYPEN);//supply DHCP server here
						measureList.add(dns!=null?dns:CONST_HYPEN);
						measureList.add(CONST_HYPEN);
						if (debug) {
							logToErrorFile(CONST_DEBUG, className+" : "+methodName, "curDscrptr: "+curDscrptr);
							logToErrorFile(CONST_DEBUG, className+" : "+methodName, "measureList: "+measureList);
						}
						addNewMeasure(curDscrptr, measureList);
						if (debug)
							logToErrorFile(CONST_DEBUG, className+" : "+methodName, "Measures added for the descriptor "+curDscrptr);
					}
				}
			} else {
				// Neither ifconfig nor ip addr gave address data, so no rows are added and the
				// test reports a configuration error.
				configError=true;
			}
		} catch (Exception e) {
			// Any exception, including a null map reaching a get call, ends the run with
			// configError; rows already added by addNewMeasure stay.
			configError=true;
			if (debug) {
				logToErrorFile(CONST_EXCEPTION, className+" : "+methodName, e.getMessage());
				e.printStackTrace();
			} else
				e.printStackTrace();
		}
		}
		if (debug)
			logToErrorFile(CONST_DEBUG, className+" : "+methodName, "Exited");
	}

	/**
	 * Joins output lines into one string, each line followed by a space, so ["a: x", "b: y"] gives
	 * "a: x b: y "; a null list or an empty list gives null.
	 */
	private String getAsSingleLine(ArrayList commandOutput) {
		String methodName="getAsSingleLine(ArrayList commandOutput)";
		if (debug) {
			logToErrorFile(CONST_DEBUG, className+" : "+methodName, "Entered");
			logToErrorFile(CONST_DEBUG, className+" : "+methodName, "Arguments:- commandOutput: "+commandOutput);
		}
		String singleLineOutput = null;
		StringBuilder singleLineOutputSb = null;
		if (commandOutput != null) {
			singleLineOutputSb = new StringBuilder();
			String currentLine;
			for (int i=0; i<commandOutput.size(); i++) {
				currentLine = (String) commandOutput.get(i);
				if (i == 0) {
					// Only the first line is checked, since that is where the "Could not" message
					// appears; when it is dropped a one-line output yields "".
					if (currentLine != null && !currentLine.startsWith("Could not"))//check whether permission issue error occurred..
						singleLineOutputSb.append(currentLine+" ");
				} else {
					singleLineOutputSb.append(currentLine+" ");
				}
			}
			if (commandOutput.size() > 0)
				singleLineOutput = singleLineOutputSb.toString();
		}
		if (debug) {
			logToErrorFile(CONST_DEBUG, className+" : "+methodName, "singleLineOutput: "+singleLineOutput);
			logToErrorFile(CONST_DEBUG, className+" : "+methodName, "Exited");
		}
		return(singleLineOutput);
	}

	//if there is any error in file or directory permission, first column of the line will start with Could not. In this case, error will be at the first line
	// and other lines are available too with out having that error. So, reading that exception and just ignoring that part
	private Map getCmdsLocation(String cmdsWhichAreToBeFound) {
		// Looks up the directory of each command named after "whereis -b " and returns name to
		// directory, for example "ifconfig: /sbin/ifconfig ip: /sbin/ip /usr/sbin/ip netstat: ..."
		// gives ifconfig to "/sbin/" and ip to "/sbin/". It returns null when the argument lacks
		// "whereis -b ", when the output is null or empty, or when an exception is thrown.
		String methodName="getCmdsLocation(String whereisCmds)";
		if (debug) {
			logToErrorFile(CONST_DEBUG, className+" : "+methodName, "Entered");
			logToErrorFile(CONST_DEBUG, className+" : "+methodName, "Arguments:- whereisCmds: "+cmdsWhichAreToBeFound);
		}
		Map cmdsLocation = null;
		try  {
			List givenCmds = null;
			StringTokenizer cmdLocations;
			//get the commands array to be found..
			String whereisCmdStr = "whereis -b ";
				// For CONST_CMD_WHEREIS the names are ifconfig, ip, netstat, cat, grep and tail,
				// kept in order because each name's text is bounded by the next name's label.
				if (cmdsWhichAreToBeFound != null && cmdsWhichAreToBeFound.indexOf(whereisCmdStr) > -1) {
					givenCmds = new ArrayList();
					cmdLocations = new StringTokenizer(cmdsWhichAreToBeFound.substring(cmdsWhichAreToBeFound.indexOf(whereisCmdStr)+whereisCmdStr.length()));
					while (cmdLocations.hasMoreTokens()) {
						givenCmds.add(cmdLocations.nextToken());
					}
					if (debug)
						logToErrorFile(CONST_DEBUG, className+" : "+methodName, "givenCmds: "+givenCmds);
					//check the command output
					ArrayList whereisCmdOutput = egu.getCommandOutputLines(cmdsWhichAreToBeFound);
					// whereis may print one line per name, so the lines are joined first and the
					// labels are then searched in one string.
					String cmdOutputInSngleLine = getAsSingleLine(whereisCmdOutput);
					if (debug)
						logToErrorFile(CONST_DEBUG, className+" : "+methodName, "cmdOutputInSngleLine: "+cmdOutputInSngleLine);
					if (cmdOutputInSngleLine != null) {
						cmdsLocation = new HashMap();
						String currentCmd, currentCmdInfo, nextCmd;
						for (int i=0; i<givenCmds.size(); i++) {
							currentCmd = (String) givenCmds.get(i);
							currentCmdInfo = null;
							// The last name's text runs to the end of the joined output, for
							// example " /usr/bin/tail " for "tail:".
							if (i == (givenCmds.size()-1) && cmdOutputInSngleLine.indexOf(currentCmd+":") > -1) {
								currentCmdInfo = cmdOutputInSngleLine.substring(cmdOutputInSngleLine.indexOf(currentCmd+":")+currentCmd.length()+1);
							} else {
								// Every other name's text ends where the next name's label starts;
								// if either label is absent the name gets no text and is stored as
								// "".
								nextCmd = (String) givenCmds.get(i+1);
								if (cmdOutputInSngleLine.indexOf(currentCmd+":") > -1 && cmdOutputInSngleLine.indexOf(nextCmd+":") > -1)
									currentCmdInfo = cmdOutputInSngleLine.substring(cmdOutputInSngleLine.indexOf(currentCmd+":")+currentCmd.length()+1, cmdOutputInSngleLine.indexOf(nextCmd+":"));
							}
							//Now start pushing related info to map
							if (currentCmdInfo != null) {//keep only the directory part of the first location found
								currentCmdInfo = currentCmdInfo.trim();
								// Of several paths only the first is kept, so " /sbin/ip
								// /usr/sbin/ip " becomes "/sbin/ip".
								currentCmdInfo = (currentCmdInfo.indexOf(" ") > -1)?currentCmdInfo.substring(0, currentCmdInfo.indexOf(" ")):currentCmdInfo;
								// Cutting at the first occurrence of the command name leaves the
								// directory with its trailing slash, "/sbin/ip" giving "/sbin/".
								currentCmdInfo = (currentCmdInfo.indexOf(currentCmd) > -1)?currentCmdInfo.substring(0, currentCmdInfo.indexOf(currentCmd)):currentCmdInfo;
							}
							// Every requested name gets an entry, so a successful lookup never
							// leaves a location field null.
							cmdsLocation.put(currentCmd, (currentCmdInfo!=null)?currentCmdInfo:"");
						}
					}
				}
		} catch (Exception e) {
			if (debug) {
				logToErrorFile(CONST_EXCEPTION, className+" : "+methodName, e.getMessage());
				e.printStackTrace();
			}
		}
		if (debug) {
			logToErrorFile(CONST_DEBUG, className+" : "+methodName, "cmdsLocation: "+cmdsLocation);
			logToErrorFile(CONST_DEBUG, className+" : "+methodName, "Exited");
		}
		return cmdsLocation;
	}

	//Will have to send commandOutput which is split by \n
	//if there is any error in file or directory permission, first column of the line will start with Could not. In this case, error will be at the first line
	// and other lines are available too with out having that error. So, reading that exception and just ignoring that part
	//divide ifconfig c/o by descriptor and data respectively.
	//Each descriptor is divided by next empty line
	private Map splitDscrptrAndDataForIfconfig(ArrayList commandOutput) {
		String methodName="splitDscrptrAndDataForIfconfig(ArrayList ifconfigHypen_a_CmdOutput)";
		if (debug) {
			logToErrorFile(CONST_DEBUG, className+" : "+methodName, "Entered");
			logToErrorFile(CONST_DEBUG, className+" : "+methodName, "Arguments:- ifconfigHypen_a_CmdOutput: "+commandOutput);
		}
		Map splittedDscrptrAndData = new HashMap();
		try {
			String descriptor = null;
			String data = null;
			String currentLine;
			int spaceLocation;
			if (commandOutput != null && commandOutput.size() > 0) {
				ArrayList infoInSplittedFormat = new ArrayList();
				StringBuilder singleLineSplitSb = new StringBuilder();
				//get each part of descriptor&data as split format..part
				for (int i=0; i < commandOutput.size(); i++) {
					currentLine = (String) commandOutput.get(i);
					if (i == 0) {
						if (currentLine != null && currentLine.startsWith("Could not")) {
							continue;
						}
					}
					if ((currentLine != null && "".equals(currentLine.trim()))) {//can store current part to list
						// The open block is stored even when empty, so consecutive blank lines add
						// empty strings; these contain no space and are skipped in the second
						// pass.
						infoInSplittedFormat.add(singleLineSplitSb.toString());
						singleLineSplitSb = new StringBuilder();
					} else if ((currentLine != null && !"".equals(currentLine.trim()) && ((!currentLine.startsWith(" ") && !currentLine.startsWith("\t"))))//line with descriptor
							|| i == (commandOutput.size()-1)) {//current line doesn't starts with space, it means it is the lines of data which are having wrong format in cmd o/p, try to adjust them in format...though result may not be 100 percent accurate
						if (!"".equals(singleLineSplitSb.toString())) {//divide this descriptor also
							if (i == (commandOutput.size()-1)) {//add whatsoever is there in current line and return
								singleLineSplitSb.append(" "+currentLine.trim());
								infoInSplittedFormat.add(singleLineSplitSb.toString());
							} else {
								infoInSplittedFormat.add(singleLineSplitSb.toString());
								singleLineSplitSb = new StringBuilder();
								singleLineSplitSb.append(" "+currentLine.trim());
							}
						} else {
							// After a blank line the builder is empty, so the interface line
							// starts the block with no leading space and its first token is the
							// name.
							singleLineSplitSb.append(currentLine.trim());
						}
					} else if ((currentLine != null && !"".equals(currentLine.trim()) && ((currentLine.startsWith(" ") || currentLine.startsWith("\t")))) ) {//line with data
						singleLineSplitSb.append(" "+currentLine.trim());
					}
				}
				//Got the information in split format, now separate descriptor and data of each part
				for (int i=0; i < infoInSplittedFormat.size(); i++) {
					data = (String) infoInSplittedFormat.get(i);
					spaceLocation = -1;
					// The name is everything before the first space; the text after it, trimmed,
					// is the interface data.
					if ((spaceLocation = data.indexOf(" ")) > -1) {
						descriptor = data.substring(0, spaceLocation);
						data = data.substring(spaceLocation+1).trim();
						// Matches case-insensitively, so "Link encap:Local Loopback" and
						// "<UP,LOOPBACK,RUNNING>" both exclude the block.
						if (data != null && data.toString().toLowerCase().indexOf("loopback") > -1) {
							//this is loopback descriptor, we don't need to read this
						} else {
							// Newer ifconfig prints "eth0:" and older prints "eth0", so a trailing
							// colon is removed to give the same key either way.
							splittedDscrptrAndData.put(descriptor.trim().endsWith(":")?descriptor.trim().substring(0, descriptor.length()-1):descriptor, data);
						}
					}
				}
			}
		} catch (Exception e) {
			splittedDscrptrAndData = null;
			if (debug) {
				logToErrorFile(CONST_EXCEPTION, className+" : "+methodName, e.getMessage());
				e.printStackTrace();
			}
		}
		if (debug) {
			logToErrorFile(CONST_DEBUG, className+" : "+methodName, "splittedDscrptrAndData: "+splittedDscrptrAndData);
			logToErrorFile(CONST_DEBUG, className+" : "+methodName, "Exited");
		}
		return splittedDscrptrAndData;
	}

	//if there is any error in file or directory permission, first column of the line will start with Could not. In this case, error will be at the first line
	// and other lines are available too with out having that error. So, reading that exception and just ignoring that part
	//divide ip addr c/o by descriptor and data respectively.
	//Each descriptor starts at the next line which doesn't start with a space or tab
	private Map splitDscrptrAndDataForIpaddr(ArrayList commandOutput) {
		// Groups ip addr output into one block per interface, the same way as the ifconfig
		// splitter except that blank lines do not close a block; a block ends only when the next
		// unindented "N: name:" line starts. Returns interface name to the text after the name,
		// dropping blocks that mention loopback, or null on exception.
		String methodName="splitDscrptrAndDataForIpaddr(ArrayList ipaddrCmdOutput)";
		if (debug) {
			logToErrorFile(CONST_DEBUG, className+" : "+methodName, "Entered");
			logToErrorFile(CONST_DEBUG, className+" : "+methodName, "Arguments:- ipaddrCmdOutput: "+commandOutput);
		}
		Map splittedDscrptrAndData = new HashMap();
		try {
			String descriptor = null;
			String data = null;
			String currentLine;
			if (commandOutput != null && commandOutput.size() > 0) {
				ArrayList infoInSplittedFormat = new ArrayList();
				StringBuilder singleLineSplitSb = new StringBuilder();
				//get each part of descriptor&data as split format..part
				for (int i=0; i < commandOutput.size(); i++) {
					currentLine = (String) commandOutput.get(i);
					if (i == 0) {
						if (currentLine != null && currentLine.startsWith("Could not")) {
							continue;
						}
					}
					if ((currentLine != null && "".equals(currentLine.trim()))) {//can store current part to list
						// A blank line stores the open block only when it is the last line, so a
						// trailing blank line does not drop the final interface.
						if (i == (commandOutput.size()-1))
							infoInSplittedFormat.add(singleLineSplitSb.toString());
					} else if ((currentLine != null && !"".equals(currentLine.trim()) && ((!currentLine.startsWith(" ") && !currentLine.startsWith("\t"))))//line with descriptor
							|| i == (commandOutput.size()-1)) {//current line doesn't starts with space, it means it is the lines of data which are having wrong format in cmd o/p, try to adjust them in format...though result may not be 100 percent accurate
						if (!"".equals(singleLineSplitSb.toString())) {//divide this descriptor also
							if (i == (commandOutput.size()-1)) {//add whatsoever is there in current line and return
								singleLineSplitSb.append(" "+currentLine.trim());
								infoInSplittedFormat.add(singleLineSplitSb.toString());
							} else {
								infoInSplittedFormat.add(singleLineSplitSb.toString());
								singleLineSplitSb = new StringBuilder();
								// A stored block is followed by a new one that begins with a
								// space, which does not disturb the ": " search below.
								singleLineSplitSb.append(" "+currentLine.trim());
							}
						} else {
							singleLineSplitSb.append(currentLine.trim());
						}
					} else if ((currentLine != null && !"".equals(currentLine.trim()) && ((currentLine.startsWith(" ") || currentLine.startsWith("\t")))) ) {//line with data
						singleLineSplitSb.append(" "+currentLine.trim());
					}
				}
				//Got the information in split format, now separate descriptor and data of each part
				for (int i=0; i < infoInSplittedFormat.size(); i++) {
					data = (String) infoInSplittedFormat.get(i);
					// For " 2: eth0: <BROADCAST,MULTICAST,UP> mtu 1500 ..." the name is the token
					// after the first ": ", here "eth0:", and the data is everything from the
					// space after it.
					if (data.indexOf(": ") > -1 && data.indexOf(" ") > -1) {
						descriptor = data.substring(data.indexOf(": ")+2, data.indexOf(" ", data.indexOf(": ")+2));
						data = data.substring(data.indexOf(" ", data.indexOf(": ")+2));
						// lo is dropped because its block holds "<LOOPBACK,UP,LOWER_UP>" and
						// "link/loopback".
						if (data != null && data.toString().toLowerCase().indexOf("loopback") > -1) {
							//this is loopback descriptor, we don't need to read this
						} else {
							// The trailing colon of "eth0:" is removed so keys match the names
							// used by the DHCP lookups.
							splittedDscrptrAndData.put(descriptor.trim().endsWith(":")?descriptor.trim().substring(0, descriptor.length()-1):descriptor, data);
						}
					}
				}
			}
		} catch (Exception e) {
			splittedDscrptrAndData = null;
			if (debug) {
				logToErrorFile(CONST_EXCEPTION, className+" : "+methodName, e.getMessage());
				e.printStackTrace();
			}
		}
		if (debug) {
			logToErrorFile(CONST_DEBUG, className+" : "+methodName, "splittedDscrptrAndData: "+splittedDscrptrAndData);
			logToErrorFile(CONST_DEBUG, className+" : "+methodName, "Exited");
		}
		return splittedDscrptrAndData;
	}

	//Generic version for fetching ip addr, phy address and subnet..
	private Map getIpAdd_phyAdd_subnet_FromIfconfigCmdOutput(Map splittedDscrptrAndData) {
		// Builds a map with keys "ipAddr", "phyAdd" and "subnet", each mapping every interface in
		// the input to its value or the hyphen, from ifconfig text in either the older ("inet
		// addr:", "HWaddr", "Mask:") or newer ("inet", "ether", "netmask") format.
		String methodName="getIpAdd_phyAdd_subnet_FromIfconfigCmdOutput(Map splittedDscrptrAndData)";
		if (debug) {
			logToErrorFile(CONST_DEBUG, className+" : "+methodName, "Entered");
			logToErrorFile(CONST_DEBUG, className+" : "+methodName, "Arguments:- splittedDscrptrAndData: "+splittedDscrptrAndData);
		}
		Map result = new HashMap();
		Map ipAddrMap = new HashMap();
		Map phyAddMap = new HashMap();
		Map subnetMap = new HashMap();
		Set dsctrtsSet = splittedDscrptrAndData.keySet();
		Iterator dsctrtsSetItr = dsctrtsSet.iterator();
		String currentDscrptr = null;
		String dscrptrInfo = null;
		String extrctedIpAdd = null;
		while (dsctrtsSetItr.hasNext()) {
			currentDscrptr = (String) dsctrtsSetItr.next();
			dscrptrInfo = (String) splittedDscrptrAndData.get(currentDscrptr);
			extrctedIpAdd = this.extractIpAddr(dscrptrInfo, " inet addr:", null, " ");
			if (extrctedIpAdd == null)
				extrctedIpAdd = this.extractIpAddr(dscrptrInfo, "\tinet addr:", null, " ");
			if (extrctedIpAdd == null)
				extrctedIpAdd = this.extractIpAddr(dscrptrInfo, " inet ", null, " ");
			if (extrctedIpAdd == null)
				extrctedIpAdd = this.extractIpAddr(dscrptrInfo, "\tinet ", null, " ");
			ipAddrMap.put(currentDscrptr, extrctedIpAdd == null?CONST_HYPEN:extrctedIpAdd);
			// Old format reads " HWaddr 00:11:22:33:44:55 ", new format " ether 00:11:22:33:44:55
			// "; the value must have five colons to be kept.
			String extrctedPhyAdd = this.extractPhyAddr(dscrptrInfo, " HWaddr ");
			if (extrctedPhyAdd == null)
				extrctedPhyAdd = this.extractPhyAddr(dscrptrInfo, " ether ");
			if (extrctedPhyAdd == null)
				extrctedPhyAdd = this.extractPhyAddr(dscrptrInfo, "\tether ");
			phyAddMap.put(currentDscrptr, extrctedPhyAdd == null?CONST_HYPEN:extrctedPhyAdd);
			String subnet = this.extractIpAddr(dscrptrInfo, " netmask ", null, " ");
			if (subnet == null)
				subnet = this.extractIpAddr(dscrptrInfo, "\tnetmask ", null, " ");
			if (subnet == null)
				subnet = this.extractIpAddr(dscrptrInfo, " Mask:", null, " ");
			//if the subnet is missing, 0.0.0.0 or 127.0.0.1, then put subnet as -
			subnetMap.put(currentDscrptr, ((subnet != null) && !("0.0.0.0".equals(subnet) || "127.0.0.1".equals(subnet)))?subnet:CONST_HYPEN);
		}
		
		result.put("ipAddr", ipAddrMap);
		result.put("phyAdd", phyAddMap);
		result.put("subnet", subnetMap);
		if (debug) {
			logToErrorFile(CONST_DEBUG, className+" : "+methodName, "ipAddPhyAddSubnetMap: "+result);
			logToErrorFile(CONST_DEBUG, className+" : "+methodName, "Exited");
		}
		return result;
	}

	//Generic version for fetching ip addr, phy address and subnet..
	private Map getIpAdd_phyAdd_subnet_FromIpaddrCmdOutput(Map splittedDscrptrAndData) {
		// Builds the same three-map result as the ifconfig version from ip addr text, taking the
		// first IPv4 address, its link/ether address and a mask derived from the prefix length.
		String methodName="getIpAdd_phyAdd_subnet_FromIpaddrCmdOutput(Map splittedDscrptrAndData)";
		if (debug) {
			logToErrorFile(CONST_DEBUG, className+" : "+methodName, "Entered");
			logToErrorFile(CONST_DEBUG, className+" : "+methodName, "Arguments:- splittedDscrptrAndData: "+splittedDscrptrAndData);
		}
		Map result = new HashMap();
		Map ipAddrMap = new HashMap();
		Map phyAddMap = new HashMap();
		Map subnetMap = new HashMap();
		Set dsctrtsSet = splittedDscrptrAndData.keySet();
		Iterator dsctrtsSetItr = dsctrtsSet.iterator();
		String currentDscrptr = null;
		String dscrptrInfo = null;
		String extrctedIpAdd = null;
		while (dsctrtsSetItr.hasNext()) {
			currentDscrptr = (String) dsctrtsSetItr.next();
			dscrptrInfo = (String) splittedDscrptrAndData.get(currentDscrptr);
			extrctedIpAdd = this.extractIpAddr(dscrptrInfo, " inet ", null, "/");
			ipAddrMap.put(currentDscrptr, extrctedIpAdd==null?CONST_HYPEN:extrctedIpAdd);
			String extrctedPhyAdd = this.extractPhyAddr(dscrptrInfo, " link/ether ");
			if (extrctedPhyAdd == null)
				extrctedPhyAdd = this.extractPhyAddr(dscrptrInfo, "\tlink/ether ");
			phyAddMap.put(currentDscrptr, extrctedPhyAdd==null?CONST_HYPEN:extrctedPhyAdd);
			// the mask of the first IPv4 address's prefix length: 'inet 10.0.0.5/24' gives 255.255.255.0
			String subnet = null;
			Matcher prefix = Pattern.compile("inet [0-9.]+/(\\d+)").matcher(dscrptrInfo);
			if (prefix.find()) {
				long mask = 0xffffffffL << (32 - Integer.parseInt(prefix.group(1))) & 0xffffffffL;
				subnet = (mask >> 24)+"."+(mask >> 16 & 255)+"."+(mask >> 8 & 255)+"."+(mask & 255);
			}
			subnetMap.put(currentDscrptr, subnet==null?CONST_HYPEN:subnet);
		}
		
		result.put("ipAddr", ipAddrMap);
		result.put("phyAdd", phyAddMap);
		result.put("subnet", subnetMap);
		if (debug) {
			logToErrorFile(CONST_DEBUG, className+" : "+methodName, "ipAddPhyAddSubnetMap: "+result);
			logToErrorFile(CONST_DEBUG, className+" : "+methodName, "Exited");
		}
		return result;
	}

	private String extractIpAddr(String ipConfigSplitOutput_Dscrptr, String searchString, String conditionalSearchString, String endIndicator) {
		String methodName="extractIpAddr(String cmdOutputForDscrptr, String srchString, String srchStrOccurrenceAfter, String endIdentifier)";
		if (debug) {
			logToErrorFile(CONST_DEBUG, className+" : "+methodName, "Entered");
			logToErrorFile(CONST_DEBUG, className+" : "+methodName, "Arguments:- cmdOutputForDscrptr: "+ipConfigSplitOutput_Dscrptr
					+", srchString: "+searchString+", srchStrOccurrenceAfter: "+conditionalSearchString+", endIdentifier: "+endIndicator);
		}
		String ipAddr = null;
		try {
			String extractedIpAddData = null;
			if (ipConfigSplitOutput_Dscrptr != null && searchString != null && ipConfigSplitOutput_Dscrptr.indexOf(searchString) > -1) {
				// If no endIndicator follows the searchString, indexOf gives -1, substring throws,
				// and the catch below leaves the result null.
				if (ipConfigSplitOutput_Dscrptr.indexOf(endIndicator) > -1) {
					extractedIpAddData = null;
					if (conditionalSearchString != null && !"".equals(conditionalSearchString.trim()) && ipConfigSplitOutput_Dscrptr.indexOf(conditionalSearchString) > -1) {
						// With a conditional string the search for searchString starts at that
						// string's first occurrence, so an earlier match is skipped.
						extractedIpAddData = ipConfigSplitOutput_Dscrptr.substring(ipConfigSplitOutput_Dscrptr.indexOf(searchString, ipConfigSplitOutput_Dscrptr.indexOf(conditionalSearchString))+searchString.length(), ipConfigSplitOutput_Dscrptr.indexOf(endIndicator, ipConfigSplitOutput_Dscrptr.indexOf(searchString, ipConfigSplitOutput_Dscrptr.indexOf(conditionalSearchString))+searchString.length()));
					} else {
						extractedIpAddData = ipConfigSplitOutput_Dscrptr.substring(ipConfigSplitOutput_Dscrptr.indexOf(searchString)+searchString.length(), ipConfigSplitOutput_Dscrptr.indexOf(endIndicator, ipConfigSplitOutput_Dscrptr.indexOf(searchString)+searchString.length()));
					}
					if (extractedIpAddData != null) {
						// "fe80::1" has no dots and "10.0.0" has two, so both are rejected and the
						// caller tries its next label.
						int noDotsCnt = 0;//no of dots in IP address
						for (int k=0; k < extractedIpAddData.length(); k++) {
							if (extractedIpAddData.charAt(k) == '.') {//point is found
								noDotsCnt++;
							}
						}
						if (noDotsCnt == 3)//only accept values with exactly three dots
							ipAddr = extractedIpAddData;
					}
				}
			}
		} catch (Exception e) {
			if (debug) {
				logToErrorFile(CONST_EXCEPTION, className+" : "+methodName, e.getMessage());
				e.printStackTrace();
			}
		}
		if (debug) {
			logToErrorFile(CONST_DEBUG, className+" : "+methodName, "ipAddr: "+ipAddr);
			logToErrorFile(CONST_DEBUG, className+" : "+methodName, "Exited");
		}
		return ipAddr;
	}

	/**
	 * Returns the text after the first searchString up to the next space, kept only when it has
	 * exactly five colons as in "52:54:00:12:34:56"; otherwise, or on any exception, null.
	 */
	private String extractPhyAddr(String ipConfigSplitOutput_Dscrptr, String searchString) {
		String methodName="extractPhyAddr(String cmdOutputForDscrptr, String srchString)";
		if (debug) {
			logToErrorFile(CONST_DEBUG, className+" : "+methodName, "Entered");
			logToErrorFile(CONST_DEBUG, className+" : "+methodName, "Arguments:- cmdOutputForDscrptr: "+ipConfigSplitOutput_Dscrptr
					+", srchString: "+searchString);
		}
		String phyAddr = null;
		try {
			String extractedIpAddData = null;
			if (ipConfigSplitOutput_Dscrptr != null && searchString != null && ipConfigSplitOutput_Dscrptr.indexOf(searchString) > -1) {
				if (ipConfigSplitOutput_Dscrptr.indexOf(" ") > -1) {
					// For " ether 52:54:00:12:34:56 txqueuelen 1000" the text between the label
					// and the following space is "52:54:00:12:34:56".
					extractedIpAddData = ipConfigSplitOutput_Dscrptr.substring(ipConfigSplitOutput_Dscrptr.indexOf(searchString)+searchString.length(), ipConfigSplitOutput_Dscrptr.indexOf(" ", ipConfigSplitOutput_Dscrptr.indexOf(searchString)+searchString.length()+1));
					if (extractedIpAddData != null) {
						int noDotsCnt = 0;//no of colons in physical address
						for (int k=0; k < extractedIpAddData.length(); k++) {
							if (extractedIpAddData.charAt(k) == ':') {//colon is found
								noDotsCnt++;
							}
						}
						if (noDotsCnt == 5)
							phyAddr = extractedIpAddData;
					}
				}
			}
		} catch (Exception e) {
			if (debug) {
				logToErrorFile(CONST_EXCEPTION, className+" : "+methodName, e.getMessage());
				e.printStackTrace();
			}
		}
		if (debug) {
			logToErrorFile(CONST_DEBUG, className+" : "+methodName, "phyAddr: "+phyAddr);
			logToErrorFile(CONST_DEBUG, className+" : "+methodName, "Exited");
		}
		return phyAddr;
	}

	/**
	 * Runs the routing-table command and returns every distinct gateway of routes flagged UG or
	 * UGS, joined with ", ", or null when none is found or an exception occurs.
	 */
	private String getGateway(String cmdToFetchGateWay) {
		String methodName="getGateway(String netstatCmd)";
		if (debug) {
			logToErrorFile(CONST_DEBUG, className+" : "+methodName, "Entered");
			logToErrorFile(CONST_DEBUG, className+" : "+methodName, "Arguments:- netstatCmd: "+cmdToFetchGateWay);
		}
		String gateway = null;
		try {
			Set gatewaySet = new HashSet();
			ArrayList netStatCmdOutput = egu.getCommandOutputLines(cmdToFetchGateWay);
			if (netStatCmdOutput != null && netStatCmdOutput.size() > 0) {
				String currentLine, destination, gatewayInCurrentLineForDest;
				StringTokenizer currentLineTokens;
				for (int i=0; i < netStatCmdOutput.size(); i++) {
					currentLine = (String) netStatCmdOutput.get(i);
					if (i == 0) {
						// As in the other parsers, only a first line starting with "Could not" is
						// dropped.
						if (currentLine != null && currentLine.startsWith("Could not")) {
							continue;
						}
					}
					if ((currentLine != null || !"".equals(currentLine.trim())))
						if (currentLine != null)
							if (currentLine.indexOf(" UG ") > -1 || currentLine.indexOf(" UGS ") > -1) {//get destination and gateway: first token, second token
								currentLineTokens = new StringTokenizer(currentLine);
								destination = null;
								gatewayInCurrentLineForDest = null;
								if (currentLineTokens.hasMoreTokens())
									destination = currentLineTokens.nextToken();
								if (currentLineTokens.hasMoreTokens())
									gatewayInCurrentLineForDest = currentLineTokens.nextToken();
								// The nested indexOf chain drops tokens with no dot, such as "*",
								// before the gateway is stored.
								if (gatewayInCurrentLineForDest != null && gatewayInCurrentLineForDest.indexOf(".", gatewayInCurrentLineForDest.indexOf(".", gatewayInCurrentLineForDest.indexOf(".")+1)+1) > -1)
									gatewaySet.add(gatewayInCurrentLineForDest);
							}
				}
			}
			if (gatewaySet.size() > 0) {
				Iterator gatewaySetItrtr = gatewaySet.iterator();
				while (gatewaySetItrtr.hasNext()) {
					if (gateway == null)
						gateway = (String) gatewaySetItrtr.next();
					else
						gateway += ", "+(String) gatewaySetItrtr.next();
				}
			}
		} catch (Exception e) {
			if (debug) {
				logToErrorFile(CONST_EXCEPTION, className+" : "+methodName, e.getMessage());
				e.printStackTrace();
			}
		}
		if (debug) {
			logToErrorFile(CONST_DEBUG, className+" : "+methodName, "gateway: "+gateway);
			logToErrorFile(CONST_DEBUG, className+" : "+methodName, "Exited");
		}
		return gateway;
	}

	/**
	 * Reads resolv.conf and returns every distinct nameserver, joined with ", ", or null when none
	 * is found or an exception occurs.
	 */
	private String getDns(String cmdtoFetchDns) {
		String methodName="getDns(String catCmdToReadResolvConfFile)";
		if (debug) {
			logToErrorFile(CONST_DEBUG, className+" : "+methodName, "Entered");
			logToErrorFile(CONST_DEBUG, className+" : "+methodName, "Arguments:- catCmdToReadResolvConfFile: "+cmdtoFetchDns);
		}
		String dns = null;
		try { 
			Set dnsSet = new HashSet();
			ArrayList catCmdToReadResolvConfFileOutput = egu.getCommandOutputLines(cmdtoFetchDns);
			if (catCmdToReadResolvConfFileOutput != null && catCmdToReadResolvConfFileOutput.size() > 0) {
				String searchLine = "nameserver ";
				String currentLine, dnsInCurrentLine;
				for (int i=0; i < catCmdToReadResolvConfFileOutput.size(); i++) {
					currentLine = (String) catCmdToReadResolvConfFileOutput.get(i);
					if ((currentLine != null || !"".equals(currentLine.trim())))
						if (currentLine != null)
							if (currentLine.startsWith(searchLine)) {
								dnsInCurrentLine = (currentLine.substring(searchLine.length())).trim();
								if (dnsInCurrentLine.indexOf(".", dnsInCurrentLine.indexOf(".", dnsInCurrentLine.indexOf(".")+1)+1) > -1)
									dnsSet.add(dnsInCurrentLine);
							}
				}
			}
			// The HashSet removes repeated nameservers and sets the order of the joined list.
			if (dnsSet.size() > 0) {
				Iterator dnsSetItrtr = dnsSet.iterator();
				while (dnsSetItrtr.hasNext()) {
					if (dns == null)
						dns = (String) dnsSetItrtr.next();
					else
						dns += ", "+(String) dnsSetItrtr.next();
				}
			}
		} catch (Exception e) {
			if (debug) {
				logToErrorFile(CONST_EXCEPTION, className+" : "+methodName, e.getMessage());
				e.printStackTrace();
			}
		}
		if (debug) {
			logToErrorFile(CONST_DEBUG, className+" : "+methodName, "dns: "+dns);
			logToErrorFile(CONST_DEBUG, className+" : "+methodName, "Exited");
		}
		return dns;
	}

	/*
	 *	//Sample output for the command 'grep -isH dhcp-server /var/lib/dhcp/*leases /var/lib/dhclient/*leases'
		/var/lib/dhcp/dhclient.root.leases:option dhcp-server-identifier 192.168.0.1;
		/var/lib/dhcp/dhclient-root.leases:option dhcp-server-identifier 192.168.0.1;
	 */
	private Map getDHCPServer(String cmdToExecute, List dscrptrsToLookForDHCPSrvr) {
		// Maps an interface name to the DHCP server found in its lease file. The map is created
		// before the try and never replaced, so it is empty rather than null when the command
		// fails, which computeMeasures relies on.
		String methodName="getDns(String catCmdToReadResolvConfFile)";
		if (debug) {
			logToErrorFile(CONST_DEBUG, className+" : "+methodName, "Entered");
			logToErrorFile(CONST_DEBUG, className+" : "+methodName, "Arguments:- cmdForDHCPServer: "+cmdToExecute+", dscrptrs: "+dscrptrsToLookForDHCPSrvr);
		}
		Map dscrptrDHCPSrvrMap = new HashMap();
		try { 
			ArrayList cmdOut = egu.getCommandOutputLines(cmdToExecute);
			if (cmdOut != null && cmdOut.size() > 0) {
				String currentLine, dscrptr, ipAddrInCurrentLine;
				for (int i=0; i < cmdOut.size(); i++) {
					currentLine = (String) cmdOut.get(i);
					// Each line is checked against each interface name; a line that names no
					// interface in its file path, such as "/var/lib/dhcp/dhclient.root.leases",
					// matches none and is ignored.
					for (int j=0; j < dscrptrsToLookForDHCPSrvr.size(); j++) {
						dscrptr = (String) dscrptrsToLookForDHCPSrvr.get(j);
						//for example: /var/lib/dhcp/dhclient-eth0.leases:option dhcp-server-identifier 10.0.0.12;
						//or: /var/lib/dhclient/dhclient-eth0.leases:  option dhcp-server-identifier 172.19.64.12;
						if (currentLine != null && (currentLine.contains("."+dscrptr+".leases") || currentLine.contains("-"+dscrptr+".leases"))) {
							ipAddrInCurrentLine = extrctIpAddrBsdOnPtrn(currentLine);
							if (ipAddrInCurrentLine != null && !"".equals(ipAddrInCurrentLine))
								dscrptrDHCPSrvrMap.put(dscrptr, ipAddrInCurrentLine);
							// A line is assigned to the first interface it matches and is not
							// checked against the rest.
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			if (debug) {
				logToErrorFile(CONST_EXCEPTION, className+" : "+methodName, e.getMessage());
				e.printStackTrace();
			}
		}
		if (debug) {
			logToErrorFile(CONST_DEBUG, className+" : "+methodName, "dscrptrDHCPSrvrMap: "+dscrptrDHCPSrvrMap);
			logToErrorFile(CONST_DEBUG, className+" : "+methodName, "Exited");
		}
		return dscrptrDHCPSrvrMap;
	}

	// just get the first ip address found in the given string..
	private String extrctIpAddrBsdOnPtrn(String inStr) {
		// Returns the first dotted quad in the string, or null when there is none.
		String ipAddr = null;
		Matcher mtchr = ipAddrPtrn.matcher(inStr);
		if (mtchr.find())
			ipAddr = mtchr.group();
		return ipAddr;
	}

	/**
	 * Maps an interface name to "Yes" or "No" for DHCP from the tail -v output, which puts a
	 * header such as "==> /etc/sysconfig/network-scripts/ifcfg-eth0 <==" before each file's lines.
	 * The first header seen fixes which file format all later lines are parsed as, and it is never
	 * reset. Returns an empty map when nothing matches or an exception occurs.
	 */
	private Map getDHCPEnbldSts(String cmdToExecute) {
		String methodName="getDHCPEnbldSts(String cmdForDHCPEnbldSts)";
		if (debug) {
			logToErrorFile(CONST_DEBUG, className+" : "+methodName, "Entered");
			logToErrorFile(CONST_DEBUG, className+" : "+methodName, "Arguments:- cmdForDHCPEnbldSts: "+cmdToExecute);
		}
		Map dscrptrDHCPEnbldStsMap = new HashMap();
		try { 
			ArrayList cmdOut = egu.getCommandOutputLines(cmdToExecute);
			if (cmdOut != null && cmdOut.size() > 0) {
				String fileWhichHasDHCPEnbldSts = null;
				String currentDscrptr = null;
				String currentLine;
				for (int i=0; i < cmdOut.size(); i++) {
					currentLine = (String) cmdOut.get(i);
					if (currentLine != null && !"".equals(currentLine)) {
						// Until a header is recognised, every line is skipped, including lines
						// with "tail: " such as messages about files that cannot be opened.
						if (fileWhichHasDHCPEnbldSts == null) {
							if ((currentLine.indexOf("/etc/network/interfaces ") > -1) && (currentLine.indexOf("tail: ") == -1)) {
								fileWhichHasDHCPEnbldSts = "/etc/network/interfaces ";
							} else if ((currentLine.indexOf("/etc/sysconfig/network-scripts/ifcfg-") > -1) && (currentLine.indexOf("tail: ") == -1)) {
								fileWhichHasDHCPEnbldSts = "/etc/sysconfig/network-scripts/ifcfg-";
							} else if ((currentLine.indexOf("/etc/sysconfig/network/ifcfg-") > -1) && (currentLine.indexOf("tail: ") == -1)) {
								fileWhichHasDHCPEnbldSts = "/etc/sysconfig/network/ifcfg-";
							} else {
								continue;
							}
							// For an ifcfg header the name is read at once, since the BOOTPROTO
							// line that follows needs it; an interfaces-file header names no
							// interface.
							if (!"/etc/network/interfaces ".equals(fileWhichHasDHCPEnbldSts)) {//assume sub-string look like ifcfg-eth0
								if (currentLine.indexOf(fileWhichHasDHCPEnbldSts) > -1) {
									// The search starts at the first space so the path after "==>
									// " is found, and the name runs to the next space, giving
									// "eth0" from the header above.
									int currentDscrptrLastIndex = currentLine.indexOf(fileWhichHasDHCPEnbldSts, currentLine.indexOf(" "));
									int currentDscrptrSpaceIndex = currentLine.indexOf(" ", currentDscrptrLastIndex+fileWhichHasDHCPEnbldSts.length());
									currentDscrptr = currentLine.substring(currentDscrptrLastIndex+fileWhichHasDHCPEnbldSts.length(), currentDscrptrSpaceIndex);
								}
							}
						} else if ("/etc/network/interfaces ".equals(fileWhichHasDHCPEnbldSts)) {//look like 'iface eth0 inet dhcp'
							// "iface eth0 inet dhcp" split on single spaces has four tokens: token
							// two is the name, token four the method, so dhcp gives Yes and static
							// or loopback gives No.
							if (currentLine.startsWith("iface ")) {
								String[] cmdOutTokens = currentLine.split(" ");
								// Lines with extra spaces or options split into another token
								// count and are skipped.
								if (cmdOutTokens.length == 4) {
									if ("dhcp".equalsIgnoreCase(cmdOutTokens[3])) {//indicates DHCP is enabled
										dscrptrDHCPEnbldStsMap.put(cmdOutTokens[1], "Yes");
									} else {//indicated DHCP is not enabled
										dscrptrDHCPEnbldStsMap.put(cmdOutTokens[1], "No");
									}
								}
							}
						} else if ("/etc/sysconfig/network-scripts/ifcfg-".equals(fileWhichHasDHCPEnbldSts) || "/etc/sysconfig/network/ifcfg-".equals(fileWhichHasDHCPEnbldSts)) {
							// Each new ifcfg header switches currentDscrptr to the interface of
							// that file, so the BOOTPROTO lines below are credited to it.
							if (currentLine.indexOf(fileWhichHasDHCPEnbldSts) > -1) {//find file name, extract ifname from there
								int currentDscrptrLastIndex = currentLine.indexOf(fileWhichHasDHCPEnbldSts, currentLine.indexOf(" "));
								int currentDscrptrSpaceIndex = currentLine.indexOf(" ", currentDscrptrLastIndex+fileWhichHasDHCPEnbldSts.length());
								currentDscrptr = currentLine.substring(currentDscrptrLastIndex+fileWhichHasDHCPEnbldSts.length(), currentDscrptrSpaceIndex);
							} else if (currentDscrptr != null && currentLine.toUpperCase().startsWith("BOOTPROTO")) {//look like 'BOOTPROTO="dhcp"'
								// A BOOTPROTO line without "=" yields null and is not stored.
								String bootProtoSts = (currentLine.indexOf("=") > -1)?currentLine.substring(currentLine.indexOf("=")+1):null;
								if (bootProtoSts != null && (bootProtoSts.toLowerCase().equalsIgnoreCase("\"dhcp\"") || bootProtoSts.toLowerCase().equalsIgnoreCase("dhcp"))) {//indicates DHCP is enabled
									dscrptrDHCPEnbldStsMap.put(currentDscrptr, "Yes");
								} else if (bootProtoSts != null) {//indicated DHCP is not enabled
									dscrptrDHCPEnbldStsMap.put(currentDscrptr, "No");
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			if (debug) {
				logToErrorFile(CONST_EXCEPTION, className+" : "+methodName, e.getMessage());
				e.printStackTrace();
			}
		}
		if (debug) {
			logToErrorFile(CONST_DEBUG, className+" : "+methodName, "dscrptrDHCPEnbldStsMap: "+dscrptrDHCPEnbldStsMap);
			logToErrorFile(CONST_DEBUG, className+" : "+methodName, "Exited");
		}
		return dscrptrDHCPEnbldStsMap;
	}

	/**
	 * Runs one collection from the command line with an empty parameter table; the same arguments
	 * also go to the superclass constructor.
	 */
	public static void main(String[] args) throws Exception {
		Hashtable paramList = new Hashtable();
        IpSettings_cf ipSettings_cfObj = new IpSettings_cf(args);
		// A first argument equal to "true", ignoring case and surrounding spaces, turns debug
		// logging on for this run.
		if (args != null && args.length > 0) {
			ipSettings_cfObj.debug = (args[0] != null && "true".equals((args[0]).trim().toLowerCase()));
		}
        ipSettings_cfObj.computeMeasures(paramList);
	}
}
