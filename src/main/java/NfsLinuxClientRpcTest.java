import com.egurkha.util.EgUtilities;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Reports changes in the client RPC counters from "nfsstat -c", only while /etc/mtab lists an NFS
 * mount.
 */
public class NfsLinuxClientRpcTest extends GenericTest {

    /**
     * Holds the calls, retrans and authrefrsh counters from the previous run, in that order. It is
     * emptied when nfsstat output is unusable, so the next run reports -1.
     */
    private ArrayList prevTable = new ArrayList();

    public NfsLinuxClientRpcTest(String[] args) {
        super(args);
        isDynamicInfoTest = true;
    }

    /**
     * This method computes the test measures.
     */
    public void computeMeasures(Hashtable measures) {
        try {
            ArrayList list = getNfsDirs();
            // With no NFS mount nothing is reported and prevTable is kept as it is.
            if (list == null || list.size() == 0) {
                System.out.println("[NfsLinuxClientRpcTest] there is no nfs directory. so it will return !!!");
                return; 
            }
            ArrayList result = EgUtilities.createInstance().getExecOutputLines("nfsstat -c");
            if (result == null || result.size() < 2) {
                prevTable = new ArrayList();
                return;
            }
            ArrayList data = (ArrayList) result.get(0);
            if (data == null || data.size() < 3) {
                prevTable = new ArrayList();
                return;
            }
            // The third output line holds the counters, "calls retrans authrefrsh": Linux counts no
            // RPC timeouts there, so timeouts stay -5. A missing or non-numeric token throws, is
            // caught below, and prevTable keeps its old values.
            String dataLine = (String) data.get(2);
            if (dataLine == null || dataLine.equals("")) {
                prevTable = new ArrayList();
                return;
            }

            double prevcalls = -1.0;
            double prevretrans = -1.0;
            double prevtimeouts = -1.0;
            double callspersec = -5.0;
            double retransspersec = -5.0;
            double timeoutspersec = -5.0;
            double percent = -5.0;

            if (prevTable != null && prevTable.size() >= 3) {
                prevcalls = ((Double) prevTable.get(0)).doubleValue();
                prevretrans = ((Double) prevTable.get(1)).doubleValue();
                prevtimeouts = ((Double) prevTable.get(2)).doubleValue();
            }

            StringTokenizer st = new StringTokenizer(dataLine, " ");
            double call = Double.parseDouble(st.nextToken().trim());
            double retrans = Double.parseDouble(st.nextToken().trim());
            double timeout = Double.parseDouble(st.nextToken().trim());
            prevTable = new ArrayList();
            prevTable.add(new Double(call));
            prevTable.add(new Double(retrans));
            prevTable.add(new Double(timeout));

            // Values are differences between runs, not divided by time. Example: 1000 calls before
            // and 1250 now gives 250. Without a previous sample the value is -1.
            if (timeSinceLastTest < 0.0 || prevcalls < 0.0) {
                callspersec = -1;
            } else {
                callspersec = (call - prevcalls);
            }
            if (timeSinceLastTest < 0.0 || prevretrans < 0.0) {
                retransspersec = -1;
            } else {
                retransspersec = (retrans - prevretrans);
            }
            if (timeSinceLastTest < 0.0 || prevcalls < 0.0 || prevretrans < 0.0) {
                percent = -1.0;
            } else {
                // Example: 5 retrans out of 250 calls gives 2.0. A zero call delta with retrans
                // above zero gives Infinity and with no retrans gives NaN; both become -5.0 below.
                // Any other value above 100 is capped at 100.
                percent = (retransspersec / callspersec) * 100.0;
            }
            if (percent > (double) 999999999999999.0 || Double.isNaN(percent))
                percent = -5.0;
            else if (percent > 100.0)
                percent = 100.0;

			ArrayList measureList = new ArrayList();
            measureList.add(new Double(callspersec));
            measureList.add(new Double(retransspersec));
            measureList.add(new Double(timeoutspersec));
            measureList.add(new Double(percent));
            addNewMeasure(measureList);
           
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Exception occured while NfsLinuxClientRpcTest compute measure calling" + e);
        }
    }


    /**
     * Returns "device?mountpoint" for each /etc/mtab line whose third field is nfs, nfs2, nfs3 or
     * nfs4 in any case. Returns null if the file cannot be read.
     */
    public ArrayList getNfsDirs() {
        String path = new String("/etc/mtab");
        try {
            BufferedReader br = new BufferedReader(new FileReader(path));
            ArrayList mtab = new ArrayList();
            if (br != null) {
                String line = "";
                while ((line = br.readLine()) != null) {
                    StringTokenizer st = new StringTokenizer(line);
                    if (st.countTokens() < 3) // invalid line
                        continue;
                    String dev = st.nextToken();
                    String name = st.nextToken();
                    String type = st.nextToken();
                    if ( type.toLowerCase().equalsIgnoreCase("nfs") || type.toLowerCase().equalsIgnoreCase("nfs2") || 
						type.toLowerCase().equalsIgnoreCase("nfs3") || type.toLowerCase().equalsIgnoreCase("nfs4")) {
                        	mtab.add(dev + "?" + name);
					}
                } // while
                try {
                    br.close();
                } catch (Exception e) {
                    ;
                }
            }
            return mtab;
        } catch (Exception e) {
            return null;
        }
    }

} // class definition
