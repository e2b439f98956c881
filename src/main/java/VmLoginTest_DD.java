/*
 * Writes the detail rows for two VmLoginTest measures and uploads them. Each method reads the
 * lists the last computeMeasures call left on the test object, splits each "~#~"-joined entry with
 * myTokenizer, adds one fieldSep-separated line per session, then calls uploadResults.
 */
import java.util.ArrayList;

/**
 * Both public methods receive the test as EgTest and cast it to VmLoginTest, so they only work
 * with that test type.
 */
public class VmLoginTest_DD extends EgTest_DD
{
        /**
         * Holds the result of the most recent upload.
         */
        boolean uploadStatus=false;

        public VmLoginTest_DD(String str){
	   super(str);
        }

	/**
	 * Splits on the whole delimiter string, which StringTokenizer cannot do because it treats each
	 * character as a separate delimiter; empty pieces are kept and every piece is trimmed.
	 */
	private ArrayList myTokenizer(String str, String delimeter){
	  if(str==null || str.length()==0)
	    return new ArrayList();
	  ArrayList arrList=new ArrayList();
	  int begin=0, end=0;
	  String substr=null;
	  // For example "a~#~b~#~c" gives [a, b, c], and "a~#~" gives [a, ""].
	  end=str.indexOf(delimeter);
	  while(end>=0){
	    substr=str.substring(begin,end);
	    arrList.add(substr.trim());
	    begin=end+delimeter.length();
	    end=str.indexOf(delimeter,begin);
	  }
	  // The text after the last delimiter (or the whole string if there is none) is always added,
	  // so a non-empty input gives at least one element.
	  substr=str.substring(begin);
	  arrList.add(substr.trim());
	  return arrList;
	}

        /**
         * Reads the logout lists; the three must be non-empty and the same length because they are
         * matched by index.
         */
        public void Sessions_logging_out_dd(String report_Dir, String meagentAgentReportDir, String agentCurTime, String resourceName, String resType, String portName, String portType, String fileName, String labelName, String baseTime, EgTest Test){
            VmLoginTest test=(VmLoginTest)Test;
            // If the lists are missing, empty or of different lengths, nothing is written and
            // nothing is uploaded.
            if(!(test.user==null || test.user.size()==0 ||
               test.timeduration==null || test.timeduration.size()==0 ||
                   test.starttime==null || test.starttime.size()==0 || ((test.timeduration.size() !=test.user.size()) || (test.user.size() != test.starttime.size())))){
                ArrayList list=test.user;
                int size=list.size();
                String value="";
                String nt_user="",timeArrd="";

                for(int i=0;i<size;i++){
                    nt_user=(String)list.get(i);
                    Double dd_value=(Double)test.timeduration.get(i);
                    timeArrd = (String)test.starttime.get(i);
                    if(dd_value!=null){
                       // The entry has the form "key~#~user"; its first two pieces become the
                       // first two columns.
                       ArrayList arrList=myTokenizer(nt_user,"~#~");
                       int size_1=arrList.size();
                       String ntUser="";
                       String ntIp="";
                       // Entries with fewer than two pieces are skipped without a row.
                       if(size_1>=2){
                          ntUser=(String)arrList.get(0);
                          ntUser=ntUser.trim();
                          ntIp=(String)arrList.get(1);
                          ntIp=ntIp.trim();
                          // The duration in minutes, rounded to four decimal places, is the last
                          // column.
                          value=round(dd_value,4);
                          ntUser=EgTest.getValidValue(ntUser,128);
                          ntIp=EgTest.getValidValue(ntIp,128);
                          // Row layout: first piece (passed through getValidIndex), second piece,
                          // start time, duration; both pieces are first limited by getValidValue
                          // with a limit of 128.
                          addLine(EgTest.getValidIndex(ntUser) + fieldSep + ntIp + fieldSep + timeArrd + fieldSep + value);
                       }
                    }
                }
            // Upload failures are logged and do not propagate to the caller.
            try{
              uploadStatus=uploadResults(report_Dir,meagentAgentReportDir,resourceName,resType,portName,portType,fileName,labelName,baseTime);
            }catch(Exception e){
               logToErrorFile("Error","Exception while uploading");
            }
            }
        }
	/**
	 * Same row layout as the logout detail, built from dd_NewLogins, whose entries carry three
	 * "~#~"-separated pieces, the third being the login time.
	 */
	public void New_logins_dd(String report_Dir, String meagentAgentReportDir, String agentCurTime, String resourceName, String resType, String portName, String portType, String fileName, String labelName, String baseTime, EgTest Test){

		VmLoginTest obj=(VmLoginTest)Test;
		// The list is recreated on every computeMeasures call, so only logins from the latest poll
		// are written.
		ArrayList al=obj.dd_NewLogins;
                if(!(al==null || al.size()==0)){
                     int size=al.size();
                     String value="";
                     String nt_user="",timeArrd="";

                     for(int i=0;i<size;i++){
                        nt_user=(String)al.get(i);
                        if(nt_user!=null && nt_user.length()!=0){
                           nt_user=nt_user.trim();
                           ArrayList arrList=myTokenizer(nt_user,"~#~");
                           int size_1=arrList.size();
                           String ntUser="";
                           String ntIp="";
                           // Entries without a time piece are skipped.
                           if(size_1>=3){
                              ntUser=(String)arrList.get(0);
                              if(ntUser!=null && ntUser.trim().length()>0)
                                 ntUser=ntUser.trim();
                              ntIp=(String)arrList.get(1);
                              if(ntIp!=null && ntIp.trim().length()>0)
                                 ntIp=ntIp.trim();
                              timeArrd=(String)arrList.get(2);
                              // A new login has no duration yet, so the value column is "-".
                              value="-";
                              ntUser=EgTest.getValidValue(ntUser,128);
                              ntIp=EgTest.getValidValue(ntIp,128);
                              addLine(EgTest.getValidIndex(ntUser) + fieldSep + ntIp + fieldSep + timeArrd + fieldSep + value);
                           }
                        }
                     }
                     // Upload happens only when the list had entries, even if every entry was
                     // skipped above.
                     try{
                         uploadStatus=uploadResults(report_Dir,meagentAgentReportDir,resourceName,resType,portName,portType,fileName,labelName,baseTime);
                      }catch(Exception e){
                          logToErrorFile("Error","Exception while uploading");
                      }
                }
	}
}
