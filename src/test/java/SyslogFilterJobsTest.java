import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The syslog filter tests on a log file of received messages that the test writes. */
public class SyslogFilterJobsTest {
	static final String LOG = String.join("\n", "<11>Jan  1 10:00:00 web1 app: disk error on sda",
			"<11>Jan  1 10:00:01 web1 app: error: timeout talking to db", "<14>Jan  1 10:00:02 web2 app: error page served",
			"<3>Jan  1 10:00:03 web1 kernel: I/O error dev sda", "<11>Jan  1 10:00:04 web2 app: error ignored by sda probe", "");

	@TempDir
	File dir;

	@AfterEach
	void noInfo() {
		System.clearProperty("eg.dd.info");
	}

	String[] args(String log) {
		// the rule "error" and the filter "Errors" hold "or" inside their names
		return new String[] {"-host", "syslog1", "-log_file", log, "-period", "1", "-rule_name", "error=error|fail^#^disk=sda",
				"-filter_logic", "Errors=error^#^DiskErrors=error and disk^#^Web2=disk or error", "-level", "Errors=err^#^DiskErrors=err",
				"-filter_host", "Web2=web2", "-exclude_Patterns", "Errors=ignored^#^DiskErrors=ignored"};
	}

	/** The values of every RESULT row of test for info, in run order. */
	static List<String> rows(List<String> out, String test, String info) {
		List<String> rows = new ArrayList<>();
		for (String l : out)
			if (l.startsWith("RESULT " + test + " | " + info + " | "))
				rows.add(l.substring(("RESULT " + test + " | " + info + " | ").length()));
		return rows;
	}

	@Test
	void agentFilterCountsMessagesSinceTheLastRunWithDetails() throws Exception {
		File log = new File(dir, "syslog.log");
		Files.writeString(log.toPath(), LOG);
		System.setProperty("eg.dd.info", "DiskErrors");
		List<String> out = AgentRun.run("EgSyslogFilterTest", 2, args(log.getPath()));
		// err level, no "ignored": lines 1, 2, 4; also sda: 1, 4; from web2: 3, 5. The 2nd run has no new line.
		assertEquals(List.of("3.0", "0.0"), rows(out, "EgSyslogFilterTest", "Errors"));
		assertEquals(List.of("2.0", "0.0"), rows(out, "EgSyslogFilterTest", "DiskErrors"));
		assertEquals(List.of("2.0", "0.0"), rows(out, "EgSyslogFilterTest", "Web2"));
		assertEquals(List.of("7.0", "0.0"), rows(out, "EgSyslogFilterTest", "Total"));
		assertEquals(List.of("Jan  1 10:00:00#~#web1#~#app: disk error on sda", "Jan  1 10:00:03#~#web1#~#kernel: I/O error dev sda"),
				AgentRun.ddRows(out, "EgSyslogFilterTest", "No_of_messages"));
	}

	@Test
	void serverFilterCountsWithoutTotalAndDetailsTheLevel() throws Exception {
		File log = new File(dir, "syslog.log");
		Files.writeString(log.toPath(), LOG);
		System.setProperty("eg.dd.info", "Web2");
		List<String> out = AgentRun.run("EgSyslogFilterSvrTest", 1, args(log.getPath()));
		assertArrayEquals(new String[] {"3.0"}, AgentRun.row(out, "EgSyslogFilterSvrTest", "Errors"));
		assertNull(AgentRun.row(out, "EgSyslogFilterSvrTest", "Total"));
		assertEquals(List.of("Jan  1 10:00:02#~#web2#~#user.info#~#app: error page served",
				"Jan  1 10:00:04#~#web2#~#user.err#~#app: error ignored by sda probe"), AgentRun.ddRows(out, "EgSyslogFilterSvrTest", "No_of_messages"));
	}

	@Test
	void aRotatedLogIsReadFromItsStartAndAMissingOneGivesNothing() throws Exception {
		EgSyslogFilterTest test = new EgSyslogFilterTest(args(new File(dir, "syslog.log").getPath()));
		test.computeNow();
		assertEquals(0, test.getNewLines().size());
		Files.writeString(new File(dir, "syslog.log").toPath(), LOG);
		test.computeNow();
		assertEquals(5, test.getNewLines().size());
		Files.writeString(new File(dir, "syslog.log").toPath(), "<11>Jan  1 11:00:00 web1 app: fail\n");
		test.computeNow();
		assertEquals(List.of("<11>Jan  1 11:00:00 web1 app: fail"), test.getNewLines());
	}
}
