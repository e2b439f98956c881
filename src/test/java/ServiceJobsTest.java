import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

/**
 * This host's RPC programs (its rpcbind), a systemd host's services (the systemctl stand-in
 * prints the unit list written here) and the kernel tables (the sar stand-in reports this host's
 * /proc/sys/fs figures).
 */
public class ServiceJobsTest {

	@Test
	void rpcPorts() throws Exception {
		String started = null;
		if (Host.lines("rpcinfo -p 127.0.0.1 2>/dev/null").isEmpty()) {
			Host.out("rpcbind");
			started = Host.out("pgrep -x -n rpcbind");
		}
		try {
			// program, version, protocol, port, service
			TreeSet<String> ports = new TreeSet<>();
			List<String> rpc = Host.lines("rpcinfo -p 127.0.0.1");
			for (String l : rpc.subList(1, rpc.size())) ports.add(l.trim().split("\\s+")[3]);
			assertTrue(ports.contains("111"), rpc.toString());
			String free = "1";
			while (ports.contains(free)) free += "1";
			List<String> out = AgentRun.run("RPCPortTest", 1, "-host", "127.0.0.1", "-RPCPorts", String.join(",", ports) + "," + free);
			for (String p : ports) assertArrayEquals(new String[] {"100.0"}, AgentRun.row(out, "RPCPortTest", p), p);
			assertArrayEquals(new String[] {"0.0"}, AgentRun.row(out, "RPCPortTest", free));
		} finally {
			if (started != null) Host.out("kill " + started);
		}
	}

	@Test
	void serviceStates() throws Exception {
		StubData.write("systemctl", "list-units --all --type=service --no-pager", String.join("\n",
				"  UNIT                  LOAD   ACTIVE       SUB          DESCRIPTION",
				"  cron.service          loaded active       running      Regular background program processing daemon",
				"  getty@tty1.service    loaded activating   auto-restart Getty on tty1",
				"\u25cf nfs-server.service    loaded failed       failed       NFS server and services",
				"  rpcbind.service       loaded reloading    exited       RPC bind portmap service",
				"  ssh.service           loaded inactive     dead         OpenBSD Secure Shell server",
				"  systemd-fsck.service  loaded deactivating stop-sigterm File System Check",
				"",
				"LOAD   = Reflects whether the unit definition was properly loaded.",
				"6 loaded units listed.", ""));
		List<String> out, spaced;
		try {
			out = AgentRun.run("UnixSerStatusTest", 1, "-host", "localhost", "-Servicename",
					"cron.service,getty@tty1.service,nfs-server.service,RPCBind.service,ssh.service,systemd-fsck.service,x.service");
			spaced = AgentRun.run("UnixSerStatusTest", 1, "-host", "localhost", "-Servicename", "cron.service, ssh.service");
		} finally {
			StubData.clear("systemctl");
		}
		// active state (active 100 ... failed 0) and sub state (running 9 ... failed 0); -5: not listed
		String[][] expected = {{"cron.service", "100.0", "9.0"}, {"getty@tty1.service", "80.0", "5.0"},
				{"nfs-server.service", "0.0", "0.0"}, {"RPCBind.service", "90.0", "2.0"}, {"ssh.service", "10.0", "1.0"},
				{"systemd-fsck.service", "20.0", "3.0"}, {"x.service", "-5.0", "-5.0"}};
		for (String[] e : expected) assertArrayEquals(Arrays.copyOfRange(e, 1, 3), AgentRun.row(out, "UnixSerStatusTest", e[0]), e[0]);
		assertEquals(expected.length, out.stream().filter(l -> l.startsWith("RESULT")).count());
		// a space after the comma is not part of the name
		assertArrayEquals(new String[] {"10.0", "1.0"}, AgentRun.row(spaced, "UnixSerStatusTest", "ssh.service"));
	}

	/** In use: allocated file handles and inodes less the free ones (file-nr, inode-nr), and file-max. */
	static long[] fs() throws Exception {
		long[] f = Arrays.stream(Files.readAllLines(Paths.get("/proc/sys/fs/file-nr")).get(0).trim().split("\\s+")).mapToLong(Long::parseLong).toArray();
		long[] i = Arrays.stream(Files.readAllLines(Paths.get("/proc/sys/fs/inode-nr")).get(0).trim().split("\\s+")).mapToLong(Long::parseLong).toArray();
		return new long[] {f[0] - f[1], i[0] - i[1], f[2]};
	}

	@Test
	void kernelTables() throws Exception {
		long[] a = fs();
		List<String> out = AgentRun.run("UnixTablesTest", 1, "-host", "localhost");
		long[] b = fs();
		double[] v = Arrays.stream(AgentRun.row(out, "UnixTablesTest", "-")).mapToDouble(Double::parseDouble).toArray();
		// inode table size (3), file table size (6), total file table size (7), file table usage % (8)
		List<Double> others = new ArrayList<>();
		for (int k : new int[] {0, 1, 2, 4, 5, 9, 10, 11}) others.add(v[k]);
		assertEquals(List.of(-5.0, -5.0, -5.0, -5.0, -5.0, -5.0, -5.0, -5.0), others);
		// figures that move with whatever else runs
		assertEquals(a[1], v[3], Math.abs(b[1] - a[1]) + a[1] * 0.2 + 20, "inodes");
		assertEquals(a[0], v[6], Math.abs(b[0] - a[0]) + a[0] * 0.2 + 20, "files");
		assertEquals(v[6] * 100 / a[2], v[8], 0.00005);
		assertEquals(v[8] > 0 ? (long) (v[6] * 100 / v[8]) : -5, v[7]);
	}
}
