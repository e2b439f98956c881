package com.eg;

import java.net.InetAddress;

/** Tells IPv4 and IPv6 literals apart. */
public class IPV6Helper {
	public static boolean validateIPV4(String ip) {
		if (ip == null) return false;
		String[] parts = ip.trim().split("\\.", -1);
		if (parts.length != 4) return false;
		for (String p : parts) {
			if (!p.matches("\\d{1,3}") || Integer.parseInt(p) > 255) return false;
		}
		return true;
	}

	public static boolean validateIPV6(String ip) {
		if (ip == null) return false;
		String s = ip.trim();
		if (s.startsWith("[") && s.endsWith("]")) s = s.substring(1, s.length() - 1);
		int zone = s.indexOf('%');
		if (zone > 0) s = s.substring(0, zone);
		if (s.indexOf(':') < 0 || !s.matches("[0-9a-fA-F:.]+")) return false;
		try {
			return InetAddress.getByName(s) instanceof java.net.Inet6Address;
		} catch (Exception e) {
			return false;
		}
	}

	/** An IP literal as given; a host name resolved to its address, or as given when it cannot be resolved. */
	public static String getValidIPAddress(String host) {
		if (validateIPV4(host) || validateIPV6(host)) return host.trim();
		try {
			return InetAddress.getByName(host.trim()).getHostAddress();
		} catch (Exception e) {
			return host;
		}
	}
}
