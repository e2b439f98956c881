import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The base of the storage cluster's volume tests. collectMetrics reads the cluster's volume
 * counters from the URL of the "-url" param: one line per volume, its name and 12 cumulative
 * counters separated by blanks (disk reads, disk writes, disk transfers, mapped segments, free
 * segments, segments mapped, segment block reads, segment block reads/s, disc reads, disc
 * writes, pending, file system block reads), and keeps them in volumeHashtable under
 * reportingName: volume -> ArrayList of the 12 Doubles. A counter that is not a number is -5;
 * a line with fewer counters is skipped; a failed read leaves no volumes.
 */
public class LHStorageBase extends RestTestBase {
	public static final int COUNTERS = 12;
	public Hashtable volumeHashtable = new Hashtable();

	public LHStorageBase(String[] args) {
		super(args);
	}

	public void collectMetrics() {
		Hashtable volumes = new Hashtable();
		volumeHashtable.put(reportingName, volumes);
		String text = request("GET", getValueForParam("url"), null);
		if (text == null) return;
		for (String line : text.split("\n")) {
			String[] f = line.trim().split("\\s+");
			if (f.length < COUNTERS + 1) continue;
			ArrayList counters = new ArrayList();
			for (int i = 1; i <= COUNTERS; i++) {
				try {
					counters.add(Double.valueOf(f[i]));
				} catch (NumberFormatException e) {
					counters.add(Double.valueOf(-5));
				}
			}
			volumes.put(f[0], counters);
		}
	}
}
