package com.eg.apm;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/** Helpers for the container tests' tables of container id to its details. */
public class ContainerUtils {
	public static String trimTo12Char(String id) {
		return APMUtils.trimTo12Char(id);
	}

	/**
	 * Adds to each container of a Kubernetes pod the name of the service that fronts it
	 * ("serviceName"), asked once of the cluster's API server for the pod and the container's
	 * first declared port.
	 */
	public static void discoverSpecInfo(KubernetesAPI k8sAPI, Hashtable containers, String domainHost) {
		for (Enumeration e = containers.elements(); e.hasMoreElements();) {
			Hashtable c = (Hashtable) e.nextElement();
			if (c.containsKey("serviceName") || !c.containsKey("nameSpace") || !c.containsKey("podName")) continue;
			ArrayList ports = (ArrayList) c.get("ContainerPort");
			String name = k8sAPI.getK8sServiceName((String) c.get("nameSpace"), (String) c.get("podName"), ports == null ? null : (String) ports.get(0));
			if (name != null) c.put("serviceName", name);
		}
	}

	/** Adds to a container's reported data the details discovery found that it lacks. */
	public static void updateEgPayloadData(Hashtable containerData, Hashtable discovered) {
		if (discovered == null) return;
		for (Enumeration e = discovered.keys(); e.hasMoreElements();) {
			Object key = e.nextElement();
			if (!containerData.containsKey(key)) containerData.put(key, discovered.get(key));
		}
	}
}
