import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;

/**
 * The base of the OpenShift cluster tests. Each run, collectMeasures reads the cluster operators
 * and the component statuses from the cluster's API server at the target host and port (https
 * unless "-ssl false"; the "-token" param, when given, is sent as the bearer token) and keeps
 * each JSON document in measureHashTable under "ClusterOperators:" and
 * "ComponentStatusesOutput:" plus the reporting name.
 */
public class OpenshiftTestBase extends GenericTest {
	public Hashtable measureHashTable = new Hashtable();
	public boolean isDebugOn = false;
	private String apiUrl;
	private String token;

	public OpenshiftTestBase(String[] args) {
		super(args);
		isDebugOn = debug;
		String ssl = getValueForParam("ssl");
		boolean isSsl = ssl == null || !(ssl.equalsIgnoreCase("false") || ssl.equalsIgnoreCase("no"));
		apiUrl = (isSsl ? "https://" : "http://") + targetHost + ":" + portNo;
		token = getValueForParam("token");
	}

	public void collectMeasures() {
		measureHashTable = new Hashtable();
		readDocument("ClusterOperators:" + reportingName, "/apis/config.openshift.io/v1/clusteroperators");
		readDocument("ComponentStatusesOutput:" + reportingName, "/api/v1/componentstatuses");
	}

	private void readDocument(String key, String path) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(apiUrl + path).openConnection();
			con.setConnectTimeout(30000);
			con.setReadTimeout(30000);
			if (token != null && token.length() > 0) con.setRequestProperty("Authorization", "Bearer " + token);
			if (con.getResponseCode() == 200) measureHashTable.put(key, new String(con.getInputStream().readAllBytes(), "UTF-8"));
			else logToErrorFile("Error", "OpenshiftTestBase", apiUrl + path + " answered " + con.getResponseCode());
		} catch (Exception e) {
			logToErrorFile("Error", "OpenshiftTestBase", apiUrl + path + ": " + e);
		}
	}

	/** The JSON object in text, or null when text is not one. */
	public JsonObject getParsedJsonObject(String text) {
		try {
			return JsonParser.parseString(text).getAsJsonObject();
		} catch (Exception e) {
			return null;
		}
	}

	public String replace(String text, String find, String with) {
		return findAndReplaceInfoString(text, find, with);
	}
}
