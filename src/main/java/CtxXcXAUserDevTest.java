/*
 * Counts active sessions per client category and keeps per-session detail for a drill-down.
 * computeMeasures runs CtxXcXASessions and parses its text lines through setSessionDetails into
 * sessionIDWithInfoHash. It then runs CtxXcXAICASessions and joins that tool's per-session
 * attribute tables on session ID. Each joined session becomes a nine-element list filed in ddHash
 * under the client version, or under the product name when Report_by_receiver_type is set, and one
 * measure per category carries the list count. CtxXcXAUserDevTest_DD reads ddHash afterwards, and
 * freeTest replaces both tables because computeMeasures only adds to ddHash.
 */
import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class CtxXcXAUserDevTest extends GenericTest {

    /**
     * Maps a category name to an ArrayList of nine-element session lists; computeMeasures fills it
     * and Num_sessions_dd in the drill-down class reads it by category.
     */
    public Hashtable ddHash=new Hashtable();
    /**
     * Maps a session ID to a two-element list of username and machine token, holding only active
     * sessions whose type is neither rdp nor console; each setSessionDetails call rebuilds it.
     */
    public Hashtable sessionIDWithInfoHash=new Hashtable();

    private boolean isReportByDomainName=false;
    private boolean isReportByReceiverType=false;
    private boolean isReportByClientName = false;

    public CtxXcXAUserDevTest(String[] args) {
		super(args);
        setMeasureCount(measureCount);
        isNewDynamicInfoTest=true;

        // Each flag is true only for "yes" or "true" in any case; a missing parameter or any other
        // text leaves it false.
        String reportByDomain=getValueForParam("Report_by_domain_name");
        if ( reportByDomain!=null && 
                                ( reportByDomain.equalsIgnoreCase("yes") ||
                                reportByDomain.equalsIgnoreCase("true") ) )
            isReportByDomainName=true;
        else
            isReportByDomainName=false;

        // Decides whether computeMeasures groups sessions by product name instead of by client
        // version.
        String reportByReceiverType=getValueForParam("Report_by_receiver_type");
        if ( reportByReceiverType!=null && 
                                ( reportByReceiverType.equalsIgnoreCase("yes") ||
                                reportByReceiverType.equalsIgnoreCase("true") ) )
            isReportByReceiverType=true;
        else
            isReportByReceiverType=false;

        String reportByClientName = this.getValueForParam("Report_by_client_name");
        if (reportByClientName != null &&
                                ( reportByClientName.equalsIgnoreCase("yes") ||
                                reportByClientName.equalsIgnoreCase("true") ) )
            isReportByClientName = true;
        else
            isReportByClientName = false;
    }

    /**
     * Replaces both tables so the next computeMeasures starts from empty; without this, ddHash
     * keeps the previous run's lists and each category count keeps growing.
     */
    public void freeTest() {
        ddHash=new Hashtable();
        sessionIDWithInfoHash=new Hashtable();
    }

    public void computeMeasures(Hashtable m) {
        try {

            //First parse out the CtxXcXASessions
            //Populate sessionIDWithInfoHash for all ACTIVE sessions
            //with session ID as key
            CtxXcXASessions toExe=new CtxXcXASessions();
            toExe.execute();
            ArrayList sessionsActiveList=toExe.getLines();

            // No session lines means no measures are added; the same early return follows an empty
            // active-session table or an empty attribute table.
            if ( sessionsActiveList==null || sessionsActiveList.size()==0) return;

            setSessionDetails(sessionsActiveList);

            if ( sessionIDWithInfoHash==null || sessionIDWithInfoHash.size()==0) return;

            Hashtable sessionsHash=new Hashtable();

            //Run the CtxXcXAICASessions
            CtxXcXAICASessions toExe2=new CtxXcXAICASessions();
            toExe2.execute();
            sessionsHash=toExe2.getValue();

            if ( sessionsHash==null || sessionsHash.size()==0) return;

            //Populate ddHash with key as category name
            //and ArrayList of sessions (user,session type,session ID,published name,client address,
            //client name,client ver,client h/w id,client product name)

            //Format is one ArrayList per category to optimize DD invocation aka
            //Create one dd per category that is running n number of active sessions

            //Get attribute values
            String clientName="";
            String clientVer="";
            String clientAddress="";
            String clientHardwareID="";
            String clientProductID="";
            String clientProductIDName="";

            Object obj=null;
            double metricVal=0.0D;
           
            Enumeration enKey=sessionsHash.keys();
            while ( enKey.hasMoreElements()) {
                // Attribute-table keys are session IDs, the same keys setSessionDetails stored, so
                // a session missing from either source is dropped.
                String key=(String)enKey.nextElement();

                Hashtable attrHash=(Hashtable)sessionsHash.get(key);
                if ( attrHash==null || attrHash.size()==0) continue;
           
                //Get the user and session info for the session ID
                ArrayList sessionArrInfo=(ArrayList)sessionIDWithInfoHash.get(key);

                // Fewer than two elements would break the get(1) below; a session that was not
                // active, or was rdp or console, has no entry and is skipped.
                if ( sessionArrInfo==null || sessionArrInfo.size()<2) continue;
                // Reset for each session so a missing hardware or product ID does not carry the
                // previous session's value into this one.
                clientHardwareID=""; clientProductIDName="";
                String user=(String)sessionArrInfo.get(0);
                // Element 1 is the machine token that setSessionDetails stored.
                String sesType=(String)sessionArrInfo.get(1);

                String clientCategoryName="";
                String sesName="";

                obj = (Object)attrHash.get("ClientName");
                clientName=getStringValue(obj);
                
                //Get Client Ver
                obj = (Object)attrHash.get("ClientVersion");
                clientVer=getStringValue(obj);

                //Get the client address
                obj = (Object)attrHash.get("ClientAddress");
                clientAddress=getStringValue(obj);

                //Get the client hardware ID  
                obj = (Object)attrHash.get("ClientHardwareId");

                // getDoubleValue returns -5 for a missing or non-Double attribute, so the >= 0
                // test leaves the ID empty; 12345.0 becomes "12345" through the long cast.
                metricVal=getDoubleValue(obj);
                if ( metricVal>=0.0D)
                    clientHardwareID=(long)metricVal + "";

                //Get the sesName - PublishedName
                obj = (Object)attrHash.get("PublishedName");
                sesName=getStringValue(obj);

                //ClientProductID

                obj = (Object)attrHash.get("ClientProductId");
                metricVal=getDoubleValue(obj);
                if ( metricVal>=0.0D) {
                    clientProductID=(long)metricVal + "";
                    // The product number is looked up as a string in the helper's
                    // clientProductHash, giving "-" when it has no entry.
                    clientProductIDName=(String)CtxXcXAICASessionHelper.clientProductHash.getOrDefault(clientProductID, "-");
                }

                //Get the CtxSessionKey and trim the { }
                String sesKey=getStringValue((Object)attrHash.get("CtxSessionKey"));

                if ( sesKey.startsWith("{") && sesKey.endsWith("}") ) {
                    sesKey=sesKey.substring(1,sesKey.length()-1);
                    sesKey=sesKey.toLowerCase();
                }

                //Make up the arraylist to be added as value to category key, hash
                ArrayList toAdd=new ArrayList();
                // Num_sessions_dd reads these elements by index, so this order and that method
                // must change together; key here is the session ID.
                toAdd.add(user.toLowerCase());
                toAdd.add(sesType.toLowerCase());
                toAdd.add(key);
                toAdd.add(sesName.toLowerCase());
                toAdd.add(clientAddress.toLowerCase());
                toAdd.add(clientName.toLowerCase());
                toAdd.add(clientVer.toLowerCase());
                toAdd.add(clientHardwareID);
                toAdd.add(clientProductIDName.toLowerCase());

                //Determine key for the session from any one of the attr
                if ( isReportByReceiverType==false)
                    clientCategoryName=clientVer;
                else
                    clientCategoryName=clientProductIDName;

                // A "-" from getStringValue (missing version) or from the product lookup default
                // files the session under "Unknown".
                if (clientCategoryName==null || clientCategoryName.trim().equals("-"))
                    clientCategoryName="Unknown";

                //Add to hashmap
                ArrayList arrList = (ArrayList)ddHash.get(clientCategoryName);
                if ( arrList==null)
                    arrList=new ArrayList();

                // Sessions in one category share one list, e.g. three sessions with version "14.1"
                // give a single entry holding three lists.
                arrList.add(toAdd);
                ddHash.put(clientCategoryName,arrList);
            }    

            if ( ddHash==null || ddHash.size()==0) return;
      
            ArrayList values=null;
            
            //Add a measure for each category
            enKey=ddHash.keys();
            while (enKey.hasMoreElements()) {
                String key=(String)enKey.nextElement();
                ArrayList arrList=(ArrayList)ddHash.get(key);
               
                values=new ArrayList();
                // The measure value is the session count as a Double, so that example yields
                // measure "14.1" with 3.0.
                values.add(new Double(arrList.size()));
                addNewMeasure(key,values);
            }
            
        } catch (Exception ex) {
           // Any exception ends the run, keeping the measures already added, and logs the stack
           // trace against the entity.
           String trace=EgInstallInfo.getStackTraceAsString(ex);
           logToErrorFile("ERROR", entity, trace);
        }     
   }

   /**
    * Expects whitespace-separated lines of username, session ID and state, followed by columns
    * that include the type and the machine.
    */
   private void setSessionDetails(ArrayList linesList ) {
        sessionIDWithInfoHash=new Hashtable();
        try {
            int intCnt=linesList.size();
            String line="";
            for ( int i=0; i < intCnt; i++) {
                line=(String)linesList.get(i);
                if ( line==null || line.trim().length()==0) continue;
                line=line.trim();
                // The header check runs before lowercasing, so it matches only the upper-case
                // "USER NAME" heading.
                if ( line.startsWith("USER NAME"))
                    continue;
                line=line.toLowerCase();
                StringTokenizer st=new StringTokenizer(line);
                // At least nine tokens are required although eight are read, so shorter rows are
                // skipped before nextToken could throw.
                if ( st==null || st.countTokens()<9 )
                    continue;
                String username=st.nextToken();
                if ( username==null || username.trim().length()==0)
                    continue;
                // A username without a backslash is skipped; "corp\bob" becomes "bob" unless
                // Report_by_domain_name is set.
                int posOfSlash=username.indexOf("\\");
                if ( posOfSlash<0)
                    continue;
                if ( isReportByDomainName==false )
                    username=username.substring(posOfSlash+1);
        
                String sesID=st.nextToken();
                String ctxSTate=st.nextToken();
                
                if ( ctxSTate.equalsIgnoreCase("active"))
                {
                    String session="",idle="",logon="",type="",machine="";
                    session=st.nextToken();
                    idle=st.nextToken();
                    logon=st.nextToken();
                    type=st.nextToken();
                    machine=st.nextToken();
                    
                    //Skip RDP and console sessions
                    if ( type.toLowerCase().startsWith("rdp") || type.equalsIgnoreCase("console"))
                        continue;

                    // Reached only for active sessions whose type is neither rdp nor console; a
                    // later line with the same session ID overwrites an earlier one.
                    ArrayList arr=new ArrayList();
                    arr.add(username);
                    arr.add(machine);
                    sessionIDWithInfoHash.put(sesID,arr);
                }
            }
        } catch (Exception ex) {
            // Parsing stops at the first exception and keeps the sessions stored so far.
            ex.printStackTrace();
        }
    }

    private double getDoubleValue(Object obj) {
        // -5 marks a missing or non-Double value, and callers treat any value below zero as
        // absent.
        double dVal=-5;
        if ( obj==null)
            return dVal;
        try {
            Double dM=(Double)obj;
            if ( dM!=null)
                dVal=dM.doubleValue();
        } catch (Exception ex ) {
            dVal=-5.0;
        }
        return dVal;
    }

    private String getStringValue(Object obj) {
        // "-" stands for a null or non-String attribute, and computeMeasures relies on it to spot
        // a missing client version.
        String str="-";
        if ( obj==null)
            return str;
        try {
            str=(String)obj;
        } catch (Exception ex ) {
            str="-";
        }
        return str;
    }

    public static void main(String args[]) 
    {
        // Runs one collection pass with the given command-line arguments.
        CtxXcXAUserDevTest obj=new CtxXcXAUserDevTest(args);
        Hashtable m=new Hashtable();
        obj.computeMeasures(m);
    }
}
