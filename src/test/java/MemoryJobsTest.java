import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * This host's swap, memory and CPU jobs and their detailed diagnosis, checked against
 * /proc/meminfo, /proc/stat, free and ps. A "tail" holding 300 MB and a busy shell loop give the
 * detail lists a process of known memory and CPU use.
 */
public class MemoryJobsTest {
	static Process hog, spinner;
	static String hogPid, spinPid;

	@BeforeAll
	static void start() throws Exception {
		hog = Host.spawn("{ head -c 300m /dev/zero; sleep 120; } | tail");
		spinner = Host.spawn("exec sh -c 'while :; do :; done'");
		spinPid = String.valueOf(spinner.pid());
		for (int i = 0; i < 100 && hogPid == null; i++) {
			Thread.sleep(100);
			for (String l : Host.lines("ps -e -o pid=,rss=,args="))
				if (l.trim().endsWith(" tail") && Long.parseLong(l.trim().split("\\s+")[1]) > 290 * 1024) hogPid = l.trim().split("\\s+")[0];
		}
		assertNotNull(hogPid);
	}

	@AfterAll
	static void stop() {
		Host.kill(hog);
		Host.kill(spinner);
	}

	/** A DD row "pid, percent, command, user#@#" as memlist.sh and cpulist.sh give it. */
	static String[] rowOf(List<String> rows, String pid) {
		for (String r : rows)
			if (r.startsWith(pid + "#~#")) return r.split("#~#");
		return null;
	}

	@Test
	void swap() throws Exception {
		List<String> out = AgentRun.run("SwapTest", 1, "-host", "localhost");
		double total = Host.meminfo("SwapTotal") / 1024, free = Host.meminfo("SwapFree") / 1024;
		String[] v = AgentRun.row(out, "SwapTest", "-");
		assertEquals(total - free, Host.d(v[0]), 1);
		assertEquals(total, Host.d(v[1]), 0.01);
		assertEquals("-5.0", v[2]);
		assertEquals(free, Host.d(v[3]), 1);
		assertEquals(total > 0 ? (total - free) * 100 / total : 0, Host.d(v[4]), 1);
		// top 10 processes by swap: pid, % of swap, MB, user, command
		List<String> rows = AgentRun.ddRows(out, "SwapTest", "Pct_swap_used");
		assertTrue(rows.size() > 0 && rows.size() <= 10);
		for (String r : rows) {
			String[] f = r.split("#~#");
			String kb = Host.out("awk '/^VmSwap/ {print $2}' /proc/" + f[0] + "/status 2>/dev/null");
			String[] ps = Host.ps(f[0]);
			if (ps == null || kb.length() == 0) continue;
			assertEquals(ps[0], f[3]);
			assertEquals(ps[1], f[4]);
			assertEquals(Host.d(kb) / 1024, Host.d(f[2]), 1);
		}
	}

	@Test
	void osMemory() throws Exception {
		List<String> out = AgentRun.run("OSMemoryTest", 1, "-host", "localhost", "-measurecount", "8");
		// free -m: Mem: total used free shared buff/cache available
		String[] free = Host.out("free -m | grep '^Mem:'").split("\\s+");
		double total = Host.d(free[1]), avail = Host.d(free[3]) + Host.d(free[5]);
		String[] v = AgentRun.row(out, "OSMemoryTest", "-");
		assertEquals(8, v.length);
		assertEquals(total, Host.d(v[0]));
		assertEquals(avail, Host.d(v[2]), total / 20);
		assertEquals(total - Host.d(v[2]), Host.d(v[1]), 0.01);
		assertEquals(Host.d(v[1]) * 100 / total, Host.d(v[3]), 0.01);
		assertEquals(Host.d(free[5]), Host.d(v[7]), total / 20);

		// memlist.sh rows: pid, %mem, command, user, "-", -5, -5, "-"
		String[] hogRow = rowOf(AgentRun.ddRows(out, "OSMemoryTest", "Physical_mem_utilze"), hogPid);
		assertNotNull(hogRow);
		assertEquals(Host.out("ps -o pmem= -p " + hogPid), hogRow[1]);
		assertEquals("tail", hogRow[2]);
		assertEquals(Host.ps(hogPid)[0], hogRow[3]);
		// top 10 commands by memory: -5, %, user, "-", command, count, MB, "-"
		String[] group = null;
		for (String r : AgentRun.ddRows(out, "OSMemoryTest", "Used_phy_mem"))
			if (r.split("#~#")[4].equals("tail")) group = r.split("#~#");
		assertNotNull(group);
		assertEquals(Host.lines("ps -e -o args= | awk '$1 == \"tail\"'").size(), Integer.parseInt(group[5]));
		assertEquals(Host.d(hogRow[1]) * total / 100, Host.d(group[6]), total / 200);
	}

	@Test
	void systemCpuAndFreeMemory() throws Exception {
		long[] before = Host.cpu();
		List<String> out = AgentRun.run("SystemTest", 1, "-host", "localhost");
		long[] after = Host.cpu();
		String[] v = AgentRun.row(out, "SystemTest", "-");
		assertEquals(100 - Host.share(before, after, 3), Host.d(v[0]), 25);
		assertEquals(Host.meminfo("MemFree") / 1024, Host.d(v[1]), Host.meminfo("MemTotal") / 1024 / 20);

		// memlist.sh: pid, %mem, command, user#@#
		String[] mem = rowOf(AgentRun.ddRows(out, "SystemTest", "Free_memory"), hogPid);
		assertNotNull(mem);
		assertEquals("tail", mem[2]);
		assertEquals(Host.ps(hogPid)[0] + "#@#", mem[3]);
		// top: pid, %CPU per processor, command (ps args), user#@#
		String[] cpu = rowOf(AgentRun.ddRows(out, "SystemTest", "Cpu_util"), spinPid);
		assertNotNull(cpu);
		double perCpu = 100.0 / Runtime.getRuntime().availableProcessors();
		assertTrue(Host.d(cpu[1]) > 0 && Host.d(cpu[1]) <= perCpu + 1, cpu[1]);
		assertEquals(Host.ps(spinPid)[1], cpu[2]);
		assertEquals(Host.ps(spinPid)[0] + "#@#", cpu[3]);
	}
}
