import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Reports, per disk of this host, how busy it was since the previous run (Percent_busy): the
 * share of the elapsed time the disk had I/O in flight, from the io_ticks field (ms) of
 * /proc/diskstats. The first run only takes the baseline. Its detailed diagnosis
 * (DiskActivityTest_DD) lists the threads doing the most I/O through iotop, run with sudo when
 * -use_sudo is true or yes.
 */
public class DiskActivityTest extends GenericTest {
	/** Set by DiskActivityTest_DD once it has uploaded a run's detail; cleared by each run. */
	public boolean isDDDone = false;
	public boolean isSudoUsed = false;

	/** io_ticks per disk at the previous run. */
	private Hashtable lastTicks = new Hashtable();

	public DiskActivityTest(String[] args) {
		super(args);
		setMeasureCount(1);
		String str = getValueForParam("use_sudo");
		isSudoUsed = str != null && (str.equalsIgnoreCase("true") || str.equalsIgnoreCase("yes"));
	}

	public void computeMeasures(Hashtable input) {
		isDDDone = false;
		Hashtable ticks = new Hashtable();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/diskstats"));
			String line;
			// major minor name reads ... ; the 13th column is the time spent doing I/O, in ms
			while ((line = reader.readLine()) != null) {
				StringTokenizer st = new StringTokenizer(line);
				if (st.countTokens() < 13) continue;
				st.nextToken();
				st.nextToken();
				String disk = st.nextToken();
				for (int i = 3; i < 12; i++) st.nextToken();
				ticks.put(disk, new Double(st.nextToken()));
			}
		} catch (Exception e) {
			logToErrorFile("Error", "DiskActivityTest", "Cannot read /proc/diskstats: " + e);
			return;
		} finally {
			closeReader(reader);
		}

		for (java.util.Enumeration e = ticks.keys(); e.hasMoreElements();) {
			String disk = (String) e.nextElement();
			Double last = (Double) lastTicks.get(disk);
			if (last == null || timeSinceLastTest <= 0) continue;
			double busy = (((Double) ticks.get(disk)).doubleValue() - last.doubleValue()) * 100 / (timeSinceLastTest * 1000);
			if (busy > 100) busy = 100;
			ArrayList measures = new ArrayList();
			measures.add(new Double(busy));
			addNewMeasure(disk, measures);
		}
		lastTicks = ticks;
	}
}
