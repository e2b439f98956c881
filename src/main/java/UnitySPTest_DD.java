/**
 * Behaves exactly as VNXeSPTest_DD, passing the reporting name straight to its constructor.
 */
public class UnitySPTest_DD extends VNXeSPTest_DD {
    public UnitySPTest_DD(String reportingName){
	super(reportingName);
    }
}
