package com.eg.apm;

import java.util.HashMap;
import java.util.Hashtable;

/**
 * What the agent knows of the containers on its host, shared by every container test: container
 * short id to IP, and per component (its reporting name with port) container short id to the
 * list of its process ids.
 */
public class ContainerDataRepo {
	private static final Hashtable containerIdIpMapping = new Hashtable();
	private static final HashMap containerPidInfo = new HashMap();

	/** The shared table itself, so that every user sees the others' entries. */
	public static Hashtable getContainerIdIpMapping() {
		return containerIdIpMapping;
	}

	/** The process ids of the containers of one component, or null when none are kept. */
	public static synchronized HashMap getContainerPidInfo(String component) {
		return (HashMap) containerPidInfo.get(component);
	}

	/** A copy of the whole table: component to its container process ids. */
	public static synchronized HashMap getContainerPidInfo() {
		return new HashMap(containerPidInfo);
	}

	public static synchronized void cleanUpContainerPidInfo(String component) {
		containerPidInfo.remove(component);
	}

	public static synchronized void updateContainerPidInfo(String component, HashMap pidInfo) {
		HashMap kept = (HashMap) containerPidInfo.get(component);
		if (kept == null) containerPidInfo.put(component, kept = new HashMap());
		kept.putAll(pidInfo);
	}
}
