/**
 * The base of the storage-array detailed diagnosis: a measure's <Measure>_dd method uploads the
 * detail rows its test kept in ddRows during the run for the descriptor it is called for
 * ("+<descriptor>", the rows' first field), fields joined by fieldSep.
 */
public class VNXeDDBase extends EgTest_DD {
	public VNXeDDBase(String reportingName) {
		super(reportingName);
	}

	/** Uploads the test's detail rows of the descriptor info for the measure; false when there were none. */
	protected boolean uploadDetails(String jobname, String measure, String targetname, String port, String info, EgTest test) {
		try {
			java.util.ArrayList rows = ((VNXeTestBase) test).ddRows;
			for (int i = 0; i < rows.size(); i++)
				if (("+" + ((String[]) rows.get(i))[0]).equals(info)) addLine(String.join(fieldSep, (String[]) rows.get(i)));
			return uploadResults(jobname, measure, targetname, port, "-", "-", "-", "-", "-");
		} catch (Exception e) {
			logToErrorFile("ERROR", "uploading the details of " + measure + " failed: " + e);
			return false;
		}
	}
}
