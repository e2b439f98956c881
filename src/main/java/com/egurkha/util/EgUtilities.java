package com.egurkha.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Runs commands for the tests. A command line goes through /bin/sh -c, so pipes and redirects
 * work; but a line whose only shell character is the backslash (a registry key's) runs split at
 * its spaces, so that the backslashes reach the program as written. An array runs as it is.
 */
public class EgUtilities {
	private static final EgUtilities instance = new EgUtilities();

	public static EgUtilities createInstance() {
		return instance;
	}

	/** Returns two lists: the command's output lines, then its error lines; null when it cannot start. */
	public ArrayList getExecOutputLines(String command) {
		if (command != null && command.matches("[^|&;<>()$`'\"*?\\[~{}\n]*\\\\[^|&;<>()$`'\"*?\\[~{}\n]*"))
			return getExecOutputLines(command.trim().split("\\s+"));
		return getExecOutputLines(new String[] {"/bin/sh", "-c", command});
	}

	public ArrayList getExecOutputLines(String[] command) {
		try {
			Process p = Runtime.getRuntime().exec(command);
			p.getOutputStream().close();
			ArrayList err = new ArrayList();
			Thread errReader = new Thread(() -> readLines(p.getErrorStream(), err));
			errReader.start();
			ArrayList out = new ArrayList();
			readLines(p.getInputStream(), out);
			errReader.join();
			p.waitFor();
			ArrayList result = new ArrayList();
			result.add(out);
			result.add(err);
			return result;
		} catch (Exception e) {
			return null;
		}
	}

	/** Same as getExecOutputLines(String); the command is a Unix shell line. */
	public ArrayList getExecOutputLinesForUnix(String command) {
		return getExecOutputLines(command);
	}

	/** The output lines alone; an empty list when the command cannot start. */
	public ArrayList getCommandOutputLines(String command) {
		ArrayList result = getExecOutputLines(command);
		return result == null ? new ArrayList() : (ArrayList) result.get(0);
	}

	/** With useSudo, the command runs through "sudo -n" when sudo is installed. */
	public ArrayList getCommandOutputLines(String command, boolean useSudo) {
		if (useSudo && (new File("/usr/bin/sudo").exists() || new File("/bin/sudo").exists()))
			command = "sudo -n " + command;
		return getCommandOutputLines(command);
	}

	private static void readLines(InputStream in, ArrayList lines) {
		try (BufferedReader br = new BufferedReader(new InputStreamReader(in))) {
			String line;
			while ((line = br.readLine()) != null) lines.add(line);
		} catch (Exception e) {
			// what was read stays
		}
	}
}
