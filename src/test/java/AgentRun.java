import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/** Runs a test through the agent's start and returns the lines it prints. */
public class AgentRun {
	public static List<String> run(String testClass, int runs, String... args) throws Exception {
		return run(testClass, runs, (Between) null, args);
	}

	/** What a test changes between two runs. */
	public interface Between {
		void run() throws Exception;
	}

	/** As run, calling between once the first run's rows are out, before the next run starts. */
	public static List<String> run(String testClass, int runs, Between between, String... args) throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream out = new PrintStream(buf) {
			boolean done;

			@Override
			public void flush() {
				super.flush();
				if (!done && between != null) {
					done = true;
					try {
						between.run();
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			}
		};
		EgMainAgent.run(testClass, args, runs, out);
		List<String> lines = new ArrayList<>();
		for (String l : buf.toString().split("\n")) if (l.length() > 0) lines.add(l);
		return lines;
	}

	/** The values of the last RESULT row for a descriptor, or null. */
	public static String[] row(List<String> lines, String testClass, String descriptor) {
		String[] found = null;
		for (String l : lines) {
			String[] f = l.split(" \\| ", -1);
			if (f[0].equals("RESULT " + testClass) && f.length > 1 && f[1].equals(descriptor)) {
				found = java.util.Arrays.copyOfRange(f, 2, f.length);
			}
		}
		return found;
	}

	/** The rows printed by the DD of a measure. */
	public static List<String> ddRows(List<String> lines, String testClass, String measure) {
		List<String> rows = new ArrayList<>();
		String head = "DD " + testClass + " " + measure + " | ";
		for (String l : lines) if (l.startsWith(head)) rows.add(l.substring(head.length()));
		return rows;
	}
}
