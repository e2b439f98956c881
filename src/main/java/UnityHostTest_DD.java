/**
 * Behaves exactly as VNXeHostTest_DD, passing the reporting name straight to its constructor.
 */
public class UnityHostTest_DD extends VNXeHostTest_DD {
    public UnityHostTest_DD(String reportingName){
	super(reportingName);
    }
}
