import static org.junit.jupiter.api.Assertions.*;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.jupiter.api.Test;

/**
 * This host's TCP and UDP jobs, checked against /proc/net/snmp and the test's own loopback
 * traffic: connections held to a listener on a loopback address no one else uses, and, while the
 * jobs run, connections opened and closed and datagrams sent on another.
 */
public class TcpUdpJobsTest {

	static class Traffic implements AutoCloseable {
		final String held;
		final List<Socket> sockets = new ArrayList<>();
		final ServerSocket server, churnServer;
		final DatagramSocket udpIn, udpOut;
		volatile boolean stop;
		final Thread churn;

		Traffic(int connections) throws Exception {
			String net = "127." + (10 + new Random().nextInt(200)) + "." + new Random().nextInt(250) + ".";
			held = net + "1";
			InetAddress h = InetAddress.getByName(held), o = InetAddress.getByName(net + "2");
			server = new ServerSocket(0, 50, h);
			for (int i = 0; i < connections; i++) {
				sockets.add(new Socket(h, server.getLocalPort(), h, 0));
				sockets.add(server.accept());
			}
			churnServer = new ServerSocket(0, 50, o);
			udpIn = new DatagramSocket(0, o);
			udpIn.setSoTimeout(1000);
			udpOut = new DatagramSocket(0, o);
			churn = new Thread(() -> {
				while (!stop) {
					try (Socket c = new Socket(o, churnServer.getLocalPort()); Socket a = churnServer.accept()) {
						c.getOutputStream().write(1);
						a.getInputStream().read();
						udpOut.send(new DatagramPacket(new byte[8], 8, o, udpIn.getLocalPort()));
						udpIn.receive(new DatagramPacket(new byte[8], 8));
						Thread.sleep(20);
					} catch (Exception e) {
						// the next round tries again
					}
				}
			});
			churn.start();
		}

		public void close() throws Exception {
			stop = true;
			churn.join();
			for (Socket s : sockets) s.close();
			server.close();
			churnServer.close();
			udpIn.close();
			udpOut.close();
		}
	}

	/** A protocol's counters in /proc/net/snmp by name. */
	static Map<String, Long> snmp(String proto) throws Exception {
		List<String> l = Files.readAllLines(Paths.get("/proc/net/snmp"));
		Map<String, Long> m = new HashMap<>();
		for (int i = 0; i + 1 < l.size(); i++) {
			if (!l.get(i).startsWith(proto + ": ")) continue;
			String[] names = l.get(i).split("\\s+"), values = l.get(i + 1).split("\\s+");
			for (int k = 1; k < names.length; k++) m.put(names[k], Long.parseLong(values[k]));
			break;
		}
		return m;
	}

	static long delta(Map<String, Long> a, Map<String, Long> b, String name) {
		return b.get(name) - a.get(name);
	}

	static void assertRate(double rate, long most, String what) {
		// a rate over a second or more of a counter that rose by most, and rose
		assertTrue(rate > 0 && rate <= most, what + " " + rate + " of " + most);
	}

	@Test
	void connections() throws Exception {
		try (Traffic t = new Traffic(3)) {
			Map<String, Long> a = snmp("Tcp");
			List<String> out = AgentRun.run("TcpTest", 2, "-host", "localhost", "-period", "1", "-Show_top", "1000");
			Map<String, Long> b = snmp("Tcp");
			// incoming and outgoing connections/s, established connections, two drop counts (0)
			List<double[]> rows = NetworkJobsTest.rows(out, "TcpTest", "-");
			assertEquals(-5, rows.get(0)[0]);
			assertEquals(-5, rows.get(0)[1]);
			assertRate(rows.get(1)[0], delta(a, b, "PassiveOpens"), "incoming");
			assertRate(rows.get(1)[1], delta(a, b, "ActiveOpens"), "outgoing");
			assertTrue(rows.get(1)[2] >= 6, "established " + rows.get(1)[2]);
			assertEquals(0, rows.get(1)[3] + rows.get(1)[4]);
			// the remote hosts by their established connections: both ends of the held three
			assertTrue(AgentRun.ddRows(out, "TcpTest", "Current_connections").contains(t.held + "#~#6"), out.toString());
		}
	}

	@Test
	void portsInUse() throws Exception {
		try (Traffic t = new Traffic(3)) {
			List<String> out = AgentRun.run("TcpNewPortTest", 1, "-host", "localhost");
			String[] range = Files.readAllLines(Paths.get("/proc/sys/net/ipv4/ip_local_port_range")).get(0).trim().split("\\s+");
			// ports in use, local port range size, free ports, % in use
			double[] v = NetworkJobsTest.rows(out, "TcpNewPortTest", "-").get(0);
			assertTrue(v[0] >= 4, "the listener's and the three clients' ports: " + v[0]);
			assertEquals(Long.parseLong(range[1]) - Long.parseLong(range[0]), v[1]);
			assertEquals(v[1] - v[0], v[2]);
			assertEquals(v[0] * 100 / v[1], v[3], 1e-9);
			List<String> dd = AgentRun.ddRows(out, "TcpNewPortTest", "PortsinUse");
			for (int i = 0; i < t.sockets.size(); i++) {
				Socket s = t.sockets.get(i);
				String row = "#~#" + t.held + ":" + s.getLocalPort() + "#~#" + t.held + ":" + s.getPort() + "#~#ESTABLISHED";
				assertTrue(dd.contains("tcp" + row) || dd.contains("tcp6" + row), row + " in " + dd);
			}
		}
	}

	@Test
	void portRangeOfOtherWidths() throws Exception {
		List<String> out = NetworkJobsTest.isolated("echo 1024 65535 > /proc/sys/net/ipv4/ip_local_port_range", null, 1,
				"TcpNewPortTest", "-host", "localhost");
		assertArrayEquals(new double[] {0, 64511, 64511, 0}, NetworkJobsTest.rows(out, "TcpNewPortTest", "-").get(0));
	}

	/** A test's rows of two runs a second apart during the test's traffic; how the protocol's counters rose meanwhile. */
	static List<double[]> duringTraffic(String test, String proto, Map<String, Long> rose) throws Exception {
		try (Traffic t = new Traffic(0)) {
			Map<String, Long> a = snmp(proto);
			List<String> out = AgentRun.run(test, 2, "-host", "localhost", "-period", "1");
			Map<String, Long> b = snmp(proto);
			for (String k : a.keySet()) rose.put(k, b.get(k) - a.get(k));
			return NetworkJobsTest.rows(out, test, "-");
		}
	}

	@Test
	void segments() throws Exception {
		Map<String, Long> rose = new HashMap<>();
		List<double[]> rows = duringTraffic("TcpTrafficTest", "Tcp", rose);
		// segments received/s, sent/s, retransmitted/s, % retransmitted
		assertArrayEquals(new double[] {-5, -5, -5, 0}, rows.get(0));
		double[] v = rows.get(1);
		assertRate(v[0], rose.get("InSegs"), "received");
		assertRate(v[1], rose.get("OutSegs"), "sent");
		assertTrue(v[2] >= 0 && v[2] <= rose.get("RetransSegs"), "retransmitted " + v[2]);
		assertEquals(v[2] / v[1] * 100, v[3], 1e-9);
	}

	@Test
	void datagrams() throws Exception {
		Map<String, Long> rose = new HashMap<>();
		List<double[]> rows = duringTraffic("UdpTest", "Udp", rose);
		// the first run only takes the counters
		assertEquals(1, rows.size());
		// datagrams received (to a port or none)/s, sent/s, receive errors/s
		assertRate(rows.get(0)[0], rose.get("InDatagrams") + rose.get("NoPorts"), "received");
		assertRate(rows.get(0)[1], rose.get("OutDatagrams"), "sent");
		assertTrue(rows.get(0)[2] >= 0 && rows.get(0)[2] <= rose.get("InErrors"), "errors " + rows.get(0)[2]);
	}
}
