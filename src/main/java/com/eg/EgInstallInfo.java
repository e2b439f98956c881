package com.eg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;

/**
 * Where the agent is installed and what the host is. The install dir comes from the system
 * property eg.install.dir, else the environment variable EG_INSTALL_DIR, else /opt/egurkha.
 */
public class EgInstallInfo {
	public static String getInstallDir() {
		String dir = System.getProperty("eg.install.dir");
		if (dir == null || dir.length() == 0) dir = System.getenv("EG_INSTALL_DIR");
		if (dir == null || dir.length() == 0) dir = "/opt/egurkha";
		return dir;
	}

	public static String getStackTraceAsString(Throwable t) {
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	public static int getNumProcessors() {
		return Runtime.getRuntime().availableProcessors();
	}

	public static String getHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			return "localhost";
		}
	}

	/** Copies src to a temporary file beside dest, then renames it over dest. */
	public static void atomicFileCopy(String src, String dest) throws Exception {
		File tmp = new File(dest + ".tmp");
		try (FileInputStream in = new FileInputStream(src); FileOutputStream out = new FileOutputStream(tmp)) {
			in.transferTo(out);
		}
		if (!tmp.renameTo(new File(dest))) throw new Exception("Cannot rename " + tmp + " to " + dest);
	}
}
