package com.eg.jtm;

/** Paths shared by the transaction-monitoring classes. */
public class BTMConstants {
	/** The agent's configuration folder, under the install dir. */
	public static final String agentConfigPath = "/agent/config/";
}
