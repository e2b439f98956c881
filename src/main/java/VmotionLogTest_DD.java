/*
 * Builds detail rows from the three line lists filled by VmotionLogTest's latest computeMeasures
 * call. Each of the three handlers casts the test object and formats every stored line with
 * getMeasureDetail. It adds each row with addLine, then calls uploadResults with every ht argument
 * except ht3. Any exception is logged rather than thrown, and uploadStatus keeps the outcome of
 * the most recent upload.
 */
import java.util.ArrayList;
import java.util.StringTokenizer;

public class VmotionLogTest_DD extends EgTest_DD {

    /**
     * Overwritten by each handler's upload; no handler branches on it.
     */
    boolean uploadStatus=false;
    public VmotionLogTest_DD(String cfgFileName) {
        super(cfgFileName);
    }

    /**
     * Rows for migrations whose result started with "Ok" and contained " to "; with an empty or
     * null list, no rows are added before the upload call.
     */
    public void Migrations_to_other_servers_dd(String ht1,String ht2,String ht3,String ht4,
                                            String ht5,String ht6,String ht7,String ht8,
                                            String ht9,String ht10,EgTest testObj){
        VmotionLogTest vmt=(VmotionLogTest) testObj; // Cast to test

        try{
            ArrayList migrationToOtherServers=vmt.migrationToOtherServers;
            String str="";
            if( migrationToOtherServers !=null && migrationToOtherServers.size()>0){
                for (int i=0;i<migrationToOtherServers.size();i++){
                    str=getMeasureDetail((String)migrationToOtherServers.get(i));
                    addLine(str);
                }
            }
            uploadStatus=uploadResults(ht1,ht2,ht4,ht5,ht6,ht7,ht8,ht9,ht10);
            if (!uploadStatus){
            }
        }catch(Exception e){
            // Any failure while building or uploading rows is logged with this message and the exception.
            logToErrorFile("Error","Exception while uploading: "+e);
        }
    }
    /**
     * Same flow as the handler above, over lines whose "Ok" result contained " from ".
     */
    public void Migrations_from_other_servers_dd(String ht1,String ht2,String ht3,String ht4,
                                            String ht5,String ht6,String ht7,String ht8,
                                            String ht9,String ht10,EgTest testObj){

        VmotionLogTest vmt=(VmotionLogTest) testObj; // Cast to test

        try{
            ArrayList migrationFromOtherServers=vmt.migrationFromOtherServers;
            String str="";
            if( migrationFromOtherServers !=null && migrationFromOtherServers.size()>0){
                for (int i=0;i<migrationFromOtherServers.size();i++){
                    str=getMeasureDetail((String)migrationFromOtherServers.get(i));
                    addLine(str);
                }
            }
            uploadStatus=uploadResults(ht1,ht2,ht4,ht5,ht6,ht7,ht8,ht9,ht10);
            if (!uploadStatus){
            }
        }catch(Exception e){
            logToErrorFile("Error","Exception while uploading: "+e);
        }
    }
    /**
     * Same flow again, over lines whose result contained " error " and did not start with "Ok".
     */
    public void Migration_errors_dd(String ht1,String ht2,String ht3,String ht4,
                                            String ht5,String ht6,String ht7,String ht8,
                                            String ht9,String ht10,EgTest testObj){

        VmotionLogTest vmt=(VmotionLogTest) testObj; // Cast to test

        try{
            ArrayList migrationErrors=vmt.migrationErrors;
            String str="";
            if( migrationErrors !=null && migrationErrors.size()>0){
                for (int i=0;i<migrationErrors.size();i++){
                    str=getMeasureDetail((String)migrationErrors.get(i));
                    addLine(str);
                }
            }
    
            uploadStatus=uploadResults(ht1,ht2,ht4,ht5,ht6,ht7,ht8,ht9,ht10);
            if (!uploadStatus){
            }
        }catch(Exception e){
            logToErrorFile("Error","Exception while uploading: "+e);
        }
    }

    //+++++++++++++++++++++++++++++++++++++
    // Custom functions follow
    //+++++++++++++++++++++++++++++++++++++
    /**
     *
     * @param line : migration log line
     * @return    fieldSep separated value string of vmName:Result:time:CPU:Network:active:zipped:swapped
     */
    public String getMeasureDetail(String line){
        // Returns an empty string if ':' is at index 0 or absent, or fewer than seven tokens
        // follow '|'. The name is the text before ':' with everything through the first ')'
        // removed. Seven tokens are consumed in order: time, cpu, a skipped one, network, active,
        // zipped, swapped. For example, "(3) vmA: Ok to h2 | 5 20 x 7 100 0 0" yields vmA, then
        // "Ok to h2", then 5, 20, 7, 100, 0, 0, joined by fieldSep. The lists it receives only
        // hold lines with '|' after ':', so the substring calls have valid bounds.
        String str="";
        if(line.indexOf(":")>0){
            String name=line.substring(0,line.indexOf(":")).trim();
            int ix=name.indexOf(")");
            if(ix>=0){
              name=name.substring(ix+1);
            }
            name=name.trim();
            String stringvalue=line.substring(line.indexOf(":")+1,line.indexOf("|")).trim();
            
            String values=line.substring(line.indexOf("|")+1,line.length()).trim();
            StringTokenizer st=new StringTokenizer(values," ");
            if(st.countTokens()>=7){
                String tim=st.nextToken().trim();
                String cpu=st.nextToken().trim();
                // data store column is skipped
                st.nextToken().trim();
                String network=st.nextToken().trim();
                String act=st.nextToken().trim();
                String zip=st.nextToken().trim();
                String swap=st.nextToken().trim();
                str=name+fieldSep+stringvalue+fieldSep+tim+fieldSep+cpu+fieldSep+network+fieldSep+act+fieldSep+zip+fieldSep+swap;
            }
        }
        return (str);
    }
}
