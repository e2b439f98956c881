import java.io.BufferedReader;
import java.io.FileReader;

/** The processor figures of the host the agent runs on (the ESX service console). */
public class EsxHardware {
	/**
	 * The clock speed of all the host's processors together, in MHz: the sum of the "cpu MHz"
	 * lines of /proc/cpuinfo; 0 when it cannot be read.
	 */
	public static double getCpuMhz() {
		double mhz = 0;
		try (BufferedReader br = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
			String line;
			while ((line = br.readLine()) != null) {
				if (line.startsWith("cpu MHz") && line.indexOf(":") > 0)
					mhz += Double.parseDouble(line.substring(line.indexOf(":") + 1).trim());
			}
		} catch (Exception e) {
			return 0;
		}
		return mhz;
	}
}
