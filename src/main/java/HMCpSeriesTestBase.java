import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The base of the tests of the POWER servers an HMC manages, read through the HMC's REST API at
 * the target host (port from -port, else 12443; "-ssl false" for http). collectMeasures logs on
 * with -user and -password (PUT /rest/api/web/Logon) when it holds no session, and keeps the
 * Virtual I/O Server feed (GET /rest/api/uom/VirtualIOServer) and the session token in
 * measureHashTable under reportingName + ":VirtualIOServer" and ":AccessToken". A failed read
 * drops the session, so the next run logs on again.
 */
public class HMCpSeriesTestBase extends RestTestBase {
	public static final String ATOM = "application/atom+xml";
	public Hashtable measureHashTable = new Hashtable();
	private String hmcUrl;
	private String token;

	public HMCpSeriesTestBase(String[] args) {
		super(args);
		hmcUrl = hostUrl(12443);
	}

	public void collectMeasures() {
		measureHashTable = new Hashtable();
		if (token == null) token = logon();
		if (token == null) return;
		String feed = getCommandExec(hmcUrl + "/rest/api/uom/VirtualIOServer", token);
		if (feed == null) {
			token = null;
			return;
		}
		measureHashTable.put(reportingName + ":VirtualIOServer", feed);
		measureHashTable.put(reportingName + ":AccessToken", token);
	}

	/** The session token of a new logon, or null. */
	private String logon() {
		String answer = request("PUT", hmcUrl + "/rest/api/web/Logon",
				"<LogonRequest xmlns=\"http://www.ibm.com/xmlns/systems/power/firmware/web/mc/2012_10/\" schemaVersion=\"V1_1_0\">"
						+ "<Metadata><Atom/></Metadata><UserID>" + getValueForParam("user") + "</UserID><Password>" + getValueForParam("password")
						+ "</Password></LogonRequest>",
				"Content-Type", "application/vnd.ibm.powervm.web+xml; type=LogonRequest", "Accept", "application/vnd.ibm.powervm.web+xml; type=LogonResponse");
		ArrayList answers = parsingValues(answer, "LogonResponse");
		return answers.size() == 0 ? null : (String) ((Hashtable) answers.get(0)).get("LogonResponse:X-API-Session");
	}

	/** The answer of the HMC to a GET of url with the session token, or null. */
	public String getCommandExec(String url, String token) {
		return request("GET", url, null, "X-API-Session", token, "Accept", ATOM);
	}
}
