/*
 * Tracks sessions from one poll to the next. computeMeasures first calls getSessionsInfo, which
 * fills sessionDetailsHash with client details keyed by session id. It then calls
 * getCtxSessionDetails, which turns the active lines of CtxXcXASessions output into '~'-joined
 * session strings. Those strings are compared with prevSessionStartTime to find new and departed
 * sessions. Their strings and minutes logged in are left in logins, u and times for
 * CtxXcXALoginTest_DD to report. setIdleTime and compareSession track idle minutes per session
 * string in currentIdleHash and totalIdleHash. freeTest clears only the per-poll lists and detail
 * tables, so the other maps carry over between polls.
 */
import com.eg.EgDateInfo;
import com.eg.EgLangInfo;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;


public class CtxXcXALoginTest extends GenericTest {

	/**
	 * Cleared by the first poll that gets session output; that poll reports -5 values because
	 * every session then looks new.
	 */
	private boolean firstTime = true;
	/**
	 * Maps each session string to the time it was first seen, in milliseconds less half of
	 * measurePeriod; the entry stays until the string is missing from a poll.
	 */
	private Hashtable prevSessionStartTime = new Hashtable();
	public String command = "ctxquery";
	/**
	 * Set from Report_Using_ManagerTime; when true, rows use the manager date from showMgrTimeHash
	 * in place of the logon time parsed from output.
	 */
	public boolean showMgrTime = false;
	/**
	 * Set from Report_by_domain_name; when false, getCtxSessionDetails drops the domain part
	 * before the backslash.
	 */
	public boolean isReportByDomainName = false;
	/**
	 * Holds the session strings that disappeared in the latest poll; times holds their minutes
	 * logged in at the same indexes.
	 */
	public ArrayList u = new ArrayList();
	public ArrayList times = new ArrayList();
	/**
	 * Holds the session strings first seen in the latest poll.
	 */
	public ArrayList logins = new ArrayList();
	/**
	 * Maps each session string to the manager date at its first sighting; the logout row removes
	 * the entry.
	 */
	public Hashtable showMgrTimeHash = new Hashtable();

	// *** variables to compute idle time ***/
	public Hashtable totalIdleHash = new Hashtable();// total idle for all
														// sessions
	public Hashtable currentIdleHash = new Hashtable();// current idle for live
														// sessions
	public ArrayList prevSessionList = new ArrayList(); // to detect session
														// (user)
														// connect/disconnect
	// *** end of variables for idle time ***/
	private Hashtable sessionDetailsHash = new Hashtable();
	/**
	 * Maps each session string to its four-item detail list; computeMeasures never clears it, only
	 * freeTest does.
	 */
	public Hashtable sdsHash = new Hashtable();
	/**
	 * Keeps the first detail list seen for each session string until its logout row is written, so
	 * departed sessions still have details.
	 */
	public Hashtable prevSdsHash = new Hashtable();
	public Hashtable sessionNameAndIdHash = new Hashtable();

	public CtxXcXALoginTest(String args[]) {
		super(args);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;

		// Only "yes" or "true", in any case, turn an option on; a missing or other value leaves it
		// false.
		String showAsMgrTimeStr = getValueForParam("Report_Using_ManagerTime");
		if (showAsMgrTimeStr != null && showAsMgrTimeStr.length() > 0
				&& (showAsMgrTimeStr.equalsIgnoreCase("yes") || showAsMgrTimeStr.equalsIgnoreCase("true"))) {
			showMgrTime = true;
		} else {
			showMgrTime = false;
		}

		String stringS = getValueForParam("Report_by_domain_name");
		if (stringS != null && (stringS.equalsIgnoreCase("yes") || stringS.equalsIgnoreCase("true"))) {
			isReportByDomainName = true;
		} else {
			isReportByDomainName = false;
		}
	}

	/**
	 * Only the per-poll lists and detail tables are reset; start times, idle maps, prevSdsHash and
	 * showMgrTimeHash survive, so tracking continues.
	 */
	@Override
	public void freeTest() {
		logins = new ArrayList();
		u = new ArrayList();
		times = new ArrayList();

		sdsHash = new Hashtable();
		sessionDetailsHash = new Hashtable();
	}

	@Override
	public void computeMeasures(Hashtable measures) {
		try {
			u = new ArrayList();
			times = new ArrayList();
			logins = new ArrayList();
			// Both start and end stamps get the same half-period shift, so durations are not
			// changed by it.
			long measureDiff = (long) (measurePeriod / 2);
			CtxXcXASessions sessionsTest = new CtxXcXASessions();
			sessionsTest.execute();
			ArrayList sessionOut = sessionsTest.getLines();
			// Returning here leaves prevSessionStartTime untouched, so empty output does not count
			// every session as logged out.
			if (sessionOut == null || sessionOut.size() == 0) {
				System.out.println("[CtxXcXALoginTest] session out is null!");
				return;
			}

			// Must run before getCtxSessionDetails, which looks up each session's details by id.
			getSessionsInfo();

			if (sessionDetailsHash == null) {
				sessionDetailsHash = new Hashtable();
			}

			ArrayList sessions = getCtxSessionDetails(sessionOut);

			if (sessions == null) {
				System.out.println("[CtxXcXALoginTest] sessions is null!");
				return;
			}
			int nSession = sessions.size();
			long timeNow = System.currentTimeMillis() - measureDiff;
			Long timeLong = new Long(timeNow);

			Enumeration keys = prevSessionStartTime.keys();
			int nLoggedOutUsers = 0;
			while (keys.hasMoreElements()) {
				String username = (String) keys.nextElement();
				// indexOf uses an exact string match, so a change in any field, such as session id
				// or logon time, reports one logout plus one new login.
				int index = sessions.indexOf(username);
				if (index < 0) {
					nLoggedOutUsers++;
					Long startTime = (Long) prevSessionStartTime.get(username);
					if (startTime == null) {
						continue;
					}
					// Minutes logged in; for example, a start of 1,000,000 and a timeNow of
					// 1,600,000 give 600000 / 60000 = 10.0.
					double loggedInFor = (timeNow - startTime) / (1000.0 * 60);
					// A start later than timeNow drops the entry without adding it to u, though
					// nLoggedOutUsers already counted it.
					if (loggedInFor < 0) {
						prevSessionStartTime.remove(username);
						continue;
					}
					u.add(username);
					times.add(new Double(loggedInFor));
				}
			}

			// remove userinfo from prevhashtable
			for (int i = 0; i < u.size(); i++) {
				// Only reported sessions are removed; sessions still present keep their first-seen
				// start time.
				String username = (String) u.get(i);
				prevSessionStartTime.remove(username);
			}

			// now put startTime for new sessions
			// also gather those who logged in since last time.
			int nLoggedIn = 0;
			for (int i = 0; i < nSession; i++) {
				String username = (String) sessions.get(i);
				Long startTime = (Long) prevSessionStartTime.get(username);
				// A session with no start time is new: it is counted, listed in logins and stamped
				// with this poll's time.
				if (startTime == null) {
					nLoggedIn++;
					logins.add(username);
					prevSessionStartTime.put(username, timeLong);
				}
			}

			double loggedInPercent = 0.0d;
			if (nSession > 0) {
				// For example, 3 new sessions out of 12 give 25.0.
				loggedInPercent = (100.0 * nLoggedIn) / nSession;
				if (loggedInPercent > 100.0d) {
					loggedInPercent = 100.0d;
				}
			}

			// On the first poll every session is new against an empty map, so the values become -5
			// and the lists are emptied; the start times stay, so later polls measure from here.
			if (firstTime) {
				firstTime = false;
				nLoggedIn = -5;
				loggedInPercent = -5;
				nLoggedOutUsers = -5;
				u = new ArrayList();
				times = new ArrayList();
				logins = new ArrayList();
			}

			// The measure order is new logins, percent new, then logouts.
			ArrayList vals = new ArrayList();
			vals.add(new Double(nLoggedIn));
			vals.add(new Double(loggedInPercent));
			vals.add(new Double(nLoggedOutUsers));
			addNewMeasure(vals);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns one session string per qualifying line; on the way it records manager time, idle
	 * time and details for each string, then hands the live list to compareSession.
	 */
	public ArrayList getCtxSessionDetails(ArrayList ctxOut) {
		ArrayList result = new ArrayList();
		ArrayList currentOut = new ArrayList();
		try {
			EgDateInfo dateInfo = new EgDateInfo();
			int n = ctxOut.size();
			String line = "";
			for (int i = 0; i < n; i++) {
				line = (String) ctxOut.get(i);
				if (line == null) {
					continue;
				}
				line = line.trim();
				// Header lines and lines without a '#' are skipped.
				if (line.startsWith("USER NAME") || line.indexOf('#') < 0) {
					continue;
				}

				if (line.startsWith(">")) {
					line = line.substring(1);
				}
				// Lowercasing keeps the session strings used as map keys in one case.
				line = line.toLowerCase();
				StringTokenizer st = new StringTokenizer(line);
				int npar = st.countTokens();
				// 13 tokens are needed: 8 single fields plus 5 logon-time tokens.
				if (npar < 13) {
					continue;
				}

				String uname = st.nextToken().trim();
				int pos = uname.indexOf("\\");
				if (pos < 0) {
					continue;
				}
				if (!isReportByDomainName)
				{
					uname = uname.substring(pos + 1);
				}
				String sid = st.nextToken().trim();
				String statemode = st.nextToken().trim();
				if (!statemode.equalsIgnoreCase("active")) {
					continue;
				}
				String app = st.nextToken().trim();
				String eid = st.nextToken().trim();
				String maxIdle = st.nextToken().trim();
				String wfname = st.nextToken().trim();
				// RDP and console sessions are left out.
				if (wfname.toLowerCase().startsWith("rdp") || wfname.equalsIgnoreCase("console")) {
					continue;
				}
				String extraInfo = st.nextToken().trim();
				// The five logon-time tokens are joined with single spaces into one field.
				String logonTime = st.nextToken().trim() + " ";
				logonTime += st.nextToken().trim() + " ";
				logonTime += st.nextToken().trim() + " ";
				logonTime += st.nextToken().trim() + " ";
				logonTime += st.nextToken().trim();
				// uname~sid~statemode~app~eid~wfname~extraInfo~logonTime
				String sessionStr = uname + '~' + sid + '~' + statemode + '~' + app + '~'
						+ eid + '~' + wfname + '~' + extraInfo + '~' + logonTime;
				result.add(sessionStr);
				if (showMgrTime) {
					// if this session is not yet in the hashtable
					if (showMgrTimeHash.containsKey(sessionStr) == false) {

						// when using manager time, remember the manager's
						// current time for this session.
						String constLogOut = dateInfo.egetDateUS();
						showMgrTimeHash.put(sessionStr, constLogOut);

					}
				}// if show manager time

				// to compute idle times
				setIdleTime(sessionStr, maxIdle);
				currentOut.add(sessionStr);

				if (sessionNameAndIdHash.contains(sessionStr) == false) {
					if (sid != null) {
						sessionNameAndIdHash.put(sessionStr, sid);
					}
				}
				ArrayList sds = (ArrayList) sessionDetailsHash.get(sid);
				// Details are attached only when getSessionsInfo built a full four-item list for
				// this session id.
				if (sds != null && sds.size() >= 4) {
					sdsHash.put(sessionStr, sds);
				}
			}// for
			if (sdsHash != null && sdsHash.size() > 0) {
				Enumeration ee = sdsHash.keys();
				while (ee.hasMoreElements()) {
					String sessionStr = (String) ee.nextElement();
					// First seen wins: an existing prevSdsHash entry is never overwritten.
					if (!prevSdsHash.containsKey(sessionStr)) {
						ArrayList sds = (ArrayList) sdsHash.get(sessionStr);
						prevSdsHash.put(sessionStr, sds);
					}
				}
			}

			// as currentOut is live sessions at this point
			compareSession(currentOut);
		}// try
		catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Parses an idle value as "d:h:m:s" or "h:m:s" into minutes and keeps per-session idle totals.
	 * A rising value is taken as the same idle stretch; a drop or equal value closes it.
	 */
	private void setIdleTime(String sessionStr, String idleTimeStr) {
		try {
			double d = 0.0;
			double idleMinutes = 0;
			if (idleTimeStr != null && idleTimeStr.trim().length() > 0) {
				double days = 0.0;
				double hours = 0.0;
				double minutes = 0.0;
				double seconds = 0.0;
				String st0 = "", st1 = "", st2 = "", st3 = "";

				StringTokenizer tokenizer = new StringTokenizer(idleTimeStr, ":");
				int dd = tokenizer.countTokens();
				// With any other token count, st1 to st3 stay empty, their parses fail, and the
				// result is 0 minutes.
				if (dd == 4) {
					st0 = tokenizer.nextToken();
					st1 = tokenizer.nextToken();
					st2 = tokenizer.nextToken();
					st3 = tokenizer.nextToken();
					try {
						days = Double.parseDouble(st0);
					} catch (Exception ex) {
						days = 0.0;
					}
				} else if (dd == 3) {
					st1 = tokenizer.nextToken();
					st2 = tokenizer.nextToken();
					st3 = tokenizer.nextToken();
				}

				try {
					hours = Double.parseDouble(st1);
				} catch (Exception ex) {
					hours = 0.0;
				}
				try {
					minutes = Double.parseDouble(st2);
				} catch (Exception ex) {
					minutes = 0.0;
				}
				try {
					seconds = Double.parseDouble(st3);
				} catch (Exception ex) {
					seconds = 0.0;
				}

				// For example, "1:02:30:15" gives 1440 + 120 + 30 + 0.25 = 1590.25.
				idleMinutes = days * 24.0 * 60.0 + hours * 60.0 + minutes + seconds / 60.0;

				double prevIdle = 0.0;
				Double tmpDouble = (Double) currentIdleHash.get(sessionStr);
				if (tmpDouble != null) {
					prevIdle = tmpDouble.doubleValue();
				}

				// For example, a previous 10 and a new 2 add 10 to the total and store 2 as the
				// current stretch.
				if (prevIdle < idleMinutes) {
					currentIdleHash.put(sessionStr, new Double(idleMinutes));
				} else {
					if (totalIdleHash.containsKey(sessionStr)) {
						d = prevIdle + ((Double) totalIdleHash.get(sessionStr)).doubleValue();
						totalIdleHash.put(sessionStr, new Double(d));
					} else {
						totalIdleHash.put(sessionStr, new Double(prevIdle));
					}
					currentIdleHash.put(sessionStr, new Double(idleMinutes));
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	// as at this point 'newSessionList' is running sessions, the idle times
	// of sessions that are gone are moved into total idle time
	// and then 'newSessionList' becomes 'prevSessionList'
	private void compareSession(ArrayList newSessionList) {
		// Sessions are matched ignoring case, by a nested scan of the previous and current lists.
		int prevN = 0, curN = 0;
		if (newSessionList != null) {
			curN = newSessionList.size();
		}
		if (prevSessionList != null) {
			prevN = prevSessionList.size();
		}

		for (int i = 0; i < prevN; ++i) {
			int same = 0;
			String prevStr = (String) prevSessionList.get(i);
			if (prevStr == null) {
				continue;
			}
			for (int j = 0; j < curN; ++j) {
				String currStr = (String) newSessionList.get(j);
				if (currStr == null) {
					continue;
				} else if (currStr.equalsIgnoreCase(prevStr)) {
					same = 1;
					break;
				}
			}// for inner j

			// The session's last idle stretch is added to its total, so the logout row sees it.
			if (same == 0) { // previous session has logged out.
				// put it into hashtable
				if (currentIdleHash.containsKey(prevStr)) {
					double d = ((Double) currentIdleHash.get(prevStr)).doubleValue();
					if (totalIdleHash.containsKey(prevStr)) {
						d += ((Double) totalIdleHash.get(prevStr)).doubleValue();
						totalIdleHash.put(prevStr, new Double(d));
					} else {
						totalIdleHash.put(prevStr, new Double(d));
					}
					currentIdleHash.remove(prevStr); // as this current idle
														// time is read into
														// total idle time
				}
			}
		}// for prev
		// just put the current list into previous one.
		prevSessionList = (ArrayList) newSessionList.clone();
	}

	/**
	 * Rebuilt on each call from CtxXcXAICASessions output; the list order (version, hardware id,
	 * product, session key) is what the report reads by index.
	 */
	private void getSessionsInfo() {

		sessionDetailsHash = new Hashtable();
		CtxXcXAICASessions iCASessions = new CtxXcXAICASessions();
		iCASessions.execute();
		Hashtable value = iCASessions.getValue();
		if (value == null) {
			value = new Hashtable();
		}

		Enumeration ee = value.keys();
		while (ee.hasMoreElements()) {

			String sessionId = (String) ee.nextElement();
			Hashtable infoHTbl = (Hashtable) value.get(sessionId);
			if (infoHTbl == null || infoHTbl.size() == 0) {
				continue;
			}

			double dd = 0;
			String cVersion = "-";
			String hd = "-";
			String pd = "-";
			String ss = null;

			// **** Client version ****//
			String keyOne = "ClientVersion";
			Object obj = infoHTbl.get(keyOne);
			cVersion = getStringValue(obj);
			cVersion = cVersion.toLowerCase();

			// **** Client Hardware Id **** //
			String keyTwo = "ClientHardwareId";
			obj = infoHTbl.get(keyTwo);
			dd = getDoubleValue(obj);
			// getDoubleValue returns -5 for a missing or non-Double value, so the "-" default
			// stays.
			if (dd >= 0) {
				hd = "" + ((long) dd) + "";
				hd = hd.toLowerCase();
			}

			// **** Client Product Id *** //
			keyOne = "ClientProductId";
			obj = infoHTbl.get(keyOne);
			double productId = getDoubleValue(obj);
			if (productId >= 0) {
				ss = ((long) productId) + "";
				// An id missing from clientProductHash makes get return null, and null is stored.
				pd = (String) CtxXcXAICASessionHelper.clientProductHash.get(ss);
			}

			// **** Ctx session key **** //
			keyTwo = "CtxSessionKey";
			obj = infoHTbl.get(keyTwo);
			ss = getStringValue(obj);
			// Braces are stripped and the key lowercased; a key without both braces is kept as is.
			if (ss.startsWith("{") && ss.endsWith("}")) {
				ss = ss.substring(1, ss.length() - 1);
				ss = ss.toLowerCase();
			}

			ArrayList sds = new ArrayList();
			sds.add(cVersion);
			sds.add(hd);
			sds.add(pd);
			sds.add(ss);

			sessionDetailsHash.put(sessionId, sds);
		}
	}

	// convert double object to double
	private double getDoubleValue(Object obj) {
		// Returns -5 for null or a non-Double, since the failed cast is caught.
		double dd = -5;
		if (obj == null) {
			return dd;
		}
		try {
			Double d = (Double) obj;
			if (d != null) {
				dd = d.doubleValue();
			}
		} catch (Exception e) {
		}
		return dd;
	}

	// convert string object to string
	private String getStringValue(Object obj) {
		// Returns "-" for null or a non-String, since a failed cast leaves the default.
		String str = "-";
		if (obj == null) {
			return str;
		}
		try {
			str = (String) obj;
		} catch (Exception e) {
		}
		return str;
	}

	/**
	 * Negative values and parse failures both give 0.0.
	 */
	public double convertToDouble(String valStr) {
		double val = 0.0;
		try {
			val = EgLangInfo.getDoubleValue(valStr);
			if (val < 0) {
				val = 0.0;
			}
		} catch (Exception dex) {
			return 0.0;
		}
		return val;
	}

	/**
	 * Runs a single poll, which as the first one reports -5 values.
	 */
	public static void main(String args[]) {
		CtxXcXALoginTest me = new CtxXcXALoginTest(args);
		me.computeMeasures(new Hashtable());
	}
}
