import java.util.Hashtable;

/**
 * The base of the OpenShift cluster tests. Each run, collectMeasures reads the cluster operators
 * and the component statuses from the cluster's API server at the target host and port (https
 * unless "-ssl false"; the "-token" param, when given, is sent as the bearer token) and keeps
 * each JSON document in measureHashTable under "ClusterOperators:" and
 * "ComponentStatusesOutput:" plus the reporting name.
 */
public class OpenshiftTestBase extends RestTestBase {
	public Hashtable measureHashTable = new Hashtable();
	private String token;

	public OpenshiftTestBase(String[] args) {
		super(args);
		token = getValueForParam("token");
	}

	public void collectMeasures() {
		measureHashTable = new Hashtable();
		readDocument("ClusterOperators:" + reportingName, "/apis/config.openshift.io/v1/clusteroperators");
		readDocument("ComponentStatusesOutput:" + reportingName, "/api/v1/componentstatuses");
	}

	private void readDocument(String key, String path) {
		String url = hostUrl(6443) + path;
		String doc = token != null && token.length() > 0 ? request("GET", url, null, "Authorization", "Bearer " + token) : request("GET", url, null);
		if (doc != null) measureHashTable.put(key, doc);
	}
}
