import java.util.ArrayList;

/**
 * Builds the diagnosis line for each resource of LCResourStatusTest and uploads it.
 */
public class LCResourStatusTest_DD extends EgTest_DD{
	
	boolean uploadStatus = false;
	
	public LCResourStatusTest_DD(String nm) {
		super(nm);
	}
	
	/**
     * Adds the id, type, mode, node, target and status of the resource
     * and uploads the results.
     */
	public void Resource_status_dd(String componentId, String reportingName, String host, String inst, String IP, String portNo, String metricname, String Time, String result, String resultCode, EgTest test){
		Object valueObject = null;
		try {
			//get refer of LCResourStatusTest
			LCResourStatusTest t = (LCResourStatusTest)test;
			
			//get resource name
			String nodeName = metricname;
			//strip the leading '+' from the name
			if(metricname.startsWith("+")) {
				nodeName = metricname.substring(1,metricname.length());
			}
		
			//get resource details for given resource
			ArrayList resList = (ArrayList)t.resourceDD.get(nodeName);
			// Fewer than seven entries ends the method without uploading.
			if(resList == null || resList.size() < 7) {
				return;
			}
			// Index 0 holds the status used for the measure value; the diagnosis line uses indexes
			// 1 to 6.
			String id = (String)resList.get(1);
			String type = (String)resList.get(2);
			String mode = (String)resList.get(3);
			String node = (String)resList.get(4);
			String target = (String)resList.get(5);
			String status = (String)resList.get(6);
			// Six fields in a fixed order: id, type, mode, node, target, status.
			String line = id+fieldSep+type+fieldSep+mode+fieldSep+node+fieldSep+target+fieldSep+status;
			addLine(line);
		
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			uploadStatus = uploadResults(componentId, reportingName, inst, IP, portNo, metricname, Time, result, resultCode);
			if (uploadStatus) {
				// uploaded successfully
			} else {
				// upload failed; nothing more to do here
			}
		} catch (Exception e) {
	      //handle exception
		  e.printStackTrace();
		  logToErrorFile("Error","Exception while uploading");
		}
	}
}
