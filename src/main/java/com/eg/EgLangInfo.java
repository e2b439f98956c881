package com.eg;

/** Locale-independent number parsing and command lookups. */
public class EgLangInfo {
	/** Parses a number written with either '.' or ',' as the decimal mark. */
	public static double getDoubleValue(String value) {
		String v = value.trim();
		if (v.indexOf(',') >= 0 && v.indexOf('.') < 0) v = v.replace(',', '.');
		else v = v.replace(",", "");
		return Double.parseDouble(v);
	}

	/**
	 * Returns the text the agent searches for in a command's output: the value of the system
	 * property "eg.cmd.<command>.<key>" when set, else the key itself.
	 */
	public static String getAgentCommandSearch(String command, String key) {
		return System.getProperty("eg.cmd." + command + "." + key, key);
	}
}
