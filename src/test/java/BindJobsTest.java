import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The BIND statistics jobs against a named (bind9) started here on 127.0.0.1:10053, its control
 * channel on 127.0.0.1:953 with Debian's /etc/bind/rndc.key, so that the job's "rndc stats" reaches
 * it. The view "rec" answers recursive queries by asking the view "auth" (itself), which holds the
 * zones; "rec" also keeps a secondary copy of copy.test. Each job runs twice, 2 s apart, with the
 * queries of the test sent between the runs.
 */
public class BindJobsTest {
	static File dir, stats;
	static Process named;

	@BeforeAll
	static void startNamed() throws Exception {
		// a folder that the bind user, which named runs as, can reach
		dir = Files.createTempDirectory("named").toFile();
		stats = new File(dir, "named_stats.txt");
		Files.writeString(new File(dir, "named.conf").toPath(), "include \"/etc/bind/rndc.key\";\n"
				+ "controls { inet 127.0.0.1 port 953 allow { 127.0.0.1; } keys { \"rndc-key\"; }; };\n"
				+ "options { directory \"" + dir + "\"; pid-file none; statistics-file \"" + stats + "\"; port 10053;\n"
				+ " listen-on { 127.0.0.1; }; listen-on-v6 { none; }; dnssec-validation no;\n"
				+ " notify explicit; also-notify { 127.0.0.1 port 10053; }; };\n"
				+ "view rec { match-recursive-only yes; recursion yes;\n"
				+ " zone example.test { type static-stub; server-addresses { 127.0.0.1; }; };\n"
				+ " zone copy.test { type secondary; primaries { 127.0.0.1 port 10053; }; file \"copy.db\"; }; };\n"
				+ "view auth { recursion no; zone example.test { type primary; file \"db.test\"; };\n"
				+ " zone copy.test { type primary; file \"db.test\"; }; };\n");
		Files.writeString(new File(dir, "db.test").toPath(), "$TTL 300\n@ SOA ns admin 1 3600 600 86400 300\n@ NS ns\n"
				+ "ns A 127.0.0.1\nwww A 127.0.0.2\n");
		// named runs as bind, the owner of rndc.key
		sh("chown -R bind " + dir);
		named = new ProcessBuilder("/usr/sbin/named", "-f", "-u", "bind", "-c", dir + "/named.conf")
				.redirectErrorStream(true).redirectOutput(new File(dir, "named.log")).start();
		// ready when the statistics file (which the jobs need to exist) shows the secondary loaded
		// and the notifies of the start (one for each zone) received
		for (int i = 0; i < 100 && !(stats.exists() && Files.readString(stats.toPath()).contains(" 3 IPv4 notifies received")); i++) {
			Thread.sleep(100);
			sh("rndc stats");
		}
		assertTrue(named.isAlive(), "named did not start, see " + dir + "/named.log");
		dig("www.example.test"); // a first recursive query: A is then in the sections of the first dump
	}

	@AfterAll
	static void stopNamed() throws Exception {
		named.destroy();
		named.waitFor();
		sh("rm -rf " + dir);
	}

	static void sh(String command) throws Exception {
		new ProcessBuilder("sh", "-c", command).redirectErrorStream(true).redirectOutput(new File("/dev/null")).start().waitFor();
	}

	static void dig(String... args) {
		try {
			sh("dig -p 10053 @127.0.0.1 " + String.join(" ", args));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A name not asked for before: its recursive query goes out, and gets NXDOMAIN. */
	static String newName() {
		return "n" + System.nanoTime() + ".example.test";
	}

	/** Runs the job twice through the agent, 2 s apart; between() runs when the first run is done. */
	static List<String> runTwice(String job, String statsFile, AgentRun.Between between) throws Exception {
		return AgentRun.run(job, 2, between, "-host", "127.0.0.1", "-reportingname", job + System.nanoTime(), "-period", "2",
				"-path_of_rndc", "/usr/sbin", "-path_of_rndc_outputfile", statsFile);
	}

	static String[] row(List<String> out, String job, String descriptor) {
		String[] row = AgentRun.row(out, job, descriptor);
		assertNotNull(row, descriptor + " in " + out);
		return row;
	}

	@Test
	void nameServer() throws Exception {
		String[] r = row(runTwice("BindNameServTest", stats.getPath(), () -> {
			for (int i = 0; i < 3; i++) dig("+norec", "www.example.test");
			dig("+norec", newName());
			dig("+norec", newName());
		}), "BindNameServTest", "-");
		assertEquals(20, r.length);
		assertEquals("5.0", r[0]); // IPv4 requests
		assertEquals("3.0", r[2]); // successful answers
		assertEquals("5.0", r[3]); // authoritative answers
		assertEquals("2.0", r[7]); // NXDOMAIN
		assertEquals("5.0", r[14]); // responses sent
		assertEquals("0.0", r[17]); // queries causing recursion
	}

	@Test
	void queryTypes() throws Exception {
		dig("+opcode=notify", "example.test", "SOA");
		List<String> out = runTwice("BindQryStatsTest", stats.getPath(), () -> {
			dig(newName());
			dig(newName());
			dig("+norec", "www.example.test", "MX");
			dig("+opcode=notify", "example.test", "SOA");
		});
		// each recursive query comes in twice: from the client and from the resolver (itself)
		assertArrayEquals(new String[] {"4.0", "2.0"}, row(out, "BindQryStatsTest", "A"));
		assertArrayEquals(new String[] {"5.0", "2.0"}, row(out, "BindQryStatsTest", "Total"));
		// the opcodes after QUERY in "Incoming Requests" count as incoming queries of their own
		assertArrayEquals(new String[] {"1.0", "-5.0"}, row(out, "BindQryStatsTest", "NOTIFY"));
	}

	@Test
	void resolver() throws Exception {
		String[] r = row(runTwice("BindResolversTest", stats.getPath(), () -> {
			dig(newName());
			dig(newName());
		}), "BindResolversTest", "-");
		assertEquals("2.0", r[0]); // IPv4 queries sent
		assertEquals("2.0", r[2]); // IPv4 responses received
		assertEquals("2.0", r[10]); // NXDOMAIN received
		double rtt = 0;
		for (int i = 4; i < 10; i++) rtt += Math.max(0, Double.parseDouble(r[i]));
		assertEquals(2, rtt); // the RTT buckets
	}

	@Test
	void sockets() throws Exception {
		List<String> out = runTwice("BindSocketTest", stats.getPath(), () -> {
			dig(newName());
			dig(newName());
		});
		// a UDP socket opened and connected for each query the resolver sends
		String[] v4 = row(out, "BindSocketTest", "IPv4");
		assertEquals("2.0", v4[0]);
		assertEquals("2.0", v4[3]);
		assertArrayEquals(new String[] {"-5.0", "-5.0", "-5.0", "-5.0", "-5.0", "-5.0", "-5.0", "-5.0", "-5.0", "-5.0"},
				row(out, "BindSocketTest", "IPv6"));
	}

	@Test
	void zoneTransfers() throws Exception {
		// the file named without its .txt, which the job adds
		String[] r = row(runTwice("BindZoneStatsTest", stats.getPath().replace(".txt", ""), () -> {
			try {
				sh("rndc retransfer copy.test IN rec");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}), "BindZoneStatsTest", "-");
		assertEquals(7, r.length);
		assertEquals("1.0", r[4]); // transfers succeeded
		assertEquals("-5.0", r[5]); // none failed
	}

	@Test
	void rotatedStatisticsFile() throws Exception {
		// a statistics file emptied between the runs is read from its start
		String[] r = row(runTwice("BindNameServTest", stats.getPath(), () -> {
			try {
				sh(": > " + stats);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			dig("+norec", "www.example.test");
			dig("+norec", "www.example.test");
		}), "BindNameServTest", "-");
		assertEquals("2.0", r[0]);
	}

	@Test
	void noStatisticsWithoutRndc() throws Exception {
		// a wrong rndc folder or a missing statistics file gives no rows
		List<String> out = AgentRun.run("BindNameServTest", 2, "-host", "127.0.0.1", "-period", "1", "-path_of_rndc", "/nonexistent",
				"-path_of_rndc_outputfile", stats.getPath());
		assertFalse(String.join("\n", out).contains("RESULT"), out.toString());
		out = AgentRun.run("BindNameServTest", 2, "-host", "127.0.0.1", "-period", "1", "-path_of_rndc", "/usr/sbin",
				"-path_of_rndc_outputfile", dir + "/none.txt");
		assertFalse(String.join("\n", out).contains("RESULT"), out.toString());
	}
}
