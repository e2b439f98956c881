/*
 * Reports five TCP measures per run into result-set slots 0 to 4 under a site-based index:
 * incoming and outgoing connection rates, current established connections, and two drop counts
 * reported as 0. executeTest picks the source. Agentless or container runs only mark the test
 * passive. Hosts with netstat parse netstat -s; FreeBSD and OSF1 use other wording and count
 * established sessions through getCurrentConnections. Hosts without netstat parse /proc/net/snmp
 * through getTcpConnectionMeasures. Rates come from counters kept between runs in the prev fields,
 * and raw output is cached in static fields shared by every instance under the sync lock, so runs
 * close together reuse one netstat call.
 */
import com.egurkha.util.EgUtilities;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class TcpTest extends EgTest {

    /**
     * Counter values from the previous run; they start at 0 and are set to -1 after a parse error,
     * which suppresses the next rate so that run only stores a new baseline.
     */
    private long prevActiveOpens;
    private long prevPassiveOpens;
    private long prevListenDrops;
    private long prevListenDropQ0s;

    /**
     * Result-set slot for each of the five output fields declared by numOutputFields.
     */
    private int incomingConnRateIndex = 0;
    private int outgoingConnRateIndex = 1;
    private int currentConnsIndex = 2;
    private int completedConnDropsIndex = 3;
    private int halfOpenConnDropsIndex = 4;

    public EgUtilities egutil = null;
    private String index;
    String dd_Command1 ="";

    public boolean reportNames = false;
    public ArrayList al_DDOutput = new ArrayList();
    /**
     * Shared by all instances and guarded by sync together with al_lastResults and lastCacheTime.
     */
    public static  ArrayList total_DDOutput = new ArrayList();

    private long activeOpens;
    private long passiveOpens;
    private long currentConns;
    private long listenDrops;
    private long listenDropQ0s;
    /**
     * Run counter used only by main.
     */
    static int i;
	public int  ddDisplayLimit = 10;

	public static ArrayList al_lastResults = new ArrayList();
	/**
	 * A distinct String object used only as the lock for the static cache.
	 */
	public static String sync = new String("as");
	private static long lastCacheTime = 0;
	/**
	 * Established-connection count for FreeBSD and OSF1, filled by getCurrentConnections; stays -5
	 * until that succeeds.
	 */
	private static long lastCurrentConns = -5;
	
	@Override
	public void freeTest()
	{
		al_DDOutput.clear();
	}
	
	@Override
	public void stopTest()
    {
		// Clears the shared cache only when caching is on, so the next run executes its commands
		// afresh.
		if(cacheTestResults){

			synchronized(sync){
				total_DDOutput.clear();
				al_lastResults.clear();
				lastCacheTime = 0;
			}
		}
		
	}
	public static void main(String[] args) {
		TcpTest testObj = new TcpTest(args);
		// Three runs 3 seconds apart, then one more after 10 seconds, so later runs have a prior
		// sample for their rates.
		while (i < 3)
		{		
			testObj.executeTest();
			System.out.println("*************");
			i++;
			try
			{
				Thread.sleep(3000);
			}
			catch(Exception exe){;}
		}
		try
		{
			Thread.sleep(10000);
		}
		catch(Exception exe){;}
		testObj.executeTest();		
	}
	
	public TcpTest(String[] args) {
		super(args);

		int lengthOfArgs;
		String strReportNames=null,strDdDisplayLimit=null;

		lengthOfArgs = args.length;
		// Options are read as name/value pairs; a name in the last position has no value and is
		// ignored.
		for (int i = 0; i + 1 < lengthOfArgs; i++) {
			if (args[i].equalsIgnoreCase("-host"))
				targetHost=args[i+1];
			else if(args[i].equalsIgnoreCase("-reportNames"))
				strReportNames=args[i+1];
			else if(args[i].equalsIgnoreCase("-Show_top"))
				strDdDisplayLimit=args[i+1];
		}
		if(strReportNames != null){
			if(strReportNames.equalsIgnoreCase("True") || strReportNames.equalsIgnoreCase("Yes")){
				reportNames = true;
			}
			else
				reportNames = false;
		}
		else
			reportNames = false;
		// A -Show_top of "none", empty or non-numeric leaves or restores the default of 10.
		if(strDdDisplayLimit != null && (!strDdDisplayLimit.equalsIgnoreCase("none")) && strDdDisplayLimit.length() > 0){
			try {
				ddDisplayLimit = Integer.parseInt(strDdDisplayLimit);
			} catch(Exception e) {
				ddDisplayLimit = 10;
			}
		}
	

		egutil = EgUtilities.createInstance();

		index = new String(siteName + siteAndInfoSeparator + infoFieldSeparator);
		numOutputFields = 5;
	}

	@Override
	public boolean executeTest() {
		ArrayList result = null;
		ArrayList resultArray = null;
		initTest();
		// Agentless and container setups compute nothing here; the test is marked passive and the
		// result sets are only refreshed.
		if (meAgentless) {
			isDynamicInfoTest = true;
			isPassive = true;
			updateAllResultSets();
			return true;
		}else if (this.isContainerApp) {
			isDynamicInfoTest = true;
			isPassive = true;
			updateAllResultSets();
			return true;
		}else{
			if(EgMainAgent.isNetStatExistsOnLinux){
				String command = new String("netstat -s -t");
				String activeConnString = "active connection";
				String passiveConnString = "passive connection";
		
				// These systems word their netstat counters differently, so both the command and
				// the phrases searched for change.
				if (EgAgentCommon.isFreeBsd || EgAgentCommon.isOsf1) {
					command = "netstat -s -p tcp";
					activeConnString = "connection request";
					passiveConnString = "connection accept";
				}
		
		//Initializing the measure values to -1
		activeOpens = -1;
		passiveOpens = -1;
		currentConns = -1;
		listenDrops = -1;
		listenDropQ0s = -1;
		
		// Output cached by any instance within a third of minMeasurePeriod is reused; with a
		// period of 300000, a result under 100000 ms old is reused instead of rerunning netstat.
		if(cacheTestResults){
			synchronized(sync){
				if(al_lastResults != null && al_lastResults.size() > 0){
					long diffTime = System.currentTimeMillis() - lastCacheTime;
					if(diffTime < minMeasurePeriod/3){
						result = (ArrayList)al_lastResults.clone();
						if(total_DDOutput != null)
							al_DDOutput = (ArrayList)total_DDOutput.clone();
					}
				   }
				
			   }
		}

		if(result == null || result.size() == 0){
		result = egutil.getExecOutputLines(command);
		// Runs on every fresh read so lastCurrentConns stays current; it changes nothing on other
		// systems.
		getCurrentConnections();
			// Detailed-diagnosis output is fetched only when it is not disabled for this entity;
			// reportNames drops -n so netstat prints names instead of numbers.
			if(!(new EgTestInfo("agent").isDDDisabled(this.entity)))
			{
				if(reportNames){
					dd_Command1 = "netstat";
					resultArray = egutil.getExecOutputLines(dd_Command1);
				}
				else{
					dd_Command1 = "netstat -n";
					resultArray = egutil.getExecOutputLines(dd_Command1);
				}
			}
			if(resultArray != null && resultArray.size() >= 2){
					al_DDOutput = (ArrayList)(resultArray.get(0));
				}
			
			if(cacheTestResults){
				synchronized(sync){
						// Only a usable result refreshes the cache time, so a failed read is never
						// reused.
						if(result != null && result.size() >= 2){
							al_lastResults = (ArrayList)result.clone();
							lastCacheTime = System.currentTimeMillis();
						}
						if(al_DDOutput != null){
							total_DDOutput = (ArrayList)al_DDOutput.clone();
						}
					}
				}
		}
			
		if (result == null || result.size() < 2 ) {
			System.err.println("TcpTest Error in executing the command ...");
			return false;
		} else {
				resultArray = (ArrayList)result.get(0);
			if ((resultArray != null) && (resultArray.size() > 0)) {
		
			try {
					for(int i=0; i<resultArray.size(); i++) {
						String line = (String)resultArray.get(i);
						// Every line is tested against both phrases; getValue takes the leading
						// number, e.g. "1234 active connection openings" gives 1234, and lines
						// mentioning rejected are skipped.
						activeOpens = getValue(line,activeConnString);
	
					if(activeOpens != -1 && line.indexOf("rejected") < 0){
						double rateOfConn = 0.0;
						// The rate is the counter change over timeSinceLastTest, e.g. (1060 -
						// 1000) / 60 = 1; no elapsed time, or a negative change such as after a
						// counter reset, gives -5.
						if(timeSinceLastTest <= 0)
							rateOfConn = -5;
						else{
							// Calculate the rate
							rateOfConn = (activeOpens - prevActiveOpens)/
										 timeSinceLastTest;

							// if the measure count is wrong, then ignore it
							if(rateOfConn < 0)
								rateOfConn = -5;
						}
						// Skipped when the previous value is -1 after an error; the baseline is
						// updated either way.
						if (prevActiveOpens>=0) {
							addValueToResultSet(index, outgoingConnRateIndex, rateOfConn);						
						}
						prevActiveOpens = activeOpens;
					}
						passiveOpens = getValue(line,passiveConnString);

					if(passiveOpens != -1 && line.indexOf("rejected") < 0){
						double connRate = 0.0;
						if(timeSinceLastTest <= 0)
							connRate = -5;
						else{
							// Calculate the rate
							connRate = (passiveOpens - prevPassiveOpens)/
									   timeSinceLastTest;

							// if the measure count is wrong, then ignore it
							if(connRate < 0)
								connRate = -5;
						}
						if (prevPassiveOpens>=0) {
							addValueToResultSet(index, incomingConnRateIndex, connRate);						
						}
						prevPassiveOpens = passiveOpens;
					}
						   if (!EgAgentCommon.isFreeBsd && !EgAgentCommon.isOsf1) {
							currentConns = getValue(line,"connections established");
							if(currentConns != -1){
								addValueToResultSet(index, currentConnsIndex, currentConns);
							}
					    }
					}
					// FreeBSD and OSF1 report the count gathered by getCurrentConnections instead.
					if (EgAgentCommon.isFreeBsd || EgAgentCommon.isOsf1) {
						addValueToResultSet(index, currentConnsIndex, lastCurrentConns);
					}
	
					//By default "listenDrops" and "listenDropQ0s" are set to 0
					listenDrops = 0;
					listenDropQ0s = 0;

					addValueToResultSet(index, completedConnDropsIndex, listenDrops);
					addValueToResultSet(index, halfOpenConnDropsIndex, listenDropQ0s);
				}
				catch (Exception e) {
					// A line that contains a phrase but does not start with a number makes
					// parseLong throw; the remaining lines and the drop measures are skipped, and
					// all baselines reset to -1.
					prevActiveOpens = -1;
					prevPassiveOpens = -1;
					prevListenDrops = -1;
					prevListenDropQ0s = -1;
				}
				if (process!=null) {
					destroy(process);
				}
			}
			else {
				if (process!=null)
				 destroy(process);
  				// An empty line list is reported as an error and the test fails.
  				errorMsg = new String("netstat exception");
                		updateAllResultSets();
				return false;
			}
		}
	updateAllResultSets();
	return true;
	}else{
		// no netstat: read the TCP counters from /proc
			String command_1 = "cat /proc/net/snmp";
			String command_2 = "cat /proc/net/tcp";
				
			// No cache on this path; the raw /proc/net/tcp lines become both this run's
			// detailed-diagnosis output and the shared copy.
			result = egutil.getExecOutputLines(command_1);
			if(result != null && result.size() >= 2){
				resultArray = (ArrayList)result.get(0);
			}
			ArrayList tcpResult = egutil.getExecOutputLines(command_2);
			if(tcpResult != null && tcpResult.size() >= 2){
				al_DDOutput = (ArrayList)tcpResult.get(0);
			}
			if(al_DDOutput != null){
				total_DDOutput = (ArrayList)al_DDOutput.clone();
			}
			// A null resultArray makes getTcpConnectionMeasures return at once, so only the
			// refresh runs.
			getTcpConnectionMeasures(resultArray);
			updateAllResultSets();
			return true;
	   }
	}
	}

  /**
   * Returns the first whitespace token as a number when the line contains delim, else -1; a
   * non-numeric first token throws NumberFormatException to the caller.
   */
  private long getValue(String line, String delim)
  {
    int index = -1;
    long retVal = -1;
    StringTokenizer stok = null;

    index = line.indexOf(delim);
    if(index != -1) {
      stok = new StringTokenizer(line);
      if(stok.countTokens()!= 0)
        return Long.parseLong(stok.nextToken().trim());
    }
    return retVal;
  }

  /**
   * Slot 0 of the returned array stays null, slot 1 reads standard output and slot 2 standard
   * error; any exec failure returns null.
   */
  public BufferedReader[] executeProgram(String[] commandLine){
		Process process = null;
		BufferedReader[] inputStreams = null;
		Runtime rt = Runtime.getRuntime();
        try{
		    process = rt.exec(commandLine);
			inputStreams = new BufferedReader[3];
			inputStreams[2] = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			inputStreams[1] = new BufferedReader(new InputStreamReader(process.getInputStream()));
			return inputStreams;
		}catch(Exception e){
			return null;
		}
  }
	/**
	 * Counts lines ending in ESTABLISHED after the first two header lines into lastCurrentConns,
	 * and OSF1 also requires a tcp prefix. Fewer than two result entries returns false and keeps
	 * the previous count; other systems return true unchanged.
	 */
	private boolean getCurrentConnections(){
		ArrayList result = null;

		if (EgAgentCommon.isFreeBsd) {
			String command = "netstat -p tcp";
			result = egutil.getExecOutputLines(command);
			if(result == null || result.size() < 2){
				return false;
			}
			else{
				result = (ArrayList)result.get(0);
				int countCurrentConns = 0;
				for(int p=2; p < result.size(); p++){
                                        String trimmedString = (String)result.get(p);
					if(trimmedString.trim().endsWith("ESTABLISHED")){
						countCurrentConns++;
					}
				}
				lastCurrentConns = countCurrentConns;
			}

		} else if (EgAgentCommon.isOsf1) {
			String command = "netstat";
			result = egutil.getExecOutputLines(command);
			if(result == null || result.size() < 2){
				return false;
			}
			else{
				result = (ArrayList)result.get(0);
				int countCurrentConns = 0;
				for(int p=2; p < result.size(); p++){
                                        String trimmedString = (String)result.get(p);
					if(trimmedString.startsWith("tcp") && trimmedString.trim().endsWith("ESTABLISHED")){
						countCurrentConns++;
					}
				}
				lastCurrentConns = countCurrentConns;
			}
		}

		return true;
	}

	private void getTcpConnectionMeasures(ArrayList result){

		String trimmedString = "";

		try{
			if(result == null || result.size() <= 0)
				return;
			else{
				int size = result.size();
				for(int i = 0 ; i < size; i++){
					trimmedString = (String)result.get(i);
					trimmedString = trimmedString.trim();
					// /proc/net/snmp has two Tcp: lines, field names then values; the names line
					// contains RtoAlgorithm and is skipped.
					if(trimmedString.indexOf("Tcp:") < 0 || trimmedString.indexOf("RtoAlgorithm") >= 0)
						continue;
					else{
						StringTokenizer strTokens = new StringTokenizer(trimmedString);
						int numOfTokens = strTokens.countTokens();
						if(numOfTokens >= 16){
							//Leaving off all unnecessary fields
							String st = strTokens.nextToken();
							String  rtoAlgorithm = strTokens.nextToken();
							String rtoMin = strTokens.nextToken();
							String rtoMax = strTokens.nextToken();
							String maxConn = strTokens.nextToken();
							String activeOpens  = strTokens.nextToken();
							String passiveOpens = strTokens.nextToken();
							String attemptFails = strTokens.nextToken();
							String estabResets = strTokens.nextToken();
							String currEstab = strTokens.nextToken();

							// ActiveOpens and PassiveOpens are cumulative counters, so the same
							// rate rule as the netstat path applies.
							long ActiveConns = Long.parseLong(activeOpens);
					if(ActiveConns != -1){
		    					double rateOfConn = 0.0;
		    					if(timeSinceLastTest <= 0)
		    						rateOfConn = -5;
		    					else{
		    						// Calculate the rate
		    						rateOfConn = (ActiveConns - prevActiveOpens)/
		    									 timeSinceLastTest;

		    						// if the measure count is wrong, then ignore it
		    						if(rateOfConn < 0)
		    							rateOfConn = -5;
		    					}
		    					if (prevActiveOpens>=0) {
		    						addValueToResultSet(index, outgoingConnRateIndex, rateOfConn);
		    					}
		    					prevActiveOpens = ActiveConns;
		    				}
							long PassiveConns = Long.parseLong(passiveOpens);

					if(PassiveConns != -1){
		    					double connRate = 0.0;
		    					if(timeSinceLastTest <= 0)
		    						connRate = -5;
		    					else{
		    						// Calculate the rate
		    						connRate = (PassiveConns - prevPassiveOpens)/
		    									 timeSinceLastTest;

		    						// if the measure count is wrong, then ignore it
		    						if(connRate < 0)
		    							connRate = -5;
		    					}
		    					if (prevPassiveOpens>=0) {
		    						addValueToResultSet(index, incomingConnRateIndex, connRate);
		    					}
		    					prevPassiveOpens = PassiveConns;
		    				}
							// CurrEstab is a current count and is reported as is.
							long currEstabConn = Long.parseLong(currEstab);
		    				if(currEstabConn != -1){
		    						addValueToResultSet(index, currentConnsIndex, currEstabConn);
		    				}

		    				//By default "listenDrops" and "listenDropQ0s" are set to 0
		    				listenDrops = 0;
		    				listenDropQ0s = 0;

		    				addValueToResultSet(index, completedConnDropsIndex, listenDrops);
		    				addValueToResultSet(index, halfOpenConnDropsIndex, listenDropQ0s);

						}//end of if(numOfTokens >= 16)
					}//end of else
				}//end of for loop
			}
		}catch(Exception e){
			// A parse failure resets the baselines to -1, so the next run reports no rate.
			e.printStackTrace();
			prevActiveOpens = -1;
			prevPassiveOpens = -1;
			prevListenDrops = -1;
			prevListenDropQ0s = -1;
		}
	}

}
