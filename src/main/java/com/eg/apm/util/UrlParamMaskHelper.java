package com.eg.apm.util;

/** Hides the values of a URL's query parameters. */
public class UrlParamMaskHelper {
	/**
	 * Each name=value after the '?' becomes name=*; a part with no '=' and the text before the '?'
	 * are kept. "?id=7&q=shoes" gives "?id=*&q=*".
	 */
	public static String maskURLParams(String url) {
		if (url == null) return null;
		int q = url.indexOf('?');
		if (q < 0) return url;
		StringBuilder sb = new StringBuilder(url.substring(0, q + 1));
		String[] parts = url.substring(q + 1).split("&", -1);
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) sb.append('&');
			int eq = parts[i].indexOf('=');
			sb.append(eq < 0 ? parts[i] : parts[i].substring(0, eq + 1) + "*");
		}
		return sb.toString();
	}
}
