/*
 * Turns the login test's latest changes into report rows. New_logins_dd writes one row per string
 * in the test's logins list. Sessions_logging_out_dd writes one row per string in u, paired with
 * times by index. Both split the '~'-joined string back into fields, add client details and upload
 * only when they have rows. The logout method also removes each reported session from the test's
 * per-session maps. Both kinds of row share one column order.
 */
import java.util.ArrayList;
import java.util.StringTokenizer;


public class CtxXcXALoginTest_DD extends EgTest_DD {

	/**
	 * Holds the result of the latest upload; an upload exception sets it false.
	 */
	boolean uploadStatus = false;

	public CtxXcXALoginTest_DD(String arg) {
		super(arg);
	}

	public void New_logins_dd(
			String starttime,
			String endtime,
			String host,
			String profileType,
			String profileName,
			String logfileName,
			String monitorName,
			String monitorGroup,
			String monitorId,
			String monitorDesc,

			EgTest me) {
		// The caller must pass a CtxXcXALoginTest, or the cast throws.
		CtxXcXALoginTest test = (CtxXcXALoginTest) me;

		if (test.logins != null && test.logins.size() != 0) {
			ArrayList logins = test.logins;
			int n = logins.size();

			for (int i = 0; i < n; i++) {
				String uname = "";
				String sid = "";
				String app = "";
				String eid = "";
				String extraInfo = "";
				String logTimeStr = "";
				int pos = -1;

				String sessionStr = (String) logins.get(i);

				StringTokenizer st = new StringTokenizer(sessionStr, "~");
				int npar = st.countTokens();
				// A well-formed string has the 8 fields built by getCtxSessionDetails; shorter
				// ones are skipped.
				if (npar < 8) {
					continue;
				}

				uname = EgTest.getValidValue(st.nextToken(), 128);

				if (test.isReportByDomainName == false) {
					pos = uname.indexOf("\\");
					// The domain is stripped only when the backslash is not the first character.
					if (pos > 0) {
						uname = uname.substring(pos + 1);
					}
				}
				sid = st.nextToken();
				st.nextToken();// state
				app = st.nextToken();
				eid = st.nextToken();
				st.nextToken();// wfname
				extraInfo = st.nextToken();
				logTimeStr = st.nextToken();

				// These defaults are used when sdsHash has no full detail list for the session.
				String sds1 = "", sds2 = "", sds3 = "", sds4 = "";
				sds1 = "-";
				sds2 = "-";
				sds3 = "";
				sds4 = "-";
				ArrayList sds = (ArrayList) test.sdsHash.get(sessionStr);
				if (sds != null && sds.size() >= 4) {
					sds1 = (String) sds.get(0);
					sds2 = (String) sds.get(1);
					sds3 = (String) sds.get(2);
					sds4 = (String) sds.get(3);
				}
				if (test.showMgrTime) {
					logTimeStr = (String) test.showMgrTimeHash.get(sessionStr);
				}
				// Columns are user, time, duration, extra info, id, eid, app, the three client
				// details, idle, idle percent and session key. Login rows use -1 for the duration
				// and both idle columns.
				addLine(uname + fieldSep + logTimeStr + fieldSep + -1 + fieldSep + extraInfo + fieldSep + sid + fieldSep + eid + fieldSep
						+ app + fieldSep + sds1 + fieldSep + sds2 + fieldSep + sds3 + fieldSep + -1 + fieldSep
						+ -1 + fieldSep + sds4);
			}
			try {
				uploadStatus = uploadResults(starttime, endtime, profileType, profileName,
						logfileName, monitorName, monitorGroup, monitorId, monitorDesc);
				if (uploadStatus) {
					return;
				}
			} catch (Exception ex) {
				uploadStatus = false;
				logToErrorFile("Error", "Exception while uploading: " + ex);
			}
		}
	}

	public void Sessions_logging_out_dd(
			String starttime,
			String endtime,
			String host,
			String profileType,
			String profileName,
			String logfileName,
			String monitorName,
			String monitorGroup,
			String monitorId,
			String monitorDesc,

			EgTest me) {
		CtxXcXALoginTest test = (CtxXcXALoginTest) me;

		// Rows are written only when u and times are both non-empty and equal in size.
		if (test.u != null && test.u.size() != 0 && test.times != null &&
				test.times.size() != 0 && test.times.size() == test.u.size()) {
			ArrayList loggedOutUsers = test.u;
			int n = loggedOutUsers.size();

			for (int i = 0; i < n; i++) {
				String uname = "";
				String sid = "";
				String app = "";
				String eid = "";
				String extraInfo = "";
				String logTimeStr = "";
				String loggedInStr = "";
				int pos = -1;

				String sessionStr = (String) loggedOutUsers.get(i);
				Double logoutDouble = (Double) test.times.get(i);
				if (logoutDouble == null) {
					continue;
				}
				sessionStr = (String) loggedOutUsers.get(i);
				StringTokenizer st = new StringTokenizer(sessionStr, "~");
				int npar = st.countTokens();
				if (npar < 8) {
					continue;
				}

				uname = EgTest.getValidValue(st.nextToken(), 128);
				if (test.isReportByDomainName == false) {
					pos = uname.indexOf("\\");
					if (pos > 0) {
						uname = uname.substring(pos + 1);
					}
				}
				sid = st.nextToken();
				st.nextToken(); // state
				app = st.nextToken();
				eid = st.nextToken();
				st.nextToken();// wfname
				extraInfo = st.nextToken();
				logTimeStr = st.nextToken();

				String sds1 = "", sds2 = "", sds3 = "", sds4 = "";
				sds1 = "-";
				sds2 = "-";
				sds3 = "";
				sds4 = "-";
				// prevSdsHash is used because the departed session may no longer be in sdsHash.
				ArrayList sds = (ArrayList) test.prevSdsHash.get(sessionStr);
				if (sds != null && sds.size() >= 4) {
					sds1 = (String) sds.get(0);
					sds2 = (String) sds.get(1);
					sds3 = (String) sds.get(2);
					sds4 = (String) sds.get(3);
				}

				// Removing the entries keeps these maps from growing as sessions end.
				test.prevSdsHash.remove(sessionStr);
				test.sessionNameAndIdHash.remove(sessionStr);

				loggedInStr = round(logoutDouble, 4);
				if (test.showMgrTime) {
					logTimeStr = (String) test.showMgrTimeHash.get(sessionStr);
					test.showMgrTimeHash.remove(sessionStr);
				}

				double totalIdleDouble = 0d;
				double idlePcntDouble = 0d;

				// For example, 30 idle minutes over 120 logged-in minutes give 25.0; idle is
				// capped at the logged-in minutes and the percent at 100.
				if (test.totalIdleHash.containsKey(sessionStr)) {
					totalIdleDouble = ((Double) test.totalIdleHash.get(sessionStr)).doubleValue();
					double lDouble = test.convertToDouble(loggedInStr);

					if (totalIdleDouble > lDouble) {// idle time cannot exceed
						// the logged-in time
						totalIdleDouble = lDouble;
					}
					if (lDouble == 0.0) {
						idlePcntDouble = 0.0;
					} else {
						idlePcntDouble = (totalIdleDouble / lDouble) * 100.0;
					}

					if (idlePcntDouble > 100.0) {
						idlePcntDouble = 100.0;
					}

					test.totalIdleHash.remove(sessionStr);
				}
				// The percent is rounded to 2 places; with no idle total it stays 0.
				idlePcntDouble = Double.parseDouble(round(idlePcntDouble, 2));

				addLine(uname + fieldSep + logTimeStr + fieldSep + loggedInStr + fieldSep + extraInfo + fieldSep + sid + fieldSep +
						eid + fieldSep + app + fieldSep + sds1 + fieldSep + sds2 + fieldSep + sds3 + fieldSep
						+ totalIdleDouble + fieldSep + idlePcntDouble + fieldSep + sds4);
			}
			try {
				uploadStatus = uploadResults(starttime, endtime, profileType, profileName,
						logfileName, monitorName, monitorGroup, monitorId, monitorDesc);
				if (uploadStatus) {
					return;
				}
			} catch (Exception ex) {
				uploadStatus = false;
				logToErrorFile("Error", "Exception while uploading: " + ex);
			}
		}
	}
}
