/*
 * Turns the session lines gathered by CtxXcXASessionTest into discovery rows and uploads them.
 * Active_sessions_dd parses each stored active line and joins the client details that
 * getSessionsInfo stored by session id. It can also swap the logon time for a first-seen stamp
 * kept across runs. Down_sessions_dd builds sparser rows from the down lines. Both read the test's
 * public fields, so they depend on computeMeasures having run first, and both pad each row to 35
 * columns separated by fieldSep before calling uploadResults.
 */
import com.eg.EgDateInfo;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Dynamic discovery for CtxXcXASessionTest.
 * 
 */

public class CtxXcXASessionTest_DD extends EgTest_DD {

	/**
	 * Holds the result of the latest upload; an upload that throws leaves the previous value.
	 */
	boolean uploadStatus = false;
	public EgDateInfo dateInfo = new EgDateInfo();

	public CtxXcXASessionTest_DD(String testName) {
		super(testName);
	}

	/**
	 * Discovers the active sessions
	 */
	public void Active_sessions_dd(String par, String format, String record, String key, String dataKey, String param1, String param2, String param3,String param4, String ttl, EgTest test) {
		// The test passed in must be a CtxXcXASessionTest or the cast fails. When no active lines
		// were gathered, nothing is added or uploaded, and the stamp pruning below is skipped too.
		CtxXcXASessionTest aTest = (CtxXcXASessionTest) test;
		ArrayList activeSessionsDDList = aTest.activeSessionsDDList;
		if (activeSessionsDDList == null || activeSessionsDDList.size() == 0) {
			return;
		}
		Hashtable icaClientInfoHash = aTest.icaClientInfoHash;
		// Without a client table every client column stays "-".
		if (icaClientInfoHash == null) {
			icaClientInfoHash = new Hashtable();
		}

		int size = activeSessionsDDList.size();
		for (int i = 0; i < size; i++) {
			String line = (String) activeSessionsDDList.get(i);
			if (line == null || line.trim().length() == 0) {
				continue;
			}
			line = line.trim();
			StringTokenizer st = new StringTokenizer(line);
			// Exactly 13 tokens are consumed below, so shorter lines are skipped to avoid
			// NoSuchElementException; any extra tokens are ignored.
			if (st.countTokens() < 13) {
				continue;
			}

			// Token positions, as CtxXcXASessions lists them: user, id, state, app, eid, idle time,
			// session name, client, then five tokens joined as the logon time. The listing has no
			// connect time, protocol or memory.
			String userName = st.nextToken();
			String sessnId = st.nextToken().trim();
			st.nextToken();
			st.nextToken();
			st.nextToken();
			String idleTime = st.nextToken().trim();
			String sessnName = st.nextToken().trim();
			String connTime = "-";
			String protocol = "-";
			st.nextToken();
			String memory = "-";
			String logonTime = st.nextToken().trim() + " " + st.nextToken().trim() + " " + st.nextToken().trim() + " " + st.nextToken().trim() + " " + st.nextToken().trim();

			if (!aTest.isReportByDomainName) {
				int ind = userName.indexOf("\\");
				if (ind > 0) {
					userName = userName.substring(ind + 1);
				}
			}

			// memory is always "-", so a key reads like "user1~-~3"; this key ties a session to
			// its first-seen stamp.
			String keyVal = userName + '~' + memory + '~' + sessnId;
			aTest.currList.add(keyVal);
			// With manager time on, the logon time is the agent time when the key was first seen.
			// That time is reused on every later run while the key stays in showMgrTimeHash.
			if (aTest.showMgrTime) {
				if (!aTest.showMgrTimeHash.containsKey(keyVal)) {
					logonTime = dateInfo.egetDateUS();
					aTest.showMgrTimeHash.put(keyVal, logonTime);
				} else {
					logonTime = (String) aTest.showMgrTimeHash.get(keyVal);
				}
			}

			String clientVersion = "-";
			String clientHardwareId = "-";
			String clientProductId = "-";
			String clientCategory = "-";
			String ctxSessionKey = "-";
			String graphicsMode = "-";
			String encodingMode = "-";
			String hdxProtocol = "-";
			String encryptionLevel = "-";
			String col1 = "-";
			String col2 = "-";
			String col3 = "-";
			String col4 = "-";
			String col5 = "-";
			String col6 = "-";
			String col7 = "-";
			String col8 = "-";
			String col9 = "-";
			String col10 = "-";
			// Client details appear only when CtxXcXAICASessions used the same id text as its key
			// and the list holds all nine fields.
			ArrayList list = (ArrayList) icaClientInfoHash.get(sessnId);
			if (list != null && list.size() >= 9) {
				clientVersion = (String) list.get(0);
				clientHardwareId = (String) list.get(1);
				clientProductId = (String) list.get(2);
				clientCategory = (String) list.get(3);
				ctxSessionKey = (String) list.get(4);
				graphicsMode = (String) list.get(5);
				encodingMode = (String) list.get(6);
				hdxProtocol = (String) list.get(7);
				encryptionLevel = (String) list.get(8);
			}

			// Active rows put the session id in column 3 and the session name in column 4; columns
			// 18 to 35 are always "-".
			addLine(userName + fieldSep // column 1
					+ memory + fieldSep // column 2
					+ sessnId + fieldSep // column 3
					+ sessnName + fieldSep // column 4
					+ protocol + fieldSep // column 5
					+ logonTime + fieldSep // column 6
					+ connTime + fieldSep // column 7
					+ idleTime + fieldSep // column 8
					+ clientVersion + fieldSep // column 9
					+ clientHardwareId + fieldSep // column 10
					+ clientProductId + fieldSep // column 11
					+ clientCategory + fieldSep // column 12
					+ ctxSessionKey + fieldSep // column 13
					+ graphicsMode + fieldSep // column 14
					+ encodingMode + fieldSep // column 15
					+ hdxProtocol + fieldSep // column 16
					+ encryptionLevel + fieldSep // column 17
					+ col1 + fieldSep // column 18
					+ col2 + fieldSep // column 19
					+ col3 + fieldSep // column 20
					+ col4 + fieldSep // column 21
					+ col5 + fieldSep // column 22
					+ col6 + fieldSep // column 23
					+ col7 + fieldSep // column 24
					+ col8 + fieldSep // column 25
					+ col9 + fieldSep // column 26
					+ col10 + fieldSep // column 27
					+ "-" + fieldSep // column 28
					+ "-" + fieldSep // column 29
					+ "-" + fieldSep // column 30
					+ "-" + fieldSep // column 31
					+ "-" + fieldSep // column 32
					+ "-" + fieldSep // column 33
					+ "-" + fieldSep // column 34
					+ "-"); // column 35
		}

		// Keys present last run but missing now are dropped from showMgrTimeHash, so a session
		// that returns gets a fresh stamp. prevList then becomes a copy of this run's keys.
		if (aTest.showMgrTime) {
			int totalPrev = aTest.prevList.size();
			for (int ind = 0; ind < totalPrev; ind++) {
				String prevValue = (String) aTest.prevList.get(ind);
				if (!aTest.currList.contains(prevValue)) {
					aTest.showMgrTimeHash.remove(prevValue);
				}
			}
			aTest.prevList = (ArrayList) aTest.currList.clone();
		}
		try {
			uploadStatus = uploadResults(par, format, key, dataKey, param1, param2, param3,param4, ttl);
		} catch (Exception e) {
			logToErrorFile("Error", "Exception while uploading");
		}
	}

	/**
	 * Uses the same input checks as the active discovery but adds no client details, no manager
	 * time and no stamp pruning.
	 */
	public void Down_sessions_dd(String par, String format, String record, String key, String dataKey, String param1, String param2, String param3,String param4, String ttl, EgTest test) {
		CtxXcXASessionTest aTest = (CtxXcXASessionTest) test;
		ArrayList downSessionsDDList = aTest.downSessionsDDList;
		if (downSessionsDDList == null || downSessionsDDList.size() == 0) {
			return;
		}

		int size = downSessionsDDList.size();
		for (int i = 0; i < size; i++) {
			String line = (String) downSessionsDDList.get(i);
			if (line == null || line.trim().length() == 0) {
				continue;
			}
			line = line.trim();
			StringTokenizer st = new StringTokenizer(line);
			// Thirteen tokens are consumed below, so shorter lines are skipped.
			if (st.countTokens() < 13) {
				continue;
			}

			// The same listing as the active rows: user, id, four skipped tokens, session name,
			// client, then five creation-time tokens; it has no memory.
			String userName = st.nextToken();
			String sessnId = st.nextToken().trim();
			st.nextToken().trim();
			st.nextToken().trim();
			st.nextToken().trim();
			st.nextToken().trim();
			String sessnName = st.nextToken().trim();
			st.nextToken();
			String memory = "-";
			String creationTime = st.nextToken().trim() + " " + st.nextToken().trim() + " " + st.nextToken().trim() + " " + st.nextToken().trim() + " " + st.nextToken().trim();

			if (!aTest.isReportByDomainName) {
				int ind = userName.indexOf("\\");
				if (ind > 0) {
					userName = userName.substring(ind + 1);
				}
			}

			// Unlike active rows, column 3 here is the session name and column 4 the session id;
			// columns 5 to 35 are always "-".
			addLine(userName + fieldSep // column 1
					+ memory + fieldSep // column 2
					+ sessnName + fieldSep // column 3
					+ sessnId + fieldSep // column 4
					+ "-" + fieldSep // column 5
					+ "-" + fieldSep // column 6
					+ "-" + fieldSep // column 7
					+ "-" + fieldSep // column 8
					+ "-" + fieldSep // column 9
					+ "-" + fieldSep // column 10
					+ "-" + fieldSep // column 11
					+ "-" + fieldSep // column 12
					+ "-" + fieldSep // column 13
					+ "-" + fieldSep // column 14
					+ "-" + fieldSep // column 15
					+ "-" + fieldSep // column 16
					+ "-" + fieldSep // column 17
					+ "-" + fieldSep // column 18
					+ "-" + fieldSep // column 19
					+ "-" + fieldSep // column 20
					+ "-" + fieldSep // column 21
					+ "-" + fieldSep // column 22
					+ "-" + fieldSep // column 23
					+ "-" + fieldSep // column 24
					+ "-" + fieldSep // column 25
					+ "-" + fieldSep // column 26
					+ "-" + fieldSep // column 27
					+ "-" + fieldSep // column 28
					+ "-" + fieldSep // column 29
					+ "-" + fieldSep // column 30
					+ "-" + fieldSep // column 31
					+ "-" + fieldSep // column 32
					+ "-" + fieldSep // column 33
					+ "-" + fieldSep // column 34
					+ "-"); // column 35
		}

		try {
			uploadStatus = uploadResults(par, format, key, dataKey, param1, param2, param3,param4, ttl);
		} catch (Exception e) {
			logToErrorFile("Error", "Exception while uploading");
		}
	}
}
