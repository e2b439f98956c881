package com.eg.apm.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Hides the literal values of an SQL statement and names what it works on. */
public class QueryMaskHelper {
	private static final Pattern STRINGS = Pattern.compile("'(?:[^']|'')*'");
	private static final Pattern NUMBERS = Pattern.compile("(?<![\\w$.])\\d+(?:\\.\\d+)?\\b");
	private static final Pattern TABLES = Pattern.compile("(?i)\\b(?:FROM|JOIN|INTO|UPDATE)\\s+([\\w.$\\[\\]\"`]+)");

	/**
	 * [0] the statement's first word in upper case, [1] the tables after FROM, JOIN, INTO and
	 * UPDATE, comma-joined ("-" when none), [2] the statement with every string and number literal
	 * made '?'. "select * from t where a='x' and b=5" gives [SELECT, t, select * from t where a=?
	 * and b=?].
	 */
	public static List maskAndParseSQL(String sql) {
		List result = new ArrayList();
		if (sql == null) return result;
		String text = sql.trim();
		String[] words = text.split("\\s+", 2);
		result.add(words[0].toUpperCase());
		StringBuilder tables = new StringBuilder();
		Matcher m = TABLES.matcher(text);
		while (m.find()) {
			if (tables.length() > 0) tables.append(',');
			tables.append(m.group(1));
		}
		result.add(tables.length() == 0 ? "-" : tables.toString());
		String masked = STRINGS.matcher(text).replaceAll("?");
		result.add(NUMBERS.matcher(masked).replaceAll("?"));
		return result;
	}
}
