import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The rules the host jobs rest on: the measure count the agent gives a test, detailed diagnosis
 * run once per test run, and DiskSpaceTest's automated clean-up.
 */
public class HostRulesTest {

	@Test
	void measureCountFromTheAgent() throws Exception {
		// without -measurecount a test reports its base measures only
		assertEquals(4, AgentRun.row(AgentRun.run("OSMemoryTest", 1, "-host", "localhost"), "OSMemoryTest", "-").length);
		assertEquals(11, AgentRun.row(AgentRun.run("OsInfoTest_cf", 1, "-host", "localhost"), "OsInfoTest_cf", "-").length);
		assertEquals(12, AgentRun.row(AgentRun.run("OsInfoTest_cf", 1, "-host", "localhost", "-measurecount", "12"), "OsInfoTest_cf", "-").length);
		assertEquals(4, AgentRun.row(AgentRun.run("DiskSpaceTest", 1, "-host", "localhost"), "DiskSpaceTest", "/").length);
	}

	@Test
	void detailOncePerRunAndFromCpulistScript() throws Exception {
		Process spinner = Host.spawn("exec sh -c 'while :; do :; done'");
		try {
			Thread.sleep(1000);
			SystemTest test = new SystemTest(new String[] {"-host", "localhost"});
			test.executeTest();
			test.use_top_forDD = false;
			SystemTest_DD dd = new SystemTest_DD("SystemTest");
			dd.Cpu_util_dd("SystemTest", "Cpu_util", "-", "-", "-", "-", "-", "-", "-", "-", test);
			List<String> rows = new ArrayList<>(dd.uploaded);
			dd.Cpu_util_dd("SystemTest", "Cpu_util", "-", "-", "-", "-", "-", "-", "-", "-", test);
			assertEquals(rows.size(), dd.uploaded.size());
			// cpulist.sh: pid, %CPU per processor, command, user#@#
			String[] row = null;
			for (String r : rows) if (r.startsWith(spinner.pid() + "#~#")) row = r.split("#~#");
			assertNotNull(row, rows.toString());
			assertEquals(Host.ps("" + spinner.pid())[1], row[2]);
			assertEquals(Host.ps("" + spinner.pid())[0] + "#@#", row[3]);
			assertEquals(Host.d(Host.out("ps -o pcpu= -p " + spinner.pid())) / Runtime.getRuntime().availableProcessors(), Host.d(row[1]), 5);

			test.executeTest();
			dd.Cpu_util_dd("SystemTest", "Cpu_util", "-", "-", "-", "-", "-", "-", "-", "-", test);
			assertEquals(2 * rows.size(), dd.uploaded.size());
		} finally {
			Host.kill(spinner);
		}
	}

	@Test
	void diskCleanUp() throws Exception {
		String mount = DiskJobsTest.mountAndDisk("/var/tmp")[0];
		File dir = new File("/var/tmp/egclean"), keep = new File("/var/lib/egclean_keep");
		new File(dir, "sub").mkdirs();
		keep.mkdirs();
		String[] files = {"a.log", "b.log", "c.txt", "sub/d.log"};
		for (String f : files) Files.writeString(new File(dir, f).toPath(), "x");
		Files.writeString(new File(keep, "e.log").toPath(), "x");
		String rules = dir + "/*.log~#~" + keep + "/*.log";
		try {
			// below the drive's threshold nothing goes (status 1, not required) ...
			List<String> out = AgentRun.run("DiskSpaceTest", 1, "-host", "localhost", "-measurecount", "6", "-period", "2",
					"-autmtd_actn_enbld_dskspc", "true", "-drive_name", mount, "-drive_utilization_percentage", "100",
					"-files_and_folders_to_be_cleaned", rules);
			assertEquals("1.0", AgentRun.row(out, "DiskSpaceTest", mount)[5]);
			for (String f : files) assertTrue(new File(dir, f).exists(), f);
			// ... above it the rule's matches go (status 4, completed); the not-to-delete path stays
			out = AgentRun.run("DiskSpaceTest", 1, "-host", "localhost", "-measurecount", "6", "-period", "2",
					"-autmtd_actn_enbld_dskspc", "true", "-drive_name", mount, "-drive_utilization_percentage", "0",
					"-files_and_folders_to_be_cleaned", rules);
			assertEquals("4.0", AgentRun.row(out, "DiskSpaceTest", mount)[5]);
			assertFalse(new File(dir, "a.log").exists() || new File(dir, "b.log").exists());
			assertTrue(new File(dir, "c.txt").exists() && new File(dir, "sub/d.log").exists() && new File(keep, "e.log").exists());
		} finally {
			Host.out("rm -rf " + dir + " " + keep);
		}
	}
}
