package com.eg;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Port-based discovery of a server. startTest takes the discovery args as one line
 * ("-timeout <s> -server <name> -hostIp <ip> -port <port>[:<port>...] ...") and tries a TCP
 * connection to each port in turn. It returns {"", "<name>:<port>"} for the first port that
 * accepts, else {""}.
 */
public class PortDiscovery {
	public String[] startTest(String args) {
		String server = null, host = null, ports = "";
		int timeout = 10;
		String[] a = args.trim().split("\\s+");
		for (int i = 0; i + 1 < a.length; i++) {
			if (a[i].equalsIgnoreCase("-server")) server = a[i + 1];
			else if (a[i].equalsIgnoreCase("-hostIp")) host = a[i + 1];
			else if (a[i].equalsIgnoreCase("-port")) ports = a[i + 1];
			else if (a[i].equalsIgnoreCase("-timeout") && a[i + 1].matches("\\d+")) timeout = Integer.parseInt(a[i + 1]);
		}
		for (String port : ports.split(":")) {
			try (Socket s = new Socket()) {
				s.connect(new InetSocketAddress(host, Integer.parseInt(port)), timeout * 1000);
				return new String[] {"", server + ":" + port};
			} catch (Exception e) {
				// not listening: the next port
			}
		}
		return new String[] {""};
	}
}
