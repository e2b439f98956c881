/**
 * Behaves exactly as VNXeStrPoolsTest_DD, passing the reporting name straight to its constructor.
 */
public class UnityStrPoolsTest_DD extends VNXeStrPoolsTest_DD {
    public UnityStrPoolsTest_DD(String reportingName){
	super(reportingName);
    }
}
