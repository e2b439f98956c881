import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

/**
 * This host's reachability, interface traffic and error, and IP configuration jobs, checked
 * against /proc/net/dev, ip, lshw and resolv.conf. Faults of the paths this host does not take
 * (no replies, a down interface after an up one) are shown in a network namespace of their own.
 */
public class NetworkJobsTest {

	/** /proc/net/dev: interface to its 16 counters (rx bytes, packets, errs ... tx bytes, packets, errs, drop, fifo, colls ...). */
	static Map<String, long[]> dev() throws Exception {
		Map<String, long[]> m = new HashMap<>();
		for (String l : Files.readAllLines(Paths.get("/proc/net/dev"))) {
			if (l.indexOf(':') < 0 || l.contains("|")) continue;
			String[] f = l.substring(l.indexOf(':') + 1).trim().split("\\s+");
			m.put(l.substring(0, l.indexOf(':')).trim(), Arrays.stream(f).mapToLong(Long::parseLong).toArray());
		}
		return m;
	}

	/** The up interfaces other than the loopback, by their flags. */
	static TreeSet<String> upInterfaces() throws Exception {
		TreeSet<String> up = new TreeSet<>();
		for (String i : dev().keySet()) {
			int flags = Integer.decode(Files.readString(Paths.get("/sys/class/net", i, "flags")).trim());
			if ((flags & 1) != 0 && (flags & 8) == 0) up.add(i);
		}
		return up;
	}

	/** The value rows a test printed for a descriptor, one per run. */
	static List<double[]> rows(List<String> lines, String test, String descriptor) {
		List<double[]> rows = new ArrayList<>();
		String head = "RESULT " + test + " | " + descriptor + " | ";
		for (String l : lines)
			if (l.startsWith(head)) rows.add(Arrays.stream(l.substring(head.length()).split(" \\| ")).mapToDouble(Double::parseDouble).toArray());
		return rows;
	}

	static TreeSet<String> descriptors(List<String> lines, String test) {
		TreeSet<String> d = new TreeSet<>();
		for (String l : lines) if (l.startsWith("RESULT " + test + " | ")) d.add(l.split(" \\| ")[1]);
		return d;
	}

	/** The interfaces the broadcaster sends on. */
	static TreeSet<String> broadcasting() throws Exception {
		TreeSet<String> b = new TreeSet<>();
		for (NetworkInterface n : java.util.Collections.list(NetworkInterface.getNetworkInterfaces()))
			for (InterfaceAddress a : n.getInterfaceAddresses())
				if (n.isUp() && !n.isLoopback() && a.getBroadcast() != null) b.add(n.getName());
		return b;
	}

	/** Broadcasts on each up interface's IPv4 subnet until stopped, so they send packets. */
	static Thread broadcaster(boolean[] stop) {
		Thread t = new Thread(() -> {
			try (DatagramSocket s = new DatagramSocket()) {
				s.setBroadcast(true);
				while (!stop[0]) {
					for (NetworkInterface n : java.util.Collections.list(NetworkInterface.getNetworkInterfaces()))
						for (InterfaceAddress a : n.getInterfaceAddresses())
							if (n.isUp() && !n.isLoopback() && a.getBroadcast() != null)
								s.send(new DatagramPacket(new byte[64], 64, a.getBroadcast(), 9));
					Thread.sleep(20);
				}
			} catch (Exception e) {
				// no interface to broadcast on
			}
		});
		t.start();
		return t;
	}

	/**
	 * The agent started in network and mount namespaces of its own after the shell commands of setup, with
	 * the given PATH (null: this one); the RESULT, DD and ERROR lines it prints.
	 */
	static List<String> isolated(String setup, String path, int runs, String... args) throws Exception {
		List<String> cmd = new ArrayList<>(Arrays.asList("unshare", "-mn", "sh", "-c", setup + " && exec \"$@\"", "sh",
				System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-Deg.install.dir=" + System.getProperty("eg.install.dir"), "-Deg.runs=" + runs, "EgMainAgent"));
		cmd.addAll(Arrays.asList(args));
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD);
		if (path != null) pb.environment().put("PATH", path);
		Process p = pb.start();
		List<String> lines = new ArrayList<>();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
			for (String l; (l = r.readLine()) != null;) if (l.matches("(RESULT|DD|ERROR) .*")) lines.add(l);
		}
		assertEquals(0, p.waitFor(), "agent in a namespace: " + lines);
		return lines;
	}

	@Test
	void pingLoopbackV4AndV6() throws Exception {
		List<String> out = AgentRun.run("NetworkTest", 1, "-host", "127.0.0.1", "-packetCount", "3", "-timeout", "1",
				"-targets", "v4:127.0.0.1|v6:::1");
		for (String target : new String[] {"v4", "v6"}) {
			// average delay, minimum delay (s), packet loss %, availability
			double[] v = rows(out, "NetworkTest", target).get(0);
			assertTrue(v[1] > 0 && v[1] <= v[0] && v[0] < 1, target + " " + Arrays.toString(v));
			assertEquals(0, v[2]);
			assertEquals(100, v[3]);
		}
	}

	@Test
	void pingWithoutRepliesOrAddress() throws Exception {
		// the namespace's loopback is down: fping's packets get no reply; the name resolves nowhere
		List<String> out = isolated("true", null, 1, "NetworkTest", "-host", "127.0.0.1", "-packetCount", "2",
				"-targets", "down:127.0.0.1|bad:nohost.invalid");
		assertArrayEquals(new double[] {-1, -1, 100, 0}, rows(out, "NetworkTest", "down").get(0));
		assertArrayEquals(new double[] {-1, -1, -1, -1}, rows(out, "NetworkTest", "bad").get(0));
		assertTrue(out.contains("ERROR NetworkTest | Execution of fping failed for this target nohost.invalid"), out.toString());
	}

	@Test
	void packetRates() throws Exception {
		Map<String, long[]> before = dev();
		boolean[] stop = {false};
		Thread sender = broadcaster(stop);
		List<String> out;
		try {
			out = AgentRun.run("NetworkTrafficTest", 2, "-host", "localhost", "-period", "1");
		} finally {
			stop[0] = true;
			sender.join();
		}
		Map<String, long[]> after = dev();
		// ifconfig lists the up interfaces; the loopback is left out
		assertEquals(upInterfaces(), descriptors(out, "NetworkTrafficTest"));
		for (String i : upInterfaces()) {
			List<double[]> r = rows(out, "NetworkTrafficTest", i);
			assertArrayEquals(new double[] {-5, -5}, r.get(0));
			// packets in and out per second over a second or more
			long rx = after.get(i)[1] - before.get(i)[1], tx = after.get(i)[9] - before.get(i)[9];
			assertTrue(r.get(1)[0] >= 0 && r.get(1)[0] <= rx, i + " in " + r.get(1)[0] + " of " + rx);
			assertTrue(r.get(1)[1] > (broadcasting().contains(i) ? 0 : -1) && r.get(1)[1] <= tx, i + " out " + r.get(1)[1] + " of " + tx);
		}
	}

	@Test
	void trafficAndErrorsFromIfconfig() throws Exception {
		Map<String, long[]> before = dev();
		boolean[] stop = {false};
		Thread sender = broadcaster(stop);
		List<String> out;
		try {
			out = AgentRun.run("WinNetworkTrafficTest", 2, "-host", "localhost", "-period", "1");
		} finally {
			stop[0] = true;
			sender.join();
		}
		Map<String, long[]> after = dev();
		// every interface that moved bytes, but lo
		TreeSet<String> moved = new TreeSet<>();
		for (String i : before.keySet()) if (!i.equals("lo") && before.get(i)[0] + before.get(i)[8] > 0) moved.add(i);
		assertEquals(moved, descriptors(out, "WinNetworkTrafficTest"));
		double mbit = 8.0 / 1024 / 1024;
		for (String i : moved) {
			List<double[]> r = rows(out, "WinNetworkTrafficTest", i);
			assertArrayEquals(new double[] {-5, -5, -5, -5, -5, -5, -5}, r.get(0));
			// Mbit/s in and out; then -5 for the bandwidths; the RX and the TX error increase
			double[] v = r.get(1);
			long[] a = after.get(i), b = before.get(i);
			assertTrue(v[0] >= 0 && v[0] <= (a[0] - b[0]) * mbit, i + " in " + v[0]);
			assertTrue(v[1] > (broadcasting().contains(i) ? 0 : -1) && v[1] <= (a[8] - b[8]) * mbit, i + " out " + v[1]);
			assertArrayEquals(new double[] {-5, -5, -5}, Arrays.copyOfRange(v, 2, 5));
			assertTrue(v[5] >= 0 && v[5] <= a[2] - b[2] && v[6] >= 0 && v[6] <= a[10] - b[10], Arrays.toString(v));
		}
	}

	@Test
	void downInterfaceAfterAnUpOne() throws Exception {
		// "ip -s link" (no ifconfig on this PATH) lists the up pair egv1, egv0, then the down egw1, egw0
		List<String> out = isolated("ip link add egv0 type veth peer name egv1 && ip link add egw0 type veth peer name egw1"
				+ " && ip link set egv0 up && ip link set egv1 up && ip addr add 169.254.77.1/24 dev egv0"
				+ " && { fping -q -c 1 -t 100 169.254.77.2; true; }", "/usr/bin:/bin", 1, "WinNetworkTrafficTest", "-host", "localhost");
		// egw1's counters must not take egv0's place
		assertEquals(new TreeSet<>(List.of("egv0@egv1", "egv1@egv0")), descriptors(out, "WinNetworkTrafficTest"));
	}

	@Test
	void interfaceErrors() throws Exception {
		Map<String, long[]> before = dev();
		List<String> out = AgentRun.run("NetworkErrorTest", 2, "-host", "localhost", "-period", "1");
		Map<String, long[]> after = dev();
		// netstat -ie lists the up interfaces; the loopback is left out
		assertEquals(upInterfaces(), descriptors(out, "NetworkErrorTest"));
		for (String i : upInterfaces()) {
			List<double[]> r = rows(out, "NetworkErrorTest", i);
			assertArrayEquals(new double[] {-5, -5, -5}, r.get(0));
			// RX errors, TX errors, collisions: their increase
			long[] a = after.get(i), b = before.get(i);
			long[] most = {a[2] - b[2], a[10] - b[10], a[13] - b[13]};
			for (int k = 0; k < 3; k++) assertTrue(r.get(1)[k] >= 0 && r.get(1)[k] <= most[k], i + " " + Arrays.toString(r.get(1)));
		}
	}

	@Test
	void ipSettings() throws Exception {
		List<String> out = AgentRun.run("IpSettings_cf", 1, "-host", "localhost");
		TreeSet<String> withV4 = new TreeSet<>();
		List<String> dns = new ArrayList<>();
		for (String l : Host.lines("grep '^nameserver [0-9.]*$' /etc/resolv.conf")) dns.add(l.substring(11).trim());
		// the gateways of the routes flagged up and gateway only ("UG")
		Set<String> gateways = new TreeSet<>();
		for (String l : Files.readAllLines(Paths.get("/proc/net/route"))) {
			String[] f = l.trim().split("\\s+");
			if (f[3].equals("0003")) {
				long g = Long.parseLong(f[2], 16);
				gateways.add((g & 255) + "." + (g >> 8 & 255) + "." + (g >> 16 & 255) + "." + (g >> 24));
			}
		}
		for (String l : Host.lines("ip -4 -o addr show")) {
			// "2: eth0    inet 192.0.2.2/24 brd ... scope global eth0"
			String[] f = l.trim().split("\\s+");
			if (f[1].equals("lo")) continue;
			withV4.add(f[1]);
			String[] v = AgentRun.row(out, "IpSettings_cf", f[1]);
			int bits = Integer.parseInt(f[3].substring(f[3].indexOf('/') + 1));
			long mask = bits == 0 ? 0 : 0xffffffffL << (32 - bits) & 0xffffffffL;
			String dotted = (mask >> 24) + "." + (mask >> 16 & 255) + "." + (mask >> 8 & 255) + "." + (mask & 255);
			assertEquals(Files.readString(Paths.get("/sys/class/net", f[1], "address")).trim().toUpperCase(), v[1]);
			assertEquals(f[3].substring(0, f[3].indexOf('/')), v[4]);
			assertEquals(dotted, v[5]);
			assertEquals(gateways.isEmpty() ? Set.of("-") : gateways, Set.of(v[6].split(", ")));
			assertEquals(dns.isEmpty() ? Set.of("-") : new TreeSet<>(dns), new TreeSet<>(Arrays.asList(v[8].split(", "))));
		}
		assertEquals(withV4, descriptors(out, "IpSettings_cf"));
	}

	@Test
	void ipSettingsFromIpAddr() throws Exception {
		// ifconfig fails here, so "ip addr" gives the interfaces: the mask comes from the prefix length
		List<String> out = isolated("mount --bind /dev/null /usr/sbin/ifconfig && ip link add egv0 type veth peer name egv1"
				+ " && ip addr add 169.254.77.1/20 dev egv0", null, 1, "IpSettings_cf", "-host", "localhost");
		String[] v = AgentRun.row(out, "IpSettings_cf", "egv0@egv1");
		assertEquals("169.254.77.1", v[4]);
		assertEquals("255.255.240.0", v[5]);
	}

	@Test
	void dhcpFlagFromTheTopOfALongInterfacesFile() throws Exception {
		List<String> out = isolated("mkdir -p /etc/network && mount -t tmpfs none /etc/network && { echo 'iface egv0 inet dhcp'; seq -f '# line %g' 12; }"
				+ " > /etc/network/interfaces && ip link add egv0 type veth peer name egv1 && ip addr add 169.254.77.1/20 dev egv0",
				null, 1, "IpSettings_cf", "-host", "localhost");
		assertEquals("Yes", AgentRun.row(out, "IpSettings_cf", "egv0")[2]);
	}

	@Test
	void adapters() throws Exception {
		List<String> out = AgentRun.run("NwAdapterTest_cf", 1, "-host", "localhost");
		String lshw = Host.out("lshw -class network");
		TreeSet<String> up = new TreeSet<>();
		for (String l : Host.lines("ip -o link show")) {
			String name = l.split(":")[1].trim();
			if (!l.contains(" state UP ") || name.equals("lo")) continue;
			up.add(name);
			String[] v = AgentRun.row(out, "NwAdapterTest_cf", name);
			assertEquals("RUNNING", v[0]);
			assertEquals(Files.readString(Paths.get("/sys/class/net", name, "address")).trim(), v[1]);
			// the vendor lshw gives for the adapter with that logical name
			int at = lshw.indexOf("logical name: " + name + "\n");
			assertEquals(at > 0 && lshw.lastIndexOf("vendor: ", at) > 0, !v[2].equals("-"), lshw);
			if (!v[2].equals("-")) assertTrue(lshw.contains("vendor: " + v[2] + "\n"), v[2]);
		}
		assertEquals(up, descriptors(out, "NwAdapterTest_cf"));
	}
}
