import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The SNMP jobs (firewall fans, power supplies, temperatures; DNS appliance zone counters) against
 * a real snmpd on loopback, whose pass hook (stubs/bin/snmp_table.sh) serves the file written here.
 */
public class SnmpJobsTest {
	static File dir = new File("target/snmp11").getAbsoluteFile();
	static File data = new File(dir, "data.txt");
	static String port;
	static String[] ARGS;

	@BeforeAll
	static void startSnmpd() throws Exception {
		dir.mkdirs();
		try (DatagramSocket s = new DatagramSocket(0)) {
			port = String.valueOf(s.getLocalPort());
		}
		ARGS = new String[] {"-host", "127.0.0.1", "-snmpPort", port, "-snmpVersion", "v2c", "-snmpCommunity", "public", "-period", "2"};
		String pass = "/bin/sh " + new File("stubs/bin/snmp_table.sh").getAbsolutePath() + " " + data.getAbsolutePath();
		Files.writeString(new File(dir, "snmpd.conf").toPath(), "rocommunity public 127.0.0.1\n"
				+ "pass .1.3.6.1.4.1.3224 " + pass + "\npass .1.3.6.1.4.1.7779 " + pass + "\n");
		new File(dir, "pid").delete();
		new ProcessBuilder("/usr/sbin/snmpd", "-C", "-c", dir + "/snmpd.conf", "-Lf", "/dev/null", "-p", dir + "/pid",
				"udp:127.0.0.1:" + port).inheritIO().start().waitFor();
		for (int i = 0; i < 50 && !new File(dir, "pid").exists(); i++) Thread.sleep(100);
	}

	@AfterAll
	static void stopSnmpd() throws Exception {
		new ProcessBuilder("kill", Files.readString(new File(dir, "pid").toPath()).trim()).start().waitFor();
	}

	static void write(String... lines) throws Exception {
		Files.writeString(data.toPath(), String.join("\n", lines) + "\n");
	}

	static List<String> run(String test, int runs) throws Exception {
		return AgentRun.run(test, runs, ARGS);
	}

	@Test
	void fans() throws Exception {
		write(".1.3.6.1.4.1.3224.21.2.1.1.1 integer 1", ".1.3.6.1.4.1.3224.21.2.1.1.2 integer 2",
				".1.3.6.1.4.1.3224.21.2.1.2.1 integer 1", ".1.3.6.1.4.1.3224.21.2.1.2.2 integer 0",
				".1.3.6.1.4.1.3224.21.2.1.3.1 string Fan 1", ".1.3.6.1.4.1.3224.21.2.1.3.2 string Fan 2");
		List<String> out = run("NscFanTest", 1);
		assertArrayEquals(new String[] {"100.0"}, AgentRun.row(out, "NscFanTest", "Fan 1"));
		assertArrayEquals(new String[] {"0.0"}, AgentRun.row(out, "NscFanTest", "Fan 2"));
	}

	@Test
	void powerSupplies() throws Exception {
		write(".1.3.6.1.4.1.3224.21.1.1.1.1 integer 1", ".1.3.6.1.4.1.3224.21.1.1.1.2 integer 2",
				".1.3.6.1.4.1.3224.21.1.1.1.3 integer 3", ".1.3.6.1.4.1.3224.21.1.1.2.1 integer 1",
				".1.3.6.1.4.1.3224.21.1.1.2.2 integer 2", ".1.3.6.1.4.1.3224.21.1.1.2.3 integer 0",
				".1.3.6.1.4.1.3224.21.1.1.3.1 string PSU A", ".1.3.6.1.4.1.3224.21.1.1.3.2 string PSU B",
				".1.3.6.1.4.1.3224.21.1.1.3.3 string PSU C");
		List<String> out = run("NscPowerTest", 1);
		assertArrayEquals(new String[] {"100.0"}, AgentRun.row(out, "NscPowerTest", "PSU A"));
		assertArrayEquals(new String[] {"2.0"}, AgentRun.row(out, "NscPowerTest", "PSU B"));
		assertArrayEquals(new String[] {"0.0"}, AgentRun.row(out, "NscPowerTest", "PSU C"));
	}

	@Test
	void temperatures() throws Exception {
		write(".1.3.6.1.4.1.3224.21.4.1.1.1 integer 1", ".1.3.6.1.4.1.3224.21.4.1.3.1 integer 41",
				".1.3.6.1.4.1.3224.21.4.1.4.1 string CPU sensor");
		List<String> out = run("NscTempTest", 1);
		assertArrayEquals(new String[] {"41.0"}, AgentRun.row(out, "NscTempTest", "CPU sensor"));
	}

	/** A table the device does not have is answered "No Such Instance": no rows, not a row of it. */
	@Test
	void missingTableGivesNoRows() throws Exception {
		write(".1.3.6.1.4.1.3224.21.2.1.1.1 integer 1");
		List<String> out = run("NscTempTest", 1);
		assertTrue(out.stream().noneMatch(l -> l.startsWith("RESULT")), out.toString());
	}

	/** Counters per zone: -5 on the first run, then the change per second; a counter that fell gives -5. */
	@Test
	void dnsZoneRates() throws Exception {
		String t = ".1.3.6.1.4.1.7779.3.1.1.3.1.1.1.";
		write(t + "1.1 string example.com", t + "2.1 counter 1000", t + "3.1 counter 50", t + "4.1 counter 0",
				t + "5.1 counter 10", t + "6.1 counter 7", t + "7.1 counter 900");
		// the first run's walk has read this table once its rows are out: the next run walks the new one
		long start = System.nanoTime();
		List<String> out = AgentRun.run("IbDNSZoneTest", 2, () -> write(t + "1.1 string example.com", t + "2.1 counter 1400",
				t + "3.1 counter 250", t + "4.1 counter 0", t + "5.1 counter 10", t + "6.1 counter 7", t + "7.1 counter 800"), ARGS);
		double seconds = (System.nanoTime() - start) / 1e9;
		assertTrue(out.contains("RESULT IbDNSZoneTest | example.com | -5.0 | -5.0 | -5.0 | -5.0 | -5.0 | -5.0"), out.toString());
		String[] v = AgentRun.row(out, "IbDNSZoneTest", "example.com");
		double r1 = Double.parseDouble(v[0]), r2 = Double.parseDouble(v[1]);
		assertTrue(r1 >= 400 / seconds && r1 <= 200.0, v[0]); // 400 more over the 2 s or more between runs
		assertEquals(2.0, r1 / r2, 1e-9);
		assertArrayEquals(new String[] {"0.0", "0.0", "0.0", "-5.0"}, java.util.Arrays.copyOfRange(v, 2, 6));
	}
}
