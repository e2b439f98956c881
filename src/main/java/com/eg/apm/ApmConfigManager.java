package com.eg.apm;

/**
 * The agent's APM settings, read once from system properties. eg.apm.log.big (true/false,
 * default false) turns on the trace logging of large objects such as whole command outputs.
 */
public class ApmConfigManager {
	private static final ApmConfigManager instance = new ApmConfigManager();
	private final boolean logBigSizeObjects = Boolean.getBoolean("eg.apm.log.big");

	public static ApmConfigManager getInstance() {
		return instance;
	}

	public boolean isLogBigSizeObjects() {
		return logBigSizeObjects;
	}
}
