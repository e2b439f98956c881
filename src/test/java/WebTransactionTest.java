import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The PHP and .NET Core web-transaction tests, fed by the profiler stand-in (stubs/java/
 * ProfilerStub) on the agent's profiler port (install/agent/config/eg_PHPBtm.ini), and the
 * PHP-FPM access-log parser on a real php-fpm's log.
 */
public class WebTransactionTest {
	static final String READY = "eG_PHP_Monitor_Ready;=;";
	static final String UA_PC = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36";
	static final String UA_PHONE = "Mozilla/5.0 (iPhone; CPU iPhone OS 17_2 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/17.2 Mobile/15E148 Safari/604.1";

	@TempDir
	File tmp;

	static String[] phpArgs(String port, String period) {
		return new String[] {"-host", "web01", "-port", port, "-Max_Healthy_URLs_Per_Test_Period", "10",
				"-Max_Slow_URLs_Per_Test_Period", "10", "-Max_Stalled_URLs_Per_Test_Period", "10",
				"-Max_Error_URLs_Per_Test_Period", "10", "-URL_Segments", "3", "-Slow_URL_Threshold", "4000",
				"-Stalled_URL_Threshold", "60000", "-Filtered_URL_Patterns", "none", "-Healthy_URL_Trace", "true",
				"-Method_Exec_CutOff", "10", "-SQL_Exec_CutOff", "0", "-Max_Sql_Queries_Per_Transaction", "100",
				"-Show_cookies", "true", "-Show_headers", "false", "-Max_Grouped_Urls_Per_Measure_Period", "50",
				"-Mask_Public_IP", "yes", "-period", period};
	}

	static String[] dotNetArgs(String port) {
		return new String[] {"-host", "web02", "-port", port, "-servertype", "Kestrel", "-Healthy_URL_Trace", "no",
				"-Slow_URL_Threshold", "4000", "-Stalled_URL_Threshold", "60000", "-period", "4"};
	}

	/** Starts the stand-in profiler with the ready message for the port and the given blocks. */
	File profiler(String name, String port, String blocks) throws Exception {
		File in = new File(tmp, name + ".in");
		File out = new File(tmp, name + ".out");
		Files.write(in.toPath(), (READY + port + "\n" + blocks).getBytes(StandardCharsets.UTF_8));
		ProfilerStub.start("127.0.0.1", 14002, in, out);
		return out;
	}

	/** What the agent sent the stand-in, once it holds text (within 10 s). */
	static String received(File out, String text) throws Exception {
		String got = "";
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			got = out.exists() ? new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8) : "";
			if (got.contains(text)) break;
		}
		return got;
	}

	static void assertRow(double[] expected, String[] row) {
		assertNotNull(row);
		for (int i = 0; i < expected.length; i++) assertEquals(expected[i], Double.parseDouble(row[i]), 0.01, "measure " + i);
	}

	@Test
	void phpTransactionsAndTheirDetailRows() throws Exception {
		String req = "REQUEST.START 1;=;%s;=;web01;=;cart.php;=;8081;=;/shop/cart.php;=;%s;=;%s;=;%s;=;-;=;05/03/2025 10:00:0%s;=;%s;=;"
				+ "REFERER=http://shop.test/#~#USER_AGENT=%s;=;sid=abc;=;200;=;FUNCTION.START%%*%%main>cart;=;-;=;-;=;%s REQUEST.END\n";
		String blocks = String.format(req, "req-101", "103", "203.0.113.7", "GET", "0", "120", UA_PC,
				"SQL[H]db1[P]3306[T]MySQL[I]shop[~v*]select[V]q1[V]ok[V]-[V]4[V]select * from cart where id=7")
				+ String.format(req, "req-102", "100", "198.51.100.9", "POST", "5", "6000", UA_PHONE, "-")
				+ "MEASURES.START 8081;=;MEASURES;=;cart.php#/shop/cart.php;=;6;=;1200;=;2;=;10000;=;1;=;70000;=;1;=;500;=;12;=;240"
				+ ";=;1;=;5000;=;0;=;0;=;1;=;500;=;3;=;600;=;MEASURES;=;login.php#/login.php;=;4;=;400;=;0;=;0;=;0;=;0;=;1;=;100"
				+ ";=;MEASURES;=;short.php#/short.php;=;4;=;400 MEASURES.END\n[BLOCKEND]\n";
		// a second profiler of the site brings req-100 without its time ("-"); with one healthy URL
		// kept per period (-Max_Healthy_URLs_Per_Test_Period 1 below), the slower req-101 stays
		profiler("php0", "8081", String.format(req, "req-100", "103", "203.0.113.8", "GET", "1", "-", UA_PC, "-") + "[BLOCKEND]\n");
		File out = profiler("php", "8081", blocks);
		File geo = new File(tmp, "locations.xml");
		Files.writeString(geo.toPath(), "<GeoLocations><Location ip=\"203.0.113.0-203.0.113.255\" country=\"Japan\" state=\"Tokyo\""
				+ " city=\"Chiyoda\" region=\"Kanto\" latitude=\"35.68\" longitude=\"139.69\"/></GeoLocations>");
		System.setProperty("stub.geo.file", geo.getPath());
		System.setProperty("eg.dd.info", "cart.php:/shop/cart.php");
		List<String> lines;
		try {
			String[] args = phpArgs("8081", "4");
			args[5] = "1";
			lines = AgentRun.run("PHPTransTest", 2, args);
		} finally {
			System.clearProperty("eg.dd.info");
			System.clearProperty("stub.geo.file");
		}
		// count, avg time, slow count/avg, error count/avg, stalled count/avg, SQL count/avg, entry-point
		// count/avg, slow/avg, error/avg, stalled/avg, healthy count, healthy/slow/error/stalled %
		assertRow(new double[] {10, 8170, 2, 5000, 1, 500, 1, 70000, 12, 20, 5, 1220, 1, 5000, 1, 500, 0, 0, 6, 60, 20, 10, 10},
				AgentRun.row(lines, "PHPTransTest", "cart.php:/shop/cart.php"));
		assertRow(new double[] {15, 5480, 2, 5000, 2, 300, 1, 70000, 12, 20, 5, 1220, 1, 5000, 1, 500, 0, 0, 10, 66.667, 13.333, 13.333, 6.667},
				AgentRun.row(lines, "PHPTransTest", "Summary"));
		assertNull(AgentRun.row(lines, "PHPTransTest", "short.php:/short.php"), "a row of fewer than 9 values is dropped");

		// both requests of the one URL in the one block are kept, each under its own kind
		List<String> healthy = AgentRun.ddRows(lines, "PHPTransTest", "Healthy_percentage");
		List<String> slow = AgentRun.ddRows(lines, "PHPTransTest", "Slow_percentage");
		assertEquals(1, healthy.size());
		assertEquals(1, slow.size());
		List<String> h = Arrays.asList(healthy.get(0).split("#~#", -1));
		assertEquals(Arrays.asList("req-101", "web01", "-", "/shop/cart.php", "05/03/2025 10:00:00", "-", "/shop/cart.php", "120"), h.subList(0, 8));
		assertEquals(Arrays.asList("203.0.113.*", "Web", "-", "4000", "60000"), h.subList(9, 14));
		assertEquals(Arrays.asList("Computer", "Windows 10", "Chrome", "http://shop.test/"), h.subList(17, 21));
		assertEquals(Arrays.asList("main>cart", "-5.0", "GET", "200", "sid=abc"), h.subList(24, 29));
		// country, coordinates, region and city of the client's address from the location service
		assertEquals(Arrays.asList("Japan", "-", "35.68,139.69"), h.subList(21, 24));
		assertEquals(Arrays.asList("Kanto", "Chiyoda"), h.subList(38, 40));
		String s = slow.get(0);
		assertTrue(s.startsWith("req-102#~#web01#~#") && s.contains("#~#6000#~#") && s.contains("#~#Mobile#~#iOS 17.2#~#Safari#~#"), s);
		assertTrue(AgentRun.ddRows(lines, "PHPTransTest", "Slow_urls_avg_time").contains(
				"05/03/2025 10:00:00#~#req-101#~#Web#~#web01#~#SQL[H]db1[P]3306[T]MySQL[I]shop[~v*]select[V]q1[V]ok[V]-[V]4[V]select * from cart where id=7#~#-5.0#~#-5.0#~#"));

		// the profiler got this test's settings on connecting, and the port's removal on stop
		String sent = received(out, "-&eGRemove&-#8081#END_BLOCK#");
		assertTrue(sent.startsWith("eG_PHP_Monitor_ACK-&eGPHPAdd&-~#~8081~#~1~#~10~#~10~#~10~#~3~#~4000~#~60000~#~none~#~1~#~10~#~0~#~100~#~1~#~0#END_BLOCK#"), sent);
		assertTrue(sent.contains("#END_BLOCK#-&eGRemove&-#8081#END_BLOCK#"), sent);
	}

	@Test
	void dotNetCoreTransactions() throws Exception {
		File out = profiler("dotnet", "5000", "MEASURES.START 5000;=;MEASURES;=;shop#/api/orders;=;5;=;500;=;1;=;5000;=;0;=;0;=;2;=;300"
				+ ";=;3;=;90;=;1;=;5000;=;0;=;0;=;1;=;200;=;2;=;200;=;MEASURES;=;shop#/api/Orders;=;1;=;100;=;0;=;0;=;1;=;61000;=;0;=;0"
				+ " MEASURES.END\n[BLOCKEND]\n");
		long start = System.nanoTime();
		List<String> lines = AgentRun.run("DTCBtmTransTest", 2, dotNetArgs("5000"));
		double minutes = (System.nanoTime() - start) / 60e9;
		String[] summary = AgentRun.row(lines, "DTCBtmTransTest", "Summary");
		// the two case variants of one URL are reported as one descriptor with their sums
		String[] orders = AgentRun.row(lines, "DTCBtmTransTest", "shop:/api/orders");
		if (orders == null) orders = AgentRun.row(lines, "DTCBtmTransTest", "shop:/api/Orders");
		double[] expected = {10, 6690, 1, 5000, 2, 150, 1, 61000, 3, 30, 4, 1350, 1, 5000, 1, 200, 0, 0, 6, 60, 10, 20, 10, -5, -5, -5};
		assertRow(expected, summary);
		assertRow(expected, orders);
		assertEquals(31, orders.length);
		// per-minute rates, rounded, over the 4 s or more between the runs: 10 requests, 2 errors; entry-point 2 healthy, 4 requests, 1 error
		assertEquals(2, Double.parseDouble(orders[28]));
		for (int[] count : new int[][] {{26, 10}, {27, 2}, {29, 4}, {30, 1}}) {
			double rate = Double.parseDouble(orders[count[0]]);
			assertTrue(rate >= Math.round(count[1] / minutes) && rate <= count[1] * 15, count[0] + ": " + rate);
		}
		assertTrue(received(out, "-&eGRemove&-#5000").startsWith("eG_PHP_Monitor_ACK-&eGPHPAdd&-~#~5000~#~"));
	}

	/** A result set whose only threshold is on the first measure, before the response time. */
	static EgResultSet firstMeasureOnly() {
		EgResultSet rs = new EgResultSet();
		rs.thresholds = new Threshold[] {new Threshold(new double[] {5})};
		return rs;
	}

	/** The test's first run (its socket and settings), then the stand-in profiler's connection. */
	File firstRunAndProfiler(EgTest test, String name, String port) throws Exception {
		test.executeTest();
		File out = profiler(name, port, "");
		assertTrue(received(out, "#END_BLOCK#").contains("#END_BLOCK#"));
		return out;
	}

	static EgResultSet responseTimeThreshold(double... upperBounds) {
		EgResultSet rs = new EgResultSet();
		rs.thresholds = new Threshold[] {null, new Threshold(upperBounds)};
		return rs;
	}

	@Test
	void phpThresholdOverridesAreSentAndWithdrawn() throws Exception {
		PHPTransTest test = new PHPTransTest(phpArgs("8082", "1"));
		try {
			File out = firstRunAndProfiler(test, "phpThres", "8082");
			// a row whose thresholds stop before the response-time measure is passed over
			test.results.put("web01:login.php:/login.php", firstMeasureOnly());
			test.results.put("web01:cart.php:/shop/cart.php", responseTimeThreshold(9000, 3000));
			test.executeTest();
			String add = "-&eGAddThres&--#-8082-#--&-cart.php:/shop/cart.php*&*3000*&*9000-#--&eGEND&-#END_BLOCK#";
			assertTrue(received(out, add).contains(add));
			assertEquals("3000", test.getThreshold("cart.php:/shop/cart.php", "SlowThreshold"));
			assertEquals("9000", test.getThreshold("cart.php:/shop/cart.php", "StalledThreshold"));

			test.results.put("web01:cart.php:/shop/cart.php", responseTimeThreshold(60000, 4000));
			test.executeTest();
			String del = "-&eGDelThres&--#-8082-#--&-cart.php:/shop/cart.php-#--&eGEND&-#END_BLOCK#";
			assertTrue(received(out, del).contains(del));
			assertEquals("4000", test.getThreshold("cart.php:/shop/cart.php", "SlowThreshold"));
		} finally {
			test.stopTest();
		}
	}

	@Test
	void dotNetThresholdOverridesAreSentAndWithdrawn() throws Exception {
		DTCBtmTransTest test = new DTCBtmTransTest(dotNetArgs("5001"));
		try {
			File out = firstRunAndProfiler(test, "dotnetThres", "5001");
			test.results.put("web02:shop:/api/cart", firstMeasureOnly());
			// critical and major set: stalled 9000, slow 3000
			test.results.put("web02:shop:/api/orders", responseTimeThreshold(9000, 3000, -1));
			test.executeTest();
			String add = "-&eGAddThres&--#-shop-#-/api/orders*&*3000*&*9000-&--#--&eGEND&-#END_BLOCK#";
			assertTrue(received(out, add).contains(add));

			test.results.put("web02:shop:/api/orders", responseTimeThreshold(60000, 4000));
			test.executeTest();
			String del = "-&eGDelThres&-shop-#-/api/orders-#-#END_BLOCK#";
			assertTrue(received(out, del).contains(del));
		} finally {
			test.stopTest();
		}
	}

	@Test
	void fpmAccessLogLineParsedInPoolFormat() throws Exception {
		File[] fpm = new File("/usr/sbin").listFiles((d, n) -> n.matches("php-fpm[\\d.]*"));
		assertTrue(fpm != null && fpm.length > 0, "php-fpm is installed by .ci/run");
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		String format = "%R - %u %t \"%m %r%Q%q\" %s %f %{mili}d %{kilo}M %C%% %n %p";
		File log = new File(tmp, "access.log");
		File script = new File(tmp, "i.php");
		Files.write(script.toPath(), "<?php echo 'ok';".getBytes());
		File conf = new File(tmp, "fpm.conf");
		Files.write(conf.toPath(), ("[global]\nerror_log = " + tmp + "/error.log\n[pool1]\nuser = root\nlisten = 127.0.0.1:" + port
				+ "\npm = static\npm.max_children = 1\naccess.log = " + log + "\naccess.format = \"" + format.replace("\"", "\\\"") + "\"\n").getBytes());
		Process server = new ProcessBuilder(fpm[0].getPath(), "-R", "-F", "-y", conf.getPath(), "-p", tmp.getPath()).redirectErrorStream(true)
				.redirectOutput(new File(tmp, "fpm.out")).start();
		try {
			for (long end = System.currentTimeMillis() + 10000;; Thread.sleep(100)) {
				try (Socket s = new Socket("127.0.0.1", port)) {
					break;
				} catch (Exception e) {
					assertTrue(System.currentTimeMillis() < end, "php-fpm listens");
				}
			}
			ProcessBuilder get = new ProcessBuilder("cgi-fcgi", "-bind", "-connect", "127.0.0.1:" + port);
			get.environment().put("SCRIPT_FILENAME", script.getPath());
			get.environment().put("REQUEST_METHOD", "GET");
			get.environment().put("SCRIPT_NAME", "/i.php");
			get.environment().put("QUERY_STRING", "a=1");
			get.environment().put("REMOTE_ADDR", "127.0.0.1");
			String page = new String(get.redirectErrorStream(true).start().getInputStream().readAllBytes());
			assertTrue(page.endsWith("ok"), page);
		} finally {
			server.destroy();
			server.waitFor();
		}
		String line = Files.readAllLines(log.toPath()).get(0);
		PHPFPMAccessLog rec = PHPFPMAccessLogHelper.apacheLogFormat(line, format, null);
		assertNotNull(rec, line);
		assertEquals("127.0.0.1", rec.getRemoteHost());
		assertEquals("-", rec.getRemoteUser());
		assertEquals("GET", rec.getMethod());
		assertEquals("/i.php?a=1", rec.getFirstLine());
		assertEquals(200, rec.getHTTPStatus());
		assertEquals(script.getPath(), rec.getFileName());
		assertEquals("pool1", rec.getPoolName());
		String[] f = line.split(" ");
		assertEquals(Integer.parseInt(f[f.length - 1]), rec.getProcessID());
		assertEquals(Double.parseDouble(f[f.length - 5]) / 1000, rec.getTimeTaken(), 1e-9);
		assertEquals(Double.parseDouble(f[f.length - 4]), rec.getLastRequestMemory(), 1e-9);
		assertEquals(Double.parseDouble(f[f.length - 3].replace("%", "")), rec.getLastRequestCPU(), 1e-9);
		assertTrue(line.contains(rec.getDateTimeString()), rec.getDateTimeString());
	}
}
