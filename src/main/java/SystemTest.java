import com.egurkha.util.EgUtilities;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Reports this host's CPU utilization in percent (Cpu_util) and its free memory in MB
 * (Free_memory). The CPU figure is 100 minus the idle share of the last frame of
 * "top -b -n 2 -d 1"; that frame is kept for the CPU detailed diagnosis of SystemTest_DD. Free
 * memory is MemFree of /proc/meminfo. -5 marks a value that could not be read.
 */
public class SystemTest extends GenericTest {
	/** The detailed diagnosis of free memory is wanted. */
	public boolean isEnabledFreeMemDD = true;
	/** The descriptors whose memory / CPU detail is wanted; null for every one. */
	public ArrayList memDDList = null;
	public ArrayList cpuDDList = null;
	/** Set by SystemTest_DD once it has uploaded a run's detail; cleared by each run. */
	public boolean isDoneMemDD = false;
	public boolean isDoneCpuDD = false;
	/** The CPU detail is read from top's process lines, else from the cpulist.sh script. */
	public boolean use_top_forDD = true;

	private String topCmd = "top -b -n 2 -d 1";
	private ArrayList topOutput = new ArrayList();

	public SystemTest(String[] args) {
		super(args);
		setMeasureCount(2);
	}

	public void computeMeasures(Hashtable input) {
		isDoneMemDD = false;
		isDoneCpuDD = false;

		// The first frame of top covers the time since boot; the last one starts at its last
		// "top - ..." line.
		ArrayList lines = EgUtilities.createInstance().getCommandOutputLines(topCmd);
		int start = 0;
		for (int i = 0; i < lines.size(); i++) {
			if (((String) lines.get(i)).startsWith("top")) start = i;
		}
		topOutput = new ArrayList(lines.subList(start, lines.size()));

		double cpuUtil = -5;
		for (int i = 0; i < topOutput.size(); i++) {
			String line = (String) topOutput.get(i);
			if (!line.startsWith("%Cpu") && !line.startsWith("Cpu(s)")) continue;
			// "%Cpu(s):  1.5 us,  0.5 sy,  0.0 ni, 97.9 id, ..." (older tops write "97.9%id")
			StringTokenizer st = new StringTokenizer(line.substring(line.indexOf(':') + 1).replace('%', ' '), ",");
			while (st.hasMoreTokens()) {
				String part = st.nextToken().trim();
				if (part.endsWith(" id")) {
					try {
						cpuUtil = 100 - Double.parseDouble(part.substring(0, part.length() - 3).trim());
					} catch (Exception e) {
						cpuUtil = -5;
					}
				}
			}
		}

		double freeMemory = -5;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/meminfo"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("MemFree:")) {
					StringTokenizer st = new StringTokenizer(line);
					st.nextToken();
					freeMemory = Double.parseDouble(st.nextToken()) / 1024.0;
				}
			}
		} catch (Exception e) {
			logToErrorFile("Error", "SystemTest", "Cannot read /proc/meminfo: " + e);
		} finally {
			closeReader(reader);
		}

		ArrayList measures = new ArrayList();
		measures.add(new Double(cpuUtil));
		measures.add(new Double(freeMemory));
		addNewMeasure(measures);
	}

	/** The lines of top's last frame from the last run. */
	public ArrayList getTopCommandOutput() {
		return topOutput;
	}
}
