import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Builds the diagnosis lines for the measures of LCOverViewTest and uploads them.
 */
public class LCOverViewTest_DD extends EgTest_DD {
	/**
	 * Overwritten by every upload below, so it holds only the result of the most recent call.
	 */
	boolean uploadStatus = false;
	public LCOverViewTest_DD(String nm) {
		super(nm);
	}

	/**
	 * Adds one line per online pacemaker node and uploads the results.
	 */
	public void Noof_online_nodes_dd(String componentId, String reportingName, String host, String inst, String IP, String portNo, String metricname, String Time, String result, String resultCode, EgTest test){
		try {
			// If this throws, the upload below still runs with whatever lines were added before
			// the failure.
			setNodesDataIntoDDLine(test, metricname, "PacemakerNodes:Online");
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
	      	e.printStackTrace();
	      	logToErrorFile("Error", "Exception while uploading");
		}
	}
	
	/**
	 * Adds one line per standby pacemaker node and uploads the results.
	 */
	public void Noof_standby_nodes_dd(String componentId, String reportingName, String host, String inst, String IP, String portNo, String metricname, String Time, String result, String resultCode, EgTest test){
		try {
			setNodesDataIntoDDLine(test, metricname, "PacemakerNodes:Standby");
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
	      	e.printStackTrace();
	      	logToErrorFile("Error", "Exception while uploading");
		}
	}
	
	/**
	 * Adds one line per pacemaker node in maintenance and uploads the results.
	 */
	public void Noof_mainta_nodes_dd(String componentId, String reportingName, String host, String inst, String IP, String portNo, String metricname, String Time, String result, String resultCode, EgTest test){
		try {
			setNodesDataIntoDDLine(test, metricname, "PacemakerNodes:Maintenance");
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
	      	e.printStackTrace();
	      	logToErrorFile("Error", "Exception while uploading");
		}
	}
	
	/**
	 * Adds one line per offline pacemaker node and uploads the results.
	 */
	public void Noof_offline_nodes_dd(String componentId, String reportingName, String host, String inst, String IP, String portNo, String metricname, String Time, String result, String resultCode, EgTest test){
		try {
			setNodesDataIntoDDLine(test, metricname, "PacemakerNodes:Offline");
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
	      	e.printStackTrace();
	      	logToErrorFile("Error", "Exception while uploading");
		}
	}
	
	/**
	 * Adds one line per online pacemaker remote node and uploads the results.
	 */
	public void Noof_pr_online_nodes_dd(String componentId, String reportingName, String host, String inst, String IP, String portNo, String metricname, String Time, String result, String resultCode, EgTest test){
		try {
			setNodesDataIntoDDLine(test, metricname, "PacemakerRemoteNodes:Online");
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
	      	e.printStackTrace();
	      	logToErrorFile("Error", "Exception while uploading");
		}
	}
	
	/**
	 * Adds one line per standby pacemaker remote node and uploads the results.
	 */
	public void Noof_pr_standby_nodes_dd(String componentId, String reportingName, String host, String inst, String IP, String portNo, String metricname, String Time, String result, String resultCode, EgTest test){
		try {
			setNodesDataIntoDDLine(test, metricname, "PacemakerRemoteNodes:Standby");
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
	      	e.printStackTrace();
	      	logToErrorFile("Error", "Exception while uploading");
		}
	}
	
	/**
	 * Adds one line per pacemaker remote node in maintenance and uploads the results.
	 */
	public void Noof_pr_mainta_nodes_dd(String componentId, String reportingName, String host, String inst, String IP, String portNo, String metricname, String Time, String result, String resultCode, EgTest test){
		try {
			setNodesDataIntoDDLine(test, metricname, "PacemakerRemoteNodes:Maintenance");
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
	      	e.printStackTrace();
	      	logToErrorFile("Error", "Exception while uploading");
		}
	}
	
	/**
	 * Adds one line per offline pacemaker remote node and uploads the results.
	 */
	public void Noof_pr_offline_nodes_dd(String componentId, String reportingName, String host, String inst, String IP, String portNo, String metricname, String Time, String result, String resultCode, EgTest test){
		try {
			setNodesDataIntoDDLine(test, metricname, "PacemakerRemoteNodes:Offline");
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
	      	e.printStackTrace();
	      	logToErrorFile("Error", "Exception while uploading");
		}
	}

	/**
	 * Adds one line per resource group with its comma-separated resources
	 * and uploads the results.
	 */
	public void Noof_resources_dd(String componentId, String reportingName, String host, String inst, String IP, String portNo, String metricname, String Time, String result, String resultCode, EgTest test){
		Object valueObject = null;
		try {
			//get refer to base test class
			LCOverViewTest t = (LCOverViewTest)test;
		
			//get node name
			String nodeName = metricname;
			//strip the leading '+' from the node name
			if(metricname.startsWith("+")) {
				// A leading '+' is dropped, so "+node1" is looked up as "node1"; only one '+' is
				// removed.
				nodeName = metricname.substring(1,metricname.length());
			}
			
			//get resource group map for this node
			Hashtable resGrpHash = t.resourceGroupsDD;
			if(resGrpHash == null || resGrpHash.size() == 0){
				// This return leaves the whole method, so no upload happens when there are no
				// resource groups; the node helper behaves differently.
				return;
			}
			Hashtable resHash = (Hashtable)resGrpHash.get(nodeName);
			if(resHash == null || resHash.size() == 0) {
				// No entry for this node also ends the method without uploading.
				return;
			}
			// Hashtable key order is unspecified, so group lines may come out in a different order
			// on each run.
			Enumeration<String> keys = resHash.keys();
			while(keys.hasMoreElements()){
				String grpName = keys.nextElement();
				String resString = "";
				ArrayList<String> resArray = (ArrayList<String>)resHash.get(grpName);
				String line = "";
				if(resArray == null || resArray.size() <= 0){
					// A group with no resources still gets a line, with "-" as its resource list.
					line = grpName+fieldSep+"-";
				}else{
					int resArraySize = resArray.size();
					for(int i=0;i<resArraySize;i++){
						if(i == 0){
							resString = resArray.get(i).trim();
						}else{
							// Each entry is trimmed before joining, so [" a", "b "] gives "a, b".
							resString = resString+", "+resArray.get(i).trim();
						}						
					}
					line = grpName+fieldSep+resString;
				}
				addLine(line);
			}			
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
	/**
	 * Adds one line per started resource (group, resource) and uploads the results.
	 */

	public void Noof_resources_start_dd(String componentId, String reportingName, String host, String inst, String IP, String portNo, String metricname, String Time, String result, String resultCode, EgTest test){
		Object valueObject = null;
		try {
			//get refer to base test class
			LCOverViewTest t = (LCOverViewTest)test;
			//get node name
			String nodeName = metricname;
			//strip the leading '+' from the node name
			if(metricname.startsWith("+")) {
				nodeName = metricname.substring(1,metricname.length());
			}
			
			//get start resource hash
			Hashtable startResourceGroupHash = t.startedResourceDD;
			if(startResourceGroupHash == null || startResourceGroupHash.size() == 0){
				// Leaves the method before the upload, as in Noof_resources_dd.
				return;
			}
			
			ArrayList<ArrayList<String>> resDetailsList = (ArrayList<ArrayList<String>>)startResourceGroupHash.get(nodeName);
			if(resDetailsList == null || resDetailsList.size() == 0){
				return;
			}
			
			int resDetailListSize = resDetailsList.size();
			for(int i=0;i<resDetailListSize;i++){
				ArrayList<String> resDetails = resDetailsList.get(i);
				// Each entry must hold at least the resource name and the group name; shorter or
				// null entries are skipped and extra elements are ignored.
				if(resDetails == null || resDetails.size() < 2){
					continue;
				}
				String resName = resDetails.get(0);
				String resGrpName = resDetails.get(1);
				// Group comes first and resource second here, the reverse of the failed-action
				// lines.
				String line = resGrpName+fieldSep+resName;
				addLine(line);
			}
			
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
          logToErrorFile("Error", "Exception while uploading");
		}
	}
	/**
	 * Adds one line per failed resource action and uploads the results.
	 */
	public void Noof_resources_fail_dd(String componentId, String reportingName, String host, String inst, String IP, String portNo, String metricname, String Time, String result, String resultCode, EgTest test){
		Object valueObject = null;
		try {
			//get refer to base test class
			LCOverViewTest t = (LCOverViewTest)test;
			//get node name
			String nodeName = metricname;
			//strip the leading '+' from the node name
			if(metricname.startsWith("+")) {
				nodeName = metricname.substring(1,metricname.length());
			}
			
			//get failed resource action hash
			Hashtable failResourceGroupHash = t.failedResourceActionDD;
			if(failResourceGroupHash == null || failResourceGroupHash.size() == 0){
				// Leaves the method before the upload, as in Noof_resources_dd.
				return;
			}
			
			ArrayList<ArrayList<String>> resDetailsList = (ArrayList<ArrayList<String>>)failResourceGroupHash.get(nodeName);
			if(resDetailsList == null || resDetailsList.size() == 0){
				return;
			}
			
			int resDetailListSize = resDetailsList.size();
			for(int i=0;i<resDetailListSize;i++){
				ArrayList<String> resDetails = resDetailsList.get(i);
				if(resDetails == null || resDetails.size() < 2){
					continue;
				}
				String resName = resDetails.get(0);
				String resGrpName = resDetails.get(1);
				// Resource first and group second, the reverse of the started-resource lines.
				String line = resName+fieldSep+resGrpName;
				addLine(line);
			}
			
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

	/**
	 * Callers catch what this throws, so a missing nodesDD map, a cast failure or a null node
	 * entry skips only the lines, and the upload still runs.
	 */
	@SuppressWarnings("unchecked")
	private void setNodesDataIntoDDLine(EgTest test, String metricname, String metricname2) {
		//get refer to test class
		LCOverViewTest t = (LCOverViewTest)test;
		
		//get node name
		String nodeName = metricname;
		//strip the leading '+' from the node name
		if(metricname.startsWith("+")) {
			nodeName = metricname.substring(1,metricname.length());
		}
		
		//get nodes details map for this node
		Hashtable nodesHash = (Hashtable)t.nodesDD.get(nodeName);
		if(nodesHash == null || nodesHash.size() == 0) {
			// Returning here only leaves this helper; the caller still uploads, with no lines
			// added.
			return;
		}
		ArrayList<String> nodesArray = (ArrayList<String>)nodesHash.get(metricname2);
		if(nodesArray == null || nodesArray.size() == 0) {
			return;
		}
		String line = "";
		int nodesArrayLen = nodesArray.size();
		for(int i=0;i<nodesArrayLen;i++) {
			String node = nodesArray.get(i);
			node = node.trim();
			// Every node gets a line with "-" in the second column, so each line always has two
			// fields.
			line = node+fieldSep+"-";
			addLine(line);
		}
		
	}
}
