/**
 * Detailed diagnosis of VNXeiSCSITest: for Port_health, each portal whose Ethernet port is not in good order, with its health value, why and what to do.
 */
public class VNXeiSCSITest_DD extends VNXeDDBase {
	public VNXeiSCSITest_DD(String reportingName) {
		super(reportingName);
	}

	public void Port_health_dd(String jobname, String measure, String targetname, String port, String a5, String a6, String a7, String a8, String a9, String a10, EgTest test) {
		uploadDetails(jobname, measure, targetname, port, a7, test);
	}
}
