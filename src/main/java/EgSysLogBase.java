import com.egurkha.util.LogFileReader;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The base of the syslog filter tests. computeNow() reads the messages that reached the log file
 * named by the "-log_file" param since the previous run (the whole file on the first run);
 * getNewLines() returns them, and filter() counts them per named filter.
 *
 * A line of the log is one message as a syslog receiver got it (RFC 3164):
 * "<PRI>Mmm dd hh:mm:ss host tag: text", where PRI is facility * 8 + level; a line without PRI
 * counts as user.notice.
 */
public class EgSysLogBase extends GenericTest {
	/** Whether the test keeps the matched lines for detailed diagnosis. */
	public boolean dd = false;
	/** Whether the test runs on its own fixed period. */
	public boolean fixedTestPeriod = false;

	static final String[] FACILITIES = {"kern", "user", "mail", "daemon", "auth", "syslog", "lpr", "news", "uucp", "cron",
			"authpriv", "ftp", "ntp", "security", "console", "solaris-cron", "local0", "local1", "local2", "local3", "local4",
			"local5", "local6", "local7"};
	static final String[] LEVELS = {"emerg", "alert", "crit", "err", "warning", "notice", "info", "debug"};

	private String logFile;
	private long lastLength = 0;
	private ArrayList newLines = new ArrayList();

	public EgSysLogBase(String args[]) {
		super(args);
		logFile = getValueForParam("log_file");
	}

	/** Reads the lines the log file gained since the last call; a missing file gives none. */
	public void computeNow() {
		newLines = new ArrayList();
		if (logFile == null)
			return;
		LogFileReader reader = new LogFileReader(new File(logFile), lastLength);
		ArrayList lines = reader.readAllLines();
		if (lines == null)
			return;
		lastLength = reader.newFileSize;
		newLines = lines;
	}

	public ArrayList getNewLines() {
		return newLines;
	}

	/**
	 * Counts the lines each filter (a key of rulePositionMap) lets through. A filter takes a line
	 * when its facility, host and level are in the filter's lists (no list or "all": any), no
	 * exclude pattern of the filter is in the text, and its rule expression holds: "r1 + r2 * r3"
	 * is r1 or (r2 and r3), and a rule holds when one of its patterns (ruleStringMap; '*' for any
	 * text) is in the text. Returns filter name to [Integer count, ArrayList of detail lines] for
	 * the filters that took a line. A detail line has fields fields joined by '~': 3 gives time,
	 * host and text; 4 gives time, host, facility.level and text.
	 */
	public Hashtable filter(ArrayList lines, int fields, Hashtable rulePositionMap, Hashtable facilityMap, Hashtable hostMap,
			Hashtable levelMap, Hashtable ruleStringMap, Hashtable excludeMap) {
		Hashtable result = new Hashtable();
		if (lines == null)
			return result;
		for (int i = 0; i < lines.size(); i++) {
			String rest = (String) lines.get(i);
			if (rest == null || rest.trim().length() == 0)
				continue;
			int pri = 13;
			int gt = rest.indexOf('>');
			if (rest.startsWith("<") && gt > 1) {
				try {
					pri = Integer.parseInt(rest.substring(1, gt));
				} catch (NumberFormatException e) {
					pri = 13;
				}
				rest = rest.substring(gt + 1);
			}
			String time = "";
			String host = "-";
			if (rest.length() > 16 && rest.charAt(15) == ' ') {
				time = rest.substring(0, 15);
				rest = rest.substring(16);
				int sp = rest.indexOf(' ');
				if (sp > 0) {
					host = rest.substring(0, sp);
					rest = rest.substring(sp + 1);
				}
			}
			String facility = pri / 8 < FACILITIES.length ? FACILITIES[pri / 8] : String.valueOf(pri / 8);
			String level = LEVELS[pri % 8];
			for (Enumeration e = rulePositionMap.keys(); e.hasMoreElements();) {
				String name = (String) e.nextElement();
				if (!isListed(facilityMap, name, facility) || !isListed(hostMap, name, host) || !isListed(levelMap, name, level))
					continue;
				if (hasPattern((ArrayList) excludeMap.get(name), rest) || !holds((String) rulePositionMap.get(name), ruleStringMap, rest))
					continue;
				ArrayList entry = (ArrayList) result.get(name);
				if (entry == null) {
					entry = new ArrayList();
					entry.add(Integer.valueOf(0));
					entry.add(new ArrayList());
					result.put(name, entry);
				}
				entry.set(0, Integer.valueOf(((Integer) entry.get(0)).intValue() + 1));
				((ArrayList) entry.get(1)).add(fields > 3 ? time + "~" + host + "~" + facility + "." + level + "~" + rest : time + "~" + host + "~" + rest);
			}
		}
		return result;
	}

	private static boolean isListed(Hashtable map, String name, String value) {
		ArrayList list = (ArrayList) map.get(name);
		if (list == null || list.size() == 0)
			return true;
		for (int i = 0; i < list.size(); i++) {
			String v = ((String) list.get(i)).trim();
			if (v.equalsIgnoreCase("all") || v.equalsIgnoreCase(value))
				return true;
		}
		return false;
	}

	private boolean hasPattern(ArrayList patterns, String text) {
		if (patterns == null)
			return false;
		for (int i = 0; i < patterns.size(); i++) {
			String p = ((String) patterns.get(i)).trim();
			if (p.length() > 0 && isPatternMatch(text, "*" + p + "*"))
				return true;
		}
		return false;
	}

	private boolean holds(String expression, Hashtable ruleStringMap, String text) {
		if (expression == null)
			return false;
		for (String term : expression.split("\\+")) {
			boolean all = true;
			for (String rule : term.split("\\*"))
				all = all && hasPattern((ArrayList) ruleStringMap.get(rule.trim()), text);
			if (all)
				return true;
		}
		return false;
	}
}
