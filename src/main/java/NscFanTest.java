import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Used for Monitoring NSC FAN related Metrics.
 *
 */

public class NscFanTest extends EgSnmpGenericTest {

    /**
     * Constructor from GenericTest
     *
     * @param arg
     *            String[]
     */

    public NscFanTest(String[] arg) {
        super(arg);
        setMeasureCount(1);

        this.snmpPortNo = getValueForParam("snmpPort");
        this.snmpVersion = getValueForParam("snmpVersion");
        this.community = getValueForParam("snmpCommunity");

        isDynamicInfoTest = true;
        needAgentlessDD = true;

    }

    /**
     * This Method Is Used to Compute the Measures for the NSC Test
     *
     * @param hTab
     *            The Table (Hashtable) in Which the Data Collected Should Be
     *            Stored.
     */
    public void computeMeasures(Hashtable hTab) {
        Hashtable tempTab = null;
        Hashtable fanValueTab = null;
        Hashtable fanNameTab = null;
        ArrayList aList = null;
        // Indexies Should Be Integers But OID Strings
        String index = "";
        String info = "";
        String stat = "";
        // These are three columns of one table joined on the row index. Every index found in the
        // first column is expected in the status and name columns too.
        tempTab = getMeasure(".1.3.6.1.4.1.3224.21.2.1.1");
        fanValueTab = getMeasure(".1.3.6.1.4.1.3224.21.2.1.2");
        fanNameTab = getMeasure(".1.3.6.1.4.1.3224.21.2.1.3");

        Enumeration enume = tempTab.keys();
        while (enume.hasMoreElements()) {
            index = (String) enume.nextElement();
            stat = (String) fanValueTab.get(index);
            info = (String) fanNameTab.get(index);
            if (stat == null || info == null) {
                continue;
            }
            // Status 1 is reported as 100 and 0 stays 0. Any other value passes through and must
            // parse as a number.
            if (stat.trim().equalsIgnoreCase("0")) {
                stat = "0";
            } else if (stat.trim().equalsIgnoreCase("1")) {
                stat = "100";
            }
            aList = new ArrayList();
            aList.add(new Double(stat));

            System.out.println("[NscFanTest]info:" + info + " measureList:" + aList);
            // The fan name from the table is the instance name.
            addNewMeasure(info, aList);
        }

    }

    /**
     * This Method Extracts and Stores the Values into the Hashtable Required
     * for the Test.
     */
    public Hashtable getMeasure(String OID) {

        Hashtable hTab = new Hashtable();
        // On SNMP failure an empty table is returned, so computeMeasures reports nothing. Entries
        // of lhs beginning with "." are skipped, and the rest become keys for the rhs value at the
        // same position.
        boolean isSnmpFlag = runSnmpCmdForOid(OID);

        String key = "";
        String value = "";

        if (isSnmpFlag) {
            for (int i = 0; i < lhs.length; i++) {
                if (!lhs[i].startsWith(".")) {
                    hTab.put(lhs[i], rhs[i]);
                }
            }
        }
        return (hTab);
    }

}
