/*
 * Configures request tracing for one website port and turns that port's collected request data
 * into measure rows. The constructor reads the test parameters into a DTCSettings object and into
 * the positional string sConfig. computeMeasures registers these with the shared
 * PHPServerSocketCreator and creates its server socket once per agent. The first run only
 * broadcasts the settings; later runs push changed per-descriptor thresholds through
 * checkThreshold, merge descriptors that differ only in letter case, and report one row per
 * descriptor through calculateMeasures. The socket flag, instance count, refresh timer and debug
 * flags are static, so every instance shares them, and stopTest closes the socket once the last
 * instance stops and no settings remain.
 */
import com.eg.EgConfigInfo;
import com.eg.EgInstallInfo;
import com.eg.IniFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

/**
 * Sends URL-trace settings and per-descriptor thresholds to agents through the shared
 * PHPServerSocketCreator. It turns the per-port data from PHPRepository into one measure list
 * per descriptor.
 */
public class DTCBtmTransTest extends GenericTest
{
	/**
	 * Settings fields joined by configSeparator in a fixed order. It is built once in the
	 * constructor and sent with the add message on the first computeMeasures run. It stays empty
	 * if the constructor's settings block throws before the final concatenation.
	 */
	private String sConfig = "";
	private String excludedWebsites = "none";
	/**
	 * Holds the raw parameter text, not the parsed number. checkThreshold parses it again as the
	 * default bound, and getThreshold returns it unchanged when no per-descriptor value has been
	 * sent.
	 */
	private String slow_url_threshold 					= "";
	private String stalled_url_threshold				= "";
	/**
	 * Stays 'none' unless custom_name_for_application holds a usable value; in that case it is the
	 * comma-terminated list built by getValidName. It is always the last field of sConfig.
	 */
	private String customName							="none";

	public static String configSeparator 					= "@";
	public static String endBlockLabel						= configSeparator + "END_BLOCK" + configSeparator;


	/**
	 * Lock object shared by all instances because it is static. It guards socket creation, the
	 * settings refresh and the shutdown check in stopTest. Because it is built with new String, it
	 * is a separate object from the interned literal.
	 */
	private static String syncString = new String("DotNetCoreSync") ;
	private static String mySync = new String("mySync") ;

  	/** Threshold values sent to the agents in the previous run */
	private Hashtable prevThresholdHash = new Hashtable();
	/**
	 * Static, so a single flag serves every instance. It stays true until createServerSocket
	 * succeeds, and stopTest sets it back to true after closing the socket.
	 */
	private static boolean firstTimePerAgent = true;
   	/**
   	 * True until this instance's first broadcast of its settings. That run reports no measures,
   	 * and freeTest clears repository data only once this flag is false.
   	 */
   	private boolean isFirstTimePerTest = true;

  	/**
  	 * Filled by the constructor and registered with PHPServerSocketCreator under websitePort on
  	 * the first run.
  	 */
  	public  DTCSettings settingsObj;
  	/**
  	 * Snapshot of this port's data from the latest run; freeTest clears it and drops the
  	 * reference.
  	 */
  	public  PHPRepository repositoryObj = null;

  	/**
  	 * Copied from the framework's meAgentless in the constructor and only returned by
  	 * isAgentlessComponent.
  	 */
  	private boolean isAgentless = false;
  	/**
  	 * Time of the last settings-file refresh. Every instance shares this static timer, and its
  	 * initial 0 makes the first run of any instance trigger a refresh.
  	 */
  	public static long lastCheckTime = 0;
	/**
	 * Refresh interval of five times EgConfigInfo.msecPerMin, compared against differences of
	 * System.currentTimeMillis.
	 */
	public final static long timeLimit = 5L * EgConfigInfo.msecPerMin;
  	private static final long reverProxyCacheTime = 1L * EgConfigInfo.msecPerHour;

  	/** Debug level for the test logs, read from the agent configuration; 0 means off. */
  	public static int debugFlag = 0;

  	/** Thread logging flag, read from the agent configuration. */
  	public static boolean isThreadDebug = false;
  	/**
  	 * Count of constructed instances that have not yet stopped; stopTest considers closing the
  	 * shared socket only when this count reaches zero.
  	 */
  	private static int testinstances = 0;

  	/**
  	 * Profiler data from the latest run after case-insensitive merging. It is replaced only when
  	 * the repository returns non-empty profiler data, so a run without any keeps the earlier
  	 * table.
  	 */
  	public Hashtable profilerUrlsDDHash = new Hashtable();
  	// Directory of the reverse proxy configuration
  	private String reverse_proxy_path = null;

  	public static Hashtable proxyLastTimeCheckHash = new Hashtable();
	public Hashtable reverseProxyPortHash = new Hashtable();

	/**
	 * Port whose settings and repository data this test uses. It is reset from portNo at the start
	 * of every computeMeasures run, and stopTest uses it to remove both.
	 */
	public String websitePort 	= "80";
	/**
	 * Stays 'unknown' unless Virtual_Kestrel_Port is set. For the 'Apache_web_server' server type,
	 * computeMeasures uses it in place of portNo and reports nothing while it is unknown.
	 */
	private String kestrel_port = "unknown";
	/**
	 * Keeps at most four decimals and drops trailing zeros, e.g. 87.654321 becomes 87.6543; used
	 * only for availability.
	 */
	protected static final DecimalFormat formatter = new DecimalFormat("#.####");
	
	
	
	public static void main(String[] args) {
		System.out.println("Hello World!");
	}

  	/**
  	 * Reads every test parameter once, normalises each into settingsObj with a fallback, and fixes
  	 * them into sConfig. Changing a parameter therefore needs a new instance. Each instance also
  	 * adds one to testinstances so stopTest can tell when the last one goes.
  	 */
  	public DTCBtmTransTest(String[] args)
	{
		super(args);
		isNewDynamicInfoTest = true;
		setMeasureCount(measureCount);
		isAgentless 		= meAgentless;
		isFirstTimePerTest 	= true;
		// Balanced by the decrement in stopTest; the socket teardown depends on the two staying
		// paired.
		++testinstances;
		settingsObj = new DTCSettings();

		String instrument						= getValueForParam( "Healthy_URL_Trace" ) ;
		String url_segments						= getValueForParam( "URL_Segments" ) ;
		String healthy_url_threshold			= getValueForParam( "Max_Healthy_URLs_Per_Test_Period" ) ;
		String max_slow_urls_test_period		= getValueForParam( "Max_Slow_URLs_Per_Test_Period" ) ;
		String max_stalled_urls_test_period		= getValueForParam( "Max_Stalled_URLs_Per_Test_Period" ) ;
		String max_error_urls_test_period		= getValueForParam( "Max_Error_URLs_Per_Test_Period" ) ;
		slow_url_threshold 						= getValueForParam( "Slow_URL_Threshold" ) ;
		stalled_url_threshold 					= getValueForParam( "Stalled_URL_Threshold" ) ;
		String filtered_url						= getValueForParam( "Filtered_URL_Patterns" ) ;
		// This local shadows the field of the same name; a missing or blank value leaves the field
		// at 'unknown'.
		String kestrel_port						= getValueForParam( "Virtual_Kestrel_Port" ) ;
		if(kestrel_port!=null && kestrel_port.trim().length()>0){
			this.kestrel_port = kestrel_port.trim();
		}
		String method_exec_cutoff				= getValueForParam( "Method_Exec_CutOff" ) ;
		String sql_exec_cutoff					= getValueForParam( "SQL_Exec_CutOff" ) ;
		String max_group_url_per_measure		= getValueForParam( "Max_Grouped_Urls_Per_Measure_Period" ) ;
		String max_sql_query_per_transaction 	= getValueForParam( "Max_Sql_Queries_Per_Transaction" ) ;

		String show_cookies						= getValueForParam( "Show_cookies" ) ;
		String show_headers						= getValueForParam( "Show_headers" ) ;

		this.customName = "none";
        String customNameValue		= getValueForParam( "custom_name_for_application" ) ;
        // The values 'none' and 'null', in any letter case, count as unset, so customName stays
        // 'none' and is passed as such to settingsObj.
        if(customNameValue!=null 	&& customNameValue.trim().length()>0 && !customNameValue.trim().equalsIgnoreCase("none") && !customNameValue.trim().equalsIgnoreCase("null")){
        	this.customName = getValidName(customNameValue.trim());
        }
        this.settingsObj.setCustomName(customName);

        // Each mask flag is true only for yes, true or y in any letter case after trimming. Null,
        // blank or any other text gives false, so an unrecognised value turns masking off.
        boolean isSQLMask	= false;
        String isSQLMaskStr	= getValueForParam( "Mask_SQL" );
        if(isSQLMaskStr!=null){
        	isSQLMaskStr = isSQLMaskStr.trim();
        	if(isSQLMaskStr.length()>0){
        		if(isSQLMaskStr.equalsIgnoreCase("yes") || isSQLMaskStr.equalsIgnoreCase("true") || isSQLMaskStr.equalsIgnoreCase("y")){
        			isSQLMask	= true;
        		}
        	}
        }
        this.settingsObj.setSqlMask(isSQLMask);

        boolean isPublicIpMask	= false;
        String isPublicIpMaskStr	= getValueForParam( "Mask_Public_IP" );
        if(isPublicIpMaskStr!=null){
        	isPublicIpMaskStr = isPublicIpMaskStr.trim();
        	if(isPublicIpMaskStr.length()>0){
        		if(isPublicIpMaskStr.equalsIgnoreCase("yes") || isPublicIpMaskStr.equalsIgnoreCase("true") || isPublicIpMaskStr.equalsIgnoreCase("y")){
        			isPublicIpMask	= true;
        		}
        	}
        }
        this.settingsObj.setPublicIpMask(isPublicIpMask);

        boolean isPrivateIpMask	= false;
        String isPrivateIpMaskStr	= getValueForParam( "Mask_Private_IP" );
        if(isPrivateIpMaskStr!=null){
        	isPrivateIpMaskStr = isPrivateIpMaskStr.trim();
        	if(isPrivateIpMaskStr.length()>0){
        		if(isPrivateIpMaskStr.equalsIgnoreCase("yes") || isPrivateIpMaskStr.equalsIgnoreCase("true") || isPrivateIpMaskStr.equalsIgnoreCase("y")){
        			isPrivateIpMask	= true;
        		}
        	}
        }
        this.settingsObj.setPrivateIpMask(isPrivateIpMask);
  
        boolean isURLParamsMask	= false;
        String isURLParamsMaskStr	= getValueForParam( "Mask_URL_Params" );
        if(isURLParamsMaskStr!=null){
        	isURLParamsMaskStr = isURLParamsMaskStr.trim();
        	if(isURLParamsMaskStr.length()>0){
        		if(isURLParamsMaskStr.equalsIgnoreCase("yes") || isURLParamsMaskStr.equalsIgnoreCase("true") || isURLParamsMaskStr.equalsIgnoreCase("y")){
        			isURLParamsMask	= true;
        		}
        	}
        }
        this.settingsObj.setUrlMask(isURLParamsMask);

        // The value is only stored; a blank or missing value keeps the field null.
        String reverseProxyPathTemp			= getValueForParam( "Reverse_Proxy_Path" ) ;
        if(reverseProxyPathTemp!=null && reverseProxyPathTemp.trim().length()>0){
			this.reverse_proxy_path = reverseProxyPathTemp.trim();
        }

		// If anything in this block throws, the remaining settings are not applied and sConfig
		// keeps its empty initial value. The exception is logged by one of the two catches below.
		try
		{
			// The healthy trace is sent as 1 for y, yes or true in any letter case and as 0 for
			// anything else.
			if(instrument.equalsIgnoreCase("y") || instrument.equalsIgnoreCase("yes") || instrument.equalsIgnoreCase("true") ){
				settingsObj.setHealthyUrlTrace(1);
			}else{
				settingsObj.setHealthyUrlTrace(0);
			}

			// getIntegerValue turns blank or non-numeric text into 0, so each fallback below
			// applies only to negative numbers. For example, '-1' becomes 3 here, while 'abc'
			// stays 0.
			int url_segment = getIntegerValue(url_segments);
			if ( !( url_segment >= 0 ) )
			{
				url_segment = 3;
			}
			settingsObj.setUrlSegments(url_segment);

			// Same pattern for the per-period caps: '25' stays 25, '-5' falls back to 10, and an
			// empty parameter becomes 0.
			int healthy_url = getIntegerValue(healthy_url_threshold);
			if ( !( healthy_url >= 0 ) )
			{
				healthy_url = 10;
			}
			settingsObj.setMaxHealthyUrlPerTestPeriod(healthy_url);

			int max_slow_urls = getIntegerValue(max_slow_urls_test_period);
			if ( !( max_slow_urls >= 0 ) )
			{
				max_slow_urls = 10;
			}
			settingsObj.setMaxSlowUrlPerTestPeriod(max_slow_urls);

			int max_error_urls = getIntegerValue(max_error_urls_test_period);
			if ( !( max_error_urls >= 0 ) )
			{
				max_error_urls = 10;
			}
			settingsObj.setMaxErrorUrlPerTestPeriod(max_error_urls);

			int max_stalled_urls = getIntegerValue(max_stalled_urls_test_period);
			if ( !( max_stalled_urls >= 0 ) )
			{
				max_stalled_urls = 10;
			}
			settingsObj.setMaxSatalledUrlPerTestPeriod(max_stalled_urls);

			// Example: '5000' stays 5000 and '-2' falls back to 4000. The raw text in
			// slow_url_threshold is kept unchanged for checkThreshold.
			int slowUrlThreshold = getIntegerValue(slow_url_threshold);
			if ( !( slowUrlThreshold >= 0 ) )
			{
				slowUrlThreshold = 4000;
			}
			settingsObj.setSlowUrlThreshold(slowUrlThreshold);

			int stalledUrlThreshold = getIntegerValue(stalled_url_threshold);
			if ( !( stalledUrlThreshold >= 0 ) )
			{
				stalledUrlThreshold = 60000;
			}
			settingsObj.setStalledUrlThreshold(stalledUrlThreshold);

			// A missing pattern list becomes an empty string, so it still takes its position in
			// sConfig.
			if ( filtered_url != null	)
			{
				settingsObj.setFilteredUrlPatterns(filtered_url);
			}
			else
			{
				settingsObj.setFilteredUrlPatterns("");
			}

			int methodCutoff = getIntegerValue(method_exec_cutoff);
			if ( !( methodCutoff >= 0 ) )
			{
				methodCutoff = 250;
			}
			settingsObj.setMethodExecCutOff(methodCutoff);

			int sqlCutoff = getIntegerValue(sql_exec_cutoff);
			if ( !( sqlCutoff >= 0 ) )
			{
				sqlCutoff = 10;
			}
			settingsObj.setSqlExecCutOff(sqlCutoff);

			// A negative cap falls back to 50; this value reaches settingsObj but is not one of
			// the sConfig fields.
			int max_grouped_urls_per_measure = getIntegerValue( max_group_url_per_measure );
			if ( !( max_grouped_urls_per_measure >= 0 ) )
			{
				max_grouped_urls_per_measure = 50;
			}
			settingsObj.setMaxGroupedUrlPerMeasure(max_grouped_urls_per_measure);

			int max_sql_query_per_trans = getIntegerValue( max_sql_query_per_transaction );
			if ( !( max_sql_query_per_trans >= 0 ) )
			{
				max_sql_query_per_trans = 100;
			}
			settingsObj.setMaxSqlQueryPerTransaction(max_sql_query_per_trans);

			// Cookies and headers are switched on only by yes or true in any letter case, and are
			// stored as the strings 'true' or 'false'.
			String showCookiesForSettings = "false";
			if(show_cookies!=null && show_cookies.trim().length()>0 && (show_cookies.trim().equalsIgnoreCase("yes") || show_cookies.trim().equalsIgnoreCase("true"))){
				showCookiesForSettings = "true";
			}
			settingsObj.setShowCookies(showCookiesForSettings);
			
			String showHeaderForSettings = "false";
			if(show_headers!=null && show_headers.trim().length()>0 && (show_headers.trim().equalsIgnoreCase("yes") || show_headers.trim().equalsIgnoreCase("true"))){
				showHeaderForSettings = "true";
			}
			settingsObj.setShowHeader(showHeaderForSettings);

			// Fields are positional and separated by '@'. Inserting, dropping or reordering one
			// shifts every later field for whatever parses the string, and customName stays last.
			sConfig = 	settingsObj.getUrlSegments() 					+ configSeparator +
						settingsObj.getMaxHealthyUrlsPerTestPeriod()	+ configSeparator +
						settingsObj.getMaxSlowUrlsPerTestPeriod() 		+ configSeparator +
						settingsObj.getMaxErrorUrlsPerTestPeriod() 		+ configSeparator +
						settingsObj.getSlowUrlThreshold()				+ configSeparator +
						settingsObj.getStalledUrlThreshold() 			+ configSeparator +
						settingsObj.getFilteredUrlPatterns() 			+ configSeparator  +
						settingsObj.getHealthyUrlTrace()	  			+ configSeparator  +
						settingsObj.getMaxSatalledUrlPerTestPeriod()	+ configSeparator  +
						settingsObj.getMethodExecCutOff() 				+ configSeparator  +
						settingsObj.getSqlExecCutOff()	  				+ configSeparator  +
						settingsObj.getMaxSqlQueryPerTransaction()		+ configSeparator  +
						settingsObj.getShowCookies()					+ configSeparator  +
						settingsObj.getShowHeader()						+ configSeparator  +
						customName;

		} catch ( NumberFormatException e ) {
			// The stack trace goes to the error log together with a note that defaults are used.
			String errorStackTrace=EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("Error", entity, errorStackTrace);
			logToErrorFile("INFO", entity, "Setting default value for it !");
		}
		catch (Exception e) {
			String errorStackTrace=EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("Error", entity + " : constructor()", errorStackTrace);
		}
	}

//******************************************************************************************

	@Override
	public void computeMeasures(Hashtable results)
	{
		// One test run. It picks the port, ensures the settings and the shared socket exist,
		// refreshes the agent debug settings when due, and broadcasts the settings on the first
		// run only. On later runs it pushes threshold changes and reports measures. Any exception
		// ends the run and is logged.
		try{
						
			if(debugFlag > 1){
				System.out.println("["+DTCBtmTransTest.class.getSimpleName()+"] serverType --->" + this.serverType);
			}

			// portNo comes from the test framework and is the default key into
			// PHPServerSocketCreator and PHPRepository.
			this.websitePort = portNo;

					
			
			// For this server type, data is keyed by the configured virtual port instead of
			// portNo. While that port is unset the run returns before any settings are registered,
			// so isFirstTimePerTest stays true.
			if(this.serverType.equalsIgnoreCase("Apache_web_server")){
				this.websitePort = this.kestrel_port;
				if(this.websitePort.equalsIgnoreCase("UnKnown")){
					System.out.println("["+DTCBtmTransTest.class.getSimpleName()+"] Kestrel virtual port is unknown!!, Hence so return...");
					return;
				}
			}

						
			if(debugFlag > 1){
				System.out.println("["+DTCBtmTransTest.class.getSimpleName()+"] websitePort --->" + this.websitePort);
			}


			if ( isFirstTimePerTest )
			{
				if(settingsObj != null){
					// Registers settingsObj under websitePort. This normally happens once, because
					// the same run clears isFirstTimePerTest at the broadcast below.
					PHPServerSocketCreator.getInstance().setSettingsInformation(this.websitePort, settingsObj);
				}
				if(debugFlag >= 1){
					System.out.println("["+entity+"] Timed at: "+new Date().toString()+
					".... computeMeasurement setSettingsInformation isFirstTimePerTest" );
				}
			}

			// Double-checked creation. The outer test avoids taking the lock on most runs, and the
			// inner test stops an instance that waited on the lock from creating the socket a
			// second time.
			if(firstTimePerAgent)
			{
				synchronized(syncString)
				{
					if(firstTimePerAgent)
					{
						boolean isSuccess = PHPServerSocketCreator.getInstance().createServerSocket();

						if(debugFlag >= 1){
							System.out.println("["+entity+"] isSuccess: "+isSuccess);
						}

						// The flag is cleared only on success, so a failed creation is retried on
						// the next run of any instance.
						if(isSuccess)
							firstTimePerAgent = false;
					}
					}
				}
				if(debugFlag >= 1){
					System.out.println("["+entity+"] firstTimePerAgent: "+firstTimePerAgent+", isFirstTimePerTest: "+isFirstTimePerTest);
				}


			// Reloads the debug settings from the agent ini file at most once per timeLimit across
			// all instances. Because lastCheckTime starts at 0, the first run always reloads.
			if ( System.currentTimeMillis() - lastCheckTime > timeLimit)
			{
				synchronized(syncString){
					updateDTCAgentSettings();
					lastCheckTime = System.currentTimeMillis();
				}
			}

			if ( isFirstTimePerTest )
			{
				// Example: for port 80 the message is '-&eGAdd&-80@' followed by sConfig and
				// '@END_BLOCK@'.
				String sSettings = "-&eGAdd&-" + websitePort + "@" + sConfig + endBlockLabel;
				if(debugFlag >= 2){
					System.out.println("["+entity+"] from test class called broadcast(sSettings): " + sSettings);
				}
				PHPServerSocketCreator.getInstance().broadcast(sSettings);
				isFirstTimePerTest = false;
				// The first run returns without reporting, so this test's first measure rows come
				// from its second run.
				return;
			}

			// Runs on every run after the first, before the repository snapshot is taken.
			checkThreshold();

			// Gets the data held for this port. A null result, or an empty measure table below,
			// still reports a Summary row of zeros, so the test never reports nothing.
			repositoryObj = PHPRepository.getInstance().setMeasures(websitePort);

			if(repositoryObj == null){
				if(debugFlag >= 2){
					System.out.println("["+entity+"] repositoryObj is null No data found, So return!");
				}
				sentEmptySummary();
				return;
			}

			Hashtable measureDetails = repositoryObj.getMeasuresDetails();

			Hashtable profilerUrlsDetails = repositoryObj.getProfilerDetails();
			// When profiler data is absent or empty, profilerUrlsDDHash keeps what an earlier run
			// stored.
			if(profilerUrlsDetails!=null && profilerUrlsDetails.size()>0){
				profilerUrlsDDHash = getCaseInsensitiveDetailsForProfilerData(profilerUrlsDetails);
			}
			if(debugFlag >= 2){
				System.out.println("["+entity+"] measureDetails: "+measureDetails);
				System.out.println("["+entity+"] profilerUrlsDDHash: "+profilerUrlsDDHash);
			}

			if(measureDetails == null || measureDetails.size() == 0){
				if(debugFlag >= 2){
					System.out.println("["+entity+"] measureDetails is null No data found, So return!");
				}
				sentEmptySummary();
				return;
			}

			// Merges descriptors that differ only in letter case before measures are built, so
			// each is reported once.
			Hashtable measureDetailsCaseInsensitive = getCaseInsensitiveDetailsForMeasure(measureDetails);

			Set<String> descriptorSet = measureDetailsCaseInsensitive.keySet();
			Iterator<String> itr = descriptorSet.iterator();
			String descriptor;
			PHPMeasuresData dtcMeasureDataObj = null;
			while(itr.hasNext()){
				descriptor = itr.next();
				dtcMeasureDataObj = (PHPMeasuresData) measureDetailsCaseInsensitive.get(descriptor);
				// A null entry is skipped; if it is the Summary descriptor, a zero row is sent
				// instead so Summary is still reported.
				if(dtcMeasureDataObj == null){
					if(descriptor.equalsIgnoreCase("Summary")){
						sentEmptySummary();
					}
					continue;
				}
				calculateMeasures(descriptor, dtcMeasureDataObj);
			}
		}
		catch (Exception e) {
			String errorStackTrace=EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("Error",entity,errorStackTrace);
		}
	}
	
	/**
	 * Groups keys by their lower-case form, then merges each group of two or more into the first
	 * key found and removes the others. It edits and returns the same Hashtable it was given.
	 */
	private Hashtable getCaseInsensitiveDetailsForMeasure(Hashtable measureDetails){
		
		// mpData maps each lower-case key to every original spelling, in the order iteration met
		// them. duplicatePortSet holds the lower-case keys that have more than one spelling.
		HashMap mpData	= new HashMap();
		Set duplicatePortSet = new HashSet();
		try{
			Set<String> srcSet = measureDetails.keySet();
			Iterator<String> srcItr = srcSet.iterator();

			String portStr				= null;
			String lowerPortStr  		= null;
			ArrayList portList			= null;
			// This loop only reads. Changes to measureDetails wait until it ends, because the
			// key-set iterator of a Hashtable is fail-fast.
			while(srcItr.hasNext()){
				portStr		= (String) srcItr.next();
				lowerPortStr  	= portStr.toLowerCase();
				portList	= (ArrayList) mpData.get(lowerPortStr);
				if(portList==null){
					portList = new ArrayList();
					portList.add(portStr);
					mpData.put(lowerPortStr,portList);
				}else{
					duplicatePortSet.add(lowerPortStr);
					portList.add(portStr);
					mpData.put(lowerPortStr,portList);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		if(!duplicatePortSet.isEmpty()){
			System.out.println(entity+" some case insenstive pattern exits, trying to merge !!!");
			Iterator itr = null;
			itr = duplicatePortSet.iterator();
			while(itr.hasNext()){
				try{
					ArrayList list = (ArrayList) mpData.get((String)itr.next());
					if(list!=null && list.size()>1){
						// Example: keys '/Login' and '/login' form one group. The key iterated
						// first keeps its entry and receives the summed counts and times, and the
						// other key is removed. Which spelling survives depends on the Hashtable's
						// iteration order.
						measureDetails.put((String)list.get(0),mergeDetails(measureDetails,list));
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return measureDetails;
	}

	/**
	 * Same grouping as getCaseInsensitiveDetailsForMeasure, except that each value is a Hashtable
	 * of lists, merged by mergeDetailsForProfiler; the table is also edited in place.
	 */
	private Hashtable getCaseInsensitiveDetailsForProfilerData(Hashtable portDetails){
		
		HashMap mpData	= new HashMap();
		Set duplicatePortSet = new HashSet();
		try{
			Set<String> srcSet = portDetails.keySet();
			Iterator<String> srcItr = srcSet.iterator();

			String portStr				= null;
			String lowerPortStr  		= null;
			ArrayList portList			= null;
			while(srcItr.hasNext()){
				portStr		= (String) srcItr.next();
				lowerPortStr  	= portStr.toLowerCase();
				portList	= (ArrayList) mpData.get(lowerPortStr);
				if(portList==null){
					portList = new ArrayList();
					portList.add(portStr);
					mpData.put(lowerPortStr,portList);
				}else{
					duplicatePortSet.add(lowerPortStr);
					portList.add(portStr);
					mpData.put(lowerPortStr,portList);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		if(!duplicatePortSet.isEmpty()){
			System.out.println(entity+" some case insenstive pattern exits, trying to merge !!!");
			Iterator itr = null;
			itr = duplicatePortSet.iterator();
			while(itr.hasNext()){
				try{
					ArrayList list = (ArrayList) mpData.get((String)itr.next());
					if(list!=null && list.size()>1){
						portDetails.put((String)list.get(0),mergeDetailsForProfiler(portDetails,list));
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return portDetails;
	}

	/**
	 * Appends the lists stored under '100' to '103' in every other spelling's entry onto the first
	 * spelling's lists, and removes the other entries from portDetails. It returns the surviving
	 * entry, or null when the first key is blank.
	 */
	private Hashtable mergeDetailsForProfiler(Hashtable portDetails,ArrayList list){
		Hashtable dtcProfilerDataObj = null;
		try{
			String port			 	= (String) list.get(0);
			if(port==null || port.trim().length()==0){
				return dtcProfilerDataObj;
			}
			dtcProfilerDataObj		= (Hashtable) portDetails.get(port);
			// A missing list is replaced by an empty one and written back at the end. After a
			// merge the surviving entry therefore holds all four keys.
			ArrayList compoentUrlNames	= (ArrayList) dtcProfilerDataObj.get("100");
			if(compoentUrlNames == null){
				compoentUrlNames = new ArrayList();
			}
			ArrayList compoentUrlTime	= (ArrayList) dtcProfilerDataObj.get("101");
			if(compoentUrlTime == null){
				compoentUrlTime = new ArrayList();
			}
			ArrayList compoenttId		= (ArrayList) dtcProfilerDataObj.get("102");
			if(compoenttId == null){
				compoenttId = new ArrayList();
			}
			ArrayList tId		= (ArrayList) dtcProfilerDataObj.get("103");
			if(tId == null){
				tId = new ArrayList();
			}

			// Index 0 is the surviving key, so merging starts at 1. remove both fetches each
			// duplicate and deletes it from portDetails.
			for(int i=1;i<list.size();i++){
				port = (String) list.get(i);
				if(port!=null && port.trim().length()!=0 ){
					Hashtable dtcProfilerDataObjTempValue	= (Hashtable) portDetails.remove(port);
					if(dtcProfilerDataObjTempValue!=null){
						ArrayList compoentUrlNamesTempValue	= (ArrayList) dtcProfilerDataObjTempValue.get("100");
						if(compoentUrlNamesTempValue == null){
							compoentUrlNamesTempValue = new ArrayList();
						}
						compoentUrlNames.addAll(compoentUrlNamesTempValue);

						ArrayList compoentUrlTimeTempValue	= (ArrayList) dtcProfilerDataObjTempValue.get("101");
						if(compoentUrlTimeTempValue == null){
							compoentUrlTimeTempValue = new ArrayList();
						}
						compoentUrlTime.addAll(compoentUrlTimeTempValue);

						ArrayList compoentIdTempValue	= (ArrayList) dtcProfilerDataObjTempValue.get("102");
						if(compoentIdTempValue == null){
							compoentIdTempValue = new ArrayList();
						}
						compoenttId.addAll(compoentIdTempValue);

						ArrayList tIdTemp	= (ArrayList) dtcProfilerDataObjTempValue.get("103");
						if(tIdTemp == null){
							tIdTemp = new ArrayList();
						}
						tId.addAll(tIdTemp);
					}
				}
			}
			// These puts matter for lists created above for missing keys, which are not yet in the
			// table. Lists that were already present are the same objects and were extended in
			// place.
			dtcProfilerDataObj.put("100",compoentUrlNames);
			dtcProfilerDataObj.put("101",compoentUrlTime);
			dtcProfilerDataObj.put("102",compoenttId);
			dtcProfilerDataObj.put("103",tId);
		}catch(Exception e){
			e.printStackTrace();
		}
		return dtcProfilerDataObj;
	}

	/**
	 * Sums every count and time of the duplicate spellings into the first spelling's
	 * PHPMeasuresData and removes the duplicates from measureDetails. Only totals are merged,
	 * because calculateMeasures derives averages, percentages and rates from them later.
	 */
	private PHPMeasuresData mergeDetails(Hashtable measureDetails,ArrayList list){
		PHPMeasuresData dtcMeasureDataObj =null;
		try{
			String descriptor 		= (String) list.get(0);
			if(descriptor==null || descriptor.trim().length()==0){
				return dtcMeasureDataObj;
			}
			dtcMeasureDataObj	= (PHPMeasuresData) measureDetails.get(descriptor);
			
			// The running totals start from the surviving entry's own values.
			double totalRequestOccurance  				= dtcMeasureDataObj.getTotalRequestCount();
			double totalRequestTime  					= dtcMeasureDataObj.getTotalRequestTime();
			double totalSlowRequestOccurance  			= dtcMeasureDataObj.getSlowRequestCount();
			double totalSlowRequestTime  				= dtcMeasureDataObj.getSlowRequestTime();
			double totalErrorRequestOccurance  			= dtcMeasureDataObj.getErrorRequestCount();
			double totalErrorRequestTime  				= dtcMeasureDataObj.getErrorRequestTime();
			double totalStalledRequestOccurance  		= dtcMeasureDataObj.getStalledRequestCount();
			double totalStalledRequestTime  			= dtcMeasureDataObj.getStalledRequestTime();
			double totalSqlOccurance  					= dtcMeasureDataObj.getTotalSQLcount();
			double totalSqlTime  						= dtcMeasureDataObj.getsqlStatementTime();
			double totalEntryPointRequestOccurance  	= dtcMeasureDataObj.getEntryPointTotalRequestCount();
			double totalEntryPointRequestTime  			= dtcMeasureDataObj.getEntryPointTotalRequestTime();
			double totalEntryPointSlowRequestOccurance  = dtcMeasureDataObj.getEntryPointSlowRequestCount();
			double totalEntryPointSlowRequestTime  		= dtcMeasureDataObj.getEntryPointSlowRequestTime();
			double totalEntryPointErrorRequestOccurance = dtcMeasureDataObj.getEntryPointErrorRequestCount();
			double totalEntryPointErrorRequestTime  	= dtcMeasureDataObj.getEntryPointErrorRequestTime();
			double totalEntryPointStalledOccurance  	= dtcMeasureDataObj.getEntryPointStalledRequestCount();
			double totalEntryPointStalledTime  			= dtcMeasureDataObj.getEntryPointStalledRequestTime();
			double totalEntryPointHealthyOccurance  	= dtcMeasureDataObj.getEntryPointHealthyRequestCount();
			double totalEntryPointHealthyTime  			= dtcMeasureDataObj.getEntryPointHealthyRequestTime();
			double totalHealthyReqOccurance  			= dtcMeasureDataObj.getHealthyRequestCount();
			double totalHealthyReqTime  				= dtcMeasureDataObj.getHealthyRequestTime();
			
			for(int i=1;i<list.size();i++){
				descriptor 	= (String) list.get(i);
				if(descriptor!=null && descriptor.trim().length()!=0 ){
					// remove takes the duplicate out of measureDetails, so it is not reported
					// again as its own descriptor.
					PHPMeasuresData dtcMeasureDataObjTempValue	= (PHPMeasuresData) measureDetails.remove(descriptor);
					if(dtcMeasureDataObjTempValue!=null){
						totalRequestOccurance  			= totalRequestOccurance +  dtcMeasureDataObjTempValue.getTotalRequestCount();
						totalRequestTime  				= totalRequestTime +  dtcMeasureDataObjTempValue.getTotalRequestTime();
						totalSlowRequestOccurance  		= totalSlowRequestOccurance +  dtcMeasureDataObjTempValue.getSlowRequestCount();
						totalSlowRequestTime  			= totalSlowRequestTime +  dtcMeasureDataObjTempValue.getSlowRequestTime();
						totalErrorRequestOccurance  	= totalErrorRequestOccurance +  dtcMeasureDataObjTempValue.getErrorRequestCount();
						totalErrorRequestTime  			= totalErrorRequestTime +  dtcMeasureDataObjTempValue.getErrorRequestTime();
						totalStalledRequestOccurance  	= totalStalledRequestOccurance +  dtcMeasureDataObjTempValue.getStalledRequestCount();
						totalStalledRequestTime  		= totalStalledRequestTime +  dtcMeasureDataObjTempValue.getStalledRequestTime();
						totalSqlOccurance  				= totalSqlOccurance +  dtcMeasureDataObjTempValue.getTotalSQLcount();
						totalSqlTime  					= totalSqlTime +  dtcMeasureDataObjTempValue.getsqlStatementTime();
						totalEntryPointRequestOccurance = totalEntryPointRequestOccurance +  dtcMeasureDataObjTempValue.getEntryPointTotalRequestCount();
						totalEntryPointRequestTime  	= totalEntryPointRequestTime +  dtcMeasureDataObjTempValue.getEntryPointTotalRequestTime();
						totalEntryPointSlowRequestOccurance = totalEntryPointSlowRequestOccurance +  dtcMeasureDataObjTempValue.getEntryPointSlowRequestCount();
						totalEntryPointSlowRequestTime  	= totalEntryPointSlowRequestTime +  dtcMeasureDataObjTempValue.getEntryPointSlowRequestTime();
						totalEntryPointErrorRequestOccurance = totalEntryPointErrorRequestOccurance +  dtcMeasureDataObjTempValue.getEntryPointErrorRequestCount();
						totalEntryPointErrorRequestTime  	= totalEntryPointErrorRequestTime +  dtcMeasureDataObjTempValue.getEntryPointErrorRequestTime();
						totalEntryPointStalledOccurance  	= totalEntryPointStalledOccurance +  dtcMeasureDataObjTempValue.getEntryPointStalledRequestCount();
						totalEntryPointStalledTime  		= totalEntryPointStalledTime +  dtcMeasureDataObjTempValue.getEntryPointStalledRequestTime();
						totalEntryPointHealthyOccurance  	= totalEntryPointHealthyOccurance +  dtcMeasureDataObjTempValue.getEntryPointHealthyRequestCount();
						totalEntryPointHealthyTime  		= totalEntryPointHealthyTime +  dtcMeasureDataObjTempValue.getEntryPointHealthyRequestTime();
						totalHealthyReqOccurance  			= totalHealthyReqOccurance +  dtcMeasureDataObjTempValue.getHealthyRequestCount();
						totalHealthyReqTime  				= totalHealthyReqTime +  dtcMeasureDataObjTempValue.getHealthyRequestTime();
					}
				}
			}
			// All sums are written back after the loop to the object that stays stored under the
			// first key.
			dtcMeasureDataObj.setTotalRequestCount(totalRequestOccurance);
			dtcMeasureDataObj.setTotalRequestTime(totalRequestTime);
			dtcMeasureDataObj.setSlowRequestCount(totalSlowRequestOccurance);
			dtcMeasureDataObj.setSlowRequestTime(totalSlowRequestTime);
			dtcMeasureDataObj.setStalledRequestCount(totalStalledRequestOccurance);
			dtcMeasureDataObj.setStalledRequestTime(totalStalledRequestTime);
			dtcMeasureDataObj.setErrorRequestCount(totalErrorRequestOccurance);
			dtcMeasureDataObj.setErrorRequestTime(totalErrorRequestTime);
			dtcMeasureDataObj.setHealthyRequestCount(totalHealthyReqOccurance);
			dtcMeasureDataObj.setHealthyRequestTime(totalHealthyReqTime);
			dtcMeasureDataObj.setTotalSQLcount(totalSqlOccurance);
			dtcMeasureDataObj.setsqlStatementTime(totalSqlTime);
			dtcMeasureDataObj.setEntryPointSlowRequestCount(totalEntryPointSlowRequestOccurance);
			dtcMeasureDataObj.setEntryPointSlowRequestTime(totalEntryPointSlowRequestTime);
			dtcMeasureDataObj.setEntryPointStalledRequestCount(totalEntryPointStalledOccurance);
			dtcMeasureDataObj.setEntryPointStalledRequestTime(totalEntryPointStalledTime);
			dtcMeasureDataObj.setEntryPointErrorRequestCount(totalEntryPointErrorRequestOccurance);
			dtcMeasureDataObj.setEntryPointErrorRequestTime(totalEntryPointErrorRequestTime);
			dtcMeasureDataObj.setEntryPointHealthyRequestCount(totalEntryPointHealthyOccurance);
			dtcMeasureDataObj.setEntryPointHealthyRequestTime(totalEntryPointHealthyTime);
			dtcMeasureDataObj.setEntryPointTotalRequestCount(totalEntryPointRequestOccurance);
			dtcMeasureDataObj.setEntryPointTotalRequestTime(totalEntryPointRequestTime);
		}catch(Exception e){
			e.printStackTrace();
		}
		return dtcMeasureDataObj;
	}

	/**
	 *
	 * 0 Total Request Occurance
	 * 1 Avg Request Time
	 * 2 Slow Request Occurance
	 * 3 Avg Slow Request Time
	 * 4 Error Request Occurance
	 * 5 Avg Error Request Time
	 * 6 Stalled Request Occurance
	 * 7 Avg Stalled Request Time
	 * 8 SQL Occurance Count
	 * 9 Avg SQL execution Time
	 * 10 Entry Point Total Request Occurance
	 * 11 Avg Entry Point Total Request Time
	 * 12 Entry Point Slow Request Occurance
	 * 13 Avg Entry Point Slow Request Time
	 * 14 Entry Point Error Request Occurance
	 * 15 Avg Entry Point Error Request Time
	 * 16 Entry Point Stalled Request Occurance
	 * 17 Avg Entry Point Stalled Request Time
	 * 18 Healthy Request Occurance
	 * 19 Healthy Request Percent
	 * 20 Slow Request Percent
	 * 21 Error Request Percent
	 * 22 Stalled Request Percent
	 * 23-25 Always -5
	 * 26 Requests Per Minute
	 * 27 Error Requests Per Minute
	 * 28 Entry Point Healthy Request Occurance
	 * 29 Entry Point Total Requests Per Minute
	 * 30 Entry Point Error Requests Per Minute
	 * 31 Availablity
	 */
	private void calculateMeasures(String descriptor,PHPMeasuresData dtcMeasuresDataObj)
	{
		// Builds one row in the order given in the list above and passes it to addNewMeasure under
		// the descriptor. Counts come straight from the data object, averages divide total time by
		// count, and percentages are shares of the total request count.
		try
		{
		
			double totalRequestOccurance  	= dtcMeasuresDataObj.getTotalRequestCount();
			// getAvgValue gives 0 for a zero count; for example, 8 requests taking 2000 in total
			// give 250.
			double avgTotalRequestValue  	= getAvgValue( totalRequestOccurance  , dtcMeasuresDataObj.getTotalRequestTime()) ;

			double totalSlowRequestOccurance  	= dtcMeasuresDataObj.getSlowRequestCount();
			double avgTotalSlowRequestValue  	= getAvgValue( totalSlowRequestOccurance  , dtcMeasuresDataObj.getSlowRequestTime()) ;

			double totalErrorRequestOccurance  	= dtcMeasuresDataObj.getErrorRequestCount();
			double avgTotalErrorRequestValue  	= getAvgValue( totalErrorRequestOccurance  , dtcMeasuresDataObj.getErrorRequestTime()) ;

			double totalStalledRequestOccurance  	= dtcMeasuresDataObj.getStalledRequestCount();
			double avgTotalStalledRequestValue  	= getAvgValue( totalStalledRequestOccurance  , dtcMeasuresDataObj.getStalledRequestTime()) ;

			double totalSqlOccurance  	= dtcMeasuresDataObj.getTotalSQLcount();
			double avgTotalSqlValue  	= getAvgValue( totalSqlOccurance  , dtcMeasuresDataObj.getsqlStatementTime()) ;

			double entryPointTotalRequestOccurance  	= dtcMeasuresDataObj.getEntryPointTotalRequestCount();
			double avgEntryPointTotalRequestValue  	= getAvgValue( entryPointTotalRequestOccurance  , dtcMeasuresDataObj.getEntryPointTotalRequestTime()) ;


			// Despite its name, this holds the entry-point healthy request count, which is placed
			// at index 28.
			double totalHazardousReqOccurance  	= dtcMeasuresDataObj.getEntryPointHealthyRequestCount();

			double entryPointSlowRequestOccurance  	= dtcMeasuresDataObj.getEntryPointSlowRequestCount();
			double avgEntryPointSlowRequestValue  	= getAvgValue( entryPointSlowRequestOccurance  , dtcMeasuresDataObj.getEntryPointSlowRequestTime()) ;

			double entryPointErrorRequestOccurance  	= dtcMeasuresDataObj.getEntryPointErrorRequestCount();
			double avgEntryPointErrorRequestValue  	= getAvgValue( entryPointErrorRequestOccurance  , dtcMeasuresDataObj.getEntryPointErrorRequestTime()) ;

			double entryPointStalledRequestOccurance  	= dtcMeasuresDataObj.getEntryPointStalledRequestCount();
			double avgEntryPointStalledValue  	= getAvgValue( entryPointStalledRequestOccurance  , dtcMeasuresDataObj.getEntryPointStalledRequestTime()) ;

			double totalHealthyReqOccurance  	= dtcMeasuresDataObj.getHealthyRequestCount();

			// Example: 200 requests, of which 150 are healthy and 20 slow, give 75 and 10 percent.
			// With no requests every percentage is 0, so nothing is divided by zero.
			double totalHealthyReqPercent  	= totalRequestOccurance > 0 ? ( totalHealthyReqOccurance / totalRequestOccurance ) * 100 : 0;
			double totalSlowRequestPercent  	= totalRequestOccurance > 0 ? ( totalSlowRequestOccurance / totalRequestOccurance ) * 100 : 0;
			double totalErrorRequestPercent  	= totalRequestOccurance > 0 ? ( totalErrorRequestOccurance / totalRequestOccurance ) * 100 : 0;
			double totalStalledRequestPercent  	= totalRequestOccurance > 0 ? ( totalStalledRequestOccurance / totalRequestOccurance ) * 100 : 0;
			// Indices 23 to 25 always report -5; sentEmptySummary writes the same value there.
			double tripleSlashRequestOccurance  = -5;
			double avgTripleSlashRequestValue  	= -5;
			double triploSlashRequestPercent= -5;
			

			// The four per-minute rates stay -5 unless there were requests and the interval since
			// the last test is positive.
			double nglobalRequestsPerMin = -5;
			double nglobalWebErrorsPerMin = -5;
			double nglobalAppOSRequestsPerMin = -5;
			double nglobalAppOSErrorsPerMin = -5;
			// The framework's timeSinceLastTest divided by 60.0 is the divisor for every
			// per-minute rate below.
			double timeSinceLastTest = this.timeSinceLastTest / 60.0;
			if(totalRequestOccurance > 0 && timeSinceLastTest > 0 ){

				// Example: 300 requests with a divisor of 5 give 60. round is applied with 0 as
				// its second argument, and the text is parsed back to a double.
				String glblReqPerMin = round(totalRequestOccurance  /  timeSinceLastTest, 0);

				String glblErrReqPerMin = round(totalErrorRequestOccurance  /  timeSinceLastTest, 0);

				String entryPtGlblReqPerMin = round(entryPointTotalRequestOccurance  /  timeSinceLastTest, 0);

				String entryPtGlblErrReqPerMin = round(entryPointErrorRequestOccurance  /  timeSinceLastTest, 0);


				nglobalRequestsPerMin = PHPProcessThread.getDoubleValue(glblReqPerMin);
				nglobalWebErrorsPerMin = PHPProcessThread.getDoubleValue(glblErrReqPerMin);
				nglobalAppOSRequestsPerMin = PHPProcessThread.getDoubleValue(entryPtGlblReqPerMin);
				nglobalAppOSErrorsPerMin = PHPProcessThread.getDoubleValue(entryPtGlblErrReqPerMin);


			}

			// Availability stays -5 when there were no requests.
			double availablity  	= -5;
			if(totalRequestOccurance > 0 ){
				// Errors and stalls count fully against health, and slow requests count half.
				// Example: 200 total, 10 errors, 4 stalled and 20 slow give 176, which is 0.88, so
				// availability is 88.0. A negative result is clamped to 0.
				double calHealth = totalRequestOccurance - totalErrorRequestOccurance - totalStalledRequestOccurance - totalSlowRequestOccurance/2;
				double calTotal = calHealth/totalRequestOccurance;

				if(calTotal < 0){
					calTotal  = 0;
				}
				// formatter keeps at most four decimals, and the formatted text is parsed back to
				// a double.
				availablity = Double.parseDouble((formatter.format( calTotal * 100 )));
			}

			// The order of the adds fixes each value's index, so it must stay in step with the
			// list above and with the -5 slots in sentEmptySummary.
			ArrayList measureHash = new ArrayList();
			measureHash.add( new Double( totalRequestOccurance  ));
			measureHash.add( new Double( avgTotalRequestValue  ));
			measureHash.add( new Double( totalSlowRequestOccurance  ));
			measureHash.add( new Double( avgTotalSlowRequestValue  ));
			measureHash.add( new Double( totalErrorRequestOccurance  ));
			measureHash.add( new Double( avgTotalErrorRequestValue  ));
			measureHash.add( new Double( totalStalledRequestOccurance  ));
			measureHash.add( new Double( avgTotalStalledRequestValue  ));

			measureHash.add( new Double( totalSqlOccurance  ));
			measureHash.add( new Double( avgTotalSqlValue  ));
			measureHash.add( new Double( entryPointTotalRequestOccurance  ));
			measureHash.add( new Double( avgEntryPointTotalRequestValue  ));
			measureHash.add( new Double( entryPointSlowRequestOccurance  ));
			measureHash.add( new Double( avgEntryPointSlowRequestValue  ));
			measureHash.add( new Double( entryPointErrorRequestOccurance  ));
			measureHash.add( new Double( avgEntryPointErrorRequestValue  ));
			measureHash.add( new Double( entryPointStalledRequestOccurance  ));
			measureHash.add( new Double( avgEntryPointStalledValue  ));
			measureHash.add( new Double( totalHealthyReqOccurance  ));
			measureHash.add( new Double( totalHealthyReqPercent  ));
			measureHash.add( new Double( totalSlowRequestPercent  ));
			measureHash.add( new Double( totalErrorRequestPercent  ));
			measureHash.add( new Double( totalStalledRequestPercent  ));
			measureHash.add( new Double( tripleSlashRequestOccurance  ));
			measureHash.add( new Double( avgTripleSlashRequestValue  ));
			measureHash.add( new Double( triploSlashRequestPercent  ));
			measureHash.add( new Double( nglobalRequestsPerMin  ));
			measureHash.add( new Double( nglobalWebErrorsPerMin  ));
			measureHash.add( new Double( totalHazardousReqOccurance  ));
			measureHash.add( new Double( nglobalAppOSRequestsPerMin  ));
			measureHash.add( new Double( nglobalAppOSErrorsPerMin  ));

			// Availability, at index 31, is appended only when the test defines more than 31
			// measures; with 31 measures the row ends at index 30.
			if(measureCount > 31){
				measureHash.add( new Double( availablity ));
			}
			if(debugFlag >= 1){
				System.out.println("DTCBtmTransTest: descriptor - "+ descriptor +" ; measureList - "+measureHash);
			}
			addNewMeasure( descriptor, measureHash );
		}
		catch (Exception e) {
			String errorStackTrace=EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("Error",entity,errorStackTrace);
		}
	}

	/**
	 * Compares each descriptor's thresholds in the latest results with the configured defaults and
	 * with what was sent before. It broadcasts deletions for descriptors that are back at the
	 * default, and additions for new or changed values. prevThresholdHash, keyed by website and
	 * then by descriptor, carries the sent values from one run to the next.
	 */
	private void checkThreshold(){

		Hashtable modifiedSettings 		= new Hashtable();
		String defthreshold = slow_url_threshold + "*&*" + stalled_url_threshold;
		int defSlowThreshold = 0;
		int defStalledThreshold = 0;
		try{
			// Both configured values must parse as integers. Otherwise parseInt throws, the whole
			// check is skipped for this run, and the exception is logged.
			defSlowThreshold 		= Integer.parseInt( slow_url_threshold );
			defStalledThreshold  	= Integer.parseInt(stalled_url_threshold);

			Hashtable deleteSettings = new Hashtable();
			Hashtable currentThresholdDesc = new Hashtable();

			double[] bounds = null;
			Threshold[] thresholds = null;
			String key = "";
			String upperBoundString = "";
			boolean isDefaultThreshold = true;
			int slowThreshold 		= defSlowThreshold;
			int stalledThreshold  	= defStalledThreshold;
			// results is the framework's table of result sets, one per info key. Only entries with
			// at least two Threshold objects are examined, and the upper bounds of the second one
			// are used.
			for ( Enumeration<String> e = results.keys(); e.hasMoreElements(); )
			{
				isDefaultThreshold = true;
				key = e.nextElement();

				EgResultSet egRes = (EgResultSet) results.get( key );
				thresholds = egRes.thresholds;
				if(thresholds != null && thresholds.length >1){

					bounds = thresholds[1].getUpperBound();
					if(debugFlag > 1){
						System.out.println("[DTCBtmTransTest] upperBound length --->"+ bounds) ;
					}

					// Resets to the defaults for each key, so values from the previous key cannot
					// carry over.
					stalledThreshold = defStalledThreshold;
					slowThreshold = defSlowThreshold;
					if(bounds != null){
						// A single negative bound switches both thresholds off, and both are sent
						// as -1.
						if(bounds.length == 1 && bounds[0] < 0){
							if(debugFlag > 1){
								System.out.println("[DTCBtmTransTest] key = "+ key + ",Bound = "+bounds[0]) ;
							}
							stalledThreshold = -1;
							slowThreshold = -1;
						}else if(bounds.length >= 2){
							// With two or more bounds, only the non-negative ones are used.
							boolean isPositive[] = new boolean[bounds.length];
							int positiveCount = 0;
							for (int i = 0;i<bounds.length;i++ ){
								if(bounds[i] >= 0){
									isPositive[i] = true;
									++positiveCount;
								}
							}
							// A single usable bound becomes the slow threshold, and stalls are
							// switched off.
							if(positiveCount == 1){
								for (int i = 0;i<isPositive.length;i++ ){
									if(isPositive[i]){
										slowThreshold = (new Double(bounds[i])).intValue();
										stalledThreshold = -1;
										break;
									}
								}
							}else if(positiveCount == 2){
								// With two usable bounds, the first in array order is the stalled
								// threshold and the second the slow one. Example: {60000, -1,
								// 4000} gives stalled 60000 and slow 4000.
								boolean isFirstFound = false;
								for (int i = 0;i<isPositive.length;i++ ){
									if(isPositive[i]){
										if(!isFirstFound){
											stalledThreshold = (new Double(bounds[i])).intValue();
											isFirstFound = true;
										}else{
											slowThreshold = (new Double(bounds[i])).intValue();
											break;
										}
									}
								}
							}else if(positiveCount == 3){
								// With three usable bounds, the first is stalled and the third
								// slow, and the middle one is ignored. Zero, or more than three,
								// usable bounds keep the defaults.
								stalledThreshold = (new Double(bounds[0])).intValue();
								slowThreshold = (new Double(bounds[2])).intValue();
							}
							if(debugFlag > 1){
								System.out.println("[DTCBtmTransTest] stalledThreshold-->"+stalledThreshold);
								System.out.println("[DTCBtmTransTest] slowThreshold-->"+slowThreshold);
							}
						} else {
							// A single non-negative bound also keeps the defaults.
							System.out.println("[DTCBtmTransTest] key = "+ key + " Threshold value is zero") ;
						}

						// Any difference from the configured pair marks the descriptor as
						// non-default.
						if(slowThreshold != defSlowThreshold || stalledThreshold != defStalledThreshold){
							isDefaultThreshold = false;
						}
						// Example: slow 4000 and stalled 60000 give '4000*&*60000'.
						upperBoundString = slowThreshold +  "*&*" + stalledThreshold;
						System.out.println("[DTCBtmTransTest] upperBoundString = "+ upperBoundString +" for key = "+ key) ;
						String tempKey = key;
						// Drops everything up to and including the first siteAndInfoSeparator; the
						// +1 skips exactly one character.
						int positionSecondSerpator = tempKey.indexOf(siteAndInfoSeparator);// This is to check the first occurrence
						if(positionSecondSerpator > 0){
							tempKey = tempKey.substring(positionSecondSerpator + 1);
						}
						// Keys starting with '++' or '+*' are skipped, and a single leading '+' is
						// removed.
						if ( tempKey.startsWith("++") || tempKey.startsWith("+*") ) {
							continue;
						} else if ( tempKey.startsWith("+") ) {
							tempKey = tempKey.substring(1);
						}
						if(tempKey.equalsIgnoreCase("Summary")){
							continue;
						}else{
							// Only keys of the form 'website:descriptor' go on; Summary and keys
							// without a colon are skipped. Example: 'shop:/cart' gives website
							// 'shop' and descriptor '/cart'.
							int indexOfColon = tempKey.indexOf(":");
							if(indexOfColon < 0){
								continue;
							}else{
								String websiteStr 	= tempKey.substring(0, indexOfColon);
								String cTempKey		= tempKey.substring(indexOfColon+1);

								if(debugFlag >= 2){
									System.out.println("[DTCBtmTransTest] websiteStr = "+ websiteStr) ;
									System.out.println("[DTCBtmTransTest] infoKey = "+ tempKey) ;
									System.out.println("[DTCBtmTransTest] isDefaultThreshold = "+ isDefaultThreshold) ;
									System.out.println("[DTCBtmTransTest] prevThresholdHash.containsKey(infoKey) = "+ prevThresholdHash.containsKey(tempKey)) ;
								}

								Hashtable prevList = (Hashtable) prevThresholdHash.get( websiteStr );
								// A descriptor back at the default is scheduled for deletion only
								// if it was sent before. It is also removed from the previous
								// list, so it is not deleted twice.
								if ( isDefaultThreshold && prevList != null && prevList.containsKey( cTempKey ) ){
									String delSetting = (String) deleteSettings.get(websiteStr);
									if(delSetting == null){
										delSetting = "";
									}
									// Deletions for one website are joined with '-#-', e.g.
									// '/cart-#-/pay-#-'.
									delSetting += cTempKey +"-#-";
									deleteSettings.put(websiteStr, delSetting);
									prevList.remove( cTempKey );
								}
								else if(!isDefaultThreshold){
									// Non-default values are collected per website; the same
									// descriptor seen twice keeps the later value.
									Hashtable list = (Hashtable) currentThresholdDesc.get(websiteStr);
									if(list == null){
										list = new Hashtable();
									}
									list.put(cTempKey, upperBoundString);

									currentThresholdDesc.put(websiteStr, list);
								}
							}
						}
					}
				}
			}

			// Delete the thresholds that are back to default
			if(deleteSettings != null && deleteSettings.size() >0){
				// Each website gets one message, e.g. '-&eGDelThres&-shop-#-/cart-#-', and the
				// creator's stored threshold is removed before it is broadcast.
				Enumeration<String> telntkeys = deleteSettings.keys();
				while(telntkeys.hasMoreElements()){
					String keyStr = telntkeys.nextElement();
					if(keyStr == null){
						continue;
					}
					String tempSettingValue = (String)deleteSettings.get(keyStr);
					if(tempSettingValue == null){
						continue;
					}
					String finalSettings = "-&eGDelThres&-" + keyStr + "-#-" + tempSettingValue;
					PHPServerSocketCreator.getInstance().removeDescriptorThreshold(keyStr, tempSettingValue);
					PHPServerSocketCreator.getInstance().broadcast(finalSettings);
				}
			}

			// When no descriptor has a non-default threshold, the method returns here, before
			// prevThresholdHash is replaced, so it keeps its remaining entries.
			if(currentThresholdDesc == null || currentThresholdDesc.size() ==0){
				if(debugFlag >= 2){
					System.out.println("[DTCBtmTransTest] currentThresholdDesc is NULL or Size is Zero. So return!.");
				}
				return;
			}
			if(debugFlag >= 2){
				System.out.println("[DTCBtmTransTest] currentThresholdDesc - "+ currentThresholdDesc);
			}
			// With nothing sent before, every current value counts as modified.
			if(prevThresholdHash == null || prevThresholdHash.size() == 0){
				modifiedSettings = (Hashtable) currentThresholdDesc.clone();
			}else{
				Enumeration<String> telntkeys = currentThresholdDesc.keys();
				while(telntkeys.hasMoreElements()){
					String keyStr = telntkeys.nextElement();
					if(keyStr == null){
						continue;
					}
					Hashtable list = (Hashtable) currentThresholdDesc.get(keyStr);
					if(list == null || list.size() == 0){
						continue;
					}
					Hashtable prevList = (Hashtable) prevThresholdHash.get(keyStr);
					if(prevList == null || prevList.size() == 0){
						modifiedSettings.put(keyStr, list);
						continue;
					}

					Enumeration<String> listkeys = list.keys();
					while(listkeys.hasMoreElements()){
						String newKeyStr = listkeys.nextElement();
						if(newKeyStr == null || newKeyStr.length() == 0){
							continue;
						}
						String newSettingValue = (String)list.get(newKeyStr);
						if(newSettingValue == null){
							continue;
						}
						String newPrevValue = (String)prevList.get(newKeyStr);
						// A value is resent when it is new, was blank before, or differs when
						// letter case is ignored.
						if( newPrevValue == null || newPrevValue.trim().length() == 0 || !newSettingValue.equalsIgnoreCase(newPrevValue)){
							Hashtable tempList = (Hashtable) modifiedSettings.get(keyStr);
							if(tempList == null){
								tempList = new Hashtable();
							}
							tempList.put(newKeyStr, newSettingValue);
							modifiedSettings.put(keyStr, tempList);
						}
					}
				}
			}
			// Hashtable.clone is shallow, so prevThresholdHash shares its inner per-website tables
			// with currentThresholdDesc. That table is rebuilt on every call, so the sharing does
			// not carry over.
			prevThresholdHash = (Hashtable) currentThresholdDesc.clone();
			if(debugFlag >= 2){
				System.out.println("[DTCBtmTransTest] after : prevThresholdHash - "+ prevThresholdHash );
				System.out.println("[DTCBtmTransTest] after : modifiedThreshold - "+ modifiedSettings );
			}
			if(modifiedSettings == null || modifiedSettings.size() == 0){
				return;
			}
			Enumeration<String> telntkeys = modifiedSettings.keys();
			while(telntkeys.hasMoreElements()){
				String keyStr = telntkeys.nextElement();
				if(keyStr == null){
					continue;
				}
				Hashtable list = (Hashtable) modifiedSettings.get(keyStr);
				if(list == null || list.size() == 0){
					continue;
				}
				String tempSettingValue = "";
				Enumeration<String> listkeys = list.keys();
				while(listkeys.hasMoreElements()){
					String newKeyStr = listkeys.nextElement();
					if(newKeyStr == null){
						continue;
					}
					String newSettingValue = (String)list.get(newKeyStr);
					// An entry without '*&*' is left out of the message text, but the whole list
					// is still passed to setDescriptorThreshold below.
					if(newSettingValue == null || newSettingValue.trim().length() == 0 || newSettingValue.indexOf("*&*") < 0  ){
						continue;
					}
					tempSettingValue += newKeyStr + "*&*" + newSettingValue + "-&-";
				}

				// Example: website 'shop' with '/cart' at '4000*&*60000' gives
				// '-&eGAddThres&--#-shop-#-/cart*&*4000*&*60000-&--#--&eGEND&-'.
				String finalSettings = "-&eGAddThres&--#-" + keyStr + "-#-" + tempSettingValue + "-#--&eGEND&-";
				PHPServerSocketCreator.getInstance().setDescriptorThreshold(keyStr, list);
				PHPServerSocketCreator.getInstance().broadcast(finalSettings);

				if(debugFlag > 1){
					System.out.println("modifiedSettings = "+ finalSettings) ;
				}
			}
		}catch (Exception e) {
			String errorStackTrace=EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("Error",entity,"Exception occured in checkThreshold() " +errorStackTrace);
		}
	}


	/**
	 * Reloads debugFlag and isThreadDebug from the agent's ini file under the install directory;
	 * it is called under syncString at most once per timeLimit. A non-numeric debug level throws
	 * before isThreadDebug is updated, and the error is only printed.
	 */
	private static void updateDTCAgentSettings() {
		try {
			IniFile iniFile = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_CoreclrServer.ini", false);
			String agentDebugLevel 	= iniFile.getValue("EG_DOTNETCORE_SERVER_DATA", "AGENT_DEBUG_LEVEL");
			String agentThreadLog 	= iniFile.getValue("EG_DOTNETCORE_SERVER_DATA", "AGENT_THREAD_LOG");
			String threadLimit 		= iniFile.getValue("EG_DOTNETCORE_SERVER_DATA", "PROCESS_THREAD_LIMIT");

			// A missing or empty level leaves debugFlag unchanged.
			if(agentDebugLevel != null && agentDebugLevel.length() > 0){
							debugFlag = Integer.parseInt(agentDebugLevel) ;
			}

			// Thread logging is on only for true or yes; any other value, or none, turns it off.
			if (agentThreadLog != null && (agentThreadLog.trim().equalsIgnoreCase( "true" )|| agentThreadLog.trim().equalsIgnoreCase( "yes" ))){
				isThreadDebug = true;
			}else{
				isThreadDebug = false;
			}

			if(debugFlag >= 1){
				System.out.println("DTCBtmTransTest updatePhpAgentSettings() debugFlag: "+debugFlag+ ", isThreadDebug: "+isThreadDebug);
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Parses a whole number and gives 0 for null, blank or non-numeric input. For example, ' 5'
	 * gives 0 because Integer.parseInt does not trim.
	 */
	public static int getIntegerValue(String nValue)
	{
		int value = 0;
		try{
			 value	= Integer.parseInt(nValue) ;
		}catch (Exception e) {
			value = 0;
		}
		return value;
	}

	/**
	 * Returns the slow or stalled threshold last sent for 'website:descriptor', falling back to
	 * the configured parameter text; any other type gives an empty string.
	 */
	public String getThreshold( String key, String type )
	{
		String threshold = "";
		// The key is "website:descriptor": the values sent are kept per website, each in a table
		// of descriptor to "slow*&*stalled".
		int colon = key.indexOf(":");
		// When the key has no colon after its first character, no sent value is looked up and the
		// configured text is returned.
		Hashtable prevList = ( prevThresholdHash != null && colon > 0 )
				? (Hashtable) prevThresholdHash.get( key.substring(0, colon) ) : null;
		String tempValue = prevList != null ? (String) prevList.get( key.substring(colon + 1) ) : null;
		if ( type.equalsIgnoreCase("SlowThreshold") ){
			if ( tempValue != null )
			{
				// "4000*&*60000" yields "4000" here and "60000" below; the 3 skips the separator.
				threshold = tempValue.substring(0,tempValue.indexOf("*&*"));
			} else {
				threshold = this.slow_url_threshold;
			}
		}
		else if ( type.equalsIgnoreCase("StalledThreshold") )
		{
			if ( tempValue != null )
			{
				threshold = tempValue.substring(tempValue.indexOf("*&*") + 3);
			} else {
				threshold = this.stalled_url_threshold;
			}
		}
		return threshold;
	}

	/**
	 * This method returns average value
	 */
	private double getAvgValue(double totalRequestOccurance, double totalRequestTime)
	{
		double avgValue 	= 0;
    	try
    	{
    		// A zero or negative count gives 0 instead of dividing.
    		if(totalRequestOccurance > 0){
    			avgValue 	= totalRequestTime / totalRequestOccurance;
    		}
    	}catch (Exception e) {
    		avgValue = 0;
    	}
    	return avgValue;
	}


	/**
	 * Reports a Summary row of measureCount values, all 0 except indices 23 to 25, which hold -5
	 * as calculateMeasures does.
	 */
	private void sentEmptySummary(){
		ArrayList measureHash = new ArrayList();
		for(int i=0;i<measureCount;i++){
			if(( i >= 23) && ( i <= 25) ){
				measureHash.add( new Double( -5 ));
				continue;
			}
			measureHash.add( new Double( 0 ));
		}
		addNewMeasure("Summary",measureHash);
	}

	public DTCSettings getSettingsObject(){
		return this.settingsObj;
	}

	@Override
	public void freeTest()
	{
		// Clears the repository snapshot only after the first broadcast run; before that, this
		// test has not fetched repositoryObj.
		try{
			if(!isFirstTimePerTest){
				if(repositoryObj!=null){
					System.out.println("["+entity+"] freeTest() method is called, measureObj object is not null so clear data! " + reportingName);
					repositoryObj.clearAll();
				}
				repositoryObj=null;
			}
		}
		catch (Exception e) {
			String errorStackTrace=EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("Error",entity+" : freeTest()",errorStackTrace);
		}
	}

	@Override
	public void stopTest()
	{
		// Forgets the sent thresholds, so a restarted test sends them again, and removes this
		// port's settings and collected data. The shared socket is closed only when this was the
		// last instance and no port still has settings.
		try{
			
			if(debugFlag>1){
				System.out.println("[DTCBtmTransTest] stopTest is called");
			}

			this.prevThresholdHash = new Hashtable();
			
			if(debugFlag >= 2){
				System.out.println("["+entity+"] "+reportingName+", stopTest() called websitePort: "+this.websitePort);
			}
			
			PHPServerSocketCreator.getInstance().removeSettings(this.websitePort);
			PHPRepository.getInstance().clearContainerData(this.websitePort);
			--testinstances;
			// The socket is shared, so the remaining settings are checked under the same lock used
			// for its creation.
			if(testinstances == 0){
				synchronized (syncString){
					Hashtable settingsHash = PHPServerSocketCreator.getInstance().getAllSettings();
					if(debugFlag >= 2){
						System.out.println("["+entity+"] "+reportingName+", stopTest() settingsHash: "+settingsHash);
					}
					if(settingsHash == null || settingsHash.size() == 0){
						PHPServerSocketCreator.getInstance().closeServerSocket(false);
						PHPServerSocketCreator.removeInstance();
						// Lets the next test that runs create a fresh socket and instance.
						firstTimePerAgent = true;
					}
				}
			}
		} catch (Exception e) {
			String errorStackTrace = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("Error", entity, errorStackTrace);
		}
	}
	
	/**
	 * Splits on a literal separator, trims each piece and keeps empty pieces. Example: 'a, b,,c,'
	 * with ',' gives ['a','b','','c','']; null or empty input gives an empty list.
	 */
	public static ArrayList myTokenizer(String token, String seperator) {
		if (token == null || token.length() == 0)
			return new ArrayList();
		ArrayList tokenList = new ArrayList();
		String tempToken = null;
		int startPos = 0;
		int foundPos = token.indexOf(seperator);
		while (foundPos >= 0) {
			tempToken = token.substring(startPos, foundPos).trim();
			tokenList.add(tempToken);
			// Skips the whole separator, which can be several characters long, such as '~#~'.
			startPos = foundPos + seperator.length();
			foundPos = token.indexOf(seperator, startPos);
		}
		tempToken = token.substring(startPos).trim();
		tokenList.add(tempToken);
		return tokenList;
	}

	/**
	 * Builds the custom-name field from entries of the form machine~#~domain~#~site~#~name,
	 * keeping domain+site+name for each and ending every entry with a comma. Example:
	 * 'm1~#~dom~#~web~#~Shop' gives 'dom+web+Shop,'.
	 */
	public static String getValidName(String customNameValue) {
		String customName = "-";
		if (customNameValue == null || customNameValue.trim().length() == 0) {
			return customName;
		}
		try {
			// The value goes through findAndReplaceInfoString with '|' and ',' before it is split
			// on commas.
			customNameValue = findAndReplaceInfoString(customNameValue, "|", ",");
			ArrayList customNameList = myTokenizer(customNameValue, ",");
			if (customNameList == null || customNameList.size() == 0) {
				return customName;
			}
			customName = "";
			String tempCustomName = "";
			String tempCustomNameValue = "";
			String tempMachineName = "";
			String tempDomainName = "";
			String tempSiteName = "";
			ArrayList inerCutomNameList = null;
			for (int i = 0, size = customNameList.size(); i < size; i++) {
				tempCustomName = (String) customNameList.get(i);
				if (tempCustomName == null || tempCustomName.trim().length() == 0) {
					continue;
				}
				inerCutomNameList = myTokenizer(tempCustomName, "~#~");
				// Entries with fewer than four parts are dropped, and parts after the fourth are
				// ignored.
				if (inerCutomNameList == null || inerCutomNameList.size() < 4) {
					continue;
				}
				tempMachineName = (String) inerCutomNameList.get(0);
				tempDomainName = (String) inerCutomNameList.get(1);
				tempSiteName = (String) inerCutomNameList.get(2);
				tempCustomNameValue = (String) inerCutomNameList.get(3);
				tempCustomName = tempDomainName + "+" + tempSiteName + "+" + tempCustomNameValue;
				customName += tempCustomName + ",";
			}
			// If no entry was usable the result is '-'.
			if (customName.length() == 0) {
				customName = "-";
			} else if (!customName.endsWith(",")) {
				customName += ",";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return customName;
	}
	
	public boolean isAgentlessComponent(){
		return isAgentless;
	}

	//this method read proxy file and returns proxy server port details
	private Hashtable updateReverseProxyPort(String pid){
		// Maps each virtual-host port to the local port its ProxyPass forwards to, read from the
		// .conf files in a fixed configuration directory.
		Hashtable PortHash = new Hashtable();
		BufferedReader bufReader = null;
		try{
			File proxySeverFile = new File("/etc/httpd/conf.d");

			// A missing directory, or a listing that returns null, gives an empty table.
			if(!proxySeverFile.exists() || !proxySeverFile.isDirectory()){
				return PortHash;
			}
			
			File[] files = proxySeverFile.listFiles();
			if(files == null){
				return PortHash;
			}

			String fileName = null;
			for (File file : files) {
				if(!file.exists() || file.isDirectory()){
					continue;
				}
				fileName = file.getName();
				if(debugFlag > 1){
					System.out.println("["+DTCBtmTransTest.class.getSimpleName()+"] fileName -->"+ fileName);
				}
				// Any file whose name contains '.conf' anywhere is read.
				if(fileName==null || fileName.trim().length() ==0  || (fileName.indexOf(".conf")) == -1){
					continue;
				}
				try {
					bufReader = new BufferedReader(new FileReader(file));
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(bufReader == null){
					continue;
				}

				String line = ""; 
				String hostPortStr 	= "0";
				String proxyPortStr = "0";
				while( (line = bufReader.readLine()) != null ){
					if( line.indexOf("<VirtualHost *:") > -1){
						// Takes the text after '<VirtualHost *:' (15 characters) up to, but not
						// including, the last character; for example, '<VirtualHost *:80>' gives
						// '80'.
						hostPortStr = line.substring(line.indexOf("<VirtualHost *:") + 15 , line.length() -1);
						if(debugFlag > 1){
							System.out.println("hostPortStr--->"+hostPortStr);
						}
					}
					if( line.indexOf("ProxyPass ") > -1){
						String ipAddress = line.substring(line.indexOf("ProxyPass") + 9); //9 for ProxyPass

						if(debugFlag > 1){
							System.out.println("ipAddress--->"+ipAddress.trim());
							System.out.println("targetHost--->"+targetHost.trim());
						}

						if(ipAddress.indexOf("localhost") > -1 || ipAddress.indexOf(targetHost) > -1){ 
							int firstColonPos = ipAddress.lastIndexOf(":");
							int lastSlashPos = ipAddress.lastIndexOf("/");
							if(firstColonPos > 0 && lastSlashPos > 0){
								try {
									proxyPortStr = ipAddress.substring(firstColonPos+1, lastSlashPos);
								} catch (StringIndexOutOfBoundsException  e) {
									System.out.println("["+DTCBtmTransTest.class.getSimpleName()+"] StringIndexOutOfBoundsException , ipAddress --->" + ipAddress);
								}
							}
							if(debugFlag > 1){
								System.out.println("proxyPortStr --->"+proxyPortStr);
							}
						}
					}

					// At the end of each virtual host the pair is stored when both values parse to
					// positive numbers. Both are then reset to '0', so one host's values cannot
					// leak into the next.
					if( line.indexOf("</VirtualHost>") > -1){
						int hostPort = 0; 
						int proxyPort = 0;
						try {
							hostPort = Integer.parseInt(hostPortStr);
							proxyPort = Integer.parseInt(proxyPortStr);
						} catch (NumberFormatException  e) {
							System.out.println("["+DTCBtmTransTest.class.getSimpleName()+"] Number format exeption occured  hostPort --->" + hostPort +" , proxyPort -->"+ proxyPort);
						}
						if(debugFlag > 1){
						System.out.println("hostPort --->"+hostPort);
						System.out.println("proxyPort --->"+proxyPort);
						}
						if(hostPort > 0 && proxyPort > 0){
							PortHash.put(hostPortStr,new Integer(proxyPort));
						}
						
						hostPortStr = "0";
						proxyPortStr = "0";
				}
			}
				// Each file's reader is closed and cleared here; the finally block only closes a
				// reader left open by an exception.
				try {
					bufReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				bufReader = null;
		}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if(bufReader != null){
					bufReader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(debugFlag > 1){
			System.out.println("["+DTCBtmTransTest.class.getSimpleName()+"] UpdateProxyPort proxyPortHash--->" + PortHash);
		}
		return PortHash;
	}
}
