/*
 * Collects PHP transaction measures for one monitored port and reports one row of values per URL
 * descriptor. The constructor reads the test parameters into a PHPSettings object and packs them
 * into the sConfig string. On the first computeMeasures run it registers those settings with the
 * PHPServerSocketCreator singleton, creates the shared server socket if needed, broadcasts the
 * settings and returns without reporting. Later runs push any changed per-descriptor thresholds,
 * take this port's data from PHPRepository, merge descriptors that differ only in letter case, and
 * turn each descriptor's counts and times into a measure list. Static fields are shared by every
 * instance, and stopTest closes the socket once no instance or settings remain.
 */
import com.eg.EgConfigInfo;
import com.eg.EgInstallInfo;
import com.eg.IniFile;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PHPTransTest extends GenericTest
{
	/**
	 * Holds the port number followed by fifteen settings values, joined with "~#~" in a fixed
	 * order. The grouped-URL limit and the four mask flags are not part of it. It stays empty if
	 * the constructor's try block fails before the concatenation.
	 */
	private String sConfig = "";
	
	/**
	 * Both thresholds are kept as the raw parameter strings. checkThreshold parses them on every
	 * run, and getThreshold returns them as the defaults.
	 */
	private String slow_url_threshold 	= "";
	private String stalled_url_threshold = "";
	/**
	 * Holds the repository returned by the latest setMeasures call for this port, or null when it
	 * returned no data. freeTest clears it.
	 */
	private PHPRepository repositoryObj	= null;
	
	/**
	 * Serves as the lock that all instances share. It guards server socket creation, the agent
	 * settings reload and socket teardown. new String gives a distinct object rather than the
	 * interned literal.
	 */
	private static String syncString	= new String("PhpBtmSync");
	
	/**
	 * Maps an info key to "slow*&*stalled" for each descriptor whose thresholds differ from the
	 * defaults and have already been broadcast. stopTest empties it.
	 */
	private Hashtable prevThresholdHash = new Hashtable();
	/**
	 * This flag is static, so creating the server socket is retried on each run of any instance
	 * until one attempt succeeds.
	 */
	private static boolean firstTimePerAgent = true;
	/**
	 * On the first run of each instance, computeMeasures only registers and broadcasts the
	 * settings, and it reports no measures.
	 */
	private boolean isFirstTimePerTest = true;
	public PHPSettings settingsObj;
	/**
	 * Rebuilt at the start of every computeMeasures run, so profiler data from an earlier run is
	 * never kept.
	 */
	public Hashtable profilerUrlsDDHash = new Hashtable();
	
	/**
	 * Reloaded from the agent ini by updatePhpAgentSettings. Levels 1, 2 and 3 turn on
	 * progressively more console output.
	 */
	public static int debugFlag = 0;
	public static boolean isThreadDebug = false;
	
	/**
	 * Starting at 0 means the first computeMeasures run of any instance always triggers a settings
	 * reload.
	 */
	public static long lastCheckTime = 0L;
	public static final long timeLimit = 5L * EgConfigInfo.msecPerMin;	// 5 min
	/**
	 * The constructor increments this count and stopTest decrements it. Reaching zero is what lets
	 * stopTest consider closing the shared socket.
	 */
	private static int testinstances =0;
	/**
	 * Keeps at most four decimal places, using DecimalFormat's default half-even rounding. For
	 * example, a score of 0.8666666 × 100 is formatted as "86.6667".
	 */
	protected static final DecimalFormat formatter = new DecimalFormat("#.####");

	public PHPTransTest(String[] args)
	{
		super(args);
		
		isNewDynamicInfoTest = true;
		setMeasureCount(measureCount);
		
		isFirstTimePerTest = true;
		// Counts this instance as live until stopTest runs for it.
		testinstances++;
		
		settingsObj = new PHPSettings();
		
		// Every parameter is read as a string. The numeric ones are converted later by
		// parseIntParam.
		String max_healthy_url_per_test_period	= getValueForParam("Max_Healthy_URLs_Per_Test_Period");
		String max_slow_url_per_test_period 	= getValueForParam("Max_Slow_URLs_Per_Test_Period");
		String max_stalled_url_per_test_period 	= getValueForParam("Max_Stalled_URLs_Per_Test_Period");
		String max_error_url_per_test_period	= getValueForParam("Max_Error_URLs_Per_Test_Period");
		String url_segments		= getValueForParam("URL_Segments");
		slow_url_threshold	= getValueForParam("Slow_URL_Threshold");
		stalled_url_threshold = getValueForParam("Stalled_URL_Threshold");
		String filtered_url_patterns = getValueForParam("Filtered_URL_Patterns");
		String healthy_url_trace = getValueForParam("Healthy_URL_Trace");
		String method_exec_cutoff = getValueForParam("Method_Exec_CutOff");
		String sql_exec_cutoff = getValueForParam("SQL_Exec_CutOff");
		String max_sql_query_per_transaction = getValueForParam("Max_Sql_Queries_Per_Transaction");
		String show_cookies = getValueForParam("Show_cookies");
		String show_headers = getValueForParam("Show_headers");
		String max_grouped_url = getValueForParam("Max_Grouped_Urls_Per_Measure_Period");
		
		// A value that is not a valid integer is logged and replaced by PHPSettings' own value, so
		// the later setters still run and sConfig is still built for the first-run broadcast.
		try
     	{
			// Each getter supplies the current PHPSettings value as the fallback. An unparsable
			// parameter therefore leaves that setting at whatever PHPSettings already holds.
			settingsObj.setMax_healthy_url_per_test_period(parseIntParam(max_healthy_url_per_test_period, settingsObj.getMax_healthy_url_per_test_period()));
			settingsObj.setMax_slow_url_per_test_period(parseIntParam(max_slow_url_per_test_period, settingsObj.getMax_slow_url_per_test_period()));
			settingsObj.setMax_stalled_url_per_test_period(parseIntParam(max_stalled_url_per_test_period, settingsObj.getMax_stalled_url_per_test_period()));
			settingsObj.setMax_error_url_per_test_period(parseIntParam(max_error_url_per_test_period, settingsObj.getMax_error_url_per_test_period()));
			settingsObj.setUrlSegments(parseIntParam(url_segments, settingsObj.getUrlSegments()));
			settingsObj.setSlow_url_threshold(parseIntParam(slow_url_threshold, settingsObj.getSlow_url_threshold()));
			settingsObj.setStalled_url_threshold(parseIntParam(stalled_url_threshold, settingsObj.getStalled_url_threshold()));
			settingsObj.setFiltered_url_patterns(filtered_url_patterns);
			
			// The yes/true flags are compared case-insensitively without trimming. Any other
			// value, including null or " yes", gives 0.
			if(healthy_url_trace != null && (healthy_url_trace.equalsIgnoreCase("yes") ||  healthy_url_trace.equalsIgnoreCase("true")))
			{
				settingsObj.setHealthy_url_trace(1);
			}
			else
			{
				settingsObj.setHealthy_url_trace(0);
			}
			settingsObj.setMethod_exec_cutoff(parseIntParam(method_exec_cutoff, settingsObj.getMethod_exec_cutoff()));
			settingsObj.setSql_exec_cutoff(parseIntParam(sql_exec_cutoff, settingsObj.getSql_exec_cutoff()));
			settingsObj.setMax_sql_query_per_transaction(parseIntParam(max_sql_query_per_transaction, settingsObj.getMax_sql_query_per_transaction()));
			if( show_cookies != null && (show_cookies.equalsIgnoreCase("yes") || show_cookies.equalsIgnoreCase("true")))
			{
				settingsObj.setShow_cookies(1);
			}
			else
			{
				settingsObj.setShow_cookies(0);
			}
			
			if(show_headers != null && (show_headers.equalsIgnoreCase("yes") || show_headers.equalsIgnoreCase("true")))
			{
				settingsObj.setShow_headers(1);
			}
			else
			{
				settingsObj.setShow_headers(0);
			}
			
			settingsObj.setMax_grouped_url_per_measure(parseIntParam(max_grouped_url, settingsObj.getMax_grouped_url_per_measure()));
			
			// Unlike the flags above, the mask flags are trimmed first and also accept "y". For
			// example, " Y " turns masking on here, while " yes " for Show_cookies gives 0.
			String apply_sql_mask = getValueForParam("Mask_SQL");
			boolean isMaskSQL = false;
			if (apply_sql_mask != null)
			{
				apply_sql_mask = apply_sql_mask.trim();
				if (apply_sql_mask.length() > 0  && (apply_sql_mask.equalsIgnoreCase("yes") || apply_sql_mask.equalsIgnoreCase("true") || apply_sql_mask.equalsIgnoreCase("y")))
				{
					isMaskSQL = true;
				}
			}
			settingsObj.setSqlMask(isMaskSQL);
			
			String apply_ip_mask = getValueForParam("Mask_Public_IP");
			boolean isMaskPublicIP = false;
			if (apply_ip_mask != null)
			{
				apply_ip_mask = apply_ip_mask.trim();
				if (apply_ip_mask.length() > 0  && (apply_ip_mask.equalsIgnoreCase("yes") || apply_ip_mask.equalsIgnoreCase("true") || apply_ip_mask.equalsIgnoreCase("y")))
				{
					isMaskPublicIP = true;
				}
			}
			settingsObj.setPublicIpMask(isMaskPublicIP);
			
			String apply_pvt_ip_mask = getValueForParam("Mask_Private_IP");
			boolean isMaskPrivateIP = false;
			if (apply_pvt_ip_mask != null)
			{
				apply_pvt_ip_mask = apply_pvt_ip_mask.trim();
				if (apply_pvt_ip_mask.length() > 0  && (apply_pvt_ip_mask.equalsIgnoreCase("yes") || apply_pvt_ip_mask.equalsIgnoreCase("true") || apply_pvt_ip_mask.equalsIgnoreCase("y")))
				{
					isMaskPrivateIP = true;
				}
			}
			settingsObj.setPrivateIpMask(isMaskPrivateIP);
			
			String apply_url_mask = getValueForParam("Mask_URL_Params");
			boolean isMaskUrl = false;
			if (apply_url_mask != null)
			{
				apply_url_mask = apply_url_mask.trim();
				if (apply_url_mask.length() > 0  && (apply_url_mask.equalsIgnoreCase("yes") || apply_url_mask.equalsIgnoreCase("true") || apply_url_mask.equalsIgnoreCase("y")))
				{
					isMaskUrl = true;
				}
			}
			settingsObj.setUrlMask(isMaskUrl);
			
			// The field order is fixed by this concatenation. It runs only after every setter
			// above has succeeded.
			sConfig = portNo+"~#~"+settingsObj.getMax_healthy_url_per_test_period()+"~#~"+settingsObj.getMax_slow_url_per_test_period()+"~#~"+
					  settingsObj.getMax_stalled_url_per_test_period()+"~#~"+settingsObj.getMax_error_url_per_test_period()+"~#~"+settingsObj.getUrlSegments()+"~#~"+
					  settingsObj.getSlow_url_threshold()+"~#~"+settingsObj.getStalled_url_threshold()+"~#~"+settingsObj.getFiltered_url_patterns()+"~#~"+
					  settingsObj.getHealthy_url_trace()+"~#~"+settingsObj.getMethod_exec_cutoff()+"~#~"+settingsObj.getSql_exec_cutoff()+
					  "~#~"+settingsObj.getMax_sql_query_per_transaction()+"~#~"+settingsObj.getShow_cookies()+"~#~"+settingsObj.getShow_headers();
		}
	    catch (NumberFormatException e)
	    {
	    	String error = EgInstallInfo.getStackTraceAsString(e);
	    	logToErrorFile("Error",entity,error);
	    	
	    	logToErrorFile("INFO", entity, "Setting default value for it !");
	    }
	    catch(Exception e)
	    {
	    	String error = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("Error", entity+" : constructor()",error);
		}
	}
    
	@Override
	public void computeMeasures(Hashtable hashTable)
	{
	    // Reset here so that a run without profiler data ends with an empty table rather than the
	    // previous run's data.
	    profilerUrlsDDHash = new Hashtable();
		try
		{
			if(isFirstTimePerTest)
			{
				// Registers this port's settings with the socket creator on every first run,
				// including runs where the socket already exists.
				if(settingsObj!=null)
					PHPServerSocketCreator.getInstance().setSettingsInformation(portNo,settingsObj);
					
				if(debugFlag >= 1) System.out.println("["+entity+"] Timed at: "+new Date().toString()+".... computeMeasurement setSettingsInformation isFirstTimePerTest");
			}
			
			// The outer check skips the lock once the socket exists. The inner check stops a
			// second instance that waited on the lock from creating another socket. If creation
			// fails, the flag stays true and the next run retries.
			if(firstTimePerAgent)
			{
				synchronized(syncString)
				{
					if(firstTimePerAgent)
					{
						boolean isSuccess=PHPServerSocketCreator.getInstance().createServerSocket();
						
						if(debugFlag >= 1) System.out.println("["+entity+"] isSuccess: "+isSuccess);
						
						// set firstTimePerAgent flag as false when server socket creation success
						if(isSuccess)
							firstTimePerAgent=false;
					}
				}
			}
			
			if(debugFlag >= 1) System.out.println("["+entity+"] firstTimePerAgent: "+firstTimePerAgent+", isFirstTimePerTest: "+isFirstTimePerTest);
			
			// Because lastCheckTime is static, the ini is reloaded at most once per five minutes
			// across all instances. The lock stops two instances from reloading at the same time.
			if((System.currentTimeMillis()-lastCheckTime) > timeLimit)
			{
				synchronized(syncString)
				{
					updatePhpAgentSettings();
					lastCheckTime = System.currentTimeMillis();
				}
			}
			
			if(isFirstTimePerTest)
			{
				// Wraps sConfig in the add-settings markers. Returning right after clearing the
				// flag means measures start only on the second run.
				String sSettings = "-&eGPHPAdd&-~#~"+sConfig+"#END_BLOCK#";
				if(debugFlag >= 2) System.out.println("["+entity+"] from test class called broadcast(sSettings): "+sSettings);
				
				PHPServerSocketCreator.getInstance().broadcast(sSettings);
				
				isFirstTimePerTest = false;
				return;
			}
			
			// Runs before the data is fetched, so threshold changes are broadcast even on runs
			// that find no data.
			checkThreshold();			
			repositoryObj = PHPRepository.getInstance().setMeasures(portNo);
			
			// A null repository still reports a Summary row of default values, so the Summary
			// descriptor keeps receiving a row.
			if(repositoryObj == null)
			{
				if(debugFlag >= 2) System.out.println("["+entity+"] repositoryObj is null No data found, So return!");
				sentEmptySummary();
				return;
			}
			
			Hashtable measureDetails = repositoryObj.getMeasuresDetails();
			Hashtable profilerData   = repositoryObj.getProfilerDetails();
			
			// Profiler descriptors are merged by case only when data is present; otherwise
			// profilerUrlsDDHash stays empty from the reset above.
			if(profilerData!=null && profilerData.size()>0)
				profilerUrlsDDHash = getCaseInsensitiveDetailsForProfilerData(profilerData);
			
			if(debugFlag>=2)
			{
				System.out.println("["+entity+"] measureDetails: "+measureDetails);
	            System.out.println("["+entity+"] profilerUrlsDDHash: "+profilerUrlsDDHash);
			}
			
			if(measureDetails == null || measureDetails.size() == 0)
			{
				if(debugFlag >= 2) System.out.println("["+entity+"] measureDetails is null No data found, So return!");
				sentEmptySummary();
				return;
			}
			// Merging first means that, for example, "/Cart.php" and "/cart.php" produce one row
			// with summed values instead of two.
			measureDetails = getCaseInsensitiveDetailsForMeasure(measureDetails);
			
			for(Iterator it = measureDetails.keySet().iterator();it.hasNext();)
			{
				String descriptor = (String)it.next();
				PHPMeasuresData measuresDataObj = (PHPMeasuresData)measureDetails.get(descriptor);
				
				// A null entry under "Summary" still yields a default Summary row, while a null
				// entry under any other descriptor produces no row.
				if(measuresDataObj == null)
				{
					if(descriptor.equalsIgnoreCase("Summary"))
						sentEmptySummary();
					
					continue;
				}
				
				calculateMeasures(descriptor, measuresDataObj);
			}
		}
		catch(Exception e)
		{
			String error = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("Error", entity, error);
		}
	}
	
    /**
     * Groups the keys by their lower-case form. The first key met in the Hashtable's iteration
     * order becomes the primary key of its group. Each group with more than one key is merged into
     * its primary entry, and the other keys are removed. The same Hashtable is changed in place
     * and returned. For example, keys "/A.php" and "/a.php" form the list [first seen, second
     * seen], and only the first seen survives.
     */
    private Hashtable getCaseInsensitiveDetailsForMeasure(Hashtable measureDetails)
    {
        Map caseInsensitiveKeys = new HashMap();
        Set duplicateKeySet = new HashSet();
        try
        {
	        for(Iterator itr=measureDetails.keySet().iterator();itr.hasNext();)
	        {
	            String key		= (String)itr.next();
	            String lowerKey = key.toLowerCase();
	            
                ArrayList keyList = (ArrayList)caseInsensitiveKeys.get(lowerKey);
                // A key whose lower-case form is new starts its own list; a repeat marks that
                // lower-case form as a duplicate group.
                if(keyList == null)
                {
                	keyList = new ArrayList();
                    
                    //store the first matched value as primary key
                    keyList.add(key);
                    caseInsensitiveKeys.put(lowerKey,keyList);
                }
                else
                {
                	duplicateKeySet.add(lowerKey);
                	//modify the lowerKey list value list
                    keyList.add(key);
                    caseInsensitiveKeys.put(lowerKey,keyList);
                }
	          }
        }
        catch(Exception ex)
        {
        	ex.printStackTrace();
        }
        
        // Only lower-case forms that occurred more than once are merged; all other entries are
        // left untouched.
        if(!duplicateKeySet.isEmpty())
        {
            System.out.println(entity+" some case insenstive pattern exits, trying to merge !!!");
            // iterate each matched key and modify original request hash
            for(Iterator itr=duplicateKeySet.iterator();itr.hasNext();)
            {
            	try
            	{
	                // If the merge returns null, Hashtable.put throws NullPointerException. The
	                // catch below then logs it, and that group stays unmerged while the other
	                // groups are still processed.
	                ArrayList list = (ArrayList)caseInsensitiveKeys.get(itr.next());
	                if(list != null && list.size() > 1)
	                {
	                    // first value is primary key
	                    measureDetails.put((String)list.get(0),mergeDetails(measureDetails,list));
	                }
            	}
            	catch(Exception ex)
            	{
            		ex.printStackTrace();
            	}
            }
        }
        return measureDetails;
    }
	
    /**
     * Follows the same grouping and merging as the measure version. Here each value is a table of
     * URL lists, which mergeDetailsForProfiler combines.
     */
    private Hashtable getCaseInsensitiveDetailsForProfilerData(Hashtable profilerData)
    {
        Map caseInsensitiveKeys = new HashMap();
        Set duplicateKeySet = new HashSet();
        
        try
        {
	        for(Iterator itr = profilerData.keySet().iterator();itr.hasNext();)
	        {
	            String key		= (String)itr.next();
	            String lowerKey = key.toLowerCase();
	            
                ArrayList keyList = (ArrayList)caseInsensitiveKeys.get(lowerKey);
                if(keyList == null)
                {
                	keyList = new ArrayList();
                    
                    //store the first matched value as primary key
                    keyList.add(key);
                    caseInsensitiveKeys.put(lowerKey,keyList);
                }
                else
                {
                	duplicateKeySet.add(lowerKey);
                	//modify the lowerKey list value list
                    keyList.add(key);
                    caseInsensitiveKeys.put(lowerKey,keyList);
                }
	          }
        }
        catch(Exception ex)
        {
        	ex.printStackTrace();
        }
        
        if(!duplicateKeySet.isEmpty())
        {
            System.out.println(entity+" some case insenstive pattern exits, trying to merge !!!");
            // iterate each matched key and modify original request hash
            for(Iterator itr = duplicateKeySet.iterator();itr.hasNext();)
            {
            	try
            	{
	                ArrayList list = (ArrayList)caseInsensitiveKeys.get(itr.next());
	                if(list != null && list.size() > 1)
	                {
	                    // first value is primary key
	                    profilerData.put((String)list.get(0),mergeDetailsForProfiler(profilerData,list));
	                }
            	}
            	catch(Exception ex)
            	{
            		ex.printStackTrace();
            	}
            }
        }
        
        return profilerData;
    }
  
    /**
     * Appends the lists stored under "100" through "103" of every secondary key to the primary
     * entry's lists, removing each secondary key from profilerData. Lists already present in the
     * primary entry grow in place, and missing ones are created and then stored. For example, if
     * the primary has two items under "100" and the secondary has three, the primary ends with
     * five. Any exception, such as a primary entry that is not a table, is printed and the method
     * returns null or a partly merged table.
     */
    private Hashtable mergeDetailsForProfiler(Hashtable profilerData, ArrayList keyList)
    {   	
    	Hashtable urlTable = null;
    	try
    	{
            String primaryKey = (String)keyList.get(0);
            // A blank primary key returns before anything is removed, so the group's entries stay
            // as they were.
            if(primaryKey == null || (primaryKey.trim().length() == 0))
            	return null;
			// get the first 
			urlTable = (Hashtable)profilerData.get(primaryKey);
			ArrayList urlList1 = (ArrayList)urlTable.get("100");
			if(urlList1 == null)
				urlList1 = new ArrayList();
				
			ArrayList urlList2 = (ArrayList)urlTable.get("101");
			if(urlList2 == null)
				urlList2 = new ArrayList();
				
			ArrayList urlList3 = (ArrayList)urlTable.get("102");
			if(urlList3 == null)
				urlList3 = new ArrayList();
				
			ArrayList urlList4 = (ArrayList)urlTable.get("103");
			if(urlList4 == null)
				urlList4 = new ArrayList();
				
			//first item is primary key, so start with index 1
	        for(int i = 1; i < keyList.size(); i++)
	        {
	        	String key = (String)keyList.get(i);
	        	if(key == null || (key.trim().length() == 0))
	        		continue;
	        	// Removing the key as it is read ensures that each secondary entry is counted once
	        	// and disappears from the result.
	        	Hashtable temp = (Hashtable)profilerData.remove(key);
	        	if(temp != null)
	        	{
					ArrayList arr = (ArrayList)temp.get("100");
					if(arr == null)
						arr = new ArrayList();
					urlList1.addAll(arr);
					
					arr = (ArrayList)temp.get("101");
					if(arr == null)
						arr = new ArrayList();
					urlList2.addAll(arr);
					
					arr = (ArrayList)temp.get("102");
					if(arr == null)
						arr = new ArrayList();
					urlList3.addAll(arr);
					
					arr = (ArrayList)temp.get("103");
					if(arr == null)
						arr = new ArrayList();
					urlList4.addAll(arr);
	        	}
	        }
            urlTable.put("100",urlList1);
            urlTable.put("101",urlList2);
            urlTable.put("102",urlList3);
            urlTable.put("103",urlList4);   		
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
	   	return urlTable;
    }
        
    /**
     * Sums every count and time field of the secondary entries into the primary PHPMeasuresData
     * object in place, removing each secondary key from data. For example, a primary with a total
     * count of 4 and a time of 200 plus a secondary with 6 and 300 becomes 10 and 500, which later
     * gives an average of 50. If the primary entry is missing, the resulting exception is printed
     * and null is returned.
     */
    private PHPMeasuresData mergeDetails(Hashtable data,ArrayList keyList)
    {    
    	PHPMeasuresData firstKeyData = null;
    	try
    	{
            String primaryKey = (String)keyList.get(0);
            if(primaryKey == null || (primaryKey.trim().length() == 0))
            	return null;
            firstKeyData = (PHPMeasuresData)data.get(primaryKey);	// get the first key
            // The running totals start from the primary entry's own values, so its data is kept
            // and added to, not replaced.
            double totalRequestCount = firstKeyData.getTotalRequestCount();
            double totalRequestTime = firstKeyData.getTotalRequestTime();
            
            double slowRequestCount = firstKeyData.getSlowRequestCount();
            double slowRequestTime  = firstKeyData.getSlowRequestTime();
            
            double errorRequestCount = firstKeyData.getErrorRequestCount();
            double errorRequestTime = firstKeyData.getErrorRequestTime();
            
            double stalledRequestCount = firstKeyData.getStalledRequestCount();
            double stalledRequestTime = firstKeyData.getStalledRequestTime();
            
            double totalSQLcount = firstKeyData.getTotalSQLcount();
            double getsqlStatementTime = firstKeyData.getsqlStatementTime();
            
            double entryPointTotalRequestCount = firstKeyData.getEntryPointTotalRequestCount();
            double entryPointTotalRequestTime = firstKeyData.getEntryPointTotalRequestTime();
            
            double entryPointSlowRequestCount = firstKeyData.getEntryPointSlowRequestCount();
            double entryPointSlowRequestTime = firstKeyData.getEntryPointSlowRequestTime();
            
            double entryPointErrorRequestCount = firstKeyData.getEntryPointErrorRequestCount();
            double entryPointErrorRequestTime = firstKeyData.getEntryPointErrorRequestTime();
            
            double entryPointStalledRequestCount = firstKeyData.getEntryPointStalledRequestCount();
            double entryPointStalledRequestTime = firstKeyData.getEntryPointStalledRequestTime();
            
            double entryPointHealthyRequestCount = firstKeyData.getEntryPointHealthyRequestCount();
            double entryPointHealthyRequestTime = firstKeyData.getEntryPointHealthyRequestTime();
            
            double healthyRequestCount = firstKeyData.getHealthyRequestCount();
            double healthyRequestTime = firstKeyData.getHealthyRequestTime();
            
			//first item is primary key
	        for(int i=1;i<keyList.size();i++)
	        {
	        	String key = (String)keyList.get(i);
	        	if(key == null || (key.trim().length() == 0))
	        		continue;
	        	PHPMeasuresData temp = (PHPMeasuresData)data.remove(key);
	        	if(temp != null)
	        	{
					totalRequestCount += temp.getTotalRequestCount();
					totalRequestTime += temp.getTotalRequestTime();
					
					slowRequestCount += temp.getSlowRequestCount();
					slowRequestTime += temp.getSlowRequestTime();
					
					errorRequestCount += temp.getErrorRequestCount();
					errorRequestTime += temp.getErrorRequestTime();
					
					stalledRequestCount += temp.getStalledRequestCount();
					stalledRequestTime += temp.getStalledRequestTime();
					
					totalSQLcount += temp.getTotalSQLcount();
					getsqlStatementTime += temp.getsqlStatementTime();
					
					entryPointTotalRequestCount += temp.getEntryPointTotalRequestCount();
					entryPointTotalRequestTime += temp.getEntryPointTotalRequestTime();
					
					entryPointSlowRequestCount += temp.getEntryPointSlowRequestCount();
					entryPointSlowRequestTime += temp.getEntryPointSlowRequestTime();
					
					entryPointErrorRequestCount += temp.getEntryPointErrorRequestCount();
					entryPointErrorRequestTime += temp.getEntryPointErrorRequestTime();
					
					entryPointStalledRequestCount += temp.getEntryPointStalledRequestCount();
					entryPointStalledRequestTime += temp.getEntryPointStalledRequestTime();
					
					entryPointHealthyRequestCount += temp.getEntryPointHealthyRequestCount();
					entryPointHealthyRequestTime += temp.getEntryPointHealthyRequestTime();
					
					healthyRequestCount += temp.getHealthyRequestCount();
					healthyRequestTime += temp.getHealthyRequestTime();
	        	}
	        }
	        
	        // The setters run only after the loop has finished. An exception inside the loop
	        // leaves the primary unchanged, although the secondaries removed so far are already
	        // gone.
	        firstKeyData.setTotalRequestCount(totalRequestCount);
	        firstKeyData.setTotalRequestTime(totalRequestTime);
	        
	        firstKeyData.setSlowRequestCount(slowRequestCount);
	        firstKeyData.setSlowRequestTime(slowRequestTime);
	        
	        firstKeyData.setStalledRequestCount(stalledRequestCount);
	        firstKeyData.setStalledRequestTime(stalledRequestTime);
	        
	        firstKeyData.setErrorRequestCount(errorRequestCount);
	        firstKeyData.setErrorRequestTime(errorRequestTime);
	        
	        firstKeyData.setHealthyRequestCount(healthyRequestCount);
	        firstKeyData.setHealthyRequestTime(healthyRequestTime);
	        
	        firstKeyData.setTotalSQLcount(totalSQLcount);
	        firstKeyData.setsqlStatementTime(getsqlStatementTime);
	        
	        firstKeyData.setEntryPointSlowRequestCount(entryPointSlowRequestCount);
	        firstKeyData.setEntryPointSlowRequestTime(entryPointSlowRequestTime);
	        
	        firstKeyData.setEntryPointStalledRequestCount(entryPointStalledRequestCount);
	        firstKeyData.setEntryPointStalledRequestTime(entryPointStalledRequestTime);
	        
	        firstKeyData.setEntryPointErrorRequestCount(entryPointErrorRequestCount);
	        firstKeyData.setEntryPointErrorRequestTime(entryPointErrorRequestTime);
	        
	        firstKeyData.setEntryPointHealthyRequestCount(entryPointHealthyRequestCount);
	        firstKeyData.setEntryPointHealthyRequestTime(entryPointHealthyRequestTime);
	        
	        firstKeyData.setEntryPointTotalRequestCount(entryPointTotalRequestCount);
	        firstKeyData.setEntryPointTotalRequestTime(entryPointTotalRequestTime);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
	   	return firstKeyData;
    }
	
	/**
	 * Turns one descriptor's counts and times into averages, percentages, per-interval rates and a
	 * score. It then builds the values in a fixed order and passes them to addNewMeasure. The list
	 * always begins with 23 values; it holds 28, 31 or 32 values depending on how large
	 * measureCount is.
	 */
	private void calculateMeasures(String descriptor, PHPMeasuresData measurerObj)
	{
		try
		{			
			double totalRequestCount = measurerObj.getTotalRequestCount();
			double totalRequestTime = measurerObj.getTotalRequestTime();
			// Each average is time divided by count, and it is 0 when the count is 0. For example,
			// a time of 500 over 10 requests gives 50.
			double avgResponseTime = getAvgValue(totalRequestCount, totalRequestTime);
			
			double slowRequestCount = measurerObj.getSlowRequestCount();
			double slowRequestTime = measurerObj.getSlowRequestTime();
			double avgSlowRequestTime = getAvgValue(slowRequestCount, slowRequestTime);
			
			double errorRequestCount = measurerObj.getErrorRequestCount();
            double errorRequestTime  = measurerObj.getErrorRequestTime();
            double avgErrorRequestTime = getAvgValue(errorRequestCount, errorRequestTime);
            
            double stalledRequestCount = measurerObj.getStalledRequestCount();
            double stalledRequestTime  = measurerObj.getStalledRequestTime();
            double avgStalledRequestTime = getAvgValue(stalledRequestCount, stalledRequestTime);
            
            double totalSQLcount = measurerObj.getTotalSQLcount();
            double totalSQLTime = measurerObj.getsqlStatementTime();
            double avgSQLTime = getAvgValue(totalSQLcount, totalSQLTime);
            
            double entryPointTotalRequestCount = measurerObj.getEntryPointTotalRequestCount();
            double entryPointTotalRequestTime = measurerObj.getEntryPointTotalRequestTime();
            double avgEntryPointTotalRequestTime = getAvgValue(entryPointTotalRequestCount, entryPointTotalRequestTime);
            double entryPointHealthyRequestcount = measurerObj.getEntryPointHealthyRequestCount();
            
            double entryPointSlowRequestCount = measurerObj.getEntryPointSlowRequestCount();
			double entryPointSlowRequestTime = measurerObj.getEntryPointSlowRequestTime();
			double avgEntryPointSlowRequestTime = getAvgValue(entryPointSlowRequestCount, entryPointSlowRequestTime);
			
			double entryPointErrorRequestCount = measurerObj.getEntryPointErrorRequestCount();
            double entryPointErrorRequestTime  = measurerObj.getEntryPointErrorRequestTime();
            double avgEntryPointErrorRequestTime = getAvgValue(entryPointErrorRequestCount, entryPointErrorRequestTime);
            
            double entryPointStalledRequestCount = measurerObj.getEntryPointStalledRequestCount();
            double entryPointStalledRequestTime  = measurerObj.getEntryPointStalledRequestTime();
            double avgEntryPointStalledRequestTime = getAvgValue(entryPointStalledRequestCount, entryPointStalledRequestTime);
            
            double healthyRequestCount = measurerObj.getHealthyRequestCount();
            // When totalRequestCount is 0, these percentages are 0.
            double healthyUrlPercent = totalRequestCount > 0 ? healthyRequestCount/totalRequestCount * 100 : 0;
            
            double slowUrlPercent = totalRequestCount > 0 ? slowRequestCount/totalRequestCount * 100 : 0;
            
            double errorUrlPercent = totalRequestCount > 0 ? errorRequestCount/totalRequestCount * 100 : 0;
            
            double stalledUrlPercent = totalRequestCount > 0 ? stalledRequestCount/totalRequestCount * 100 : 0;
            
            // These four values stay at -5.0 unless there were requests and mins is positive.
            double urlPerSec = -5.0;
            double errPerSec = -5.0;
            double entryPointTotalRequestPerMin = -5.0;
            double entryPointTotalErrorPerMin	= -5.0;
            
            // For example, a timeSinceLastTest of 300 gives 5 mins, and 120 requests over that
            // gives a rate of 24.
            double mins = timeSinceLastTest/60.0;
            
            if(totalRequestCount > 0 && mins > 0)
            {
	            // Precision handling
	            String urlPerSecStr = round(totalRequestCount/mins, 0);
	            String errPerSecStr = round(errorRequestCount/mins, 0);
	            String entryPointTotalRequestPerMinStr = round(entryPointTotalRequestCount/mins, 0);
	            String entryPointTotalErrorPerMinStr	 = round(entryPointErrorRequestCount/mins, 0);
	            
	            urlPerSec = PHPProcessThread.getDoubleValue(urlPerSecStr);
	            errPerSec = PHPProcessThread.getDoubleValue(errPerSecStr);
	            entryPointTotalRequestPerMin = PHPProcessThread.getDoubleValue(entryPointTotalRequestPerMinStr);
	            entryPointTotalErrorPerMin	 = PHPProcessThread.getDoubleValue(entryPointTotalErrorPerMinStr);
	        }
            
            // Score: share of requests that are neither errors nor stalled, slow requests counting half
            double urlScore = -5.0;
            if(totalRequestCount > 0)
            {
            	// For example, 100 requests with 5 errors, 3 stalled and 10 slow give (100 − 5 − 3
            	// − 5) / 100 = 0.87, so the score is 87. Negative results are clamped to 0.
            	double d = (totalRequestCount - errorRequestCount - stalledRequestCount - slowRequestCount/2)/totalRequestCount;
            	if(d<0)
            		d = 0;
            	urlScore =  Double.parseDouble(formatter.format(d*100));
            }
			
			// Indices 0 to 22 are always present, and any code that reads these rows depends on
			// this exact order.
			ArrayList measureList = new ArrayList();
			measureList.add(new Double(totalRequestCount));
			measureList.add(new Double(avgResponseTime));
			
			measureList.add(new Double(slowRequestCount));
			measureList.add(new Double(avgSlowRequestTime));
			
			measureList.add(new Double(errorRequestCount));
			measureList.add(new Double(avgErrorRequestTime));
			
			measureList.add(new Double(stalledRequestCount));
			measureList.add(new Double(avgStalledRequestTime));
			
			measureList.add(new Double(totalSQLcount));
			measureList.add(new Double(avgSQLTime));
			
			measureList.add(new Double(entryPointTotalRequestCount));
			measureList.add(new Double(avgEntryPointTotalRequestTime));
			
			measureList.add(new Double(entryPointSlowRequestCount));
			measureList.add(new Double(avgEntryPointSlowRequestTime));
			
			measureList.add(new Double(entryPointErrorRequestCount));
			measureList.add(new Double(avgEntryPointErrorRequestTime));
			
			measureList.add(new Double(entryPointStalledRequestCount));
			measureList.add(new Double(avgEntryPointStalledRequestTime));
			
			measureList.add(new Double(healthyRequestCount));
			measureList.add(new Double(healthyUrlPercent));
			
			measureList.add(new Double(slowUrlPercent));
			measureList.add(new Double(errorUrlPercent));
			measureList.add(new Double(stalledUrlPercent));
			
			// Indices 23 to 25 are -5.0 placeholders, followed by the two rate values at 26 and
			// 27. The same placeholder positions are used by sentEmptySummary.
			if(measureCount>23)
			{
				measureList.add(new Double(-5.0));
				measureList.add(new Double(-5.0));
				measureList.add(new Double(-5.0));
				
				measureList.add(new Double(urlPerSec));
				measureList.add(new Double(errPerSec));
				
				if(measureCount>28)
				{
					measureList.add(new Double(entryPointHealthyRequestcount));
					measureList.add(new Double(entryPointTotalRequestPerMin));
					measureList.add(new Double(entryPointTotalErrorPerMin));
				}
			}
			
			// This check sits outside the block above, but a count over 31 also passes both
			// earlier checks, so the score always lands at index 31.
			if(measureCount > 31)
			{
				measureList.add(new Double(urlScore));
			}

			if(debugFlag >= 1) System.out.println("PHPTransTest: descriptor - "+descriptor+" ; measureList - "+measureList);
            addNewMeasure(descriptor, measureList);
		}
		catch(Exception e)
		{
			String error = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("Error", entity, error);
		}
	}
	
	/**
	 * Reloads the debug level and thread-log flag from the agent ini file. The debug level changes
	 * only when its value is non-empty. A non-numeric level throws, and the exception is printed;
	 * isThreadDebug is then not updated on that pass.
	 */
	private static void updatePhpAgentSettings()
	{
		try
		{
			IniFile agentIni = new IniFile(EgInstallInfo.getInstallDir()+"/agent/config/eg_PHPBtm.ini", false);
			String agent_debug_level = agentIni.getValue("AGENT_SETTING","AGENT_DEBUG_LEVEL");
			String process_thread_log = agentIni.getValue("AGENT_SETTING","AGENT_THREAD_LOG");
			String threadLimit = agentIni.getValue("AGENT_SETTING","PROCESS_THREAD_LIMIT");
			
			if(agent_debug_level != null && agent_debug_level.length() > 0)
				debugFlag = Integer.parseInt(agent_debug_level);

			// The thread-log flag accepts true or yes after trimming, and any other value,
			// including a missing one, turns it off.
			if(process_thread_log != null && (process_thread_log.trim().equalsIgnoreCase("true") || process_thread_log.trim().equalsIgnoreCase("yes")))
				isThreadDebug = true;
			else
				isThreadDebug = false;
				
			if(debugFlag >= 1) System.out.println("PHPTransTest updatePhpAgentSettings() debugFlag: "+debugFlag+", isThreadDebug: "+isThreadDebug);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Compares each result's thresholds with the default slow and stalled thresholds and sends the
	 * differences over the socket. Descriptors that have returned to the defaults, and were sent
	 * earlier, go out in one delete message. Descriptors that are new or changed go out in one add
	 * message, which is also stored through setDescriptorThreshold. An unparsable default
	 * threshold throws at the start, so nothing is sent on that run.
	 */
	private void checkThreshold()
	{
		Hashtable recentThresholdTable = new Hashtable();
		Hashtable uniqueSettings = new Hashtable();
		String defaultThresholdStr = slow_url_threshold+"*&*"+stalled_url_threshold;	// ex: 15*&*30
		if(debugFlag >= 1) System.out.println("[PHPTransTest] checkThreshold() defaultThresholdStr: "+defaultThresholdStr);
		
		try
		{
			int slowThreshold = Integer.parseInt(slow_url_threshold);
			int stalledThreshold = Integer.parseInt(stalled_url_threshold);
			
			Enumeration keys = results.keys();
			
			String removeDesc = "";
			while(keys.hasMoreElements())
			{
				boolean isDefaultThreshold = true;
				String key = (String)keys.nextElement();
				
				EgResultSet egResultSet = (EgResultSet) results.get(key);
				Threshold[] thresholdArr = egResultSet.thresholds;
				
				// Only the second Threshold object is read, and it needs at least two upper
				// bounds.
				if(thresholdArr != null && thresholdArr.length > 1)
				{
					double[] upperBounds = thresholdArr[1].getUpperBound();
					
					if(upperBounds != null && upperBounds.length >= 2)
					{
						// Upper bound 0 is taken as the stalled threshold and upper bound 1 as the
						// slow one. For example, bounds [40, 20] against defaults of 15 and 30
						// give "20*&*40", which is not the default.
						int stalledThresholdFromDD = new Double(upperBounds[0]).intValue();
						int slowThresholdFromDD = new Double(upperBounds[1]).intValue();
						
						if(debugFlag >= 3) System.out.println("[PHPTransTest] checkThreshold() stalledThreshold: "+stalledThresholdFromDD+", slowThreshold: "+slowThresholdFromDD);
						
						if(slowThresholdFromDD != slowThreshold || stalledThresholdFromDD != stalledThreshold)
							isDefaultThreshold = false;
						
						String upperBoundString = slowThresholdFromDD+"*&*"+stalledThresholdFromDD;
						if(debugFlag >= 3) System.out.println("[PHPTransTest] checkThreshold() upperBoundString: "+upperBoundString);
						
						// Get infoKey
						String infoKey = key;
						// The info key is the text after the first separator, with one leading "+"
						// removed. If the separator is absent or at index 0, the whole key is
						// used.
						int idx = key.indexOf(siteAndInfoSeparator);
						if(idx>0)
							infoKey = key.substring(idx+1);
						
						if(infoKey.startsWith("+"))
							infoKey = infoKey.substring(1);

						if(debugFlag >= 3)
						{
							System.out.println("[PHPTransTest] infoKey: "+infoKey);
							System.out.println("[PHPTransTest] siteAndInfoSeparator: "+siteAndInfoSeparator);
							System.out.println("[PHPTransTest] isDefaultThreshold: "+isDefaultThreshold);
							System.out.println("[PHPTransTest] prevThresholdHash.containsKey(infoKey): "+prevThresholdHash.containsKey(infoKey));
						}
						
						// A descriptor back at its default that was sent earlier is queued for
						// removal and forgotten. A default descriptor that was never sent is
						// ignored.
						if(isDefaultThreshold && prevThresholdHash.containsKey(infoKey))
						{
							removeDesc += infoKey+"-&-";
							prevThresholdHash.remove(infoKey);
							continue;
						}
						else
						{
							if(!isDefaultThreshold)
								recentThresholdTable.put(infoKey, upperBoundString);
						}
					}
				}
			}
			if(debugFlag >= 1) System.out.println("[PHPTransTest] checkThreshold() removeDesc: "+removeDesc);
			
			if(removeDesc.trim().length()>0)
			{
				// Drops the trailing separator. For example, "a-&-b-&-" becomes "a-&-b".
				if(removeDesc.endsWith("-&-"))
					removeDesc = removeDesc.substring(0, removeDesc.length()-"-&-".length());
				
				String removeMsg = "-&eGDelThres&--#-"+portNo+"-#--&-"+removeDesc+"-#--&eGEND&-";
				if(debugFlag >= 1) System.out.println("[PHPTransTest] checkThreshold() removeMsg: "+removeMsg);
				PHPServerSocketCreator.getInstance().broadcast(removeMsg);
			}
			
			if(recentThresholdTable == null || recentThresholdTable.size() == 0)
				return;
			
			if(debugFlag >= 3) System.out.println("[PHPTransTest] checkThreshold() recentThresholdTable - "+recentThresholdTable);
			
			// When nothing has been sent before, every non-default descriptor is treated as new.
			// The clone is shallow, but the values are immutable strings.
			if(prevThresholdHash == null || prevThresholdHash.size() == 0)
			{
				prevThresholdHash = (Hashtable)recentThresholdTable.clone();
				uniqueSettings = (Hashtable)recentThresholdTable.clone();
			}
			else
			{
				for(Iterator itr2 = recentThresholdTable.keySet().iterator(); itr2.hasNext();)
				{
					String desc = (String) itr2.next();
					if(desc == null)
						continue;
					
					String recentThreshold = (String)recentThresholdTable.get(desc);
					
					if(recentThreshold == null)
						continue;
					
					String oldThreshold = (String)prevThresholdHash.get(desc);
					
					// Only descriptors whose threshold string is new or differs, ignoring case,
					// are recorded and sent. Unchanged ones are not sent again.
					if(oldThreshold == null || oldThreshold.trim().length() == 0 || !recentThreshold.equalsIgnoreCase(oldThreshold))
					{
						prevThresholdHash.put(desc, recentThreshold);
						uniqueSettings.put(desc, recentThreshold);
					}
				}
			}
			if(uniqueSettings == null || uniqueSettings.size() <= 0)
				return;
			
			Iterator uniqueSettings_iterator = uniqueSettings.keySet().iterator();
			String modifiedSettings = "";
			
			while(uniqueSettings_iterator.hasNext())
			{
				String descriptor = (String)uniqueSettings_iterator.next();
				String thresholdString = (String)prevThresholdHash.get(descriptor);
				
				if(thresholdString != null && thresholdString.indexOf("*&*")>-1)
				{
					// Each entry reads "descriptor*&*slow*&*stalled", and the entries are joined
					// with "-&-".
					modifiedSettings += descriptor+"*&*"+thresholdString+"-&-";
				}
			}
			
			if(modifiedSettings.length() != 0)
			{
				if(modifiedSettings.endsWith("-&-"))
					modifiedSettings = modifiedSettings.substring(0, modifiedSettings.length()-"-&-".length());
				
				modifiedSettings = "-&eGAddThres&--#-"+portNo+"-#--&-"+modifiedSettings+"-#--&eGEND&-";
				if(debugFlag >= 1) System.out.println("[PHPTransTest] checkThreshold() modifiedSettings: "+modifiedSettings);
				
				PHPServerSocketCreator.getInstance().setDescriptorThreshold(portNo, modifiedSettings);
				PHPServerSocketCreator.getInstance().broadcast(modifiedSettings);
			}
		}
		catch (Exception e)
		{
			String error = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("Error", entity, "Exception occured in checkThreshold() "+error);
		}
	}
	
	/**
	 * Returns the slow or stalled threshold for a descriptor, using its entry in prevThresholdHash
	 * if present and the default string otherwise. For example, the entry "20*&*40" gives "20" for
	 * SlowThreshold and "40" for StalledThreshold. Any other type returns an empty string, and a
	 * null type throws.
	 */
	public String getThreshold(String desc, String type)
	{
		String threshold = "";
		if(type.equalsIgnoreCase("SlowThreshold"))
		{
			if(prevThresholdHash != null && prevThresholdHash.containsKey(desc))
			{
				String thresholdString = (String)prevThresholdHash.get(desc);
				threshold = thresholdString.substring(0, thresholdString.indexOf("*&*"));
			}
			else
			{
				threshold = slow_url_threshold;
			}
		}
		else if(type.equalsIgnoreCase("StalledThreshold"))
		{
			if(prevThresholdHash != null && prevThresholdHash.containsKey(desc))
			{
				String thresholdString = (String)prevThresholdHash.get(desc);
				// Adding 3 skips the three characters of "*&*".
				threshold = thresholdString.substring(thresholdString.indexOf("*&*")+3);
			}
			else
			{
				threshold = stalled_url_threshold;
			}
		}
		return threshold;
	}
	
	/**
	 * Returns 0 whenever the count is 0 or negative, so callers never divide by zero.
	 */
	private double getAvgValue(double count, double time)
	{
		double appObj = 0;
		
		try
		{
			if (count > 0)
                appObj = time / (count);
		}
		catch (Exception e)
		{
			// IGNORED...
		}
		
		return appObj;
	}
	
	/**
	 * A null value, an empty value or one with surrounding spaces all throw NumberFormatException
	 * in Integer.parseInt. Each of these is logged, and the default is returned.
	 */
	private int parseIntParam(String value, int defaultValue)
	{
		try
		{
			return Integer.parseInt(value);
		}
		catch (NumberFormatException e)
		{
			logToErrorFile("Error", entity, EgInstallInfo.getStackTraceAsString(e));
			logToErrorFile("INFO", entity, "Setting default value for it !");
			return defaultValue;
		}
	}
	
	/**
	 * Reports a Summary row with measureCount values. Indices 23 to 25 are -5.0, matching the
	 * placeholders in calculateMeasures, and every other value is 0, including the rate positions
	 * that calculateMeasures would set to -5.0.
	 */
	private void sentEmptySummary()
	{
		ArrayList measureList = new ArrayList();
		for(int i = 0; i < measureCount; i++)
        {
			if(i >= 23 && i <= 25)
				measureList.add(new Double(-5.0));
			else
				measureList.add(new Double(0.0));
        }
		
		addNewMeasure("Summary", measureList);
	}
	
	public PHPSettings getSettingsObject()
	{
		return settingsObj;
	}
	
    /**
     * Does nothing until the first run is over, because only later runs fetch a repository. It
     * clears the data held by the last repository and drops the reference to it.
     */
    @Override
    public void freeTest()
    {
        try
        {
        	if(!isFirstTimePerTest)
        	{
        		// Clear repository data.
	            if (repositoryObj != null)
	            {
	                System.out.println("["+entity+"] freeTest() method is called, measureObj object is not null so clear data! "+reportingName);
	                repositoryObj.clearAll();
	            }
	            repositoryObj = null;
        	}
        }
        catch (Exception ep)
        {
            String error = EgInstallInfo.getStackTraceAsString(ep);
            logToErrorFile("Error", entity+" : freeTest()", error);
        }
    }
	
    /**
     * Resets this instance's thresholds and removes its port's settings and repository data. It
     * then decrements the live-instance count. Only when the count reaches zero and no port
     * settings remain does it close the socket, discard the PHPServerSocketCreator instance and
     * reset firstTimePerAgent, so that a later test creates the socket again.
     */
    @Override
    public void stopTest()
    {
    	try
    	{
    		prevThresholdHash = new Hashtable();
			if(debugFlag >= 2) System.out.println("["+entity+"] "+reportingName+", stopTest() called portNo: "+portNo);
    		
			PHPServerSocketCreator.getInstance().removeSettings(this.portNo);
    		PHPRepository.getInstance().clearContainerData(this.portNo);    		
    		
    		testinstances--;
    		
    		if(testinstances == 0)
    		{
    			// Takes the same lock as socket creation in computeMeasures, so teardown and
    			// creation cannot interleave.
    			synchronized(syncString)
    			{
					Hashtable settingsHash = PHPServerSocketCreator.getInstance().getAllSettings();
					if(debugFlag >= 2) System.out.println("["+entity+"] "+reportingName+", stopTest() settingsHash: "+settingsHash);
					if(settingsHash == null || settingsHash.size() == 0)
					{
						PHPServerSocketCreator.getInstance().closeServerSocket(false);
						PHPServerSocketCreator.removeInstance();
						firstTimePerAgent = true;
					}
    			}
    		}
    	}
    	catch(Exception e)
    	{
    		String error = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("Error", entity, error);
    	} 
    }
}
