/**
 * Behaves exactly as VNXeSASTest_DD, passing the reporting name straight to its constructor.
 */
public class UnitySASTest_DD extends VNXeSASTest_DD {
    public UnitySASTest_DD(String reportingName){
	super(reportingName);
    }
}
