import com.eg.Base64Coder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The base of the storage-array tests. They read the array's objects of one kind through its
 * management REST API, GET https://<host>:<webPort>/api/types/<type>/instances, with Basic
 * authentication (-user, -password) and the X-EMC-REST-CLIENT header; "-ssl false" uses http.
 * Each object adds one row (addObject); objects lacking a field the row needs are skipped. A failed
 * request is a configuration error. Rows for detailed diagnosis are kept in ddRows.
 */
public class VNXeTestBase extends GenericTest {
	/** The health value of an object in good order; the others tell of a fault (or are unknown). */
	public static final int HEALTH_OK = 5;
	public static final double GB = 1024.0 * 1024 * 1024;
	protected String type;
	protected String fields;
	protected String user;
	protected String password;
	protected boolean ssl = true;
	protected int webPort = 443;
	/** The detail rows of the last run: String[] of fields, the descriptor first. */
	public ArrayList ddRows = new ArrayList();

	public VNXeTestBase(String[] args, String type, String fields) {
		super(args);
		this.type = type;
		this.fields = fields;
		user = getValueForParam("user");
		password = getValueForParam("password");
		ssl = !"false".equalsIgnoreCase(getValueForParam("ssl"));
		String port = getValueForParam("webPort");
		webPort = port != null ? Integer.parseInt(port) : ssl ? 443 : 80;
		isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable input) {
		ddRows = new ArrayList();
		configError = false;
		errorMsg = null;
		try {
			collect();
		} catch (RuntimeException e) {
			logToErrorFile("ERROR", getClass().getName(), "[" + reportingName + "] " + type + ": " + e);
		}
	}

	/** Reads the objects of the test's type and adds the row of each. */
	protected void collect() {
		ArrayList objects = getInstances(type, fields, null);
		if (objects == null) return;
		for (int i = 0; i < objects.size(); i++) {
			JsonObject o = (JsonObject) objects.get(i);
			try {
				addObject(o);
			} catch (RuntimeException e) {
				logToErrorFile("ERROR", getClass().getName(), "[" + reportingName + "] " + type + " " + o.get("id") + " skipped: " + e.getMessage());
			}
		}
	}

	/** A hardware part: its health and whether it needs replacing. */
	protected void addObject(JsonObject o) {
		addHealthRow(str(o, "name"), partValues(o), o, "health");
	}

	/** A part's health, needs replacement, then the given flags (1 true, 0 false). */
	protected ArrayList partValues(JsonObject o, String... flags) {
		ArrayList values = new ArrayList();
		values.add(health(o, "health"));
		values.add(flag(o, "needsReplacement"));
		for (String f : flags) values.add(flag(o, f));
		return values;
	}

	/** A share's row: the health of its file system, its total and used GB and used %. */
	protected void addShare(JsonObject o) {
		double total = num(o, "filesystem.sizeTotal"), used = num(o, "filesystem.sizeUsed");
		ArrayList values = new ArrayList();
		values.add(health(o, "filesystem.health"));
		values.add(gb(total));
		values.add(gb(used));
		values.add(percent(used, total));
		addHealthRow(str(o, "name"), values, o, "filesystem.health");
	}

	/** Adds the row; when the health at healthPath is not OK, a detail row tells why. */
	protected void addHealthRow(String descriptor, ArrayList values, JsonObject o, String healthPath) {
		if (health(o, healthPath) != HEALTH_OK) {
			ddRows.add(new String[] {descriptor, String.valueOf((int) health(o, healthPath)), join(get(o, healthPath + ".descriptions")),
					join(get(o, healthPath + ".resolutions"))});
		}
		addNewMeasure(descriptor, values);
	}

	/** Total, used and free GB, used % and subscribed % of an object with size* fields. */
	protected ArrayList capacity(JsonObject o) {
		double total = num(o, "sizeTotal"), used = num(o, "sizeUsed");
		ArrayList values = new ArrayList();
		values.add(gb(total));
		values.add(gb(used));
		values.add(gb(num(o, "sizeFree")));
		values.add(percent(used, total));
		values.add(percent(num(o, "sizeSubscribed"), total));
		return values;
	}

	/** The content of every instance of a type, or null when the request failed. */
	protected ArrayList getInstances(String type, String fields, String filter) {
		String path = "/api/types/" + type + "/instances?compact=true&fields=" + fields;
		try {
			if (filter != null) path += "&filter=" + URLEncoder.encode(filter, "UTF-8").replace("+", "%20");
			HttpURLConnection con = (HttpURLConnection) new URL((ssl ? "https" : "http") + "://" + targetHost + ":" + webPort + path).openConnection();
			con.setConnectTimeout(30000);
			con.setReadTimeout(60000);
			con.setRequestProperty("Accept", "application/json");
			con.setRequestProperty("X-EMC-REST-CLIENT", "true");
			con.setRequestProperty("Authorization", "Basic " + Base64Coder.encodeString(user + ":" + password));
			int code = con.getResponseCode();
			if (code != 200) throw new Exception("HTTP " + code + " for " + path);
			String body;
			try (InputStream in = con.getInputStream()) {
				body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			ArrayList objects = new ArrayList();
			JsonElement entries = JsonParser.parseString(body).getAsJsonObject().get("entries");
			if (entries != null) {
				for (JsonElement e : entries.getAsJsonArray()) objects.add(e.getAsJsonObject().getAsJsonObject("content"));
			}
			return objects;
		} catch (Exception e) {
			configError = true;
			errorMsg = e.getMessage();
			logToErrorFile("ERROR", getClass().getName(), "[" + reportingName + "] " + path + ": " + e);
			return null;
		}
	}

	/** The value at a dotted path ("health.value"), or null. */
	public static JsonElement get(JsonObject o, String path) {
		JsonElement e = o;
		for (String p : path.split("\\.")) {
			if (e == null || !e.isJsonObject()) return null;
			e = e.getAsJsonObject().get(p);
		}
		return e == null || e.isJsonNull() ? null : e;
	}

	/** The number at a path; an object without it gets no row. */
	public static double num(JsonObject o, String path) {
		JsonElement e = get(o, path);
		if (e == null) throw new IllegalArgumentException("no " + path);
		return e.getAsDouble();
	}

	/** The number at a path, or dflt where the array leaves it out (a speed while the link is down). */
	public static double num(JsonObject o, String path, double dflt) {
		JsonElement e = get(o, path);
		return e == null ? dflt : e.getAsDouble();
	}

	public static double health(JsonObject o, String path) {
		return num(o, path + ".value");
	}

	public static double flag(JsonObject o, String path) {
		JsonElement e = get(o, path);
		if (e == null) throw new IllegalArgumentException("no " + path);
		return e.getAsBoolean() ? 1 : 0;
	}

	public static String str(JsonObject o, String path) {
		JsonElement e = get(o, path);
		if (e == null) throw new IllegalArgumentException("no " + path);
		return e.getAsString();
	}

	/** The length of a list; the array leaves out empty lists. */
	public static double count(JsonObject o, String path) {
		JsonElement e = get(o, path);
		return e == null ? 0 : e.getAsJsonArray().size();
	}

	/** The texts of a list joined by "; ", or "-". */
	public static String join(JsonElement list) {
		if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) return "-";
		StringBuilder s = new StringBuilder();
		for (JsonElement e : list.getAsJsonArray()) s.append(s.length() > 0 ? "; " : "").append(e.getAsString());
		return s.toString();
	}

	public Double gb(double bytes) {
		return Double.valueOf(round(bytes / GB, 2));
	}

	public Double percent(double part, double total) {
		return Double.valueOf(total > 0 ? round(part * 100 / total, 2) : "0");
	}
}
