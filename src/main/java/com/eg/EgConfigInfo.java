package com.eg;

/** The agent's fixed configuration: its directories, error file and time units. */
public class EgConfigInfo {
	public static final long msecPerMin = 60000L;
	public static final long msecPerHour = 60 * msecPerMin;
	public static final long msecPerDay = 24 * msecPerHour;
	public static String egAgentConfigDir = EgInstallInfo.getInstallDir() + "/agent/config/";
	public static String egAgentErrorFile = EgInstallInfo.getInstallDir() + "/agent/logs/error_log";

	public String type;

	public EgConfigInfo(String type) {
		this.type = type;
	}
}
