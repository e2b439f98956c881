/**
 * Behaves exactly as VNXeMemoryTest_DD, passing the reporting name straight to its constructor.
 */
public class UnityMemoryTest_DD extends VNXeMemoryTest_DD {
    public UnityMemoryTest_DD(String reportingName){
	super(reportingName);
    }
}
