/*
 * Reports capacity figures for each volume group of a Virtual I/O Server. computeMeasures first
 * calls collectMeasures, then reads the stored ":VirtualIOServer" output from measureHashTable and
 * takes the server link from its parsed "entry" items. It fetches that link plus "/VolumeGroup"
 * through getCommandExec, using the stored access token, and adds one five-value row per group.
 * Any missing or empty step ends the run without measures, and exceptions are only printed.
 */
import com.eg.EgLangInfo;

import java.util.ArrayList;
import java.util.Hashtable;

/*
 * This class is for VIO Storage test
 */
public class VIOStorageTest extends HMCpSeriesTestBase {

     public VIOStorageTest(String[] args) {
        super(args);
        setMeasureCount(measureCount); 
    }   

    @Override
    public void computeMeasures(Hashtable hashTable) {
        try {
            collectMeasures();
            // Checked right after collectMeasures. Without the reportingName + ":VirtualIOServer"
            // entry there is nothing to query, so the run ends.
            if((measureHashTable == null) || (measureHashTable.size() == 0)
                || !(measureHashTable.containsKey(reportingName + ":VirtualIOServer"))) { 
                    if (isDebugOn) {
                        System.out.println("[VIOStorageTest] measureHashTable is null and return the hashtable");
                    }
                    return;
            }
            String volGrpUrl = (String) measureHashTable.get(reportingName + ":VirtualIOServer");
            if((volGrpUrl == null) || (volGrpUrl.trim().length() == 0)) {
                if (isDebugOn) {
                    System.out.println("[VIOStorageTest] vioserver output is empty so test is not running !!!");
                }
                return;
            }
            // Each item is cast to a Hashtable and probed by key below.
            ArrayList volGrpUrl_ar = parsingValues(volGrpUrl, "entry");
            if ((volGrpUrl_ar == null) || (volGrpUrl_ar.size() == 0)) {               
                return;
            }
            Hashtable list = null;
            int volGrpUrl_ar_size = volGrpUrl_ar.size();
            String mesval = null;
            String groupName = "";
            String authTokenKey = "";
            // take the Virtual I/O Server link from the parsed entries
            for (int i = 0; i < volGrpUrl_ar_size; i++) {
                list = (Hashtable) volGrpUrl_ar.get(i);
                if (list == null || list.size() == 0) continue;
                if (list.containsKey("link:href")) {
                    mesval = (String) list.get("link:href");
                    groupName = mesval;
                }
            }
            // If no token is stored, authTokenKey stays empty and the request is still made with
            // it.
            if (measureHashTable != null && measureHashTable.containsKey(reportingName + ":AccessToken")) {
                authTokenKey = (String) measureHashTable.get(reportingName + ":AccessToken");
            }
            if (groupName == null || groupName.trim().length() == 0) {               
                return;
            }
            //Полный путь к volume server на который будем задавать запросы
            String getVolGrpUrl = groupName + "/VolumeGroup";
            String volGrpOutput = getCommandExec(getVolGrpUrl, authTokenKey);
            if((volGrpOutput == null) || (volGrpOutput.trim().length() == 0)) {
                if (isDebugOn) {
                    System.out.println("[VIOStorageTest] VolumeGroup Output is empty so test is not running !!!");
                }
                return;
            }
            ArrayList objtList = parsingValues(volGrpOutput, "entry");
            if ((objtList == null) || (objtList.size() == 0)) {               
                return;
            }
            ArrayList measureList = null;
            int objtListSize = objtList.size();
            double status, ptotalfrees, pisds, pusedpct, pfreepct;
            // All values are reset on each pass, so one group's figures never carry into the next.
            // Here status holds GroupCapacity and ptotalfrees holds AvailableSize.
            for (int i = 0; i < objtListSize; i++) {
                groupName = "";
                status = 0;
                ptotalfrees = 0; 
                pisds = 0;
                pusedpct = 0;
                pfreepct = 0; 
                Hashtable objValues = (Hashtable) objtList.get(i);
                if(objValues == null || objValues.size() == 0) continue;
                // A group with a blank name is skipped, but one with no GroupName key at all is
                // still reported under an empty name.
                if(objValues.containsKey("VolumeGroup:VolumeGroup:GroupName")) {
                    groupName = (String) objValues.get("VolumeGroup:VolumeGroup:GroupName");
                    if(groupName == null || groupName.trim().length() == 0) continue;
                }
                // Values are trimmed before parsing; absent or blank ones stay 0.
                if(objValues.containsKey("VolumeGroup:VolumeGroup:AvailableSize")) {
                    String openfrs_str = (String) objValues.get("VolumeGroup:VolumeGroup:AvailableSize");
                    if(openfrs_str != null && openfrs_str.trim().length() > 0) {
                        openfrs_str = openfrs_str.trim();
                        ptotalfrees = EgLangInfo.getDoubleValue(openfrs_str);
                    }
                }
                if(objValues.containsKey("VolumeGroup:VolumeGroup:GroupCapacity")) {
                    String openfrs_str = (String) objValues.get("VolumeGroup:VolumeGroup:GroupCapacity");
                    if(openfrs_str != null && openfrs_str.trim().length() > 0) {
                        openfrs_str = openfrs_str.trim();
                        status = EgLangInfo.getDoubleValue(openfrs_str);
                    }
                }
                // The percentages need capacity > 0 to avoid dividing by zero; with zero capacity
                // the used size and both percentages stay 0. Example: capacity 500 and available
                // 125 give used 375, used 75 % and free 25 %.
                if(status > 0) {
                    pisds = status - ptotalfrees;
                    pusedpct = ((pisds)/status)*100;
                    pfreepct = ((ptotalfrees)/status)*100;
                }
                // Row order: capacity, available, used, used percent, free percent.
                measureList = new ArrayList();
                measureList.add(new Double(status));
                measureList.add(new Double(ptotalfrees));
                measureList.add(new Double(pisds));
                measureList.add(new Double(pusedpct));
                measureList.add(new Double(pfreepct));
                if(isDebugOn) {
                    System.out.println("[VIOStorageTest] group_name => " + groupName + " measureList => " + measureList);
                }
                addNewMeasure(groupName, measureList);
            }
        } catch (Exception excp) {
            // An exception ends the loop, so groups after the failing one are not reported in this
            // run.
            excp.printStackTrace();
        }
    }  
}
