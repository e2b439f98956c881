/*
 * Turns the connection rows that TcpNewPortTest leaves in arr_DD into detailed-diagnosis lines and
 * uploads them. Each row's four space-separated tokens are joined with fieldSep and passed to
 * addLine, then uploadResults sends the batch, and an exception is logged to the error file.
 */
import java.util.ArrayList;
import java.util.StringTokenizer;

public class TcpNewPortTest_DD extends EgTest_DD{

	boolean uploadStatus = false;
	public static void main(String[] args) throws Exception{
		new TcpNewPortTest_DD("Linux");
	}
	
	public TcpNewPortTest_DD(String osName){
		super(osName);
	}
	public void PortsinUse_dd(String siteName,
			final String comma,
			final String url,
			final String agentID,
			final String testName,
			final String client,
			final String machine,
			final String ipaddress,
			final String intervalName,
			final String datasieze,
			EgTest egTest) {
		
		// The test must be a TcpNewPortTest or the cast throws; rows come from its last
		// computeMeasures run, and an empty list still leads to an upload call.
		ArrayList a1 = ((TcpNewPortTest)egTest).arr_DD;
		int size = a1.size();
		for(int i = 0 ; i < size; i++){
			String str = (String)a1.get(i);
			StringTokenizer checkST = new StringTokenizer(str," " );
	        String str1 = checkST.nextToken().trim();
			String str2 = checkST.nextToken().trim();
			String str3 = checkST.nextToken().trim();
			String str4 = checkST.nextToken().trim();
	   
			addLine(str1  + fieldSep
                    + str2  + fieldSep
                    + str3  + fieldSep 
                    + str4);
		}
		// upload the dd measures to the server
		try{
        uploadStatus = uploadResults(siteName,
        		comma,
                agentID,
                testName,
                client,
                machine,
                ipaddress,
                intervalName,
                datasieze);
		if(uploadStatus){
		}
		}catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
		}
		}
}
