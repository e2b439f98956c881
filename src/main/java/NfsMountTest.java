import com.egurkha.util.EgUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

/**
 *
 * Checks the NFS Mount points on the system and reports on their space usage
 * Commands Used : mount, df -k
 *
 * Measures <Br>
 *
 * 1. Availability <br>
 * 2. Capacity MB <br>
 * 3. Used Space MB <br>
 * 4. Free Space MB <br>
 * 5. Percent Used <br>
 *
 */

public class NfsMountTest extends GenericTest {

    /**
     * Per mount point: availability, capacity MB, used MB, free MB, percent used.
     */
    private static final int numMeasures = 5;

    /**
     * Held in milliseconds once the constructor converts the "timeout" parameter.
     */
    private long commandTimeOut = 30;

    private ArrayList<String> aListExcludesNfs = new ArrayList<String>();

    private String strReportByFS = null;
    private String mount = "/bin/mount";

    /**
     * Nfs Test Constructor
     *
     * @param args
     */
    public NfsMountTest(String[] args) {
        super(args);
        setMeasureCount(numMeasures);
        isNewDynamicInfoTest = true;

        // Reading the Maximum Time After Which the Command Should Be Terminated
        // if Still Not Completed
        String commandTimeOutStr = getValueForParam("timeout");

        isDynamicInfoTest = true;
        try {
            // The parameter is in seconds, so 45 becomes 45000 ms. A missing or non-numeric value
            // falls back to 30000 ms.
            commandTimeOut = Integer.parseInt(commandTimeOutStr);
            commandTimeOut = commandTimeOut * 1000;
        } catch (Exception e) {
            commandTimeOut = 30000L;
        }

        // Interested In What Kind of Ids Are to Be Excluded
        String excludesNfs = getValueForParam("exclude_file_systems");
        // A comma-separated list whose entries are trimmed, and "none" disables exclusion. A
        // leading or trailing * makes an entry a substring match in isExcludeNFS.
        if (excludesNfs != null && !excludesNfs.equalsIgnoreCase("none")) {
            StringTokenizer st = new StringTokenizer(excludesNfs, ",");
            while (st.hasMoreTokens()) {
                String nextNfs = st.nextToken();
                if (nextNfs != null) {
                    nextNfs = nextNfs.trim();
                    aListExcludesNfs.add(nextNfs);
                }
            }
        }

        // Report By :
        // Possible Paramaters: Remote/Local/Both
        //
        // Case Remote: Defaults to Remote Filesystem. Measures are reported
        // under the Remote Filesystem
        // Case Local : Measures are reported under the Local Mount Point
        // Case Both: Measures are reported as LocalFS(RemoteFS)
        this.strReportByFS = getValueForParam("report_By_File_system");
        // Empty, NONE and DEFAULT all mean remote. Later checks compare case-insensitively, and
        // any value other than LOCAL or BOTH behaves as remote.
        if ((strReportByFS == null) || strReportByFS.equals("") || strReportByFS.equalsIgnoreCase("NONE")
                || strReportByFS.equalsIgnoreCase("DEFAULT"))
            strReportByFS = "remote";

        // The same probe as the RPC test. A null mount makes computeMeasures return without
        // reporting.
        if (!(new File(mount).exists())) {
            // Trying to See mount is there in /sbin
            mount = new String("/sbin/mount");
            if (!(new File(mount).exists())) {
                mount = null;
                isDynamicInfoTest = true;
            }
        }
        isDynamicInfoTest = true;

    }

    /**
     * Main Measure Calculation place. Method used for Calculating the Measures
     * For This Test.
     */
    public void computeMeasures(Hashtable hTab) {

        // If No mount Then just Returns
        if (mount == null)
            return;

        // Report Field
        String nfsId = "";
        String localNFSId = "";
        // InstanceField
        String instanceField = null;

        Object dfTmpRh = null;
        Object mountTmpRh = null;

        ArrayList aList = null;

        String dfCommand = null;
        String mountCommand = "";
        // Listing the NFS Mount Points through the mount Command
        mountCommand = mount + " -t nfs,nfs2,nfs3,nfs4";

        ArrayList mountCmdRh = EgUtilities.createInstance().getExecOutputLines(mountCommand);
        // Reporting null with errorMsg set marks the whole poll as failed. This is distinct from
        // the per-mount default row used when df gives nothing.
        if (mountCmdRh == null || mountCmdRh.size() < 2) {
            // Compute Measures Called without Error, So Reporting Error. This
            // Notifies That
            // There is No Out From the Commands. This is Different from No Data
            // Case
            addNewMeasure(null);
            errorMsg = new String("NfsMountTest : Unable to execute \"/bin/mount -v\" command");
            return;
        }
        ArrayList mountCmdOut = (ArrayList) mountCmdRh.get(0);
        if (mountCmdOut == null || mountCmdOut.size() <= 0) {
            // Compute Measures Called without Error, So Reporting Error. This
            // Notifies That
            // There is No Out From the Commands. This is Different from No Data
            // Case
            addNewMeasure(null);
            errorMsg = new String("NfsMountTest : Unable to execute \"/bin/mount -v\" command");
            return;
        }

        // Parsing The NFS Mount Points. And Each Time, Checking for NFS Mount
        // points and Returns A HashMap
        HashMap nfsVsRemoteFS = getNFSNames(mountCmdOut);
        // This also triggers when every mount point was excluded or no line parsed.
        if (nfsVsRemoteFS == null || nfsVsRemoteFS.size() == 0) {
            addNewMeasure(null);
            errorMsg = new String("NfsMountTest : Unable to execute \"/bin/mount -v\" command");
            return;
        }

        // Looking Through Each Of Them for Each of Them using the df -k Command

        // Iterating Through the HashMap Keys
        Set keys = nfsVsRemoteFS.keySet();

        Iterator iter = keys.iterator();
        while (iter.hasNext()) {
            // Creating The df Command for the Given NFS
            aList = null;
            dfTmpRh = null;
            instanceField = null;
            nfsId = (String) iter.next();
            // Keys are the reported names. In every mode, instanceField ends up as the local mount
            // point, because in LOCAL mode the map value is the remote name and the key is used
            // instead.
            instanceField = (String) nfsVsRemoteFS.get(nfsId);
            if (strReportByFS.equalsIgnoreCase("LOCAL")) {
                instanceField = nfsId;
            }
            dfCommand = "df -k " + instanceField;
            aList = new ArrayList();

            // This polls every 250 ms until the thread reports done, so mount points are checked
            // strictly one after another.
            TimeExecThread timeExecTh = new TimeExecThread(dfCommand, commandTimeOut);

            while (true) {
                if (timeExecTh.isDone() == true) {
                    break;
                } else {
                    try {
                        Thread.currentThread().sleep(250);
                    } catch (Exception ex) {
                    }
                }
            }

            dfTmpRh = timeExecTh.getOutput();
            // Default row: availability 0 and -5 for the other four measures. The same shape is
            // used everywhere no data is available.
            if (dfTmpRh == null || ((ArrayList) dfTmpRh).size() < 2) {
                // No Usable Output From the df Command, So Reporting
                // Default Values For This NFS
                aList.add(new Double(0));
                aList.add(new Double(-5));
                aList.add(new Double(-5));
                aList.add(new Double(-5));
                aList.add(new Double(-5));
                addNewMeasure(nfsId, aList);
                continue;
            }

            ArrayList dfTmpRhArrayList = (ArrayList) dfTmpRh;
            ArrayList dfCmdOut = (ArrayList) dfTmpRhArrayList.get(0);
            if (dfCmdOut == null || dfCmdOut.size() == 0) {

                aList.add(new Double(0));
                aList.add(new Double(-5));
                aList.add(new Double(-5));
                aList.add(new Double(-5));
                aList.add(new Double(-5));
                addNewMeasure(nfsId, aList);
                continue;
            }

            // Out From the dfcommand Is :
            // Filesystem 1024-blocks Used Available Capacity Mounted on
            // /dev/hda7 10297176 8829156 965208 91% /home
            // can be run - AND - has echoed some output
            aList = parseOutput(dfCmdOut);

            addNewMeasure(nfsId, aList);

        }

    }

    /**
     * Turns df -k lines into measure values. Headers and lines with fewer than five tokens are
     * skipped, and any line that parses appends five values.
     */
    public ArrayList parseOutput(ArrayList dfCmdOut) {

        ArrayList retArray = new ArrayList();

        String mountedOnTkn = "";
        String typeTkn = "";
        String nfsTkn = "";

        if (dfCmdOut == null || dfCmdOut.size() == 0) {
            retArray.add(new Double(0));
            retArray.add(new Double(-5));
            retArray.add(new Double(-5));
            retArray.add(new Double(-5));
            retArray.add(new Double(-5));
            return retArray;
        }

        for (int index = 0; index < dfCmdOut.size(); index++) {
            String perLine = "";
            double totalSpace = 0d;
            double usedSpace = -5d;
            double percentFree = -5d;
            double availableSpace = 0d;

            perLine = (String) dfCmdOut.get(index);

            if (perLine.startsWith("Filesystem"))
                continue;

            StringTokenizer perLineSt = new StringTokenizer(perLine);

            if (perLineSt.countTokens() < 5) {
                continue;
            }

            // A Wrapped df Line Has No Filesystem Column
            if (perLineSt.countTokens() == 6)
                perLineSt.nextToken();

            // This skips the 1024-blocks column. In "/dev/hda7 10297176 8829156 965208 91% /home"
            // the used value read next is 8829156 and the available value is 965208.
            perLineSt.nextToken();
            try {
                double u, a;

                u = Double.parseDouble(perLineSt.nextToken().trim());
                a = Double.parseDouble(perLineSt.nextToken().trim());

                usedSpace = u;
                availableSpace = a;
            } catch (Exception e) {
                continue;
            }

            // Capacity and mount point are discarded. The five-token check guarantees both are
            // present.
            perLineSt.nextToken();
            perLineSt.nextToken();

            if (usedSpace < 0 || availableSpace < 0) {
                retArray.add(new Double(0));
                retArray.add(new Double(-5));
                retArray.add(new Double(-5));
                retArray.add(new Double(-5));
                retArray.add(new Double(-5));
            } else {

                // Capacity is used plus available, not the blocks column. In the example, 9794364
                // KB gives 9564.8 MB capacity and about 90.1 percent used; percentFree holds this
                // used percentage.
                totalSpace = usedSpace + availableSpace;

                if (totalSpace > 0 && usedSpace >= 0)
                    percentFree = usedSpace * 100 / totalSpace;

                if (percentFree > 100)
                    percentFree = 100;

                if (totalSpace > 0)
                    totalSpace = totalSpace / 1024;

                if (usedSpace > 0)
                    usedSpace = usedSpace / 1024;

                if (availableSpace > 0)
                    availableSpace = availableSpace / 1024;

                // Availability is 100 for any line that parsed.
                retArray.add(new Double(100));
                retArray.add(new Double(totalSpace));
                retArray.add(new Double(usedSpace));
                retArray.add(new Double(availableSpace));
                retArray.add(new Double(percentFree));
            }
        }// Eof For

        // No data line parsed, so the single default row is reported instead.
        if (retArray == null || retArray.size() == 0) {
            retArray.add(new Double(0));
            retArray.add(new Double(-5));
            retArray.add(new Double(-5));
            retArray.add(new Double(-5));
            retArray.add(new Double(-5));
        }
        return retArray;
    }

    /**
     * Maps report name to the other side of the mount, keyed by mode: LOCAL gives local to remote,
     * BOTH gives "local(remote)" to local, and remote mode gives remote to local. A later
     * duplicate key overwrites an earlier one. An exception on any line returns null for the whole
     * list.
     */
    public HashMap getNFSNames(ArrayList mountCmdOut) {

        HashMap nfsVsRemoteFSMap = new HashMap();

        try {
            if (mountCmdOut == null || mountCmdOut.size() == 0)
                return null;

            for (int index = 0; index < mountCmdOut.size(); index++) {

                String mountLine = "";
                String remoteFS = "";
                String localFS = "";

                mountLine = (String) mountCmdOut.get(index);
                if (mountLine != null && mountLine.indexOf(" on") > -1) {
                    remoteFS = mountLine.substring(0, mountLine.indexOf(" on"));
                    localFS = mountLine.substring(mountLine.indexOf(" on ") + " on ".length(),
                            mountLine.indexOf(" type"));

                    remoteFS = remoteFS.trim();
                    localFS = localFS.trim();
                    if (isExcludeNFS(remoteFS, localFS)) {
                        continue;
                    }

                    if (strReportByFS.equalsIgnoreCase("LOCAL")) {

                        nfsVsRemoteFSMap.put(localFS, remoteFS);

                    }
                    // IF BOTH HAS BEEN SPECIFIED
                    else if (strReportByFS.equalsIgnoreCase("BOTH")) {
                        nfsVsRemoteFSMap.put(localFS + "(" + remoteFS + ")", localFS);
                    } else {
                        nfsVsRemoteFSMap.put(remoteFS, localFS);
                    }

                }

            }
            return nfsVsRemoteFSMap;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * A pattern with a leading or trailing * matches as a substring of either path, so "*home"
     * matches "/export/home1". Without a *, the pattern must equal one of the paths exactly.
     */
    public boolean isExcludeNFS(String remotEFS, String localFS) {
        String tmpStr = "";
        try {
            if (aListExcludesNfs == null || aListExcludesNfs.size() == 0)
                return false;
            for (int i = 0; i < aListExcludesNfs.size(); i++) {

                tmpStr = "";
                tmpStr = (String) aListExcludesNfs.get(i);

                if (tmpStr.startsWith("*") || tmpStr.endsWith("*")) {

                    if (tmpStr.startsWith("*"))
                        tmpStr = tmpStr.substring(1);
                    if (tmpStr.endsWith("*"))
                        tmpStr = tmpStr.substring(0, tmpStr.length() - 1);

                    if (remotEFS.indexOf(tmpStr) > -1 || localFS.indexOf(tmpStr) > -1)
                        return true;
                } else {
                    if (remotEFS.equals(tmpStr) || localFS.equals(tmpStr))
                        return true;
                }
            }
            return false;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Just for Testing Purpose
     */
    public static void main(String[] args) {
        // This runs a single poll with the given parameters.
        NfsMountTest nfsTest = new NfsMountTest(args);
        Hashtable hT = new Hashtable();
        nfsTest.computeMeasures(hT);
    }
}
