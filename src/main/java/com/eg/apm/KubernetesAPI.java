package com.eg.apm;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

/**
 * The API server of the Kubernetes cluster the agent's host belongs to. Its address is the
 * setting eg.k8s.api (for example https://10.96.0.1:443). When the pod's service-account token
 * file exists, requests carry it as a bearer token. Without an address, or when a request fails,
 * a lookup gives null.
 */
public class KubernetesAPI {
	private static final String TOKEN_FILE = "/var/run/secrets/kubernetes.io/serviceaccount/token";
	private final String apiUrl = System.getProperty("eg.k8s.api");

	public static KubernetesAPI createInstance() {
		return new KubernetesAPI();
	}

	/** The IP of a pod (its status.podIP). */
	public String getPodIp(String namespace, String podName) {
		JsonObject pod = get("/api/v1/namespaces/" + namespace + "/pods/" + podName);
		if (pod == null || !pod.has("status") || !pod.getAsJsonObject("status").has("podIP")) return null;
		return pod.getAsJsonObject("status").get("podIP").getAsString();
	}

	/**
	 * The name of the first service of the namespace whose selector matches the pod's labels and,
	 * when port is a number, that has it as its port or target port.
	 */
	public String getK8sServiceName(String namespace, String podName, String port) {
		JsonObject pod = get("/api/v1/namespaces/" + namespace + "/pods/" + podName);
		JsonObject services = get("/api/v1/namespaces/" + namespace + "/services");
		if (pod == null || services == null) return null;
		try {
			JsonObject labels = pod.getAsJsonObject("metadata").getAsJsonObject("labels");
			boolean anyPort = port == null || !port.matches("\\d+");
			for (JsonElement item : services.getAsJsonArray("items")) {
				JsonObject spec = item.getAsJsonObject().getAsJsonObject("spec");
				if (labels == null || spec == null || !spec.has("selector") || spec.getAsJsonObject("selector").size() == 0) continue;
				boolean matches = true;
				for (Map.Entry<String, JsonElement> sel : spec.getAsJsonObject("selector").entrySet())
					matches &= labels.has(sel.getKey()) && labels.get(sel.getKey()).equals(sel.getValue());
				boolean hasPort = anyPort;
				if (!anyPort && spec.has("ports"))
					for (JsonElement p : spec.getAsJsonArray("ports")) {
						JsonObject o = p.getAsJsonObject();
						hasPort |= port.equals(o.get("port").getAsString()) || (o.has("targetPort") && port.equals(o.get("targetPort").getAsString()));
					}
				if (matches && hasPort) return item.getAsJsonObject().getAsJsonObject("metadata").get("name").getAsString();
			}
		} catch (RuntimeException e) {
			com.eg.AgentLogger.bgTaskLogger.warn("KubernetesAPI services of {}/{}: {}", namespace, podName, e.toString());
		}
		return null;
	}

	private JsonObject get(String path) {
		if (apiUrl == null || apiUrl.length() == 0) return null;
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(apiUrl + path).openConnection();
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			if (new File(TOKEN_FILE).exists())
				con.setRequestProperty("Authorization", "Bearer " + Files.readString(new File(TOKEN_FILE).toPath()).trim());
			if (con.getResponseCode() != 200) return null;
			try (InputStreamReader in = new InputStreamReader(con.getInputStream(), "UTF-8")) {
				return JsonParser.parseReader(in).getAsJsonObject();
			}
		} catch (Exception e) {
			com.eg.AgentLogger.bgTaskLogger.warn("KubernetesAPI {}{}: {}", apiUrl, path, e.toString());
			return null;
		}
	}
}
