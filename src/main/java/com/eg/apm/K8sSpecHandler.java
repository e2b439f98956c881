package com.eg.apm;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps, of a host's running containers, those whose spec declares ports: only they can serve a
 * component for server discovery.
 */
public class K8sSpecHandler {
	private static final K8sSpecHandler instance = new K8sSpecHandler();

	public static K8sSpecHandler getInstance() {
		return instance;
	}

	/** Removes from the table (container id to its details) the containers with no declared port. */
	public void filterOutWithSpecInfo(ConcurrentHashMap containers) {
		containers.values().removeIf(c -> !(c instanceof Map) || ((Map) c).get("ContainerPort") == null);
	}
}
