import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The database process jobs read ps: the processes started here carry the listener name or the
 * pattern in their command lines (bash's exec -a).
 */
public class OraProcessJobsTest {
	List<Process> started = new ArrayList<>();

	void start(String name, String command) throws Exception {
		started.add(new ProcessBuilder("bash", "-c", "exec -a '" + name + "' " + command).start());
	}

	@AfterEach
	void stop() {
		for (Process p : started) p.destroyForcibly();
	}

	/** Client connections of the listener: count, CPU over the cores, average memory. */
	@Test
	void clientConnections() throws Exception {
		start("oracleTST11 (LOCAL=NO)", "sleep 60");
		start("oracleTST11 (LOCAL=NO)", "bash -c 'while :; do :; done'");
		start("oracleTST11 (DESCRIPTION=(LOCAL=YES))", "sleep 60");
		start("oracleTST11", "sleep 60");
		Thread.sleep(500);
		String[] v = AgentRun.row(AgentRun.run("OraClientConnsTest", 1, "-host", "localhost", "-port", "1521", "-sid", "TST11",
				"-listener_name", "TST11"), "OraClientConnsTest", "-");
		assertEquals("3.0", v[0]);
		assertTrue(Double.parseDouble(v[1]) > 0 && Double.parseDouble(v[1]) <= 100, v[1]);
		assertTrue(Double.parseDouble(v[2]) >= 0 && Double.parseDouble(v[2]) < 100, v[2]);
	}

	/** Per configured name: count, CPU and memory; a name with no process: 0, -5, -5. */
	@Test
	void processesByPattern() throws Exception {
		start("ora_pmon_TST11", "sleep 60");
		start("ora_smon_TST11", "sleep 60");
		start("ora_smon_TST11", "sleep 60");
		Thread.sleep(300);
		List<String> out = AgentRun.run("OraProcessTest", 1, "-host", "localhost", "-port", "1521", "-sid", "TST11", "-process",
				"pmon:*ora_pmon_TST11*#smon:*ora_smon_TST11*#lgwr:*ora_lgwr_TST11*");
		assertEquals("1.0", AgentRun.row(out, "OraProcessTest", "TST11+pmon")[0]);
		assertEquals("2.0", AgentRun.row(out, "OraProcessTest", "TST11+smon")[0]);
		assertArrayEquals(new String[] {"0.0", "-5.0", "-5.0"}, AgentRun.row(out, "OraProcessTest", "TST11+lgwr"));
	}
}
