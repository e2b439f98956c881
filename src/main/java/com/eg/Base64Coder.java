package com.eg;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Base64 of a string's UTF-8 bytes. */
public class Base64Coder {
	public static String encodeString(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}
}
