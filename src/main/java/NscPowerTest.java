import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Used for Monitoring NSC Power related Metrics.
 *
 */

public class NscPowerTest extends EgSnmpGenericTest {

    /**
     * Constructor from GenericTest
     *
     * @param arg
     *            String[]
     */

    public NscPowerTest(String[] arg) {
        super(arg);
        setMeasureCount(1);

        this.snmpPortNo = getValueForParam("snmpPort");
        this.snmpVersion = getValueForParam("snmpVersion");
        this.community = getValueForParam("snmpCommunity");

        needAgentlessDD = true;
        isDynamicInfoTest = true;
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
        Hashtable powerValueTab = null;
        Hashtable powerNameTab = null;
        ArrayList aList = null;
        // Indexies Should Be Integers But OID Strings
        String index = "";
        String info = "";
        String stat = "";
        // These are three columns of one table joined on the row index, with status in .2 and name
        // in .3. Each index in the first column is expected in both others.
        tempTab = getMeasure(".1.3.6.1.4.1.3224.21.1.1.1");
        powerValueTab = getMeasure(".1.3.6.1.4.1.3224.21.1.1.2");
        powerNameTab = getMeasure(".1.3.6.1.4.1.3224.21.1.1.3");

        Enumeration enume = tempTab.keys();
        while (enume.hasMoreElements()) {
            aList = new ArrayList();
            index = (String) enume.nextElement();
            info = (String) powerNameTab.get(index);
            stat = (String) powerValueTab.get(index);
            if (stat == null || info == null) {
                continue;
            }
            // Status 1 is reported as 100, while 0 and 2 keep their values. Anything else passes
            // through and must parse as a number.
            if (stat.trim().equalsIgnoreCase("0")) {
                stat = "0";
            } else if (stat.trim().equalsIgnoreCase("1")) {
                stat = "100";
            } else if (stat.trim().equalsIgnoreCase("2")) {
                stat = "2";
            }

            aList.add(new Double(stat));

            System.out.println("[NscPowerTest]info:" + info + " MeasureList:" + aList);
            // The power-supply name from the table is the instance name.
            addNewMeasure(info, aList);
        }

    }

    /**
     * This Method Extracts and Stores the Values into the Hashtable Required
     * for the Test.
     */
    public Hashtable getMeasure(String OID) {
        Hashtable hTab = new Hashtable();
        // On SNMP failure an empty table is returned and no measures are added. Entries of lhs
        // beginning with "." are skipped, and the rest map to rhs at the same position.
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
