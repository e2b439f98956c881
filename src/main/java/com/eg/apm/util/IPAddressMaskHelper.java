package com.eg.apm.util;

import java.net.Inet6Address;
import java.net.InetAddress;

/** Hides the host part of an IP address. */
public class IPAddressMaskHelper {
	/**
	 * With either kind to mask, an IPv4 address keeps its first three numbers ("203.0.113.*") and
	 * an IPv6 address its first four groups ("2001:db8:0:1:*:*:*:*"). With neither, or for a value
	 * that is not an IP literal, the address is returned as given.
	 */
	public static String maskIPAddress(String ip, boolean maskPrivate, boolean maskPublic) {
		if (ip == null || (!maskPrivate && !maskPublic)) return ip;
		String s = ip.trim();
		if (com.eg.IPV6Helper.validateIPV4(s)) return s.substring(0, s.lastIndexOf('.') + 1) + "*";
		if (!com.eg.IPV6Helper.validateIPV6(s)) return ip;
		try {
			byte[] b = InetAddress.getByName(s.replace("[", "").replace("]", "")).getAddress();
			if (!(InetAddress.getByAddress(b) instanceof Inet6Address)) return ip;
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 8; i += 2) sb.append(Integer.toHexString(((b[i] & 0xff) << 8) | (b[i + 1] & 0xff))).append(':');
			return sb.append("*:*:*:*").toString();
		} catch (Exception e) {
			return ip;
		}
	}
}
