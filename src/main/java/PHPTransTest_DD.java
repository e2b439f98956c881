/*
 * Turns the per-request PHP profiler records held by a PHPTransTest into field-separated result
 * lines and uploads them under named result sets. Four status methods each take one list from the
 * profiler table entry selected by str7. They refresh the instance mask flags from the settings
 * object, then pass the list to setDDInfoToAddLines, which builds one 43-column line per request
 * with location, masked host IP, masked URL parameters and a UTC time. Slow_urls_avg_time_dd walks
 * every list in the entry and splits each request's external-call text into SQL, HTTP and
 * exception parts. It writes side lines whose full text is sent once per hash through static weak
 * caches. Static flags loaded from the agent ini in the constructor decide which parts are hashed
 * or split out, and build errors are logged rather than thrown.
 */
import com.eg.EgInstallInfo;
import com.eg.IniFile;
import com.eg.apm.HashUtilities;
import com.eg.apm.util.IPAddressMaskHelper;
import com.eg.apm.util.QueryMaskHelper;
import com.eg.apm.util.UrlParamMaskHelper;
import com.eg.jtm.BTMConstants;
import com.egurkha.util.IPAddressUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.WeakHashMap;

public class PHPTransTest_DD extends EgTest_DD {

	/**
	 * Holds the result of the most recent uploadResults call made by any method here; each upload
	 * overwrites it, so after Slow_urls_avg_time_dd it reflects only the last of several uploads.
	 */
	boolean uploadStatus=false;
	private Hashtable reqCategory = null;
	
	/**
	 * Both formats are static and shared by every instance; givenFormat reads a trailing zone name
	 * and utcFormat, set to UTC in the constructor, writes the same instant without a zone, so
	 * 10:00:00 in a zone at UTC+05:30 comes out as 04:30:00.
	 */
	private static SimpleDateFormat givenFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss z");
	private static SimpleDateFormat utcFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	/**
	 * These flags start false and are only ever switched to true by updateStringHashingSettings,
	 * so once an ini value of true is seen they stay true for the life of the class, even if a
	 * later construction reads false.
	 */
	private static boolean doSQLStringHashing = false;
	private static boolean doExceptionStringHashing = false;
	private static boolean doRemoteCallExternal = false;
	
	/**
	 * Serves both as the initial capacity of the three caches and as the size at which
	 * Slow_urls_avg_time_dd empties and replaces a cache after a pass.
	 */
	private static final int MAX_SIZE = 10000;
	/**
	 * Each cache maps a hash of a SQL query, exception description or stack trace to the str9
	 * value of the call that first sent its full text; as WeakHashMaps their entries can also
	 * disappear once a key string is no longer referenced elsewhere, after which the full text is
	 * sent again.
	 */
	private static Map<String, String> queryWeakHashMap = new WeakHashMap<String, String>(MAX_SIZE);
	private static Map<String, String> exceptionWeakHashMap = new WeakHashMap<String, String>(MAX_SIZE);
	private static Map<String, String> stacktraceWeakHashMap = new WeakHashMap<String, String>(MAX_SIZE);
	
	/**
	 * Copied from PHPSettings at the start of each status method and read later by
	 * setDDInfoToAddLines and getMaskedIP; if the settings object is null the values from an
	 * earlier call, or false, stay in force.
	 */
	private boolean publicIPMaskFlag = false;
	private boolean privateIPMaskFlag = false;
	private boolean urlParamsMaskFlag = false;
	
	public PHPTransTest_DD(String name) {
		super(name);

		// Runs on every construction and always sets the same zone; the ini hashing flags are
		// reloaded each time as well.
		utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		updateStringHashingSettings();
	}

	
	//Profiler stats
	public void Healthy_percentage_dd(String str1,String str2,String str3,String str4,String str5,String str6,String str7,String str8,String str9,String str10, EgTest egt)
	{
		// Builds lines from the list stored under key "103" of the profiler entry and uploads
		// them. The entry is named by str7 with one leading '+' removed, and str4 is the geo
		// location file path. Every argument except str3 goes to uploadResults. An exception while
		// building is logged and the upload still runs, but an early return skips the upload too.
		try {
			PHPTransTest ptTest = (PHPTransTest)egt;
			String hashKey = str7;
			// A key such as "+abc" becomes "abc"; only a single leading '+' is stripped.
			if(hashKey.startsWith("+")) hashKey = hashKey.substring(1);
			
			Hashtable profilerStateHashtable = (Hashtable) ptTest.profilerUrlsDDHash.get(hashKey);
			if(PHPTransTest.debugFlag >= 1) 
				System.out.println(" [PHPTransTest_DD] Healthy_percentage_dd(-,-,-,-) totProfilerStateHash: "+profilerStateHashtable);
			
			// A return here leaves the method before the upload below, so no upload happens for a
			// missing or empty entry.
			if(profilerStateHashtable == null || profilerStateHashtable.size()==0) return;
			
			// The mask flags must be set before setDDInfoToAddLines runs, because that method and
			// getMaskedIP read them rather than taking them as arguments.
			PHPSettings item = ptTest.getSettingsObject();
			if(item != null){
				publicIPMaskFlag = item.isPublicIpMaskEnabled();
				privateIPMaskFlag = item.isPrivateIpMaskEnabled();
				urlParamsMaskFlag = item.isUrlMaskEnabled();
			}
			
			
			ArrayList profilerList = (ArrayList) profilerStateHashtable.get("103");
			if(PHPTransTest.debugFlag >= 1) 
				System.out.println(" [PHPTransTest_DD] Healthy_percentage_dd(-,-,-,-) profilerList: "+profilerList);
			
			if(profilerList == null || profilerList.size()==0) return;
				
			// Thresholds are looked up once per key and repeated unchanged in columns 13 and 14 of
			// every line built from this list.
			String slowThreshold = ptTest.getThreshold(hashKey, "SlowThreshold");
			String stalledThreshold = ptTest.getThreshold(hashKey, "StalledThreshold");
			
			String geoFilePathName = str4;
			
			setDDInfoToAddLines(ptTest, profilerList, slowThreshold, stalledThreshold, geoFilePathName);
		
		} catch (Exception e) {
			// The exception is swallowed with a fixed message, and control falls through to the
			// upload so any lines already added are still sent.
			logToErrorFile("Error","Exception poplulating Healthy_percentage_dd");
		}
		
		try {
			uploadStatus = uploadResults(str1,str2,str4,str5,str6,str7,str8,str9,str10);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			logToErrorFile("Error","Exception while uploading");
		}
	}


	/**
	 * Same flow as Healthy_percentage_dd but reads the list under key "102"; its build failure
	 * also prints the stack trace, while an upload failure is only logged.
	 */
	public void Error_percentage_dd(String str1,String str2,String str3,String str4,String str5,String str6,String str7,String str8,String str9,String str10, EgTest egt)
	{
		try {
			PHPTransTest ptTest = (PHPTransTest)egt;
			String hashKey = str7;
			if(hashKey.startsWith("+")) hashKey = hashKey.substring(1);
			
			Hashtable profilerStateHashtable = (Hashtable) ptTest.profilerUrlsDDHash.get(hashKey);
			
			if(profilerStateHashtable == null || profilerStateHashtable.size()==0) return;
			
			PHPSettings item = ptTest.getSettingsObject();
			if(item != null){
				publicIPMaskFlag = item.isPublicIpMaskEnabled();
				privateIPMaskFlag = item.isPrivateIpMaskEnabled();
				urlParamsMaskFlag = item.isUrlMaskEnabled();
			}
			
			ArrayList profilerList = (ArrayList) profilerStateHashtable.get("102");
			if(profilerList == null || profilerList.size()==0) return;
			
			String slowThreshold = ptTest.getThreshold(hashKey, "SlowThreshold");
			String stalledThreshold = ptTest.getThreshold(hashKey, "StalledThreshold");
			String geoFilePathName = str4;
			
			setDDInfoToAddLines(ptTest, profilerList, slowThreshold, stalledThreshold, geoFilePathName);
			
		} catch (Exception e) {
			e.printStackTrace();
			logToErrorFile("Error","Exception poplulating Error_percentage_dd");
		}
		
		try {
			uploadStatus = uploadResults(str1,str2,str4,str5,str6,str7,str8,str9,str10);
		}
		catch(Exception e)
		{
			logToErrorFile("Error","Exception while uploading");
		}

	}

	/**
	 * Same flow as Healthy_percentage_dd but reads the list under key "101"; a return for a
	 * missing entry or empty list also skips the upload.
	 */
	public void Stalled_percentage_dd(String str1,String str2,String str3,String str4,String str5,String str6,String str7,String str8,String str9,String str10, EgTest egt)
	{
		try {
			PHPTransTest ptTest = (PHPTransTest)egt;
			String hashKey = str7;
			if(hashKey.startsWith("+")) hashKey = hashKey.substring(1);
			
			Hashtable profilerStateHashtable = (Hashtable) ptTest.profilerUrlsDDHash.get(hashKey);
			
			if(profilerStateHashtable == null || profilerStateHashtable.size()==0) return;
			
			PHPSettings item = ptTest.getSettingsObject();
			if(item != null){
				publicIPMaskFlag = item.isPublicIpMaskEnabled();
				privateIPMaskFlag = item.isPrivateIpMaskEnabled();
				urlParamsMaskFlag = item.isUrlMaskEnabled();
			}
			
			ArrayList profilerList = (ArrayList) profilerStateHashtable.get("101");
			if(profilerList == null || profilerList.size()==0) return;
			
			String slowThreshold = ptTest.getThreshold(hashKey, "SlowThreshold");
			String stalledThreshold = ptTest.getThreshold(hashKey, "StalledThreshold");
			String geoFilePathName = str4;
			
			setDDInfoToAddLines(ptTest, profilerList, slowThreshold, stalledThreshold, geoFilePathName);
			
		} catch (Exception e) {
			e.printStackTrace();
			logToErrorFile("Error","Exception poplulating Stalled_percentage_dd");
		}
		
		try {
			uploadStatus = uploadResults(str1,str2,str4,str5,str6,str7,str8,str9,str10);
		}
		catch(Exception e)
		{
			logToErrorFile("Error","Exception while uploading");
		}
	}

	/**
	 * Same flow as Healthy_percentage_dd but reads the list under key "100"; a build failure is
	 * logged with the message text used by Healthy_percentage_dd.
	 */
	public void Slow_percentage_dd(String str1,String str2,String str3,String str4,String str5,String str6,String str7,String str8,String str9,String str10, EgTest egt)
	{
		try {
			PHPTransTest ptTest = (PHPTransTest)egt;
			String hashKey = str7;
			if(hashKey.startsWith("+")) hashKey = hashKey.substring(1);
			
			Hashtable profilerStateHashtable = (Hashtable) ptTest.profilerUrlsDDHash.get(hashKey);
			
			if(profilerStateHashtable == null || profilerStateHashtable.size()==0) return;
			
			PHPSettings item = ptTest.getSettingsObject();
			if(item != null){
				publicIPMaskFlag = item.isPublicIpMaskEnabled();
				privateIPMaskFlag = item.isPrivateIpMaskEnabled();
				urlParamsMaskFlag = item.isUrlMaskEnabled();
			}
			
			ArrayList profilerList = (ArrayList) profilerStateHashtable.get("100");
			if(profilerList == null || profilerList.size()==0) return;
			
			String slowThreshold = ptTest.getThreshold(hashKey, "SlowThreshold");
			String stalledThreshold = ptTest.getThreshold(hashKey, "StalledThreshold");
			String geoFilePathName = str4;
			
			setDDInfoToAddLines(ptTest, profilerList, slowThreshold, stalledThreshold, geoFilePathName);
			
		} catch (Exception e) {
			logToErrorFile("Error","Exception poplulating Healthy_percentage_dd");
		}
		
		try {
			uploadStatus = uploadResults(str1,str2,str4,str5,str6,str7,str8,str9,str10);
		}
		catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error","Exception while uploading");
		}
	}
	
	
	/**
	 * Adds one line per non-null PHPProfilerData through addLine, in list order. Columns are
	 * joined by the inherited fieldSep, and the 43rd column, the UTC time, has no trailing
	 * separator. Columns filled with "-" or "-5.0" are constants, so changing the column order
	 * means keeping the positional markers in sync.
	 */
	private void setDDInfoToAddLines(PHPTransTest ptTest,ArrayList ddArrayList, String slowThreshold, String stalledThreshold, String geoFilePathName){
		ArrayList locationDetails;
		
		int ddSize = ddArrayList.size();
		
		for(int i=0;i<ddSize;i++)
		{
			PHPProfilerData dataObj = (PHPProfilerData) ddArrayList.get(i);
			if(dataObj == null ) continue;
			
			String timeZone;
			String tempTimeZone = dataObj.getTimeZone();
			// only local agents fall back to this machine's time zone
			if((!ptTest.meAgentless) && (tempTimeZone == null || tempTimeZone.trim().length()== 0 || tempTimeZone.trim().equals("-")))
			{
				// The name comes from the JVM default zone at call time in US format, such as
				// "UTC"; agentless data keeps the received value even when blank, "-" or null, and
				// convertToUtc then cannot parse it and writes "-".
				SimpleDateFormat sdf = new SimpleDateFormat("z", Locale.US);
				timeZone = sdf.format(new Date());
			}else
				timeZone = tempTimeZone;
			
			String localTime = dataObj.getTimeStamp();
			
			String appServerType= "Web";
			String appServerTypeStr = dataObj.getCurrentNode();
			if(appServerTypeStr != null){
				// Any node name containing ".A." gives "Thread"; every other name, and a null
				// node, leaves "Web".
				if(appServerTypeStr.indexOf(".A.")>-1) appServerType = "Thread";
			}
			String appType ="-";
			String deviceType = dataObj.getDevType();
			// Only the two device codes shown map to an application type; any other code leaves
			// "-", and getDevType must not return null here.
			if(deviceType.equals("228")){
				appType = "ASP";
			}else if(deviceType.equals("229"))
			{
				appType = "WCF";
			}

			String location = "-";
			String city = "-";
			String region = "-";
			String coOrdinates = "-";
			
			//get country,state,city values for the host IP
			String hostIp = dataObj.getHostIp();
			
			//consulting file to get location details 
			
			locationDetails = getLocationDetails(hostIp, geoFilePathName);
			
			// getLocationDetails always returns exactly four entries, defaulting to "-", so this
			// branch is taken for every request and the defaults above are only kept through it.
			if(locationDetails != null && locationDetails.size()>=4){
				location = (String) locationDetails.get(0);
				city = (String) locationDetails.get(1);
				region = (String) locationDetails.get(2);
				coOrdinates = (String) locationDetails.get(3);
			}
			
			String displayValue = "-";
			// Mask the host IP (Private IP & Public IP)
			if(publicIPMaskFlag == true || privateIPMaskFlag == true){
				String checkIP = hostIp;
				boolean istrue = checkIsIpLocalhost(checkIP);
				if(!istrue){
					hostIp = getMaskedIP(checkIP);
				}
				
				if(checkIsIpLocalhost(displayValue) == false){
					if(checkIP.equals(displayValue)){
						displayValue = hostIp;
					}else{
						displayValue = getMaskedIP(displayValue);
					}
				}
			}
			
			String pageURL = dataObj.getSiteName();
			
			// The URL is split at its first '?': "/shop/cart?id=7&x=2" gives pageURL "/shop/cart"
			// and params "id=7&x=2"; without a '?', params is "-" and pageURL is the whole site
			// name.
			int index = pageURL.indexOf('?');
			String params;
			if(index==-1) 
				params = "-";
			else
			{ 
				params = pageURL.substring(index+1);
				pageURL = pageURL.substring(0,index);	
			}
			// The mask helper is given a leading '?', so one is added and afterwards only the text
			// after the first '?' of its result is kept; if the result has no '?' it is used
			// whole.
			if((urlParamsMaskFlag == true) && (params != null) && (params.equalsIgnoreCase("-") != true)){
			    StringBuilder urlParam = new StringBuilder();
			    urlParam.append("?");
			    urlParam.append(params);
			    String maskedParam = UrlParamMaskHelper.maskURLParams(urlParam.toString());
			    int urlParamsLocation = maskedParam.indexOf("?");
			    if(urlParamsLocation > -1){
			        params = maskedParam.substring(urlParamsLocation + 1);
			    }else
			    {
			        params = maskedParam;
			    }
			}
			// Columns 16 and 17 are always "-" because no speed data is read from the profiler
			// record.
			String networkSpeed = "-";
			String BandwidthSpeed = "-";
			
			//Creating DD Line with Parameters
			StringBuilder sbDDLine = new StringBuilder();
			sbDDLine.append(dataObj.getRequestId());sbDDLine.append(fieldSep);
			sbDDLine.append(appServerTypeStr);sbDDLine.append(fieldSep);
			sbDDLine.append("-");sbDDLine.append(fieldSep);
			// Column 4 takes the site name as received, with its query string masked when URL masking is on.
			sbDDLine.append((urlParamsMaskFlag && index != -1) ? pageURL + "?" + params : dataObj.getSiteName());sbDDLine.append(fieldSep);
			sbDDLine.append(localTime);sbDDLine.append(fieldSep);               //5
			sbDDLine.append("-");sbDDLine.append(fieldSep);
			sbDDLine.append(pageURL);sbDDLine.append(fieldSep);
			// Column 8 is the elapsed time as received, and column 9 is the zone also used later
			// to compute the UTC column.
			sbDDLine.append(dataObj.getTimeElapsed());sbDDLine.append(fieldSep);
			sbDDLine.append(timeZone);sbDDLine.append(fieldSep);
			// Column 10 is the masked address when a mask flag applies, otherwise the address as
			// received.
			sbDDLine.append(hostIp);sbDDLine.append(fieldSep);            //10
			sbDDLine.append(appServerType);sbDDLine.append(fieldSep);
			sbDDLine.append(appType);sbDDLine.append(fieldSep);
			sbDDLine.append(slowThreshold);sbDDLine.append(fieldSep);
			sbDDLine.append(stalledThreshold);sbDDLine.append(fieldSep);
			// Column 15 carries the possibly masked parameters, while column 7 carries only the
			// path before the '?'.
			sbDDLine.append(params);sbDDLine.append(fieldSep);             //15
			sbDDLine.append(networkSpeed);sbDDLine.append(fieldSep);
			sbDDLine.append(BandwidthSpeed);sbDDLine.append(fieldSep); 
			sbDDLine.append(dataObj.getDeviceName());sbDDLine.append(fieldSep); 
			sbDDLine.append(dataObj.getOsName());sbDDLine.append(fieldSep);
			sbDDLine.append(dataObj.getBrowserName());sbDDLine.append(fieldSep);//20
			sbDDLine.append(dataObj.getUrlRefferer());sbDDLine.append(fieldSep);
			sbDDLine.append(location);sbDDLine.append(fieldSep);
			sbDDLine.append("-");sbDDLine.append(fieldSep);
			sbDDLine.append(coOrdinates);sbDDLine.append(fieldSep);
			sbDDLine.append(dataObj.getCallStack());sbDDLine.append(fieldSep);//25
			sbDDLine.append("-5.0");sbDDLine.append(fieldSep);
			sbDDLine.append( dataObj.getUrlRequestType() );sbDDLine.append(fieldSep);
			sbDDLine.append(dataObj.getResponseCode());sbDDLine.append(fieldSep);
			sbDDLine.append(dataObj.getCookies());sbDDLine.append(fieldSep);
			sbDDLine.append(dataObj.getHeader());sbDDLine.append(fieldSep);//30
			sbDDLine.append("-");sbDDLine.append(fieldSep);
			sbDDLine.append("-");sbDDLine.append(fieldSep);
			sbDDLine.append("-5.0");sbDDLine.append(fieldSep);
			sbDDLine.append("-5.0");sbDDLine.append(fieldSep);
			sbDDLine.append("-5.0");sbDDLine.append(fieldSep);//35
			sbDDLine.append(dataObj.getUserAgent()); sbDDLine.append(fieldSep);
			sbDDLine.append(dataObj.getBrowserVersion()); sbDDLine.append(fieldSep);
			sbDDLine.append(region); sbDDLine.append(fieldSep);
			sbDDLine.append(city); sbDDLine.append(fieldSep);
			sbDDLine.append("-"); sbDDLine.append(fieldSep);//40
			sbDDLine.append("-"); sbDDLine.append(fieldSep);
			sbDDLine.append("-"); sbDDLine.append(fieldSep);
			
			//Time
			sbDDLine.append(convertToUtc(localTime + " " + timeZone));
				
			// The line just completed ends with the UTC form of "localTime zone" from
			// convertToUtc, which is "-" when either part is missing or the text does not match
			// givenFormat.
			String ddLine = sbDDLine.toString();
			
			if(PHPTransTest.debugFlag>=1) System.out.println(" [PHPTransTest_DD] setDDInfoToAddLines(-) ddLine: "+ddLine);
			
			// Lines are only queued here; the calling status method uploads them after this loop
			// returns.
			addLine(ddLine);
		}
	}
	
	
	/**
	 * Processes the external-call text of every request in every list of the profiler entry.
	 * Records are separated by "~#*", a record's header from its body by "[~v*]", body entries by
	 * "|~|", and an entry's values by "[V]". SQL, exception and HTTP side lines are uploaded
	 * first, each under its own result name, then the main lines under str1/str2. The str1/str2
	 * upload runs once more after the outer try completes or throws.
	 */
	public void Slow_urls_avg_time_dd(String str1,String str2,String str3,String str4,String str5,String str6,String str7,String str8,String str9,String str10,EgTest egt)
	{
		// Delimiter strings are literals matched by myTokenizer and indexOf, not patterns, so
		// characters such as '|', '[' and '*' need no escaping.
		String FieldDelimiter = "|~|";
		String valueDelim = "[~v*]";
		String recordDelimiter = "~#*";
		
		ArrayList httpDetailsArrayList = new ArrayList();
		ArrayList externalDetailsArrayList = new ArrayList();
		ArrayList sqlQueryDDLines = new ArrayList();
		ArrayList sqlCountDDLines = new ArrayList();
		ArrayList exceptionDDLines = new ArrayList();
		ArrayList exceptionUrlDDLines = new ArrayList();
		ArrayList exceptionStackDDLines = new ArrayList();
		
		try {		
			PHPTransTest ptTest = (PHPTransTest)egt;
			String hashKey = str7;
			if(hashKey.startsWith("+")) hashKey = hashKey.substring(1);
			
			Hashtable profilerStateHashtable = (Hashtable) ptTest.profilerUrlsDDHash.get(hashKey);
			
			// A return here leaves before every upload in this method, including the one after the
			// outer try.
			if(profilerStateHashtable == null || profilerStateHashtable.size()==0) return;
			
			ArrayList profilerList;
			PHPProfilerData dataObj = null;
			
			// Query masking follows the settings object; when it is null queries are kept as
			// received.
			boolean maskSQL = false;
			PHPSettings item = ptTest.getSettingsObject();
			if(item != null){
				maskSQL = item.isSqlMaskEnabled();
			}
			
			// Hashtable key order is not defined, so the order of lines from different lists is
			// not fixed between runs.
			Iterator iteratorObj = profilerStateHashtable.keySet().iterator();
			while(iteratorObj.hasNext())
			{
				String key = (String) iteratorObj.next();
				profilerList = (ArrayList) profilerStateHashtable.get(key);
				
				if(profilerList == null || profilerList.size()==0) continue;
				
				// SQL,HTTP,EXCEPTION

				int ddSize = profilerList.size();
				
				for(int i=0;i<ddSize;i++)
				{
					dataObj = (PHPProfilerData) profilerList.get(i);
					if(dataObj == null ) continue;

					String externalDetails = dataObj.getDBData();
					
					if(PHPTransTest.debugFlag>=1) System.out.println("[PHPTransTest_DD] Slow_urls_avg_time_dd(--) externalDetails: "+externalDetails);

					// A request with no external-call text produces no main line and no side
					// lines.
					if(externalDetails == null || externalDetails.trim().length()==0 || externalDetails.equalsIgnoreCase("-")) continue;
					
					String localTime = dataObj.getTimeStamp();
					// Counts and times are held as doubles and so appear in the line in decimal
					// form, for example 3 calls as "3.0".
					double sqlCountInt = dataObj.getSqlCalls();
					double sqlTimeInt = dataObj.getSqlTime();
					String requestId = dataObj.getRequestId();
					
					String appName ="Web";
					String appHost = dataObj.getCurrentNode();
					
					// this prefix is hashed as the primary key and also starts the final DD line
					StringBuilder ddTempLine = new StringBuilder();
					ddTempLine.append(localTime);
					ddTempLine.append(fieldSep);
					ddTempLine.append(requestId);
					ddTempLine.append(fieldSep);
					ddTempLine.append(appName);
					ddTempLine.append(fieldSep);
					ddTempLine.append(appHost);
					ddTempLine.append(fieldSep);					
					// The hash of "time|requestId|Web|node|" ties every side line of this request
					// to its main line; two requests with the same four values share a key.
					String primaryKey = HashUtilities.getHashOutput(ddTempLine.toString());
					
					// Collects the records kept in the main line, each followed by "~#*"; the
					// trailing delimiter is removed after the record loop.
					String detailsLine = "";
					
					ArrayList arrayList2;
					// "A~#*B~#*" splits into ["A","B",""]; the empty last piece is skipped by the
					// length check below.
					ArrayList arrayList = myTokenizer(externalDetails, recordDelimiter);
					
					if(arrayList==null || arrayList.size()==0) continue;
					
					int arrayListSize = arrayList.size();
					
					for(int j=0;j<arrayListSize;j++)
					{
						String externalRecord = (String) arrayList.get(j);
						if(externalRecord == null || externalRecord.length() == 0) continue;
						
						/**
						 * Handle Exception Details
						 */
						if(externalRecord.startsWith("EXCEPTION") && doExceptionStringHashing){
							// This path runs only with exception hashing on; otherwise an
							// EXCEPTION record falls through to the final else and is kept
							// verbatim in the main line. A record without "[~v*]" is skipped here.
							int location = externalRecord.indexOf(valueDelim);
							if(location == -1) continue;
							String exceptionDetails = externalRecord.substring(location+valueDelim.length());
							
							arrayList2 = myTokenizer(exceptionDetails, FieldDelimiter);
							if(arrayList2==null || arrayList2.size()==0) continue;
							int arrayList2Size = arrayList2.size();
							for(int k=0;k<arrayList2Size;k++)
							{
								String exceptionRecord = (String) arrayList2.get(k);
								if(exceptionRecord == null || exceptionRecord.trim().length() == 0) continue;
								ArrayList exceptionValues = myTokenizer(exceptionRecord, "[V]");
								// Each exception entry needs at least four values: type, name,
								// source and combined details; shorter entries are skipped.
								if(exceptionValues== null || exceptionValues.size()< 4 ) continue;
								
								String exceptionType = (String) exceptionValues.get(0);
								String exceptionName = (String) exceptionValues.get(1);
								String exceptionSource = (String) exceptionValues.get(2);
								String exceptionDetialsFT = (String) exceptionValues.get(3);
								
								String exceptionDesc = "-";
								String exceptionStack = "-";
								
								// "?^?" separates the description from the stack; when it is
								// absent both stay "-".
								int index = exceptionDetialsFT.indexOf("?^?");
								if(index>-1 && index<exceptionDetialsFT.length())  
								{
									exceptionDesc = exceptionDetialsFT.substring(0,index);
									exceptionStack = exceptionDetialsFT.substring(index + "?^?".length());
								}
							
								if(exceptionStack != null && exceptionStack.trim().length()>0){
									// Each " at " gets the same marker in front, so frames are
									// separated like the description and stack: "E at a() at b()"
									// becomes "E?^? at a()?^? at b()".
									exceptionStack = findAndReplace(exceptionStack, " at ", "?^? at ");
								}
								// Truncation happens before hashing so each hash matches the exact
								// text sent with it in the side lines.
								exceptionStack = truncateStringAboveMaxCharLimit(exceptionStack, 25000);
								exceptionDesc = truncateStringAboveMaxCharLimit(exceptionDesc, 2000);
								String exceptionDescHashedValue = HashUtilities.getHashOutput(exceptionDesc);
								String exceptionStackHashedValue = HashUtilities.getHashOutput(exceptionStack);
								
								// The Entry_err_calls_per_min line has six columns: request key,
								// the literal "EXCEPTION", type, source, description hash and
								// stack hash.
								StringBuilder exceptionTempDDLine = new StringBuilder();
								exceptionTempDDLine.append(primaryKey);
								exceptionTempDDLine.append(fieldSep);
								exceptionTempDDLine.append("EXCEPTION");
								exceptionTempDDLine.append(fieldSep);	// To recognize later if it is a SQL or EXCEPTION
								exceptionTempDDLine.append(exceptionType);
								exceptionTempDDLine.append(fieldSep);
								exceptionTempDDLine.append(exceptionSource);
								exceptionTempDDLine.append(fieldSep);
								exceptionTempDDLine.append(exceptionDescHashedValue);
								exceptionTempDDLine.append(fieldSep);
								exceptionTempDDLine.append(exceptionStackHashedValue);
								
								// Creating DD Line
								exceptionDDLines.add(exceptionTempDDLine.toString());
								
								// Description and Message Hashing
								checkAndUpdateHashInLocalCache(exceptionDescHashedValue,exceptionWeakHashMap,str9,exceptionUrlDDLines,exceptionName,exceptionDesc);
								// The description line carries the exception name and description,
								// while the stack line carries only the stack; both caches record
								// str9 as the value owner.
								checkAndUpdateHashInLocalCache(exceptionStackHashedValue,stacktraceWeakHashMap,str9,exceptionStackDDLines,exceptionStack,null);
							}
						}
						
						/**
						 * Handle SQL details
						 */
						
						else{
							// Any record starting with "SQL" is handled here whatever the
							// exception flag, and this check runs only when the exception branch
							// above was not taken.
							if(externalRecord.startsWith("SQL")){
										
								StringBuilder tempHeaderBuffer = new StringBuilder();
								int location = externalRecord.indexOf(valueDelim);
							
								// A SQL record without "[~v*]" adds nothing to the main line or to
								// the side lists.
								if(location > -1){
									String commonHeaders = externalRecord.substring(0, location);
									// Common Headers for all Queries For Single Page/URL
									
									int hostLoc= commonHeaders.indexOf("[H]");
									// Each marker is three characters long, hence the +3:
									// "SQL[H]db1[P]5432[T]PGX[I]main" gives host db1, port 5432,
									// type PGX and instance main; a missing or out-of-order marker
									// leaves that field "-".
									int portLoc = commonHeaders.indexOf("[P]");
									int typeLoc = commonHeaders.indexOf("[T]");
									int instLoc = commonHeaders.indexOf("[I]");
									
									String dbHost = "-";
									String dbPort = "-";
									String dbName = "-";
									String dbInst = "-";
									
									if(hostLoc>-1 && portLoc>-1 && portLoc>hostLoc)
										dbHost = commonHeaders.substring(hostLoc+3, portLoc);
									if(typeLoc>-1 && portLoc>-1 && portLoc<typeLoc)
										dbPort = commonHeaders.substring(portLoc+3, typeLoc);
									if(typeLoc>-1 && instLoc>-1 && typeLoc<instLoc)
										dbName = commonHeaders.substring(typeLoc+3, instLoc);
									if(instLoc>-1 && instLoc<commonHeaders.length())
										dbInst = commonHeaders.substring(instLoc+3);
									
									// For OLEDB the host keeps only its last segment after "\" or
									// "/": "srv\inst" becomes "inst", and "srv\" yields an empty
									// last piece that is replaced by "-". Backslash is checked
									// before slash.
									if(dbName.equalsIgnoreCase("OLEDB")){
										String dbSeperator = "\\";
									    if(dbHost.indexOf("\\")>-1){ dbSeperator = "\\"; }
									    else if(dbHost.indexOf("/")>-1){ dbSeperator = "/"; }
									
									    ArrayList dbNameAttributes = myTokenizer(dbHost, dbSeperator);
									    if(dbNameAttributes!=null && dbNameAttributes.size()>0){
									    	dbHost = (String)dbNameAttributes.get(dbNameAttributes.size()-1);
									    	
									    	if((dbHost == null) || (dbHost.trim().length() == 0)){
									    		dbHost = "-";
									    	}
									    }
									}
									// In unhashed mode the header is rebuilt with the normalized
									// host, and every query of this record is appended after it.
									if(doSQLStringHashing == false){
										tempHeaderBuffer.append("SQL").append("[H]");
										tempHeaderBuffer.append(dbHost).append("[P]");
										tempHeaderBuffer.append(dbPort).append("[T]");
										tempHeaderBuffer.append(dbName).append("[I]");
										tempHeaderBuffer.append(dbInst).append(valueDelim);
									}
									
									String sqlDetails = externalRecord.substring(location+valueDelim.length());
								
									// This continue and the next one move to the next record, so
									// an empty body leaves the record out of the main line.
									if(sqlDetails==null || sqlDetails.length()==0) continue;
								
									arrayList2 = myTokenizer(sqlDetails, FieldDelimiter);
									if(arrayList2==null || arrayList2.size()==0) continue;
									
									int arrayList2Size = arrayList2.size();
									for(int k=0;k<arrayList2Size;k++)
									{
									
										String sqlData = (String) arrayList2.get(k);
									
										if(sqlData == null || sqlData.trim().length() == 0 ) continue;
									
										ArrayList sqlValues = myTokenizer(sqlData, "[V]");
										// Six values are needed: type, name, state, details,
										// elapsed time and query text.
										if(sqlValues== null || sqlValues.size()<6) continue;
								
										String sqlType = (String) sqlValues.get(0);
										String sqlName = (String) sqlValues.get(1);
										String sqlState= (String) sqlValues.get(2);
										String sqlDetailsStr = (String) sqlValues.get(3);
										String sqlElapsed = (String) sqlValues.get(4);
										String sqlQueryStr = (String) sqlValues.get(5);

										if(sqlDetailsStr == null || sqlDetailsStr.length() == 0 ) sqlDetailsStr = "-";
										// Details are capped at 2048 characters, so 2500
										// characters become 2044 plus "..." through
										// truncateStringAboveMaxCharLimit.
										sqlDetailsStr = truncateStringAboveMaxCharLimit(sqlDetailsStr, 2048);
										
										if(sqlQueryStr == null || sqlQueryStr.length() == 0){
											sqlQueryStr = "-";
										}else{
											
											// Mask SQL Query
											if((maskSQL == true)){
												// The masked query is the third element of the
												// helper's result; a blank third element gives "-",
												// and fewer than three elements keep the query
												// unmasked.
												List returned = QueryMaskHelper.maskAndParseSQL(sqlQueryStr);
												if((returned != null) && (returned.size() >= 3)){
													String tmp = (String)returned.get(2);
													if((tmp != null) && (tmp.trim().length() != 0)){
														sqlQueryStr = tmp;
													}else{
														sqlQueryStr = "-";
													}
												}
											}
											
										}
										
										// The 8000-character cap applies after masking and before
										// hashing, so the hash always covers the text actually
										// sent.
										sqlQueryStr = truncateStringAboveMaxCharLimit(sqlQueryStr, 8000);
										if(doSQLStringHashing == false){
											tempHeaderBuffer.append(sqlType).append("[V]");
											tempHeaderBuffer.append(sqlName).append("[V]");
											tempHeaderBuffer.append(sqlState).append("[V]");
											tempHeaderBuffer.append(sqlDetailsStr).append("[V]");
											tempHeaderBuffer.append(sqlElapsed).append("[V]");
											tempHeaderBuffer.append(sqlQueryStr).append(FieldDelimiter);
										}else{
											// The first sighting of a hash adds "hash|full query";
											// a hash already owned by a different str9 adds
											// "hash|-"; a hash owned by the same str9 adds
											// nothing. The map keeps its first owner, so each
											// later different str9 again gets "-".
											String queryHashedValue = HashUtilities.getHashOutput(sqlQueryStr);
											
											StringBuilder sqlDataLine = new StringBuilder();
											String tempVal = (String) queryWeakHashMap.get(queryHashedValue);
											if(tempVal == null){
												queryWeakHashMap.put(queryHashedValue, str9);
												sqlDataLine.append(queryHashedValue);
												sqlDataLine.append(fieldSep);
												sqlDataLine.append(sqlQueryStr);
												sqlQueryDDLines.add(sqlDataLine.toString());
											}else if(tempVal.equals(str9)!= true){
												sqlDataLine.append(queryHashedValue);
												sqlDataLine.append(fieldSep);
												sqlDataLine.append("-");
												sqlQueryDDLines.add(sqlDataLine.toString());
											}
											
											// The Slow_sql_count line holds the request key, the
											// literal "SQL", the four database fields and five
											// query values, and ends with the query hash in place
											// of the text.
											StringBuilder httpLine = new StringBuilder();
											httpLine.append(primaryKey);
											httpLine.append(fieldSep);
											httpLine.append("SQL");
											httpLine.append(fieldSep);
											httpLine.append(dbHost);
											httpLine.append(fieldSep);
											httpLine.append(dbPort);
											httpLine.append(fieldSep);
											httpLine.append(dbName);
											httpLine.append(fieldSep);
											httpLine.append(dbInst);
											httpLine.append(fieldSep);
											httpLine.append(sqlType);
											httpLine.append(fieldSep);
											httpLine.append(sqlName);
											httpLine.append(fieldSep);
											httpLine.append(sqlState);
											httpLine.append(fieldSep);
											httpLine.append(sqlDetailsStr);
											httpLine.append(fieldSep);
											httpLine.append(sqlElapsed);
											httpLine.append(fieldSep);
											httpLine.append(queryHashedValue);

											sqlCountDDLines.add(httpLine.toString());
										}
									}
									
									// The trailing entry delimiter is removed before the record is
									// added, so "...q1|~|q2|~|" becomes "...q1|~|q2".
									if(doSQLStringHashing == false){
										String externalDetailsStr = tempHeaderBuffer.toString();
										if(externalDetailsStr.endsWith(FieldDelimiter)){
											int tempLen = externalDetailsStr.length()-FieldDelimiter.length();
											externalDetailsStr = externalDetailsStr.substring(0,tempLen);
										}
										detailsLine += externalDetailsStr + recordDelimiter;
									}
								}
								
							
								/**
								 * Handle HTTP Details
								 */
							}else{
								if(externalRecord.startsWith("HTTP")){
									
									int location = externalRecord.indexOf(valueDelim);
									// An HTTP record without "[~v*]" is dropped; one with it is
									// either split into side lines or kept whole, depending on
									// doRemoteCallExternal.
									if(location != -1){
										String commonHeaders = externalRecord.substring(0, location);
										String requestDetails = externalRecord.substring(location+valueDelim.length());
										
										// With the flag off, the whole HTTP record is kept
										// verbatim in the main line by the else branch below.
										if(doRemoteCallExternal == true){
											int hostLoc= commonHeaders.indexOf("[H]");
											int portLoc = commonHeaders.indexOf("[P]");
											int typeLoc = commonHeaders.indexOf("[T]");
											int instLoc = commonHeaders.indexOf("[I]");
											
											String dbHost = "-";
											String dbPort = "-";
											String dbName = "-";
											String dbInst = "-";
											
											// The host is trimmed once: the part after the first
											// "/" wins, else the part before ":", else the part
											// before ","; "h:8080" gives "h", "h,1433" gives "h",
											// and "a/b:1" gives "b:1".
											if(hostLoc>-1 && portLoc>-1 && portLoc>hostLoc){
												dbHost = commonHeaders.substring(hostLoc+3, portLoc);
												if((dbHost!=null) && (dbHost.trim().length()>0)){
													dbHost = dbHost.trim();
													if(dbHost.indexOf("/")>-1){
														dbHost = dbHost.substring(dbHost.indexOf("/")+1);
													}else if(dbHost.indexOf(":")>-1){
														dbHost = dbHost.substring(0,dbHost.indexOf(":"));
													}else if(dbHost.indexOf(",")>-1){
														dbHost = dbHost.substring(0,dbHost.indexOf(","));
													}
												}
											}
											if(typeLoc>-1 && portLoc>-1 && portLoc<typeLoc)
												dbPort = commonHeaders.substring(portLoc+3, typeLoc);
											if(typeLoc>-1 && instLoc>-1 && typeLoc<instLoc)
												dbName = commonHeaders.substring(typeLoc+3, instLoc);
											if(instLoc>-1 && instLoc<commonHeaders.length())
												dbInst = commonHeaders.substring(instLoc+3);
											
											ArrayList httpDetailsList = myTokenizer(requestDetails, FieldDelimiter);
									
											// An empty HTTP body skips to the next record and adds
											// nothing to the main line.
											if(httpDetailsList==null||httpDetailsList.size()==0) continue;
									
											int httpDetailsListSize = httpDetailsList.size();
											
											for(int k=0;k<httpDetailsListSize;k++)
											{
												String requestData = (String) httpDetailsList.get(k);
												if((requestData == null) || (requestData.trim().length() == 0)) continue;
												
												ArrayList requestDataValues = myTokenizer(requestData, "[V]");
												// Each call entry needs six values: name, type,
												// method, status, average time and count.
												if(requestDataValues==null || requestDataValues.size()<6) continue;
												String nameEx = (String) requestDataValues.get(0);
												String typeEx = (String) requestDataValues.get(1);
												String methodEx = (String) requestDataValues.get(2);
												String statusEx = (String) requestDataValues.get(3);
												String avgTime = (String) requestDataValues.get(4);
												String countEx = (String) requestDataValues.get(5);
												if(nameEx == null || typeEx == null || methodEx==null) continue;
												
												StringBuilder httpLine = new StringBuilder();
												// The URL column and the final column are always
												// "-".
												String urlArray = "-";
												
												httpLine.append(primaryKey);
												httpLine.append(fieldSep);
												httpLine.append("HTTP");
												httpLine.append(fieldSep);
												httpLine.append(dbHost);
												httpLine.append(fieldSep);
												httpLine.append(dbPort);
												httpLine.append(fieldSep);
												httpLine.append(dbName);
												httpLine.append(fieldSep);
												httpLine.append(dbInst);
												httpLine.append(fieldSep);
												httpLine.append(nameEx);
												httpLine.append(fieldSep);
												httpLine.append(typeEx);
												httpLine.append(fieldSep);
												httpLine.append(methodEx);
												httpLine.append(fieldSep);
												httpLine.append(statusEx);
												httpLine.append(fieldSep);
												httpLine.append(avgTime);
												httpLine.append(fieldSep);
												httpLine.append(countEx);
												httpLine.append(fieldSep);
												httpLine.append(urlArray);
												httpLine.append(fieldSep);
												httpLine.append("-");
												 
												
												if((httpLine != null) && (httpLine.length() > 0))
													httpDetailsArrayList.add(httpLine.toString());
											}
								        }else{
								        	detailsLine += externalRecord + recordDelimiter;
								        }
							        }	
								}else{ 
									detailsLine += externalRecord + recordDelimiter;
								}
							}
						}
					}

					//removing the trailing record delimiter
					if(detailsLine == null || detailsLine.trim().length()==0)
					{
						// When no record was kept, the details column is "-" rather than empty.
						detailsLine = "-";
					}else if(detailsLine.endsWith("~#*"))
					{
						int tempLen = detailsLine.length()-"~#*".length();
						detailsLine = detailsLine.substring(0,tempLen);
					}

						
					// The main line is the hashed prefix, the kept details, the SQL call count and
					// the SQL time, each followed by a separator; the request key is appended only
					// when a hashing flag is on, otherwise the line ends with an empty last
					// column.
					ddTempLine.append(detailsLine);
					ddTempLine.append(fieldSep);
					ddTempLine.append(sqlCountInt);
					ddTempLine.append(fieldSep);
					ddTempLine.append(sqlTimeInt);
					ddTempLine.append(fieldSep);
					if((doExceptionStringHashing) || (doSQLStringHashing) || (doRemoteCallExternal))
					{	
						ddTempLine.append(primaryKey);
					}
					detailsLine = ddTempLine.toString();
					if(PHPTransTest.debugFlag>=1) System.out.println("[PHPTransTest_DD] Slow_urls_avg_time_dd(--) extDetailsDDLine: "+detailsLine);
					
					externalDetailsArrayList.add(detailsLine);
				}  //for loop ends (i) --> ddSize 
			}  //while loop ends (iteratorObj) ---> profilerStateHashTable
			
			
			/**
			 * Create the Dashboard DDs
			 */
			
			//checking cache size for hashing
			if(queryWeakHashMap.size() >= MAX_SIZE){
				// Sizes are checked only after every request has been processed, so a cache can
				// grow past MAX_SIZE during a pass; once emptied, the next sighting of each hash
				// sends its full text again.
				queryWeakHashMap.clear();
				queryWeakHashMap = new WeakHashMap<String, String>(MAX_SIZE);
			}
			if(exceptionWeakHashMap.size() >= MAX_SIZE){
				exceptionWeakHashMap.clear();
				exceptionWeakHashMap = new WeakHashMap<String, String>(MAX_SIZE);
			}
			if(stacktraceWeakHashMap.size() >= MAX_SIZE){
				stacktraceWeakHashMap.clear();
				stacktraceWeakHashMap = new WeakHashMap<String, String>(MAX_SIZE);
			}
			
			// Creating DD Lines
			//Adding SQL Query Data
			if((sqlQueryDDLines != null) && (sqlQueryDDLines.size() > 0)){
				// Draining from the end adds the lines in reverse order of creation and leaves the
				// list empty.
				for(int q=sqlQueryDDLines.size()-1; q>=0; q--){
					addLine((String) sqlQueryDDLines.remove(q));
				}
				try {
					// Each group is added and then uploaded under its own name as both result
					// arguments before the next group is added.
					String ddName = "Slow_sql_avg_time";
					uploadStatus = uploadResults(ddName,ddName,str4,str5,str6,str7,str8,str9,str10);
				} catch (Exception e) {
					e.printStackTrace();
					logToErrorFile("Error","[PHPTransTest_DD] Exception while uploading Slow_sql_avg_time()");
				}
			}
			
			
			if((sqlCountDDLines != null) && (sqlCountDDLines.size() > 0)){
				for(int q=sqlCountDDLines.size()-1; q>=0; q--){
					addLine((String) sqlCountDDLines.remove(q));
				}
				try {
					String ddName = "Slow_sql_count";
					uploadStatus = uploadResults(ddName,ddName,str4,str5,str6,str7,str8,str9,str10);
				} catch (Exception e) {
					e.printStackTrace();
					logToErrorFile("Error","[PHPTransTest_DD] Exception while uploading Slow_sql_count()");
				}
			}
			
			if((exceptionUrlDDLines != null) && (exceptionUrlDDLines.size() > 0)){
				for(int q=exceptionUrlDDLines.size()-1; q>=0; q--){
					addLine((String) exceptionUrlDDLines.remove(q));
				}
				try {
					String ddName = "Error_urls_avg_time";
					uploadStatus = uploadResults(ddName,ddName,str4,str5,str6,str7,str8,str9,str10);
				} catch (Exception e) {
					e.printStackTrace();
					logToErrorFile("Error","[PHPTransTest_DD] Exception while uploading Error_urls_avg_time()");
				}
			}
			
			if((exceptionStackDDLines != null) && (exceptionStackDDLines.size() > 0)){
				for(int q=exceptionStackDDLines.size()-1; q>=0; q--){
					addLine((String) exceptionStackDDLines.remove(q));
				}
				try {
					String ddName = "Error_call_per_minutes";
					uploadStatus = uploadResults(ddName,ddName,str4,str5,str6,str7,str8,str9,str10);
				} catch (Exception e) {
					e.printStackTrace();
					logToErrorFile("Error","[PHPTransTest_DD] Exception while uploading Error_call_per_minutes()");
				}
			}
			
			if((exceptionDDLines != null) && (exceptionDDLines.size() > 0)){
				for(int q=exceptionDDLines.size()-1; q>=0; q--){
					addLine((String) exceptionDDLines.remove(q));
				}
				try {
					String ddName = "Entry_err_calls_per_min";
					uploadStatus = uploadResults(ddName,ddName,str4,str5,str6,str7,str8,str9,str10);
				} catch (Exception e) {
					e.printStackTrace();
					logToErrorFile("Error","[PHPTransTest_DD] Exception while uploading Entry_err_calls_per_min()");
				}
			}
			
			//Adding external data DD lines
			int externalDetailsArrayListSize = externalDetailsArrayList.size();
			
			// The main lines are added only after every side group has been uploaded.
			for(int i=0;i<externalDetailsArrayListSize;i++){
				String externalDDLine = (String) externalDetailsArrayList.get(i);
				if(PHPTransTest.debugFlag>=1) System.out.println("[PHPTransTest_DD] externalDDLine: "+externalDDLine);
				addLine(externalDDLine);
			}

			try {
				uploadStatus = uploadResults(str1,str2,str4,str5,str6,str7,str8,str9,str10);
			} catch (Exception e) {
				e.printStackTrace();
				logToErrorFile("Error","[PHPTransTest] Exception while uploading "+str2);
			}	
			
			// Call_per_minutes is uploaded only when at least one HTTP side line was built.
			if(httpDetailsArrayList.size() > 0){
				for(int e=0;e<httpDetailsArrayList.size();e++){
					addLine((String) httpDetailsArrayList.get(e));
				}
				
				try {
					uploadStatus = uploadResults("Call_per_minutes","Call_per_minutes",str4,str5,str6,str7,str8,str9,str10);
				} catch (Exception e) {
					e.printStackTrace();
					logToErrorFile("Error","[PHPTransTest_DD] Exception while uploading "+str2);
				}
			}
		} catch (Exception e) {
			// A failure anywhere above leaves any side groups not yet uploaded unsent, and only
			// this fixed message is logged.
			logToErrorFile("Error","Exception poplulating Slow_urls_avg_time_dd");
		}

		try {
			uploadStatus = uploadResults(str1,str2,str4,str5,str6,str7,str8,str9,str10);
		}
		catch(Exception e)
		{
			logToErrorFile("Error","[PHPTransTest_DD] Exception while uploading "+str2);
		}
	}
	
	
	/**
	 * Treats null, blank, "-" and the text "null" as missing and returns "-"; a parse failure
	 * prints its stack trace and also returns "-".
	 */
	private String convertToUtc(String timeStr) {
		String utcStr = "-";
		try{
			if(timeStr == null) return utcStr;
			timeStr = timeStr.trim();
			if(timeStr.length() == 0 || timeStr.equals("-") || timeStr.equals("null")) return utcStr;
			Date datetime = givenFormat.parse(timeStr);
		    utcStr = utcFormat.format(datetime);
		}catch(Exception e){ e.printStackTrace(); }
		return utcStr;
	}
	
	/*For Parsing String*/
	private static ArrayList myTokenizer(String s,String delim)
	{
		// Splits on the literal delimiter and trims each piece while keeping empty ones: "a|~|
		// b|~|" gives ["a","b",""]. Null or empty input gives an empty list, and text without the
		// delimiter gives a single element.
		if(s == null || s.length()==0) return new ArrayList();
		int index=0, lastIndex;
		List l = new ArrayList();
		
		lastIndex = s.indexOf(delim,index);

		while(lastIndex>=0)
		{
			l.add(s.substring(index,lastIndex).trim());
			index = lastIndex+delim.length();
			lastIndex = s.indexOf(delim,index);
		}
		
		l.add(s.substring(index).trim());
		
		return (ArrayList) l;
	}	


	public String truncateStringAboveMaxCharLimit(String str, int limit){
		// Only strings shorter than the limit pass through unchanged; a string of exactly the
		// limit is also cut.
		if(str != null && str.length() < limit ){
			return str;
		}
		
		// The result is the first limit-4 characters plus "...", so limit-1 characters in all: a
		// 2500-character description with limit 2000 becomes 1999 characters. The limit must be at
		// least 4.
		StringBuilder sb = new StringBuilder(limit);
		sb.append(str, 0, (limit-4));
		sb.append("...");
		return sb.toString();
	}
	
	public void checkAndUpdateHashInLocalCache(String hashVal,Map m,String dbName, ArrayList ddLines, String val1, String val2){
		
		StringBuilder tmp = new StringBuilder();
		String tempVal = (String) m.get(hashVal);
		
		// On the first sighting of hashVal, dbName is recorded as its owner and "hash|val1", plus
		// "|val2" when val2 is given, is added to ddLines.
		if(tempVal == null){
			m.put(hashVal, dbName);
			tmp.append(hashVal);
			tmp.append(fieldSep);
			tmp.append(val1);
			if(val2 != null){
				tmp.append(fieldSep);
				tmp.append(val2);
			}
			ddLines.add(tmp.toString());
		}else if(tempVal.equals(dbName)!= true){
			tmp.append(hashVal);
			tmp.append(fieldSep);
			tmp.append("-");//Not display the corresponding parameter value
		}
	}
	
	
	private static void updateStringHashingSettings(){
		
		String iniName = "eg_apm.ini";
		String installDirExtn;
		// The ini file is read from the install directory plus the agent configuration path, and
		// the three keys are read from its DATA_HASHING section.
		installDirExtn = EgInstallInfo.getInstallDir() + BTMConstants.agentConfigPath;
		IniFile iniObj = new IniFile(installDirExtn+iniName);

		String sqlString = iniObj.getValue("DATA_HASHING", "SQL");
		String excString = iniObj.getValue("DATA_HASHING", "EXCEPTION");
		String httpString = iniObj.getValue("DATA_HASHING", "HTTP");
		
		// Values are compared with "true" ignoring case; any other value or a missing key leaves
		// the flag as it was.
		if((sqlString != null) && (sqlString.equalsIgnoreCase("true"))){ doSQLStringHashing = true;}
		if((excString != null) && (excString.equalsIgnoreCase("true"))){ doExceptionStringHashing = true;}
		if((httpString != null) && (httpString.equalsIgnoreCase("true"))){ doRemoteCallExternal = true;}
	}
	
	/**
	 * To get country,city,region,co-ordinates for an IP address
	 * @param ipAddresses
	 * @param geoFilePathName
	 * @return
	 */
	private ArrayList getLocationDetails(String ipAddresses,String geoFilePathName){
		// Always returns four entries in the order country, city, region and "lat,lon", each
		// defaulting to "-".
		ArrayList tempLocation = new ArrayList();
		String responseLocation = "-";
		String tempRegion = "-";
		String tempCity = "-";
		String corrdinateStr = "-";
		
		ArrayList tempList = null;
		
		//consulting file to get location details
		try {
			GeoLocalXmlFile localXmlObj = new GeoLocalXmlFile(geoFilePathName);
			tempList = localXmlObj.getLocation(ipAddresses);
			boolean isDefaultEntry = localXmlObj.isDefault(tempList);
			ArrayList remoteList = null;
			
			//try by remote agent
			if(((tempList == null) || (tempList.size() < 6)) && (isDefaultEntry == true)){
				GeoLocationInfo  geoObj = GeoLocationInfo.getInstance();
				ArrayList tmpIPAddresses = new ArrayList();
				tmpIPAddresses.add(ipAddresses);
				geoObj.setIPAddresses(tmpIPAddresses);
				remoteList = geoObj.getGeoLocationDetails(ipAddresses);
			}
			
			// A non-empty remote result replaces the local one even if it has fewer than six
			// entries, in which case the defaults are kept.
			if((remoteList != null) && (remoteList.size() > 0)){
				tempList = remoteList;
			}
			
			// Entry 1 of the lookup result is not used; entries 4 and 5 are joined with a comma
			// into the coordinates column.
			if((tempList != null) && (tempList.size() >= 6)){
				responseLocation = (String)tempList.get(0);
				tempCity = (String)tempList.get(2);
				tempRegion = (String)tempList.get(3);
				String latEx = (String)tempList.get(4);
				String lonEx = (String)tempList.get(5);
				corrdinateStr = latEx+","+lonEx;
			}
		}catch(Exception e){
			// Any lookup failure is printed and the "-" defaults are returned.
			System.out.println(" {} Exception while getting Country, Location, Position Details from IP !!.. so set the default value... {} "+e);
		}
		tempLocation.add(responseLocation);
		tempLocation.add(tempCity);
		tempLocation.add(tempRegion);
		tempLocation.add(corrdinateStr);
		return tempLocation;
	}
	
	// Public IP Masking 
	private String getMaskedIP(String inputIP){
	    String outIP = "-";
	    try {
	    	// Null, blank, "-" and the text "null" all become "-"; an exception from the helpers
	    	// also leaves "-".
	    	if(inputIP == null) return outIP;
			inputIP = inputIP.trim();
			 if(inputIP.length() == 0 || inputIP.equalsIgnoreCase("-") || inputIP.equalsIgnoreCase("null")) return outIP;
	        boolean isPublic = IPAddressUtils.isValidPublicIp(inputIP,false);
	        // An address is masked only when the flag for its kind is on; for example, a private
	        // address with only the public flag on is returned unchanged.
	        if ((isPublic  && publicIPMaskFlag) || (!isPublic && privateIPMaskFlag )){
	            outIP = IPAddressMaskHelper.maskIPAddress(inputIP,!isPublic,isPublic);
	        }else{
	            outIP = inputIP;
	        }
	    } catch (Exception x) {
	        x.printStackTrace();
	    }
	    return outIP;
	}
	
	
	private boolean checkIsIpLocalhost(String ip){
	    if(ip==null) return false;
	    // True for "localhost" in any case, any address starting with "127.", "::1", its full form
	    // "0:0:0:0:0:0:0:1", and the placeholder "-"; null gives false.
	    if( (ip.equalsIgnoreCase("localhost") ? true : (ip.startsWith("127.") ? true : (ip.equals("0:0:0:0:0:0:0:1") ? true : (ip.equals("-")? true : ip.equals("::1")))))){
	        return true;
	    }
	    return false;
	}

}
