import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Used for Monitoring NSC Temperature related Metrics.
 *
 */

public class NscTempTest extends EgSnmpGenericTest {

    /**
     * Constructor from GenericTest
     *
     * @param arg
     *            String[]
     */

    public NscTempTest(String[] arg) {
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
        Hashtable tempReadingTab = null;
        Hashtable tempNameTab = null;
        ArrayList aList = null;
        // Indexies Should Be Integers But OID Strings
        String index = "";
        String info = "";
        String stat = "";
        // The reading is in column .3 and the name in column .4, joined on the index taken from
        // the first column.
        tempTab = getMeasure(".1.3.6.1.4.1.3224.21.4.1.1");
        tempReadingTab = getMeasure(".1.3.6.1.4.1.3224.21.4.1.3");
        tempNameTab = getMeasure(".1.3.6.1.4.1.3224.21.4.1.4");

        Enumeration enume = tempTab.keys();
        while (enume.hasMoreElements()) {
            index = (String) enume.nextElement();
            stat = (String) tempReadingTab.get(index);
            info = (String) tempNameTab.get(index);

            aList = new ArrayList();
            // The reading is reported unchanged and must parse as a number.
            try {
                aList.add(new Double(stat));
            } catch (RuntimeException e) {
                continue;
            }

            System.out.println("[NscTempTest]infoName:" + info + " measureList:" + aList);
            // The sensor name from the table is the instance name.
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
