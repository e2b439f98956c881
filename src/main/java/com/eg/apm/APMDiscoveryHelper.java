package com.eg.apm;

import com.eg.AgentLogger;
import com.eg.EgInstallInfo;
import com.eg.IniFile;

import java.util.HashMap;

/**
 * The containers that business transaction monitoring (BTM) discovered, as its receiver writes
 * them to <install>/agent/config/eg_btm_discovery.ini:
 * [BTM_CONTAINER_COMPONENTS] <container id>=<server type>:<port> and
 * [BTM_SERVICE_NAMES] <container id>=<namespace>:<pod>:<service>.
 * The container test's detailed diagnosis uses them when the setting eg.btm.container.dd is true.
 */
public class APMDiscoveryHelper {
	private static String file() {
		return EgInstallInfo.getInstallDir() + "/agent/config/eg_btm_discovery.ini";
	}

	public static boolean isProcessAndTransmitContBTMDiscoveryDataViaContainerDDTest() {
		return Boolean.getBoolean("eg.btm.container.dd");
	}

	public static void printConfigs() {
		AgentLogger.ddLogger.debug("BTM container discovery in DD: {}, from {}", isProcessAndTransmitContBTMDiscoveryDataViaContainerDDTest(), file());
	}

	public static HashMap<String, FinalizedContainerInfo> getBTMDiscoveredContainerComponents() {
		HashMap<String, FinalizedContainerInfo> found = new HashMap<String, FinalizedContainerInfo>();
		HashMap<String, String> lines = read("BTM_CONTAINER_COMPONENTS");
		for (String id : lines.keySet()) {
			String v = lines.get(id);
			int colon = v.lastIndexOf(':');
			found.put(id, new FinalizedContainerInfo(colon < 0 ? v : v.substring(0, colon), colon < 0 ? null : v.substring(colon + 1)));
		}
		return found;
	}

	public static HashMap<String, String> getBTMDiscoveredServiceNamesForBTM() {
		return read("BTM_SERVICE_NAMES");
	}

	private static HashMap<String, String> read(String subject) {
		HashMap<String, String> values = new HashMap<String, String>();
		IniFile ini = new IniFile(file());
		String[] keys = ini.getVariables(subject);
		for (int i = 0; keys != null && i < keys.length; i++) values.put(keys[i], ini.getValue(subject, keys[i]));
		return values;
	}
}
