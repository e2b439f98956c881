/**
 * Behaves exactly as VNXeiSCSITest_DD, passing the reporting name straight to its constructor.
 */
public class UnityiSCSITest_DD extends VNXeiSCSITest_DD {
    public UnityiSCSITest_DD(String reportingName){
	super(reportingName);
    }
}
