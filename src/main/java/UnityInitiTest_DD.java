/**
 * Behaves exactly as VNXeInitiTest_DD, passing the reporting name straight to its constructor.
 */
public class UnityInitiTest_DD extends VNXeInitiTest_DD {
    public UnityInitiTest_DD(String reportingName){
	super(reportingName);
    }
}
