import com.eg.EgInstallInfo;
import com.eg.IniFile;
import com.egurkha.util.EgUtilities;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * 
 * The DiskSpaceTest produces discrete output for each disk resource. The output
 * includes Disk Capacity, Disk Used, Disk Free, Disk PctUsed. The total output size
 * may vary depending on the number of disk resources on the given host system.
 * Disk PctUsed = ( Disk Used / Disk Capacity ) * 100
 * 
 */
public class DiskSpaceTest extends EgTest {

    /**
     * Column positions in the result set. Lists cached in lastResults are replayed by position, so
     * their element order has to match these indexes.
     */
    public static int diskCapacityIndex = 0;
    public static int diskUsedIndex = 1;
    public static int diskFreeIndex = 2;
    public static int diskPctUsedIndex = 3;
    public static int diskAvailIndex = 4;

    // position of the automation status
    public static int automationIndex = 5;

    /**
     * Set only on Linux, from crioDiscovery. When true, "/mnt" prefixes are stripped from the
     * reported names.
     */
    private boolean isCRIO = false;

    /**
     * The cache is static, so all instances of this test in one agent share it. Reads and writes
     * go through the dsync lock.
     */
    private static long lastCacheTime = 0;
    private static Hashtable lastResults = new Hashtable();
    /**
     * new String gives a distinct object, so this lock is never shared with other code that
     * synchronizes on an interned "dt" literal.
     */
    private static String dsync = new String("dt");

    private String linuxFlavour = null;

    // Flag that indicates if nfs is desired
    private boolean nfsFlag = false;

    private boolean sudoFlag = false;

    private boolean fstabFlag = false;

    // Time out value default 30 seconds.
    private long commandTimeOut = 30;

    // Holds the previously measured mount points per target host. key:TargetHost => val:ArrayList measured mount points
    private Hashtable prevHash = new Hashtable();

    /**
     * Either empty or a directory ending in '/', placed in front of "sudo".
     */
    private String sudoPath = "";

    // mount points whose availability is not to be reported when they disappear
    private ArrayList ignoreAvailabilityList = new ArrayList();

    private static final String className = "DiskSpaceTest";

    // this is default files and folders should not be deleted they can have sub folders/files. for windows configuration
    private static final String[] notToDeleteForWindows = { "C:/Users/", "C:/Windows/", "C:/Program Files/", "C:/Program Files (x86)/" };

    // this is default files and folders should not be deleted they can have sub folders/files. for non windows configuration
    private static final String[] notToDeleteForNonWindows = { "/root/", "/boot/", "/bin/", "/sbin/", "/lib/", "/lib64/", "/opt/", "/sys/" };

    // indicates whether automation is configured and enabled at location to clean up drive
    private boolean isAutoCleanUpReq = false;

    // list of configured drives for automation, separated by '|'.
    private String driveNms = "";

    // list of configured utilization percentages for the Drives for automation, separated by '|'.
    private String driveUtlztnPrcnts = "";

    // list of configured clean up rules for drive automation, separated by '|'.
    private String cleanupRules = "";

    // configured automation details, loaded from the test arguments and the *.ini file
    private Map cnfgrdAutmnDetails = null;

    /**
     * True when java.version compares at or above "1.7"; it is passed to the cleanup thread.
     */
    private boolean isAboveJRE17 = false;

    private boolean isDebug = false;

    private boolean isDebug_methodEntryExit = false;

    /**
     * 3600000 ms, the start value of the ini reload countdown.
     */
    private static final int HOUR_IN_MILLISECONDS = 1 * 60 * 60 * 1000;

    // interval time after which automation related values will be loaded from *.ini file
    private long timeToLoadIniForAutmn = HOUR_IN_MILLISECONDS;

    private static final String CONST_EXCEPTION = "EXCEPTION";

    private static final String CONST_ERROR = "ERROR";

    private static final String CONST_DEBUG = "DEBUG";

    private static final String CONST_CNFGRD_WINDOWS = "<CONFIGURED_W>";

    private static final String CONST_CNFGRD_NON_WINDOWS = "<CONFIGURED_NW>";

    private static final String agntCnfgDir = EgInstallInfo.getInstallDir() + "/agent/config/";

    private static final String egTestsIniFileNm = "eg_tests.ini";

    private static final String CONST_SUB_AUTMN_DFLT_VLS = "Automation_Default_Values";

    private static final String CONST_SUB_AUTMN_NOT_DELETE_VLS = "Automation_Not_to_delete_Values";

    // Key for windows automation in .ini file
    private static final String CONST_KEY_FOR_WINDOWS = "DiskSpaceTest.Windows.path";

    // Key for non windows automation in .ini file
    private static final String CONST_KEY_FOR_NONWINDOWS = "DiskSpaceTest.Non_Windows.path";

    /*
     * default files and folders that could be deleted as part of automation.
     */
    private static String defaultCnfgrdFromIniAsStr = null;

    /*
     * The files and folders that should not be deleted, the ones coming default with the package and the ones in *.ini file.
     */
    private static String[] notToDeleteHardCoded = null;

    /**
     * Static and shared by all instances. It is set to null when validation of the not-to-delete
     * entries fails.
     */
    private static String[] notToDeleteFromIni = null;

    /*
     * The automation clean up thread, null when no clean up is in progress.
     */
    private static DiskSpaceTestAutomationCleanup diskSpcTstAtmtnClnup = null;

    /**
     * Maps each drive name to its automation details joined with "~!~". It is rebuilt on each
     * automation run and leaves out drives whose status is NOT_REQUIRED.
     */
    Hashtable driveAutoClnDtls_DD = new Hashtable();

    // started cleanup for this drive location
    final static String CONST_STARTED = "STARTED";

    // something went wrong while running automation cleanup for this drive location
    final static String CONST_FAILED = "FAILED";

    // automation cleanup is in progress for this drive location
    final static String CONST_RUNNING = "RUNNING";

    // automation cleanup completed for this drive location
    final static String CONST_COMPLETED = "COMPLETED";

    // automation option is not enabled for this drive location
    final static String CONST_NOT_ENABLED = "NOT_ENABLED";

    // automation cleanup is not required for this drive location
    final static String CONST_NOT_REQUIRED = "NOT_REQUIRED";

    // root drive name for automation
    static String rootDrvName = "C";

    // Hold the constant values for status 
    private static Hashtable automationStsAsFlag = new Hashtable();

    /**
     * A thread status with either of these texts is reported as COMPLETED.
     */
    final static String CONST_COMPLETED_WT_FL_DLTD = "Files and folders as per configured rule are deleted";

    final static String CONST_COMPLETED_NO_FL_DLTD = "No files and folders as per configured rule are deleted";

    private static final int CNST_DB_CLMN_LNGTH = 4000;

    /**
     * Decimal units, used only by getMmryCapcityWithUnit.
     */
    private static final double bytesInKb = 1000.0;

    private static final double bytesInMb = 1E06;

    private static final double bytesInGb = 1E09;

    private static final double bytesInTB = 1E12;

    /*
     * This block is to set the corresponding automation status with its numeric value.
     */
    static {
        // Numeric codes reported in the automation column for each status string. A status outside
        // this table has no code.
        automationStsAsFlag.put(CONST_NOT_REQUIRED, new Double("1.0"));
        automationStsAsFlag.put(CONST_STARTED, new Double("2.0"));
        automationStsAsFlag.put(CONST_RUNNING, new Double("3.0"));
        automationStsAsFlag.put(CONST_COMPLETED, new Double("4.0"));
        automationStsAsFlag.put(CONST_NOT_ENABLED, new Double("5.0"));
        automationStsAsFlag.put(CONST_FAILED, new Double("6.0"));
    }

    // This method is invoked when the agent receives a request to stop this test.
    // Any cleanup work should be done here.
    @Override
    public void stopTest() {
        // Clearing lastResults and zeroing lastCacheTime makes every instance measure again on its
        // next run.
        if (cacheTestResults) {
            synchronized (dsync) {
                lastResults.clear();
                lastCacheTime = 0;
            }
        }
    }

    // The DiskSpaceTest constructor
    public DiskSpaceTest(String[] args) {

        super(args);

        // args[1] is taken as the target host. With fewer than two arguments the measurement host
        // is used.
        if (args.length >= 2)
            targetHost = new String(args[1]);
        else
            // use measurement host if target not specified
            targetHost = new String(measurementHost);

        String v_discover_nfs = null;

        String v_timeout = null;

        String v_use_sudo = null;

        String v_sudo_path = null;

        String v_fstab = null;

        String v_ignoreAvailabilty = null;

        // for storing the configured automation is enabled flag
        String autoAtmtFlagValue = null;

        // Each option takes the next argument as its value, and names are matched ignoring case.
        // An option given last with no value is ignored.
        for (int i = 0; i < args.length; i++) {

            if (args[i].equalsIgnoreCase("-discover_nfs")) {
                i++;
                if (i < args.length)
                    v_discover_nfs = new String(args[i]);
            } else if (args[i].equalsIgnoreCase("-timeout")) {
                i++;
                if (i < args.length)
                    v_timeout = new String(args[i]);

            } else if (args[i].equalsIgnoreCase("-use_sudo")) {
                i++;
                if (i < args.length)
                    v_use_sudo = new String(args[i]);

            } else if (args[i].equalsIgnoreCase("-sudo_path")) {
                i++;
                if (i < args.length)
                    v_sudo_path = new String(args[i]);

            } else if (args[i].equalsIgnoreCase("-show_only_fstab_fs")) {
                i++;
                if (i < args.length)
                    v_fstab = new String(args[i]);

            } else if (args[i].equalsIgnoreCase("-ignore_availability")) {
                i++;
                if (i < args.length)
                    v_ignoreAvailabilty = new String(args[i]);
            } else if (args[i].equalsIgnoreCase("-autmtd_actn_enbld_dskspc")) {
                i++;
                if (i < args.length) {
                    autoAtmtFlagValue = args[i];
                    if (autoAtmtFlagValue != null && (autoAtmtFlagValue.equalsIgnoreCase("yes") || autoAtmtFlagValue.equalsIgnoreCase("true"))) {
                        isAutoCleanUpReq = true;
                    }
                }
            } else if (args[i].equalsIgnoreCase("-drive_name")) {
                i++;
                if (i < args.length) {
                    driveNms = args[i];
                }
            } else if (args[i].equalsIgnoreCase("-drive_utilization_percentage")) {
                i++;
                if (i < args.length) {
                    driveUtlztnPrcnts = args[i];
                }
            } else if (args[i].equalsIgnoreCase("-files_and_folders_to_be_cleaned")) {
                i++;
                if (i < args.length) {
                    cleanupRules = args[i];
                }
            } else if (args[i].equalsIgnoreCase("-isDebug")) {
                i++;
                if (i < args.length) {
                    isDebug = new Boolean(args[i]).booleanValue();
                }
            } else if (args[i].equalsIgnoreCase("-isDebug_methodEntryExit")) {
                i++;
                if (i < args.length) {
                    isDebug_methodEntryExit = new Boolean(args[i]).booleanValue();
                }
            }
        }

        if (v_discover_nfs != null) {

            if ((v_discover_nfs.equalsIgnoreCase("True")) || (v_discover_nfs.equalsIgnoreCase("Yes"))) {
                nfsFlag = true;
            } else {
                nfsFlag = false;
            }

        }

        // "none" or a blank value means no mount point is exempt. Values are split on '|' and
        // empty pieces are skipped, so "/mnt/a||/mnt/b" yields two entries.
        if (v_ignoreAvailabilty != null && v_ignoreAvailabilty.trim().length() > 0 && !v_ignoreAvailabilty.trim().equalsIgnoreCase("none")) {

            // Cannot be null (due to above check) - Just create arraylist
            ignoreAvailabilityList = new ArrayList();

            // '|' is used for separating the values.
            StringTokenizer st = new StringTokenizer(v_ignoreAvailabilty, "|");

            while (st.hasMoreTokens()) {
                String val = st.nextToken().trim();

                if (val.length() == 0)
                    continue;

                ignoreAvailabilityList.add(val);
            }

        } else {

            // Set ArrayList to empty
            ignoreAvailabilityList = new ArrayList();
        }

        // Time out value is given in seconds
        if (v_timeout != null && v_timeout.length() > 0) {

            try {
                // The value is given in seconds, so "-timeout 45" gives 45000 ms. A value that
                // does not parse falls back to 30000.
                commandTimeOut = Long.parseLong(v_timeout);

                // Converting to milliseconds
                commandTimeOut = commandTimeOut * 1000;
            } catch (Exception e) {
                // Set to default if not parsable
                commandTimeOut = 30000;
            }
        }

        // Set the user specified data
        if (v_use_sudo != null) {

            if ((v_use_sudo.equalsIgnoreCase("True")) || (v_use_sudo.equalsIgnoreCase("Yes"))) {
                sudoFlag = true;
            } else {
                sudoFlag = false;
            }

        }

        // Set the sudoPath
        if (v_sudo_path != null && !v_sudo_path.equalsIgnoreCase("None") && !v_sudo_path.equalsIgnoreCase("Null")) {

            // If the path has trailing / strip the complete trailing slash
            if (v_sudo_path.endsWith("/"))
                v_sudo_path = v_sudo_path.substring(0, v_sudo_path.lastIndexOf("/"));

            // Remove if it has /sudo as last entry
            if (v_sudo_path.endsWith("/sudo"))
                v_sudo_path = v_sudo_path.substring(0, v_sudo_path.lastIndexOf("/"));

            // Only one trailing '/' is removed before the "/sudo" check. Both "/usr/local/bin/"
            // and "/usr/local/bin/sudo" end up as "/usr/local/bin/", which makes the command
            // "/usr/local/bin/sudo df -Pk -l".
            sudoPath = v_sudo_path + "/";

        }

        // Set the fstab Flag
        if (v_fstab != null) {
            if ((v_fstab.equalsIgnoreCase("true") || v_fstab.equalsIgnoreCase("yes"))) {
                fstabFlag = true;
            } else {
                fstabFlag = false;
            }
        }

        System.out.println("[DiskSpaceTest] sudoFlag :" + sudoFlag);
        System.out.println("[DiskSpaceTest] sudoPath :" + sudoPath);
        System.out.println("[DiskSpaceTest] fstabFlag :" + fstabFlag);

        // getting the flavour of the Linux
        linuxFlavour = (System.getProperty("os.name"));

        if (linuxFlavour != null) {
            linuxFlavour = linuxFlavour.trim();
            if (linuxFlavour.equalsIgnoreCase("linux")) {
                // cRIO discovery runs only when os.name is "linux", ignoring case.
                isCRIO = new AdditionalDiscoveryHelper().crioDiscovery();
            }
        }

        // proceed if automation is required
        if (isAutoCleanUpReq) {

            /*
             * Getting the JVM version
             */
            String javaVersion = System.getProperty("java.version");

            if (isDebug)
                logForDebug(CONST_DEBUG, className, "DiskSpaceTest", "javaVersion: " + javaVersion, null);

            /*
             * Checking whether the JVM version is 1.7 or above.
             */
            if (javaVersion.compareTo("1.7") >= 0) {
                // The check is a plain string comparison: "1.8.0_292" and "11.0.2" both compare at
                // or above "1.7".
                isAboveJRE17 = true;
            } else {
                isAboveJRE17 = false;
            }

            // Automation settings are loaded only when automation was requested. Otherwise
            // cnfgrdAutmnDetails stays null.
            cnfgrdAutmnDetails = getCnfgrdAtmtnDtls();
        }
    }

    // Measures the space of each file system and reports it.
    @Override
    public boolean executeTest() {

        String method_name = "executeTest";

        if (isDebug_methodEntryExit) {
            logForDebug(CONST_DEBUG, className, method_name, "Entered", null);
        }

        if (isDebug) {
            logForDebug(CONST_DEBUG, className, method_name, " ", null);
        }

        ArrayList out = null;

        ArrayList aListfstabListOutput = null;

        initTest();

        if (isDebug) {
            logForDebug(CONST_DEBUG, className, method_name, "meAgentless :" + meAgentless, null);
            logForDebug(CONST_DEBUG, className, method_name, "isContainerApp :" + isContainerApp, null);
        }

        // For agentless and container monitoring this test runs no commands. The result sets are
        // pushed as they stand, and the test is marked passive and dynamic.
        if (meAgentless || isContainerApp) {

            isDynamicInfoTest = true;
            isPassive = true;
            updateAllResultSets();

            return true;
        } else {

            if (isDebug) {
                logForDebug(CONST_DEBUG, className, method_name, "cacheTestResults :" + cacheTestResults, null);
                logForDebug(CONST_DEBUG, className, method_name, "lastResults :" + lastResults, null);
            }

            // The cache is consulted only when caching is on and the cache holds something.
            if ((cacheTestResults) && (lastResults != null) && (lastResults.size() > 0)) {

                if (isDebug) {
                    logForDebug(CONST_DEBUG, className, method_name, "Entered into cacheTestResults if condition ", null);
                }

                long diff = System.currentTimeMillis() - lastCacheTime;

                if (isDebug) {
                    logForDebug(CONST_DEBUG, className, method_name, "diff :" + diff, null);
                    logForDebug(CONST_DEBUG, className, method_name, "minMeasurePeriod/3 :" + (minMeasurePeriod / 3), null);
                }

                // Results are reused only when the last measurement is younger than a third of
                // minMeasurePeriod. With minMeasurePeriod at 300000, a run less than 100000 after
                // the cache time replays the cache instead of running df. lastCacheTime starts at
                // 0, so the first run never takes this path.
                if (diff < (minMeasurePeriod / 3)) {

                    if (isDebug) {
                        logForDebug(CONST_DEBUG, className, method_name, "Entered into diff < minMeasurePeriod/3 if condition :", null);
                    }

                    synchronized (dsync) {

                        // Use cached values.

                        for (Enumeration k = lastResults.keys(); k.hasMoreElements();) {

                            String infoKey = (String) k.nextElement();
                            ArrayList vals = (ArrayList) lastResults.get(infoKey);

                            if (vals != null) {
                                for (int j = 0; j < vals.size(); j++) {
                                    // The list position is used directly as the result-set column,
                                    // so every list kept in the cache must hold capacity, used,
                                    // free, percent used, availability and automation status in
                                    // that order, matching diskCapacityIndex through
                                    // automationIndex.
                                    addValueToResultSet(infoKey, j, ((Double) vals.get(j)).doubleValue());
                                }
                            }
                        }
                    }

                    updateAllResultSets();
                    return true;
                }
            }

            // mount points measured in the previous runs, to handle mount point additions dynamically
            ArrayList aListPrevNfs = (ArrayList) prevHash.get(targetHost);

            // mount points measured in this run
            ArrayList aListMounts = new ArrayList();

            // -P gives one line per file system in the POSIX layout, and -k reports 1024-byte
            // blocks. -l limits df to local file systems, which is why NFS and CIFS are measured
            // separately when nfsFlag is set.
            String cmd = "df -Pk -l";

            // df on OSF1 is run without the "-l" option
            if (EgAgentCommon.isOsf1)
                cmd = "df -Pk";

            // special case for OpenServer
            if ((linuxFlavour != null) && (linuxFlavour.startsWith("OpenServer") || linuxFlavour.indexOf("OpenServer") != -1)) {
                // replacing the cmd by OpenServer custom command
                cmd = "/etc/dfspace";
            }

            // add sudo.
            if (sudoFlag) {

                // With sudoPath "/usr/bin/" the command becomes "/usr/bin/sudo df -Pk -l".
                cmd = "sudo " + cmd;

                // Add sudoPath only if available
                if (sudoPath != null && sudoPath.trim().length() > 0)
                    cmd = sudoPath + cmd;
            }

            initTest();

            EgUtilities util = EgUtilities.createInstance();
            if (isDebug) {
                logForDebug(CONST_DEBUG, className, method_name, "cmd :" + cmd, null);
            }
            ArrayList aListoutput = util.getExecOutputLines(cmd);
            if (isDebug) {
                logForDebug(CONST_DEBUG, className, method_name, "cmd  output:" + aListoutput, null);
            }
            if (debug)
                System.out.println("[DiskSpaceTest] cmd =>" + cmd + " and output =>" + aListoutput);

            // Element 0 of the returned list is read as the command's output lines and element 1
            // as its error lines. Fewer than two elements means df gave nothing usable.
            if ((aListoutput != null) && (aListoutput.size() >= 2)) {
                out = (ArrayList) aListoutput.get(0);
                if (isDebug) {
                    logForDebug(CONST_DEBUG, className, method_name, "out:" + out, null);
                }
            } else {
                out = null;
            }

            if (out == null) {

                updateAllResultSets();
                errorMsg = new String("DiskSpaceTest could not be executed");
                // A failed df also clears the shared cache when caching is on, so the next run
                // measures again.
                stopTest();
                return false;
            }

            Hashtable cachedResults = new Hashtable();

            // drive details used for automation
            Hashtable manageableFlsDetls = new Hashtable();

            if (isDebug) {
                logForDebug(CONST_DEBUG, className, method_name, "nfsFlag :" + nfsFlag, null);
                logForDebug(CONST_DEBUG, className, method_name, "fstabFlag :" + fstabFlag, null);
                logForDebug(CONST_DEBUG, className, method_name, "linuxFlavour :" + linuxFlavour, null);
            }

            if (nfsFlag || fstabFlag) {
                // fstab is read once and used both for the fstab filter and for NFS discovery.
                aListfstabListOutput = util.getExecOutputLines("cat /etc/fstab");
                if (isDebug) {
                    logForDebug(CONST_DEBUG, className, method_name, "fstabListOutput :" + aListfstabListOutput, null);
                }
                if (debug)
                    System.out.println("[DiskSpaceTest] fstabListOutput ==>" + aListfstabListOutput);
            }

            // OpenServer has a different output format of /etc/dfspace
            if (linuxFlavour != null && (linuxFlavour.startsWith("OpenServer") || linuxFlavour.indexOf("OpenServer") != -1)) {

                if (isDebug) {
                    logForDebug(CONST_DEBUG, className, method_name, "Entered into linuxFlavour if condition ", null);
                }

                double capacity = 0;

                double used = 0;

                double free = 0;

                double pctUsed = 0;

                double resrv = 0;

                int rowsLength = out.size();

                if (isDebug) {
                    logForDebug(CONST_DEBUG, className, method_name, "out :" + out, null);
                }

                for (int r = 0; r < rowsLength; r++) {

                    String row = (String) out.get(r);

                    if ((row == null) || (row.length() == 0))
                        continue;

                    row = row.trim();

                    // Each dfspace line is split on ':' into name, blocks and a free-space text.
                    // Lines with fewer than three parts are skipped.
                    StringTokenizer st = new StringTokenizer(row, ":");

                    // There should be at least 3 elements.
                    if (st.countTokens() < 3) {
                        continue;
                    }

                    String name = st.nextToken().trim();

                    // skip the blocks field
                    st.nextToken();

                    String freeSpace = st.nextToken().trim();
                    if (name.indexOf("cdrom") >= 0) {
                        continue;
                    } else if (name.indexOf("/dev/fd") >= 0) {
                        continue;
                    } else if (name.indexOf("/mnt/floppy") >= 0) {
                        continue;
                    }

                    if ((freeSpace == null) || (freeSpace.length() == 0))
                        continue;
                    String roundBrckt = "of";

                    // StringTokenizer treats 'o' and 'f' as two separate delimiter characters.
                    // Example: "120 MB of 500 MB" splits into "120 MB" and "500 MB". Once "MB" is
                    // removed that gives free 120 and capacity 500, so used is 380 and percent
                    // used is 76.0.
                    StringTokenizer toSkipSlash = new StringTokenizer(freeSpace, roundBrckt);

                    String purval1 = toSkipSlash.nextToken().trim(); // Free

                    String purval2 = toSkipSlash.nextToken().trim(); // Total

                    // Handle values appended with "MB"

                    if (purval1.indexOf("MB") > -1)
                        purval1 = purval1.substring(0, purval1.indexOf("MB")).trim();

                    if (purval2.indexOf("MB") > -1)
                        purval2 = purval2.substring(0, purval2.indexOf("MB")).trim();

                    // -5 marks a value that could not be read, and it stays when the parsing below
                    // fails.
                    capacity = -5.0;

                    used = -5.0;

                    free = -5.0;

                    pctUsed = -5.0;

                    resrv = -5.0;

                    // The automation column starts as NOT_ENABLED (5.0). The automation pass after
                    // the measurements overwrites it when it runs.
                    double autmFlag = ((Double) (automationStsAsFlag.get(CONST_NOT_ENABLED)));

                    if (purval1 != null && purval1.length() > 0) {

                        try {
                            free = Double.parseDouble(purval1);
                        } catch (Exception e) {
                            // ignore, use defaults
                        }
                    }

                    if (purval2 != null && purval2.length() > 0) {

                        try {
                            capacity = Double.parseDouble(purval2);

                        } catch (Exception e) {
                            // ignore, use defaults
                        }
                    }

                    if ((used + resrv) != 0) {

                        // Availability codes: 100 when readable, 95 when the path exists but
                        // cannot be read, 0 when ls reports an error or a check throws, and -5
                        // when the path exists but is not a directory.
                        double availablity = 100;

                        try {

                            String strLSCmd = "ls " + name;

                            if (sudoFlag) {

                                strLSCmd = "sudo " + strLSCmd;

                                // Add sudoPath only if available
                                if (sudoPath != null && sudoPath.trim().length() > 0)
                                    strLSCmd = sudoPath + strLSCmd;
                            }

                            File fileName = new File(name);
                            if (fileName.exists()) {
                                if (!fileName.canRead()) {
                                    availablity = 95;
                                }
                            }
                            // A path that File cannot see is checked with ls, through sudo when
                            // sudoFlag is set. Any error output from ls counts as unavailable.
                            if (!fileName.exists()) {
                                // If file does not exist, check with ls whether it is accessible
                                TimeExecThread tmp = null;

                                tmp = new TimeExecThread(strLSCmd, commandTimeOut);

                                // Polls every 250 ms until the ls thread is done; the thread
                                // itself is given commandTimeOut.
                                while (!tmp.isDone()) {
                                    try {
                                        Thread.currentThread();
                                        Thread.sleep(250);
                                    } catch (Exception e) {
                                    }
                                }

                                // Get the output
                                ArrayList al = tmp.getOutput();

                                if (al != null && al.size() >= 2) {

                                    al = (ArrayList) al.get(1);

                                    if (al != null && al.size() > 0) {
                                        // ls reported an error

                                        availablity = 0;
                                    }

                                } else {
                                    // should not come here normally but return nicely record if it comes
                                    availablity = 0;
                                }

                            } else if (fileName.isDirectory()) {

                                if (fileName.canRead()) {

                                    String[] sList = fileName.list();

                                    // An empty or unlistable directory is checked again with ls
                                    // before it counts as available.
                                    if (sList == null || sList.length <= 0) {

                                        TimeExecThread tmp = null;

                                        tmp = new TimeExecThread(strLSCmd, commandTimeOut);

                                        while (!tmp.isDone()) {
                                            try {
                                                Thread.currentThread();
                                                Thread.sleep(250);
                                            } catch (Exception e) {
                                            }
                                        }

                                        // Get the output
                                        ArrayList al = tmp.getOutput();

                                        if (al != null && al.size() >= 2) {

                                            // If error output is not empty, the path is not accessible
                                            al = (ArrayList) al.get(1);

                                            if (al != null && al.size() > 0) {
                                                availablity = 0;
                                            }

                                        } else {
                                            // should not come here normally but return nicely record if it comes
                                            availablity = 0;
                                        }
                                    }
                                } else {
                                    // set to 95 if directory is not readable
                                    availablity = 95;
                                }
                            } else {
                                // set to -5 if it is some other file
                                availablity = -5;
                            }

                        } catch (Exception e) {
                            availablity = 0;

                        }

                        // On cRIO, "/mnt" itself is skipped and other "/mnt" paths lose that
                        // prefix, so "/mnt/sd" is reported as "/sd". This happens after the
                        // availability check, which used the full path.
                        if (isCRIO) {

                            if (name.startsWith("/mnt")) {
                                if (name.equalsIgnoreCase("/mnt")) {
                                    continue;
                                } else {
                                    // Use the path after 4 characters of /mnt as cRIO mounts
                                    // /mnt/cf at a base directory
                                    name = name.substring(name.indexOf("/mnt") + 4);
                                }
                            }

                        }

                        // to maintain list of verified drives
                        aListMounts.add(name);

                        // get the values
                        used = capacity - free;

                        pctUsed = used * 100.0 / capacity;

                        // Set parameters.

                        String ik = siteName + siteAndInfoSeparator + infoFieldSeparator + name;

                        addValueToResultSet(ik, diskCapacityIndex, capacity);
                        addValueToResultSet(ik, diskUsedIndex, used);
                        addValueToResultSet(ik, diskFreeIndex, free);
                        addValueToResultSet(ik, diskPctUsedIndex, pctUsed);
                        // Availability and automation are written only when the result set has
                        // those columns.
                        if (numOutputFields > 4)
                            addValueToResultSet(ik, diskAvailIndex, availablity);

                        if (numOutputFields > 5)
                            addValueToResultSet(ik, automationIndex, autmFlag);

                        // only if automation is required
                        if (isAutoCleanUpReq) {

                            ArrayList driveDetailsList = new ArrayList();

                            driveDetailsList.add(new Double(capacity));

                            driveDetailsList.add(new Double(used));

                            driveDetailsList.add(new Double(free));

                            driveDetailsList.add(new Double(pctUsed));

                            driveDetailsList.add(new Double(availablity));

                            manageableFlsDetls.put(ik, driveDetailsList);
                        }

                        if (cacheTestResults) {
                            ArrayList aList = new ArrayList();
                            aList.add(new Double(capacity));
                            aList.add(new Double(used));
                            aList.add(new Double(free));
                            aList.add(new Double(pctUsed));
                            aList.add(new Double(availablity));
                            if (numOutputFields > 5)
                                aList.add(new Double(autmFlag));
                            cachedResults.put(ik, aList);
                        }
                    }
                }
            } else {

                ArrayList aListFsTab = null;
                if (isDebug) {
                    logForDebug(CONST_DEBUG, className, method_name, "Entered into linuxFlavour else condition ", null);
                    logForDebug(CONST_DEBUG, className, method_name, "fstabFlag :" + fstabFlag, null);
                    logForDebug(CONST_DEBUG, className, method_name, "fstabListOutput :" + aListfstabListOutput, null);
                }
                if (fstabFlag) {

                    aListFsTab = getFsTabList(aListfstabListOutput);

                    if (debug)
                        System.out.println("[DiskSpaceTest] fsList when fstabFlag enabled:" + aListFsTab);

                }

                for (int i = 0; i < out.size(); i++) {

                    String output = (String) out.get(i);

                    long used = 0;

                    double pctUsed = 0;

                    long free = 0;

                    double availablity = 100;

                    double autmFlag = ((Double) (automationStsAsFlag.get(CONST_NOT_ENABLED)));

                    // The header line, which starts with "Filesystem", is skipped.
                    if (!output.startsWith("Filesystem")) {

                        StringTokenizer stringTokenizer = new StringTokenizer(output);

                        // With six or more tokens the first one, the file system, is skipped. The
                        // block count is then skipped before used and available are read.
                        if (stringTokenizer.countTokens() >= 5) {

                            // handle file system names with spaces
                            if (stringTokenizer.countTokens() >= 6)
                                stringTokenizer.nextToken();

                            stringTokenizer.nextToken();

                            try {

                                used = Long.parseLong(stringTokenizer.nextToken().trim());

                                free = Long.parseLong(stringTokenizer.nextToken().trim());

                            } catch (Exception e) {

                                // A line whose used or available value is not a number is skipped.
                                continue;
                            }

                            stringTokenizer.nextToken();


                            String mount = stringTokenizer.nextToken();
                            // handle file system names with spaces
                            if (mount.endsWith("%") || mount.indexOf("%") >=0) {
                                // pre-v5 linux
                            } else {
                                // The remaining tokens are joined with single spaces, so
                                // "/dev/sda1 100 50 50 50% /mnt/my disk" gives used 50, free 50
                                // and mount "/mnt/my disk". Runs of spaces inside a name collapse
                                // to one.
                                while (stringTokenizer.hasMoreTokens()) {
                                    mount = mount + " " + stringTokenizer.nextToken();
                                }

                                // if fstabFlag is set, only the file systems in fstab are considered
                                if (!(fstabFlag && !aListFsTab.contains(mount))) {

                                    // With fstabFlag set, only mount points listed by getFsTabList
                                    // get this far; that list is never null because getFsTabList
                                    // always returns one. Any mount path containing "cdrom",
                                    // "/dev/fd" or "/mnt/floppy" is skipped.
                                    if (mount.indexOf("cdrom") >= 0) {
                                        continue;
                                    } else if (mount.indexOf("/dev/fd") >= 0) {
                                        continue;
                                    } else if (mount.indexOf("/mnt/floppy") >= 0) {
                                        continue;
                                    }

                                    // If total is zero, then capacity is zero and
                                    // pctUsed will be Division by zero error.
                                    if ((used + free) != 0) {

                                        // Only lines with a nonzero total get here. A zero-total
                                        // line is not added to aListMounts, so a mount point
                                        // measured in an earlier run then shows as unavailable.
                                        // Example: used 262144 and free 786432 give 25.0.
                                        pctUsed = ((double) used * 100 / ((double) (used + free)));

                                        // Default set to 100 percent
                                        availablity = 100;

                                        try {

                                            String strLSCmd = "ls " + mount;

                                            if (sudoFlag) {

                                                strLSCmd = "sudo " + strLSCmd;

                                                // Add sudoPath only if available
                                                if (sudoPath != null && sudoPath.trim().length() > 0)
                                                    strLSCmd = sudoPath + strLSCmd;

                                            }

                                            File fileName = new File(mount);
                                            if (fileName.exists()) {
                                                if (!fileName.canRead()) {
                                                    availablity = 95;
                                                }
                                            }
                                            if (!fileName.exists()) {
                                                // If file does not exist, check with ls whether it is accessible
                                                TimeExecThread tmp = null;

                                                tmp = new TimeExecThread(strLSCmd, commandTimeOut);

                                                while (!tmp.isDone()) {
                                                    try {
                                                        Thread.currentThread();
                                                        Thread.sleep(250);
                                                    } catch (Exception e) {
                                                    }
                                                }

                                                // Get the output
                                                ArrayList al = tmp.getOutput();

                                                if (al != null && al.size() >= 2) {

                                                    al = (ArrayList) al.get(1);

                                                    if (al != null && al.size() > 0) {
                                                        // ls reported an error

                                                        availablity = 0;
                                                    }

                                                } else {
                                                    // should not come here normally but return nicely record if it comes
                                                    availablity = 0;
                                                }

                                            } else if (fileName.isDirectory()) {

                                                if (fileName.canRead()) {
                                                    String[] sList = fileName.list();
                                                    // File can be read
                                                    if (sList != null && sList.length > 0) {

                                                        availablity = 100;
                                                    } else {

                                                        System.out.println("[DiskSpaceTest2] strLSCmd :" + strLSCmd);
                                                        // Here ls runs through getExecOutputLines without
                                                        // the commandTimeOut wrapper.
                                                        ArrayList al1 = util.getExecOutputLines(strLSCmd);
                                                        System.out.println("[DiskSpaceTest2] lsOutput :" + al1);
                                                        if (al1 != null && al1.size() >= 2) {
                                                            al1 = (ArrayList) al1.get(1);
                                                            if (al1 != null && al1.size() > 0) {
                                                                availablity = 0;
                                                            }
                                                        } else {
                                                            availablity = 0;
                                                        }
                                                    }

                                                } else {
                                                    // if not readable
                                                    availablity = 95;
                                                }
                                            } else {
                                                availablity = -5;
                                            }

                                        } catch (Exception e) {

                                            System.out.println("DiskSpace exception " + e.toString());
                                            e.printStackTrace();

                                            availablity = 0;

                                        }

                                        if (isCRIO) {

                                            if (mount.startsWith("/mnt")) {
                                                if (mount.equalsIgnoreCase("/mnt")) {
                                                    continue;
                                                } else {
                                                    // Use the path after 4 characters of /mnt as cRIO mounts
                                                    // /mnt/cf at a base directory
                                                    mount = mount.substring(mount.indexOf("/mnt") + 4);
                                                }
                                            }
                                        }

                                        // to maintain list of verified drives
                                        aListMounts.add(mount);

                                        // Total is in KB, convert to MB
                                        double divisor = 1024;

                                        // Sizes are in 1024-byte blocks, so dividing by 1024 gives
                                        // MB: 2097152 used gives 2048.
                                        String ik = siteName + siteAndInfoSeparator + infoFieldSeparator + mount;

                                        addValueToResultSet(ik, diskCapacityIndex, (used + free) / divisor);
                                        addValueToResultSet(ik, diskUsedIndex, used / divisor);
                                        addValueToResultSet(ik, diskFreeIndex, free / divisor);
                                        addValueToResultSet(ik, diskPctUsedIndex, pctUsed);
                                        if (numOutputFields > 4)
                                            addValueToResultSet(ik, diskAvailIndex, availablity);

                                        if (numOutputFields > 5)
                                            addValueToResultSet(ik, automationIndex, autmFlag);

                                        if (isAutoCleanUpReq) {

                                            ArrayList driveDetailsList = new ArrayList();

                                            driveDetailsList.add(new Double((used + free) / divisor));

                                            driveDetailsList.add(new Double(used / divisor));

                                            driveDetailsList.add(new Double(free / divisor));

                                            driveDetailsList.add(new Double(pctUsed));

                                            driveDetailsList.add(new Double(availablity));

                                            manageableFlsDetls.put(ik, driveDetailsList);
                                        }

                                        if (cacheTestResults) {
                                            ArrayList aList = new ArrayList();
                                            aList.add(new Double((used + free) / divisor));
                                            aList.add(new Double(used / divisor));
                                            aList.add(new Double(free / divisor));
                                            aList.add(new Double(pctUsed));
                                            aList.add(new Double(availablity));
                                            if (numOutputFields > 5)
                                                aList.add(new Double(autmFlag));
                                            cachedResults.put(ik, aList);
                                        }

                                    }
                                }
                            }

                        }
                    }
                }

                if (nfsFlag) {

                    double capacity = 0;

                    double used = 0;

                    double free = 0;

                    double pctUsed = 0;

                    double availablity = 0;

                    // NFS and CIFS entries report -5 in the automation column unless the
                    // automation pass below overwrites it.
                    double autmFlag = -5;

                    // Keys are local mount paths. Each value is {capacity, used, free, percent
                    // used, availability}, as built by getMeasure or findNFSDrive.
                    Hashtable ht = this.findNFSDrive(aListfstabListOutput);

                    if (debug)
                        System.out.println("[DiskSpaceTest] ht value is ==>" + ht);

                    for (Enumeration k = ht.keys(); k.hasMoreElements();) {

                        String driveName = (String) k.nextElement();

                        ArrayList measureDetails = (ArrayList) ht.get(driveName);

                        if (isCRIO) {

                            if (driveName.startsWith("/mnt")) {
                                if (driveName.equalsIgnoreCase("/mnt")) {
                                    continue;
                                } else {
                                    // Use the path after 4 characters of /mnt as cRIO mounts
                                    // /mnt/cf at a base directory
                                    driveName = driveName.substring(driveName.indexOf("/mnt") + 4);
                                }
                            }

                        }

                        // to maintain list of verified drives
                        aListMounts.add(driveName);

                        String ik = siteName + siteAndInfoSeparator + infoFieldSeparator + driveName;

                        // An empty measure list writes no values for this run, but the mount point
                        // still counts as seen.
                        if (measureDetails != null && measureDetails.size() > 0) {
                            capacity = Double.parseDouble(measureDetails.get(0).toString());
                            used = Double.parseDouble(measureDetails.get(1).toString());
                            free = Double.parseDouble(measureDetails.get(2).toString());
                            pctUsed = Double.parseDouble(measureDetails.get(3).toString());
                            availablity = Double.parseDouble(measureDetails.get(4).toString());

                            addValueToResultSet(ik, diskCapacityIndex, capacity);
                            addValueToResultSet(ik, diskUsedIndex, used);
                            addValueToResultSet(ik, diskFreeIndex, free);
                            addValueToResultSet(ik, diskPctUsedIndex, pctUsed);
                            if (numOutputFields > 4)
                                addValueToResultSet(ik, diskAvailIndex, availablity);

                            if (numOutputFields > 5)
                                addValueToResultSet(ik, automationIndex, autmFlag);

                        }

                        if (isAutoCleanUpReq) {

                            // The list returned by findNFSDrive is put in manageableFlsDetls, and
                            // cachedResults gets a copy of it.
                            manageableFlsDetls.put(ik, measureDetails);
                        }

                        if (cacheTestResults) {
                            // The flag is appended to a copy of the list returned by findNFSDrive,
                            // where it becomes index 5, the automation column.
                            ArrayList aList = new ArrayList(measureDetails);
                            if (numOutputFields > 5)
                                aList.add(new Double(autmFlag));
                            cachedResults.put(ik, aList);
                        }

                    }

                }
            }

                // Always cache and set cache time IF - caching is on.
                if (cacheTestResults) {
                    synchronized (dsync) {
                        // The whole cache is swapped, so mount points not measured this run drop
                        // out of it. cachedResults stays the same object as lastResults, so the
                        // unavailable entries and automation statuses put into it further down
                        // still reach the cache.
                        lastResults = cachedResults;
                        lastCacheTime = System.currentTimeMillis();
                    }
                }

                if (numOutputFields > 4) {

                    int ignoreAvailabilitySize = ignoreAvailabilityList.size();

                    // Mount-point tracking runs only when the availability column exists.
                    // Otherwise a vanished mount point simply stops being reported.
                    if (aListPrevNfs == null || aListPrevNfs.size() == 0) {
                        // First run for this target host: the current mount points become the
                        // baseline, and nothing is reported as unavailable yet.
                        aListPrevNfs = (ArrayList) aListMounts.clone();
                        prevHash.put(targetHost, aListPrevNfs);

                    } else {

                        // Report the previously measured mount points
                        // which are not there in this turn as unavailable.

                        int aListPrevNfsSize = aListPrevNfs.size();

                        // A mount point seen in an earlier run but missing now is reported with -5
                        // for every size measure. Its availability is 0, or -5 when isMatch pairs
                        // it with an entry of ignoreAvailabilityList.
                        for (int m = 0; m < aListPrevNfsSize; m++) {

                            String nfsMountName = (String) aListPrevNfs.get(m);

                            if (aListMounts.contains(nfsMountName)) {
                                // Already part of new data, continue;
                                continue;
                            } else {

                                // Check whether the availability needs to be ignored or not
                                double nfsAvailability = 0;

                                for (int k = 0; k < ignoreAvailabilitySize; k++) {
                                    if (isMatch(nfsMountName, (String) ignoreAvailabilityList.get(k))) {
                                        nfsAvailability = -5;
                                        break;
                                    }

                                }

                                String ik = siteName + siteAndInfoSeparator + infoFieldSeparator + nfsMountName;

                                addValueToResultSet(ik, diskCapacityIndex, -5);
                                addValueToResultSet(ik, diskUsedIndex, -5);
                                addValueToResultSet(ik, diskFreeIndex, -5);
                                addValueToResultSet(ik, diskPctUsedIndex, -5);
                                addValueToResultSet(ik, diskAvailIndex, nfsAvailability);

                                if (numOutputFields > 5)
                                    addValueToResultSet(ik, automationIndex, -5);

                                if (isAutoCleanUpReq) {

                                    // used while drive is not there
                                    ArrayList driveDetailsList = new ArrayList();

                                    driveDetailsList.add(new Double(-5));

                                    driveDetailsList.add(new Double(-5));

                                    driveDetailsList.add(new Double(-5));

                                    driveDetailsList.add(new Double(-5));

                                    driveDetailsList.add(new Double(0));

                                    manageableFlsDetls.put(ik, driveDetailsList);
                                }

                                if (cacheTestResults) {
                                    ArrayList aList = new ArrayList();
                                    aList.add(new Double(-5));
                                    aList.add(new Double(-5));
                                    aList.add(new Double(-5));
                                    aList.add(new Double(-5));
                                    aList.add(new Double(nfsAvailability));
                                    if (numOutputFields > 5)
                                        aList.add(new Double(-5));

                                    cachedResults.put(ik, aList);
                                }
                            }
                        }

                        // Add the elements of aListMounts to aListPrevNfs if they are not
                        // Present
                        int aListMountsSize = aListMounts.size();

                        // Newly seen mount points are merged in and nothing is ever removed. A
                        // mount point that disappears is therefore reported as unavailable on
                        // every later run.
                        for (int m = 0; m < aListMountsSize; m++) {

                            String nfsMountName = (String) aListMounts.get(m);
                            // Check for containment
                            if (aListPrevNfs.contains(nfsMountName)) {
                                // Already part of new data, continue;
                                continue;
                            } else {
                                aListPrevNfs.add(nfsMountName);
                            }

                        }

                        prevHash.put(targetHost, aListPrevNfs);

                    }
                }

            // only if automation is required and the automation field is reported
            if (isAutoCleanUpReq && manageableFlsDetls != null && manageableFlsDetls.size() > 0 && numOutputFields > 5) {

                ArrayList driveDetailsList = new ArrayList();

                /*
                 * The drive name, taken from the info key after "NULL#+" or "+", is appended to each measure list
                 */
                for (Enumeration extractNm = manageableFlsDetls.keys(); extractNm.hasMoreElements();) {
                    String instance = (String) extractNm.nextElement();
                    ArrayList measurevec = (ArrayList) manageableFlsDetls.get(instance);
                    if (instance != null && instance.indexOf("NULL#+") != -1) {
                        // The drive name appended here becomes the last element of the measure
                        // list. Example: the key "NULL#+/var" gives "/var"; "NULL#+" is 6
                        // characters long, hence the offset. For the lists built from df output
                        // the name lands at index 5, which is where getDriveNmsFromUtlznDtls reads
                        // it.
                        measurevec.add(instance.substring(instance.indexOf("NULL#+") + 6, instance.length()));
                    } else if (instance != null && instance.indexOf("+") != -1) {
                        measurevec.add(instance.substring(instance.indexOf("+") + 1, instance.length()));
                    }

                    driveDetailsList.add(measurevec);
                }

                if (driveDetailsList.size() > 0) {

                    /*
                     * getting the automation status executed on the current drive
                     */
                    HashMap atmtnDtlsDrvwise = executeAndGetAtmtnClnupDtls(driveDetailsList);

                    // Drive names come out in the same order as the measure lists.
                    List driveNmsFromUtlznDtls = getDriveNmsFromUtlznDtls(driveDetailsList);

                    for (int cd = 0; cd < driveNmsFromUtlznDtls.size(); cd++) {

                        String instance = (String) driveNmsFromUtlznDtls.get(cd);

                        double automationStatus = ((Double) (automationStsAsFlag.get(CONST_NOT_ENABLED)));

                        String ik = siteName + siteAndInfoSeparator + infoFieldSeparator + instance;

                        // A status with no entry in automationStsAsFlag comes back as null from
                        // executeAndGetAtmtnClnupDtls, so the NOT_ENABLED default is kept for it.
                        if (atmtnDtlsDrvwise != null && atmtnDtlsDrvwise.get(instance) != null && atmtnDtlsDrvwise.get(instance).toString().length() > 0) {
                            try {
                                automationStatus = ((Double) atmtnDtlsDrvwise.get(instance));
                            } catch (NumberFormatException e) {
                                if (isDebug)
                                    logForDebug(CONST_EXCEPTION, className, method_name, e.getMessage(), e);
                            }
                        }

                        addValueToResultSet(ik, automationIndex, automationStatus);

                        // update the cached automation status
                        if (cacheTestResults && cachedResults.get(ik) != null) {
                            synchronized (dsync) {
                            ArrayList aList = (ArrayList) cachedResults.get(ik);
                            // Index 5 exists only when the automation flag was added because
                            // numOutputFields > 5. The NOT_ENABLED value stored there is replaced
                            // by the status just computed.
                            if (aList.size() > 5) {
                                aList.remove(5);
                                aList.add(5, new Double(automationStatus));
                            }
                            cachedResults.put(ik, aList);
                            }
                        }
                    }
                }
            }

            updateAllResultSets(true);

            return true;
        }
    }

    /**
     * Returns the mount points, the second field, of fstab entries that are not NFS or CIFS. Lines
     * starting with '#' or "UUID=" are skipped, so with -show_only_fstab_fs a file system whose
     * entry starts with "UUID=" is left out.
     */
    private ArrayList getFsTabList(ArrayList aListFstabOutput) {

        String method_name = "getFsTabList";

        if (isDebug_methodEntryExit) {
            logForDebug(CONST_DEBUG, className, method_name, "Exited", null);
        }

        if (isDebug) {
            logForDebug(CONST_DEBUG, className, method_name, "fstabListOutput: " + aListFstabOutput, null);
        }

        ArrayList aListreturnValue = new ArrayList();

        try {

            // Fewer than two elements means cat gave no usable result, and an empty list is
            // returned.
            if (aListFstabOutput == null || aListFstabOutput.size() < 2)
                return new ArrayList();

            ArrayList aListData = null;

            aListData = (ArrayList) aListFstabOutput.get(0);

            if (debug)
                System.out.println("[DiskSpaceTest] getFsTabList aList :" + aListData);

            if (aListData == null || aListData.size() == 0)
                return new ArrayList();

            int len = aListData.size();

            for (int l = 0; l < len; l++) {

                String line = (String) aListData.get(l);

                if (line.startsWith("#") || line.startsWith("UUID=")) {
                    // Ignoring the lines starting with # and UUID=
                    continue;
                }

                StringTokenizer st = new StringTokenizer(line);

                // fstab fields are device, mount point and type. Lines with fewer than three
                // fields are ignored.
                if (st.countTokens() >= 3) {

                    st.nextToken();

                    String name = st.nextToken().trim();

                    String drivetype = st.nextToken().trim();

                    // ignore if nfs filesystem
                    if (drivetype.indexOf("nfs") > -1 || drivetype.indexOf("cifs") > -1) {
                        continue;
                    }

                    aListreturnValue.add(name);
                }
            }

        } catch (Exception e) {
            String exStr = EgInstallInfo.getStackTraceAsString(e);
            logToErrorFile("Error", entity, exStr);
        }

        if (isDebug_methodEntryExit) {
            logForDebug(CONST_DEBUG, className, method_name, "Exited", null);
        }

        if (isDebug) {
            logForDebug(CONST_DEBUG, className, method_name, "fsTabList: " + aListreturnValue, null);
        }

        return aListreturnValue;
    }

    /**
     * 
     * Measures the NFS and CIFS file systems.
     * <p>
     * 1. Discovers the nfs/cifs file systems listed in the fstab output
     * 2. Measures the nfs/cifs file systems mounted as per the mount command
     * 3. The fstab entries which are not mounted are checked with ls and measured if accessible
     * <p>
     * Key = mount path, Value = {capacity, used, free, pctUsed, availability} in double
     * 
     * @param aListFstabOutput
     * @return Hashtable of the measures of each file system
     */
    public Hashtable findNFSDrive(ArrayList aListFstabOutput) {

        String method_name = "findNFSDrive";

        if (isDebug_methodEntryExit) {
            logForDebug(CONST_DEBUG, className, method_name, "Entered", null);
        }

        if (isDebug) {
            logForDebug(CONST_DEBUG, className, method_name, "fstabListOutput: " + aListFstabOutput, null);
        }

        Hashtable outputHash = new Hashtable();

        String mount_cmd = "/bin/mount";

        // Trying /sbin/mount if /bin/mount does not exist
        File f = new File(mount_cmd);

        // When neither /bin/mount nor /sbin/mount exists, errorMsg is set and the test is marked
        // dynamic.
        if (!f.exists()) {
            mount_cmd = new String("/sbin/mount");
            f = new File(mount_cmd);
            if (!f.exists()) {

                mount_cmd = null;
                isDynamicInfoTest = true;
            }
        }

        if (mount_cmd == null) {
            errorMsg = new String("DiskSpaceTest : /bin/mount or /sbin/mount is not exist!");
        }

        ArrayList aListmountListOutput = null;

        ArrayList aListMountLines = new ArrayList();

        ArrayList aListfsTabList = new ArrayList();

        EgUtilities util = EgUtilities.createInstance();

        aListmountListOutput = util.getExecOutputLines("mount");

        if (debug)
            System.out.println("[DiskSpaceTest] mountListOutput =>" + aListmountListOutput);

        if (aListFstabOutput != null && aListFstabOutput.size() >= 2) {

            aListFstabOutput = (ArrayList) aListFstabOutput.get(0);

            if (aListFstabOutput != null && aListFstabOutput.size() > 0) {

                ArrayList resultList = new ArrayList();

                int len = aListFstabOutput.size();

                for (int l = 0; l < len; l++) {
                    String line = (String) aListFstabOutput.get(l);

                    /*
                     * lines starting with # or UUID= are skipped; "nfs" or "cifs" may also come in a file name or path,
                     * so the drive type token is checked below
                     */

                    if (!line.startsWith("#") && !line.startsWith("UUID=") && (line.indexOf("nfs") > -1 || line.indexOf("cifs") > -1)) {

                        StringTokenizer st = new StringTokenizer(line);
                        if (st.countTokens() >= 3) {
                            st.nextToken();
                            String name = st.nextToken().trim();

                            String drivetype = st.nextToken().trim();
                            if (debug)
                                System.out.println("[DiskSpaceTest] check drive type ==>" + drivetype);
                            if (drivetype.indexOf("nfs") > -1 || drivetype.indexOf("cifs") > -1) {
                                resultList.add(name);
                            }
                        }

                    }
                }

                aListfsTabList = resultList;
            }
        }
        if (debug)
            System.out.println("[DiskSpaceTest] fsTabList111 =>" + aListfsTabList);

        // The below logic discovers the nfs names in mount command, which
        // will be compared to the nfs discovered in fstab

        if (aListmountListOutput != null && aListmountListOutput.size() >= 2) {

            aListMountLines = (ArrayList) aListmountListOutput.get(0);
        }

        // Key = nfs Name (remote),value=the mounted path at client
        HashMap mapLocalNFS = getNFSNames(aListMountLines);

        if (debug)
            System.out.println("[DiskSpaceTest]  mapLocalNFS ==>" + mapLocalNFS);

        // To avoid null pointer, empty map may be given
        if (mapLocalNFS == null) {
            mapLocalNFS = new HashMap();
            errorMsg = new String("DiskSpaceTest : Error \"while getting nfs names\"");
        }

        String cmd = null;

        // Remove those nfs from aListfsTabList which are there in mapLocalNFS
        ArrayList localFSNameList = new ArrayList();

        // Each mounted NFS or CIFS path is measured with df on that path and stored under the
        // local path.
        for (Iterator it = mapLocalNFS.keySet().iterator(); it.hasNext();) {

            String key = (String) it.next();

            String val = (String) mapLocalNFS.get(key);

            localFSNameList.add(val);

            // Add sudoPath only if available
            cmd = "df -Pk ";
            if (sudoFlag) {
                cmd = "sudo " + cmd;
                if (sudoPath != null && sudoPath.trim().length() > 0)
                    cmd = sudoPath + cmd;
            }

            cmd += val;

            ArrayList aListMeasure = null;

            aListMeasure = getMeasure(cmd);

            if (debug)
                System.out.println("[DiskSpaceTest] aListMeasure :" + aListMeasure + " with command ==>" + cmd);

            outputHash.put(val, aListMeasure);

        }

        int len = 0;

        if (localFSNameList != null) {

            len = localFSNameList.size();

            for (int l = 0; l < len; l++) {

                String drive = (String) localFSNameList.get(l);

                // Mounted entries are dropped from the fstab list. What remains are fstab NFS or
                // CIFS entries that are not currently mounted.
                if (aListfsTabList.contains(drive)) {

                    aListfsTabList.remove(drive);
                }
            }

        }

        if (debug)
            System.out.println("[DiskSpaceTest] fsTabList 222==>" + aListfsTabList);

        if (aListfsTabList != null && aListfsTabList.size() > 0) {
            ArrayList aListObj = null;

            len = aListfsTabList.size();

            for (int l = 0; l < len; l++) {

                String driveName = (String) aListfsTabList.get(l);

                if (driveName != null && driveName.length() > 0) {

                    driveName = driveName.trim();

                    String strLSCmd = "ls " + driveName;

                    if (sudoFlag) {
                        strLSCmd = "sudo " + strLSCmd;
                        if (sudoPath != null && sudoPath.trim().length() > 0)
                            strLSCmd = sudoPath + strLSCmd;
                    }

                    TimeExecThread tmp = null;

                    // ls runs under commandTimeOut because an unreachable network path can hang.
                    tmp = new TimeExecThread(strLSCmd, commandTimeOut);

                    // Monitor till thread is done

                    while (!tmp.isDone()) {
                        try {
                            Thread.currentThread();
                            Thread.sleep(250);
                        } catch (Exception e) {
                        }
                    }

                    // Get the output
                    ArrayList alOutput = tmp.getOutput();

                    // The entry is recorded only when ls returned both an output list and an error
                    // list. Otherwise the path is left out of the result.
                    if (alOutput != null && alOutput.size() == 2) {

                        alOutput = (ArrayList) alOutput.get(1);
                        if (debug)
                            System.out.println("[DiskSpaceTest] localFSNameList =>" + localFSNameList + " drive ->" + driveName);

                        // An fstab path that ls cannot read, or that is not among the mounted
                        // paths, is reported with -5 sizes and availability 0.
                        if ((alOutput != null && alOutput.size() > 0) || !localFSNameList.contains(driveName)) {

                            // ls failed or the file system is not mounted, Set to -5
                            aListObj = new ArrayList();
                            aListObj.add(new Double(-5));
                            aListObj.add(new Double(-5));
                            aListObj.add(new Double(-5));
                            aListObj.add(new Double(-5));
                            aListObj.add(new Double(0));

                        } else {
                            // Add sudoPath only if available
                            cmd = "df -Pk " + driveName;
                            if (sudoFlag) {
                                cmd = "sudo " + cmd;
                                if (sudoPath != null && sudoPath.trim().length() > 0)
                                    cmd = sudoPath + cmd;
                            }
                            aListObj = getMeasure(cmd);
                        }
                        outputHash.put(driveName, aListObj);

                    }

                }
            }
        }

        if (isDebug) {
            logForDebug(CONST_DEBUG, className, method_name, "outputHash: " + outputHash, null);
        }

        if (isDebug_methodEntryExit) {
            logForDebug(CONST_DEBUG, className, method_name, "Exited", null);
        }

        return outputHash;
    }

    /**
     * 
     * Runs the given df command with a timeout and returns its parsed measures.
     * <p>
     * 1. This method returns back a ArrayList {capacity, used, free, pctUsed, availability}
     * 
     * @param strCmd
     * @return measures of the file system
     */
    public ArrayList getMeasure(String strCmd) {

        String method_name = "getMeasure";

        if (isDebug_methodEntryExit) {
            logForDebug(CONST_DEBUG, className, method_name, "Entered", null);
        }

        if (isDebug) {
            logForDebug(CONST_DEBUG, className, method_name, "strCmd: " + strCmd, null);
        }

        ArrayList aListoutput = new ArrayList();

        ArrayList aList = new ArrayList();

        // run with a timeout to handle a stale NFS
        TimeExecThread tmp = null;

        tmp = new TimeExecThread(strCmd, commandTimeOut);

        // Monitor till thread is done

        while (!tmp.isDone()) {
            try {
                Thread.currentThread();
                Thread.sleep(250);
            } catch (Exception e) {
            }
        }

        // Get the output
        ArrayList alOutput = tmp.getOutput();

        if (alOutput != null && alOutput.size() >= 2) {

            aListoutput = (ArrayList) alOutput.get(0);

            if (aListoutput == null || aListoutput.size() == 0) {

                // df command gave no output
                aList.add(new Double(-5));
                aList.add(new Double(-5));
                aList.add(new Double(-5));
                aList.add(new Double(-5));
                aList.add(new Double(0));

            } else {

                aList = parseOutput(aListoutput);

            }

        } else {

            //df command could not get output or immaterial stale mount, Set to -5 and availability set to 0
            aList.add(new Double(-5));
            aList.add(new Double(-5));
            aList.add(new Double(-5));
            aList.add(new Double(-5));
            aList.add(new Double(0));

        }

        if (isDebug) {
            logForDebug(CONST_DEBUG, className, method_name, "aList: " + aList, null);
        }

        if (isDebug_methodEntryExit) {
            logForDebug(CONST_DEBUG, className, method_name, "Entered", null);
        }

        return aList;

    }

    /**
     * 
     * Gets the NFS and CIFS names from the mount command output.
     * 
     * <p>
     * aListData holds the lines of the mount output
     * <p>
     * 1. HashMap Key and Object are String
     * 
     * @param aListData
     * @return HashMap of NFS Names
     */
    public HashMap getNFSNames(ArrayList aListData) {
        String method_name = "getNFSNames";

        if (isDebug_methodEntryExit) {
            logForDebug(CONST_DEBUG, className, method_name, "Entered", null);
        }
        if (isDebug) {
            logForDebug(CONST_DEBUG, className, method_name, "aListData: " + aListData, null);
        }

        HashMap outputMap = new HashMap();

        try {

            // Empty input returns null, not an empty map. The caller substitutes an empty map and
            // sets errorMsg.
            if (aListData == null || aListData.size() == 0)
                return null;

            int cnt = aListData.size();

            for (int j = 0; j < cnt; j++) {

                // Take each element of the mount output
                String str = (String) aListData.get(j);

                //eg. nas01:/vol on /mnt/share type nfs (rw,hard,intr)

                int indexOn = str.indexOf(" on");

                int indexType = str.indexOf(" type");

                int indexParen = str.indexOf(" (");

                // Check if there are no errors
                if ((str != null) && (indexOn > -1) && (indexType > -1) && (indexParen > -1)) {

                    // Text before " on" is the remote name, text between " on" and " type" is the
                    // local path, and text between " type" and " (" is the type. For "nas01:/vol
                    // on /mnt/share type nfs (rw)" that is "nas01:/vol", "/mnt/share" and "nfs"
                    // after trimming.
                    String name = str.substring(0, indexOn);

                    String mountPath = str.substring(indexOn + "on ".length(), indexType);

                    String driveType = str.substring(indexType + " type".length(), indexParen);

                    name = name.trim();

                    mountPath = mountPath.trim();

                    driveType = driveType.trim();

                    // only the nfs and cifs ones are added to map
                    if (driveType.indexOf("nfs") > -1 || driveType.indexOf("cifs") > -1) {
                        // The map is keyed by remote name, so a remote name mounted at two paths
                        // keeps only the last path.
                        outputMap.put(name, mountPath);
                    }

                }

            }

        } catch (Exception e) {
            // Any exception discards the whole map and returns null.
            e.printStackTrace();
            return null;
        }

        if (isDebug) {
            logForDebug(CONST_DEBUG, className, method_name, "returnMap: " + outputMap, null);
        }

        if (isDebug_methodEntryExit) {
            logForDebug(CONST_DEBUG, className, method_name, "Exited", null);
        }

        return outputMap;
    }

    /**
     * 
     * This method was added to parse the outputs for the function @see DiskSpaceTest#getMeasure
     * <p>
     * Returns a array containing capacity, used, free, percentused and percentavailability
     * 
     * @param aListData
     * @return ArrayList
     */
    public ArrayList parseOutput(ArrayList aListData) {

        String method_name = "parseOutput";

        if (isDebug_methodEntryExit) {
            logForDebug(CONST_DEBUG, className, method_name, "Entered", null);
        }

        if (isDebug) {
            logForDebug(CONST_DEBUG, className, method_name, "aListData: " + aListData, null);
        }

        ArrayList aListret = new ArrayList();

        if (aListData == null || aListData.size() == 0) {

            // set all values to -5
            aListret.add(new Double(-5));
            aListret.add(new Double(-5));
            aListret.add(new Double(-5));
            aListret.add(new Double(-5));
            aListret.add(new Double(0));
            return aListret;

        }

        long capacity = 0;

        long used = 0;

        long free = 0;

        double pctUsed = 0;

        // Five values are appended for each data line. With df run on a single path, that is one
        // set.
        for (int j = 0; j < aListData.size(); j++) {

            capacity = 0;

            used = 0;

            free = 0;

            pctUsed = 0;

            // skip parsing for the Filesystem line

            String line = (String) aListData.get(j);

            if ((line == null) || (line.length() == 0) || (line.startsWith("Filesystem"))) {
                continue;
            }

            StringTokenizer st = new StringTokenizer(line);

            // There should be at least 5 elements.
            if (st.countTokens() < 5) {
                continue;
            }

            // handle the case of 6 tokens
            if (st.countTokens() == 6) {
                // Exactly six tokens means the file system column is present and skipped. With
                // five tokens the first one is taken as the block count.
                st.nextToken();
            }

            st.nextToken();

            // lines with values that are not numbers are skipped
            try {

                used = Long.parseLong(st.nextToken().trim());

                free = Long.parseLong(st.nextToken().trim());

            } catch (Exception e) {

                continue;
            }

            // used to skip the percentage value
            st.nextToken();

            // used to skip the mountpoint value
            st.nextToken();

            // A used count of 0 is taken as not mounted and reported as -5 with availability 0.
            if (used == 0) {

                // Filesystem may not be mounted
                aListret.add(new Double(-5));
                aListret.add(new Double(-5));
                aListret.add(new Double(-5));
                aListret.add(new Double(-5));
                aListret.add(new Double(0));

            } else {

                // Example: "nas:/vol 1048576 262144 786432 25% /mnt/share" gives capacity 1024,
                // used 256 and free 768 (MB), 25.0 percent used and availability 100.
                capacity = used + free;

                pctUsed = ((double) used * 100 / ((double) capacity));

                // Total is in KB, convert to MB
                double divisor = 1024;

                aListret.add(new Double(capacity / divisor));
                aListret.add(new Double(used / divisor));
                aListret.add(new Double(free / divisor));
                aListret.add(new Double(pctUsed));
                aListret.add(new Double(100));

            }
        }

        // When no data line was parsed, one -5 set is returned, so callers always get at least
        // five values.
        if ((aListret == null) || (aListret.size() == 0)) {

            // To avoid all null pointer situations, if okay then continue else set to blanks
            aListret.add(new Double(-5));
            aListret.add(new Double(-5));
            aListret.add(new Double(-5));
            aListret.add(new Double(-5));
            aListret.add(new Double(0));
        }

        if (isDebug) {
            logForDebug(CONST_DEBUG, className, method_name, "aListReturnValue: " + aListret, null);
        }

        if (isDebug_methodEntryExit) {
            logForDebug(CONST_DEBUG, className, method_name, "Exited", null);
        }

        return aListret;
    }

    /**
     * 
     * To retrieve the configured drive names, drive utilization percentages and file and folder clean up rules from *.ini file
     *
     */
    private Map getCnfgrdAtmtnDtls() {

        // Returns null when the ini load fails or when the three settings are missing, "none" or
        // of unequal length. In those cases the failure is logged only with isDebug.
        String method_name = "getCnfgrdAtmtnDtls";

        if (isDebug_methodEntryExit) {
            logForDebug(CONST_DEBUG, className, method_name, "Entered", null);
        }

        if (isDebug) {
            logForDebug(CONST_DEBUG, className, method_name, "driveNms:  " + driveNms + ", driveUtlztnPrcnts: " + driveUtlztnPrcnts + ", cleanupRules: "
                    + cleanupRules, null);
        }

        Map cnfgrdAutmnDetails_locl = null;

        try {

            String osNm = System.getProperty("os.name");

            boolean isWindows = true;

            // "Windows" anywhere in os.name, in any case, selects the Windows rules.
            if (osNm == null || osNm.toUpperCase().indexOf("WINDOWS") <= -1) {

                isWindows = false;
            }

            /*
             * loading the values defined in eg_tests.ini file
             */
            if (loadValuesFromIniForAutomation(new IniFile(agntCnfgDir + egTestsIniFileNm), isWindows)) {

                // All three settings must be present and not "none". Any one missing leaves the
                // result null.
                if (driveNms != null && !driveNms.trim().equals("") && !driveNms.trim().equalsIgnoreCase("none") && driveUtlztnPrcnts != null
                        && !driveUtlztnPrcnts.trim().equals("") && !driveUtlztnPrcnts.trim().equalsIgnoreCase("none") && cleanupRules != null
                        && !cleanupRules.trim().equals("") && !cleanupRules.trim().equalsIgnoreCase("none")) {

                    String delim = "|";

                    // retrieving configured drive names list
                    ArrayList driveNmsList = myTokenizer(driveNms.trim(), delim);

                    // retrieving configured utilization percetages
                    ArrayList driveUtlztnPrcntsList = myTokenizer(driveUtlztnPrcnts.trim(), delim);

                    // retrieving configured cleanup rules for all drives
                    ArrayList cleanupRulesList = myTokenizer(cleanupRules.trim(), delim);

                    if (isDebug) {
                        logForDebug(CONST_DEBUG, className, method_name, "driveNmsList:  " + driveNmsList + ", driveUtlztnPrcntsList: " + driveUtlztnPrcntsList
                                + ", cleanupRulesList: " + cleanupRulesList + ", osNm: " + osNm, null);
                    }

                    if (driveNmsList != null && driveNmsList.size() > 0 && driveUtlztnPrcntsList != null && driveUtlztnPrcntsList.size() > 0 && cleanupRulesList != null
                            && cleanupRulesList.size() > 0) {

                        if (driveNmsList.size() == driveUtlztnPrcntsList.size() && driveNmsList.size() == cleanupRulesList.size()) {

                            String cnfgrdDriveNm = null;

                            String cnfgrdUtlznPrcnt = null;

                            String cnfgrdCleanupRules = null;

                            // This map is handed to DiskSpaceTestAutomationCleanup. Its keys are
                            // notToDeleteFromIni, notToDeleteHardCoded and driveDetails, and each
                            // drive's map holds utlznPrcnt, givenRules, filteredRules and
                            // filteredOutRules.
                            cnfgrdAutmnDetails_locl = new HashMap();

                            /*
                             * Files and folders not to be deleted using automation, which are configured in the INI file
                             */
                            cnfgrdAutmnDetails_locl.put("notToDeleteFromIni", notToDeleteFromIni);

                            /*
                             * Default files and folders not to be deleted using automation.
                             */
                            cnfgrdAutmnDetails_locl.put("notToDeleteHardCoded", notToDeleteHardCoded);

                            /*
                             * To hold the configured drive details including drive name, utilization percentage and rules for that specific drive
                             */
                            Map cnfgrdDriveDetails_HM = new HashMap();

                            for (int cfdnms = 0; cfdnms < driveNmsList.size(); cfdnms++) {

                                cnfgrdDriveNm = (String) driveNmsList.get(cfdnms);

                                cnfgrdUtlznPrcnt = (String) driveUtlztnPrcntsList.get(cfdnms);

                                cnfgrdCleanupRules = (String) cleanupRulesList.get(cfdnms);

                                if (cnfgrdCleanupRules.indexOf(CONST_CNFGRD_WINDOWS) > -1) {

                                    // The placeholder is replaced by the default paths from the
                                    // ini file, with ';' changed to the per-drive separator "~#~",
                                    // so "C:/TEMP;C:/LOGS" becomes "C:/TEMP~#~C:/LOGS". With no
                                    // default in the ini, the placeholder text stays. When both
                                    // placeholders appear, only the Windows one is replaced.
                                    cnfgrdCleanupRules = replaceAll(cnfgrdCleanupRules, CONST_CNFGRD_WINDOWS, replaceAll(defaultCnfgrdFromIniAsStr, ";", "~#~"));

                                } else if (cnfgrdCleanupRules.indexOf(CONST_CNFGRD_NON_WINDOWS) > -1) {

                                    cnfgrdCleanupRules = replaceAll(cnfgrdCleanupRules, CONST_CNFGRD_NON_WINDOWS, replaceAll(defaultCnfgrdFromIniAsStr, ";", "~#~"));
                                }

                                // converting everything to upper case as window is not case sensitive
                                if (isWindows) {
                                    cnfgrdCleanupRules = cnfgrdCleanupRules.toUpperCase();
                                }

                                /*
                                 * rules of this drive, separated with "~#~"
                                 */
                                ArrayList cleanupRulesList_singleDrive = myTokenizer(cnfgrdCleanupRules, "~#~");

                                /*
                                 * Filtering the rules into valid and invalid ones
                                 */
                                Map filterOutput = filterCleanupRules(cnfgrdDriveNm, cleanupRulesList_singleDrive, isWindows);

                                ArrayList fltrdCnfgrdCleanupRules = (ArrayList) filterOutput.get("filteredCleanupRules");

                                ArrayList fltrdOutCnfgrdCleanupRules = (ArrayList) filterOutput.get("filteredOutCleanupRules");

                                Map cnfgrdDriveDetails = new HashMap();

                                /*
                                 * holds the configured utilization percetage
                                 */
                                cnfgrdDriveDetails.put("utlznPrcnt", cnfgrdUtlznPrcnt);

                                /*
                                 * Rules specific to the drive configured
                                 */
                                cnfgrdDriveDetails.put("givenRules", cleanupRulesList_singleDrive);

                                /*
                                 * This will hold the filtered rules list that can be considered as valid for automation clean up for this drive (specified by given
                                 * rules)
                                 */
                                cnfgrdDriveDetails.put("filteredRules", fltrdCnfgrdCleanupRules);

                                /*
                                 * This will hold the filtered out rules list that can not be considered as valid for automation clean up for this drive (specified by given
                                 * rules)
                                 */
                                cnfgrdDriveDetails.put("filteredOutRules", fltrdOutCnfgrdCleanupRules);

                                /*
                                 * Adding the drive details to the hashmap, accessing with cnfgrd drive names
                                 */
                                cnfgrdDriveDetails_HM.put(cnfgrdDriveNm, cnfgrdDriveDetails);
                            }

                            /*
                             * Adding the complete details for the all configured drives.
                             */
                            cnfgrdAutmnDetails_locl.put("driveDetails", cnfgrdDriveDetails_HM);

                        } else {
                            if (isDebug)
                                logForDebug(CONST_ERROR, className, method_name,
                                        "The number of arguments for Drive names, Utilization % and Cleanup rules is not same.", null);
                        }
                    } else {
                        if (isDebug)
                            logForDebug(CONST_ERROR, className, method_name, "Having issue in the configuration parameters", null);
                    }
                } else {
                    if (isDebug)
                        logForDebug(CONST_ERROR, className, method_name, "Either the configuration parameters has empty or none.", null);
                }
            } else {
                if (isDebug)
                    logForDebug(CONST_DEBUG, className, method_name, "Issue in loading the values from " + egTestsIniFileNm + " file", null);
            }
        } catch (Exception e) {
            if (isDebug)
                logForDebug(CONST_EXCEPTION, className, method_name, e.getMessage(), e);
        }

        if (isDebug) {
            logForDebug(CONST_DEBUG, className, method_name, "cnfgrdAtmtnDtls: " + cnfgrdAutmnDetails_locl, null);
        }

        if (isDebug_methodEntryExit) {
            logForDebug(CONST_DEBUG, className, method_name, "Exited", null);
        }

        return cnfgrdAutmnDetails_locl;
    }

    /**
     * Return valid *.ini entry, if invalid values available with the entry such as space, :, "<" etc., will return as null.
     * 
     * @param notToDeleteEntry
     *            entry to be validated
     * @param isWindows
     *            true of windows, false of non windows
     * @return Return valid *.ini entry, if invalid values available with the entry such as space, :, "<" etc., will return as null.
     */
    private String getValidatedNotToDeleteEntry(String notToDeleteEntry, boolean isWindows) {

        // Returns null for an entry holding ? * " < > or |, a space next to '/', or a variable
        // that cannot be resolved. On Windows an entry is also rejected for a space next to ':' or
        // a backslash, or for two colons. Elsewhere it is rejected for any ':' or backslash. An
        // entry whose leading variable has no closing mark (getEnvSubstdRule returns null) is kept
        // as written.
        String method_name = "getValidatedNotToDeleteEntry";

        if (isDebug_methodEntryExit) {
            logForDebug(CONST_DEBUG, className, method_name, "Entered", null);
        }

        if (isDebug) {
            logForDebug(CONST_DEBUG, className, method_name, "notToDeleteEntry: " + notToDeleteEntry + ", isWindows: " + isWindows, null);
        }

        String validatedEntry = null;

        if (notToDeleteEntry != null && !"".equals(notToDeleteEntry.trim())) {

            notToDeleteEntry = notToDeleteEntry.trim();

            String envSubstdRule = null;

            try {

                // In case if not to delete list contains environment variable the it has to be substituted with actual value (it may be a path also)
                envSubstdRule = getEnvSubstdRule(notToDeleteEntry, isWindows);

                if (envSubstdRule != null) {

                    // entries with wild cards or special characters are considered as invalid, so this entry needs to be corrected in .ini file
                    // example of some scenarios to skip: ":Change /usr directory", "/usr /var"
                    if ((envSubstdRule.indexOf("?") > -1) || (envSubstdRule.indexOf("*") > -1) || (envSubstdRule.indexOf("\"") > -1) || (envSubstdRule.indexOf("<") > -1)
                            || (envSubstdRule.indexOf(">") > -1) || (envSubstdRule.indexOf("|") > -1) || (envSubstdRule.indexOf(" /") > -1)
                            || (envSubstdRule.indexOf("/ ") > -1)) {

                        // invalid entry
                    } else if (isWindows) {

                        if ((envSubstdRule.indexOf(" :") > -1) || (envSubstdRule.indexOf(": ") > -1) || (envSubstdRule.indexOf(" \\") > -1)
                                || (envSubstdRule.indexOf("\\ ") > -1) || (envSubstdRule.indexOf(":") > -1 && envSubstdRule.indexOf(":", envSubstdRule.indexOf(":") + 1) > -1)) {

                            // invalid entry
                        } else {

                            validatedEntry = envSubstdRule;
                        }

                    } else if (!isWindows) {

                        if ((envSubstdRule.indexOf(":") > -1) || (envSubstdRule.indexOf("\\") > -1)) {

                            // invalid entry
                        } else {

                            validatedEntry = envSubstdRule;
                        }
                    }
                } else {

                    // Add the configured value as it is.
                    validatedEntry = notToDeleteEntry;
                }

            } catch (Exception e) {
            	validatedEntry = null;
            }
        }

        if (isDebug) {
            logForDebug(CONST_DEBUG, className, method_name, "validatedEntry: " + validatedEntry, null);
        }

        if (isDebug_methodEntryExit) {
            logForDebug(CONST_DEBUG, className, method_name, "Exited", null);
        }

        return validatedEntry;
    }

    /**
     * Loading values from *.ini file for automation.
     * 
     * @param egTestsIniFile
     *            *.ini file to get the values from it.
     * @param isWindows
     *            true of Windows else false
     * @return true if loaded successfully other wise false.
     */
    private boolean loadValuesFromIniForAutomation(IniFile egTestsIniFile, boolean isWindows) {

        String method_name = "loadValuesFromIniForAutomation";

        if (isDebug_methodEntryExit) {
            logForDebug(CONST_DEBUG, className, method_name, "Entered", null);
        }

        if (isDebug) {
            logForDebug(CONST_DEBUG, className, method_name, "egTestsIniFile: " + egTestsIniFile + ", isWindows: " + isWindows, null);
        }

        // All or nothing: a single invalid entry in either the ini list or the built-in list
        // clears both not-to-delete arrays and returns false, which leaves the automation settings
        // null.
        boolean isSuccess = true;

        try {

            String[] ntDltdFrmIni = null;

            String[] dfltNtDltdDrvs = null;

            if (isWindows) {

                ntDltdFrmIni = getEntryFromIniAsStrArr(egTestsIniFile, CONST_SUB_AUTMN_NOT_DELETE_VLS, CONST_KEY_FOR_WINDOWS, true);

                dfltNtDltdDrvs = notToDeleteForWindows;

            } else {

                ntDltdFrmIni = getEntryFromIniAsStrArr(egTestsIniFile, CONST_SUB_AUTMN_NOT_DELETE_VLS, CONST_KEY_FOR_NONWINDOWS, false);

                dfltNtDltdDrvs = notToDeleteForNonWindows;
            }

            StringBuilder sbValidEntries = new StringBuilder();

            StringBuilder sbInvalidEntries = new StringBuilder();

            // whether a valid entry is already appended
            boolean isValidAppended = false;

            /*
             * validating each and every not to delete entry from INI file entries, if any of them has invalid value then we should leave that not to delete list as may
             * be wrong
             */
            for (int i = 0; i < ntDltdFrmIni.length; i++) {

                String dfltNtDelFrmIniRule = ntDltdFrmIni[i];

                if (dfltNtDelFrmIniRule != null && !"".equals(dfltNtDelFrmIniRule.trim())) {

                    String validatedEntry = getValidatedNotToDeleteEntry(dfltNtDelFrmIniRule, isWindows);

                    if (validatedEntry != null && !"".equals(validatedEntry.trim())) {

                        // On Windows, "C:\Windows" is compared as "C:/WINDOWS". The built-in
                        // entries get the same treatment, so "C:/Users/" is kept as "C:/USERS/".
                        if (isWindows) {

                            // making it to upper case as windows is not case sensitive
                            validatedEntry = replaceAll(validatedEntry.toUpperCase(), "\\", "/");
                        }

                        if (isValidAppended) {

                            sbValidEntries.append(";");
                        }

                        sbValidEntries.append(validatedEntry);

                        isValidAppended = true;

                    } else {

                        sbInvalidEntries.append(dfltNtDelFrmIniRule + ";");
                    }
                }
            }

            StringBuilder sbValidDfltEntries = new StringBuilder();

            StringBuilder sbInvalidDfltEntries = new StringBuilder();

            // whether a valid default entry is already appended
            boolean isDfltAppended = false;

            /*
             * validating each and every not to delete entry from default values hard coded in code, if any of them has invalid value then we should leave that not to
             * delete list as may be wrong
             */
            for (int i = 0; i < dfltNtDltdDrvs.length; i++) {

                String dfltNtDelFrmIniRule = dfltNtDltdDrvs[i];

                if (dfltNtDelFrmIniRule != null && !"".equals(dfltNtDelFrmIniRule.trim())) {

                    String validatedEntry = getValidatedNotToDeleteEntry(dfltNtDelFrmIniRule, isWindows);

                    if (validatedEntry != null && !"".equals(validatedEntry.trim())) {

                        if (isWindows) {

                            // making it to upper case as windows is not case sensitive
                            validatedEntry = replaceAll(validatedEntry.toUpperCase(), "\\", "/");
                        }

                        if (isDfltAppended) {

                            sbValidDfltEntries.append(";");
                        }

                        sbValidDfltEntries.append(validatedEntry);

                        isDfltAppended = true;

                    } else {

                        sbInvalidDfltEntries.append(dfltNtDelFrmIniRule + ";");
                    }
                }
            }

            if ("".equals(sbInvalidEntries.toString().trim()) && "".equals(sbInvalidDfltEntries.toString().trim())) {

                // These arrays are static and shared by all instances. They are overwritten only
                // when the new list is non-empty, so an emptied ini key keeps the earlier value.
                if (!"".equals(sbValidEntries.toString().trim())) {

                    /*
                     * Loaded files and folders to be not to delete which are available at INI file entries
                     */
                    notToDeleteFromIni = sbValidEntries.toString().split(";");
                }

                if (!"".equals(sbValidDfltEntries.toString().trim())) {

                    /*
                     * Loaded files and folders to be not to delete as per default available in code (hard coded in the code)
                     */
                    notToDeleteHardCoded = sbValidDfltEntries.toString().split(";");
                }

                /*
                 * Loading the default configured paths.
                 */
                if (isWindows) {

                    // The defaults that replace the placeholders are read only when every
                    // not-to-delete entry is valid.
                    defaultCnfgrdFromIniAsStr = egTestsIniFile.getValue(CONST_SUB_AUTMN_DFLT_VLS, CONST_KEY_FOR_WINDOWS);

                } else {

                    defaultCnfgrdFromIniAsStr = egTestsIniFile.getValue(CONST_SUB_AUTMN_DFLT_VLS, CONST_KEY_FOR_NONWINDOWS);
                }

            } else {

                isSuccess = false;

                notToDeleteFromIni = null;

                notToDeleteHardCoded = null;

                if (isDebug)

                    logForDebug(CONST_DEBUG, className, method_name, "Not to delete entries are having invalid paths. Invalid Not to delete entries from INI: '"
                            + sbInvalidEntries + "'. Invalid Not to delete entries from hard coded in the code: '" + sbInvalidDfltEntries + "'.", null);
            }

            if (isDebug) {
                printStrArray(notToDeleteHardCoded, method_name, "notToDeleteHardCoded");

                printStrArray(notToDeleteFromIni, method_name, "notToDeleteFromIni");

                logForDebug(CONST_DEBUG, className, method_name, "defaultCnfgrdFromIniAsStr: " + defaultCnfgrdFromIniAsStr, null);
            }

        } catch (Exception e) {

            isSuccess = false;

            if (isDebug) {

                logForDebug(CONST_EXCEPTION, className, method_name, e.getMessage(), e);
            }
        }

        if (isDebug) {
            logForDebug(CONST_DEBUG, className, method_name, "status: " + isSuccess, null);
        }

        if (isDebug_methodEntryExit) {
            logForDebug(CONST_DEBUG, className, method_name, "Exited", null);
        }

        return isSuccess;
    }

    /**
     * This method returns the values configured against the key available in the subject name in eg tests *.ini file, split on ';'. String array length will be 0 if
     * no value is configured.
     * 
     * @param egTestsIniFile
     *            *.ini file to be read.
     * @param subjectName
     *            subject in the file
     * @param key
     *            key for the values to be read
     * @param isWindows
     *            true if windows else false.
     * @return string array of not to delete entries from *.ini file.
     */
    private String[] getEntryFromIniAsStrArr(IniFile egTestsIniFile, String subjectName, String key, boolean isWindows) {

        String method_name = "getEntryFromIniAsStrArr";

        if (isDebug_methodEntryExit) {
            logForDebug(CONST_DEBUG, className, method_name, "Entered", null);
        }

        if (isDebug) {
            logForDebug(CONST_DEBUG, className, method_name, "Parameters:- egTestsIniFile: " + egTestsIniFile + ", subject: " + subjectName + ", key: " + key
                    + ", isForWindows: " + isWindows, null);
        }

        // No value gives a zero-length array, never null.
        String[] entryFromIni = new String[0];

        String entryFromIniAsStr = egTestsIniFile.getValue(subjectName, key);

        if (entryFromIniAsStr != null && !"".equals(entryFromIniAsStr)) {

            // Leading and trailing ';' are stripped, so ";;/data;/tmp;" becomes "/data;/tmp" and
            // splits into two entries. An empty piece between separators remains and is skipped by
            // the caller.
            while (entryFromIniAsStr.startsWith(";")) {
                entryFromIniAsStr = entryFromIniAsStr.substring(1).trim();
            }

            while (entryFromIniAsStr.endsWith(";")) {
                entryFromIniAsStr = entryFromIniAsStr.substring(0, entryFromIniAsStr.length() - 1).trim();
            }

            // making everything to forward slash to considerd linux and windows in same way
            entryFromIniAsStr = replaceAll(entryFromIniAsStr, "\\", "/");

            // making it to upper case as windows is not case sensitive
            if (isWindows) {

                entryFromIniAsStr = entryFromIniAsStr.toUpperCase();
            }

            entryFromIni = entryFromIniAsStr.split(";");
        }

        if (isDebug) {
            logForDebug(CONST_DEBUG, className, method_name, "entryFromIni: " + entryFromIni + ", length: " + (entryFromIni != null ? entryFromIni.length : 0), null);
        }

        if (isDebug_methodEntryExit) {
            logForDebug(CONST_DEBUG, className, method_name, "Exited", null);
        }

        return entryFromIni;
    }

    /**
     * logs the string array elements
     * 
     * @param stringArray
     *            string array to print values
     * @param method_name
     * @param stringArrName
     *            to be printed along with the values
     */
    private void printStrArray(String[] stringArray, String method_name, String stringArrName) {

        if (stringArray != null) {

            logForDebug(CONST_DEBUG, className, method_name, stringArrName + ".length: " + stringArray.length, null);

            StringBuffer sbtoNotBeDltdFrmIni = new StringBuffer();

            for (int j = 0; j < stringArray.length; j++) {

                sbtoNotBeDltdFrmIni.append(stringArray[j]);

                if (j < stringArray.length - 1) {
                    sbtoNotBeDltdFrmIni.append(", ");
                }
            }

            logForDebug(CONST_DEBUG, className, method_name, stringArrName + " values: " + sbtoNotBeDltdFrmIni, null);

        }
    }

    /**
     * filters the given cleanup rules for valid and invalid, based on the criteria.
     * 
     * @param cnfgrdDriveNm
     *            configured drive name
     * @param cleanupRules
     *            for the configured drive name
     * @param isWindows
     *            is windows or not
     * @return filtered and not filtered out rules.
     */
    private Map filterCleanupRules(String cnfgrdDriveNm, List cleanupRules, boolean isWindows) {

        String method_name = "filterCleanupRules";

        if (isDebug_methodEntryExit) {
            logForDebug(CONST_DEBUG, className, method_name, "Entered", null);
        }

        if (isDebug) {
            logForDebug(CONST_DEBUG, className, method_name, "Parameters:- cnfgrdDriveNm: " + cnfgrdDriveNm + ", cleanupRules: " + cleanupRules + ", isWindows: "
                    + isWindows, null);
        }

        Map filterOutput = new HashMap();

        // Both entries stay null if any rule throws, because the filled lists are put into the map
        // only after the loop.
        filterOutput.put("filteredCleanupRules", null);

        filterOutput.put("filteredOutCleanupRules", null);

        List filteredCleanupRules = new ArrayList();

        List filteredOutCleanupRules = new ArrayList();

        try {

            String[] dfltNtToDelete = notToDeleteHardCoded;

            String cleanupRule = null;

            String[] ntDltdFrmIniAsStrArr = notToDeleteFromIni;

            for (int j = 0; j < cleanupRules.size(); j++) {

                cleanupRule = (String) cleanupRules.get(j);

                cleanupRule = cleanupRule.trim();

                boolean isValidRule = validateRule(cleanupRule, cnfgrdDriveNm, isWindows, dfltNtToDelete, ntDltdFrmIniAsStrArr);

                if (isValidRule) {

                    // The original rule text is kept, not the trimmed copy.
                    filteredCleanupRules.add(cleanupRules.get(j));

                } else {

                    filteredOutCleanupRules.add(cleanupRules.get(j));
                }
            }

            filterOutput.put("filteredCleanupRules", filteredCleanupRules);

            filterOutput.put("filteredOutCleanupRules", filteredOutCleanupRules);

        } catch (Exception e) {

            if (isDebug) {

                logForDebug(CONST_EXCEPTION, className, method_name, e.getMessage(), e);

            } else {

                e.printStackTrace(System.err);
            }
        }

        if (isDebug) {
            logForDebug(CONST_DEBUG, className, method_name, "filterOutput: " + filterOutput, null);
        }

        if (isDebug_methodEntryExit) {
            logForDebug(CONST_DEBUG, className, method_name, "Exited", null);
        }

        return filterOutput;
    }

    /**
     * validates the given rule, returns true if the rule is having reliable pattern to apply automation
     * 
     * @param cleanupRule
     *            rule to be validated
     * @param drvName
     *            the rule is configured for this drive
     * @param isWindows
     *            true of windows other wise false
     * @param dfltNtToDelete
     *            the filtered list of files and folders which should not be deleted, hard coded in the code
     * @param ntDltdFrmIniAsStrArr
     *            the filterred list not to be deleted rules configured in the INI file
     * @return true if valid for the drive whose name configured
     */
    private boolean validateRule(String cleanupRule, String drvName, boolean isWindows, String[] dfltNtToDelete, String[] ntDltdFrmIniAsStrArr) {

        String method_name = "validateRule";

        if (isDebug_methodEntryExit) {
            logForDebug(CONST_DEBUG, className, method_name, "Entered", null);
        }

        if (isDebug) {
            logForDebug(CONST_DEBUG, className, method_name, "Parameters:- cleanupRule: " + cleanupRule, null);
        }

        boolean isValidRule = true;

        if (cleanupRule != null) {

            String cleanupRuleWithFrwdSlsh = replaceAll(cleanupRule, "\\", "/");

            if (isWindows) {

                // On Windows a drive name "c" becomes "C:/", so rules are compared with forward
                // slashes.
                drvName = drvName.toUpperCase() + ":/";
            }

            boolean checkNotDeltd = true;

            // if not starts with * i.e. wild card at the beginning of the path
            if (!cleanupRuleWithFrwdSlsh.startsWith("*")) {

                String envSubstdrule = null;

                try {

                    /*
                     * In case if rule contains environment variable, it has to replaced with actual value and now cleanupRule will have environment variable replaced rule
                     */
                    envSubstdrule = getEnvSubstdRule(cleanupRuleWithFrwdSlsh, isWindows);

                    if (envSubstdrule != null && (drvName.equalsIgnoreCase(envSubstdrule) || (drvName + "*").equalsIgnoreCase(envSubstdrule))) {

                        isValidRule = false;

                        checkNotDeltd = false;

                        if (isDebug)

                            logForDebug(CONST_DEBUG, className, method_name, "The automation clean up rule '" + cleanupRule + "' is filtered out for the drive '"
                                    + drvName + "' because rule is configured to remove entire drive", null);

                    } else if (envSubstdrule != null
                            && (envSubstdrule.indexOf(" /") > -1 || envSubstdrule.indexOf("/ ") > -1 || envSubstdrule.indexOf("?") > -1 || envSubstdrule.indexOf("\"") > -1
                                    || envSubstdrule.indexOf("<") > -1 || envSubstdrule.indexOf(">") > -1 || envSubstdrule.indexOf("|") > -1 || (!isWindows && envSubstdrule.indexOf(":") > -1)
                                    || (isWindows && envSubstdrule.indexOf(":") > -1 && envSubstdrule.indexOf(":", envSubstdrule.indexOf(":") + 1) > -1))) {

                        isValidRule = false;

                        checkNotDeltd = false;

                        if (isDebug)

                            logForDebug(CONST_DEBUG, className, method_name, "The automation clean up rule '" + cleanupRule + "' is filtered out for the drive '"
                                    + drvName + "' because of containing special characters", null);
                    }

                } catch (Exception e) {

                    // A variable that cannot be resolved rejects the rule.
                    checkNotDeltd = false;

                    isValidRule = false;

                    if (isDebug)
                        logForDebug(CONST_EXCEPTION, className, method_name, "The automation clean up rule '" + cleanupRule + "' is filtered out for the drive '"
                                + drvName + "' due to issue in resolving environment variable", e);
                }

                if (checkNotDeltd) {

                    if (envSubstdrule != null) {

                        // checking whether starting with configured drive or not
                        if (envSubstdrule.startsWith(drvName)) {

                            isValidRule = (!isRulePartOfNotToDelete(cleanupRule, envSubstdrule, drvName, dfltNtToDelete, ntDltdFrmIniAsStrArr) && !isRulePartOfNotToDelete(
                                    cleanupRule, cleanupRuleWithFrwdSlsh, drvName, dfltNtToDelete, ntDltdFrmIniAsStrArr)) ? true : false;

                        } else {

                            isValidRule = false;

                            if (isDebug)

                                logForDebug(CONST_DEBUG, className, method_name, "The automation clean up rule '" + cleanupRule + "' is filtered out for the drive '"
                                        + drvName + "' because it is not configured for the same drive", null);
                        }

                    } else {

                        // checking whether starting with configured drive or not
                        if (cleanupRuleWithFrwdSlsh.startsWith(drvName)) {

                            // When no substitution happened, the rule is checked only as written.
                            isValidRule = (!isRulePartOfNotToDelete(cleanupRule, cleanupRuleWithFrwdSlsh, drvName, dfltNtToDelete, ntDltdFrmIniAsStrArr)) ? true : false;

                        } else {

                            isValidRule = false;

                            if (isDebug)

                                logForDebug(CONST_DEBUG, className, method_name, "The automation clean up rule '" + cleanupRule + "' is filtered out for the drive '"
                                        + drvName + "' because it is not configured for the same drive", null);
                        }

                    }

                }

            } else {

                // This rule is not to be considered as wild card at the beginning is not supported
                isValidRule = false;

                if (isDebug) {

                    logForDebug(CONST_DEBUG, className, method_name, "The automation clean up rule '" + cleanupRule + "' is filtered out for the drive '" + drvName
                            + "' because wild card is not supported at the beginning", null);
                }
            }
        }// end of if(cleanupRule != null)

        if (isDebug) {
            logForDebug(CONST_DEBUG, className, method_name, "isValidRule: " + isValidRule, null);
        }

        if (isDebug_methodEntryExit) {
            logForDebug(CONST_DEBUG, className, method_name, "Exited", null);
        }

        return isValidRule;
    }

    /**
     * this method returns the environment variable replaced value for the given one, if not found null will be returned.
     * 
     * @param rule
     *            rule may be having the environment variable
     * @param isWindows
     *            windows or non windows, the difference is substitution chracter is '%' for windows and '$' for non windows
     * @return the environment variable replaced value for the given one, if not found null will be returned.
     * @throws Exception
     *             if can not find the value for the configured environment variable, it will be thrown
     */
    private String getEnvSubstdRule(String rule, boolean isWindows) throws Exception {

        String method_name = "getEnvSubstdRule";

        if (isDebug_methodEntryExit) {
            logForDebug(CONST_DEBUG, className, method_name, "Entered", null);
        }

        if (isDebug) {

            logForDebug(CONST_DEBUG, className, method_name, "rule: " + rule, null);
        }

        // Only a variable at the very start is substituted. On Windows, "%NAME%rest" becomes the
        // value of NAME in upper case followed by rest; with TEMP set to "D:/tmp", "%TEMP%/X"
        // gives "D:/TMP/X". On other systems "$NAME/rest" becomes the value followed by "/rest". A
        // missing closing '%' or '/' returns null, a rule not starting with '%' or '$' is returned
        // unchanged, and an unset variable throws.
        String envSubstdrule = null;

        int firstPrcnt = -1;

        int scndPrcnt = -1;

        if (isWindows) {
            if (rule.startsWith("%")) {

                firstPrcnt = rule.indexOf("%");
                scndPrcnt = rule.indexOf("%", firstPrcnt + 1);

                if (firstPrcnt > -1 && scndPrcnt > -1) {

                    String envsval = System.getenv(rule.substring(firstPrcnt + 1, scndPrcnt));

                    if (envsval != null) {

                        // converting everything to upper case, as windows is not case sensitive
                        envSubstdrule = envsval.toUpperCase() + rule.substring(scndPrcnt + 1);

                    } else {

                        throw new Exception("Unable to get the value for the environment variable");
                    }
                }

            } else {

                envSubstdrule = rule;
            }

        } else {

            if (rule.startsWith("$")) {

                firstPrcnt = rule.indexOf("$");
                scndPrcnt = rule.indexOf("/", firstPrcnt + 1);

                if (firstPrcnt > -1 && scndPrcnt > -1) {

                    String envsval = System.getenv(rule.substring(firstPrcnt + 1, scndPrcnt));

                    if (envsval != null) {

                        envSubstdrule = envsval + rule.substring(scndPrcnt);

                    } else {

                        throw new Exception("Unable to get the value for the environment variable");
                    }
                }

            } else {

                envSubstdrule = rule;
            }
        }

        if (isDebug) {
            logForDebug(CONST_DEBUG, className, method_name, "envSubstdrule: " + envSubstdrule, null);
        }

        if (isDebug_methodEntryExit) {
            logForDebug(CONST_DEBUG, className, method_name, "Exited", null);
        }

        return envSubstdrule;
    }

    /**
     * This method checks the given cleanup rule to be part of the not to delete rules, either hard coded or configured in the ini file, if so than returns
     * true other wise false.
     * 
     * @param cleanupRule
     *            rule to be checked for validation
     * @param cleanupRuleWithFrwdSlsh
     *            same rule however this has replaced backward slash with forward slash and which comes as part of environment variable substitution.
     * @param cnfgrdDriveName
     *            Drive name configured
     * @param dfltNtToDelete
     *            the filtered list of files and folders which should not be deleted, hard coded in the code
     * @param ntDltdFrmIniAsStrArr
     *            the filterred list not to be deleted rules configured in the INI file
     * @return true if part of not to be deleted rules other wise false
     */
    private boolean isRulePartOfNotToDelete(String cleanupRule, String cleanupRuleWithFrwdSlsh, String cnfgrdDriveName, String[] dfltNtToDelete, String[] ntDltdFrmIniAsStrArr) {

        String method_name = "isRulePartOfNotToDelete";

        if (isDebug_methodEntryExit) {
            logForDebug(CONST_DEBUG, className, method_name, "Entered", null);
        }

        if (isDebug) {
            logForDebug(CONST_DEBUG, className, method_name, "cleanupRule: " + cleanupRule + ", cleanupRuleWithFrwdSlsh: " + cleanupRuleWithFrwdSlsh, null);
        }

        boolean partOfNotToDelete = false;

        boolean notDltFrmIni = true;

        if (dfltNtToDelete != null) {

            for (int m = 0; m < dfltNtToDelete.length; m++) {

                if ((cleanupRuleWithFrwdSlsh + "/").startsWith(trimWildCardSegment(dfltNtToDelete[m]))) {

                    notDltFrmIni = false;

                    partOfNotToDelete = true;

                    if (isDebug)

                        logForDebug(CONST_DEBUG, className, method_name, "The automation clean up rule '" + cleanupRule + "' is filtered out for the drive '"
                                + cnfgrdDriveName + "' because it is part of not to delete files/folders", null);
                    break;
                }
            }

        }

        if (notDltFrmIni) {

            if (ntDltdFrmIniAsStrArr != null) {

                for (int m = 0; m < ntDltdFrmIniAsStrArr.length; m++) {

                    if ((cleanupRuleWithFrwdSlsh + "/").startsWith(trimWildCardSegment(ntDltdFrmIniAsStrArr[m]))) {
                        notDltFrmIni = false;

                        partOfNotToDelete = true;

                        if (isDebug)

                            logForDebug(CONST_DEBUG, className, method_name, "The automation clean up rule '" + cleanupRule + "' is filtered out for the drive '"
                                    + cnfgrdDriveName + "' because it is part of not to delete files/folders specified in INI", null);
                        break;
                    }
                }
            }
        }

        if (isDebug) {
            logForDebug(CONST_DEBUG, className, method_name, "partOfNotToDelete: " + partOfNotToDelete, null);
        }

        if (isDebug_methodEntryExit) {
            logForDebug(CONST_DEBUG, className, method_name, "Exited", null);
        }

        return partOfNotToDelete;
    }

    /**
     * This methods trims wild card segment from the given string and parent directory path will be returned.
     * 
     * @param path
     *            string may be path
     * @return if path is not having wild card segment the original path will be returned other wise wild card segment will be removed from it.
     */
    private String trimWildCardSegment(String path) {

        String method_name = "trimWildCardSegment";

        if (isDebug_methodEntryExit) {
            logForDebug(CONST_DEBUG, className, method_name, "Entered", null);
        }

        if (isDebug) {
            logForDebug(CONST_DEBUG, className, method_name, "path: " + path, null);
        }

        String wildCardTrimmdPath = path;

        try {

            if (path == null || path.trim().startsWith("*")) {

                throw new Exception();
            }
            int firstWildCrd_indx = path.indexOf("*");

            if (firstWildCrd_indx > -1) {

                String matchedSegment = path.substring(0, firstWildCrd_indx);

                int bckSlashIndex = matchedSegment.lastIndexOf("/");

                int frwdSlashIndex = matchedSegment.lastIndexOf("\\");

                int slashIndex = -1;

                // Whichever of '/' or '\' comes last before the '*' is used.
                if (bckSlashIndex > frwdSlashIndex) {
                    slashIndex = bckSlashIndex;
                } else {
                    slashIndex = frwdSlashIndex;
                }

                if (slashIndex > -1) {

                    wildCardTrimmdPath = path.substring(0, slashIndex + 1);
                }
            }

        } catch (Exception e) {

            if (isDebug) {

                logForDebug(CONST_EXCEPTION, className, method_name, "Issue while trimming wild card segment from the path " + path, e);
            }
        }

        if (isDebug) {
            logForDebug(CONST_DEBUG, className, method_name, "wildCardTrimmdPath: " + wildCardTrimmdPath, null);
        }

        if (isDebug_methodEntryExit) {
            logForDebug(CONST_DEBUG, className, method_name, "Exited", null);
        }

        return wildCardTrimmdPath;
    }

    /**
     * replaces all occurrences of oldValue available with in the content with that of newValue
     * 
     * @param content
     *            actual content
     * @param oldValue
     *            value available with the content but to be replaced with new one.
     * @param newValue
     *            new value
     * @return string returned after replacing all the occurrences of oldValue with that of new value.
     */
    private String replaceAll(String content, String oldValue, String newValue) {

        String method_name = "replaceAll";

        if (isDebug_methodEntryExit) {
            logForDebug(CONST_DEBUG, className, method_name, "Entered", null);
        }

        if (isDebug) {

            logForDebug(CONST_DEBUG, className, method_name, "content: " + content + " , " + "oldValue: " + oldValue + " , " + "newValue: " + newValue + " , ", null);
        }

        // This is literal text replacement, not the regular-expression String.replaceAll:
        // ("a;b;c", ";", "~#~") gives "a~#~b~#~c". A null argument or no match returns content
        // unchanged. oldValue must not be empty, since indexOf of an empty string is always 0 and
        // the loop would not end.
        String replacedContent = content;

        if ((content != null) && (oldValue != null) && (newValue != null) && (content.indexOf(oldValue) > -1)) {

            StringBuffer sb = new StringBuffer();

            while (content.indexOf(oldValue) > -1) {

                sb.append(content.substring(0, content.indexOf(oldValue)) + newValue);

                content = content.substring(content.indexOf(oldValue) + oldValue.length(), content.length());
            }

            if (content.length() > 0) {
            	sb.append(content);
            }
            replacedContent = sb.toString();

        }

        if (isDebug) {
            logForDebug(CONST_DEBUG, className, method_name, "replacedContent: " + replacedContent.toString(), null);
        }

        if (isDebug_methodEntryExit) {
            logForDebug(CONST_DEBUG, className, method_name, "Exited", null);
        }

        return replacedContent;
    }

    /**
     * this method returns the string array as string. it appends , and empty space in between elements
     * 
     * @param stringArray
     * @return string array as string. it appends , and empty space in between elements
     */
    private String getStringArrAsStr(String[] stringArray) {

        // A null array gives null. Elements are joined with ", ".
        String strArr = null;

        if (stringArray != null) {

            StringBuilder strBuilder = new StringBuilder();

            for (int k = 0; k < stringArray.length; k++) {

                strBuilder.append(stringArray[k]);

                if (k < stringArray.length - 1) {

                    strBuilder.append(", ");
                }
            }

            strArr = strBuilder.toString();
        }

        return strArr;
    }

    /**
     * retrieves the drive names from utlzn details list. The element at index 5 of each list is the drive name; a trailing ":\" or "\" is removed from it.
     * 
     * @param curDrvUtlznDtls
     *            current drive utilization details from which drive names has to be retrieved.
     * @return retreived drive names.
     */
    private List getDriveNmsFromUtlznDtls(ArrayList curDrvUtlznDtls) {

        String method_name = "getDriveNmsFromUtlznDtls";

        if (isDebug_methodEntryExit) {
            logForDebug(CONST_DEBUG, className, method_name, "Entered", null);
        }

        if (isDebug) {
            logForDebug(CONST_DEBUG, className, method_name, "curDrvUtlznDtls: " + curDrvUtlznDtls, null);
        }

        List driveNmsFromUtlznDtls = new ArrayList();

        for (int k = 0; k < curDrvUtlznDtls.size(); k++) {

            ArrayList orderd_Mem_Data = (ArrayList) curDrvUtlznDtls.get(k);

            // Only lists with a sixth element carry a drive name. "C:\" becomes "C" and "D\"
            // becomes "D"; names such as "/var" are kept as they are.
            if (orderd_Mem_Data != null && orderd_Mem_Data.size() > 5) {

                String drvName = orderd_Mem_Data.get(5).toString().trim();

                if (drvName.endsWith(":\\")) {

                    drvName = drvName.substring(0, drvName.lastIndexOf(":\\"));

                } else if (drvName.endsWith("\\")) {

                    drvName = drvName.substring(0, drvName.lastIndexOf("\\"));
                }

                driveNmsFromUtlznDtls.add(drvName);
            }
        }

        if (isDebug) {
            logForDebug(CONST_DEBUG, className, method_name, "driveNmsFromUtlznDtls: " + driveNmsFromUtlznDtls, null);
        }

        if (isDebug_methodEntryExit) {
            logForDebug(CONST_DEBUG, className, method_name, "Exited", null);
        }

        return driveNmsFromUtlznDtls;
    }

    /**
     * waits for the automation cleanup thread to get over else timeout
     */
    private void waitOrTimeoutForCleanupThread() {

        String method_name = "waitForCleanupThread";

        if (isDebug_methodEntryExit) {
            logForDebug(CONST_DEBUG, className, method_name, "Entered", null);
        }

        long initialTime = new Date().getTime();

        long currentTimestmp = initialTime;

        /*
         * max wait time between currentTimestmp and initialTime for the cleanup thread to get over
         */
        long maxLimitTimeForCleanupThread = (long) (measurePeriod * 0.65);

        if (isDebug)
            logForDebug(CONST_DEBUG, className, method_name, "maxLimitTimeForCleanupThread: " + maxLimitTimeForCleanupThread, null);

        // The wait is capped at 65% of measurePeriod; with measurePeriod 300000 that is 195000.
        // While the thread is RUNNING it sleeps 3 seconds between checks, and it stops as soon as
        // the thread reports COMPLETED.
        while ((currentTimestmp - initialTime) < maxLimitTimeForCleanupThread) {

            if (diskSpcTstAtmtnClnup != null && CONST_RUNNING.equals(diskSpcTstAtmtnClnup.curThreadStatus)) {

                try {
                    Thread.sleep(3 * 1000);

                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }

            } else if (diskSpcTstAtmtnClnup != null && CONST_COMPLETED.equals(diskSpcTstAtmtnClnup.curThreadStatus)) {

                break;
            }

            currentTimestmp = new Date().getTime();
        }

        if (isDebug_methodEntryExit) {
            logForDebug(CONST_DEBUG, className, method_name, "Exited", null);
        }

    }

    /**
     * Starts the automation clean up thread if required and gets the automation status of each drive. The clean up details of each drive are kept in
     * driveAutoClnDtls_DD.
     * 
     * @param curDrvUtlznDtls
     *            current drive utilization details
     * @return automation status value of each drive.
     */
    private HashMap executeAndGetAtmtnClnupDtls(ArrayList curDrvUtlznDtls) {

        // Returns each drive name mapped to its numeric status code, or to null for a status
        // outside automationStsAsFlag. Exceptions here are logged whether or not isDebug is set.
        String method_name = "executeAndGetAtmtnClnupDtls";

        if (isDebug_methodEntryExit) {
            logForDebug(CONST_DEBUG, className, method_name, "Entered", null);
        }

        if (isDebug) {
            logForDebug(CONST_DEBUG, className, method_name, "curDrvUtlznDtls: " + curDrvUtlznDtls, null);
        }

        String osName = System.getProperty("os.name");

        // Rebuilt on every call, so it holds only the drives of the latest run.
        driveAutoClnDtls_DD.clear();

        HashMap atmtnDtlsDrvwise = new HashMap();

        try {

            List driveNmsFromUtlznDtls = getDriveNmsFromUtlznDtls(curDrvUtlznDtls);

            /*
             * Details in the format automationstatus~!~removed~!~unable to remove~!~cleaned space~!~previously removed~!~previously unable to remove
             */
            String driveAutoClnDtls = CONST_NOT_ENABLED;

            /*
             * Contains the previously cleaned drive deatils
             */

            HashMap prvsAutmtinDtls = null;

            if (isAutoCleanUpReq) {

                /*
                 * The configured details are reloaded from the .ini file every hour
                 */
                timeToLoadIniForAutmn = timeToLoadIniForAutmn - measurePeriod;

                // measurePeriod is subtracted on every run, and the ini file is reread when the
                // countdown reaches 0. With measurePeriod 300000 that is every 12th run (3600000 /
                // 300000).
                if (timeToLoadIniForAutmn <= 0) {

                    timeToLoadIniForAutmn = HOUR_IN_MILLISECONDS;

                    cnfgrdAutmnDetails = getCnfgrdAtmtnDtls();
                }

                if (isDebug) {
                    logForDebug(CONST_DEBUG, className, method_name, "cnfgrdAutmnDetails: " + cnfgrdAutmnDetails, null);
                }

                if (isDebug) {

                    logForDebug(CONST_DEBUG, className, method_name, "diskSpcTstAtmtnClnup: " + diskSpcTstAtmtnClnup, null);

                    if (diskSpcTstAtmtnClnup != null) {
                        logForDebug(CONST_DEBUG, className, method_name, "diskSpcTstAtmtnClnup.curThreadStatus: " + diskSpcTstAtmtnClnup.curThreadStatus, null);
                    }
                }

                /*
                 * keeping the previously cleaned up details of the completed thread to show them in the formatted way
                 */
                if (diskSpcTstAtmtnClnup != null && CONST_COMPLETED.equals(diskSpcTstAtmtnClnup.curThreadStatus)) {

                    // A thread that finished after the previous run stopped waiting leaves its
                    // results here. They are kept as the previous cleanup details, and the thread
                    // is dropped so that a new one is started below.
                    prvsAutmtinDtls = formatPrvClndupDtls((HashMap) diskSpcTstAtmtnClnup.cleanedupDtls);

                    if (isDebug) {
                        logForDebug(CONST_DEBUG, className, method_name, "prvsAutmtinDtls: " + prvsAutmtinDtls, null);
                    }

                    /*
                     * the previous clean up is over, so a new thread is to be created
                     */
                    diskSpcTstAtmtnClnup = null;
                }

                if (diskSpcTstAtmtnClnup == null) {

                    // String literals are interned, so every instance of this class locks the same
                    // object here. The second null check keeps two instances from starting two
                    // cleanup threads.
                    synchronized ("automtnCleanup") {

                        if (diskSpcTstAtmtnClnup == null) {

                            diskSpcTstAtmtnClnup = new DiskSpaceTestAutomationCleanup(osName, cnfgrdAutmnDetails, curDrvUtlznDtls, this, reportingName, isAboveJRE17, isDebug,
                                    isDebug_methodEntryExit);

                            diskSpcTstAtmtnClnup.curThreadStatus = CONST_STARTED;

                            diskSpcTstAtmtnClnup.start();
                        }
                    }

                    waitOrTimeoutForCleanupThread();

                } else if (diskSpcTstAtmtnClnup != null && (CONST_RUNNING.equals(diskSpcTstAtmtnClnup.curThreadStatus))) {

                    waitOrTimeoutForCleanupThread();
                }

            }

            String state = null;

            if (diskSpcTstAtmtnClnup != null) {

                state = diskSpcTstAtmtnClnup.curThreadStatus;

            }

            for (int cd = 0; cd < driveNmsFromUtlznDtls.size(); cd++) {

                String drivename = (String) driveNmsFromUtlznDtls.get(cd);

                String automationStatus = CONST_NOT_ENABLED;

                if (state != null) {

                    automationStatus = state;
                }

                String driveDiskSpace = "";

                String rmFilsNFldrs = "-";

                String unbleRmFilsNFldrs = "-";

                if (prvsAutmtinDtls != null && prvsAutmtinDtls.size() > 0 && prvsAutmtinDtls.get(drivename) != null) {

                    // To show the previously cleaned up details if present
                    HashMap prvsAutmtinDtlsForCurDrv = (HashMap) prvsAutmtinDtls.get(drivename);

                    if (isDebug) {
                        logForDebug(CONST_DEBUG, className, method_name, "prvsAutmtinDtlsForCurDrv: " + prvsAutmtinDtlsForCurDrv, null);
                    }

                    rmFilsNFldrs = (prvsAutmtinDtlsForCurDrv.get("RemovedFilesAndFolders") == null) ? "-" : prvsAutmtinDtlsForCurDrv.get("RemovedFilesAndFolders").toString();

                    unbleRmFilsNFldrs = (prvsAutmtinDtlsForCurDrv.get("UnableToRemovedFilesAndFolders") == null) ? "-" : prvsAutmtinDtlsForCurDrv
                            .get("UnableToRemovedFilesAndFolders").toString();
                }

                // Only a COMPLETED thread has per-drive results. The drive's own status string
                // from the thread replaces the overall state.
                if (diskSpcTstAtmtnClnup != null && (CONST_COMPLETED.equals(state))) {

                    /*
                     * retrieving the automation details for all drives.
                     */
                    HashMap automtnDtlsFrAllDrvs = (HashMap) diskSpcTstAtmtnClnup.cleanedupDtls.get("cleanedupDriveDtls");

                    if (isDebug) {
                        logForDebug(CONST_DEBUG, className, method_name, "automtnDtlsFrAllDrvs: " + automtnDtlsFrAllDrvs, null);
                    }

                    String rmvdFlsNFldrs_FrCurDrv = "";

                    String unableToRemovedFlsFlders_FrCurDrv = "";

                    long spcToBeClnedInBytes = 0;

                    if (automtnDtlsFrAllDrvs != null && automtnDtlsFrAllDrvs.get(drivename) != null) {

                        HashMap mapContainingDtls = (HashMap) automtnDtlsFrAllDrvs.get(drivename);

                        rmvdFlsNFldrs_FrCurDrv = cnvrtListToStrWithCstmSprtr((ArrayList) mapContainingDtls.get("RemovedFilesAndFolders"), "#~#");

                        unableToRemovedFlsFlders_FrCurDrv = cnvrtListToStrWithCstmSprtr((ArrayList) mapContainingDtls.get("UnableToRemovedFilesAndFolders"), "#~#");

                        spcToBeClnedInBytes = Long.parseLong(mapContainingDtls.get("cleanedSpaceinBytes").toString().trim());

                        driveDiskSpace = "-";

                        // The freed space is shown with a unit only when something was freed, e.g.
                        // 1500000 bytes as "1.5 MB"; otherwise "-".
                        if (spcToBeClnedInBytes > 0) {
                            driveDiskSpace = getMmryCapcityWithUnit(spcToBeClnedInBytes);
                        }

                        automationStatus = ((String) mapContainingDtls.get("automationstatus"));

                        // Details are joined with "~!~" in the order given above. Each list of
                        // paths is cut to 4000 characters, the same number as CNST_DB_CLMN_LNGTH.
                        driveAutoClnDtls = automationStatus + "~!~" + (rmvdFlsNFldrs_FrCurDrv.length() > 4000 ? rmvdFlsNFldrs_FrCurDrv.substring(0, 4000) : rmvdFlsNFldrs_FrCurDrv) + "~!~"
                                + (unableToRemovedFlsFlders_FrCurDrv.length() > 4000 ? unableToRemovedFlsFlders_FrCurDrv.substring(0, 4000) : unableToRemovedFlsFlders_FrCurDrv)
                                + "~!~" + ((driveDiskSpace.length() > 0) ? driveDiskSpace : "-") + "~!~" + ((rmFilsNFldrs.length() > 4000) ? rmFilsNFldrs.substring(0, 4000) : rmFilsNFldrs)
                                + "~!~" + ((unbleRmFilsNFldrs.length() > 4000) ? unbleRmFilsNFldrs.substring(0, 4000) : unbleRmFilsNFldrs);

                    } else {

                        automationStatus = CONST_NOT_ENABLED;

                        driveAutoClnDtls = automationStatus + "~!~" + "-~!~-~!~-~!~" + ((rmFilsNFldrs.length() > 4000) ? rmFilsNFldrs.substring(0, 4000) : rmFilsNFldrs) + "~!~"
                                + ((unbleRmFilsNFldrs.length() > 4000) ? unbleRmFilsNFldrs.substring(0, 4000) : unbleRmFilsNFldrs);
                    }

                } else if (diskSpcTstAtmtnClnup != null && (CONST_RUNNING.equals(state) || CONST_STARTED.equals(state))) {

                    driveAutoClnDtls = automationStatus + "~!~" + "-~!~-~!~-~!~" + ((rmFilsNFldrs.length() > 4000) ? rmFilsNFldrs.substring(0, 4000) : rmFilsNFldrs) + "~!~"
                            + ((unbleRmFilsNFldrs.length() > 4000) ? unbleRmFilsNFldrs.substring(0, 4000) : unbleRmFilsNFldrs);
                } else {
                    /*
                     * Complete System is not configured for the cleanup.
                     */
                    driveAutoClnDtls = automationStatus + "~!~" + "-~!~-~!~-~!~-~!~-";
                }

                /*
                 * the statuses reported by a finished clean up are shown as COMPLETED
                 */
                if (CONST_COMPLETED_WT_FL_DLTD.equalsIgnoreCase(automationStatus)
                        || CONST_COMPLETED_NO_FL_DLTD.equalsIgnoreCase(automationStatus)) {

                    // Both completion messages from the thread map to the COMPLETED code, 4.0.
                    automationStatus = CONST_COMPLETED;
                }

                atmtnDtlsDrvwise.put(drivename, automationStsAsFlag.get(automationStatus));

                // Drives for which cleanup is not required get no entry in driveAutoClnDtls_DD.
                if (!CONST_NOT_REQUIRED.equalsIgnoreCase(automationStatus)) {

                    driveAutoClnDtls_DD.put(drivename, driveAutoClnDtls);
                }
            }

            // A thread that finished within this run's wait has now been reported. It is dropped
            // so that the next run starts a fresh one.
            if (CONST_COMPLETED.equals(state)) {

                diskSpcTstAtmtnClnup = null;
            }

        } catch (Exception e) {

            logForDebug(CONST_EXCEPTION, className, method_name, e.getMessage(), e);
        }

        if (isDebug) {
            logForDebug(CONST_DEBUG, className, method_name, "atmtnDtlsDrvwise: " + atmtnDtlsDrvwise, null);

            logForDebug(CONST_DEBUG, className, method_name, "driveAutoClnDtls_DD: " + driveAutoClnDtls_DD, null);
        }

        if (isDebug_methodEntryExit) {
            logForDebug(CONST_DEBUG, className, method_name, "Exited", null);
        }

        return atmtnDtlsDrvwise;

    }

    /**
     * This formats the removed and not removed files and folders of each drive of the previous clean up.
     * 
     * @param prevClndupDrvDtls
     * 
     * @return formatted details of each drive
     */
    private HashMap formatPrvClndupDtls(HashMap prevClndupDrvDtls) {

        String method_name = "formatPrvClndupDtls";

        if (isDebug_methodEntryExit) {
            logForDebug(CONST_DEBUG, className, method_name, "Entered", null);
        }

        if (isDebug) {
            logForDebug(CONST_DEBUG, className, method_name, "Given arguments:- prevClndupDrvDtls: " + prevClndupDrvDtls, null);
        }

        // Returns null when there are no per-drive details or the map has another shape. Each
        // drive's lists are joined with "#~#", and an empty list becomes "-".
        HashMap frmtdPrvsAutmtClndDtls = null;

        try {

            /*
             * the previously cleaned up details of all drives
             */
            prevClndupDrvDtls = (HashMap) prevClndupDrvDtls.get("cleanedupDriveDtls");

            if (prevClndupDrvDtls != null && prevClndupDrvDtls.size() > 0) {

                frmtdPrvsAutmtClndDtls = new HashMap();

                Iterator keys = prevClndupDrvDtls.keySet().iterator();

                while (keys.hasNext()) {

                    String drvNm = (String) keys.next();

                    /*
                     * Contains RemovedFilesAndFolders and UnableToRemovedFilesAndFolders details for only given one drive.
                     */
                    HashMap prvsAutmtnDrvDtls = new HashMap();

                    String rmFiles = "", unableFiles = "";

                    if (prevClndupDrvDtls.get(drvNm) != null) {

                        HashMap ht_Temp = (HashMap) prevClndupDrvDtls.get(drvNm);

                        rmFiles = cnvrtListToStrWithCstmSprtr((ArrayList) ht_Temp.get("RemovedFilesAndFolders"), "#~#");

                        unableFiles = cnvrtListToStrWithCstmSprtr((ArrayList) ht_Temp.get("UnableToRemovedFilesAndFolders"), "#~#");

                    }

                    // if empty then fill with -
                    prvsAutmtnDrvDtls.put("RemovedFilesAndFolders", (rmFiles.trim().length() == 0) ? "-" : rmFiles);

                    prvsAutmtnDrvDtls.put("UnableToRemovedFilesAndFolders", (unableFiles.trim().length() == 0) ? "-" : unableFiles);

                    frmtdPrvsAutmtClndDtls.put(drvNm, prvsAutmtnDrvDtls);

                }

            }

        } catch (Exception e) {

            if (isDebug) {
                logForDebug(CONST_EXCEPTION, className, method_name, e.getMessage(), e);
            }
        }

        if (isDebug) {
            logForDebug(CONST_DEBUG, className, method_name, "frmtdPrvsAutmtClndDtls: " + frmtdPrvsAutmtClndDtls, null);
        }

        if (isDebug_methodEntryExit) {
            logForDebug(CONST_DEBUG, className, method_name, "Exited", null);
        }

        return frmtdPrvsAutmtClndDtls;
    }

    /**
     * Converts the given list to string with the given separater and returns to the calling method.
     * 
     * @param filesAndFolders
     * @param rmFlsFlders_sprtr
     * @return
     */
    private String cnvrtListToStrWithCstmSprtr(ArrayList filesAndFolders, String rmFlsFlders_sprtr) {

        String method_name = "cnvrtListToStrWithCstmSprtr";

        if (isDebug_methodEntryExit) {
            logForDebug(CONST_DEBUG, className, method_name, "Entered", null);
        }

        if (isDebug) {
            logForDebug(CONST_DEBUG, className, method_name, "filesAndFolders: " + filesAndFolders, null);
        }

        // ["/tmp/a", "/tmp/b"] with "#~#" gives "/tmp/a#~#/tmp/b". A null list gives "".
        String cnvrdListToStrWithSprtr = "";

        try {

            if (filesAndFolders != null) {

                StringBuilder sb = new StringBuilder();

                for (int alc = 0; alc < filesAndFolders.size(); alc++) {

                    sb.append(filesAndFolders.get(alc).toString().trim());

                    if (alc < filesAndFolders.size() - 1) {

                        sb.append(rmFlsFlders_sprtr);
                    }
                }

                cnvrdListToStrWithSprtr = sb.toString();
            }

        } catch (Exception e) {

            if (isDebug) {
                logForDebug(CONST_EXCEPTION, className, method_name, e.getMessage(), e);
            }
        }

        if (isDebug) {
            logForDebug(CONST_DEBUG, className, method_name, "cnvrtdListToStrWithSprtr: " + cnvrdListToStrWithSprtr, null);
        }

        if (isDebug_methodEntryExit) {
            logForDebug(CONST_DEBUG, className, method_name, "Exited", null);
        }

        return cnvrdListToStrWithSprtr;
    }

    /**
     * It logs the messages for the respective loggers. It also takes care of exceptions which occurred while logging the message.
     * 
     * @param type
     *            type of log message
     * @param methodName
     *            name of the method from which log has generated
     * @param message
     *            log message
     * @param ex
     *            exception if any
     */
    private static void logForDebug(String type, String className, String methodName, String message, Throwable ex) {

        try {
            String entryTime = (new SimpleDateFormat("MMM dd, yyyy hh:mm:ss.SSS")).format(new Date());
            // With an exception, its message is printed in place of message and the type is always
            // EXCEPTION. The stack trace goes to standard error.
            if (ex == null) {
                System.out.println(entryTime + " : " + type + " : " + className + ": " + methodName + " : " + message);
            } else {
                System.out.println(entryTime + " : " + CONST_EXCEPTION + " : " + className + ": " + methodName + " : " + ex.getMessage());
                ex.printStackTrace(System.err);
            }

        } catch (Exception genEx) {
            genEx.printStackTrace(System.err);
        }

    }

    /**
     * Splits the line on the given delimiter, trimming each token.
     * 
     * @param line
     * @param delim
     * @return
     */
    private static ArrayList myTokenizer(String line, String delim) {
        if (line == null || line.length() == 0)
            return new ArrayList();
        // Unlike StringTokenizer, the whole delimiter string is matched and empty pieces are kept.
        // "C||D" with "|" gives ["C", "", "D"], "a~#~b" with "~#~" gives ["a", "b"], and a
        // trailing delimiter adds a final "". An empty or null line gives an empty list.
        ArrayList tokens = new ArrayList();
        int offset = 0;
        int id = -1;
        id = line.indexOf(delim);
        while (id >= 0) {
            tokens.add(line.substring(offset, id).trim());
            offset = id + delim.length();
            id = line.indexOf(delim, offset);
        }
        tokens.add(line.substring(offset).trim());
        return tokens;

    }

    /**
     * this method converts the given capacity in bytes to either TB,GB,MB,KB,BYTES after truncating the number to 1 decimal value if required.
     * 
     * @param sizeInBytes
     * @return returns the given capacity in bytes to kb, mb, bytes etc relevenat one and returns as a string result.
     */
    private String getMmryCapcityWithUnit(long sizeInBytes) {

        String method_name = "getMmryCapcityWithUnit";

        if (isDebug_methodEntryExit) {
            logForDebug(CONST_DEBUG, className, method_name, "Entered", null);
        }

        if (isDebug) {
            logForDebug(CONST_DEBUG, className, method_name, "mmrySizeInBytes: " + sizeInBytes, null);
        }

        String mmrySzWithUnit = "-";

        try {

            // Units are decimal, powers of 1000, with one decimal place: 1500000 gives "1.5 MB"
            // and 999 gives "999 Bytes". The KB test runs first, so exactly 1000000 gives "1000.0
            // KB". Zero or negative sizes give "-".
            DecimalFormat decFmtr = new DecimalFormat("#0.0");

            if (sizeInBytes > 0) {

                if (sizeInBytes < bytesInKb) {

                    mmrySzWithUnit = String.valueOf(sizeInBytes) + CNST_BYTES;

                } else if (sizeInBytes >= bytesInKb && sizeInBytes <= bytesInMb) {

                    mmrySzWithUnit = String.valueOf(decFmtr.format(sizeInBytes / bytesInKb)) + CNST_KB;

                } else if (sizeInBytes >= bytesInMb && sizeInBytes <= bytesInGb) {

                    mmrySzWithUnit = String.valueOf(decFmtr.format(sizeInBytes / bytesInMb)) + CNST_MB;

                } else if (sizeInBytes >= bytesInGb && sizeInBytes <= bytesInTB) {

                    mmrySzWithUnit = String.valueOf(decFmtr.format(sizeInBytes / bytesInGb)) + CNST_GB;

                } else {

                    mmrySzWithUnit = String.valueOf(decFmtr.format(sizeInBytes / bytesInTB)) + CNST_TB;
                }
            }

        } catch (Exception e) {

            if (isDebug)
                logForDebug(CONST_EXCEPTION, className, method_name, e.getMessage(), e);
        }

        if (isDebug) {
            logForDebug(CONST_DEBUG, className, method_name, "mmrySzWithUnit: " + mmrySzWithUnit, null);
        }

        if (isDebug_methodEntryExit) {
            logForDebug(CONST_DEBUG, className, method_name, "Exited", null);
        }

        return mmrySzWithUnit;
    }

    private static final String CNST_BYTES = " Bytes";

    private static final String CNST_KB = " KB";

    private static final String CNST_MB = " MB";

    private static final String CNST_GB = " GB";

    private static final String CNST_TB = " TB";

}
