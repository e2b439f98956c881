/**
 * Behaves exactly as VNXeSSDTest_DD, passing the reporting name straight to its constructor.
 */
public class UnitySSDTest_DD extends VNXeSSDTest_DD {
    public UnitySSDTest_DD(String reportingName){
	super(reportingName);
    }
}
