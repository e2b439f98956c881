import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * This host's process, paging, I/O wait and semaphore jobs, checked against ps, vmstat, sar,
 * /proc/stat and ipcs, with processes and semaphores made here.
 */
public class ProcessJobsTest {

	@Test
	void ioWait() throws Exception {
		long[] before = Host.cpu();
		List<String> out = AgentRun.run("IOWaitTest", 1, "-host", "localhost", "-duration", "1");
		long[] after = Host.cpu();
		assertEquals(Host.share(before, after, 4), Host.d(AgentRun.row(out, "IOWaitTest", "-")[0]), 15);
	}

	@Test
	void paging() throws Exception {
		// sar -B 1 1: the 4th column of the last sample is the only measure
		List<String> out = AgentRun.run("PagingTest", 1, "-host", "localhost", "-duration", "1");
		String[] v = AgentRun.row(out, "PagingTest", "-");
		assertNotNull(v, out.toString());
		assertEquals(List.of("-5.0", "-5.0", "-5.0", "-5.0"), List.of(v[0], v[2], v[3], v[4]));
		assertTrue(Host.d(v[1]) >= 0);
	}

	@Test
	void procActivity() throws Exception {
		Process stays = Host.spawn("exec sleep 314");
		Process goes = Host.spawn("exec sleep 1");
		try {
			List<String> out = AgentRun.run("ProcActivityTest", 2, "-host", "localhost", "-port", "NULL", "-process", "slp:sleep *|all:*", "-period",
					"2");
			String[] first = null;
			for (String l : out) if (l.startsWith("RESULT ProcActivityTest | slp |")) { first = l.split(" \\| "); break; }
			String[] v = AgentRun.row(out, "ProcActivityTest", "slp");
			// count, new, gone (-5 on the first run), RSS MB, VSZ MB
			assertEquals("-5.0", first[3]);
			List<String> ps = Host.lines("ps -e -o rss=,vsz=,args= | awk '$3 == \"sleep\" && NF > 3'");
			double rss = 0, vsz = 0;
			for (String l : ps) {
				rss += Host.d(l.trim().split("\\s+")[0]);
				vsz += Host.d(l.trim().split("\\s+")[1]);
			}
			assertEquals(ps.size(), Host.d(v[0]));
			assertTrue(Host.d(v[2]) >= 1);
			assertEquals(rss / 1024, Host.d(v[3]), 0.01);
			assertEquals(vsz / 1024, Host.d(v[4]), 0.01);
			// a pattern that matches any line takes no header for a process
			assertTrue(Host.d(AgentRun.row(out, "ProcActivityTest", "all")[3]) > 0);
		} finally {
			Host.kill(stays);
			Host.kill(goes);
		}
	}

	@Test
	void processStates() throws Exception {
		Process stopped = Host.spawn("exec sleep 271");
		Process zombieParent = Host.spawn("sleep 0 & exec sleep 272");
		try {
			Host.out("kill -STOP " + stopped.pid());
			Thread.sleep(300);
			int low = Host.lines("ps -e -o s=").size();
			int zLow = Host.lines("ps -e -o s= | grep Z").size(), tLow = Host.lines("ps -e -o s= | grep T").size();
			List<String> out = AgentRun.run("ProcessStateTest", 1, "-host", "localhost");
			int high = Host.lines("ps -e -o s=").size();
			int zHigh = Host.lines("ps -e -o s= | grep Z").size(), tHigh = Host.lines("ps -e -o s= | grep T").size();
			// total, running, sleeping (S and D), runnable, zombie, stopped
			String[] v = AgentRun.row(out, "ProcessStateTest", "-");
			assertTrue(Host.d(v[0]) >= Math.min(low, high) && Host.d(v[0]) <= Math.max(low, high), v[0] + " " + low + " " + high);
			assertTrue(Host.d(v[4]) >= Math.min(zLow, zHigh) && Host.d(v[4]) <= Math.max(zLow, zHigh), v[4] + " " + zLow + " " + zHigh);
			assertTrue(Host.d(v[5]) >= Math.min(tLow, tHigh) && Host.d(v[5]) <= Math.max(tLow, tHigh), v[5] + " " + tLow + " " + tHigh);
			assertTrue(Host.d(v[4]) >= 1 && Host.d(v[5]) >= 1);
			assertEquals(Host.d(v[0]), Host.d(v[2]) + Host.d(v[3]) + Host.d(v[4]) + Host.d(v[5]) + Host.lines("ps -e -o s= | grep -v '[SDRZT]'").size(), 3);
		} finally {
			Host.kill(stopped);
			Host.kill(zombieParent);
		}
	}

	@Test
	void processesAndContextSwitches() throws Exception {
		int low = Host.lines("ps -aef").size() - 1;
		long[] before = Host.cpu();
		long ctxtBefore = ctxt(), start = System.currentTimeMillis();
		List<String> out = AgentRun.run("WinSystemTest", 1, "-host", "localhost", "-period", "1");
		double perSecond = (ctxt() - ctxtBefore) * 1000.0 / (System.currentTimeMillis() - start);
		int high = Host.lines("ps -aef").size() - 1;
		// processes (ps -aef), -5, -5, context switches per second (vmstat cs), -5 ...
		String[] v = AgentRun.row(out, "WinSystemTest", "-");
		assertEquals(8, v.length);
		assertTrue(Host.d(v[0]) >= Math.min(low, high) - 2 && Host.d(v[0]) <= Math.max(low, high) + 2, v[0]);
		assertTrue(Host.d(v[3]) > perSecond / 3 && Host.d(v[3]) < perSecond * 3, v[3] + " " + perSecond);
	}

	static long ctxt() throws Exception {
		return Long.parseLong(Host.out("awk '/^ctxt/ {print $2}' /proc/stat"));
	}

	@Test
	void semaphoresPerOwner() throws Exception {
		List<String> ids = new ArrayList<>();
		try {
			// one array of root's, one of nobody's (group nogroup)
			ids.add(Host.out("ipcmk -S 2 | awk '{print $NF}'"));
			ids.add(Host.out("setpriv --reuid=65534 --regid=65534 --clear-groups ipcmk -S 3 | awk '{print $NF}'"));
			List<String> out = AgentRun.run("IpcsSemaphorTest", 1, "-host", "localhost", "-report_by", "Both");
			// ipcs -s: key semid owner perms nsems
			double count = 0, nsems = 0, allCount = 0, allNsems = 0;
			String owner = Host.out("id -un 65534");
			for (String l : Host.lines("ipcs -s | awk '$1 ~ /^0x/'")) {
				String[] f = l.trim().split("\\s+");
				allCount++;
				allNsems += Host.d(f[4]);
				if (f[2].equals(owner)) {
					count++;
					nsems += Host.d(f[4]);
				}
			}
			assertArrayEquals(new String[] {"" + count, "" + nsems}, AgentRun.row(out, "IpcsSemaphorTest", owner));
			assertArrayEquals(new String[] {"" + allCount, "" + allNsems}, AgentRun.row(out, "IpcsSemaphorTest", "Total"));
		} finally {
			for (String id : ids) Host.out("ipcrm -s " + id);
		}
	}
}
