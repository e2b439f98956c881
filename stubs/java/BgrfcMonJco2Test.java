import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

/**
 * Stand-in for the SAP Java Connector 2 helper that reads an SAP system's bgRFC monitor overview
 * (SAP and its connector cannot be had here). Reads the overview rows of the target host from
 * the file <stub.sap.dir>/<host>.txt that the test writes: one row a line, its 23 fields (queue
 * name, 19 counters, first-term date, first-term time, failing key) separated by ';'.
 */
public class BgrfcMonJco2Test {
	protected String host;

	public BgrfcMonJco2Test(String[] args) {
		host = args != null && args.length > 1 ? args[1] : null;
	}

	/** The overview rows, each an ArrayList of its fields; null when the system cannot be read. */
	public ArrayList getBGRFCMonitorOverview() {
		File file = new File(System.getProperty("stub.sap.dir", "."), host + ".txt");
		try (BufferedReader in = new BufferedReader(new FileReader(file))) {
			ArrayList rows = new ArrayList();
			String line;
			while ((line = in.readLine()) != null) {
				if (line.trim().length() == 0) continue;
				ArrayList row = new ArrayList();
				for (String field : line.split(";", -1)) row.add(field.trim());
				rows.add(row);
			}
			return rows;
		} catch (Exception e) {
			System.err.println("Cannot read the bgRFC monitor overview of " + host + ": " + e);
			return null;
		}
	}

	public static void main(String[] args) {
		System.out.println(new BgrfcMonJco2Test(args).getBGRFCMonitorOverview());
	}
}
