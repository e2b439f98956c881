package com.eg.apm;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the device kind, operating system and browser out of an HTTP User-Agent header. A part
 * that cannot be told is "-".
 */
public class UserAgentUtil {
	/** Browser name and the pattern whose group 1 is its version; the first match wins. */
	private static final String[][] BROWSERS = {
		{"Edge", "Edg(?:e|A|iOS)?/([\\d.]+)"},
		{"Opera", "(?:OPR|Opera)/([\\d.]+)"},
		{"Firefox", "(?:Firefox|FxiOS)/([\\d.]+)"},
		{"Chrome", "(?:Chrome|CriOS)/([\\d.]+)"},
		{"Safari", "Version/([\\d.]+).*Safari/"},
		{"Internet Explorer", "(?:MSIE |Trident/.*rv:)([\\d.]+)"},
	};
	private static final String[][] WINDOWS = {
		{"10.0", "Windows 10"}, {"6.3", "Windows 8.1"}, {"6.2", "Windows 8"}, {"6.1", "Windows 7"},
		{"6.0", "Windows Vista"}, {"5.1", "Windows XP"},
	};

	/** Keys DEVICE (Mobile, Tablet, Computer or Bot), OS, BROWSER and Browser_version. */
	public static Hashtable getUserAgentDetails(String userAgent) {
		Hashtable details = new Hashtable();
		String ua = userAgent == null ? "" : userAgent;
		String device = "Computer";
		if (find(ua, "(?i)bot|crawler|spider") != null) device = "Bot";
		else if (find(ua, "iPad|Tablet") != null || (ua.indexOf("Android") > -1 && ua.indexOf("Mobile") < 0)) device = "Tablet";
		else if (find(ua, "Mobi|iPhone|Android") != null) device = "Mobile";
		details.put("DEVICE", device);
		details.put("OS", getOs(ua));
		String browser = "-";
		String version = "-";
		for (int i = 0; i < BROWSERS.length; i++) {
			String v = find(ua, BROWSERS[i][1]);
			if (v != null) {
				browser = BROWSERS[i][0];
				version = v;
				break;
			}
		}
		details.put("BROWSER", browser);
		details.put("Browser_version", version);
		return details;
	}

	private static String getOs(String ua) {
		String v = find(ua, "Windows NT ([\\d.]+)");
		if (v != null) {
			for (int i = 0; i < WINDOWS.length; i++) if (WINDOWS[i][0].equals(v)) return WINDOWS[i][1];
			return "Windows NT " + v;
		}
		if ((v = find(ua, "(?:iPhone|CPU) OS ([\\d_]+)")) != null) return "iOS " + v.replace('_', '.');
		if ((v = find(ua, "Android ([\\d.]+)")) != null) return "Android " + v;
		if ((v = find(ua, "Mac OS X ([\\d_.]+)")) != null) return "Mac OS X " + v.replace('_', '.');
		if (ua.indexOf("CrOS") > -1) return "Chrome OS";
		if (ua.indexOf("Linux") > -1) return "Linux";
		return "-";
	}

	/** Group 1 of the first match (or the match when the pattern has no group), else null. */
	private static String find(String text, String regex) {
		Matcher m = Pattern.compile(regex).matcher(text);
		if (!m.find()) return null;
		return m.groupCount() > 0 ? m.group(1) : m.group();
	}
}
