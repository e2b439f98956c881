/*
 * Base class for the CoreOS tests. It turns dispatcher parameters into a CoreOSInfo and builds the
 * CoreOSHelper that runs every command. It also offers shared readers for container images,
 * per-container stats, process lists and container PIDs. Static tables keyed by reporting name let
 * all instances with the same name share one sync string and one cached copy of `crictl stats`
 * results, along with its refresh time. getContainerPerfMetrics reruns the stats command only when
 * the cache is old enough, so calls within the same period reuse one result.
 */
import com.eg.EgInstallInfo;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class CoreOSBase extends GenericTest {

	/**
	 * Paired with sdfTime in getISO8601DateString; both format in the JVM default time zone.
	 */
	private SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss");

	boolean isDebugOn = false;
	public CoreOSInfo info = null;

	public CoreOSHelper helper = null;
	public boolean isItAgentLessComp = false;

	public static String installDir = EgInstallInfo.getInstallDir();
	public String syncString = "";

	/**
	 * Lock that guards creation of the per-name entries in the three tables below.
	 */
	public static String globalSync = new String("jk");
	public static Hashtable syncStringHash = new Hashtable();
	/**
	 * Maps each reporting name to a table from truncated container ID to its CPU, Memory, Disk and
	 * Inodes strings.
	 */
	public static Hashtable ht_ContainerPerfMetricsHash = new Hashtable();
	/**
	 * Maps each reporting name to the millisecond time of its last non-empty stats refresh.
	 */
	public static Hashtable ht_ContainerPerfLastUpdatedHash = new Hashtable();

	public static ArrayList processingHosts = new ArrayList();
	double version = 0;
	public boolean isVersionChecked = false;
	/**
	 * Replaced in the constructor with a form that carries the reporting name and a fixed tag.
	 */
	protected String logDispStr = "[" + reportingName + ":" + portNo + "]";

	public CoreOSBase(String[] arg) {
		super(arg);
		needAgentlessDD = true;
		info = new CoreOSInfo(reportingName);
		info.setReportingNameWithPort(reportingName + ":" + portNo);

		info.setEntityName(entity);
		logDispStr = "[" + reportingName + "] [CorOSContinerStTest]";
		// Only "yes" or "true", in any case, turn sudo on; a missing or other value leaves it off.
		String useSudo = getValueForParam("useSudo");
		boolean isSudoUsed = false;
		if (useSudo != null) {
			if (useSudo.equalsIgnoreCase("yes") || useSudo.equalsIgnoreCase("true"))
				isSudoUsed = true;
		}

		info.setSudo(isSudoUsed);

		// An empty target host or "none" leaves the IP unset on info.
		if (targetHost != null && targetHost.length() != 0 && !targetHost.equalsIgnoreCase("none"))
			info.setCoreOSIp(targetHost);

		helper = new CoreOSHelper(info);

		// one shared sync string and perf cache entry per reporting name
		synchronized (globalSync) {
			syncString = (String) syncStringHash.get(reportingName);
			if (syncString == null) {
				syncString = new String(reportingName);
				syncStringHash.put(reportingName, syncString);
				ht_ContainerPerfLastUpdatedHash.put(reportingName, new Long(0));
				ht_ContainerPerfMetricsHash.put(reportingName, new Hashtable());
			}
			syncString = (String) syncStringHash.get(reportingName);
		}

	}

	public ArrayList executeCommand(String command) {

		return helper.executeCommand(command);
	}
	
	
	public Hashtable getRunningContainerInfo(){
		
		return helper.getRunningContainersData();
		
	}
	
	
	
	

	/**
	 * Returns the raw output lines of crictl images, unparsed, or null when the command gives no
	 * output.
	 */
	public ArrayList getImagesDetails() {
		ArrayList images_List = new ArrayList();
		String images_command = "crictl images";
		if (info.isSudo()) {
			images_command = "sudo " + images_command;
		}
		ArrayList output = executeCommand(images_command);

		if (isDebugOn) {
			System.out.println(reportingName + " [CoreOSBase] " + images_command + "\top_List : " + output);
		}

		if (output == null) {
			System.out.println(
					reportingName + " [CoreOSBase] " + images_command + "\toutput is null so return null ");
			return null;
		}
		return output;
	}

	/**
	 * Parses date-command style text with English month and day names and a formatter set to UTC;
	 * null input or a parse failure returns null.
	 */
	public Date getServerDate(String date) {
		if (date == null) {
			return null;
		}
		SimpleDateFormat formatter = new SimpleDateFormat("EEE MMM d HH:mm:ss z yyyy", Locale.ENGLISH);
		// Sun Oct 20 06:58:15 UTC 2019
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date parsedDate = null;
		try {
			parsedDate = formatter.parse(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return parsedDate;
	}
	
	/**
	 * Joins the yyyy-MM-dd and HH:mm:ss parts with a T, with no zone or milliseconds.
	 */
	public String getISO8601DateString(Date dt) {
		return sdfDate.format(dt) +

		    "T" +

		    sdfTime.format(dt);
		
	
	}

	public Hashtable getContainerPerfMetrics() {
		Hashtable ht = null;
		try {
			long lastUpdatedTime = 0;
			Long temp = (Long) ht_ContainerPerfLastUpdatedHash.get(reportingName);
			if (temp != null)
				lastUpdatedTime = temp.longValue();

			long currentTime = System.currentTimeMillis();

			// refresh the cached stats at most about once per measure period
			if ((currentTime - lastUpdatedTime) >= (0.9 * measurePeriod)) {
				String cont_perf_command = "crictl stats";
				if (info.isSudo()) {
					cont_perf_command = "sudo " + cont_perf_command;
				}
				ArrayList cont_perf = executeCommand(cont_perf_command);

				if (isDebugOn) {
					System.out.println(
							reportingName + " [CoreOSBase] " + cont_perf_command + "\tcont_perf : " + cont_perf);
				}

				ht = getAllContainerPerf(cont_perf);
				if (ht != null && ht.size() > 0) {
					ht_ContainerPerfLastUpdatedHash.put(reportingName, new Long(currentTime));
					ht_ContainerPerfMetricsHash.put(reportingName, ht);
				} else {
					ht = (Hashtable) ht_ContainerPerfMetricsHash.get(reportingName);
				}
			} else {
				ht = (Hashtable) ht_ContainerPerfMetricsHash.get(reportingName);
			}
		} catch (Exception e) {
		}
		return ht;

	}

	/**
	 * Returns the helper's list for ps with pid, user, CPU, memory and command columns; if the
	 * call throws, an empty list comes back instead.
	 */
	public ArrayList getContainerCPUMemList() {

		ArrayList al_cpuMem = new ArrayList();

		try {
			al_cpuMem = executeCommand("ps -e -o pid,uname,pcpu,pmem,cmd");
			if (isDebugOn) {
				System.out.println(reportingName + " CoreOSBase al_cpuMem : " + al_cpuMem);
			}
		} catch (Exception e) {
		}
		return al_cpuMem;
	}

	/**
	 * Lines before the first line containing CONTAINER are skipped. Each later line with at least
	 * five space-separated tokens gives ID, CPU, memory, disk and inodes, in that order. The ID is
	 * cut to 12 characters, so "abcdef0123456789 1.5 20MB 4kB 10" is stored under "abcdef012345",
	 * and a later row with the same 12-character prefix replaces it. A null result list throws
	 * inside the try and yields an empty table.
	 */
	private Hashtable getAllContainerPerf(ArrayList result) {
		Hashtable cont_ht = new Hashtable();
		try {
			int size = result.size();

			int contIdPos = 0;
			int cpuPos = 0;
			int memPos = 0;
			int diskPos = 0;
			int inodesPos = 0;

			String contIdHeader = "";
			String cpuHeader = "";
			String memHeader = "";
			String diskHeader = "";
			String inodesHeader = "";

			boolean headerFound = false;
			for (int i = 0; i < size; i++) {

				String record = (String) result.get(i);

				if (record == null)
					continue;

				if (record.indexOf("CONTAINER") >= 0
						|| record.indexOf("CONTAINER ID") >= 0) {

					if (record.indexOf("CONTAINER") >= 0)
						contIdPos = record.indexOf("CONTAINER");
					else if (record.indexOf("CONTAINER ID") >= 0)
						contIdPos = record.indexOf("CONTAINER ID");

					if (record.indexOf("CPU %") >= 0)
						cpuPos = record.indexOf("CPU %");
					else if (record.indexOf("CPU%") >= 0)
						cpuPos = record.indexOf("CPU%");

					memPos = record.indexOf("MEM");
					diskPos = record.indexOf("DISK");

					inodesPos = record.indexOf("INODES");

					headerFound = true;
					continue;
				}
				if (headerFound) {
					try {
						StringTokenizer perf = new StringTokenizer(record, " ");
						// CONTAINER CPU % MEM DISK INODES
						if (perf.countTokens() >= 5) {
							String contId = (String) perf.nextToken();
							String cpu = (String) perf.nextToken();
							String mem = (String) perf.nextToken();
							String disk = (String) perf.nextToken();
							String inodes = (String) perf.nextToken();

							if (contId != null && contId.length() > 12) {
								contId = contId.substring(0, 12);
							}
							Hashtable tempHt = new Hashtable();
							tempHt.put("CPU", cpu.trim());
							tempHt.put("Memory", mem.trim());
							tempHt.put("Disk", disk.trim());
							tempHt.put("Inodes", inodes.trim());

							cont_ht.put(contId.trim(), tempHt);

						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cont_ht;
	}
	
	public Hashtable getTopContainersPID() {
		
		return helper.getRunContainersPid();
		
	}

	/**
	 * Uses runc data when the crio socket exists, and otherwise the containerd route with a fresh
	 * empty table; with neither socket it returns null.
	 */
	public Hashtable getRuncContainersPID() {

		Hashtable<String, Object> ht = null;

		File file = new File("/var/run/crio/crio.sock");

		if (file.exists()) {

			ht = helper.getRuncCmdContainerData();

		} else if ((new File("/var/run/containerd/containerd.sock")).exists()) {
			Hashtable cont_ht = new Hashtable();
			ht = helper.getPidForContainer(cont_ht);

		}
		return ht;

	}

	public double getHostProcessCnt() {

		return helper.getProcessCount();

	}

}
