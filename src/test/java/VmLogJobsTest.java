import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The ESX log jobs: vmkernel and vmkwarning messages (AlertLogTest) and migrations (VmotionLogTest). */
public class VmLogJobsTest {
	@TempDir
	File dir;

	static void write(File f, String text) {
		try {
			Files.writeString(f.toPath(), text);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	void vmkernelMessagesMatchingThePatterns() throws Exception {
		File log = new File(dir, "vmkernel");
		write(log, "Dec 19 10:00:01 esx1 vmkernel: cpu0: SCSI: WARNING: path vmhba1:0:1 is down\n"
				+ "Dec 19 10:00:02 esx1 vmkernel: cpu1: init done\n"
				+ "Dec 19 10:00:03 esx1 vmkernel: cpu1: NMP: error on vmhba2\n");
		List<String> out = AgentRun.run("VmkernelLogTest", 1, "-host", "esx1", "-alertfile", log.getPath(), "-searchpattern", "*WARNING*,*error*");
		assertArrayEquals(new String[] {"2.0"}, AgentRun.row(out, "VmkernelLogTest", "-"));
		assertEquals(Arrays.asList("Dec 19 10:00:01 esx1 vmkernel: cpu0: SCSI: WARNING: path vmhba1:0:1 is down",
				"Dec 19 10:00:03 esx1 vmkernel: cpu1: NMP: error on vmhba2"), AgentRun.ddRows(out, "VmkernelLogTest", "Num_messages"));
	}

	@Test
	void vmkwarningCountsOnlyTheNewLines() throws Exception {
		File log = new File(dir, "vmkwarning");
		write(log, "Dec 19 10:00:01 esx1 vmkwarning: WARNING: old one\n");
		// the detail rows of the one row asked for by eg.dd.info
		System.setProperty("eg.dd.info", "esx1");
		List<String> out;
		try {
			out = AgentRun.run("VmkwarningLogTest", 2, () -> {
				try {
					Files.writeString(log.toPath(), "Dec 19 10:05:00 esx1 vmkwarning: WARNING: new one\n", StandardOpenOption.APPEND);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}, "-host", "esx1", "-alertfile", log.getPath(), "-period", "1");
		} finally {
			System.clearProperty("eg.dd.info");
		}
		assertEquals("RESULT VmkwarningLogTest | - | 1.0", out.get(0));
		assertArrayEquals(new String[] {"1.0"}, AgentRun.row(out, "VmkwarningLogTest", "-"));
		assertEquals(Arrays.asList("Dec 19 10:00:01 esx1 vmkwarning: WARNING: old one", "Dec 19 10:05:00 esx1 vmkwarning: WARNING: new one"),
				AgentRun.ddRows(out, "VmkwarningLogTest", "Num_messages"));
	}

	@Test
	void alertLogWithoutFileReportsNothing() throws Exception {
		List<String> out = AgentRun.run("VmkernelLogTest", 1, "-host", "esx1");
		assertTrue(out.get(0).startsWith("ERROR VmkernelLogTest | "), out.toString());
		assertNull(AgentRun.row(out, "VmkernelLogTest", "-"));
		out = AgentRun.run("VmkernelLogTest", 1, "-host", "esx1", "-alertfile", new File(dir, "none").getPath());
		assertNull(AgentRun.row(out, "VmkernelLogTest", "-"), out.toString());
	}

	@Test
	void migrationsFromTheLog() throws Exception {
		File log = new File(dir, "vmotion.log");
		String head = "id name: result | cpu network datastore active zipped swapped ballooned\n";
		String old = "(1) vm0 migrating: Ok moved to esx9 | 1 1 ds0 1 1 1 1\n";
		write(log, head + old);
		List<String> out = AgentRun.run("VmotionLogTest", 2, () -> write(log, head
				+ "(4) vm1 migrating: Ok moved to esx2 | 10 100 ds1 512 64 32 16\n"
				+ "(3) vm2 migrating: Ok moved from esx3 | 20 200 ds1 256 32 16 8\n"
				+ "(2) vm3 migrating: Failed with error timeout | 30 300 ds2 128 16 8 4\n" + old),
				"-host", "esx1", "-fileName", log.getPath(), "-period", "1");
		assertEquals("RESULT VmotionLogTest | - | -5.0 | -5.0 | -5.0 | -5.0 | -5.0 | -5.0 | -5.0 | -5.0 | -5.0 | -5.0", out.get(0));
		double[] v = Arrays.stream(AgentRun.row(out, "VmotionLogTest", "-")).mapToDouble(Double::parseDouble).toArray();
		assertArrayEquals(new double[] {3, 1, 1, 1, 20, 200, 896 / 3.0, 112 / 3.0, 56 / 3.0, 28 / 3.0}, v, 1e-9);
		assertTrue(VmInfo.isToRefreshCache);
		assertEquals(Arrays.asList("vm1 migrating#~#Ok moved to esx2#~#10#~#100#~#512#~#64#~#32#~#16"),
				AgentRun.ddRows(out, "VmotionLogTest", "Migrations_to_other_servers"));
		assertEquals(Arrays.asList("vm2 migrating#~#Ok moved from esx3#~#20#~#200#~#256#~#32#~#16#~#8"),
				AgentRun.ddRows(out, "VmotionLogTest", "Migrations_from_other_servers"));
		assertEquals(1, AgentRun.ddRows(out, "VmotionLogTest", "Migration_errors").size());
	}
}
