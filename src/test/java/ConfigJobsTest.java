import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * This host's configuration collectors, checked against /proc, /sys/class/dmi, uname, ipcs and
 * the rpm database (where a package built and registered here must show).
 */
public class ConfigJobsTest {

	@Test
	void processorInfo() throws Exception {
		List<String> out = AgentRun.run("ProcessorInfo_cf", 1, "-host", "localhost");
		// a row per processor, made at its "cpuid level" line
		String processor = null, model = "", modelName = "", vendor = "";
		int rows = 0;
		for (String l : Files.readAllLines(Paths.get("/proc/cpuinfo"))) {
			String value = l.indexOf(':') < 0 ? "" : l.substring(l.indexOf(':') + 1).trim();
			if (l.startsWith("processor")) processor = value;
			else if (l.startsWith("model name")) modelName = value;
			else if (l.startsWith("vendor_id")) vendor = value;
			else if (l.startsWith("model")) model = "model" + value;
			else if (l.startsWith("stepping")) model += "stepping" + value;
			else if (l.startsWith("cpuid level")) {
				rows++;
				String[] v = AgentRun.row(out, "ProcessorInfo_cf", processor);
				assertArrayEquals(new String[] {Host.out("/bin/uname -a | cut -d' ' -f12"), "-", modelName, value, vendor, "-", "-", model},
						java.util.Arrays.copyOf(v, 8));
			}
		}
		assertEquals(rows, out.stream().filter(l -> l.startsWith("RESULT ProcessorInfo_cf")).count());
	}

	/** The single line of a /sys/class/dmi/id file, or "-". */
	static String dmi(String name) throws Exception {
		Path p = Paths.get("/sys/class/dmi/id", name);
		if (!Files.isReadable(p)) return "-";
		List<String> lines = Files.readAllLines(p);
		return lines.size() == 1 ? lines.get(0) : "-";
	}

	@Test
	void systemInfo() throws Exception {
		List<String> out = AgentRun.run("SystemInfo_cf", 1, "-host", "localhost");
		String maker = dmi("board_vendor").equals("-") ? dmi("sys_vendor") : dmi("board_vendor");
		String model = dmi("board_name").equals("-") ? dmi("product_name") : dmi("board_name");
		assertArrayEquals(new String[] {maker, model}, AgentRun.row(out, "SystemInfo_cf", "-"));
	}

	@Test
	void osInfo() throws Exception {
		List<String> out = AgentRun.run("OsInfoTest_cf", 1, "-host", "localhost", "-measurecount", "15");
		String release = "-";
		if (new File("/etc/redhat-release").exists()) release = Files.readAllLines(Paths.get("/etc/redhat-release")).get(0);
		else if (new File("/etc/SuSE-release").exists()) release = Files.readAllLines(Paths.get("/etc/SuSE-release")).get(0);
		Path localtime = Paths.get("/etc/localtime");
		String zone = Files.isSymbolicLink(localtime) ? Files.readSymbolicLink(localtime).toString().replaceAll(".*zoneinfo/", "")
				: Files.readString(Paths.get("/etc/timezone")).trim();
		List<String> expected = new ArrayList<>(List.of(Host.out("uname"), release, "-", Host.out("uname -r"),
				String.format(java.util.Locale.ROOT, "%.2f MB", Host.meminfo("MemTotal") / 1024)));
		for (int i = 0; i < 9; i++) expected.add("-");
		expected.add(zone);
		assertEquals(expected, List.of(AgentRun.row(out, "OsInfoTest_cf", "-")));
	}

	@Test
	void pageFile() throws Exception {
		String[] v = AgentRun.row(AgentRun.run("PageFile_cf", 1, "-host", "localhost"), "PageFile_cf", "##NA##");
		assertEquals(List.of("##NA##", "##NA##"), List.of(v[0], v[1]));
	}

	@Test
	void ipcSemaphoreLimits() throws Exception {
		List<String> out = AgentRun.run("IPCSemaphores_cf", 1, "-host", "localhost");
		// SEMMSL SEMMNS SEMOPM SEMMNI
		String[] sem = Host.out("cat /proc/sys/kernel/sem").split("\\s+");
		String max = Host.out("ipcs -ls | awk -F= '/semaphore max value/ {print $2}'").trim();
		assertArrayEquals(new String[] {sem[3], sem[1], "-", sem[0], sem[2], "-", max, "-"}, AgentRun.row(out, "IPCSemaphores_cf", "-"));
	}

	@Test
	void ipcSharedMemoryLimits() throws Exception {
		List<String> out = AgentRun.run("IPCSharedMemory_cf", 1, "-host", "localhost");
		String total = Host.out("ipcs -lm | awk -F= '/max total shared memory/ {print $2}'").trim();
		long maxSeg = Long.parseUnsignedLong(Host.out("cat /proc/sys/kernel/shmmax")) >>> 10;
		assertArrayEquals(new String[] {Host.out("cat /proc/sys/kernel/shmmni"), "1 (bytes)", total + " (kbytes)", maxSeg + " (kbytes)"},
				AgentRun.row(out, "IPCSharedMemory_cf", "-"));
	}

	@Test
	void softwareList() throws Exception {
		File top = new File("target/rpm").getAbsoluteFile();
		new File(top, "SPECS").mkdirs();
		Files.writeString(new File(top, "SPECS/egtestpkg.spec").toPath(),
				"Name: egtestpkg\nVersion: 1.2.3\nRelease: 1\nSummary: test\nLicense: none\nBuildArch: noarch\n%description\ntest\n%files\n");
		Host.out("rpmbuild -bb --define '_topdir " + top + "' " + top + "/SPECS/egtestpkg.spec");
		Host.out("rpm -i --nodeps --justdb " + top + "/RPMS/noarch/egtestpkg-1.2.3-1.noarch.rpm");
		try {
			List<String> out = AgentRun.run("SoftwareList_cf", 1, "-host", "localhost");
			// install date (MM/dd/yyyy), version
			String[] v = AgentRun.row(out, "SoftwareList_cf", "egtestpkg");
			assertEquals(List.of(new SimpleDateFormat("MM/dd/yyyy").format(new Date()), "1.2.3"), List.of(v[0], v[1]));
			assertEquals(Host.lines("rpm -qa --qf '%{NAME}\\n' | sort -u").size(), out.stream().filter(l -> l.startsWith("RESULT SoftwareList_cf")).count());
		} finally {
			Host.out("rpm -e --nodeps --justdb egtestpkg");
		}
	}
}
