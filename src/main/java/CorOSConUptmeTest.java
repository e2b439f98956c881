/*
 * Tracks how long each running container has been up and flags restarts. After a first call that
 * only records the start time, each computeMeasures pass parses every container's StartedAt time
 * as UTC, turns it into seconds of uptime, and hands it to getUptime, which compares it with the
 * uptime stored for that container name. Stored values live in htprevuptimevalue as
 * "uptime#millis" strings; the constructor loads them from a per-reporting-name log file and each
 * pass rewrites the file. A drop in uptime counts as a restart and leaves a detail line in ddHash
 * for CorOSConUptmeTest_DD to read.
 */
import com.eg.EgInstallInfo;
import com.eg.AgentLogger;
import com.eg.apm.ApmConfigManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class CorOSConUptmeTest extends CoreOSBase {

	/**
	 * Container name to "uptime#agentMillis" text, e.g. "120.0#<millis>"; entries are added or
	 * replaced but never removed, so containers that are gone keep their last value in the file.
	 */
	public Hashtable htprevuptimevalue = null;
	private DataOutputStream dos = null;
	private DataInputStream dis = null;
	private File f = null;
	private String installdir = null;
	private String reportMgrTime = new String("");
	/**
	 * Chooses which clock the restart detail times come from: manager time when true, agent time
	 * when false.
	 */
	public boolean isReportMgrTime = true;
	/**
	 * Container name to a restart detail line built in getUptime; entries pile up across passes
	 * until freeTest swaps in a new table.
	 */
	public Hashtable ddHash = new Hashtable();
	private boolean first_time = true;
	long previousAgentTime = 0;
	/**
	 * Separator between detail fields, shared by all instances and filled once from the agent's
	 * EgTesterInfo the first time any instance is built.
	 */
	private static String fieldSep = new String("");
	private static String syncLock = new String("x");

	public CorOSConUptmeTest(String[] argsIn) {
		super(argsIn);
		setMeasureCount(measureCount);
		this.isNewDynamicInfoTest = true;
		// One state file per reporting name, so tests for different targets do not share previous
		// values.
		installdir = EgInstallInfo.getInstallDir() + "/agent/logs/ContUptime_"+ this.reportingName + ".log";
		f = new File(installdir);
		htprevuptimevalue = new Hashtable();
		this.reportMgrTime = getValueForParam("reportmanagertime");
		// Only "no" or "false", in any case, turns manager time off; a null parameter or any other
		// value keeps it on.
		if ((reportMgrTime != null) && (reportMgrTime.equalsIgnoreCase("no") || reportMgrTime.equalsIgnoreCase("false")))
			isReportMgrTime = false;
		else
			isReportMgrTime = true;
		if (fieldSep.length() == 0) {
			// Checked again inside the lock so only one instance does the lookup when several are
			// built at once.
			synchronized (syncLock) {
				if (fieldSep.length() == 0) {
					EgTesterInfo egti1 = new EgTesterInfo("agent");
					fieldSep = egti1.getDDSeparator1();
				}
			}
		}
		// Loading before the first pass lets a restart that happened while the agent was down show
		// up as a drop in uptime.
		readDoubleFromFile();
		// Makes the first computeMeasures call a warm-up that reports nothing.
		this.firstTime=true;
	}

	public void freeTest() {
		ddHash = new Hashtable();
	}

	/**
	 * Reports one set of measures per running container that has a readable start time; containers
	 * lacking StartedAt or with an unparsable date are skipped and keep their stored value.
	 */
	public void computeMeasures(Hashtable ht_vmData) {
		long tmpCT = System.currentTimeMillis();
		if (firstTime) {
			previousAgentTime = startTime;
			firstTime = false;
			AgentLogger.testLogger.debug("{}  computeMeasures()-selfElaspedTime:{}ms",this.logDispStr,System.currentTimeMillis() - tmpCT);
			return;
		}
		Hashtable ht_runningContData = getRunningContainerInfo();
		AgentLogger.testLogger.debug("{} ht_runningContData : {}",this.logDispStr, ht_runningContData);
		// No container data means no measures and no file write this pass.
		if (ht_runningContData == null) {
			AgentLogger.testLogger.debug("{}  computeMeasures()-selfElaspedTime:{}ms",this.logDispStr,System.currentTimeMillis() - tmpCT);
			return;
		}
		long current_time = System.currentTimeMillis();
		Enumeration<?> keys = ht_runningContData.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			if(key == null) {
				continue;
			}
			Hashtable subhash = (Hashtable) ht_runningContData.get(key);
			if(subhash == null || !subhash.containsKey("StartedAt")) {
				continue;
			}
			String stat = (String) subhash.get("StartedAt");
			if (stat == null) {
				continue;
			}
			String name = (String) subhash.get("Names");
			// Falls back to the container id key, which then also becomes the key in the state
			// file.
			if (name == null) {
				name = key;
			}
			Date startedDate = getDateConversion(stat);
			if (ApmConfigManager.getInstance().isLogBigSizeObjects() ) {
				AgentLogger.testLogger.debug("{} date> id: {} , name : {}, {} ",this.logDispStr, key, name, startedDate);
			}
			if (startedDate == null) {
				continue;
			}
			long start_time = startedDate.getTime();
			long uptime_value = -1;
			// Uptime is whole seconds, truncated: a start 120,900 ms ago gives 120. A non-positive
			// time leaves -1, which getUptime reports as -5 in every measure.
			if (current_time > 0 && start_time > 0) {
				uptime_value = (current_time - start_time) / 1000;
			}
			getUptime(name, uptime_value);
		}
		// Written once after the loop so the file holds every value put during this pass.
		writeDoubleToFile();
		previousAgentTime = startTime;
		AgentLogger.testLogger.debug("{}  computeMeasures()-selfElaspedTime:{}ms",this.logDispStr,System.currentTimeMillis() - tmpCT);
	}

	/**
	 * Parses a timestamp as UTC with milliseconds, using the pattern with a trailing literal Z
	 * only when the text contains a Z. A parse failure prints the stack trace and returns null,
	 * which computeMeasures treats as a container to skip.
	 */
	public Date getDateConversion(String dte) {
		Date startedDate = null;
		if (dte == null)
			return null;

		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		if ((dte != null) && (!dte.contains("Z")))
			sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);

		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

		try {
			startedDate = sdf.parse(dte);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return startedDate;
	}

	/**
	 * Loads "name=uptime#millis" lines into htprevuptimevalue. A missing file leaves the table
	 * empty; a line without "=" throws, which stops the read while keeping the lines read before
	 * it.
	 */
	private void readDoubleFromFile() {
		try {
			if (!f.exists())
				return;

			dis = new DataInputStream(new FileInputStream(f));
			String str = null;
			while ((str = dis.readLine()) != null) {
				StringTokenizer readTokenizer = new StringTokenizer(str, "=");
				String key = readTokenizer.nextToken();
				String value = readTokenizer.nextToken();
				htprevuptimevalue.put(key, new String(value));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// dis is still null if opening failed; the resulting exception is swallowed by the
				// empty catch.
				dis.close();
			} catch (Exception e) {
			}
			dis = null;
		}
	}

	/**
	 * Rewrites the whole file from htprevuptimevalue on each call, one "name=value" line per
	 * entry, in the table's enumeration order.
	 */
	private void writeDoubleToFile() {
		try {
			dos = new DataOutputStream(new FileOutputStream(f));

			Enumeration<?> enuKeys = htprevuptimevalue.keys();
			while (enuKeys.hasMoreElements()) {
				String key = (String) enuKeys.nextElement();
				String value = (String) htprevuptimevalue.get(key);
				String line = key + "=" + value;
				dos.writeBytes(line);
				dos.writeBytes("\n");
				dos.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				dos.close();
			} catch (Exception e) {
			}
			dos = null;
		}
	}

	/**
	 * Adds three measures for one container, in order: restart flag, uptime gained this interval
	 * in seconds, and total uptime in minutes, then stores the new uptime. A negative uptime
	 * yields -5, -5, -5 and stores nothing; a name not seen before yields 0, -5 and the minutes,
	 * e.g. 600 seconds gives 10.0.
	 */
	private void getUptime(String containerName, double valueIn) {
		double diffOfvalueIn = 0;
		double measureIntervlInSecs = measurePeriod / 1000;
		double minuteValueIn = 0;
		ArrayList measuresArry = new ArrayList();
		if (valueIn < 0) {
			double dispValueIn = -5;
			measuresArry.add(new Double(dispValueIn));
			measuresArry.add(new Double(-5));
			measuresArry.add(new Double(-5));
			addNewMeasure(containerName, measuresArry);
			return;
		}

		if (!htprevuptimevalue.containsKey(containerName)) {

			measuresArry.add(new Double(0));
			measuresArry.add(new Double(-5));
			measuresArry.add(new Double(valueIn / (double) 60));
			addNewMeasure(containerName, measuresArry);
			putValue(containerName, valueIn);
			return;
		}

		String prev_value_with_timestamp = (String) (htprevuptimevalue
				.get(containerName));
		double prev_value = 0;
		long prev_timestamp = 0;
		int idx = 0;
		// A null entry returns without any measure for this container.
		if (prev_value_with_timestamp == null)
			return;

		idx = prev_value_with_timestamp.indexOf("#");
		String prev_value_str = prev_value_with_timestamp;
		String prev_timestamp_str = null;
		// Without a "#", idx is -1, so the whole text is taken for both parts; the timestamp parse
		// then fails and prev_timestamp stays 0.
		if (idx >= 0) {
			prev_value_str = prev_value_with_timestamp.substring(0, idx).trim();
		}
		prev_timestamp_str = prev_value_with_timestamp.substring(idx + 1)
				.trim();

		try {
			// If the value cannot be parsed, prev_value stays 0, so the container is treated as
			// still running.
			prev_value = new Double(prev_value_str);
			prev_timestamp = new Long(prev_timestamp_str);
		} catch (Exception e) {
			e.printStackTrace();
		}

		double prev_val = prev_value;
		// uptime lower than last time: the container was restarted
		if (valueIn < prev_val) {
			// Restart: flag 1, and the whole current uptime counts as the gain, since all of it
			// came after the restart.
			measuresArry.add(new Double(1));
			diffOfvalueIn = valueIn;
			measuresArry.add(new Double(diffOfvalueIn));

			minuteValueIn = (valueIn / (double) 60);
			measuresArry.add(new Double(minuteValueIn));

			SimpleDateFormat formatter = null;
			formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

			Date date1 = null;
			long sdf1 = 0, sdf2 = 0;
			String s1 = "";
			String s2 = "";
			long now1 = System.currentTimeMillis();

			// Manager time: the last record is placed at manager now minus the agent time elapsed
			// since it, and the restart at manager now minus the uptime.
			if (isReportMgrTime) {
				long diffInAgAndDbTime;
				diffInAgAndDbTime = now1 - prev_timestamp;

				long manageTime1 = dateInfo.egetUTCDate(false);
				sdf1 = manageTime1 - diffInAgAndDbTime;
				s1 = dateInfo.egetDate(sdf1);

				sdf2 = manageTime1 - ((long) valueIn * 1000);
				s2 = dateInfo.egetDate(sdf2);
			} else {
				// Agent time: the last record is its stored timestamp and the restart is agent now
				// minus the uptime.
				sdf1 = prev_timestamp;
				date1 = new Date(sdf1);
				s1 = formatter.format(date1);

				sdf2 = now1 - ((long) valueIn * 1000);
				date1 = new Date(sdf2);
				s2 = formatter.format(date1);
			}

			// Downtime is restart time minus last record time. A last record at 1,000,000 ms and a
			// current time of 1,400,000 ms with 100 s of uptime put the restart at 1,300,000 ms, a
			// gap of 300,000 ms or 5.0 minutes. A negative gap adds no detail line.
			long timediff = sdf2 - sdf1;
			if (timediff >= 0) {
				double timeDiffInMm = ((double) timediff / (double) 1000)
						/ (double) 60;
				String mainStr = "No";
				if (this.checkMaintenance())
					mainStr = "Yes";
				// Detail line: last record time, restart time, downtime minutes to four places,
				// and Yes or No for maintenance, joined by fieldSep.
				String ddStr = s1 + fieldSep + s2 + fieldSep
						+ round(timeDiffInMm, 4) + fieldSep + mainStr;
				ddHash.put(containerName, new String(ddStr));
			}

		} else {
			double dispValueIn = 0;
			measuresArry.add(new Double(dispValueIn));
			diffOfvalueIn = valueIn - prev_val;
			// The gain is capped at one measure period: stored 100 s, now 500 s and a 300 s period
			// report 300.
			if (diffOfvalueIn > measureIntervlInSecs && !this.firstTime) {
				diffOfvalueIn = measureIntervlInSecs;
			}
			measuresArry.add(new Double(diffOfvalueIn));

			minuteValueIn = (valueIn / (double) 60);
			measuresArry.add(new Double(minuteValueIn));

		}
		double cur_value = valueIn;
		// The new value gets the current agent time, which a later restart uses as the last record
		// time.
		putValue(containerName, cur_value);
		addNewMeasure(containerName, measuresArry);
	}

	/**
	 * Stores e.g. 120.0 as "120.0#<millis>", the form getUptime and the state file expect.
	 */
	private void putValue(String container_name, double cur_value) {
		long cur_timestamp = System.currentTimeMillis();
		String value_with_timestamp = new Double(cur_value).toString() + "#"
				+ new Long(cur_timestamp).toString();
		htprevuptimevalue.put(container_name, new String(value_with_timestamp));
	}

}
