import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * One measure per cluster: the cluster status, then node, group and resource counts. The DD tables
 * keep the collections behind those counts, keyed by cluster name.
 */
public class LCOverViewTest extends LClusterBase {
	public Hashtable nodesDD = new Hashtable();
	public Hashtable resourceGroupsDD = new Hashtable();
	public Hashtable startedResourceDD = new Hashtable();
	public Hashtable failedResourceActionDD = new Hashtable();

	public LCOverViewTest(String argstr[]) {
        super(argstr);
        setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
	}

	public void freeTest() {
		nodesDD = new Hashtable();
		resourceGroupsDD = new Hashtable();
		startedResourceDD = new Hashtable();
		failedResourceActionDD = new Hashtable();
	}

	public void computeMeasures(Hashtable cachedTestData) {
		try {
			collectMetrics();

			String clusterName = null;
			// Read clustername from clusterOverViewHash
			if (clusterOverViewHash != null && clusterOverViewHash.containsKey(reportingName+":ClusterName")) {
				clusterName = (String)clusterOverViewHash.get(reportingName+":ClusterName");
			}

			// If clusterName is null or empty print the debug message and return
			if (clusterName == null || clusterName.length() == 0) {
				System.out.println("[LCOverViewTest] clusterName is not available. So return!");
				return;
			}

			// Only these two tables are reset here. The started and failed resource tables keep
			// earlier entries until freeTest runs or the same cluster is written again.
			nodesDD  = new Hashtable();
			resourceGroupsDD  = new Hashtable();

			// Declare vPin and v1 to v14
			double vPin = -5;
			double v1 = -5;
			double v2 = -5;
			double v3 = -5;
			double v4 = -5;
			double v5 = -5;
			double v6 = -5;
			double v7 = -5;
			double v8 = -5;
			double v9 = -5;
			double v10 = -5;
			double v11 = -5;
			double v12 = -5;
			double v13 = -5;
			double v14 = -5;


			String clusterStatus = (String)clusterOverViewHash.get(reportingName+":ClusterStatus");

			// if clusterStatus is null or empty, print debug message and return 
			if (clusterStatus == null || clusterStatus.length() == 0) {
				System.out.println("[LCOverViewTest] Cluster Status is not available. So return!");
				return;
			}

			// Status scale: Ok 100, WARN 75, anything else 0. The match ignores case.
			if (clusterStatus.equalsIgnoreCase("Ok")) {
				vPin = 100;
			} else if (clusterStatus.equalsIgnoreCase("WARN")) {
				vPin = 75;
			} else  {
				vPin = 0;
			}

			// If showOwnerNodeOnly is set only the cluster status is reported, otherwise all metrics are handled
			if (!showOwnerNodeOnly) {
				// Counts start at 0, so a missing nodes, groups or resources table reports zero
				// instead of -5.
				v1 = 0;
				v2 = 0;
				v3 = 0;
				v4 = 0;
				v5 = 0;
				v6 = 0;
				v7 = 0;
				v8 = 0;
				v9 = 0;
				v10 = 0;
				v11 = 0;
				v12 = 0;
				v13 = 0;

				// Handle no of nodes metrics

				// Declare ArrayList nodesList
				ArrayList nodesList = null;
				// Read nodesHash from clusterOverViewHash
				Hashtable nodesHash = (Hashtable)clusterOverViewHash.get(reportingName+":Nodes");

				// If nodesHash size is > 0, count the nodes per status and put nodesHash into nodesDD
				if (nodesHash != null && nodesHash.size() > 0) {
					ArrayList onlineNodes = (ArrayList)nodesHash.get("PacemakerNodes:Online");
					ArrayList standbyNodes = (ArrayList)nodesHash.get("PacemakerNodes:Standby");
					ArrayList maintenanceNodes = (ArrayList)nodesHash.get("PacemakerNodes:Maintenance");
					ArrayList offlineNodes = (ArrayList)nodesHash.get("PacemakerNodes:Offline");

					ArrayList onlineForRemoteNodes = (ArrayList)nodesHash.get("PacemakerRemoteNodes:Online");
					ArrayList standbyForRemoteNodes = (ArrayList)nodesHash.get("PacemakerRemoteNodes:Standby");
					ArrayList maintenanceForRemoteNodes = (ArrayList)nodesHash.get("PacemakerRemoteNodes:Maintenance");
					ArrayList offlineForRemoteNodes = (ArrayList)nodesHash.get("PacemakerRemoteNodes:Offline");

					// All eight lists must be present once nodesHash is non-empty. A missing one
					// makes size() throw, and the catch then drops the whole measure for this run.
					v2 = onlineNodes.size();
					v3 = standbyNodes.size();
					v4 = maintenanceNodes.size();
					v5 = offlineNodes.size();

					v6 = onlineForRemoteNodes.size();
					v7 = standbyForRemoteNodes.size();
					v8 = maintenanceForRemoteNodes.size();
					v9 = offlineForRemoteNodes.size();

						// v1 = total number of nodes
					v1 = v2 + v3 + v4 + v5 + v6 + v7 + v8 + v9;
					nodesDD.put(clusterName,nodesHash);
				}	

				// Handle no of Resource Groups metrics

				// Declare groupsHash
				Hashtable groupsHash = null;
				// Read groupsHash from clusterOverViewHash 
				groupsHash = (Hashtable)clusterOverViewHash.get(reportingName+":ResourceGroups");

				// If groupsHash size is > 0, count the groups and put groupsHash into resourceGroupsDD
				if (groupsHash!=null && groupsHash.size() > 0)    {
					// v10 = size of groupsHash
					v10 = groupsHash.size();
					Enumeration en = groupsHash.keys();

					while (en.hasMoreElements()) {
						String key = (String)en.nextElement();
						ArrayList groups = (ArrayList)groupsHash.get(key);
						if (groups != null && groups.size() > 0) {
						}
					}
					// Added only when groups exist. The table was reset above, so a cluster
					// without groups has no entry.
					resourceGroupsDD.put(clusterName, groupsHash);
				}

				// Handle no of configured Resources  metrics
				// Declare resourcesHash
				Hashtable resourcesHash = null;
				// Read resourcesHash from clusterOverViewHash
				resourcesHash = (Hashtable)clusterOverViewHash.get(reportingName+":ClusterResources");
				if (resourcesHash != null) {
					// The value must be an Integer. A missing count reports -5, while missing
					// started or failed lists report 0.
					Integer value = (Integer)resourcesHash.get("configuredResources");
					if (value != null) {
						// v11 = value of configuredResources
						v11 = value.intValue();
					} else {
						v11 = -5;
					}

					ArrayList startedList = (ArrayList)resourcesHash.get("startedResources");
					if (startedList == null) {
						startedList = new ArrayList();
					}
					ArrayList failedList = (ArrayList)resourcesHash.get("failedResources");
					if (failedList == null) {
						failedList = new ArrayList();
					}

					// v12 = size of startedList
					v12 = startedList.size();
					// v13 = size of failedList
					v13 = failedList.size();
					startedResourceDD.put(clusterName, startedList);
					failedResourceActionDD.put(clusterName, failedList);
				}
			}

			ArrayList listV = new ArrayList();
			listV.add(new Double(vPin));
			listV.add(new Double(v1));
			listV.add(new Double(v2));
			listV.add(new Double(v3));
			listV.add(new Double(v4));
			listV.add(new Double(v5));
			listV.add(new Double(v6));
			listV.add(new Double(v7));
			listV.add(new Double(v8));
			listV.add(new Double(v9));
			listV.add(new Double(v10));
			listV.add(new Double(v11));

			// v12 and v13 are sent only when more than 12 measures are configured. Otherwise the
			// list holds 12 values, the status plus v1 to v11, matching measureCount.
			if (measureCount > 12) {
				listV.add(new Double(v12));
				listV.add(new Double(v13));
			}

			addNewMeasure(clusterName,listV);
		} catch (Exception e) {
			System.out.println("[LCOverViewTest] Exception occured while calling the computeMeasures method "+e);
			logToErrorFile("ERROR", "LCOverViewTest", EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}
	}
}
