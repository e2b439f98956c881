import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The SAP bgRFC monitor overview through the JCo stand-ins, which read the rows written here. */
public class SapBgrfcTest {
	static File dir = new File("target/sap11");

	static void write(String host, String... rows) throws Exception {
		dir.mkdirs();
		Files.writeString(new File(dir, host + ".txt").toPath(), String.join("\n", rows) + "\n");
	}

	static List<String> run(String host, int runs, AgentRun.Between between) throws Exception {
		System.setProperty("stub.sap.dir", dir.getPath());
		return AgentRun.run("BgrfcMonitorOVTest", runs, between, "-host", host, "-Jco_version", "3", "-period", "2");
	}

	/** One row per queue, the error counters as their change since the last run, and SUMMARY. */
	@Test
	void monitorOverview() throws Exception {
		String b = "DEST_B;1;0;4;0;1;2;0;0.25;0.5;0.5;1;0;1;1;1;5;3;0;0;;;";
		write("sap11", "DEST_A;5;2;10;1;0;0;3;0.25;0.5;2;4;1;7;8;9;10;11;2;1;X240305101500X;X240305101600X;KEY1", b);
		List<String> out = run("sap11", 2, () -> write("sap11", "DEST_A;5;2;10;1;0;0;5;0.25;0.5;2;4;1;7;8;9;10;11;2;1;X240305101500X;X240305101600X;KEY1", b));
		assertEquals("5.0 2.0 10.0 1.0 0.0 0.0 2.0 0.25 0.5 2.0 4.0 0.0 7.0 8.0 9.0 10.0 11.0 2.0 1.0",
				String.join(" ", AgentRun.row(out, "BgrfcMonitorOVTest", "DEST_A")));
		assertEquals("1.0 0.0 4.0 0.0 1.0 2.0 0.0 0.25 0.5 0.5 1.0 0.0 1.0 1.0 1.0 5.0 3.0 0.0 0.0",
				String.join(" ", AgentRun.row(out, "BgrfcMonitorOVTest", "DEST_B")));
		assertEquals("6.0 2.0 14.0 1.0 1.0 2.0 2.0 0.5 1.0 2.5 5.0 0.0 8.0 9.0 10.0 15.0 -5.0 2.0 -5.0",
				String.join(" ", AgentRun.row(out, "BgrfcMonitorOVTest", "SUMMARY")));
	}

	/** A system that cannot be read gives the SUMMARY placeholder: 0, then -5 for the rest. */
	@Test
	void unreadableSystem() throws Exception {
		String[] v = AgentRun.row(run("nosuchsap11", 1, null), "BgrfcMonitorOVTest", "SUMMARY");
		assertEquals(19, v.length);
		assertEquals("0.0", v[0]);
		for (int i = 1; i < 19; i++) assertEquals("-5.0", v[i]);
	}
}
