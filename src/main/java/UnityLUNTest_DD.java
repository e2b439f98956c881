/**
 * Behaves exactly as VNXeLUNTest_DD, passing the reporting name straight to its constructor.
 */
public class UnityLUNTest_DD extends VNXeLUNTest_DD {
    public UnityLUNTest_DD(String reportingName){
	super(reportingName);
    }
}
