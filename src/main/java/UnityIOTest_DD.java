/**
 * Behaves exactly as VNXeIOTest_DD, passing the reporting name straight to its constructor.
 */
public class UnityIOTest_DD extends VNXeIOTest_DD {
    public UnityIOTest_DD(String reportingName){
	super(reportingName);
    }
}
