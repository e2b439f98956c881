/*
 * Writes the detail lines for one filter key of an EgSyslogFilterSvrTest run and then uploads
 * them. No_of_messages_dd finds the key in the map from getDDContents, rewrites each stored line
 * and adds it with addLine, then calls uploadResults.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class EgSyslogFilterSvrTest_DD extends EgTest_DD  {
	boolean uploadStatus = false;
	public EgSyslogFilterSvrTest_DD(String eachLine)  {
		super(eachLine);
	}

	public void No_of_messages_dd(String monitorName,String monitorShortName,String intervalEndTime,
			String deviceIP,String deviceName,String monitorIP,String categoryName,
			String subcategoryName,String userName,String msgClass,EgTest objRef){

		try {
			Hashtable ddcon = null;
			ddcon = ((EgSyslogFilterSvrTest)objRef).getDDContents();
			// Each return here leaves the whole method, so nothing is uploaded when there is no
			// detail data.
			if(ddcon == null || ddcon.size() == 0)
				return;
			// The key is categoryName without its first character, so "xF1" gives "F1". Element 1
			// of the stored list holds the detail lines, and element 0 is the count.
			ArrayList filterList = (ArrayList)ddcon.get(categoryName.substring(1,categoryName.length()));
			if(filterList == null || filterList.size() == 0)
				return;
			ArrayList ddContents = (ArrayList)filterList.get(1);
			if(ddContents == null || ddContents.size() == 0){
				return;
			}
			int dataSize = ddContents.size();
			String ddLine = "";
			for(int i = 0;i < dataSize;i++){
				// Every "~" in a stored line is replaced by fieldSep before the line is added.
				ddLine = findAndReplace((String)ddContents.get(i),"~",fieldSep);
				addLine(ddLine);             
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


		// This block also runs after an exception in the block above, so lines added before the
		// failure are still uploaded.
		try{
			uploadStatus = uploadResults(monitorName,monitorShortName,
					deviceIP,deviceName,monitorIP,categoryName,subcategoryName,userName,msgClass);
			if(!uploadStatus) {                        
			} else {                        
			}
		}catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading the EgSysLogAppTest DD contents");
		}
	}
}
