import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.regex.Pattern;

/**
 * The base of the Azure tests, over the Azure Resource Manager REST API. Each run,
 * getAuthendication signs in as the app -clientid with -clientsecret in tenant -tenantid (POST
 * <-loginurl>/<tenant>/oauth2/v2.0/token, client credentials; default
 * https://login.microsoftonline.com), then lists at -managementurl (default
 * https://management.azure.com) the subscriptions it sees into subscriptionIDTable
 * (reportingName -> subscription ids) and, per subscription, the resource groups holding each
 * type of resource into subscriptionAndServiceHash ("<subscription>:<reportingName>" -> type,
 * e.g. "Microsoft.Storage/storageAccounts" -> resource groups). "-withoutsubscriptionid true"
 * leaves the subscription out of the descriptors. numAPICall and APIProcessTime (seconds) count
 * the run's requests.
 */
public class AzureARMTestBase extends RestTestBase {
	public Hashtable subscriptionIDTable = new Hashtable();
	public Hashtable subscriptionAndServiceHash = new Hashtable();
	public boolean withoutSubscriptionID = false;
	public int numAPICall = 0;
	public double APIProcessTime = 0;
	private String loginUrl;
	private String managementUrl;
	private String token;

	public AzureARMTestBase(String[] args) {
		super(args);
		loginUrl = getValueForParam("loginurl") != null ? getValueForParam("loginurl") : "https://login.microsoftonline.com";
		managementUrl = getValueForParam("managementurl") != null ? getValueForParam("managementurl") : "https://management.azure.com";
		withoutSubscriptionID = "true".equalsIgnoreCase(getValueForParam("withoutsubscriptionid"));
	}

	public void getAuthendication() {
		numAPICall = 0;
		APIProcessTime = 0;
		subscriptionIDTable = new Hashtable();
		subscriptionAndServiceHash = new Hashtable();
		String form = "grant_type=client_credentials&client_id=" + URLEncoder.encode(getValueForParam("clientid"), StandardCharsets.UTF_8) + "&client_secret="
				+ URLEncoder.encode(getValueForParam("clientsecret"), StandardCharsets.UTF_8) + "&scope=" + URLEncoder.encode(managementUrl + "/.default", StandardCharsets.UTF_8);
		JsonObject answer = getParsedJsonObject(request("POST", loginUrl + "/" + getValueForParam("tenantid") + "/oauth2/v2.0/token", form,
				"Content-Type", "application/x-www-form-urlencoded"));
		if (answer == null || !answer.has("access_token")) return;
		token = answer.get("access_token").getAsString();
		ArrayList subscriptions = new ArrayList();
		ArrayList list = list(managementUrl + "/subscriptions?api-version=2020-01-01");
		for (int i = 0; i < list.size(); i++) {
			String id = ((JsonObject) list.get(i)).get("subscriptionId").getAsString();
			subscriptions.add(id);
			Hashtable services = new Hashtable();
			ArrayList resources = list(managementUrl + "/subscriptions/" + id + "/resources?api-version=2021-04-01");
			for (int j = 0; j < resources.size(); j++) {
				JsonObject resource = (JsonObject) resources.get(j);
				// /subscriptions/<id>/resourceGroups/<group>/providers/<type>/<name>
				String group = resource.get("id").getAsString().split("/")[4];
				ArrayList groups = (ArrayList) services.computeIfAbsent(resource.get("type").getAsString(), t -> new ArrayList());
				if (!groups.contains(group)) groups.add(group);
			}
			subscriptionAndServiceHash.put(id + ":" + reportingName, services);
		}
		subscriptionIDTable.put(reportingName, subscriptions);
	}

	/** The items ("value") of a listing, over all its pages. */
	private ArrayList list(String url) {
		ArrayList items = new ArrayList();
		while (url != null) {
			JsonObject page = getParsedJsonObject(get(url));
			if (page == null) break;
			if (page.has("value")) for (JsonElement e : page.getAsJsonArray("value")) items.add(e.getAsJsonObject());
			url = page.has("nextLink") && !page.get("nextLink").isJsonNull() ? page.get("nextLink").getAsString() : null;
		}
		return items;
	}

	/** The answer to cmd, a path with its query under the subscription, or null. */
	public String connectHttpClientAndExecuteCmd(String cmd, String subscriptionId) {
		return get(managementUrl + "/subscriptions/" + subscriptionId + "/" + cmd);
	}

	private String get(String url) {
		long start = System.currentTimeMillis();
		String answer = request("GET", url, null, "Authorization", "Bearer " + token, "Accept", "application/json");
		numAPICall++;
		APIProcessTime += (System.currentTimeMillis() - start) / 1000.0;
		return answer;
	}

	/** The fields of text between the separators, empty ones kept. */
	public ArrayList myTokenizer(String text, String separator) {
		return new ArrayList(Arrays.asList(text.split(Pattern.quote(separator), -1)));
	}
}
