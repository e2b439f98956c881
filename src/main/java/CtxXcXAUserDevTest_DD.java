/*
 * Writes one drill-down line for each session in a category, using the lists that
 * CtxXcXAUserDevTest.computeMeasures stored in ddHash, then uploads those lines. Num_sessions_dd
 * takes the category from ddvalue, so it finds data only after the test has filled ddHash.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class CtxXcXAUserDevTest_DD extends EgTest_DD{
    boolean uploadStatus=false;

    public CtxXcXAUserDevTest_DD(String category) {
        super(category);
    }

    public void Num_sessions_dd(String dddefnname, String ddname, String ddparam, String dpcid, String nodeid, String recordCreationTime, String ddvalue, String categoryHeader, String globalHeader, String cacheTime, EgTest test) 
    {
        CtxXcXAUserDevTest thisTestObj = (CtxXcXAUserDevTest) test;
        Hashtable ddHash=thisTestObj.ddHash;

        if ( ddHash==null || ddHash.size()==0)
            return;

        String name=ddvalue;

        // A leading plus is dropped, so "+Unknown" looks up the "Unknown" category; values without
        // it are used unchanged.
        if ( name.startsWith("+"))
           name=name.substring(1);

        ArrayList dataLines=(ArrayList)ddHash.get(name);

        if ( dataLines==null || dataLines.size()==0) return;

        int intCnt=dataLines.size();
        ArrayList eachList=null;

        //user,session type,session ID,published name,client address,client name,client ver,client h/w id,client product name
        String username="";
        String sesType="";
        String sesKey="";
        String sesName="";
        String clientAddress="";
        String clientName="";
        String clientVer="";
        String clientHardwareID="";
        String clientProductID="";
    
        for ( int i=0; i < intCnt; i++) {
                
            eachList=(ArrayList)dataLines.get(i);
            // Lists shorter than the nine elements that computeMeasures writes are skipped.
            if (eachList==null || eachList.size()<9) continue;
            username=(String)eachList.get(0);
            sesType=(String)eachList.get(1);
            sesKey=(String)eachList.get(2);
            sesName=(String)eachList.get(3);
            clientAddress=(String)eachList.get(4);
            clientName=(String)eachList.get(5);
            clientVer=(String)eachList.get(6);
            clientHardwareID=(String)eachList.get(7);
            clientProductID=(String)eachList.get(8);
            
            // Fields are reordered from storage: host, user, second element, session ID, client
            // name, version, address, hardware ID, product name, and published name last.
            addLine(thisTestObj.targetHost+fieldSep
                    +username+fieldSep
                    +sesType+fieldSep
                    +sesKey+fieldSep
                    +clientName+fieldSep
                    +clientVer+fieldSep
                    +clientAddress+fieldSep
                    +clientHardwareID+fieldSep
                    +clientProductID+fieldSep
                    +sesName);
        }
        
        try {
			// The upload runs even when every list was skipped; a failure is only logged, and
			// uploadStatus keeps its earlier value.
			uploadStatus=uploadResults(
				dddefnname,
				ddname,
				dpcid,
				nodeid,
				recordCreationTime,
				ddvalue,
				categoryHeader,
				globalHeader,
				cacheTime);
        }
        catch (Exception e) {
			logToErrorFile("Error","Exception while uploading");
		}
    }
}
