/**
 * Uploads the drill-down results for a CtxXcXAUserSesTest without adding any lines of its own;
 * Cpu_util_dd stores the test in testObj, and an upload exception is printed and logged rather
 * than thrown.
 */
public class CtxXcXAUserSesTest_DD extends EgTest_DD{
	
	private CtxXcXAUserSesTest testObj =null;
	boolean uploadStatus=false;
	
	public CtxXcXAUserSesTest_DD(String category) {
		super(category);
	}
	
	public void Cpu_util_dd(String dddefnname, String ddname, String ddparam, String dpcid, String nodeid, String recordCreationTime, String ddvalue, String categoryHeader, String globalHeader, String cacheTime, EgTest test)
	{
		testObj = (CtxXcXAUserSesTest)test;

		try {
			uploadStatus=uploadResults(
				dddefnname,
				ddname,
				dpcid,
				nodeid,
				recordCreationTime,
				ddvalue,
				categoryHeader,
				globalHeader,
				cacheTime);
        }
        catch (Exception e) {
			e.printStackTrace();
			logToErrorFile("Error","Exception while uploading");
		}
	}

}
