/**
 * Detailed diagnosis of VNXePowerTest: for Health, each power supply not in good order, with its health value, why and what to do.
 */
public class VNXePowerTest_DD extends VNXeDDBase {
	public VNXePowerTest_DD(String reportingName) {
		super(reportingName);
	}

	public void Health_dd(String jobname, String measure, String targetname, String port, String a5, String a6, String a7, String a8, String a9, String a10, EgTest test) {
		uploadDetails(jobname, measure, targetname, port, a7, test);
	}
}
