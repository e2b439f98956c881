/*
 * Provides a Thread base class with shared helpers for agent components. These helpers find the
 * host's non-loopback IP addresses from ifconfig -a output, falling back to ip addr. They also
 * append to the error file, start external commands, build an MD5-based string digest and a Basic
 * authorization value, and sleep in an interruptible way. The address lookup caches OS checks in
 * static flags and takes excluded interface prefixes from two ini files or a built-in default. It
 * skips addresses under a matching interface header and traces a diagnostic map once per call. The
 * sleep methods share startWork and isInterrupted with other threads under the syncFlag monitor.
 */
import com.eg.AgentLogger;
import com.eg.EgInstallInfo;
import com.eg.IniFile;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.StringTokenizer;

public class EgAgentCommon extends Thread
{
    /**
     * Starts with startWork true and isInterrupted false; syncFlag is a fresh Boolean object that
     * serves as the monitor for both flags.
     */
    public EgAgentCommon() {
        this.dateInfo = new com.eg.EgDateInfo();
        this.entity = "AgentCommon";
        this.startWork = true;
        this.isInterrupted = false;
        this.syncFlag = new Boolean(true);
    }
    
    /**
     * Same initial state as the no-argument constructor, but the thread is placed in the given
     * group under the given name.
     */
    public EgAgentCommon(final ThreadGroup threadGroup, final String name) {
        super(threadGroup, name);
        this.dateInfo = new com.eg.EgDateInfo();
        this.entity = "AgentCommon";
        this.startWork = true;
        this.isInterrupted = false;
        this.syncFlag = new Boolean(true);
    }
    
    public static String[] getIpAddressesOfHost() {
        String[] addresses = null;
        // os.name is checked once per JVM; osf1 or tru64 sets isOsf1, which forces the
        // second-token parse further down.
        if (!EgAgentCommon.isOsf1CheckDone) {
            final String property = System.getProperty("os.name");
            if (property.equalsIgnoreCase("osf1") || property.equalsIgnoreCase("tru64")) {
                EgAgentCommon.isOsf1 = true;
            }
            EgAgentCommon.isOsf1CheckDone = true;
        }
        // uname runs once per JVM, and isFreeBsd is overwritten for every output line, so it ends
        // up reflecting only the last line.
        if (!EgAgentCommon.isBsdCheckDone) {
            BufferedReader unameReader;
            if ((unameReader = executeProgram2(new String("uname"))) != null) {
                try {
                    String line;
                    while ((line = unameReader.readLine()) != null) {
                        if (line.trim().indexOf("FreeBSD") > -1) {
                            EgAgentCommon.isFreeBsd = true;
                        }
                        else {
                            EgAgentCommon.isFreeBsd = false;
                        }
                    }
                    unameReader.close();
                }
                catch (Exception ex) {
                    // On a read failure the reader is still closed, and the check is marked done
                    // below, so uname is not run again.
                    try {
                        unameReader.close();
                    }
                    catch (Exception ex2) {}
                }
            }
            EgAgentCommon.isBsdCheckDone = true;
        }
        boolean found = false;
        final String command = new String("ifconfig -a");
        boolean withoutAddrLabel = false;
        // Collects diagnostics for printLogger: the excluded names and where they came from, the
        // raw output, each prefix that caused a skip, and the final addresses.
        final HashMap<String, Object> map = new HashMap<String, Object>();
        BufferedReader ifconfigReader;
        if ((ifconfigReader = executeProgram2(command)) != null) {
            final ArrayList<String> addressList = new ArrayList<String>();
            final ArrayList<String> excludedNetworkInterfaces = getExcludedNetworkInterfaces(map);
            // All output is buffered first so that each inet line can look back at the one or two
            // lines above it, where the interface name appears.
            final ArrayList outputLines = new ArrayList();
            try {
                String line;
                while ((line = ifconfigReader.readLine()) != null) {
                    outputLines.add(line);
                }
                ifconfigReader.close();
                map.put("ifconfig -a OUTPUT", outputLines);
                if (outputLines != null && outputLines.size() > 0) {
                    for (int size = outputLines.size(), i = 0; i < size; ++i) {
                        final String current = (String)outputLines.get(i);
                        if (current.indexOf("inet ") != -1 || current.indexOf("inet6 ") != -1) {
                            // skip addresses whose interface header (one or two lines above) is excluded
                            if (i - 1 >= 0) {
                                final String previous = (String)outputLines.get(i - 1);
                                if (previous != null) {
                                    // Example with the default list: a previous line "docker0:
                                    // flags=4163<UP>" starts with "docker", so the address is
                                    // skipped and the map gets "docker" -> "skipped".
                                    if (IsThisStartsWithExcludedInterfaceName(previous.trim().toLowerCase(), excludedNetworkInterfaces, map)) {
                                        continue;
                                    }
                                    if (i - 2 >= 0) {
                                        final String beforePrevious = (String)outputLines.get(i - 2);
                                        if (beforePrevious != null) {
                                            if (IsThisStartsWithExcludedInterfaceName(beforePrevious.trim().toLowerCase(), excludedNetworkInterfaces, map)) {
                                                continue;
                                            }
                                        }
                                    }
                                }
                            }
                            // withoutAddrLabel is recomputed for each address line except on OSF1,
                            // where the isOsf1 test below selects the token form anyway.
                            if (!EgAgentCommon.isOsf1) {
                                if (current.indexOf("inet addr") < 0 && current.indexOf("inet6 addr") < 0) {
                                    withoutAddrLabel = true;
                                }
                                else {
                                    withoutAddrLabel = false;
                                }
                            }
                            final String empty = "";
                            String address = null;
                            if (!withoutAddrLabel && !EgAgentCommon.isOsf1) {
                                // "inet addr:x.x.x.x" form: the address follows the colon
                                final int colonIndex = current.indexOf(":");
                                if (colonIndex < 0) {
                                    continue;
                                }
                                final StringTokenizer stringTokenizer = new StringTokenizer(current.substring(colonIndex + 1));
                                if (stringTokenizer.countTokens() < 2) {
                                    continue;
                                }
                                address = stringTokenizer.nextToken();
                            }
                            else {
                                // "inet x.x.x.x" form: the address is the second token
                                final StringTokenizer stringTokenizer2 = new StringTokenizer(current);
                                if (stringTokenizer2.countTokens() < 2) {
                                    continue;
                                }
                                stringTokenizer2.nextToken();
                                address = stringTokenizer2.nextToken();
                            }
                            if (address != null && address.length() != 0) {
                                String candidate = address.trim();
                                if (!candidate.equals("127.0.0.1") && !candidate.equals("0.0.0.0")) {
                                    // Only colon-containing (IPv6) addresses lose a /prefix
                                    // suffix, so "fe80::1/64" becomes "fe80::1". The ::1 test runs
                                    // after stripping so that "::1/128" is also dropped.
                                    if (candidate.indexOf(":") >= 0) {
                                        final int slashIndex = candidate.indexOf("/");
                                        if (slashIndex > 0) {
                                            candidate = candidate.substring(0, slashIndex);
                                        }
                                        if (candidate.equals("::1")) {
                                            continue;
                                        }
                                    }
                                    // A linear contains check removes repeats while keeping the
                                    // order in which addresses first appeared.
                                    if (addressList.contains(candidate)) {
                                        continue;
                                    }
                                    addressList.add(candidate);
                                }
                            }
                        }
                    }
                }
                // found becomes true only if at least one address was copied, so an empty ifconfig
                // result still falls through to ip addr.
                addresses = new String[addressList.size()];
                for (int j = 0; j < addresses.length; ++j) {
                    addresses[j] = (String)addressList.get(j);
                    found = true;
                }
            }
            catch (Exception ex3) {
                try {
                    ifconfigReader.close();
                }
                catch (Exception ex4) {}
            }
            if (found) {
                Object loggedAddresses = "";
                if (addresses != null) {
                    loggedAddresses = Arrays.asList(addresses);
                }
                map.put("ipAddresses", loggedAddresses);
                printLogger(map);
            }
        }
        // Also reached when ifconfig could not be started at all, since executeProgram2 then
        // returned null.
        if (!found) {
            addresses = getIpAddressFromIpCmd();
            Object loggedAddresses = "";
            if (addresses != null) {
                loggedAddresses = Arrays.asList(addresses);
            }
            map.put("ipAddresses", loggedAddresses);
            printLogger(map);
            // An empty fallback result is reported as null rather than as an empty array.
            if (addresses == null || addresses.length == 0) {
                return null;
            }
        }
        return addresses;
    }
    
    public static String[] getIpAddressFromIpCmd() {
        final BufferedReader unused = null;
        String[] addresses = null;
        final String command = new String("ip addr");
        boolean found = false;
        BufferedReader reader;
        if ((reader = executeProgram2(command)) != null) {
            final ArrayList<String> list = new ArrayList<String>();
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.indexOf("inet ") != -1 || line.indexOf("inet6 ") != -1) {
                        final StringTokenizer stringTokenizer = new StringTokenizer(line);
                        if (stringTokenizer.countTokens() < 2) {
                            continue;
                        }
                        stringTokenizer.nextToken();
                        String token = stringTokenizer.nextToken();
                        if (token == null || token.trim().length() == 0) {
                            continue;
                        }
                        token = token.trim();
                        final int slashIndex = token.indexOf("/");
                        // Tokens without a /prefix length are ignored, so only real address fields
                        // are taken.
                        if (slashIndex < 0) {
                            continue;
                        }
                        final String address = token.substring(0, slashIndex);
                        if (address.equals("127.0.0.1") || address.equals("0.0.0.0")) {
                            continue;
                        }
                        if (address.indexOf(":") >= 0 && address.equals("::1")) {
                            continue;
                        }
                        if (list.contains(address)) {
                            continue;
                        }
                        list.add(address);
                    }
                }
                addresses = new String[list.size()];
                for (int i = 0; i < addresses.length; ++i) {
                    addresses[i] = (String)list.get(i);
                }
                reader.close();
            }
            catch (Exception ex) {
                try {
                    reader.close();
                }
                catch (Exception ex2) {}
                return null;
            }
        }
        return addresses;
    }
    
    /**
     * Appends one line of the form "date source type: message" to the agent error file; a null
     * message writes nothing. The method is synchronized on this instance, so calls through the
     * same object do not interleave.
     */
    public synchronized void logToErrorFile(final String source, final String type, final String message) {
        if (message == null) {
            return;
        }
        final String date = this.dateInfo.egetDate();
        // The instance is created before the static egAgentErrorFile field is read, and the object
        // itself is discarded.
        new com.eg.EgConfigInfo("agent");
        PrintWriter printWriter;
        try {
            // Append mode keeps earlier entries. If the file cannot be opened, a note goes to
            // stderr and the message is lost.
            printWriter = new PrintWriter(new FileWriter(com.eg.EgConfigInfo.egAgentErrorFile, true));
        }
        catch (Exception ex) {
            System.err.println("Cannot open log file ");
            return;
        }
        printWriter.println(new String(date + " " + source + " " + type + ": " + message));
        printWriter.close();
    }
    
    /**
     * Returns a reader over the command's standard output, or null if the command cannot be
     * started. Runtime.exec splits the command string on whitespace.
     */
    public BufferedReader executeProgram(final String command) {
        final Runtime runtime = Runtime.getRuntime();
        try {
            final Process exec = runtime.exec(command);
            if (exec == null) {
                return null;
            }
            return new BufferedReader(new InputStreamReader(exec.getInputStream()));
        }
        catch (Exception ex) {
            return null;
        }
    }
    
    /**
     * Static form of executeProgram, usable from the static address lookups. Closing the returned
     * reader also closes the process's other pipes and ends the process.
     */
    public static BufferedReader executeProgram2(final String command) {
        final Runtime runtime = Runtime.getRuntime();
        try {
            final Process exec = runtime.exec(command);
            if (exec == null) {
                return null;
            }
            return new BufferedReader(new InputStreamReader(exec.getInputStream())) {
                public void close() throws java.io.IOException {
                    try {
                        super.close();
                        exec.getErrorStream().close();
                        exec.getOutputStream().close();
                    }
                    finally {
                        // destroy runs in finally, so the process is ended even when closing one
                        // of its streams throws.
                        exec.destroy();
                    }
                }
            };
        }
        catch (Exception ex) {
            return null;
        }
    }
    
    /**
     * Computes MD5 over the value with a fixed prefix, using the platform default charset. Each
     * digest byte is written as a signed decimal followed by "**"; for example, bytes 0x1F and
     * 0xA0 give "31**-96**". If MD5 is unavailable, the prefixed plain text is returned instead.
     */
    public String generateMD(final String value) {
        final String salted = new String("egurkha:" + value);
        final byte[] bytes = salted.getBytes();
        MessageDigest instance = null;
        try {
            instance = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException e) {
            System.out.println(e);
            return salted;
        }
        instance.reset();
        instance.update(bytes);
        final byte[] digest = instance.digest();
        final StringBuffer sb = new StringBuffer("");
        for (int i = 0; i < digest.length; ++i) {
            sb.append(digest[i] + "**");
        }
        return sb.toString();
    }
    
    /**
     * Sleeps the calling thread for period milliseconds in slices no shorter than minimumSleep and
     * no longer than maxSleep. After each slice it returns early if another thread has set
     * startWork to true. For example, 20 minutes becomes a 15-minute slice and then about 5
     * minutes, while 50 ms still sleeps 100 ms. A period of zero or less skips the loop and just
     * sets startWork to true.
     */
    public void suspendTesterForPeriod(final long period) {
        long deadline = System.currentTimeMillis();
        deadline += period;
        long remaining = period;
        synchronized (this.syncFlag) {
            this.startWork = false;
            this.isInterrupted = false;
        }
        while (remaining > 0L) {
            if (remaining < EgAgentCommon.minimumSleep) {
                remaining = EgAgentCommon.minimumSleep;
            }
            else if (remaining > EgAgentCommon.maxSleep) {
                remaining = EgAgentCommon.maxSleep;
            }
            try {
                Thread.currentThread();
                Thread.sleep(remaining);
            }
            catch (InterruptedException ex) {
                synchronized (this.syncFlag) {
                    this.isInterrupted = true;
                }
            }
            // startWork is read without the lock; a change made by another thread is noticed only
            // after the current slice ends.
            if (this.startWork) {
                return;
            }
            // Recomputing from the fixed deadline keeps the total wait near period even when a
            // slice ends early through an interrupt.
            remaining = deadline - System.currentTimeMillis();
        }
        synchronized (this.syncFlag) {
            this.startWork = true;
        }
    }
    
    /**
     * Same loop as the single-argument form. With useFlags false, the flags are neither read nor
     * written, so the wait cannot be ended early and interrupts go unrecorded.
     */
    public void suspendTesterForPeriod(final long period, final boolean useFlags) {
        long deadline = System.currentTimeMillis();
        deadline += period;
        long remaining = period;
        if (useFlags) {
            synchronized (this.syncFlag) {
                this.startWork = false;
                this.isInterrupted = false;
            }
        }
        while (remaining > 0L) {
            if (remaining < EgAgentCommon.minimumSleep) {
                remaining = EgAgentCommon.minimumSleep;
            }
            else if (remaining > EgAgentCommon.maxSleep) {
                remaining = EgAgentCommon.maxSleep;
            }
            try {
                Thread.currentThread();
                Thread.sleep(remaining);
            }
            catch (InterruptedException ex) {
                if (useFlags) {
                    synchronized (this.syncFlag) {
                        this.isInterrupted = true;
                    }
                }
            }
            if (useFlags && this.startWork) {
                return;
            }
            remaining = deadline - System.currentTimeMillis();
        }
        if (useFlags) {
            synchronized (this.syncFlag) {
                this.startWork = true;
            }
        }
    }
    
    public String getHostName() {
        return EgInstallInfo.getHostName();
    }
    
    /**
     * Returns "Basic " followed by the encoder's output for the user and password joined with a
     * colon.
     */
    public static String encode(final String user, final String password) {
        final String encodeString = com.eg.Base64Coder.encodeString(user + ":" + password);
        return "Basic " + encodeString;
    }
    
    /**
     * Reads comma-separated prefixes from eg_tests.ini, then from eg_agentmisc.ini if the first is
     * empty, and otherwise from the built-in default. The finally block applies the default even
     * when reading an ini file throws, and it records the chosen list and its source in the map.
     */
    private static ArrayList getExcludedNetworkInterfaces(final HashMap map) {
        ArrayList list = null;
        String source = "none";
        try {
            final String value = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini").getValue("AGENT_SETTINGS", "ExcludedNetworkInterfaceNames");
            if (value != null && value.length() > 0) {
                list = getStringAsArrayList(value, ",");
                source = "eg_tests.ini";
            }
            else {
                final String miscValue = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_agentmisc.ini").getValue("AGENT_SETTINGS", "ExcludedNetworkInterfaceNames");
                if (miscValue != null && miscValue.length() > 0) {
                    list = getStringAsArrayList(miscValue, ",");
                    source = "eg_agentmisc.ini";
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            if (list == null || list.size() == 0) {
                // These prefixes are compared against trimmed, lowercased interface lines, so for
                // example "br-" matches a "br-1a2b: flags=..." line.
                list = getStringAsArrayList("weave,datapath,vxlan,virbr,veth,dummy,docker,tun0,br-", ",");
                source = "default";
            }
            if (map != null) {
                map.put("dataLoadedFrom", source);
                map.put("excludedNetworkInterfaceNames", list);
            }
        }
        return list;
    }
    
    /**
     * Splits on the delimiter and trims each token; for example, "veth, docker,,tun0" gives [veth,
     * docker, tun0], because StringTokenizer skips empty fields. A blank-only entry becomes "",
     * which the prefix matcher ignores. Returns an empty list for null or empty text.
     */
    private static ArrayList getStringAsArrayList(final String text, final String delimiter) {
        final ArrayList<String> list = new ArrayList<String>();
        try {
            if (text != null && text.length() > 0) {
                final StringTokenizer stringTokenizer = new StringTokenizer(text, delimiter);
                while (stringTokenizer.hasMoreTokens()) {
                    final String token = stringTokenizer.nextToken();
                    if (token.length() > 0) {
                        list.add(token.trim());
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }
    
    /**
     * Returns true at the first excluded name that the line starts with, and marks that name as
     * "skipped" in the map. Null or empty entries never match.
     */
    private static boolean IsThisStartsWithExcludedInterfaceName(final String name, final ArrayList excludedNames, final HashMap map) {
        if (excludedNames == null || name == null) {
            return false;
        }
        for (int i = 0; i < excludedNames.size(); ++i) {
            final String excluded = (String)excludedNames.get(i);
            if (excluded != null && excluded.length() > 0 && name.startsWith(excluded)) {
                if (map != null) {
                    map.put(excluded, "skipped");
                }
                return true;
            }
        }
        return false;
    }
    
    /**
     * Any Throwable from logging is printed and swallowed, so the address lookup still returns its
     * result.
     */
    private static void printLogger(final HashMap map) {
        try {
            AgentLogger.bgTaskLogger.trace("Host Ip Addresses - loggerData : {}", (Object)map);
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
    }
    
    public com.eg.EgDateInfo dateInfo;
    public String entity;
    /**
     * Set to false when a suspend begins; another thread setting it to true ends that suspend
     * after its current slice.
     */
    public boolean startWork;
    /**
     * Set to true when a suspended sleep is interrupted, and cleared at the start of each
     * flag-using suspend.
     */
    public boolean isInterrupted;
    public Boolean syncFlag;
    /**
     * Smallest slice a suspend sleeps, in milliseconds, even when less time remains.
     */
    public static long minimumSleep = 100L;
    /**
     * Longest single slice: fifteen times EgConfigInfo.msecPerMin.
     */
    public static long maxSleep = com.eg.EgConfigInfo.msecPerMin * 15L;
    public static long defaultMaxSleep = com.eg.EgConfigInfo.msecPerMin * 15L;
    /**
     * Static results of the one-time uname and os.name checks made by getIpAddressesOfHost, shared
     * by all instances.
     */
    public static boolean isFreeBsd = false;
    public static boolean isBsdCheckDone = false;
    public static boolean isOsf1 = false;
    public static boolean isOsf1CheckDone = false;
}
