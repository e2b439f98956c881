import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The NFS jobs. This machine's kernel has no NFS client or server, so each job runs through
 * stubs/bin/nfs-standin: the NFS mounts are the lines of the mtab written here (their mount
 * points are real folders, which df measures), and nfsstat and nfsiostat print the counters and
 * figures written here.
 */
public class NfsJobsTest {
	static File dir = new File("target/nfs4").getAbsoluteFile();

	@BeforeEach
	void mounts() throws Exception {
		new File(dir, "rpc").mkdirs();
		for (String m : new String[] {"home", "data", "scratch"}) new File(dir, m).mkdirs();
		write("mtab", "filer1:/export/home " + dir + "/home nfs4 rw,vers=4.2 0 0\n"
				+ "filer2:/export/data " + dir + "/data nfs rw,vers=3 0 0\n"
				+ "filer3:/export/scratch " + dir + "/scratch nfs4 rw 0 0\n"
				+ "filer4:/export/gone /nonexistent/gone nfs4 rw 0 0\n/dev/vda / ext4 rw 0 0\n");
	}

	static void write(String file, String text) {
		try {
			Files.writeString(new File(dir, file).toPath(), text);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the job through the agent with the stand-ins; afterFirst runs once the first run's rows are out. */
	static List<String> run(int runs, Runnable afterFirst, String job, String... args) throws Exception {
		List<String> cmd = new ArrayList<>(Arrays.asList(new File("stubs/bin/nfs-standin").getAbsolutePath(), dir.getPath(),
				System.getProperty("java.home") + "/bin/java", "-cp", "target/classes", "-Deg.install.dir=install",
				"-Deg.runs=" + runs, "EgMainAgent", job, "-host", "localhost", "-period", "1"));
		cmd.addAll(Arrays.asList(args));
		ProcessBuilder pb = new ProcessBuilder(cmd);
		// NfsDirTest runs "java EgNfsCheck"
		pb.environment().put("CLASSPATH", new File("target/classes").getAbsolutePath());
		pb.environment().put("PATH", System.getProperty("java.home") + "/bin:" + System.getenv("PATH"));
		Process p = pb.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		List<String> lines = new ArrayList<>();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
			for (String l; (l = r.readLine()) != null;) {
				if (l.startsWith("RESULT") && afterFirst != null) {
					afterFirst.run();
					afterFirst = null;
				}
				lines.add(l);
			}
		}
		assertEquals(0, p.waitFor(), lines.toString());
		return lines;
	}

	static String[] row(List<String> out, String job, String descriptor) {
		String[] row = AgentRun.row(out, job, descriptor);
		assertNotNull(row, descriptor + " in " + out);
		return row;
	}

	/** The fields of the line df prints for a folder. */
	static String[] df(String flags, String folder) throws Exception {
		Process p = new ProcessBuilder("df", flags, folder).start();
		String[] lines = new String(p.getInputStream().readAllBytes()).split("\n");
		return lines[lines.length - 1].trim().split("\\s+");
	}

	@Test
	void clientRpc() throws Exception {
		write("rpc/nfs", "net 0 0 0 0\nrpc 1000 10 1000\nproc4 59 1 2\n");
		List<String> out = run(2, () -> write("rpc/nfs", "net 0 0 0 0\nrpc 1250 15 1250\nproc4 59 1 2\n"), "NfsLinuxClientRpcTest");
		// calls, retransmissions, no timeouts on Linux, retransmitted %
		assertArrayEquals(new String[] {"250.0", "5.0", "-5.0", "2.0"}, row(out, "NfsLinuxClientRpcTest", "-"));
	}

	@Test
	void clientRpcWithoutNfsMounts() throws Exception {
		write("mtab", "/dev/vda / ext4 rw 0 0\n");
		write("rpc/nfs", "net 0 0 0 0\nrpc 1000 10 1000\n");
		assertNull(AgentRun.row(run(1, null, "NfsLinuxClientRpcTest"), "NfsLinuxClientRpcTest", "-"));
	}

	@Test
	void serverRpc() throws Exception {
		String v3 = " 4 100 0 300 200 0 200 150 0 0 0 0 0 0 0 0 0 40 4 2 0 0\n";
		write("rpc/nfsd", "rc 0 0 0\nrpc 5000 7 1 2 4\nproc3 22" + v3 + "proc4 2 1 500\n");
		List<String> out = run(2, () -> write("rpc/nfsd", "rc 0 0 0\nrpc 5400 10 1 4 5\n"
				+ "proc2 18 0 10 0 0 20 0 10 0 0 0 0 0 0 0 0 0 0 0\nproc3 22" + v3.replace(" 300 ", " 500 ") + "proc4 2 1 600\n"),
				"NfsLinuxServerRpcTest");
		// calls, bad authentication, bad clients, NFS v2 and v3 calls, then the last four as % of the calls
		assertArrayEquals(new String[] {"400.0", "2.0", "1.0", "40.0", "200.0", "0.5", "0.25", "10.0", "50.0"},
				row(out, "NfsLinuxServerRpcTest", "-"));
	}

	@Test
	void rpcPercentagesWithoutCalls() throws Exception {
		// no calls between the runs: the percentages are -5, not NaN
		write("rpc/nfs", "net 0 0 0 0\nrpc 1000 10 1000\nproc4 59 1 2\n");
		assertArrayEquals(new String[] {"0.0", "0.0", "-5.0", "-5.0"}, row(run(2, null, "NfsLinuxClientRpcTest"), "NfsLinuxClientRpcTest", "-"));
		write("rpc/nfsd", "rc 0 0 0\nrpc 5000 7 1 2 4\nproc4 2 1 500\n");
		assertArrayEquals(new String[] {"0.0", "0.0", "0.0", "0.0", "0.0", "-5.0", "-5.0", "-5.0", "-5.0"},
				row(run(2, null, "NfsLinuxServerRpcTest"), "NfsLinuxServerRpcTest", "-"));
	}

	@Test
	void mountSpace() throws Exception {
		List<String> out = run(1, null, "NfsMountTest", "-exclude_file_systems", "*scratch*");
		String[] df = df("-k", dir + "/home");
		String[] r = row(out, "NfsMountTest", "filer1:/export/home");
		double used = Double.parseDouble(df[2]) / 1024, free = Double.parseDouble(df[3]) / 1024;
		assertEquals("100.0", r[0]);
		assertEquals(used + free, Double.parseDouble(r[1]), 1);
		assertEquals(used, Double.parseDouble(r[2]), 100);
		assertEquals(free, Double.parseDouble(r[3]), 100);
		assertEquals(100 * used / (used + free), Double.parseDouble(r[4]), 1);
		assertEquals("100.0", row(out, "NfsMountTest", "filer2:/export/data")[0]);
		// a mount point df cannot measure is unavailable
		assertArrayEquals(new String[] {"0.0", "-5.0", "-5.0", "-5.0", "-5.0"}, row(out, "NfsMountTest", "filer4:/export/gone"));
		assertNull(AgentRun.row(out, "NfsMountTest", "filer3:/export/scratch"));
	}

	@Test
	void linuxMountsByLocalFolder() throws Exception {
		List<String> out = run(1, null, "NfsLinuxMountTest", "-report_By_File_system", "local", "-exclude_file_systems",
				"filer2:/export/data");
		String[] df = df("-k", dir + "/scratch");
		String[] r = row(out, "NfsLinuxMountTest", dir + "/scratch");
		assertEquals("100.0", r[0]);
		assertEquals((Double.parseDouble(df[2]) + Double.parseDouble(df[3])) / 1024, Double.parseDouble(r[1]), 1);
		assertNotNull(AgentRun.row(out, "NfsLinuxMountTest", dir + "/home"));
		assertNull(AgentRun.row(out, "NfsLinuxMountTest", dir + "/data"));
	}

	@Test
	void mountChecksWithIoFigures() throws Exception {
		// filer1's mount has nfsiostat figures, filer2's none
		write("nfsiostat", "filer1:/export/home " + dir + "/home 12.5 0.25 4 16.25 4.125 1 25 1.5 2.25 0.01 0 0"
				+ " 8 64 8 0 0 3.5 4 0.02 1 12.5\n");
		List<String> out = run(1, null, "NfsDirTest", "-measurecount", "16", "-timeout", "10", "-exclude_directory", "*scratch");
		// availability, inodes used % (df -Pi), then ops/s and backlog, read and write: ops/s, kB/s,
		// kB/op, retransmissions, RTT and execution time in s
		String inodes = Double.parseDouble(df("-Pi", dir + "/home")[4].replace("%", "")) + "";
		assertArrayEquals(new String[] {"100.0", inodes, "12.5", "0.25", "4.0", "16.25", "4.125", "1.0", "0.0015", "0.00225",
				"8.0", "64.0", "8.0", "0.0", "0.0035", "0.004"}, row(out, "NfsDirTest", "filer1@" + dir + "/home"));
		String[] data = row(out, "NfsDirTest", "filer2@" + dir + "/data");
		assertEquals(16, data.length);
		assertEquals("-5.0", data[15]);
		// a mount point df cannot reach is unavailable
		assertEquals("0.0", row(out, "NfsDirTest", "filer4@/nonexistent/gone")[0]);
		assertNull(AgentRun.row(out, "NfsDirTest", "filer3@" + dir + "/scratch"));
	}
}
