import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The agent's start and its settings, read once from system properties.
 *
 * Usage: java -Deg.install.dir=<dir> -Deg.runs=<n> EgMainAgent <TestClass> <the test's args>
 *
 * Creates the test by its class name, runs it n times (default 1), one test period apart (the
 * test's "-period <seconds>" arg), and prints each run's rows as
 * "RESULT <test> | <descriptor> | <value> | ...". After each run, when <TestClass>_DD exists, it
 * calls its <Measure>_dd methods with the test and prints each uploaded row as
 * "DD <test> <measure> | <row>".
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
				StringBuilder line = new StringBuilder("RESULT " + testClass + " | " + row.getKey());
				for (Object v : row.getValue()) line.append(" | ").append(v);
				out.println(line);
			}
			if (dd != null) runDD(testClass, test, dd, out);
			out.flush();
		}
		test.stopTest();
		test.freeTest();
	}

	/**
	 * Calls each <Measure>_dd(String x10, EgTest) method of dd and prints the rows it uploads. For
	 * a test with descriptors, the method is called once per descriptor, given as "+<descriptor>"
	 * in its 7th argument.
	 */
	private static void runDD(String testClass, EgTest test, EgTest_DD dd, java.io.PrintStream out) {
		ArrayList<String> targets = new ArrayList<>();
		for (String descriptor : test.getResults().keySet()) if (!descriptor.equals("-")) targets.add("+" + descriptor);
		if (targets.isEmpty()) targets.add("-");
		for (Method m : dd.getClass().getMethods()) {
			Class<?>[] p = m.getParameterTypes();
			if (!m.getName().endsWith("_dd") || p.length != 11 || p[10] != EgTest.class) continue;
			String measure = m.getName().substring(0, m.getName().length() - 3);
			dd.uploaded.clear();
			for (String target : targets) {
				try {
					m.invoke(dd, testClass, measure, test.targetHost, test.portNo, "-", "-", target, "-", "-", "-", test);
				} catch (Exception e) {
					Throwable t = e.getCause() != null ? e.getCause() : e;
					out.println("ERROR " + testClass + " " + measure + " | " + t);
				}
			}
			for (Object row : dd.uploaded) out.println("DD " + testClass + " " + measure + " | " + row);
		}
	}
}
