/**
 * Behaves exactly as VNXeNFSTest_DD, passing the reporting name straight to its constructor.
 */
public class UnityNFSTest_DD extends VNXeNFSTest_DD {
    public UnityNFSTest_DD(String reportingName){
	super(reportingName);
    }
}
