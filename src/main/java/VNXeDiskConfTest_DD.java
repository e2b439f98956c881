/**
 * Detailed diagnosis of VNXeDiskConfTest: for Unconfigured_disks, each disk group with disks in no pool.
 */
public class VNXeDiskConfTest_DD extends VNXeDDBase {
	public VNXeDiskConfTest_DD(String reportingName) {
		super(reportingName);
	}

	public void Unconfigured_disks_dd(String jobname, String measure, String targetname, String port, String a5, String a6, String a7, String a8, String a9, String a10, EgTest test) {
		uploadDetails(jobname, measure, targetname, port, a7, test);
	}
}
