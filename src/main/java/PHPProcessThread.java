/*
 * Runs as a worker that drains the raw text PHPRepository holds per child name, parses REQUEST and
 * MEASURES blocks out of it, and inserts the resulting per-site tables back into PHPRepository.
 * Its creator registers children with addChildThread, moves them to a dead list with
 * removeChildThread, and may call setTerminateFlag. run() polls each live child once per pass,
 * drains dead ones, and sleeps two seconds between passes. Each raw string goes through
 * validateData and then processData, which splits it on ";=;" into PHPProfilerData and
 * PHPMeasuresData records. run() ends normally only when both lists are empty.
 */
import com.eg.EgConfigInfo;
import com.eg.EgInstallInfo;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class PHPProcessThread extends Thread {
	/**
	 * Public progress flag: processData and each pass set it false while working, and run() sets
	 * it true after each pass and before returning normally.
	 */
	public boolean done = false;
	private String currentThreadName = "";
	/**
	 * Numbering suffix for this object's debug log files; logToOutputFile raises it past the size
	 * limit and never lowers it.
	 */
	private int fileCount = 1;

	/**
	 * Checked once per loop in run(); it ends the thread only if both lists are empty after a
	 * dead-data drain, so children still listed go on being processed.
	 */
	private boolean terminateThread = false;
	private Vector childThdList = new Vector();
	private Vector deadChildThdList = new Vector();

	/**
	 * The creator starts the thread once it has added its first child: if run() checks before any
	 * child is added, and no dead child exists, it returns at once.
	 */
	public PHPProcessThread(String phpEtmThdName) {
		this.setName(phpEtmThdName);
		currentThreadName = this.getName();
		if (PHPTransTest.debugFlag >= 1)
			System.out.println("[PHPProcessThread] constructor currentThreadName: "
					+ currentThreadName);
	}

	/**
	 * Duplicates are not checked: a name added twice is polled twice per pass, and
	 * removeChildThread drops only its first copy.
	 */
	public void addChildThread(String childThdName) {
		childThdList.add(childThdName);
		if (PHPTransTest.isThreadDebug)
			logToOutputFile("[PHPProcessThread] addChildThread() childThdList: "
					+ childThdList, currentThreadName);
	}

	public void setTerminateFlag(boolean flag) {
		if (PHPTransTest.isThreadDebug)
			logToOutputFile("[PHPProcessThread] terminateThread changed to: "
					+ flag, currentThreadName);
		this.terminateThread = flag;
	}

	/**
	 * The name moves to the dead list so that checkDeadThreadData can still drain whatever raw
	 * data it left behind. It joins the dead list first, so run() never sees both lists empty
	 * while the child still has data.
	 */
	public void removeChildThread(String childThdName) {
		if (deadChildThdList == null)
			deadChildThdList = new Vector();
		deadChildThdList.add(childThdName);

		if (childThdList != null) {
			childThdList.remove(childThdName);
			if (PHPTransTest.isThreadDebug)
				logToOutputFile("removeChildThread() childThdList="
						+ childThdList, currentThreadName);
		}
	}

	public void run() {
		if (PHPTransTest.debugFlag >= 1)
			System.out.println("[PHPProcessThread] run() " + currentThreadName
					+ " thread started");
		try {
			while (true) {
				// With no live children, dead ones are drained first, and the thread ends only
				// when the dead list is empty too, so data left by removed children is processed
				// before exit.
				if (childThdList == null || childThdList.size() == 0) {
					if (PHPTransTest.isThreadDebug)
						logToOutputFile(
								"[PHPProcessThread] run() childThdList null or size is zero, So checking deadChildThdList: "
										+ deadChildThdList, currentThreadName);
					checkDeadThreadData();

					if (deadChildThdList == null
							|| deadChildThdList.size() == 0) {
						if (PHPTransTest.isThreadDebug)
							logToOutputFile(
									"[PHPProcessThread] run() terminating thread...",
									currentThreadName);
						done = true;
						return;
					}
				}

				if (terminateThread) {
					if (PHPTransTest.isThreadDebug)
						logToOutputFile(
								"terminateThread: " + terminateThread
										+ " ; childThdList: " + childThdList
										+ " ; deadChildThdList: "
										+ deadChildThdList, currentThreadName);
					checkDeadThreadData();
					if ((childThdList == null || childThdList.size() == 0)
							&& (deadChildThdList == null || deadChildThdList
									.size() == 0)) {
						done = true;
						return;
					}
				}

				// A clone is iterated so that other threads' adds and removes do not shift indexes
				// mid-pass. An empty clone means dead children remain, so the loop waits one
				// second and returns to the drain at the top.
				Vector tempChild = (Vector) childThdList.clone();
				if (tempChild == null || tempChild.size() == 0) {
					Thread.sleep(1000);
					continue;
				}
				done = false;
				int size = tempChild.size();
				for (int i = 0; i < size; i++) {
					String childID = (String) tempChild.get(i);
					if (childID != null) {
						// clearRawData receives the same vector that was processed, so only the
						// strings read in this pass are handed over for clearing.
						Vector dataVector = PHPRepository.getInstance()
								.getRawData(childID);
						if (dataVector != null && dataVector.size() != 0) {
							processData(dataVector);
							PHPRepository.getInstance().clearRawData(childID,
									dataVector);
						} else {
							// Each idle child adds 100 ms to a pass; for example, five idle
							// children add half a second before the two-second sleep.
							Thread.sleep(100);
						}
					}
				}
				if (deadChildThdList != null && deadChildThdList.size() > 0) {
					checkDeadThreadData();
				}
				done = true;
				Thread.sleep(2000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * For each raw string, builds profilerHash as site, then url:devType key, then profiler
	 * devType, then a list of PHPProfilerData. It also builds measuresHash as site, then devType
	 * key, then PHPMeasuresData, and inserts both. An exception skips the rest of this vector, yet
	 * the callers still clear the whole vector.
	 */
	private void processData(Vector dataVector) {
		if (PHPTransTest.isThreadDebug) {
			logToOutputFile(
					"[PHPProcessThread] processData(-) dataVector: "
							+ dataVector, currentThreadName);
		}
		try {
			done = false;
			int vectorSize = dataVector.size();
			for (int i = 0; i < vectorSize; i++) {
				String dataToProcess = (String) dataVector.get(i);
				if (dataToProcess == null || dataToProcess.trim().length() == 0) {
					continue;
				}
				// validateData returns an empty string when no [BLOCKEND] is present, so such
				// input is skipped by the check below.
				dataToProcess = validateData(dataToProcess).trim();
				if (PHPTransTest.isThreadDebug) {
					logToOutputFile(
							"[PHPProcessThread] processData(-) going to process dataToProcess: "
									+ dataToProcess, currentThreadName);
				}
				if (dataToProcess == null || dataToProcess.trim().length() == 0) {
					if (PHPTransTest.isThreadDebug) {
						logToOutputFile("[PHPProcessThread] dataToProcess is null ",
								currentThreadName);
					}
					continue;
				}

				// Kept across the REQUEST blocks of one string. A block with fewer than 18 fields
				// leaves them from the previous block, but its null profilerData keeps it out of
				// the table.
				String siteName = null;
				String devType = null;
				Hashtable measuresHash = new Hashtable();
				Hashtable profilerHash = new Hashtable();

				// Each pass removes one REQUEST.START...REQUEST.END span. Without an END, it cuts
				// just past the START marker, so the string still shrinks and the loop ends.
				while (dataToProcess.indexOf("REQUEST.START") >= 0) {
					PHPProfilerData profilerData = null;
					String url = null;
					int reqStartIndex = dataToProcess.indexOf("REQUEST.START");
					int reqEndIndex = dataToProcess.indexOf("REQUEST.END");

					if (reqEndIndex == -1) {
						dataToProcess = dataToProcess.substring(reqStartIndex
								+ "REQUEST.START".length());
					} else {
						String profilerLine = (dataToProcess.substring(
								reqStartIndex + "REQUEST.START".length(),
								reqEndIndex)).trim();
						if (PHPTransTest.debugFlag >= 1)
							System.out
									.println("[PHPProcessThread] processData(-) "
											+ currentThreadName
											+ " profilerLine: " + profilerLine);

						if (profilerLine != null && profilerLine.length() > 0) {
							// Records with fewer than 18 fields are ignored; field 3 is the url, 4
							// the site and 5 the devType, and getProfilerDetails copies the
							// others.
							ArrayList profilerList = myTokenizer(profilerLine,
									";=;");
							if (profilerList != null && profilerList.size() >= 18) {
								url = (String) profilerList.get(3);
								siteName = (String) profilerList.get(4);
								devType = (String) profilerList.get(5);
								profilerData = getProfilerDetails(profilerList);
							}
						}
						dataToProcess = dataToProcess.substring(reqEndIndex
								+ "REQUEST.END".length());
					}
					if (siteName != null && devType != null && profilerData != null) {
						Hashtable devTableObj = (Hashtable) profilerHash
								.get(siteName);
						if (devTableObj == null)
							devTableObj = new Hashtable();
						// The url is cut at its first ':' and prefixed to devType; for example,
						// url "a/b:x" with devType "d" gives the key "a/b:d".
						if (url != null && url.indexOf(":") > -1)
							url = url.substring(0, url.indexOf(":"));
						devType = url + ":" + devType;
						Hashtable urlTableObj = (Hashtable) devTableObj
								.get(devType);
						if (urlTableObj == null)
							urlTableObj = new Hashtable();
						// The third level is keyed by the profiler's own devType, field 6, and
						// collects the string's PHPProfilerData in arrival order.
						String ptType = profilerData.getDevType();
						ArrayList profiledList = (ArrayList) urlTableObj
								.get(ptType);
						if (profiledList == null)
							profiledList = new ArrayList();
						profiledList.add(profilerData);
						urlTableObj.put(ptType, profiledList);
						devTableObj.put(devType, urlTableObj);
						profilerHash.put(siteName, devTableObj);

					}
				}
				

				// Only the first MEASURES.START...MEASURES.END pair left after the request loop is
				// read, so one string adds at most one measures site.
				if (dataToProcess.indexOf("MEASURES.START") >= 0
						&& dataToProcess.indexOf("MEASURES.END") >= 0) {
					String measureLine = (dataToProcess.substring(
							dataToProcess.indexOf("MEASURES.START")
									+ "MEASURES.START".length(),
							dataToProcess.indexOf("MEASURES.END"))).trim();
					if (PHPTransTest.debugFlag >= 1)
						System.out.println("[PHPProcessThread] processData(-) "
								+ currentThreadName + " measureLine: "
								+ measureLine);

					// Once a leading ";=;" is dropped, the site is the text before the first
					// ";=;", so the line needs a ";=;" after its site.
					if (measureLine.startsWith(";=;"))
						measureLine = (measureLine.substring(3)).trim();
					int tempIndex = measureLine.indexOf(";=;");
					String measureSite = measureLine.substring(0, tempIndex);
					Hashtable measureDevType = new Hashtable();
					// Records are separated by "MEASURES;=;". In "s;=;MEASURES;=;k;=;1..." the
					// first token "s;=;" splits into only two fields and fails the size check,
					// while each later token is one devType record.
					String measureNewLine = "MEASURES" + ";=;";
					ArrayList measuresTokenList = myTokenizer(measureLine,
							measureNewLine);
					if (PHPTransTest.debugFlag >= 1)
						System.out
								.println("[PHPProcessThread] processData(-) "
										+ currentThreadName
										+ " measuresTokenList: "
										+ measuresTokenList);
					int dataSize = measuresTokenList.size();
					for (int j = 0; j < dataSize; j++) {
						String token = (String) measuresTokenList.get(j);
						if (token == null || token.trim().length() == 0)
							continue;
						ArrayList measureData = myTokenizer(token.trim(), ";=;");
						if (measureData == null || measureData.size() < 9)
							continue;
						devType = (String) measureData.get(0);
						if (devType == null || devType.trim().length() == 0)
							continue;
						devType = devType.trim();
						// "url#method" becomes "url:method", with any ":" suffix of the url dropped
						if (devType != null && devType.indexOf("#") > -1) {
							String urlMethod = null;
							int index = devType.indexOf("#");
							String url = devType.substring(0, index);
							if (url.indexOf(":") > -1)
								url = url.substring(0, devType.indexOf(":"));
							urlMethod = devType.substring(index + 1);
							devType = url + ":" + urlMethod;
						}
						PHPMeasuresData measuresData = getMeasureDetails(measureData);
						if (measuresData == null)
							continue;
						measureDevType.put(devType, measuresData);

					}
					measuresHash.put(measureSite, measureDevType);

				}
				if (PHPTransTest.debugFlag >= 1)
					System.out.println("[PHPProcessThread] processData(-) "
							+ currentThreadName + " measuresHash: "
							+ measuresHash);
				if (PHPTransTest.debugFlag >= 1)
					System.out.println("[PHPProcessThread] processData(-) "
							+ currentThreadName + " profilerHash: "
							+ profilerHash);
				// Called once per non-empty validated string, even when both tables are empty.
				PHPRepository.getInstance().insert(measuresHash, profilerHash,
						"PUT");
			}
		} catch (NumberFormatException nfe) {
			String msg = EgInstallInfo.getStackTraceAsString(nfe);
			logToErrorFile(
					"Error",
					"PHPProcessThread : Exception occured while processData(v) method running time "
							+ currentThreadName, msg);
		} catch (Exception e) {
			String msg = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(
					"Error",
					"PHPProcessThread : Exception occured while processData(v) method running time "
							+ currentThreadName, msg);
		}

	}

	/**
	 * Fills fields 1 to 8, then 9 and 10 when more than nine fields exist, then 11 to 18 when more
	 * than eleven exist, each via getDoubleValue. A failure is logged and the partly filled object
	 * is still returned, so the result is never null.
	 */
	private PHPMeasuresData getMeasureDetails(ArrayList measuresList) {
		PHPMeasuresData measuresData = new PHPMeasuresData();
		try {
			measuresData.setHealthyRequestCount(getDoubleValue((String) measuresList
					.get(1)));
			measuresData.setHealthyRequestTime(getDoubleValue((String) measuresList
					.get(2)));
			measuresData.setSlowRequestCount(getDoubleValue((String) measuresList
					.get(3)));
			measuresData.setSlowRequestTime(getDoubleValue((String) measuresList
					.get(4)));
			measuresData.setStalledRequestCount(getDoubleValue((String) measuresList
					.get(5)));
			measuresData.setStalledRequestTime(getDoubleValue((String) measuresList
					.get(6)));
			measuresData.setErrorRequestCount(getDoubleValue((String) measuresList
					.get(7)));
			measuresData.setErrorRequestTime(getDoubleValue((String) measuresList
					.get(8)));

			int listSize = measuresList.size();
			if (listSize > 9) {
				measuresData.setTotalSQLcount(getDoubleValue((String) measuresList
						.get(9)));
				measuresData.setsqlStatementTime(getDoubleValue((String) measuresList
						.get(10)));
				
				if(listSize > 11 )
				{
					// Entry-point failures are caught here and only printed, keeping what was set;
					// for example, a 15-field record sets the slow and stalled entry-point pairs
					// and leaves error and healthy at 0.
					try{
						measuresData.setEntryPointSlowRequestCount(getDoubleValue((String) measuresList
								.get(11)));
						measuresData.setEntryPointSlowRequestTime(getDoubleValue((String) measuresList
								.get(12)));
						measuresData.setEntryPointStalledRequestCount(getDoubleValue((String) measuresList
								.get(13)));
						measuresData.setEntryPointStalledRequestTime(getDoubleValue((String) measuresList
								.get(14)));
						measuresData.setEntryPointErrorRequestCount(getDoubleValue((String) measuresList
								.get(15)));
						measuresData.setEntryPointErrorRequestTime(getDoubleValue((String) measuresList
								.get(16)));
						measuresData.setEntryPointHealthyRequestCount(getDoubleValue((String) measuresList
								.get(17)));
						measuresData.setEntryPointHealthyRequestTime(getDoubleValue((String) measuresList
								.get(18)));
					
						
					}catch (Exception e) {
						System.out.println("[PHPProcessThread] getProfilerDetails(-) ListSize: "
								+ listSize
								+ ", measuresList: "
								+ measuresList);
					}
				}
				
				
			}

		} catch (Exception e) {
			String msg = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(
					"Error",
					"PHPProcessThread : Exception occured while getProcessMeasure(al) method running time "
							+ currentThreadName, msg);
		}
		return measuresData;
	}

	/**
	 * Copies fixed fields into PHPProfilerData: 1 request id, 2 current node, 5 site, 6 devType, 7
	 * host ip, 8 request type, 10 timestamp, 11 elapsed, 12 header, 13 cookies, 14 response code,
	 * 15 call graph, and 18 for externalDetails. On an exception it logs and returns what was set
	 * so far.
	 */
	private PHPProfilerData getProfilerDetails(ArrayList profilerList) {
		if (PHPTransTest.debugFlag >= 1)
			System.out.println("[PHPProcessThread] getProfilerDetails(-) "
					+ currentThreadName + " profilerList: " + profilerList);
		PHPProfilerData profilerData = new PHPProfilerData();
		try {
			profilerData.setRequestId((String) profilerList.get(1));
			profilerData.setCurrentNode((String) profilerList.get(2));

			profilerData.setSiteName((String) profilerList.get(5));
			profilerData.setDevType((String) profilerList.get(6));
			profilerData.setHostIp((String) profilerList.get(7));
			profilerData.setUrlRequestType((String) profilerList.get(8));
			profilerData.setTimeStamp((String) profilerList.get(10));
			profilerData.setTimeElapsed((String) profilerList.get(11));
			profilerData.setHeader((String) profilerList.get(12));
			profilerData.setCookies((String) profilerList.get(13));
			profilerData.setResponseCode((String) profilerList.get(14));
			String callGraphStr = "";
			callGraphStr = (String) profilerList.get(15);
			if (PHPTransTest.debugFlag >= 1)
				System.out.println("[PHPProcessThread] getProfilerDetails(-) "
						+ currentThreadName + " callGraph: " + callGraphStr);
			if (callGraphStr.startsWith("FUNCTION.START%*%"))
				callGraphStr = callGraphStr.substring("FUNCTION.START%*%"
						.length());
			profilerData.setCallGraph(callGraphStr);

			callGraphStr = "";
			callGraphStr = (String) profilerList.get(18);
			if (PHPTransTest.debugFlag >= 1)
				System.out.println("[PHPProcessThread] getProfilerDetails(-) "
						+ currentThreadName + " dbInfo: " + callGraphStr);
			profilerData.externalDetails(callGraphStr);

		} catch (Exception e) {
			String msg = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(
					"Error",
					"PHPProcessThread : Exception occured while getProfilerDetails(al) method running time "
							+ currentThreadName, msg);
		}
		return profilerData;
	}

	/**
	 * Null, empty or unparsable text all give 0, so a missing value reads as zero; for example,
	 * "12.5" gives 12.5 while "abc" gives 0.
	 */
	public static double getDoubleValue(String value) {
		double dValue = 0;
		if (value == null || value.length() == 0) {
			return dValue;
		}
		try {
			dValue = Double.parseDouble(value);
		} catch (Exception e) {
			dValue = 0;
		}
		return dValue;
	}

	/**
	 * For each [BLOCKEND]-terminated segment, keeps the text through [BLOCKEND] starting at the
	 * first REQUEST.START in the remaining data, or at MEASURES.START if none remains. For
	 * example, "j[BLOCKEND]xMEASURES.START m MEASURES.END[BLOCKEND]t" gives "MEASURES.START m
	 * MEASURES.END[BLOCKEND]".
	 */
	private String validateData(String data) {
		String newData = "";
		try {
			String profileEndStr = "[BLOCKEND]";

			while (data != null && data.length() > 0
					&& data.indexOf(profileEndStr) != -1) {
				int reqStartIndex = data.indexOf("REQUEST.START");
				if (reqStartIndex == -1) {
					reqStartIndex = data.indexOf("MEASURES.START");
				}
				int profileEndIndex = data.indexOf(profileEndStr)
						+ profileEndStr.length();

				// A marker past this [BLOCKEND] belongs to a later segment, so the current segment
				// is dropped whole, as is any text after the last [BLOCKEND].
				if (reqStartIndex == -1 || reqStartIndex >= profileEndIndex) {
					String removeMsg = data.substring(0, profileEndIndex);
					if (PHPTransTest.isThreadDebug) {
						logToOutputFile(
								"REMOVE DATA >> SIZE >> " + removeMsg.length()
										+ " >>" + removeMsg, currentThreadName);
					}
					data = data.substring(profileEndIndex);
					continue;
				} else if (reqStartIndex > -1 && profileEndIndex > -1
						&& reqStartIndex < profileEndIndex) {
					newData += data.substring(reqStartIndex, profileEndIndex);
					data = data.substring(profileEndIndex);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newData;
	}

	/**
	 * Drains each dead child's data once and removes its name only when clearDataForDeadThread
	 * returns true; other names stay and are retried on the next call. A child with no data adds a
	 * 50 ms pause.
	 */
	private void checkDeadThreadData() {
		try {
			Vector deleteList = new Vector();
			// A clone is iterated so names added meanwhile wait for the next call; removeAll then
			// drops every copy of each cleared name.
			Vector tempDeadChild = (Vector) deadChildThdList.clone();
			if (tempDeadChild == null || tempDeadChild.size() == 0)
				return;
			int dataSize = tempDeadChild.size();
			for (int i = 0; i < dataSize; i++) {
				String childThdName = (String) tempDeadChild.get(i);
				if (childThdName != null) {
					Vector dataVector = PHPRepository.getInstance()
							.getRawData(childThdName);
					if (dataVector != null && dataVector.size() != 0) {
						processData(dataVector);
						if (PHPTransTest.isThreadDebug)
							logToOutputFile(
									"[PHPProcessThread] PHPRepository.clearDataForDeadThread(-,-)"
											+ " calling childThdName: "
											+ childThdName + ", dataVector: "
											+ dataVector, currentThreadName);
						if (PHPRepository.getInstance().clearDataForDeadThread(
								childThdName, dataVector)) {
							deleteList.add(childThdName);
						}
					} else {
						if (PHPRepository.getInstance().clearDataForDeadThread(
								childThdName, dataVector)) {
							deleteList.add(childThdName);
						}
						Thread.sleep(50);
					}
				}
			}

			if (deleteList.size() > 0)
				deadChildThdList.removeAll(deleteList);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Splits on the whole delimiter string, trimming each token and keeping empty ones, so k
	 * non-overlapping delimiters give k+1 tokens. For example, "a;=;;=; b" on ";=;" gives a, an
	 * empty token, and b. Null or empty input gives an empty list.
	 */
	private ArrayList myTokenizer(String str,String delim)
	{
		if(str == null || str.length() == 0)
			return new ArrayList();
		ArrayList list = new ArrayList();
		int startIndex = 0;
		int endIndex = -1;
		int length = delim.length();
		String token = null;
		endIndex = str.indexOf(delim);
		while(endIndex >= 0)
		{
			token = str.substring(startIndex, endIndex).trim();
			list.add(token);
			startIndex = endIndex + length;
			endIndex = str.indexOf(delim, startIndex);
		}
		token = str.substring(startIndex).trim();
		list.add(token);
		return list;
	}

	/**
	 * Appends a timestamped line to a numbered per-thread file under agent/logs/PhpThread in the
	 * install directory, only while thread debugging is on. mkdir creates only the last directory;
	 * if opening fails, a notice goes to stderr and the message is dropped.
	 */
	private void logToOutputFile(String msg, String threadName) {
		FileWriter file = null;
		int limit = 100000000; // bytes per log file before rolling over

		if (msg == null || threadName == null || !PHPTransTest.isThreadDebug)
			return;

		String dirPath = EgInstallInfo.getInstallDir() + "/agent/logs/PhpThread/";
		File dirFile = new File(dirPath);
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}

		PrintWriter out;
		try {
			String fileLoc = dirPath + threadName + "_" + fileCount + ".txt";
			File logFile2 = new File(fileLoc);

			if (!logFile2.exists())
				logFile2.createNewFile();

			// Rolls over by one number per call; for example, a _1 file above 100,000,000 bytes
			// sends this and later lines to _2. A new object starts again at _1 and appends to it.
			if ((logFile2.length()) > limit) {
				++fileCount;
				fileLoc = dirPath + threadName + "_" + fileCount + ".txt";
				File newFile = new File(fileLoc);
				newFile.createNewFile();
			}

			file = new FileWriter(fileLoc, true);
			out = new PrintWriter(file);
		} catch (Exception e) {
			System.err.println("Cannot open log file ");
			return;
		}

		out.println(getTime() + " " + msg);
		out.flush();
		out.close();
	}

	/**
	 * Appends "time severity functionName: msg" to the file named by
	 * EgConfigInfo.egAgentErrorFile. A null msg writes nothing, and an open failure prints to
	 * stderr and drops the line.
	 */
	private void logToErrorFile(String severity, String functionName, String msg) {
		EgConfigInfo conf = new EgConfigInfo("agent");
		com.eg.EgDateInfo date = new com.eg.EgDateInfo();

		if (msg == null)
			return;
		PrintWriter out;
		FileWriter file = null;

		try {
			file = new FileWriter(EgConfigInfo.egAgentErrorFile, true);
			out = new PrintWriter(file);
		} catch (Exception e) {
			System.err.println("Cannot open log file ");
			return;
		}
		out.println(getTime() + " " + severity + " " + functionName + ": " + msg);
		out.close();

	}

	/**
	 * Day/month hour:minute:second.millis in local time with no year, such as 05/03 14:07:09.042;
	 * a failure yields null, which the log lines print as "null".
	 */
	private String getTime() {
		String time = null;
		Date date = null;
		SimpleDateFormat format = null;
		try {
			date = (Calendar.getInstance()).getTime();
			format = new SimpleDateFormat("dd/MM HH:mm:ss.SSS");
			time = format.format(date);
		} catch (Exception ex) {
			time = null;
		}
		return time;
	}

}
