import com.egurkha.util.EgUtilities;

import java.util.ArrayList;

/**
 * The base of the tests that read an SNMP agent's tables. runSnmpCmdForOid walks one OID of the
 * target host with the snmpwalk tool (Debian's snmp package) and leaves the answer in lhs/rhs:
 * lhs[i] is the row index below the walked OID (a full OID, starting with ".", when the answer
 * lies outside it) and rhs[i] the value text.
 */
public class EgSnmpGenericTest extends GenericTest {
	/** The agent's UDP port, SNMP version (1, 2c) and community; set by the subclasses. */
	public String snmpPortNo = null;
	public String snmpVersion = null;
	public String community = null;
	public String[] lhs = new String[0];
	public String[] rhs = new String[0];

	public EgSnmpGenericTest(String[] args) {
		super(args);
	}

	/** Walks oid on the target host; false when the agent gave no answer. */
	public boolean runSnmpCmdForOid(String oid) {
		lhs = new String[0];
		rhs = new String[0];
		String version = snmpVersion == null ? "1" : snmpVersion.trim().toLowerCase();
		if (version.startsWith("v")) version = version.substring(1);
		if (version.equals("2")) version = "2c";
		String port = snmpPortNo == null || snmpPortNo.trim().length() == 0 ? "161" : snmpPortNo.trim();
		String prefix = (oid.startsWith(".") ? oid : "." + oid) + ".";
		ArrayList result = EgUtilities.createInstance().getExecOutputLines(new String[] {"snmpwalk", "-v", version,
				"-c", community == null ? "public" : community, "-On", "-Oq", targetHost + ":" + port, oid});
		if (result == null) {
			logToErrorFile("ERROR", entity, "snmpwalk could not be started for " + oid);
			return false;
		}
		ArrayList keys = new ArrayList();
		ArrayList values = new ArrayList();
		ArrayList lines = (ArrayList) result.get(0);
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.get(i);
			if (!line.startsWith(".")) continue;
			int sp = line.indexOf(' ');
			String name = sp < 0 ? line : line.substring(0, sp);
			String value = sp < 0 ? "" : line.substring(sp + 1).trim();
			// strings come quoted
			if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) value = value.substring(1, value.length() - 1);
			keys.add(name.startsWith(prefix) ? name.substring(prefix.length()) : name);
			values.add(value);
		}
		if (keys.size() == 0) {
			logToErrorFile("ERROR", entity, "No SNMP answer for " + oid + " from " + targetHost + ":" + port + " " + result.get(1));
			return false;
		}
		lhs = (String[]) keys.toArray(new String[0]);
		rhs = (String[]) values.toArray(new String[0]);
		return true;
	}
}
