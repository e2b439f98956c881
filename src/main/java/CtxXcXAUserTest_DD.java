/*
 * Builds drill-down lines for a CtxXcXAUserTest in one fixed 29-field layout and uploads them.
 * No_of_sessions_dd writes one row per session list stored under the ddvalue name in
 * userProcessDetailsHash. It adds client details from sessionDetailsHash and a session name from
 * sessionIDWithSessionNameHash. Connection_strength_dd writes a single row from the six values in
 * cqiHash and turns status codes into words through getConnectionStatus. Fields a method has no
 * value for are filled with "-" or "-5", so both row kinds line up column by column.
 */
import com.eg.EgLangInfo;

import java.util.ArrayList;
import java.util.Hashtable;

public class CtxXcXAUserTest_DD extends EgTest_DD{
    private CtxXcXAUserTest testObj =null;
    boolean uploadStatus=false;

    public CtxXcXAUserTest_DD(String category) {
            super(category);
    }

    public void No_of_sessions_dd(String dddefnname, String ddname, String ddparam, String dpcid, String nodeid, String recordCreationTime, String ddvalue, String categoryHeader, String globalHeader, String cacheTime, EgTest test) 
    {
        testObj = (CtxXcXAUserTest) test;
        // The first character of ddvalue is always dropped, so "+alice" becomes "alice".
        String name=ddvalue.substring(1,ddvalue.length());

        //Use userProcessDetailsHash to populate
        //each machine name while iterating main hash
        Hashtable hash=testObj.userProcessDetailsHash;

        // An empty or missing table, or no lists under this name, ends the call without an upload.
        if ( hash==null || hash.size()==0) return;

        ArrayList arrList=(ArrayList)hash.get(name);

        if ( arrList==null || arrList.size()==0 ) return;

        int intCnt=arrList.size();
        ArrayList eachList=null;
            
        // -5.0 is the placeholder; ctxOnShadow through maxWorkingSet, minBWValue and maxBW are
        // never reassigned and print as "-5.0".
        double type=-5.0D;
        double idle=-5.0D;
        double ctxSts=-5.0D;
        double ctxOnDesktop=-5.0D;
        double ctxOnShadow=-5.0D;
        double maxOSMem=-5.0D;
        double maxPageLearningMem=-5.0D;
        double oldMemPerNICA=-5.0D;
        double maxWorkingSet=-5.0D;
        double minBWValue=-5.0D;
        double maxBW=-5.0D;

        //Hashtable containing session ID with (Client Name, Client IP Address, 
        //gen info session name, gen info session id) as ArrayList
        Hashtable sesHash=testObj.sessionDetailsHash;
        ArrayList genInfo=null;
        String clientName="-";
        String clientIPAddr="-";
        String genInfoSesName="-";
        String genInfoSesID="-5";
        // Missing lookup tables are replaced by empty ones, so the gets below return null instead
        // of failing.
        if ( sesHash==null ) 
            sesHash=new Hashtable();
        //Hashtable containing session ID as key and session name as value
        Hashtable sessionIDWithSessionNameHash=testObj.sessionIDWithSessionNameHash;
        if ( sessionIDWithSessionNameHash==null)
            sessionIDWithSessionNameHash=new Hashtable();
        String genInfoSessionName="-";
        
        for ( int i=0; i < intCnt; i++) {
            eachList=(ArrayList)arrList.get(i);
            
            // Rows need nine elements because indexes up to 8 are read.
            if ( eachList==null || eachList.size() < 9) continue;
            
            // Defaults are reset for every row, so a session without details does not show the
            // previous row's client.
            clientName="-"; clientIPAddr="-"; genInfoSesName="-"; genInfoSesID="-5"; genInfoSessionName="-";
            String sessionKey=(String)eachList.get(0);
			// Elements 1, 2, 5 and 6 go through EgLangInfo.getDoubleValue, while elements 7 and 8
			// are copied as text.
			type=EgLangInfo.getDoubleValue((String)eachList.get(1));
			idle=EgLangInfo.getDoubleValue((String)eachList.get(2));
			ctxSts=EgLangInfo.getDoubleValue((String)eachList.get(5));
			ctxOnDesktop=EgLangInfo.getDoubleValue((String)eachList.get(6));
            String colSeven=(String)eachList.get(7);
            String colEight=(String)eachList.get(8);
    
            // Element 0 is the session key into sessionDetailsHash; the fourth detail, a session
            // ID, then keys sessionIDWithSessionNameHash.
            genInfo=(ArrayList)sesHash.get(sessionKey);
            //Client Name, Client IP Address, gen info session name, 
            //gen info session id

            if ( genInfo!=null && genInfo.size()>=4) {
                clientName=(String)genInfo.get(0);
                clientIPAddr=(String)genInfo.get(1);
                genInfoSesName=(String)genInfo.get(2);
                genInfoSesID=(String)genInfo.get(3);
                //Determine session name from the session ID
                genInfoSessionName=(String)sessionIDWithSessionNameHash.get(genInfoSesID);
            }
            // A null or blank value from either lookup falls back to "-", or to "-5" for the
            // session ID.
            if ( genInfoSessionName==null || genInfoSessionName.trim().length()==0)
                genInfoSessionName="-";
                            
            if ( genInfoSesID==null || genInfoSesID.trim().length()==0)
                genInfoSesID="-5";
            if ( genInfoSesName==null || genInfoSesName.trim().length()==0)
                genInfoSesName="-";
            if ( clientName==null || clientName.trim().length()==0)
                clientName="-";
            if ( clientIPAddr==null || clientIPAddr.trim().length()==0)
                clientIPAddr="-";
                            
                // Field order: 1-2 type and idle, 3 element 7, 4-5 ctxSts and desktop, 6-10
                // placeholders, 12 element 8, 16 ctxSts again, 17 minimum bandwidth, 24-28 session
                // name, session ID, gen-info name, client name and address, 29 maximum bandwidth.
                addLine(type
                   + fieldSep  + idle
                   + fieldSep  + colSeven
                   + fieldSep  + ctxSts
                   + fieldSep  + ctxOnDesktop
                   + fieldSep  + ctxOnShadow
                   + fieldSep  + maxOSMem
                   + fieldSep  + maxPageLearningMem
                   + fieldSep  + oldMemPerNICA
                   + fieldSep  + maxWorkingSet
                   + fieldSep  + "-"
                   + fieldSep  + colEight
                   + fieldSep  + "-"
                   + fieldSep  + "-"
                   + fieldSep  + "-"
                   + fieldSep  + ctxSts
                   + fieldSep  + minBWValue
                   + fieldSep  + "-5"
                   + fieldSep  + "-5"
                   + fieldSep  + "-5"
                   + fieldSep  + "-"
                   + fieldSep  + "-"
                   + fieldSep  + "-"
                   + fieldSep  + genInfoSessionName
                   + fieldSep  + genInfoSesID
                   + fieldSep  + genInfoSesName
                   + fieldSep  + clientName
                   + fieldSep  + clientIPAddr
                   + fieldSep  + maxBW);
              }

		try {
			// The rows are uploaded together after the loop; an exception is printed and logged,
			// not thrown.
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
			e.printStackTrace();
			logToErrorFile("Error","Exception while uploading");
		}
	}

	public void Connection_strength_dd(String dddefnname, String ddname, String ddparam, String dpcid, String nodeid, String recordCreationTime, String ddvalue, String categoryHeader, String globalHeader, String cacheTime, EgTest test)
	{
		testObj = (CtxXcXAUserTest)test;
        Hashtable hash=testObj.cqiHash;

        if ( hash==null || hash.size()==0) return;

        // cqiHash is keyed by ddvalue without its first character; a blank key ends the call.
        String key=ddvalue.substring(1,ddvalue.length());

        if ( key==null || key.trim().length()==0) return;

        ArrayList arr=(ArrayList)hash.get(key);

        // Six Double values are needed: down and up bandwidth, minimum latency, and three quality
        // codes at indexes 3 to 5.
        if ( arr==null || arr.size()<6) return;

        Double downBW=(Double)arr.get(0);
        Double upBW=(Double)arr.get(1);
        Double latMin=(Double)arr.get(2);
        Double downCQI=(Double)arr.get(3);
        Double upCQI=(Double)arr.get(4);
        Double latQI=(Double)arr.get(5);

        double dbw=-5.0D;
        double ubw=-5.0D;
        double lmin=-5.0D;
        // A null value prints as -5.0 instead of failing on unboxing.
        if ( downBW!=null)
            dbw=downBW.doubleValue();
        if ( upBW!=null)
            ubw=upBW.doubleValue();
        if ( latMin!=null)
            lmin=latMin.doubleValue();

        // The codes at index 3 and index 5 become words, while the middle status field is fixed at
        // "-5".
        String dCQI=getConnectionStatus(downCQI);
        String ugCQI="-5";
        String uCQI=getConnectionStatus(latQI);

        
        // Fields 18-20 hold down bandwidth, up bandwidth and latency, and 21-23 the three status
        // fields; No_of_sessions_dd fills these same positions with placeholders.
        addLine("-5"
                        + fieldSep  + "-5"
                        + fieldSep  + "-"
                        + fieldSep  + "-5"
                        + fieldSep  + "-5"
                        + fieldSep  + "-5"
                        + fieldSep  + "-5"
                        + fieldSep  + "-5"
                        + fieldSep  + "-5"
                        + fieldSep  + "-5"
                        + fieldSep  + "-"
                        + fieldSep  + "-"
                        + fieldSep  + "-"
                        + fieldSep  + "-"
                        + fieldSep  + "-"
                        + fieldSep  + "-5"
                        + fieldSep  + "-5"
                        + fieldSep  + dbw
                        + fieldSep  + ubw
                        + fieldSep  + lmin
                        + fieldSep  + dCQI
                        + fieldSep  + ugCQI
                        + fieldSep  + uCQI
                        + fieldSep  + "-"
                        + fieldSep  + "-5"
                        + fieldSep  + "-"
                        + fieldSep  + "-"
                        + fieldSep  + "-"
                        + fieldSep  + "-5");

		try {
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
			e.printStackTrace();
			logToErrorFile("Error","Exception while uploading");
		}
	}

    /**
     * Codes 1 to 4 map to Strong, Weak, Poor and None; null or any other value, e.g. 7.0, also
     * gives None.
     */
    private String getConnectionStatus(Double val) {
        String connStatus="None";
        if ( val==null) return connStatus;
        try {
            double dVal=val.doubleValue();
            
            if ( dVal==1.0D)
                connStatus="Strong";
            else if ( dVal==2.0D)
                connStatus="Weak";
            else if ( dVal==3.0D)
                connStatus="Poor";
            else if ( dVal==4.0D)
                connStatus="None";
        }
        catch ( Exception ex) {
                connStatus="None";
        }

        return connStatus;
    }

}
