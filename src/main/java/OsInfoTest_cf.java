/*
 * Builds the operating system information row for a host by running shell commands and adding
 * string values, in a fixed order, to a list passed to addNewMeasure. When os.name contains
 * "OpenServer", values come from uname, uname -X, uname -v and /usr/adm/messages; otherwise they
 * come from uname, the Red Hat or SuSE release file, uname -r and /proc/meminfo. Both branches add
 * eleven values, with "-" placeholders where nothing is collected, then up to four more depending
 * on measureCount, the last being the time zone from getLclTimeZone. Container apps set
 * configError, and agentless tests return without reporting.
 */
import com.egurkha.util.EgUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class OsInfoTest_cf extends GenericTest {

    EgUtilities egu = null;
    private String linuxFlavour = null;
    public OsInfoTest_cf(String[] args) {
        super(args);
        setMeasureCount(measureCount);
        egu = EgUtilities.createInstance();
        linuxFlavour = System.getProperty("os.name");
        linuxFlavour = linuxFlavour.trim();
    }

    /**
     * Uses a result only when it has at least two elements, taking the first as the output lines;
     * otherwise prints a message and returns null, so callers fall back to "-".
     */
    private ArrayList getMeasures(String command) {
        ArrayList fileRead = null;
        ArrayList temp = egu.getExecOutputLines(command);
        if (temp != null && temp.size() >= 2) {
            fileRead = (ArrayList) temp.get(0);
        } else {
            System.out.println("Cannot run the executable : " + command);
        }

        return fileRead;
    }

    @Override
    public void computeMeasures(java.util.Hashtable hash) {
        // Container apps flag a configuration error and report nothing; agentless tests return
        // without data.
        if (isContainerApp) {
            configError = true;
            return;
        }
        
        if (meAgentless) {
            return;
        }
        
        if (isContainerApp) {
            configError = true;
            return;
        }

        try {
            ArrayList measures = new ArrayList();
        
            String command = "uname";
            ArrayList temp = null;
            String value = null;
        
            // The indexOf test already covers startsWith, so any os.name containing "OpenServer"
            // takes this branch.
            if (linuxFlavour != null
                && (linuxFlavour.startsWith("OpenServer") || linuxFlavour.indexOf("OpenServer") != -1)) {
                // add OS name
                temp = getMeasures(command);
                if (temp != null && temp.size() > 0) {
                    value = (String) temp.get(0);
                } else {
                    value = "-";
                }
                measures.add(value);
        
                // add release from uname -X
                int releaseStart = measures.size();
                temp = null;
                temp = getMeasures(command + " -X");
                if (temp != null
                    && temp.size() > 0) {
                    int size = temp.size();
                    StringTokenizer st;
                    value = (String) temp.get(0);
                    for (int i = 0; i < size; i++) {
                        value = (String) temp.get(i);
                        // The third whitespace token is taken, so "Release = R1" gives "R1"; a
                        // line with fewer tokens throws and stops the test without reporting.
                        if (value.startsWith("Release")) {
                            try {
                                st = new StringTokenizer(value);
                                st.nextToken();
                                st.nextToken();
                                measures.add(st.nextToken().trim());
                                // OEM information is not collected
                                measures.add("-");
        
                                break;
                            } catch (Exception e) {
        
                                stopTest();
                                return;
                            }
                        }
        
                    }
        
                }
        
                if (measures.size() == releaseStart) {
                    measures.add("-");
                    // OEM information is not collected
                    measures.add("-");
                }
                // add kernel level
                command = "uname -v";
                value = "-";
        
                temp = null;
                temp = getMeasures(command);
                if (temp != null && temp.size() > 0) {
                    value = (String) temp.get(0);
                }
                measures.add(value);
        
                // add memory in MB
                String file = "cat /usr/adm/messages";
        
                temp = null;
                temp = getMeasures(file);
                value = "-";
                if (temp != null && temp.size() > 0) {
                    // read the first line
                    String line = (String) temp.get(0);
                    int size = temp.size();
                    String memory = null;
                    int index = -1;
                    // search for Memory information
                    for (int i = 0; i < size; i++) {
                        line = (String) temp.get(i);
                        int startIndex = -1;
                        int endIndex = -1;
                        // From a line like "mem: total = 1048576k, free = ...", the first comma
                        // field is cut after "=" with its last character dropped, giving 1048576,
                        // which is divided by 1024 and rounded to 1024 MB.
                        if (line.startsWith("mem:")) {
                            int idx = line.indexOf("total");
                            if (idx == -1) {
                                continue;
                            }
        
                            try {
                                StringTokenizer st = new StringTokenizer(line, ",");
                                memory = st.nextToken();
        
                                startIndex = memory.indexOf('=');
                                endIndex = memory.length();
                                String total = memory.substring(startIndex + 1, endIndex - 1);
        
                                total = total.trim();
                                double mem = Double.parseDouble(total);
                                mem = mem / 1024;
                                value = round(mem, 2) + " MB";
                            } catch (Exception e) {
        
                                // A parse failure stops the test, and addNewMeasure is never
                                // called for this run.
                                stopTest();
                                return;
                            }
                            break;
                        }
        
                    }
        
                }
                measures.add(value);
        
                value = "-";
                measures.add(value);
        
                value = "-";
                measures.add(value);
        
                value = "-";
                measures.add(value);
        
                value = "-";
                measures.add(value);
        
                value = "-";
                measures.add(value);
        
                value = "-";
                measures.add(value);
        	
            } else {
            // add OS name
            temp = getMeasures(command);
            value = null;
            if (temp != null && temp.size() > 0) {
                value = (String) temp.get(0);
            } else {
                value = "-";
            }
            measures.add(value);
        	
            // add linux version
            temp = null;
            // The Red Hat file is tried first and the SuSE file only if it is absent; if neither
            // exists, the version is "-".
            String ifile = "/etc/redhat-release";
            value = "-";
            if (new File(ifile).exists()) {
                // get the version from this file.
                temp = getMeasures("cat /etc/redhat-release");
                if (temp != null && temp.size() > 0) {
                    value = (String) temp.get(0);
                }
            } else {
                ifile = "/etc/SuSE-release";
                if (new File(ifile).exists()) {
                    // get the version from this file.
                    temp = getMeasures("cat /etc/SuSE-release");
                    if (temp != null && temp.size() > 0) {
                        value = (String) temp.get(0);
                    }
        
                }
            }
        
            measures.add(value);
        	
            // OEM information is not collected
            value = "-";
            measures.add(value);
        	
            // add kernel level
            value = "-";
            command = "uname -r";
            temp = null;
            temp = getMeasures(command);
            if (temp != null && temp.size() > 0) {
                value = (String) temp.get(0);
            }
            measures.add(value);
        	
            // add memory
            int index = -1;
            String file = "cat /proc/meminfo";
            temp = new ArrayList();
            temp = getMeasures(file);
            if (temp != null) {
                int size = temp.size();
                String memory = null;
        	
                for (int i = 0; i < size; i++) {
                    String line = (String) temp.get(i);
                    index = line.indexOf("MemTotal");
        	
                    // Only a line that begins with MemTotal counts: "MemTotal: 16384000 kB" gives
                    // 16384000, which divided by 1024 and rounded is 16000 MB.
                    if (index == 0) {
                        // memory found
                        StringTokenizer st = new StringTokenizer(line, ":");
                        st.nextToken();
                        memory = st.nextToken();
                        int endIndex = memory.indexOf("kB");
        	
                        String total = memory.substring(0, endIndex).trim();
        	
                        double mem = Double.parseDouble(total);
                        mem = mem / 1024;
                        String rounded = round(mem, 2);
        	
                        value = rounded + " MB";
                        break;
                    }
                }
            } else {
                value = "-";
            }
        
            measures.add(value);
        	
            value = "-";
            measures.add(value);
        	
            value = "-";
            measures.add(value);
        	
            value = "-";
            measures.add(value);
        	
            value = "-";
            measures.add(value);
        	
            value = "-";
            measures.add(value);
        	
            value = "-";
            measures.add(value);
            }
            // A null or empty zone from getLclTimeZone is reported as "-".
            String timeZone = "-";
            String systemTimeZone = getLclTimeZone();
            if (systemTimeZone != null && systemTimeZone.length() > 0) {
                timeZone = systemTimeZone;
            }
            
            // The trailing values depend on measureCount: above 11 one "-" is added, above 12 two
            // more, and above 14 the time zone, so measureCount 15 gives fifteen values with the
            // zone last.
            if (measureCount > 11) {
                measures.add("-");
                if (measureCount > 12) {
                    measures.add("-");
                    measures.add("-");
                    if (measureCount > 14) {
                        measures.add(timeZone);
                    }
                } 
            }
            // Any exception above, including a failed MemTotal parse in the second branch, skips
            // this call and is only printed.
            addNewMeasure(measures);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Tries three sources in turn and returns null if none gives a value or an exception occurs.
     */
    private String getLclTimeZone() {
        String timeZone = null;
        try {
            ArrayList info = getMeasures("timedatectl | grep 'Time zone'");
            if ((info != null) && (info.size() > 0) && (info.get(0) != null)) {
                String tz = info.get(0).toString().trim();
                int index = tz.indexOf("Time zone:");
                if (index > -1) {
                    index = tz.indexOf("(");
                    if (index > -1) {
                        // 11 is the length of "Time zone: ", so "Time zone: UTC (UTC, +0000)"
                        // gives "UTC".
                        timeZone = tz.substring(11, index).trim();
                    }
                }
            }
            
            // Uses the target of the /etc/localtime link: text after "/usr/share/zoneinfo/" (20
            // characters), so a link to /usr/share/zoneinfo/Europe/Paris gives "Europe/Paris".
            if (timeZone == null) { // try to get from localtime
                info = getMeasures("ls -l /etc/localtime");
                if ((info != null) && (info.size() > 0) && (info.get(0) != null)) {
                    String tz = info.get(0).toString().trim();
                    int index = tz.indexOf("/usr/share/zoneinfo/");
                    if (index > -1) {
                        timeZone = tz.substring(tz.indexOf("/usr/share/zoneinfo/") + 20);
                    }
                }
            }
            
            // As a last fallback, the first line of /etc/timezone is used as is.
            if (timeZone == null) { // get time zone from timezone file
                info = getMeasures("cat /etc/timezone");
                if ((info != null) && (info.size() > 0)) {
                    timeZone = info.get(0).toString().trim();
                }
            }
        } catch (Exception e) {
        }
        
        
        return timeZone;
    }
    
    /**
     * Builds the test from the command-line arguments and runs one collection with an empty table.
     */
    public static void main(String args[]) throws Exception {

        java.util.Hashtable hash = new java.util.Hashtable();
        new OsInfoTest_cf(args).computeMeasures(hash);
    }
}
