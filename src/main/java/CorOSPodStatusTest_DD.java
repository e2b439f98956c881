/*
 * Builds detail-diagnosis rows for pods from tables that a CorOSPodStatusTest has already filled,
 * then uploads them. Each public method casts the given test and picks one pod table: ready, total
 * or not ready. It turns that table into rows with getDDValue, adds each row through addLine and
 * then calls uploadResults. All three methods share the pod-to-IP table, which uses the same pod
 * keys as the pod tables. A missing or empty pod table returns before the upload step, but an
 * exception while building rows is printed and the upload still runs.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class CorOSPodStatusTest_DD extends EgTest_DD {
    /**
     * Result of the latest uploadResults call; each of the three methods overwrites it.
     */
    boolean uploadStatus = false;

    public CorOSPodStatusTest_DD(String name) {
        super(name);
    }

    public void Ready_pod_dd(String ddArg1, String ddArg2, String ddArg3, String ddArg4, String ddArg5, String ddArg6, String ddArg7, String ddArg8, String ddArg9, String ddArg10, EgTest egTest) {
        try {
            CorOSPodStatusTest podStatusTest = (CorOSPodStatusTest) egTest;
            Hashtable podDD = podStatusTest.ht_readyPodDD;
            Hashtable podWithIP = podStatusTest.ht_podWithIP;
            // Returning here, inside the first try, also skips the upload in the second try.
            if (podDD == null || podDD.size() == 0)
                return;
            ArrayList ddValues = getDDValue(podDD, podWithIP);
            if (ddValues != null && ddValues.size() > 0)
                for (int i = 0; i < ddValues.size(); i++)
                    addLine((String) ddValues.get(i));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        try {
            // The third argument is not passed on; the other nine go to uploadResults in the same
            // order.
            this.uploadStatus = uploadResults(ddArg1, ddArg2, ddArg4, ddArg5, ddArg6, ddArg7, ddArg8, ddArg9, ddArg10);
            if (this.uploadStatus == true);
        } catch (Exception exception) {
            exception.printStackTrace();
            logToErrorFile("Error", "Exception while uploading CorOSPodStatusTest");
        }
    }

    public void Total_pod_dd(String ddArg1, String ddArg2, String ddArg3, String ddArg4, String ddArg5, String ddArg6, String ddArg7, String ddArg8, String ddArg9, String ddArg10, EgTest egTest) {
        try {
            CorOSPodStatusTest podStatusTest = (CorOSPodStatusTest) egTest;
            // The total table is reported only when the test has set showDDFor_TotalPod; otherwise
            // nothing is added or uploaded.
            if (!podStatusTest.showDDFor_TotalPod)
                return;
            Hashtable podDD = podStatusTest.ht_totalPodDD;
            Hashtable podWithIP = podStatusTest.ht_podWithIP;
            if (podDD == null || podDD.size() == 0)
                return;
            ArrayList ddValues = getDDValue(podDD, podWithIP);
            if (ddValues != null && ddValues.size() > 0)
                for (int i = 0; i < ddValues.size(); i++)
                    addLine((String) ddValues.get(i));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        try {
            this.uploadStatus = uploadResults(ddArg1, ddArg2, ddArg4, ddArg5, ddArg6, ddArg7, ddArg8, ddArg9, ddArg10);
            if (this.uploadStatus == true);
        } catch (Exception exception) {
            exception.printStackTrace();
            logToErrorFile("Error", "Exception while uploading CorOSPodStatusTest");
        }
    }

    public void NotReady_pod_dd(String ddArg1, String ddArg2, String ddArg3, String ddArg4, String ddArg5, String ddArg6, String ddArg7, String ddArg8, String ddArg9, String ddArg10, EgTest egTest) {
        try {
            CorOSPodStatusTest podStatusTest = (CorOSPodStatusTest) egTest;
            Hashtable podDD = podStatusTest.ht_notReadyPodDD;
            Hashtable podWithIP = podStatusTest.ht_podWithIP;
            if (podDD == null || podDD.size() == 0)
                return;
            ArrayList ddValues = getDDValue(podDD, podWithIP);
            if (ddValues != null && ddValues.size() > 0)
                for (int i = 0; i < ddValues.size(); i++)
                    addLine((String) ddValues.get(i));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        try {
            this.uploadStatus = uploadResults(ddArg1, ddArg2, ddArg4, ddArg5, ddArg6, ddArg7, ddArg8, ddArg9, ddArg10);
            if (this.uploadStatus == true);
        } catch (Exception exception) {
            exception.printStackTrace();
            logToErrorFile("Error", "Exception while uploading CorOSPodStatusTest");
        }
    }

    /**
     * Makes one row per key of podDD. Each value is itself a table, read for NAME, NAMESPACE and
     * CREATED, and the IP comes from podWithIP under the same key. Any missing part shows as "-".
     * For example, a pod with NAME web, NAMESPACE default, no CREATED and no IP entry gives "web",
     * fieldSep, "default", fieldSep, "-", fieldSep, "-". Row order follows Hashtable key
     * enumeration, which has no set order.
     */
    private ArrayList getDDValue(Hashtable podDD, Hashtable podWithIP) {
        ArrayList ddValues = new ArrayList();
        try {
            if (podDD != null && podDD.size() > 0) {
                Enumeration enumeration = podDD.keys();
                while (enumeration.hasMoreElements()) {
                    String podKey = (String) enumeration.nextElement();
                    Hashtable podDetails = (Hashtable)podDD.get(podKey);
                    String name = "-";
                    String namespace = "-";
                    String created = "-";
                    String ip = "-";
                    if (podDetails != null) {
                        if (podDetails.containsKey("CREATED"))
                            created = (String)podDetails.get("CREATED");
                        if (podDetails.containsKey("NAME"))
                            name = (String)podDetails.get("NAME");
                        if (podDetails.containsKey("NAMESPACE"))
                            namespace = (String)podDetails.get("NAMESPACE");
                    }
                    if (podWithIP != null && podWithIP.containsKey(podKey))
                        ip = (String)podWithIP.get(podKey);
                    ddValues.add(name + fieldSep + namespace + fieldSep + ip + fieldSep + created);
                }
            }
        } catch (Exception exception) {}
        // On an exception the rows built so far are still returned, so the list may be partial or
        // empty but is never null.
        return ddValues;
    }

    public static void main(String[] args) {
        System.out.println("Hello World!");
    }
}
