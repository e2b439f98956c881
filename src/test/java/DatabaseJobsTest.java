import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The database jobs: long-running OpenEdge transactions and the cluster alert log against
 * in-process H2 databases holding the tables their SQL reads; the warehouse validator against the
 * stand-in Snowflake driver.
 */
public class DatabaseJobsTest {
	static final String PROGRESS = "jdbc:h2:mem:progress11;DB_CLOSE_DELAY=-1";
	static final String[] PROGRESS_ARGS = {"-host", "localhost", "-port", "20931", "-url", PROGRESS, "-driver",
			"org.h2.Driver", "-user", "sa", "-Elapsed_time(seconds)", "10"};

	static void sql(String url, String... statements) throws Exception {
		try (Connection c = DriverManager.getConnection(url, "sa", ""); Statement s = c.createStatement()) {
			for (String st : statements) s.execute(st);
		}
	}

	@BeforeAll
	static void progressDatabase() throws Exception {
		sql(PROGRESS, "create schema pub",
				"create table pub.\"_Trans\"(\"_Trans-Id\" int, \"_Trans-State\" varchar(20), \"_Trans-Flags\" varchar(10),"
						+ " \"_Trans-Txtime\" varchar(30), \"_Trans-Duration\" int, \"_Trans-Usrnum\" int)",
				"create table pub.\"_Connect\"(\"_Connect-Usr\" int, \"_Connect-Id\" int, \"_Connect-IPAddress\" varchar(40),"
						+ " \"_Connect-Name\" varchar(40), \"_Connect-Pid\" int, \"_Connect-Time\" varchar(30),"
						+ " \"_Connect-CacheInfoType\" varchar(10), \"_Connect-CacheInfo\" varchar(80))",
				"insert into pub.\"_Trans\" values (1,'ACTIVE','FWD','10:00',900,5), (2,'ACTIVE','FWD','10:10',300,5),"
						+ " (3,'ACTIVE','FWD','10:14',50,6), (4,'ALLOCATED','FWD','09:00',1200,7), (5,'ACTIVE','FWD','10:15',5,7)",
				"insert into pub.\"_Connect\" values (5,77,'10.1.1.1','bob',4242,'Mar 5 09:55','SQL','select 1;?'),"
						+ " (6,78,'10.1.1.2','alice',4343,'Mar 5 10:01','ABL','p.p'), (7,79,'10.1.1.3','carol',4444,'Mar 5 08:00','ABL','q.p')");
	}

	/** Active transactions over the threshold per user: count and longest duration, then Summary. */
	@Test
	void longRunningTransactions() throws Exception {
		List<String> out = AgentRun.run("ProLongRunQryTest", 1, PROGRESS_ARGS);
		assertArrayEquals(new String[] {"2.0", "900.0"}, AgentRun.row(out, "ProLongRunQryTest", "bob"));
		assertArrayEquals(new String[] {"1.0", "50.0"}, AgentRun.row(out, "ProLongRunQryTest", "alice"));
		assertArrayEquals(new String[] {"3.0", "-5.0"}, AgentRun.row(out, "ProLongRunQryTest", "Summary"));
		assertNull(AgentRun.row(out, "ProLongRunQryTest", "carol"));
	}

	/** A detail record holds the connection's pid and connect time (not the columns after them). */
	@Test
	void longRunDetailRecords() {
		ProLongRunQryTest test = new ProLongRunQryTest(PROGRESS_ARGS);
		test.executeTest();
		assertEquals("1#~#ACTIVE#~#FWD#~#10:00#~#900#~#77#~#10.1.1.1#~#4242#~#Mar 5 09:55#~#select 1",
				((ArrayList) test.proLngRunDDHash.get("bob")).get(0));
	}

	/** Without a reachable database (here: no OpenEdge driver) the run reports nothing. */
	@Test
	void noConnectionNoRows() throws Exception {
		List<String> out = AgentRun.run("ProLongRunQryTest", 1, "-host", "localhost", "-port", "20931", "-database", "sports");
		assertTrue(out.stream().noneMatch(l -> l.startsWith("RESULT")), out.toString());
	}

	/** Alert messages of the last interval counted per error key; excluded and older ones left out. */
	@Test
	void clusterAlertLog() throws Exception {
		String url = "jdbc:h2:mem:rac11;MODE=Oracle;DB_CLOSE_DELAY=-1";
		sql(url, "create table V$DIAG_ALERT_EXT(originating_timestamp timestamp with time zone, message_text varchar(4000))",
				"insert into V$DIAG_ALERT_EXT values (systimestamp + 1.0/1440, 'ORA-00600: internal error code [a]'),"
						+ " (systimestamp + 1.0/1440, 'ORA-00600: internal error code [b]'), (systimestamp + 1.0/1440, 'ORA-01555: snapshot too old'),"
						+ " (systimestamp + 1.0/1440, 'ORA-00060: deadlock detected while waiting for resource'),"
						+ " (systimestamp + 1.0/1440, 'Thread 1 advanced to log sequence 42'), (systimestamp - 1, 'ORA-00600: old')");
		System.setProperty("eg.ora.url", url);
		try {
			List<String> out = AgentRun.run("OraRacAlertTest", 2, "-host", "localhost", "-port", "1521", "-orasid", "RAC1",
					"-username", "sa", "-password", "none", "-searchPattern", "ora:*ORA-*", "-excludePattern", "deadlock", "-period", "1");
			assertArrayEquals(new String[] {"2.0"}, AgentRun.row(out, "OraRacAlertTest", "ORA-00600"));
			assertArrayEquals(new String[] {"1.0"}, AgentRun.row(out, "OraRacAlertTest", "ORA-01555"));
			assertArrayEquals(new String[] {"3.0"}, AgentRun.row(out, "OraRacAlertTest", "Summary"));
			assertNull(AgentRun.row(out, "OraRacAlertTest", "ORA-00060"));
			// a trailing '*' is a wildcard; a message matched by two patterns counts once under each key
			out = AgentRun.run("OraRacAlertTest", 2, "-host", "localhost", "-port", "1521", "-orasid", "RAC1", "-username", "sa",
					"-password", "none", "-searchPattern", "ora:ORA-*,code:*00600*", "-excludePattern", "deadlock", "-period", "1");
			assertArrayEquals(new String[] {"2.0"}, AgentRun.row(out, "OraRacAlertTest", "ORA-00600"));
			assertArrayEquals(new String[] {"2.0"}, AgentRun.row(out, "OraRacAlertTest", "00600"));
			assertArrayEquals(new String[] {"5.0"}, AgentRun.row(out, "OraRacAlertTest", "Summary"));
		} finally {
			System.clearProperty("eg.ora.url");
		}
	}

	static List<String> validate(String grants, String password, String warehouse) throws Exception {
		File dir = new File("target/snowflake11");
		dir.mkdirs();
		Files.writeString(new File(dir, "localhost.properties").toPath(), "user=MONITOR\npassword=s3cret\ngrants=" + grants
				+ "\nwarehouses=COMPUTE_WH,LOAD_WH\ndatabases=SALES\n");
		System.setProperty("stub.snowflake.dir", dir.getPath());
		return AgentRun.run("SnowflakeValidator", 1, "-host:localhost", "-port:443", "-user_name:MONITOR",
				"-password:" + EgCrypt.encrypt(password), "-warehouse_name:" + warehouse, "-database_name:SALES");
	}

	@Test
	void warehouseValidation() throws Exception {
		List<String> out = validate("PUBLIC,ACCOUNTADMIN", "s3cret", "COMPUTE_WH");
		assertArrayEquals(new String[] {"OK"}, AgentRun.row(out, "SnowflakeValidator", "Snowflake Database Connectivity"));
		assertArrayEquals(new String[] {"OK"}, AgentRun.row(out, "SnowflakeValidator", "Privilege Validation"));
	}

	/** A wrong password or account fails the connectivity line; a missing grant or warehouse the privilege line. */
	@Test
	void warehouseValidationFailures() throws Exception {
		List<String> out = validate("PUBLIC,ACCOUNTADMIN", "wrong", "COMPUTE_WH");
		assertArrayEquals(new String[] {"Incorrect username or password was specified"},
				AgentRun.row(out, "SnowflakeValidator", "Snowflake Database Server Connectivity"));
		out = validate("PUBLIC", "s3cret", "COMPUTE_WH");
		assertArrayEquals(new String[] {"User MONITOR doesn't have ACCOUNTADMIN priviledge"},
				AgentRun.row(out, "SnowflakeValidator", "Privilege Validation"));
		out = validate("ACCOUNTADMIN", "s3cret", "OTHER_WH");
		assertArrayEquals(new String[] {"Warehouse 'OTHER_WH' is not valid for user MONITOR"},
				AgentRun.row(out, "SnowflakeValidator", "Privilege Validation"));
		// an account the service does not know is named as configured
		out = AgentRun.run("SnowflakeValidator", 1, "-host:noacct11", "-port:443", "-user_name:MONITOR", "-password:" + EgCrypt.encrypt("s3cret"),
				"-warehouse_name:COMPUTE_WH", "-database_name:SALES");
		assertArrayEquals(new String[] {"Incorrect account 'noacct11' configured"},
				AgentRun.row(out, "SnowflakeValidator", "Snowflake Database Server Connectivity"));
	}
}
