package com.eg.apm;

/** Small helpers shared by the APM code. */
public class APMUtils {
	/** The first 12 characters of an id, the short form every container table is keyed by. */
	public static String trimTo12Char(String id) {
		if (id == null) return null;
		id = id.trim();
		return id.length() > 12 ? id.substring(0, 12) : id;
	}
}
