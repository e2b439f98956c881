package com.eg;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An ini file of [subject] sections holding key=value lines. Lines starting with '#' or ';' are
 * comments. A missing file reads as empty.
 */
public class IniFile {
	private final String fileName;
	private final LinkedHashMap<String, ArrayList<String>> subjects = new LinkedHashMap<>();

	public IniFile(String fileName) {
		this(fileName, false);
	}

	/** With create true, a missing file is created empty. */
	public IniFile(String fileName, boolean create) {
		this.fileName = fileName;
		File f = new File(fileName);
		if (!f.exists()) {
			if (create) {
				try {
					if (f.getParentFile() != null) f.getParentFile().mkdirs();
					f.createNewFile();
				} catch (IOException e) {
					// reads as empty
				}
			}
			return;
		}
		try (BufferedReader br = new BufferedReader(new FileReader(f))) {
			ArrayList<String> current = null;
			String line;
			while ((line = br.readLine()) != null) {
				String t = line.trim();
				if (t.startsWith("[") && t.endsWith("]")) {
					current = subjects.computeIfAbsent(t.substring(1, t.length() - 1).trim(), k -> new ArrayList<>());
				} else if (current != null && t.length() > 0 && !t.startsWith("#") && !t.startsWith(";")) {
					current.add(t);
				}
			}
		} catch (IOException e) {
			// reads as what was read so far
		}
	}

	/** The non-comment lines under a subject, or null when it is absent. */
	public String[] getLinesUnderSubject(String subject) {
		ArrayList<String> lines = subjects.get(subject);
		return lines == null ? null : lines.toArray(new String[0]);
	}

	public String getValue(String subject, String key) {
		ArrayList<String> lines = subjects.get(subject);
		if (lines == null) return null;
		for (String l : lines) {
			int eq = l.indexOf('=');
			if (eq > 0 && l.substring(0, eq).trim().equals(key)) return l.substring(eq + 1).trim();
		}
		return null;
	}

	/** The keys of a subject, or null when it is absent. */
	public String[] getVariables(String subject) {
		ArrayList<String> lines = subjects.get(subject);
		if (lines == null) return null;
		ArrayList<String> keys = new ArrayList<>();
		for (String l : lines) {
			int eq = l.indexOf('=');
			keys.add(eq > 0 ? l.substring(0, eq).trim() : l);
		}
		return keys.toArray(new String[0]);
	}

	public void setValue(String subject, String key, String value) {
		ArrayList<String> lines = subjects.computeIfAbsent(subject, k -> new ArrayList<>());
		for (int i = 0; i < lines.size(); i++) {
			String l = lines.get(i);
			int eq = l.indexOf('=');
			if (eq > 0 && l.substring(0, eq).trim().equals(key)) {
				lines.set(i, key + "=" + value);
				return;
			}
		}
		lines.add(key + "=" + value);
	}

	public void saveFile() {
		try (FileWriter fw = new FileWriter(fileName)) {
			for (Map.Entry<String, ArrayList<String>> e : subjects.entrySet()) {
				fw.write("[" + e.getKey() + "]\n");
				for (String l : e.getValue()) fw.write(l + "\n");
			}
		} catch (IOException e) {
			throw new UncheckedIOException("IniFile: cannot save " + fileName, e);
		}
	}

	public String toString() {
		return fileName;
	}
}
