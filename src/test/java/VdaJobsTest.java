import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Linux VDA jobs (CtxXcXA*) against the stand-ins for the VDA's tools (stubs/bin), linked at
 * /opt/Citrix/VDA/bin; their data is what these tests write to /tmp/vda-stub.
 */
public class VdaJobsTest {
	static final Path DATA = Paths.get("/tmp/vda-stub");
	static final String HEAD = "USER NAME    ID STATE  APP     EID IDLE       SESSION NAME CLIENT   LOGON TIME";
	static final String ALICE = "VDA\\alice   3  active desktop 11  0:00:05:00 ica-cgp#3    laptop-a Mon Jan 8 09:15:02 2024";
	static final String ERIN = "VDA\\erin    5  active desktop 12  0:00:00:30 ica-cgp#5    phone-e  Mon Jan 8 09:20:00 2024";
	static final String FRANK = "VDA\\frank   7  active desktop 13  0:01:00:00 ica-cgp#7    kiosk-f  Mon Jan 8 09:30:00 2024";
	static final String BOB_DISC = "VDA\\bob     4  disc   desktop 14  0:02:00:00 ica-cgp#4    laptop-b Mon Jan 8 08:00:00 2024";
	static final String BOB_ACTIVE = BOB_DISC.replace("disc  ", "active");
	static final String[] ALL = {HEAD, ALICE, ERIN, FRANK, BOB_DISC,
			"VDA\\carol   6  connq  desktop 15  0:00:00:00 ica-cgp#6    laptop-c Mon Jan 8 08:10:00 2024",
			"VDA\\dave    8  conn   desktop 16  0:00:00:00 ica-cgp#8    laptop-d Mon Jan 8 08:20:00 2024",
			"VDA\\gina    9  down   desktop 17  0:00:00:00 ica-cgp#9    laptop-g Mon Jan 8 08:30:00 2024"};

	@BeforeAll
	static void standIns() throws Exception {
		EgMainAgent.ctxProcsRefresh = 0;
		Path bin = Paths.get("/opt/Citrix/VDA/bin");
		Files.createDirectories(bin);
		for (String tool : new String[] {"ctxquery", "ctxreg", "ctxsdcutil"}) {
			Files.deleteIfExists(bin.resolve(tool));
			Files.createSymbolicLink(bin.resolve(tool), Paths.get("stubs/bin", tool).toAbsolutePath());
		}
		Files.createDirectories(DATA);
		Files.write(DATA.resolve("registry"), List.of(
				"HKLM\\Software\\Citrix\\Ica\\Session\\",
				"HKLM\\Software\\Citrix\\Ica\\Session\\3\\",
				"HKLM\\Software\\Citrix\\Ica\\Session\\3\\Connection\\",
				"    [REG_SZ] \"ClientName\" = \"laptop-a\"",
				"    [REG_SZ] \"ClientVersion\" = \"23.9.0.24\"",
				"    [REG_SZ] \"ClientAddress\" = \"10.0.0.21\"",
				"    [REG_DWORD] \"ClientHardwareId\" = 0x1f4",
				"    [REG_DWORD] \"ClientProductId\" = 0x1",
				"    [REG_SZ] \"CtxSessionKey\" = \"{AB12-CD34}\"",
				"    [REG_DWORD] \"EncryptionLevel\" = 0x1",
				"HKLM\\Software\\Citrix\\Ica\\Session\\3\\Graphics\\",
				"    [REG_DWORD] \"GraphicsMode\" = 0x2",
				"    [REG_DWORD] \"H264\" = 0x1",
				"HKLM\\Software\\Citrix\\Ica\\Session\\5\\",
				"HKLM\\Software\\Citrix\\Ica\\Session\\5\\Connection\\",
				"    [REG_SZ] \"ClientName\" = \"phone-e\"",
				"    [REG_SZ] \"ClientVersion\" = \"23.5.0\"",
				"    [REG_DWORD] \"ClientProductId\" = 0x53",
				"    [REG_SZ] \"CtxSessionKey\" = \"{EF56}\"",
				"HKLM\\Software\\Citrix\\Ica\\Session\\7\\",
				"HKLM\\Software\\Citrix\\Ica\\Session\\7\\Connection\\",
				"    [REG_SZ] \"ClientName\" = \"kiosk-f\"",
				"    [REG_DWORD] \"ClientProductId\" = 0x3e7",
				"HKLM\\Software\\Citrix\\VirtualDesktopAgent\\State\\",
				"    [REG_SZ] \"AssignmentType\" = \"Pooled\"",
				"    [REG_SZ] \"FarmName\" = \"Site1\"",
				"    [REG_SZ] \"DesktopGroupName\" = \"Linux Desktops\"",
				"    [REG_SZ] \"DesktopCatalogName\" = \"Linux Catalog\"",
				"    [REG_DWORD] \"ImageOutOfDate\" = 0x0",
				"    [REG_SZ] \"LastRegistrationEvent\" = \"Registered\"",
				"    [REG_SZ] \"LastRegistrationEventTime\" = \"2024-01-08 09:00:00\"",
				"HKLM\\Software\\Citrix\\VirtualDesktopAgent\\State2\\",
				"    [REG_DWORD] \"HasValidLicense\" = 0x1",
				"    [REG_DWORD] \"InHighAvailabilityMode\" = 0x0",
				"    [REG_SZ] \"LicenseServerName\" = \"lic1.corp.local\"",
				"    [REG_DWORD] \"LicenseServerPort\" = 0x6d9",
				"    [REG_SZ] \"LicensingModel\" = \"Concurrent\"",
				"    [REG_SZ] \"ProductEdition\" = \"PLT\"",
				"    [REG_SZ] \"ProductLicenseName\" = \"XDT_PLT_UD\"",
				"HKLM\\Software\\Citrix\\VirtualDesktopAgent\\Policy\\",
				"    [REG_SZ] \"RegisteredDdcFqdn\" = \"ddc1.corp.local\""));
		Files.write(DATA.resolve("ctxsdcutil"), List.of(
				"session id: 3",
				"downlink bandwidth: 1500 kbps, uplink bandwidth: 200 kbps, minimum latency: 35 ms",
				"downlink cqi: 1, uplink cqi: 2, latency qi: 1",
				"session id: 5",
				"downlink bandwidth: 300 kbps, uplink bandwidth: 50 kbps, minimum latency: 180 ms",
				"downlink cqi: 3, uplink cqi: 3, latency qi: 2"));
	}

	/** Queues the session tables ctxquery shows on successive calls. */
	static void sessions(String[]... tables) throws Exception {
		for (File f : DATA.toFile().listFiles()) if (f.getName().startsWith("ctxquery.")) f.delete();
		for (int i = 0; i < tables.length; i++) Files.write(DATA.resolve("ctxquery." + (i + 1)), List.of(tables[i]));
	}

	static String[] dd(EgTest_DD dd) {
		return ((String) dd.uploaded.get(0)).split("#~#", -1);
	}

	@Test
	void sessionStates() throws Exception {
		sessions(ALL);
		List<String> out = AgentRun.run("CtxXcXASessionTest", 1, "-host", "vda1");
		// active, idle, conn, connq, disc, listen, shadow, down, init
		assertArrayEquals(new String[] {"3.0", "0.0", "1.0", "1.0", "1.0", "0.0", "0.0", "1.0", "0.0"},
				AgentRun.row(out, "CtxXcXASessionTest", "-"));
		List<String> active = AgentRun.ddRows(out, "CtxXcXASessionTest", "Active_sessions");
		assertEquals(3, active.size());
		// user, memory, id, session name, protocol, logon time, connect time, idle time
		String[] alice = active.get(0).split("#~#", -1);
		assertEquals("alice|-|3|ica-cgp#3|-|mon jan 8 09:15:02 2024|-|0:00:05:00", String.join("|", Arrays.copyOfRange(alice, 0, 8)));
		// user, memory, session name, id
		List<String> down = AgentRun.ddRows(out, "CtxXcXASessionTest", "Down_sessions");
		assertEquals(1, down.size());
		assertTrue(down.get(0).startsWith("gina#~#-#~#ica-cgp#9#~#9#~#"), down.get(0));
	}

	@Test
	void desktopAndMobileClientsFromIcaKeys() throws Exception {
		sessions(ALL);
		CtxXcXASessionTest test = new CtxXcXASessionTest(new String[] {"-host", "vda1"});
		test.setMeasureCount(11);
		test.executeTest();
		// sessions 3 (Windows receiver), 5 (iOS) and 7 (unknown product, the last one listed)
		Object[] row = test.getResults().get("-");
		assertEquals("1.0 2.0", row[9] + " " + row[10]);
		CtxXcXASessionTest_DD dd = new CtxXcXASessionTest_DD("CtxXcXASessionTest");
		dd.Active_sessions_dd("-", "-", "-", "-", "-", "-", "-", "-", "-", "-", test);
		assertEquals("23.9.0.24|500|Windows|Desktop|ab12-cd34|2|H264|-|Basic",
				String.join("|", Arrays.copyOfRange(dd(dd), 8, 17)));
	}

	@Test
	void logonsAndLogouts() throws Exception {
		// a short line must not stop the reading of the lines after it
		String shortLine = "VDA\\zed 10 active desktop 18 0:00:00:00 ica-cgp#10";
		sessions(new String[] {HEAD, shortLine, ALICE, ERIN}, new String[] {HEAD, shortLine, ALICE, FRANK});
		List<String> out = AgentRun.run("CtxXcXALoginTest", 2, "-host", "vda1", "-period", "1");
		// new logins, % of sessions new, sessions logged out
		assertArrayEquals(new String[] {"1.0", "50.0", "1.0"}, AgentRun.row(out, "CtxXcXALoginTest", "-"));
		List<String> in = AgentRun.ddRows(out, "CtxXcXALoginTest", "New_logins");
		assertEquals(1, in.size());
		assertTrue(in.get(0).startsWith("frank#~#mon jan 8 09:30:00 2024#~#-1#~#kiosk-f#~#7#~#"), in.get(0));
		String[] erin = AgentRun.ddRows(out, "CtxXcXALoginTest", "Sessions_logging_out").get(0).split("#~#", -1);
		// idle (0.5 min) is capped at the ~1 s logged in, so 100 % idle
		assertEquals("erin|5|23.5.0|iOS|100.0|ef56", erin[0] + "|" + erin[4] + "|" + erin[7] + "|" + erin[9] + "|" + erin[11] + "|" + erin[12]);
	}

	@Test
	void sessionsPerReceiver() throws Exception {
		sessions(ALL);
		String[] args = {"-host", "vda1", "-Report_by_receiver_type", "true"};
		List<String> out = AgentRun.run("CtxXcXAUserDevTest", 1, args);
		assertArrayEquals(new String[] {"1.0"}, AgentRun.row(out, "CtxXcXAUserDevTest", "Windows"));
		assertArrayEquals(new String[] {"1.0"}, AgentRun.row(out, "CtxXcXAUserDevTest", "iOS"));
		assertArrayEquals(new String[] {"1.0"}, AgentRun.row(out, "CtxXcXAUserDevTest", "Unknown"));
		// the detail rows of a category (the start passes no descriptor, so it is called here)
		CtxXcXAUserDevTest test = new CtxXcXAUserDevTest(args);
		test.executeTest();
		CtxXcXAUserDevTest_DD dd = new CtxXcXAUserDevTest_DD("CtxXcXAUserDevTest");
		dd.Num_sessions_dd("-", "-", "-", "-", "-", "-", "+Unknown", "-", "-", "-", test);
		// frank's session has no hardware id: none carried over from another session
		assertEquals("vda1|frank|kiosk-f|7|kiosk-f|-|-||-|-", String.join("|", dd(dd)));
	}

	@Test
	void agentRegistration() throws Exception {
		List<String> out = AgentRun.run("CtxXcXAInfoTest", 1, "-host", "vda1");
		assertArrayEquals(new String[] {"-5.0", "-5.0", "-5.0", "-5.0", "-5.0", "0.0", "1.0", "0.0", "2.0"},
				AgentRun.row(out, "CtxXcXAInfoTest", "-"));
		assertEquals(List.of("Pooled#~#Site1#~#Linux Desktops#~#Linux Catalog#~#ddc1.corp.local#~#2024-01-08 09:00:00"
				+ "#~#lic1.corp.local#~#1753.0#~#Concurrent#~#PLT#~#XDT_PLT_UD#~#-#~#-#~#-"),
				AgentRun.ddRows(out, "CtxXcXAInfoTest", "Is_master_image"));
	}

	@Test
	void processesPerApplication() throws Exception {
		String user = "vdadom\\apptest";
		new ProcessBuilder("userdel", user).start().waitFor();
		assertEquals(0, new ProcessBuilder("useradd", "--badname", "-M", "-s", "/usr/sbin/nologin", user).inheritIO().start().waitFor());
		Files.write(DATA.resolve("USER.log"), List.of("x"));
		List<Process> procs = new ArrayList<>();
		try {
			for (String[] cmd : new String[][] {{"sleep", "60"}, {"sleep", "61"}, {"tail", "-f", DATA + "/USER.log"}}) {
				List<String> c = new ArrayList<>(List.of("setpriv", "--reuid", user, "--regid", user, "--clear-groups"));
				c.addAll(List.of(cmd));
				procs.add(new ProcessBuilder(c).start());
			}
			Thread.sleep(300);
			sessions(new String[] {HEAD, ALICE.replace("VDA\\alice", "VDADOM\\apptest")});
			List<String> out = AgentRun.run("CtxXcXAAppTest", 1, "-host", "vda1");
			String[] sleep = AgentRun.row(out, "CtxXcXAAppTest", "sleep");
			assertEquals("2.0", sleep[0]);
			assertEquals("-5.0", sleep[3]);
			assertEquals("1.0", AgentRun.row(out, "CtxXcXAAppTest", "tail")[0]);
			assertNull(AgentRun.row(out, "CtxXcXAAppTest", "java"));
			CtxXcXAAppTest test = new CtxXcXAAppTest(new String[] {"-host", "vda1"});
			test.executeTest();
			CtxXcXAAppTest_DD dd = new CtxXcXAAppTest_DD("CtxXcXAAppTest");
			dd.Number_of_processes_dd("-", "-", "-", "-", "-", "-", "+tail", "-", "-", "-", test);
			String[] tail = dd(dd);
			assertEquals("apptest|" + (double) procs.get(2).pid() + "|tail -f /tmp/vda-stub/user.log",
					tail[0] + "|" + tail[1] + "|" + tail[13]);
		} finally {
			for (Process p : procs) p.destroy();
			for (Process p : procs) p.waitFor();
			new ProcessBuilder("userdel", user).start().waitFor();
		}
	}

	@Test
	void disconnectsAndQuickReconnects() throws Exception {
		sessions(new String[] {HEAD, ALICE}, new String[] {HEAD, ALICE, BOB_DISC}, new String[] {HEAD, ALICE, BOB_ACTIVE});
		List<String> out = AgentRun.run("CtxXcXADisconnTest", 3, "-host", "vda1", "-period", "1");
		List<String> rows = new ArrayList<>();
		for (String l : out) if (l.startsWith("RESULT")) rows.add(l);
		// disconnected, newly disconnected, quick reconnects per run
		assertEquals(List.of("RESULT CtxXcXADisconnTest | - | 0.0 | 0.0 | 0.0", "RESULT CtxXcXADisconnTest | - | 1.0 | 1.0 | 0.0",
				"RESULT CtxXcXADisconnTest | - | 0.0 | 0.0 | 1.0"), rows);
		// user, client device, session name
		assertEquals(List.of("bob#~#laptop-b#~#ica-cgp#4"), AgentRun.ddRows(out, "CtxXcXADisconnTest", "New_disconnects"));
		List<String> quick = AgentRun.ddRows(out, "CtxXcXADisconnTest", "Quick_reconnects");
		assertEquals(1, quick.size());
		assertTrue(quick.get(0).startsWith("bob#~#laptop-b#~#ica-cgp#4#~#"), quick.get(0));
	}

	@Test
	void sessionsPerUser() throws Exception {
		String alice2 = "VDA\\alice   10 disc   desktop 19  0:00:20:00 ica-cgp#10   laptop-a Mon Jan 8 10:00:00 2024";
		sessions(new String[] {HEAD, ALICE, ERIN, alice2});
		String[] args = {"-host", "vda1"};
		List<String> out = AgentRun.run("CtxXcXAUserTest", 1, args);
		// sessions, connection strength (down-link quality index of the user's session)
		assertArrayEquals(new String[] {"2.0", "1.0"}, AgentRun.row(out, "CtxXcXAUserTest", "alice"));
		assertArrayEquals(new String[] {"1.0", "3.0"}, AgentRun.row(out, "CtxXcXAUserTest", "erin"));
		CtxXcXAUserTest test = new CtxXcXAUserTest(args);
		test.executeTest();
		CtxXcXAUserTest_DD dd = new CtxXcXAUserTest_DD("CtxXcXAUserTest");
		dd.No_of_sessions_dd("-", "-", "-", "-", "-", "-", "+alice", "-", "-", "-", test);
		assertEquals(2, dd.uploaded.size());
		String[] s3 = ((String) dd.uploaded.get(0)).split("#~#", -1);
		String[] s10 = ((String) dd.uploaded.get(1)).split("#~#", -1);
		assertEquals("5.0|active|ica-cgp#3|3|-|laptop-a|10.0.0.21", s3[1] + "|" + s3[2] + "|" + String.join("|", Arrays.copyOfRange(s3, 23, 28)));
		// session 10 has no ICA keys: its client columns are empty, not session 3's
		assertEquals("20.0|disc|-|-5|-|-|-", s10[1] + "|" + s10[2] + "|" + String.join("|", Arrays.copyOfRange(s10, 23, 28)));
		dd.uploaded.clear();
		dd.Connection_strength_dd("-", "-", "-", "-", "-", "-", "+alice", "-", "-", "-", test);
		String[] c = dd(dd);
		assertEquals("1500.0|200.0|35.0|Strong|-5|Strong", String.join("|", Arrays.copyOfRange(c, 17, 23)));
	}

	@Test
	void noSessionTable() throws Exception {
		sessions();
		assertArrayEquals(new String[] {"-5.0", "-5.0", "-5.0", "-5.0", "-5.0", "-5.0", "-5.0", "-5.0", "-5.0"},
				AgentRun.row(AgentRun.run("CtxXcXASessionTest", 1, "-host", "vda1"), "CtxXcXASessionTest", "-"));
		for (String job : new String[] {"CtxXcXALoginTest", "CtxXcXAUserDevTest", "CtxXcXAAppTest", "CtxXcXAUserTest"})
			assertEquals(0, AgentRun.run(job, 1, "-host", "vda1").size(), job);
	}
}
