/**
 * Behaves exactly as VNXePowerTest_DD, passing the reporting name straight to its constructor.
 */
public class UnityPowerTest_DD extends VNXePowerTest_DD {
    public UnityPowerTest_DD(String reportingName){
	super(reportingName);
    }
}
