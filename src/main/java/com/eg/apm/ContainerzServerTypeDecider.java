package com.eg.apm;

import com.eg.EgInstallInfo;
import com.eg.IniFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Decides the server type and port of containers from the process mapping in
 * <install>/agent/config/eg_tests.ini [CONTAINER_PROCESS_MAPPING], lines
 * "<server type>=<process>,<description> -port <port>[:<port>...]".
 */
public class ContainerzServerTypeDecider {
	/**
	 * A container whose start command, or whose processes on the host (hostProcessArgs: container
	 * id to ps lines), name a mapped process gets that server type as Comp_type, and as
	 * Container_AppPort the first of its declared ports that the mapping lists, else its first
	 * declared port.
	 */
	public static void decideServerDetails(ConcurrentHashMap containers, KubernetesAPI k8sAPI, Hashtable prevUpTime, String runtime, Hashtable hostProcessArgs, String domainHost) {
		String[] mapping = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini").getLinesUnderSubject("CONTAINER_PROCESS_MAPPING");
		if (mapping == null) return;
		for (Object id : containers.keySet()) {
			Map c = (Map) containers.get(id);
			String text = String.valueOf(c.get("ContainerAppStartCmd")) + " " + hostProcessArgs.get(id);
			ArrayList ports = (ArrayList) c.get("ContainerPort");
			for (String line : mapping) {
				int eq = line.indexOf('='), comma = line.indexOf(',', eq), portAt = line.toLowerCase().indexOf("-port");
				if (eq <= 0 || comma < 0 || !text.toLowerCase().contains(line.substring(eq + 1, comma).trim().toLowerCase())) continue;
				c.put("Comp_type", line.substring(0, eq).trim());
				List mapped = portAt < 0 ? new ArrayList() : Arrays.asList(line.substring(portAt + 5).trim().split(":"));
				String port = ports == null ? null : (String) ports.get(0);
				for (int i = 0; ports != null && i < ports.size(); i++)
					if (mapped.contains(ports.get(i))) {
						port = (String) ports.get(i);
						break;
					}
				if (port != null) c.put("Container_AppPort", port);
				com.eg.AgentLogger.testLogger.debug("{} {} container {}: {} on port {}", domainHost, runtime, id, line.substring(0, eq), port);
				break;
			}
		}
	}
}
