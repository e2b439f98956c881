import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What this machine shows, for the host job tests: command output, /proc figures, processes. */
class Host {
	/** The output lines of a shell command line. */
	static List<String> lines(String cmd) throws Exception {
		Process p = new ProcessBuilder("/bin/sh", "-c", cmd).redirectErrorStream(false).start();
		String out = new String(p.getInputStream().readAllBytes());
		p.waitFor();
		List<String> lines = new ArrayList<>();
		for (String l : out.split("\n")) if (l.trim().length() > 0) lines.add(l);
		return lines;
	}

	static String out(String cmd) throws Exception {
		return String.join("\n", lines(cmd)).trim();
	}

	/** Starts a shell command line in the background; the caller destroys it. */
	static Process spawn(String cmd) throws Exception {
		return new ProcessBuilder("/bin/sh", "-c", cmd).redirectOutput(ProcessBuilder.Redirect.DISCARD)
				.redirectError(ProcessBuilder.Redirect.DISCARD).start();
	}

	/** Stops a spawned command line and what it started. */
	static void kill(Process p) {
		p.descendants().forEach(ProcessHandle::destroyForcibly);
		p.destroyForcibly();
	}

	/** A /proc/meminfo value in kB. */
	static double meminfo(String key) throws Exception {
		for (String l : Files.readAllLines(Paths.get("/proc/meminfo")))
			if (l.startsWith(key + ":")) return Double.parseDouble(l.split("\\s+")[1]);
		return -1;
	}

	/** The "cpu" line of /proc/stat: user nice system idle iowait irq softirq steal. */
	static long[] cpu() throws Exception {
		String[] f = Files.readAllLines(Paths.get("/proc/stat")).get(0).trim().split("\\s+");
		return Arrays.stream(f, 1, 9).mapToLong(Long::parseLong).toArray();
	}

	/** Percent of CPU time between two cpu() samples spent in the given columns. */
	static double share(long[] a, long[] b, int... cols) {
		long total = 0, part = 0;
		for (int i = 0; i < a.length; i++) total += b[i] - a[i];
		for (int c : cols) part += b[c] - a[c];
		return total == 0 ? 0 : part * 100.0 / total;
	}

	/** ps's user and args of a pid, or null when it has gone. */
	static String[] ps(String pid) throws Exception {
		String user = out("ps -o user= -p " + pid);
		String args = out("ps -ww -o args= -p " + pid);
		return user.length() == 0 ? null : new String[] {user, args};
	}

	static double d(String s) {
		return Double.parseDouble(s);
	}
}
