/*
 * Writes the detail lines for one filter key of an EgSyslogFilterTest run and uploads them.
 * No_of_messages_dd finds the key in the map from getDDContents, replaces "~" in each stored line
 * and adds it with addLine, then calls uploadResults.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class EgSyslogFilterTest_DD extends EgTest_DD  {
	boolean uploadStatus = false;
	public EgSyslogFilterTest_DD(String eachLine)  {
		super(eachLine);
	}

	public void No_of_messages_dd(String monitorName,String monitorShortName,String intervalEndTime,
			String deviceIP,String deviceName,String monitorIP,String categoryName,
			String subcategoryName,String userName,String msgClass,EgTest objRef){

		try {
			Hashtable ddcon = null;
			ddcon = ((EgSyslogFilterTest)objRef).getDDContents();
			// These returns exit the whole method, so when there is no detail data the upload
			// below is skipped.
			if(ddcon == null || ddcon.size() == 0)
				return;
			// The key drops the first character of categoryName, so "xF2" gives "F2". Element 1 of
			// the stored list is the list of detail lines, while element 0 holds the count.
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
				// Each "~" is swapped for fieldSep before the line is added.
				ddLine = findAndReplace((String)ddContents.get(i),"~",fieldSep);
				addLine(ddLine);             
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


		// This block runs even after an exception above, so any lines already added are uploaded.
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
