/**
 * 
 * Holds the details of a single request served by a PHP-FPM instance.
 * 
 */
public class PHPFPMAccessLog 
{
	private String remoteHost = "-" ;	
	private String remoteUser = "-" ;
	private String dateTimeString = "-";
	private String protocol =  "-";
	private String firstLine = "-";
	private double totResponseSize=-5 ;
	private double bytesReceived = -5;
	private double bytesSent = -5;
	private double httpStatus = -5 ; 
	private double timeTaken = -5;
	private String referer = "-" ;
	private String userAgent = "-" ;
	private String method = "-" ;
	private String serverName = "-" ;
	private String serverIPAddress = "-" ;
	private int serverPort = -5;
	private String urlPath = "-" ;
	private String fileName = "-";
	private int processID = -5 ;
	private String urlQuery = "-";
	private String remoteLogName = "-";
		
	/* Last Request related variables */
	private double lastRequestCPU = -5;
	private double lastRequestMemory = -5;
	
	/* Pool related variables */
	private String poolName = "-";
	
	/*The host from which the request was made*/
	public String getRemoteHost() { return remoteHost; }
	public void setRemoteHost(String remoteHost) { this.remoteHost = remoteHost;}
	/*Remote log name of the client; "-" when not set*/
	public String setRemoteLogName() {return remoteLogName;}
	public void setRemoteLogName(String remoteLogName) {this.remoteLogName = remoteLogName;}
	/*Remote user of the request*/
	public String getRemoteUser() { return remoteUser; }
	public void setRemoteUser(String remoteUser) { this.remoteUser = remoteUser;}
	/*A string containing the date and time when the request was made */
	public String getDateTimeString() { return dateTimeString; }
	public void setDateTimeString(String dateTimeString) { this.dateTimeString = dateTimeString;}
	/*a string contains the "method"+"URL path"+"Protocol type"*/
	public String getFirstLine() { return firstLine; }
	public void setFirstLine(String firstLine) { this.firstLine = firstLine;}
	/*Represents HTTP status for this transaction*/
	public double getHTTPStatus() { return httpStatus; }
	public void setHTTPStatus(double httpStatus) { this.httpStatus = httpStatus;}
	/*Represents the size of the response (in bytes)*/
	public double getTotResponseSize() { return totResponseSize; } 
	public void setTotResponseSize(double totResponseSize) { this.totResponseSize = totResponseSize; }
	/*Represents the HTTP method of the request */
	public String getMethod() { return method; }
	public void setMethod(String method) { this.method = method;}
	/*Returns the protocol for this request */
	public String getProtocol() { return protocol; } 
	public void setProtocol(String protocol) { this.protocol = protocol; }
	/*Provides the value of the referer header. */
	public String getReferer() { return referer; }
	public void setReferer(String referer) { this.referer = referer;}
	/*Returns the user-agent of the client request */
	public String getUserAgent() { return userAgent; }
	public void setUserAgent(String userAgent) { this.userAgent = userAgent;}	
	/*Represents the time taken to complete the response */
	public double getTimeTaken() { return timeTaken; }
	public void setTimeTaken(double timeTaken) { this.timeTaken = timeTaken;}
	/*Name of the server which accepted this request and handled it */
	public String getServerName() { return serverName; }
	public void setServerName(String serverName) { this.serverName = serverName;}	
	/*Server IP Address*/
	public String getServerIP() { return serverIPAddress; }
	public void setServerIP(String serverIPAddress) { this.serverIPAddress = serverIPAddress;}	
	/*Listening port of the server which served this request*/
	public int getServerPort() { return serverPort; }
	public void setServerPort(int serverPort) { this.serverPort = serverPort;}
	/*Received Bytes*/
	public double getReceivedBytes() { return bytesReceived; }
	public void setReceivedBytes(double bytesReceived) { this.bytesReceived = bytesReceived;}
	/*Response size in Bytes */
	public double getBytesSent() { return bytesSent; }
	public void setBytesSent(double bytesSent) { this.bytesSent = bytesSent;}
	/*Request Url path of this page*/
	public String getUrlPath() { return urlPath; }
	public void setUrlPath(String urlPath) { this.urlPath = urlPath;}
	/*Request Url Query string of this page*/
	public String getUrlQuery() { return urlQuery; }
	public void setUrlQuery(String urlQuery) { this.urlQuery = urlQuery;}
	/*File name in this URL*/
	public String getFileName() { return fileName; }
	public void setFileName(String fileName) { this.fileName = fileName;}
	/*processID executed this URL */
	public int getProcessID() { return processID; } 
	public void setProcessID(int processID) { this.processID = processID;}
	/*Last Request CPU usage of this URL */
	public double getLastRequestCPU() { return lastRequestCPU; } 
	public void setLastRequestCPU(double lastRequestCPU) { this.lastRequestCPU = lastRequestCPU;}
	/*Last Request Memory of this URL */
	public double getLastRequestMemory() { return lastRequestMemory; } 
	public void setLastRequestMemory(double lastRequestMemory) { this.lastRequestMemory = lastRequestMemory;}
	/*Pool name in this php-fpm instance*/
	public String getPoolName() { return poolName; } 
	public void setPoolName(String poolName) { this.poolName = poolName;}
	
	@Override
	public String toString() {
		return "PHPFPMAccessLog [remoteHost= "+remoteHost+","+" urlPath= "+urlPath+
				","+" remoteUser= "+remoteUser+","+" dateTimeString="+dateTimeString+","+" method="+method+","+
				" protocol="+protocol+","+" totResponseSize="+totResponseSize+","+
				" bytesReceived="+bytesReceived+","+" bytesSent="+bytesSent+","+
				" httpStatus="+httpStatus+","+" timeTaken="+timeTaken+","+" referer="+referer+
				","+" userAgent="+userAgent+",lastRequestCPU="+lastRequestCPU+",lastRequestMemory="+lastRequestMemory+",poolName="+poolName+"]";
	}
}
