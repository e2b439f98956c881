import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;

/**
 * The base of every test. Args arrive as "-key value" pairs; args[1] is the target host. A test
 * fills its result set in executeTest(): one row per descriptor, keyed by
 * siteName + siteAndInfoSeparator + infoFieldSeparator + descriptor, with its measure values at
 * the test's indexes.
 */
public class EgTest {
	public String[] args;
	public String targetHost = null;
	public String portNo = "NULL";
	public String reportingName = null;
	public String entity = null;
	public String measurementHost = null;
	public String sid = null;
	public String siteName;
	public String siteAndInfoSeparator = ":";
	public String infoFieldSeparator = "+";
	public String errorMsg = null;
	public int numOutputFields = 0;
	public boolean meAgentless = false;
	public boolean cacheTestResults = false;
	public boolean isContainerApp = false;
	public boolean isDynamicInfoTest = false;
	public boolean isPassive = false;
	public boolean debug = false;
	/** Test period and the shortest period of any test, in ms. */
	public long measurePeriod = 300000;
	public int minMeasurePeriod = 60000;
	/** Seconds since the previous run; -1 on the first run. */
	public double timeSinceLastTest = -1;
	public long startTime = System.currentTimeMillis();
	private long lastRunTime = 0;
	/** The process started by executeProgram, for destroy(). */
	public Process process = null;

	/** Rows being built by the current run, and the rows of the last completed run. */
	private LinkedHashMap<String, Object[]> resultSet = new LinkedHashMap<>();
	private LinkedHashMap<String, Object[]> lastResults = new LinkedHashMap<>();

	public EgTest(String[] args) {
		this.args = args;
		if (args != null && args.length > 1) targetHost = args[1];
		String v = getArg("-port");
		if (v != null) portNo = v;
		reportingName = getArg("-reportingname");
		if (reportingName == null) reportingName = targetHost;
		entity = reportingName;
		measurementHost = getArg("-measurementhost");
		if (measurementHost == null) measurementHost = targetHost;
		siteName = reportingName;
		debug = "true".equalsIgnoreCase(getArg("-debug"));
		meAgentless = "true".equalsIgnoreCase(getArg("-agentless"));
		cacheTestResults = "true".equalsIgnoreCase(getArg("-cache"));
		v = getArg("-period");
		if (v != null) measurePeriod = Long.parseLong(v) * 1000;
		// The number of measures the agent configured for the test; a test may set its own.
		v = getArg("-measurecount");
		if (v != null) numOutputFields = Integer.parseInt(v);
	}

	/** The value after "-key" in the args (case-insensitive), or null. */
	protected String getArg(String key) {
		if (args == null) return null;
		for (int i = 0; i + 1 < args.length; i++) {
			if (args[i].equalsIgnoreCase(key)) return args[i + 1];
		}
		return null;
	}

	/** One run of the test; returns false when it failed. */
	public boolean executeTest() {
		return true;
	}

	public void stopTest() {
	}

	public void freeTest() {
	}

	/** Starts a run: clears the rows and measures the time since the previous run. */
	public void initTest() {
		resultSet = new LinkedHashMap<>();
		long now = System.currentTimeMillis();
		timeSinceLastTest = lastRunTime == 0 ? -1 : (now - lastRunTime) / 1000.0;
		lastRunTime = now;
	}

	public void addValueToResultSet(String index, int measureIndex, double value) {
		addValue(index, measureIndex, value);
	}

	/** Sets one measure value of the row under index. */
	protected void addValue(String index, int measureIndex, Object value) {
		Object[] row = resultSet.get(index);
		if (row == null) {
			row = new Object[measureIndex + 1];
			resultSet.put(index, row);
		} else if (measureIndex >= row.length) {
			row = java.util.Arrays.copyOf(row, measureIndex + 1);
			resultSet.put(index, row);
		}
		row[measureIndex] = value;
	}

	/** Publishes the rows of the run. */
	public void updateAllResultSets() {
		lastResults = resultSet;
		resultSet = new LinkedHashMap<>();
	}

	/** With more targets than one, rows are kept as they came: the same publishing. */
	public void updateAllResultSets(boolean multipleTargets) {
		updateAllResultSets();
	}

	/** The rows of the last completed run: descriptor to measure values in index order. */
	public LinkedHashMap<String, Object[]> getResults() {
		LinkedHashMap<String, Object[]> rows = new LinkedHashMap<>();
		// the descriptor is what follows the site, its fields joined by infoFieldSeparator
		String prefix = siteName + siteAndInfoSeparator;
		for (String key : lastResults.keySet()) {
			String info = key.startsWith(prefix) ? key.substring(prefix.length()) : key;
			if (info.startsWith(infoFieldSeparator)) info = info.substring(infoFieldSeparator.length());
			rows.put(info, lastResults.get(key));
		}
		return rows;
	}

	public void logToErrorFile(String level, String where, String message) {
		System.err.println(new com.eg.EgDateInfo().egetDate() + " " + level + " " + where + ": " + message);
	}

	public String getHostName() {
		return com.eg.EgInstallInfo.getHostName();
	}

	/**
	 * Starts a shell command. Index 0 is null, 1 is its output and 2 its error output; null when
	 * it cannot start. The process is kept in process.
	 */
	public BufferedReader[] executeProgram(String command) {
		try {
			process = Runtime.getRuntime().exec(new String[] {"/bin/sh", "-c", command});
			process.getOutputStream().close();
			return new BufferedReader[] {null, new BufferedReader(new InputStreamReader(process.getInputStream())),
					new BufferedReader(new InputStreamReader(process.getErrorStream()))};
		} catch (Exception e) {
			return null;
		}
	}

	public void closeReader(BufferedReader reader) {
		try {
			if (reader != null) reader.close();
		} catch (Exception e) {
			// closed already
		}
	}

	public void destroy(Process p) {
		p.destroy();
		if (p == process) process = null;
	}

	/** True when value matches pattern, where '*' stands for any text; case-insensitive. */
	public boolean isPatternMatch(String value, String pattern) {
		if (value == null || pattern == null) return false;
		StringBuilder re = new StringBuilder("(?is)");
		for (String part : pattern.trim().split("\\*", -1)) {
			if (re.length() > 5) re.append(".*");
			re.append(java.util.regex.Pattern.quote(part));
		}
		return value.trim().matches(re.toString());
	}

	public boolean isMatch(String value, String pattern) {
		return isPatternMatch(value, pattern);
	}

	/** The value cut to maxLength characters. */
	public static String getValidValue(String value, int maxLength) {
		if (value == null) return null;
		return value.length() > maxLength ? value.substring(0, maxLength) : value;
	}

	/** A descriptor fit for an index: trimmed, with blanks made '_'. */
	public static String getValidIndex(String value) {
		if (value == null) return null;
		return value.trim().replace(' ', '_');
	}
}
