import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.ArrayList;

/**
 * The array's event log, one row per class of event: Critical (severity 0 to 2), Error (3),
 * Warning (4) and Information (5 and above), with New_events, the events logged since the newest
 * one the last run saw (on the first run, within the last test period). Each new event is a
 * detail row.
 */
public class VNXeEvtLogsTest extends VNXeTestBase {
	static final String[] CLASSES = {"Critical", "Error", "Warning", "Information"};
	/** The time of the newest event seen, by the array's clock. */
	private Instant lastEvent = null;

	public VNXeEvtLogsTest(String[] args) {
		super(args, "event", "creationTime,severity,message");
		setMeasureCount(1);
	}

	protected void collect() {
		Instant since = lastEvent != null ? lastEvent : Instant.now().minusMillis(measurePeriod);
		ArrayList events = getInstances(type, fields, "creationTime gt \"" + since + "\"");
		if (events == null) return;
		double[] counts = new double[CLASSES.length];
		Instant newest = since;
		for (int i = 0; i < events.size(); i++) {
			JsonObject o = (JsonObject) events.get(i);
			try {
				Instant time = Instant.parse(str(o, "creationTime"));
				if (!time.isAfter(since)) continue;
				int c = Math.min(Math.max((int) num(o, "severity") - 2, 0), CLASSES.length - 1);
				ddRows.add(new String[] {CLASSES[c], str(o, "creationTime"), str(o, "message")});
				counts[c]++;
				if (time.isAfter(newest)) newest = time;
			} catch (RuntimeException e) {
				logToErrorFile("ERROR", getClass().getName(), "[" + reportingName + "] event " + o.get("id") + " skipped: " + e.getMessage());
			}
		}
		lastEvent = newest;
		for (int c = 0; c < CLASSES.length; c++) {
			ArrayList values = new ArrayList();
			values.add(counts[c]);
			addNewMeasure(CLASSES[c], values);
		}
	}
}
