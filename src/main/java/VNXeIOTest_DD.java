/**
 * Detailed diagnosis of VNXeIOTest: for IOPS, the I/O of each LUN on each storage processor: reads/s, writes/s and IOPS.
 */
public class VNXeIOTest_DD extends VNXeDDBase {
	public VNXeIOTest_DD(String reportingName) {
		super(reportingName);
	}

	public void IOPS_dd(String jobname, String measure, String targetname, String port, String a5, String a6, String a7, String a8, String a9, String a10, EgTest test) {
		uploadDetails(jobname, measure, targetname, port, a7, test);
	}
}
