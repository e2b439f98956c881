import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The LDAP statistics job against a slapd started here on 127.0.0.1:389 with its monitor backend
 * and a database seeded with a few entries; the job runs the ldapsearch stand-in of stubs/bin.
 */
public class LdapJobsTest {
	static File dir = new File("target/ldap4").getAbsoluteFile();
	static Process slapd;

	@BeforeAll
	static void startSlapd() throws Exception {
		new ProcessBuilder("rm", "-rf", dir.getPath()).start().waitFor();
		new File(dir, "db").mkdirs();
		Files.writeString(new File(dir, "slapd.conf").toPath(), "include /etc/ldap/schema/core.schema\n"
				+ "include /etc/ldap/schema/cosine.schema\ninclude /etc/ldap/schema/inetorgperson.schema\n"
				+ "modulepath /usr/lib/ldap\nmoduleload back_mdb\nmoduleload back_monitor\n"
				+ "database mdb\nsuffix dc=example,dc=test\nrootdn cn=admin,dc=example,dc=test\nrootpw secret\n"
				+ "directory " + dir + "/db\ndatabase monitor\n"
				+ "access to * by dn.exact=cn=admin,dc=example,dc=test read by * none\n");
		Files.writeString(new File(dir, "seed.ldif").toPath(), "dn: dc=example,dc=test\nobjectClass: dcObject\n"
				+ "objectClass: organization\ndc: example\no: Example\n\n"
				+ "dn: ou=people,dc=example,dc=test\nobjectClass: organizationalUnit\nou: people\n\n"
				+ "dn: uid=alice,ou=people,dc=example,dc=test\nobjectClass: inetOrgPerson\nuid: alice\ncn: Alice\nsn: Example\n");
		assertEquals(0, new ProcessBuilder("slapadd", "-f", dir + "/slapd.conf", "-l", dir + "/seed.ldif").inheritIO().start().waitFor());
		slapd = new ProcessBuilder("slapd", "-d", "0", "-f", dir + "/slapd.conf", "-h", "ldap://127.0.0.1:389/")
				.redirectErrorStream(true).redirectOutput(new File(dir, "slapd.log")).start();
		for (int i = 0; i < 50 && totalConnections() < 0; i++) Thread.sleep(100);
		assertTrue(slapd.isAlive(), "slapd did not start, see " + dir + "/slapd.log");
	}

	@AfterAll
	static void stopSlapd() throws Exception {
		slapd.destroy();
		slapd.waitFor();
	}

	/** The connections slapd has taken so far (this one too), from its monitor; -1 when it does not answer. */
	static int totalConnections() throws Exception {
		Process p = new ProcessBuilder("/usr/bin/ldapsearch", "-x", "-LLL", "-H", "ldap://127.0.0.1:389/", "-D",
				"cn=admin,dc=example,dc=test", "-w", "secret", "-s", "base", "-b", "cn=Total,cn=Connections,cn=Monitor",
				"monitorCounter").redirectErrorStream(true).start();
		for (String l : new String(p.getInputStream().readAllBytes()).split("\n"))
			if (l.startsWith("monitorCounter: ")) return Integer.parseInt(l.substring(16).trim());
		return -1;
	}

	static List<String> run(int runs, String password) throws Exception {
		return AgentRun.run("LdapStatTest", runs, "-host", "127.0.0.1", "-period", "1", "-search", "cn=monitor",
				"-distinguishedName", "cn=admin|dc=example|dc=test", "-password", password, "-protocol_version", "3",
				"-ldapsearch_home", new File("stubs/bin").getAbsolutePath());
	}

	@Test
	void monitorFigures() throws Exception {
		long start = System.nanoTime();
		List<String> out = run(2, "secret");
		double seconds = (System.nanoTime() - start) / 1e9;
		int total = totalConnections();
		List<double[]> rows = new ArrayList<>();
		for (String l : out) {
			if (!l.startsWith("RESULT LdapStatTest | - | ")) continue;
			String[] f = l.substring(26).split(" \\| ");
			double[] v = new double[f.length];
			for (int i = 0; i < f.length; i++) v[i] = Double.parseDouble(f[i]);
			rows.add(v);
		}
		assertEquals(2, rows.size(), out.toString());
		double[] first = rows.get(0), r = rows.get(1);
		assertEquals(100, r[0]);
		assertTrue(r[1] > 0 && r[1] < 5, "response time " + r[1]);
		assertTrue(r[2] >= 1, "current connections " + r[2]);
		// the total before this test's own connection
		assertEquals(total - 1, r[4]);
		// connections per second between the runs, which are 1 s or more apart
		double connections = r[4] - first[4];
		assertTrue(connections > 0 && r[3] <= connections && r[3] >= connections / seconds, "rate " + r[3] + " of " + connections);
		assertTrue(r[5] >= 0, "pending operations " + r[5]);
	}

	@Test
	void wrongPassword() throws Exception {
		// no entry comes back: unavailable, and no figures
		assertArrayEquals(new String[] {"0.0", "-5.0", "-5.0", "-5.0", "-5.0", "-5.0"},
				AgentRun.row(run(1, "wrong"), "LdapStatTest", "-"));
	}
}
