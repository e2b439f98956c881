package com.eg.apm;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** Hashes of the texts (SQL, exception text) that detail rows refer to by key. */
public class HashUtilities {
	/** The SHA-256 of the text's UTF-8 bytes, in lower-case hex; null for null. */
	public static String getHashOutput(String text) {
		if (text == null) return null;
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
