import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;

/**
 * The agent's start and its settings, read once from system properties.
 *
 * Usage: java -Deg.install.dir=<dir> -Deg.runs=<n> EgMainAgent <TestClass> <the test's args>
 *
 * Creates the test by its class name, runs it n times (default 1), one test period apart (the
 * test's "-period <seconds>" arg), and prints each run's rows as
 * "RESULT <test> | <descriptor> | <value> | ...". After each run, when <TestClass>_DD exists, it
 * calls its <Measure>_dd methods with the test, once for each descriptor of the run ("+<descriptor>"
 * as their 7th argument; "-" for a test without descriptors), and prints each uploaded row as
 * "DD <test> <measure> | <row>", then calls the test's freeTest.
 */
public class EgMainAgent {
	public static boolean isNetStatExistsOnLinux = new File("/bin/netstat").exists() || new File("/usr/bin/netstat").exists();
	/** Detailed diagnosis reuses the data its test gathered instead of running commands again. */
	public static boolean isDDOptimized = Boolean.parseBoolean(System.getProperty("eg.dd.optimized", "true"));
	public static int maxDockerThreads = Integer.getInteger("eg.docker.threads", 10);
	/** How long, in ms, a list of virtual-desktop processes stays fresh. */
	public static long ctxProcsRefresh = Long.getLong("eg.ctx.refresh", 60000L);
	public static String Xmx_Value = System.getProperty("eg.xmx");
	/** This agent's unique id. */
	public static String uaid = System.getProperty("eg.uaid", "agent-" + com.eg.EgInstallInfo.getHostName());
	/** Timeout of an SSH command, in ms. */
	public static long TIME_OUT_JavaSsh = Long.getLong("eg.ssh.timeout", 60000L);
	/**
	 * When set, the 7th argument the <Measure>_dd methods get instead of each "+<descriptor>" of
	 * the run. The system property eg.dd.info=<descriptor> asks for "+<descriptor>" the same way.
	 */
	public static String ddInfo = "-";

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("Usage: EgMainAgent <TestClass> <test args>");
			System.exit(1);
		}
		int runs = Integer.getInteger("eg.runs", 1);
		run(args[0], Arrays.copyOfRange(args, 1, args.length), runs, System.out);
		System.exit(0);
	}

	/** Runs the named test runs times and prints its rows and detail rows to out. */
	public static void run(String testClass, String[] testArgs, int runs, java.io.PrintStream out) throws Exception {
		if (EgServerValidator.class.isAssignableFrom(Class.forName(testClass))) {
			// a validator checks the settings once and prints its findings
			EgServerValidator.run(Class.forName(testClass), testArgs, out);
			return;
		}
		Constructor<?> ctor = Class.forName(testClass).getConstructor(String[].class);
		EgTest test = (EgTest) ctor.newInstance((Object) testArgs);
		EgTest_DD dd = null;
		try {
			dd = (EgTest_DD) Class.forName(testClass + "_DD").getConstructor(String.class).newInstance(testClass);
		} catch (ClassNotFoundException e) {
			// the test has no detailed diagnosis
		}
		for (int i = 0; i < runs; i++) {
			if (i > 0) Thread.sleep(test.measurePeriod);
			boolean ok = test.executeTest();
			if (!ok) out.println("ERROR " + testClass + " | " + test.errorMsg);
			for (Map.Entry<String, Object[]> row : test.getResults().entrySet()) {
				StringBuilder line = new StringBuilder("RESULT " + testClass + " | " + (row.getKey().length() == 0 ? "-" : row.getKey()));
				for (Object v : row.getValue()) line.append(" | ").append(v);
				out.println(line);
			}
			if (dd != null) runDD(testClass, test, dd, out);
			// a test frees the data of a run once its rows and detail rows are out
			test.freeTest();
			out.flush();
		}
		test.stopTest();
	}

	/**
	 * The 7th argument the <Measure>_dd methods get for the row of a descriptor: "+<descriptor>",
	 * "-" for none, or the one descriptor asked for (ddInfo, or eg.dd.info).
	 */
	public static String ddInfoFor(String descriptor) {
		String asked = System.getProperty("eg.dd.info");
		if (!ddInfo.equals("-")) return ddInfo;
		if (asked != null) return asked.startsWith("+") ? asked : "+" + asked;
		return descriptor.length() == 0 || descriptor.equals("-") ? "-" : "+" + descriptor;
	}

	/** Calls each <Measure>_dd(String x10, EgTest) method of dd and prints the rows it uploads. */
	private static void runDD(String testClass, EgTest test, EgTest_DD dd, java.io.PrintStream out) {
		for (Method m : dd.getClass().getMethods()) {
			Class<?>[] p = m.getParameterTypes();
			if (!m.getName().endsWith("_dd") || p.length != 11 || p[10] != EgTest.class) continue;
			String measure = m.getName().substring(0, m.getName().length() - 3);
			java.util.LinkedHashSet<String> infos = new java.util.LinkedHashSet<>();
			for (String d : test.getResults().keySet()) infos.add(ddInfoFor(d));
			if (infos.isEmpty()) infos.add(ddInfoFor("-"));
			// a row that the calls for several descriptors upload alike is printed once
			java.util.LinkedHashSet<Object> rows = new java.util.LinkedHashSet<>();
			for (String info : infos) {
				dd.uploaded.clear();
				try {
					m.invoke(dd, testClass, measure, test.targetHost, test.portNo, "-", "-", info, "-", "-", "-", test);
				} catch (Exception e) {
					Throwable t = e.getCause() != null ? e.getCause() : e;
					out.println("ERROR " + testClass + " " + measure + " | " + t);
				}
				rows.addAll(dd.uploaded);
			}
			for (Object row : rows) out.println("DD " + testClass + " " + measure + " | " + row);
		}
	}
}
