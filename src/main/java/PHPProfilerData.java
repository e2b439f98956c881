/*
 * Holds the data for one profiled request as fields that default to the "-" placeholder, or to
 * -5.0 for numbers. Setters store values mostly as given, but setHeader also pulls out the referer
 * and user agent, and it turns the user agent into device, OS and browser details through
 * UserAgentUtil. externalDetails folds multi-line SQL text into a single line in dbData. compareTo
 * orders records by elapsed time, largest first. Because setHeader overwrites urlRefferer, calling
 * setUrlRefferer after setHeader decides which referer is kept.
 */
import com.eg.EgLangInfo;
import com.eg.apm.UserAgentUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * The raw Comparable means compareTo casts its argument to PHPProfilerData, so comparing with any
 * other type throws ClassCastException.
 */
public class PHPProfilerData implements Comparable {

	private String requestId;
	private String HostIp;
	private String timeElapsed;
	private String requestType;
	private String currentNode;
	private String siteName;
	private String timeStamp;
	private String sThreadIdentifier;
	private String sessionId;
	private String devType;
	private String sTimeZone;
	private String urlRefferer;
	private String preProcessorTime;
	private String responseCode;
	private String urlRequestType;
	private String header;
	private String cookies;
	private String callGraph;
	/**
	 * Only externalDetails changes this value; every other field is set in the constructor
	 * instead.
	 */
	private String dbData = "-";
	private String threadGuid;
	private String businessContext;	
	/**
	 * The value -5.0 marks a count or time that was never set or could not be parsed;
	 * convertStrToDouble produces it.
	 */
	private double sqlCalls;
	private double sqlTime;
	private String deviceName;
	private String osName;
	private String browserName;
	private String browserVersion;
	private String userAgent;

	/**
	 * timeElapsed starts as "-5.0" rather than "-", so compareTo can still parse a record whose
	 * time was never set.
	 */
	public PHPProfilerData()
	{
		this.requestId = "-";
		this.HostIp = "-";
		this.timeElapsed = "-5.0";
		this.requestType = "-";
		this.currentNode = "-";
		this.siteName = "-";
		this.timeStamp = "-";
		this.sThreadIdentifier = "-";
		this.sessionId = "-";
		this.devType = "-";
		this.callGraph = "-";
		this.sTimeZone = "-";
		this.urlRefferer = "-";
		this.preProcessorTime = "-";
		this.responseCode = "-";
		this.urlRequestType = "-";
		this.header = "-";
		this.cookies = "-";
		this.threadGuid = "-";
		this.businessContext = "-";
		this.sqlCalls = -5.0;
		this.sqlTime = -5.0;
		this.deviceName = "-";
		this.osName = "-";
		this.browserName = "-";
		this.browserVersion = "-";
		this.userAgent = "-";
	}
	
	public String getUserAgent(){
		return userAgent;
	}
	public String getBrowserVersion(){
		return browserVersion;
	}
	public String getBrowserName(){
		return browserName;
	}
	public String getOsName(){
		return osName;
	}
	public String getDeviceName(){
		return deviceName;
	}
	
	public void setRequestId(String requestId) 
	{
		this.requestId = requestId;
	}

	public void setHostIp(String hostIp) 
	{
		this.HostIp = hostIp;
	}

	/**
	 * A null argument makes both parses fail, and the NullPointerException from trim is caught, so
	 * the previous value is kept. A padded number such as " 3" fails the integer parse but passes
	 * the trimmed double parse, so it is stored untrimmed; compareTo trims it again.
	 */
	public void setTimeElapsed(String timeElapsed) 
	{
		try
		{
			// A non-positive integer time is stored as "1". Other numbers, such as "2.5", are
			// stored unchanged; a value that is no number, such as "-", keeps the "-5.0" marker.
			if((Integer.parseInt(timeElapsed))<=0){
				timeElapsed="1";
			}
		}
		catch(NumberFormatException e){
			try{
				Double.parseDouble(timeElapsed.trim());
			}catch(Exception ex){
				return;
			}
		}
		this.timeElapsed = timeElapsed;
	}

	public void setRequestType(String requestType) 
	{
		this.requestType = requestType;
	}

	public void setCurrentNode(String currentNode) 
	{
		this.currentNode = currentNode;
	}

	public void setSiteName(String siteName) 
	{
		this.siteName = siteName;
	}

	public void setTimeStamp(String timeStamp) 
	{
		this.timeStamp = timeStamp;
	}

	public void setsThreadIdentifier(String sThreadIdentifier) 
	{
		this.sThreadIdentifier = sThreadIdentifier;
	}

	public void setSessionId(String sessionId) 
	{
		this.sessionId = sessionId;
	}

	public void setDevType(String devType) 
	{
		this.devType = devType;
	}

	public void setsTimeZone(String sTimeZone) 
	{
		this.sTimeZone = sTimeZone;
	}
	
	public void setUrlRefferer (String urlRefferer) 
	{
		this.urlRefferer = urlRefferer;
	}

	public void setPreProcessorTime(String preProcessorTime) 
	{
		this.preProcessorTime = preProcessorTime;
	}

	public void setResponseCode(String responseCode) 
	{
		this.responseCode = responseCode;
	}

	public void setUrlRequestType(String urlRequestType) 
	{
		this.urlRequestType = urlRequestType;
	}

	/**
	 * Entries are matched by prefix, so a later REFERER entry overwrites an earlier one. The scan
	 * stops at the first USER_AGENT entry, so a REFERER entry after it is ignored. An entry
	 * without "=" is kept whole, because indexOf returns -1 and -1 + 1 = 0.
	 */
	public void setHeader (String header) 
	{
		this.header = header;
		// Header entries are "#~#"-separated NAME=value pairs
		ArrayList nameValPair =myTokenizer(header, "#~#");
		if (nameValPair !=null && nameValPair.size()>0){
			int size=nameValPair.size();
			for(int i=0;i<size;i++){
				String temp=(String)nameValPair.get(i);
				if(temp==null || temp.trim().length()==0){
					continue;
				}
				temp=temp.trim();
						if(temp.startsWith("REFERER")){
							this.urlRefferer=temp.substring(temp.indexOf("=")+1);
						}else if(temp.startsWith("USER_AGENT")){
							this.userAgent = temp.substring(temp.indexOf("=")+1);
							// A blank user agent leaves device, OS and browser at "-", but the
							// scan still ends at the return below.
							if(userAgent != null && userAgent.trim().length() > 0){
								// Each value is read by a fixed key, and Hashtable.get returns
								// null for a key that is absent, so a missing detail replaces the
								// "-" default with null.
								Hashtable temp2 = UserAgentUtil.getUserAgentDetails(userAgent);
								deviceName = (String)temp2.get("DEVICE");
								osName = (String)temp2.get("OS");
								browserName = (String)temp2.get("BROWSER");
								browserVersion = (String)temp2.get("Browser_version");
							}
							return ;
						}
					}
				}
		
	}

	public void setCookies (String cookies) 
	{
		this.cookies = cookies;
	}

	public void setThreadGuid (String threadGuid) 
	{
		this.threadGuid = threadGuid;
	}

	public void setBusinessContext (String businessContext) 
	{
		this.businessContext = businessContext;
	}

	/**
	 * Both SQL setters use convertStrToDouble, so null, "-" or unparseable text stores -5.0.
	 */
	public void setSqlCalls (String sqlCalls) 
	{
		this.sqlCalls = convertStrToDouble(sqlCalls);
	}

	public void setSqlTime (String sqlTime) 
	{
		this.sqlTime = convertStrToDouble(sqlTime);
	}

	public void setCallGraph (String callGraph) 
	{
		this.callGraph = callGraph;
	}

	public String getRequestId() 
	{
		return requestId;
	}

	public String getHostIp() 
	{
		return HostIp;
	}

	public String getTimeElapsed() 
	{
		return timeElapsed;
	}

	public String getRequestType() 
	{
		return requestType;
	}

	public String getCurrentNode() 
	{
		return currentNode;
	}

	public String getSiteName() 
	{
		return siteName;
	}

	public String getTimeStamp() 
	{
		return timeStamp;
	}

	public String getDevType() 
	{
		return devType;
	}

	public String getTimeZone() 
	{
		return sTimeZone;
	}

	public String getSessionId() 
	{
		return sessionId;
	}
	
	public String getsThreadIdentifier() 
	{
		return sThreadIdentifier;
	}

	public String getUrlRefferer() 
	{
		return urlRefferer;
	}

	public String getPreProcessorTime() 
	{
		return preProcessorTime;
	}

	public String getResponseCode() 
	{
		return responseCode;
	}

	public String getUrlRequestType() 
	{
		return urlRequestType;
	}

	public String getThreadGuid () 
	{
		return threadGuid;
	}

	public String getBusinessContext () 
	{
		return businessContext;
	}

	public String getHeader () 
	{
		return header;
	}

	public String getCookies () 
	{
		return cookies;
	}

	public String getDBData () 
	{
		return dbData;
	}

	public String getCallStack () 
	{
		return callGraph;
	}

	public double getSqlCalls() 
	{
		return sqlCalls;
	}

	public double getSqlTime() 
	{
		return sqlTime;
	}

	
	/**
	 * The argument must be non-null; a whitespace-only argument leaves dbData at its current
	 * value.
	 */
	public void externalDetails(String sExternalData)
	{

		if (sExternalData.trim().length() == 0)
		{
			return;
		}

		dbData = getProperDbQuery(sExternalData);

	}

	/**
	 * The result is the sign of other minus this. For example, if this is 2.0 and the other is
	 * 5.0, the difference 3.0 gives 1, so an ascending sort places this after the slower record. A
	 * time that is not numeric throws NumberFormatException.
	 */
	public int compareTo(Object obTrxnDOM)
	{
		double firstElem; 
		double secondElem; 

		firstElem = Double.parseDouble((((PHPProfilerData)(obTrxnDOM)).getTimeElapsed()).trim());
		secondElem = Double.parseDouble(this.timeElapsed.trim());

		firstElem = firstElem - secondElem;

	if(firstElem==0){
		return 0;
	}
	//Keep the slowest first.
	else if (firstElem>0){
		return 1;
	}

	return -1;
	}

	// Joins the query's lines and tab-separated parts with single spaces and drops the N prefix of string literals
	private String getProperDbQuery(String sourceStr)
	{
		int spaceCode = 32;
		String pattern = ",N'";
		String replacement = ",'";
		String strChar = "";

		// StringTokenizer skips empty tokens, so this returns "-" only when the text contains no
		// characters other than newlines.
		StringTokenizer stk = new StringTokenizer(sourceStr, "\n");

		if (stk.countTokens() < 1)
		{
			return "-";
		}

		StringBuffer strBuff1 = new StringBuffer();

		while (stk.hasMoreTokens()) 
		{
			sourceStr = stk.nextToken();

			if (sourceStr == null || sourceStr.trim().length() < 1)
			{
				continue;
			}

			// Each kept line is trimmed and followed by one space, so the joined text always ends
			// with a space.
			strBuff1.append(sourceStr.trim());
			strBuff1.append((char) spaceCode);
		}

		String dbString = strBuff1.toString();

		// Tabs inside lines are handled in a second pass. For example, "SELECT a\n\tFROM t"
		// becomes "SELECT a \tFROM t " after the first pass and "SELECT a FROM t " after this one.
		StringTokenizer stk2 = new StringTokenizer(dbString, "\t");

		StringBuffer strBuff2 = new StringBuffer();

		while (stk2.hasMoreTokens()) 
		{
			strChar = stk2.nextToken();

			if (strChar == null || strChar.trim().length() < 1)
			{
				continue;				
			}

			strBuff2.append(strChar.trim());
			strBuff2.append((char) spaceCode);
		}

		String testString = strBuff2.toString();

		// replaceAll takes a regex, but ",N'" contains no special characters, so it matches
		// literally. Only a literal that follows a comma loses its N: "IN (N'x',N'y')" becomes "IN
		// (N'x','y')".
		if (testString.indexOf(pattern) != -1)
		{
			testString = testString.replaceAll(pattern, replacement);
		}

		return testString;
	}

	/**
	 * The conversion itself is delegated to EgLangInfo.getDoubleValue; any exception it throws
	 * yields -5.0 as well.
	 */
	private double convertStrToDouble(String strVal)
	{
		double doubleVal = -5.0;

		try
		{
			if ((strVal == null) || (strVal.trim().equals("-")))
			{
				return doubleVal;
			}

			doubleVal = EgLangInfo.getDoubleValue(strVal);
		}
		catch(Exception e)
		{
			doubleVal = -5.0;
		}

		return doubleVal;
	}

	/**
	 * Splits on the literal delimiter, not a regex, and trims every piece but keeps empty ones.
	 * For example, "A=1#~##~#B=2" gives "A=1", "" and "B=2", and a trailing delimiter adds a final
	 * "".
	 */
	public ArrayList myTokenizer(String key, String delimiter) {
		if (key == null || key.length() == 0)
			return new ArrayList();

		ArrayList tmpList = new ArrayList();
		int startIdx = 0;
		try {
			for (int i = key.indexOf(delimiter); i >= 0; i = key.indexOf(
				delimiter, startIdx)) {
				// startIdx moves past the whole delimiter, so a multi-character delimiter never
				// leaves its own characters inside a piece.
				tmpList.add(key.substring(startIdx, i).trim());
				startIdx = i + delimiter.length();
			} // end for

			tmpList.add(key.substring(startIdx).trim());

		} catch (Exception exc) {
			exc.printStackTrace();
		}
		return tmpList;
	}
}
