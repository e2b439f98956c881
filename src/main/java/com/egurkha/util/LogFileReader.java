package com.egurkha.util;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Reads the lines a log file gained since a known length. A file shorter than that length was
 * rotated and is read from its start. newFileSize holds the length after the read.
 */
public class LogFileReader {
	private final File file;
	private final long lastLength;
	public long newFileSize;

	public LogFileReader(File file, long lastLength) {
		this.file = file;
		this.lastLength = lastLength;
		this.newFileSize = lastLength;
	}

	public ArrayList readAllLines() {
		ArrayList lines = new ArrayList();
		try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
			long len = raf.length();
			raf.seek(len < lastLength ? 0 : lastLength);
			String line;
			while ((line = raf.readLine()) != null) lines.add(new String(line.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			newFileSize = raf.getFilePointer();
		} catch (Exception e) {
			return null;
		}
		return lines;
	}
}
