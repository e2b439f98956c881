/**
 * Detailed diagnosis of VNXeEvtLogsTest: for New_events, each new event: its class, time, source and message.
 */
public class VNXeEvtLogsTest_DD extends VNXeDDBase {
	public VNXeEvtLogsTest_DD(String reportingName) {
		super(reportingName);
	}

	public void New_events_dd(String jobname, String measure, String targetname, String port, String a5, String a6, String a7, String a8, String a9, String a10, EgTest test) {
		uploadDetails(jobname, measure, targetname, port, a7, test);
	}
}
