public class LCNodeStatusTest_DD  extends EgTest_DD {
	boolean uploadStatus = false;

	public LCNodeStatusTest_DD(String argstr)     {
		super(argstr);
	}

	/**
	 * Uploads detail for the owner-changed measure. The owner value uploaded is the argument as
	 * passed, and nothing is uploaded when the test holds no owner for measure_type.
	 */
	public void Owner_node_changed_dd (String jobname, String target_type, String targetname, String measure_type, String metricname, String min_max,String ownerNode, String prev_ownerNode, String nodes_inCluster, String resource_in_cluster, EgTest test)     {
		Object field = null;
		String onnode = ownerNode;
		try {
			LCNodeStatusTest dep = (LCNodeStatusTest)test;

			// If owner node starts with + then remove that character
			if (ownerNode.startsWith("+")) {
				ownerNode = ownerNode.substring(1, onnode.length());
			}	
			
			// get the owner node from dep object using key as measure_type
			ownerNode = (String)dep.ownerNodeDD.get(measure_type);
			// If ownerNode is null or length is 0 return
			if (ownerNode == null || ownerNode.trim().length() == 0) {
				return;
			}

			addLine(ownerNode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			uploadStatus = uploadResults(jobname, target_type, measure_type, metricname, min_max, onnode, prev_ownerNode, nodes_inCluster, resource_in_cluster);
			if (uploadStatus) {
			} else {
			}
		} catch (Exception e) {
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
		}
	} 
}
