import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Emits one measure per node, named "clusterName:node", with status, owner-changed and is-owner
 * values. The owner is remembered per reportingName so a change can be detected on the next run.
 */
public class LCNodeStatusTest extends LClusterBase {
	public Hashtable ownerNodeDD = new Hashtable();
	/**
	 * Not reset by freeTest, so the previous owner survives between runs.
	 */
	private Hashtable prevOwnerNodeHash = new Hashtable();
	private String clusterName = null;
	private String ownerNode = null;
	private String prevOwnerNode = null;

	public LCNodeStatusTest(String argstr[]) {
        super(argstr);
        setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
	}

	public void freeTest() {
		ownerNodeDD = new Hashtable();
	}

	public void computeMeasures(Hashtable cachedTestData) {
		try {
			collectMetrics();

			// Read clustername from clusterOverViewHash
			clusterName = null;
			if (clusterOverViewHash != null && clusterOverViewHash.containsKey(reportingName+":ClusterName")) {
				clusterName = (String)clusterOverViewHash.get(reportingName+":ClusterName");
			}

			// If clusterName is null or empty print the debug message and return
			if (clusterName == null || clusterName.length() == 0) {
				if (isDebugOn) {
					System.out.println("["+entity+"] reportingName "+reportingName+" clusterName is not available. So return!");
				}
				return;
			}

			ownerNodeDD = new Hashtable();
			// Read ownerNode from clusterOverViewHash
			ownerNode = (String)clusterOverViewHash.get(reportingName+":OwnerNode");
           if( ownerNode != null && ownerNode.trim().length() > 0 )
           {
               ownerNode = ownerNode.trim();
           }
           else
           {
               // A missing owner becomes "-" so that the Hashtables below never receive a null
               // value, which Hashtable.put rejects.
               ownerNode = "-";
           }
			// This key has no colon, unlike the clusterOverViewHash keys. It must match the put at
			// the end of setNodesTOAddNewMeasure.
			prevOwnerNode = (String)prevOwnerNodeHash.get(reportingName+"OwnerNode");

			// Declare nodesHash
			Hashtable nodesHash = null;
			// Read nodesHash from clusterOverViewHash
			nodesHash = (Hashtable)clusterOverViewHash.get(reportingName+":Nodes");

			// Add measures only if nodesHash is available and not empty
			if (nodesHash != null && nodesHash.size() > 0) {
				// Insert values in ArrayList
				ArrayList onlineNodes = (ArrayList)nodesHash.get("PacemakerNodes:Online");
				ArrayList standbyNodes = (ArrayList)nodesHash.get("PacemakerNodes:Standby");
				ArrayList maintenanceNodes = (ArrayList)nodesHash.get("PacemakerNodes:Maintenance");
				ArrayList offlineNodes = (ArrayList)nodesHash.get("PacemakerNodes:Offline");

				// Add measures
				setNodesTOAddNewMeasure("Online", onlineNodes);
				setNodesTOAddNewMeasure("Standby", standbyNodes);
				setNodesTOAddNewMeasure("Maintenance", maintenanceNodes);
				setNodesTOAddNewMeasure("Offline", offlineNodes);

				onlineNodes = (ArrayList)nodesHash.get("PacemakerRemoteNodes:Online");
				standbyNodes = (ArrayList)nodesHash.get("PacemakerRemoteNodes:Standby");
				maintenanceNodes = (ArrayList)nodesHash.get("PacemakerRemoteNodes:Maintenance");
				offlineNodes = (ArrayList)nodesHash.get("PacemakerRemoteNodes:Offline");

				// Add measures
				setNodesTOAddNewMeasure("Online", onlineNodes);
				setNodesTOAddNewMeasure("Standby", standbyNodes);
				setNodesTOAddNewMeasure("Maintenance", maintenanceNodes);
				setNodesTOAddNewMeasure("Offline", offlineNodes);
			}
		} catch (Exception e) {
			System.out.println("[LCNodeStatusTest] Exception occured while calling the computeMeasures method "+e);
			logToErrorFile("ERROR", "LCNodeStatusTest", EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}
	}

	/**
	 * Called once per status list. Null or empty lists add nothing and do not update the stored
	 * owner.
	 */
	private void setNodesTOAddNewMeasure(String nodeStatus, ArrayList nodesLissForAStatus) {
		if (nodesLissForAStatus == null || nodesLissForAStatus.size() == 0) {
			return;
		}

		double vNodeStatus = 0.0;
		double vOwnerNodeChanged = 0.0;
		double vIsThisOwnerNode = 0.0;
		// Put owner node into ownerNodeDD with the key as reportingName
		ownerNodeDD.put(reportingName,ownerNode);
		int size = nodesLissForAStatus.size();
		for (int i=0; i < size; i++) {
			String node = (String)nodesLissForAStatus.get(i);
			node = node.trim();
			// If node is not available(or empty) continue
			if (node == null || node.length() == 0) continue;

			// Handle showOwnerNodeOnly scenario
			if (showOwnerNodeOnly) {
				// Only the node whose name matches the local host name reports, compared on the
				// text before the first dot.
				String hostname = EgInstallInfo.getHostName();
				int index = hostname.indexOf(".");
				if (index > 0) {
					hostname = hostname.substring(0, index).trim();
				}

				// If hostname doesn't matches with node then continue
				if (!hostname.equalsIgnoreCase(node)) continue;
			}

			vNodeStatus = 0.0;
			vOwnerNodeChanged = 0.0;
			vIsThisOwnerNode = 0.0;
			// vOwnerNodeChanged is 100 if this node was the previous owner but is not the current one,
			// or if this node is the current owner and the previous owner was a different node
			if (prevOwnerNode != null) {
				if (prevOwnerNode.equalsIgnoreCase(node)) {
					if (!node.equalsIgnoreCase(ownerNode)) {
						vOwnerNodeChanged = 100.0;
					} else {
						vIsThisOwnerNode = 1.0;
					}
				} else {
					if (node.equalsIgnoreCase(ownerNode)) {
						if (!prevOwnerNode.equalsIgnoreCase(ownerNode)) {
							vOwnerNodeChanged = 100.0;
						}
						vIsThisOwnerNode = 1.0;
					}	
				}
			} else {
				if (node.equalsIgnoreCase(ownerNode)) {
					vIsThisOwnerNode = 1.0;
				}	
			}

			String measureName = clusterName+":"+node;
			// Assign vNodeStatus based on nodeStatus
			if (nodeStatus.equalsIgnoreCase("Online")) {
				vNodeStatus = 100.0;
			} else if (nodeStatus.equalsIgnoreCase("Standby")) {
				vNodeStatus = 75.0;
			} else if (nodeStatus.equalsIgnoreCase("Maintenance")) {
				vNodeStatus = 50.0;
			} else if (nodeStatus.equalsIgnoreCase("Offline")) {
				vNodeStatus = 0.0;
			}
			
			ArrayList listV = new ArrayList();
			listV.add(new Double(vNodeStatus));
			listV.add(new Double(vOwnerNodeChanged));
			listV.add(new Double(vIsThisOwnerNode));
			addNewMeasure(measureName,listV);
		}
		// Written after each non-empty list. prevOwnerNode was read before these calls, so this
		// run's comparisons do not change.
		prevOwnerNodeHash.put(reportingName+"OwnerNode", ownerNode);
	}
}
