package com.egurkha.util;

import com.eg.IPV6Helper;

import java.net.InetAddress;

/** Tells public IP addresses from private, local and reserved ones. */
public class IPAddressUtils {
	/**
	 * True for an address routable on the internet: not loopback, link-local, site-local
	 * (10/8, 172.16/12, 192.168/16), shared (100.64/10), unique-local (fc00::/7), multicast or the
	 * any-address. With resolveHostName false only IP literals count; with it true a host name is
	 * resolved first.
	 */
	public static boolean isValidPublicIp(String ip, boolean resolveHostName) {
		if (ip == null) return false;
		String s = ip.trim();
		if (!resolveHostName && !IPV6Helper.validateIPV4(s) && !IPV6Helper.validateIPV6(s)) return false;
		try {
			InetAddress a = InetAddress.getByName(s.replace("[", "").replace("]", ""));
			if (a.isAnyLocalAddress() || a.isLoopbackAddress() || a.isLinkLocalAddress() || a.isSiteLocalAddress() || a.isMulticastAddress()) return false;
			byte[] b = a.getAddress();
			if (b.length == 4 && (b[0] & 0xff) == 100 && (b[1] & 0xc0) == 64) return false;
			if (b.length == 16 && (b[0] & 0xfe) == 0xfc) return false;
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
