import com.eg.EgLangInfo;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Sessions per user on a Linux VDA. For each user of the ctxquery listing (names with a domain, such
 * as corp\alice) it reports the number of sessions and the connection strength: the down-link quality
 * index (1 Strong, 2 Weak, 3 Poor, 4 None) of the user's last listed session that has ICA
 * statistics, or -5. The tables below are read by CtxXcXAUserTest_DD after each run.
 */
public class CtxXcXAUserTest extends GenericTest {

	public boolean isReportByDomainName = false;

	/**
	 * user -> one row per session: [session key, type, idle minutes, -, -, ctx status, on desktop,
	 * state, logon time]. Type, ctx status and on desktop have no source here and stay -5.
	 */
	public Hashtable userProcessDetailsHash = new Hashtable();

	/** session key -> [client name, client address, published name, session id] (from ctxreg). */
	public Hashtable sessionDetailsHash = new Hashtable();

	/** session id -> session name (from ctxquery). */
	public Hashtable sessionIDWithSessionNameHash = new Hashtable();

	/**
	 * user -> [down bandwidth, up bandwidth, minimum latency, down CQI, up CQI, latency QI] as
	 * Doubles, from the ctxsdcutil statistics of the user's session.
	 */
	public Hashtable cqiHash = new Hashtable();

	/** The ctxsdcutil statistics read into cqiHash, in its order. */
	private static final String[] cqiKeys = {"downlink bandwidth", "uplink bandwidth", "minimum latency",
			"downlink cqi", "uplink cqi", "latency qi"};

	public CtxXcXAUserTest(String[] args) {
		super(args);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
		String isDomName = getValueForParam("Report_by_domain_name");
		if (isDomName != null && (isDomName.equalsIgnoreCase("yes") || isDomName.equalsIgnoreCase("true"))) {
			isReportByDomainName = true;
		}
	}

	@Override
	public void freeTest() {
		userProcessDetailsHash = new Hashtable();
		sessionDetailsHash = new Hashtable();
		sessionIDWithSessionNameHash = new Hashtable();
		cqiHash = new Hashtable();
	}

	@Override
	public void computeMeasures(Hashtable props) {
		try {
			userProcessDetailsHash = new Hashtable();
			sessionDetailsHash = new Hashtable();
			sessionIDWithSessionNameHash = new Hashtable();
			cqiHash = new Hashtable();
			CtxXcXASessions ctxSessions = new CtxXcXASessions();
			ctxSessions.execute();
			ArrayList lines = ctxSessions.getLines();
			if (lines == null || lines.size() == 0) {
				return;
			}

			CtxXcXAICASessions icaSessions = new CtxXcXAICASessions();
			icaSessions.execute();
			Hashtable icaHash = icaSessions.getValue();
			Hashtable statsHash = new CtxXcXAICAStats().getICAStats();

			for (int i = 0; i < lines.size(); i++) {
				String line = ((String) lines.get(i)).trim();
				if (line.startsWith("USER NAME")) {
					continue;
				}
				// user sid state app eid idle session-name client, then five logon-time tokens
				StringTokenizer st = new StringTokenizer(line.toLowerCase());
				if (st.countTokens() < 13) {
					continue;
				}
				String user = st.nextToken();
				int pos = user.indexOf("\\");
				if (pos < 0) {
					continue;
				}
				if (!isReportByDomainName) {
					user = user.substring(pos + 1);
				}
				String sid = st.nextToken();
				String state = st.nextToken();
				st.nextToken();
				st.nextToken();
				String idle = st.nextToken();
				String sessnName = st.nextToken();
				st.nextToken();
				String logonTime = st.nextToken() + " " + st.nextToken() + " " + st.nextToken() + " " + st.nextToken() + " " + st.nextToken();
				sessionIDWithSessionNameHash.put(sid, sessnName);

				String sessnKey = sid;
				Hashtable ica = (Hashtable) icaHash.get(sid);
				if (ica != null) {
					Object key = ica.get("CtxSessionKey");
					if (key instanceof String && ((String) key).startsWith("{") && ((String) key).endsWith("}")) {
						sessnKey = ((String) key).substring(1, ((String) key).length() - 1).toLowerCase();
					}
					ArrayList details = new ArrayList();
					details.add(getStringValue(ica.get("ClientName")));
					details.add(getStringValue(ica.get("ClientAddress")));
					details.add(getStringValue(ica.get("PublishedName")));
					details.add(sid);
					sessionDetailsHash.put(sessnKey, details);
				}

				ArrayList row = new ArrayList();
				row.add(sessnKey);
				row.add("-5");
				row.add(String.valueOf(getIdleMinutes(idle)));
				row.add("-");
				row.add("-");
				row.add("-5");
				row.add("-5");
				row.add(state);
				row.add(logonTime);
				ArrayList rows = (ArrayList) userProcessDetailsHash.get(user);
				if (rows == null) {
					rows = new ArrayList();
					userProcessDetailsHash.put(user, rows);
				}
				rows.add(row);

				Hashtable stats = (Hashtable) statsHash.get(sid);
				if (stats != null) {
					ArrayList cqi = new ArrayList();
					for (int k = 0; k < cqiKeys.length; k++) {
						cqi.add(new Double(getStatValue(stats, cqiKeys[k])));
					}
					cqiHash.put(user, cqi);
				}
			}

			for (Enumeration e = userProcessDetailsHash.keys(); e.hasMoreElements();) {
				String user = (String) e.nextElement();
				ArrayList cqi = (ArrayList) cqiHash.get(user);
				ArrayList data = new ArrayList();
				data.add(new Double(((ArrayList) userProcessDetailsHash.get(user)).size()));
				data.add(cqi == null ? new Double(-5.0) : (Double) cqi.get(3));
				addNewMeasure(user, data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Idle time as d:h:m:s, h:m:s or m:s in minutes; -5 when it does not parse. */
	private double getIdleMinutes(String idle) {
		String[] parts = idle.split(":");
		double[] toMinutes = {1.0 / 60, 1, 60, 24 * 60};
		if (parts.length < 2 || parts.length > 4) {
			return -5;
		}
		double minutes = 0;
		try {
			for (int i = 0; i < parts.length; i++) {
				minutes += EgLangInfo.getDoubleValue(parts[parts.length - 1 - i]) * toMinutes[i];
			}
		} catch (Exception e) {
			return -5;
		}
		return Double.parseDouble(round(minutes, 2));
	}

	/** The statistic's number; -5 when missing or not a number. */
	private double getStatValue(Hashtable stats, String name) {
		try {
			return EgLangInfo.getDoubleValue((String) stats.get(name));
		} catch (Exception e) {
			return -5;
		}
	}

	/** "-" for a missing or non-text value. */
	private String getStringValue(Object obj) {
		return obj instanceof String ? (String) obj : "-";
	}
}
