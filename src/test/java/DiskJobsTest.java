import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * This host's disk jobs checked against df, iostat and /proc/diskstats; the I/O jobs run while a
 * dd writes to /var/tmp with direct, synchronous writes, so its disk is busy and dd tops iotop.
 */
public class DiskJobsTest {

	/** The mount point and the disk (not the partition) that hold a path. */
	static String[] mountAndDisk(String path) throws Exception {
		String[] df = Host.lines("df -P " + path).get(1).trim().split("\\s+");
		Path sys = Paths.get("/sys/dev/block", Host.out("stat -c %Hd:%Ld " + path)).toRealPath();
		if (Files.exists(sys.resolve("partition"))) sys = sys.getParent();
		return new String[] {df[5], sys.getFileName().toString()};
	}

	@Test
	void diskSpace() throws Exception {
		List<String> out = AgentRun.run("DiskSpaceTest", 1, "-host", "localhost", "-measurecount", "5");
		List<String> df = Host.lines("df -Pk -l");
		int rows = 0;
		for (String l : df.subList(1, df.size())) {
			String[] f = l.trim().split("\\s+");
			double used = Host.d(f[2]), free = Host.d(f[3]);
			if (used + free == 0) continue;
			String[] v = AgentRun.row(out, "DiskSpaceTest", f[5]);
			assertNotNull(v, l);
			// capacity, used, free (MB), % used, availability
			assertEquals((used + free) / 1024, Host.d(v[0]), 200);
			assertEquals(used / 1024, Host.d(v[1]), 200);
			assertEquals(free / 1024, Host.d(v[2]), 200);
			assertEquals(used * 100 / (used + free), Host.d(v[3]), 0.5);
			assertEquals("100.0", v[4]);
			rows++;
		}
		assertEquals(rows, out.stream().filter(l -> l.startsWith("RESULT DiskSpaceTest")).count());
	}

	@Test
	void diskCapacity() throws Exception {
		List<String> out = AgentRun.run("DiskCapacity_cf", 1, "-host", "localhost", "-exclude_drives", "/mnt*");
		double kb = 0;
		for (String l : Host.lines("df -kPl")) {
			if (l.contains("Filesystem") || l.contains("swap") || l.contains("tmpfs")) continue;
			String[] f = l.trim().split("\\s+");
			if (!f[5].startsWith("/mnt")) kb += Host.d(f[1]);
		}
		assertEquals(kb / 1024 / 1024, Host.d(AgentRun.row(out, "DiskCapacity_cf", "Total")[0]), 0.01);
	}

	@Test
	void diskIoUnderLoad() throws Exception {
		String disk = mountAndDisk("/var/tmp")[1];
		Process dd = Host.spawn("while :; do dd if=/dev/zero of=/var/tmp/egdisk_io bs=4k count=25000 oflag=direct,dsync conv=notrunc; done");
		try {
			Thread.sleep(500);
			// iostat -x -d 5 2: I/O rate, %util (capped at 100), 1 when the rate meets the target
			List<String> out = AgentRun.run("DiskIOBusyTest", 1, "-host", "localhost", "-Target_DiskIO_Rate", "LE_100000000");
			String[] v = AgentRun.row(out, "DiskIOBusyTest", disk);
			assertNotNull(v, out.toString());
			assertTrue(Host.d(v[0]) > 0, v[0]);
			assertTrue(Host.d(v[1]) > 0 && Host.d(v[1]) <= 100, v[1]);
			assertEquals("1.0", v[2]);
			List<String> devices = Host.lines("iostat -d | awk 'NR > 3 {print $1}'");
			assertEquals(devices.size(), out.stream().filter(l -> l.startsWith("RESULT DiskIOBusyTest")).count());

			// Percent_busy from /proc/diskstats between two runs, and iotop's busiest threads
			out = AgentRun.run("DiskActivityTest", 2, "-host", "localhost", "-period", "1");
			v = AgentRun.row(out, "DiskActivityTest", disk);
			assertNotNull(v, out.toString());
			assertTrue(Host.d(v[0]) > 5 && Host.d(v[0]) <= 100, v[0]);
			assertEquals(Host.lines("cat /proc/diskstats").size(), out.stream().filter(l -> l.startsWith("RESULT DiskActivityTest")).count());
			// pid, command, total KB/s, read KB/s, -5, write KB/s, -5
			String[] top = null;
			for (String r : AgentRun.ddRows(out, "DiskActivityTest", "Percent_busy"))
				if (r.contains("#~#dd if=/dev/zero of=/var/tmp/egdisk_io")) top = r.split("#~#");
			assertNotNull(top, out.toString());
			assertTrue(Host.d(top[5]) > 0);
			assertEquals(Host.d(top[3]) + Host.d(top[5]), Host.d(top[2]), 0.02);
		} finally {
			Host.kill(dd);
			new File("/var/tmp/egdisk_io").delete();
		}
	}
}
