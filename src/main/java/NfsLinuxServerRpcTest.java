import com.egurkha.util.EgUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Monitor Used to Get the Metrics Related to the RPC on Linux Nfs Server. <BR>
 * The statistics gets by Nfsstat -s < BR>
 *
 * Measures <Br>
 *
 * 1. Total number of calls into the RPC <BR>
 * 2. Bad Authentication Count <BR>
 * 3. Bad Client Count <BR>
 * 4. NFS V2 RPC Call Count <BR>
 * 5. NFS V3 RPC Call Count <BR>
 * 6. Bad Authentication % of Total <BR>
 * 7. Bad Client % of Total <BR>
 * 8. NFS V2 % RPC Calls of Total <BR>
 * 9. NFS V3 % RPC Calls of Total <BR>
 *
 *
 */

public class NfsLinuxServerRpcTest extends GenericTest {
    /**
     * Raw counters from the last successful poll, in the order total, bad auth, bad client, NFS
     * V2, NFS V3. Emptying it on a failed read makes the next poll report -1 deltas rather than a
     * delta spanning the gap.
     */
    private ArrayList prevTable = new ArrayList();
    private String mount = "/bin/mount";

    /**
     * New NfsLinuxServerRpc Test Constructor
     * 
     * @param args
     */
    public NfsLinuxServerRpcTest(String[] args) {
        super(args);
        isNewDynamicInfoTest = true;
        try {

            if (!(new File(mount).exists())) {
                // Trying to See mount is there in /sbin
                mount = new String("/sbin/mount");
                if (!(new File(mount).exists())) {
                    mount = null;
                    isNewDynamicInfoTest = true;
                }
            }
            isNewDynamicInfoTest = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Main Measure Calculation place. Method used for Calculating the measures
     * for NfsLinuxServerRpcTest test.
     */
    public void computeMeasures(Hashtable hTab) {
        try {
            // Null means neither /bin/mount nor /sbin/mount existed when the test was built, so no
            // measures are reported.
            if (mount == null)
                return;
            ArrayList aList = EgUtilities.createInstance().getExecOutputLines("nfsstat -s");
            // The first entry holds the output lines, and at least two entries are required. Any
            // failure here clears the baseline.
            if (aList == null || aList.size() < 2) {
                prevTable = new ArrayList();
                return;
            }
            // ............. Extracting Values of Interest ...........................
            ArrayList aList2 = (ArrayList) aList.get(0);
            if (aList2 == null || aList2.size() < 3) {
                prevTable = new ArrayList();
                return;
            }
            // The third output line is taken as the RPC counter row.
            String rpcStr = (String) aList2.get(2);
            if (rpcStr == null || rpcStr.equals("")) {
                prevTable = new ArrayList();
                return;
            }

            double totalCallCnt = -1, badAuthCnt = -1;
            double badClntCnt = -1, nfsV2CallCnt = -1, nfsV3CallCnt = -1;
            double badAuthPct = -5, badClntPct = -5;
            double nfsV2Pct = -5, nfsV3Pct = -5;

            double prevTotalCallCnt = -1, prevbadAuthCnt = -1;
            double prevbadClntCnt = -1, prevnfsV2CallCnt = -1, prevnfsV3CallCnt = -1;

            System.out.println("[NfsLinuxServerRpcTest] Prevous List :" + prevTable);
            // A baseline is used only when exactly five values were stored. Otherwise every
            // previous value stays -1, which forces each delta to -1.
            if (prevTable != null && prevTable.size() == 5) {
                prevTotalCallCnt = ((Double) prevTable.get(0)).doubleValue();
                prevbadAuthCnt = ((Double) prevTable.get(1)).doubleValue();
                prevbadClntCnt = ((Double) prevTable.get(2)).doubleValue();
                prevnfsV2CallCnt = ((Double) prevTable.get(3)).doubleValue();
                prevnfsV3CallCnt = ((Double) prevTable.get(4)).doubleValue();
            }

            // The row is "calls badcalls badfmt badauth badclnt"; the V2 and V3 calls are the sums
            // of the "Server nfs v2:" and "Server nfs v3:" tables. Fewer than five tokens throws
            // before the baseline is replaced, so the old baseline survives.
            StringTokenizer st = new StringTokenizer(rpcStr, " ");

            totalCallCnt = Double.parseDouble(st.nextToken().trim());
            st.nextToken();
            st.nextToken();
            badAuthCnt = Double.parseDouble(st.nextToken().trim());
            badClntCnt = Double.parseDouble(st.nextToken().trim());
            nfsV2CallCnt = callCount(aList2, "Server nfs v2:");
            nfsV3CallCnt = callCount(aList2, "Server nfs v3:");

            // The current counters become the next baseline before deltas are computed, even when
            // this poll's deltas end up as -1.
            prevTable = new ArrayList();
            prevTable.add(new Double(totalCallCnt));
            prevTable.add(new Double(badAuthCnt));
            prevTable.add(new Double(badClntCnt));
            prevTable.add(new Double(nfsV2CallCnt));
            prevTable.add(new Double(nfsV3CallCnt));

            System.out.println("[NfsLinuxServerRpcTest] Current List :" + prevTable);

            // For example, a previous total of 1000 and a current total of 1250 gives 250 calls in
            // the interval.
            double totalCallCntDiff = (timeSinceLastTest < 0 || prevTotalCallCnt < 0) ? -1
                    : (totalCallCnt - prevTotalCallCnt);
            double badAuthCntDiff = (timeSinceLastTest < 0 || prevbadAuthCnt < 0) ? -1 : (badAuthCnt - prevbadAuthCnt);
            double badClntCntDiff = (timeSinceLastTest < 0 || prevbadClntCnt < 0) ? -1 : (badClntCnt - prevbadClntCnt);
            double nfsV2CallCntDiff = (timeSinceLastTest < 0 || prevnfsV2CallCnt < 0) ? -1
                    : (nfsV2CallCnt - prevnfsV2CallCnt);
            double nfsV3CallCntDiff = (timeSinceLastTest < 0 || prevnfsV3CallCnt < 0) ? -1
                    : (nfsV3CallCnt - prevnfsV3CallCnt);

            // Each counter is taken as a share of the interval's total calls. For example, 5 bad
            // auths out of 250 calls gives 2.0.
            badAuthPct = (timeSinceLastTest < 0 || totalCallCntDiff < 0) ? -1 : ((badAuthCntDiff / totalCallCntDiff) * 100);
            badClntPct = (timeSinceLastTest < 0 || totalCallCntDiff < 0) ? -1 : ((badClntCntDiff / totalCallCntDiff) * 100);
            nfsV2Pct = (timeSinceLastTest < 0 || totalCallCntDiff < 0) ? -1 : ((nfsV2CallCntDiff / totalCallCntDiff) * 100);
            nfsV3Pct = (timeSinceLastTest < 0 || totalCallCntDiff < 0) ? -1 : ((nfsV3CallCntDiff / totalCallCntDiff) * 100);

            // A zero total-call delta yields Infinity with a nonzero numerator and NaN with a zero
            // one; both become -5. Other values above 100 are capped at 100.
            if (badAuthPct > 999999999999999L || Double.isNaN(badAuthPct))
                badAuthPct = -5;
            else if (badAuthPct > 100)
                badAuthPct = 100;
            if (badClntPct > 999999999999999L || Double.isNaN(badClntPct))
                badClntPct = -5;
            else if (badClntPct > 100)
                badClntPct = 100;
            if (nfsV2Pct > 999999999999999L || Double.isNaN(nfsV2Pct))
                nfsV2Pct = -5;
            else if (nfsV2Pct > 100)
                nfsV2Pct = 100;
            if (nfsV3Pct > 999999999999999L || Double.isNaN(nfsV3Pct))
                nfsV3Pct = -5;
            else if (nfsV3Pct > 100)
                nfsV3Pct = 100;

            // Five deltas followed by four percentages, in the same order as the measures in the
            // class comment.
            ArrayList aList1 = new ArrayList();

            aList1.add(new Double(totalCallCntDiff));
            aList1.add(new Double(badAuthCntDiff));
            aList1.add(new Double(badClntCntDiff));
            aList1.add(new Double(nfsV2CallCntDiff));
            aList1.add(new Double(nfsV3CallCntDiff));
            aList1.add(new Double(badAuthPct));
            aList1.add(new Double(badClntPct));
            aList1.add(new Double(nfsV2Pct));
            aList1.add(new Double(nfsV3Pct));

            System.out.println("[NfsLinuxServerRpcTest] aList :" + aList1);

            addNewMeasure(aList1);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Exception occured while NfsLinuxServerRpcTest compute measure calling" + e);
        }
    }

    /**
     * The calls of one nfsstat table: the sum of the counts on its "count pct%" rows, up to the
     * blank line that ends it. nfsstat leaves out a version without calls, so that gives 0.
     */
    private double callCount(ArrayList lines, String label) {
        double calls = 0;
        for (int i = lines.indexOf(label) + 1; i > 0 && i < lines.size() && ((String) lines.get(i)).trim().length() > 0; i++) {
            String row = (String) lines.get(i);
            if (row.indexOf('%') < 0)
                continue; // a row of call names
            StringTokenizer st = new StringTokenizer(row);
            while (st.hasMoreTokens()) {
                String tok = st.nextToken();
                if (!tok.endsWith("%"))
                    calls += Double.parseDouble(tok);
            }
        }
        return calls;
    }

}
