import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The I/O of each storage processor, from the newest sample of the array's historical metrics:
 * Reads_per_sec, Writes_per_sec, IOPS (the two together), Read_KB_per_sec and Write_KB_per_sec.
 * The reads and writes of each LUN on a storage processor are detail rows.
 */
public class VNXeIOTest extends VNXeTestBase {
	static final String SP = "sp.*.storage.summary.", LUN = "sp.*.storage.lun.*.";
	static final String[] PATHS = {SP + "readsRate", SP + "writesRate", SP + "readBytesRate", SP + "writeBytesRate", LUN + "readsRate", LUN + "writesRate"};

	public VNXeIOTest(String[] args) {
		super(args, "metricValue", "path,timestamp,values");
		setMeasureCount(5);
	}

	protected void collect() {
		String filter = "";
		for (String p : PATHS) filter += (filter.length() > 0 ? " or " : "") + "path eq \"" + p + "\"";
		ArrayList samples = getInstances(type, fields, filter);
		if (samples == null) return;
		// the values of each path at its newest timestamp
		Hashtable newest = new Hashtable(), times = new Hashtable();
		for (int i = 0; i < samples.size(); i++) {
			JsonObject o = (JsonObject) samples.get(i);
			if (get(o, "path") == null || get(o, "timestamp") == null) continue;
			String path = str(o, "path"), time = str(o, "timestamp");
			if (times.get(path) == null || time.compareTo((String) times.get(path)) > 0) {
				times.put(path, time);
				newest.put(path, o.getAsJsonObject("values"));
			}
		}
		JsonObject reads = (JsonObject) newest.get(PATHS[0]);
		if (reads == null) {
			logToErrorFile("ERROR", getClass().getName(), "[" + reportingName + "] no samples of " + PATHS[0]);
			return;
		}
		for (String sp : reads.keySet()) {
			try {
				double r = num(reads, sp), w = num((JsonObject) newest.get(PATHS[1]), sp);
				ArrayList values = new ArrayList();
				values.add(rate(r));
				values.add(rate(w));
				values.add(rate(r + w));
				values.add(rate(num((JsonObject) newest.get(PATHS[2]), sp) / 1024));
				values.add(rate(num((JsonObject) newest.get(PATHS[3]), sp) / 1024));
				addNewMeasure(sp, values);
			} catch (RuntimeException e) {
				logToErrorFile("ERROR", getClass().getName(), "[" + reportingName + "] " + sp + " skipped: " + e.getMessage());
			}
		}
		JsonObject lunReads = (JsonObject) newest.get(PATHS[4]), lunWrites = (JsonObject) newest.get(PATHS[5]);
		if (lunReads == null || lunWrites == null) return;
		for (String sp : lunReads.keySet()) {
			for (String lun : lunReads.getAsJsonObject(sp).keySet()) {
				double r = num(lunReads, sp + "." + lun), w = num(lunWrites, sp + "." + lun, 0);
				ddRows.add(new String[] {sp, lun, round(r, 2), round(w, 2), round(r + w, 2)});
			}
		}
	}

	private Double rate(double value) {
		return Double.valueOf(round(value, 2));
	}
}
