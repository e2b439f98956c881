/*
 * Gathers Linux cluster state by running crm_mon and pcs commands, optionally through sudo, and
 * parsing their text output into a static table keyed by reportingName plus a section suffix,
 * where other code can read it. The constructor gives each reportingName a shared lock string and
 * reads the owner-node and sudo parameters. collectMetrics throttles collection through a per-name
 * timestamp table. getClusterInformation runs crm_mon first, then the four pcs parsers in a fixed
 * order, because the "pcs status" parser sets the static showOwnerNodeOnly flag that the group and
 * detail parsers read. Each parser replaces its section with empty values when its command prints
 * nothing, and logs any exception.
 */
import com.eg.EgInstallInfo;
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;

public class LClusterBase extends GenericTest {

	/**
	 * This instance's copy of the last collection time in milliseconds. It is loaded from and
	 * saved to lastTimeHash so that instances sharing a reportingName agree on it.
	 */
	private long lastTime = 0L;

	/**
	 * Maps each reportingName to a "LinuxCluster_N" label, with N taken from lcCount when the name
	 * is first seen.
	 */
	private static Hashtable lcHash = new Hashtable();
	/**
	 * Maps reportingName to a Long holding the last collection time. It is shared by every
	 * instance.
	 */
	private static Hashtable lastTimeHash = new Hashtable();

	/**
	 * Maps reportingName to one String object that all instances with that name use as their
	 * lockstr monitor.
	 */
	private static Hashtable syncStringHash = new Hashtable();
	private static String globalSynch = new String("gk");
	private static String lcSynch = new String("Cluster");
	public String lockstr = new String("LC");

	private static int lcCount = 0;

	private boolean isDataCollected = false;
	private static EgUtilities egUtil = null;

	private String sudoCmd = "";

	public boolean isDebugOn = false;

	/**
	 * Holds parsed results under keys such as "name:ClusterStatus", "name:Nodes" or
	 * "name:DetailResources", one set per reportingName. The values are Strings, ArrayLists or
	 * Hashtables, depending on the section.
	 */
	protected static Hashtable clusterOverViewHash = new Hashtable();

	private boolean reportOwnerNodeOnly = false;
	/**
	 * Static, so one instance's owner-node check also affects the others. When true, the daemon
	 * status, resource groups and resource details are left empty.
	 */
	public static boolean showOwnerNodeOnly = false;

	/**
	 * Static switch set by the crm_mon parse. It is true after crm_mon printed output and false
	 * after clearMetrics, and it decides whether the pcs commands run at all.
	 */
	private static boolean checkStatus = true;

	public LClusterBase(String args[]) {
		super(args);
		// Records the initial lastTime of 0 under this reportingName.
		setLastExecutionTime();
		boolean useSudo = false;
		// The global lock makes the check and the insert of a first-seen name atomic. Without it,
		// two constructors could each register a different lock object or label for the same name.
		synchronized (globalSynch) {
			String tempString = (String) syncStringHash.get(reportingName);
			if (tempString == null) {
				// A new String is made on purpose so that the lock object is a distinct instance
				// per name rather than a shared literal.
				tempString = new String(reportingName);
				syncStringHash.put(reportingName, tempString);
				tempString = new String("LinuxCluster_" + lcCount);
				lcCount++;
				lcHash.put(reportingName, tempString);
				setLastExecutionTime();
			}

			// After this, every instance with the same reportingName holds the same lock object.
			lockstr = (String) syncStringHash.get(reportingName);
		}

		synchronized (lockstr) {
			String tempOwnerNode = getValueForParam("Report_by_owner_node_only");
			// Accepts "true" or "yes" in any case. Any other value, including a missing one, turns
			// the owner-node check off.
			if (tempOwnerNode != null && (tempOwnerNode.equalsIgnoreCase("true")||tempOwnerNode.equalsIgnoreCase("yes")))
				reportOwnerNodeOnly = true;
			else
				reportOwnerNodeOnly = false;
			
			String valueStr = getValueForParam("use_sudo");
			if (valueStr != null && (valueStr.equalsIgnoreCase("true")||valueStr.equalsIgnoreCase("yes"))) {
				useSudo = true;
			}
			
			String sudo_path = getValueForParam("sudo_path");
			String useFullPath = "";
			// Trims the configured path down to its directory. For example "/usr/bin/sudo/"
			// becomes "/usr/bin/sudo", then "/usr/bin", and finally "/usr/bin/". The values "None"
			// and "Null" mean no path.
			if (sudo_path != null && !sudo_path.equalsIgnoreCase("None") && !sudo_path.equalsIgnoreCase("Null")) {
				if (sudo_path.endsWith("/"))
					sudo_path = sudo_path.substring(0, sudo_path.lastIndexOf("/"));
				if (sudo_path.endsWith("/sudo"))
					sudo_path = sudo_path.substring(0, sudo_path.lastIndexOf("/"));
				useFullPath = sudo_path + "/";
			}

			// sudoCmd ends with a space so it can be placed directly in front of each command.
			// With no usable path it is just "sudo ", and without use_sudo it stays "".
			if (useSudo) {
				sudoCmd = "sudo ";
				if (useFullPath != null && useFullPath.trim().length() > 0)
					sudoCmd = useFullPath + sudoCmd;
			}

		}

		setLastExecutionTime();

		lcSynch = (String) lcHash.get(reportingName);
		if (isDebugOn)
			System.out.println("[LClusterBase] reportingName: " + reportingName + ", lcSynch: " + lcSynch);
	}

	public void collectMetrics() {
		// All work runs under one class-wide lock, and lastTime is reloaded from lastTimeHash.
		// Instances sharing a reportingName therefore see each other's collections and skip inside
		// the window.
		synchronized (LClusterBase.class) {
			getLastExectionTime();
			// Collects only when at least 90% of measurePeriod has passed. For example, a
			// measurePeriod of 60000 gives a threshold of 54000 ms, which leaves room for small
			// scheduling jitter.
			if ((System.currentTimeMillis() - lastTime) >= ((double) measurePeriod * .90)) {
				isDataCollected = true;
				// The time is stamped before the commands run, so a concurrent caller for the same
				// name sees a fresh time. It is stamped again afterwards, once the slow commands
				// finish.
				lastTime = System.currentTimeMillis();
				setLastExecutionTime();
			} else {
				isDataCollected = false;
			}

			if (isDataCollected) {
				getClusterInformation();
				lastTime = System.currentTimeMillis();
				if (isDebugOn)
				System.out.println("[LClusterBase] reportingName: " + reportingName + ", getClusterInformation() called lastTime at: " + lastTime);
				setLastExecutionTime();
			}
		}
	}

	private void setLastExecutionTime() {
		lastTimeHash.put(reportingName, new Long(lastTime));
	}

	private void getLastExectionTime() {
		Long timeLong = (Long) lastTimeHash.get(reportingName);
		if (timeLong != null) {
			lastTime = timeLong.longValue();
		}
	}

	/**
	 * Replaces all eight sections for this reportingName with empty values and clears checkStatus,
	 * so that the pcs commands are skipped until crm_mon prints output again.
	 */
	private void clearMetrics() {
		clusterOverViewHash.put(reportingName + ":ClusterStatus", new String());
		clusterOverViewHash.put(reportingName + ":ClusterName", new String());
		clusterOverViewHash.put(reportingName + ":OwnerNode", new String());
		clusterOverViewHash.put(reportingName + ":DaemonStatus", new ArrayList());
		clusterOverViewHash.put(reportingName + ":Nodes", new Hashtable());
		clusterOverViewHash.put(reportingName + ":ResourceGroups", new Hashtable());
		clusterOverViewHash.put(reportingName + ":DetailResources", new Hashtable());
		clusterOverViewHash.put(reportingName + ":ClusterResources", new Hashtable());
		checkStatus = false;
	}

	private void getClusterInformation() {
		setCrm_mon();

		// When checkStatus is false, the sections that clearMetrics emptied stay empty for this
		// cycle. The pcs parsers must keep this order because setPcsStatus sets showOwnerNodeOnly
		// before the last two parsers read it.
		if (checkStatus) {
			setPcsStatus();
			setPcsStatusNodes();
			setPcsResourceGroups();
			setPcsResourceDetails();
		}
	}

	private void setCrm_mon() {
		try {
			ArrayList cmdOutList = getCommandOutput(sudoCmd + "crm_mon -s");
			if (isDebugOn)
				System.out.println("[LClusterBase] crm_mon -s cmdOutList: " + cmdOutList);
			if (cmdOutList == null || cmdOutList.size() == 0) {
				clusterOverViewHash.put(reportingName + ":ClusterStatus", new String());

				clearMetrics();

			} else {
				String curLine = null;
				// Output from crm_mon re-enables the pcs commands for every instance, since
				// checkStatus is static.
				checkStatus = true;
				String clusterKey = "CLUSTER";
				int keyIndex = -1;
				int lastIndex = -1;
				String clusterStatus = "";
				int size = cmdOutList.size();
				// The status is the text between the word CLUSTER and the first colon on the first
				// matching line. For example, "CLUSTER OK: 2 nodes online" gives "OK". If no line
				// matches, the status stored is "".
				for (int i = 0; i < size; i++) {
					curLine = (String) cmdOutList.get(i);
					if (curLine != null && !(curLine.trim().length() == 0)) {
						curLine = curLine.trim();
						keyIndex = curLine.indexOf(clusterKey);
						lastIndex = curLine.indexOf(":");
						if (keyIndex >= 0 && lastIndex > 0) {
							clusterStatus = curLine.substring(keyIndex + clusterKey.length(), lastIndex).trim();
							break;
						}
					}
				}

				clusterOverViewHash.put(reportingName + ":ClusterStatus", clusterStatus);
			}

		} catch (Exception e) {
			System.out.println("[LClusterBase] " + reportingName + " Exception occured while calling the setCrm_mon() method " + e);
			logToErrorFile("ERROR", "LClusterBase", EgInstallInfo.getStackTraceAsString(e));
		}
	}

	private void setPcsStatus() {
		try {
			ArrayList cmdOutList = getCommandOutput(sudoCmd + "pcs status");
			if (isDebugOn)
				System.out.println("[LClusterBase] pcs status cmdOutList: " + cmdOutList);
			// With no output only these four sections are reset. The other sections keep whatever
			// the other parsers store.
			if (cmdOutList == null || cmdOutList.size() == 0) {
				clusterOverViewHash.put(reportingName + ":ClusterName", new String());
				clusterOverViewHash.put(reportingName + ":OwnerNode", new String());
				clusterOverViewHash.put(reportingName + ":DaemonStatus", new ArrayList());
				clusterOverViewHash.put(reportingName + ":ClusterResources", new Hashtable());
			} else {

				String curLine = null;

				String clusterNameKey = "Cluster name:";
				String ownerKey = "Current DC:";
				String daemonKey = "Daemon Status:";
				String configuredNodesKey = "nodes configured";
				String configuredResourcesKey = "resources configured";

				int keyIndex = -1;
				int lastIndex = -1;
				String value = "";
				int configuredNodes = 0;
				int configuredResources = 0;
				int size = cmdOutList.size();
				for (int i = 0; i < size; i++) {
					curLine = (String) cmdOutList.get(i);
					if (curLine != null && !(curLine.trim().length() == 0)) {
						curLine = curLine.trim();
						// The cluster name is everything after the first colon, trimmed.
						if (curLine.startsWith(clusterNameKey)) {
							keyIndex = curLine.indexOf(":");
							lastIndex = curLine.length();
							value = curLine.substring(keyIndex + 1, lastIndex).trim();
							clusterOverViewHash.put(reportingName + ":ClusterName", value);
						} else if (curLine.startsWith(ownerKey)) {
							keyIndex = curLine.indexOf(":");
							lastIndex = curLine.length();
							// Keeps only the first word after the colon. For example, "Current DC:
							// node1 (version x) - partition with quorum" gives "node1".
							value = curLine.substring(keyIndex + 1, lastIndex).trim();
							if (value.indexOf(" ") > 0)
								value = value.substring(0, value.indexOf(" ")).trim();
							clusterOverViewHash.put(reportingName + ":OwnerNode", value);

							// Identify whether we have report as per owner node
							// or not
							if (reportOwnerNodeOnly) {
								String ownerNode = value;
								String compHostName = EgInstallInfo.getHostName();
								if (isDebugOn)
									System.out.println("[LClusterBase] ownerNode: " + ownerNode + " compHostName: " + compHostName);
								// The local host name is shortened to the part before its first
								// dot, for example "node1.example.com" becomes "node1", and
								// compared with the owner without regard to case.
								// showOwnerNodeOnly becomes true only on nodes that are not the
								// owner.
								int dotIndex = compHostName.indexOf(".");
								if (dotIndex > 0) {
									compHostName = compHostName.substring(0, dotIndex).trim();
								}

								if (compHostName.equalsIgnoreCase(ownerNode)) {
									showOwnerNodeOnly = false;
								} else {
									showOwnerNodeOnly = true;
								}

							} else {
								showOwnerNodeOnly = false;
							}

						} else if (curLine.indexOf(daemonKey) >= 0) {
							// On a non-owner node the daemon list is emptied and the scan stops
							// here, so no later line of this output is read in this loop.
							if (showOwnerNodeOnly) {
								clusterOverViewHash.put(reportingName + ":DaemonStatus", new ArrayList());
								break;
							} else {
								ArrayList daemonList = new ArrayList();
								// Copies every remaining line, untrimmed and including blank ones,
								// as daemon status. This also moves i to size, which ends the
								// outer loop.
								for (i = i + 1; i < size; i++) {
									daemonList.add((String) cmdOutList.get(i));
								}
								clusterOverViewHash.put(reportingName + ":DaemonStatus", daemonList);
							}
						} else if (curLine.indexOf(configuredNodesKey) >= 0) {
							try {
								// The count is the first word of the line, for example "2 nodes
								// configured" gives 2. If that word does not parse, -5 is stored
								// instead.
								configuredNodes = Integer.parseInt(curLine.substring(0, curLine.indexOf(" ")).trim());
							} catch (Exception ex) {
								configuredNodes = -5;
							}
						} else if (curLine.indexOf(configuredResourcesKey) >= 0) {
							try {
								configuredResources = Integer.parseInt(curLine.substring(0, curLine.indexOf(" ")).trim());
							} catch (Exception ex) {
								configuredResources = -5;
							}
						}
					}
				}

				keyIndex = -1;
				lastIndex = -1;
				String fullListOfResources = "Full list of resources:";
				String failedResourceActions = "Failed Resource Actions:";
				String daemonStatus = "Daemon Status:";
				String startedKey = " Started ";
				String failedKey = " on ";

				int fullListOfResourcesIndex = -1;
				int failedResourceActionsIndex = -1;
				int daemonStatusIndex = -1;

				String nodeName = "";
				String resourceName = "";
				String resourceStatus = "";
				String resourceDetails = null;

				ArrayList startedResourcesList = new ArrayList();
				ArrayList stoppedResourcesList = new ArrayList();

				String curNode = "";
				ArrayList failedList = new ArrayList();
				ArrayList resourceList = null;
				// List.indexOf matches whole lines exactly, so these headers are found only when
				// the raw line equals the key with no surrounding spaces. Index 0 counts as not
				// found, and Daemon Status must come after the resource list.
				fullListOfResourcesIndex = cmdOutList.indexOf(fullListOfResources);
				failedResourceActionsIndex = cmdOutList.indexOf(failedResourceActions);
				daemonStatusIndex = cmdOutList.indexOf(daemonStatus);

				if (fullListOfResourcesIndex > 0 && (daemonStatusIndex > 0) && (daemonStatusIndex > fullListOfResourcesIndex)) {
					if (failedResourceActionsIndex > 0) {
						// Started resources lie between the resource header and the failed actions
						// header. Each entry is a list of the name before "(" and the last word of
						// the line. For example, "VirtualIP (ocf::heartbeat:IPaddr2): Started
						// node1" gives ["VirtualIP", "node1"].
						for (int i = (fullListOfResourcesIndex + 1); i < failedResourceActionsIndex; i++) {
							curLine = (String) cmdOutList.get(i);
							if (curLine == null || curLine.trim().length() == 0)
								continue;
							curLine = curLine.trim();
							if (curLine.indexOf("(") > 0 && curLine.indexOf(")") > 0 && curLine.indexOf(startedKey) > 0) {
								resourceList = new ArrayList();
								resourceName = curLine.substring(0, curLine.indexOf("(")).trim();
								resourceStatus = curLine.substring(curLine.lastIndexOf(" ")).trim();
								resourceList.add(resourceName);
								resourceList.add(resourceStatus);
								startedResourcesList.add(resourceList);

							}
						}

						// Failed actions come as a "*" line followed by one detail line. The node
						// name is the word after " on " in the "*" line, for example "*
						// res_start_0 on node2 'error' (1)" gives "node2". curNode is reset after
						// each pair.
						for (int i = (failedResourceActionsIndex + 1); i < daemonStatusIndex; i++) {
							curLine = (String) cmdOutList.get(i);
							if (curLine == null || curLine.trim().length() == 0)
								continue;
							curLine = curLine.trim();
							if (curLine.startsWith("*")) {
								curNode = curLine;
							} else {
								nodeName = "";
								keyIndex = curNode.indexOf(failedKey);
								if (keyIndex > 0) {
									nodeName = curNode.substring(keyIndex + failedKey.length());
									nodeName = nodeName.substring(0, nodeName.indexOf(" "));
								}
								// The detail is the "*" line and the following line joined with no
								// separator.
								resourceDetails = curNode + "" + curLine;
								resourceList = new ArrayList();
								resourceList.add(nodeName);
								resourceList.add(resourceDetails);
								failedList.add(resourceList);
								curNode = "";
							}
						}

					} else {
						// With no failed actions section, started resources run up to the Daemon
						// Status header.
						for (int i = (fullListOfResourcesIndex + 1); i < daemonStatusIndex; i++) {
							curLine = (String) cmdOutList.get(i);
							if (curLine == null || curLine.trim().length() == 0)
								continue;
							curLine = curLine.trim();
							if (curLine.indexOf("(") > 0 && curLine.indexOf(")") > 0 && curLine.indexOf(startedKey) > 0) {
								resourceList = new ArrayList();
								resourceName = curLine.substring(0, curLine.indexOf("(")).trim();
								resourceStatus = curLine.substring(curLine.lastIndexOf(" ")).trim();
								resourceList.add(resourceName);
								resourceList.add(resourceStatus);
								startedResourcesList.add(resourceList);

							}
						}
					}
				}

				// The counts stay 0 when their lines are absent, and both lists stay empty when
				// the headers are not found as required.
				Hashtable resourcesHash = new Hashtable();
				resourcesHash.put("configuredNodes", new Integer(configuredNodes));
				resourcesHash.put("configuredResources", new Integer(configuredResources));
				resourcesHash.put("startedResources", startedResourcesList);
				resourcesHash.put("failedResources", failedList);

				clusterOverViewHash.put(reportingName + ":ClusterResources", resourcesHash);
			}

		} catch (Exception e) {
			System.out.println("[LClusterBase] " + reportingName + " Exception occured while calling the setPcsStatus() method " + e);
			logToErrorFile("ERROR", "LClusterBase", EgInstallInfo.getStackTraceAsString(e));
		}
	}

	private void setPcsStatusNodes() {
		try {
			ArrayList cmdOutList = getCommandOutput(sudoCmd + "pcs status nodes");
			if (isDebugOn)
			System.out.println("[LClusterBase] pcs status nodes cmdOutList: " + cmdOutList);
			if (cmdOutList == null || cmdOutList.size() == 0) {
				clusterOverViewHash.put(reportingName + ":Nodes", new Hashtable());
			} else {

				String curLine = null;

				String pacemakerNodes = "Pacemaker Nodes:";
				String pacemakerRemote = "Pacemaker Remote Nodes:";
				String onlineResources = "Online:";
				String offlineResources = "Offline:";
				String standbyResources = "Standby:";
				String maintenanceResources = "Maintenance:";

				int keyIndex = -1;
				int lastIndex = -1;

				String resourcesHashKey = "";
				String value = "";
				ArrayList nodesList = null;

				Hashtable nodesHash = new Hashtable();
				int size = cmdOutList.size();
				// A "Pacemaker Nodes:" or "Pacemaker Remote Nodes:" line sets the prefix for the
				// state lines that follow it. State lines seen before any header are stored under
				// a prefix of "", for example ":Online".
				for (int i = 0; i < size; i++) {
					curLine = (String) cmdOutList.get(i);
					if (curLine == null || curLine.trim().length() == 0)
						continue;
					curLine = curLine.trim();
					if (curLine.indexOf(pacemakerNodes) >= 0) {
						resourcesHashKey = "PacemakerNodes";
					} else if (curLine.indexOf(pacemakerRemote) >= 0) {
						resourcesHashKey = "PacemakerRemoteNodes";
					} else if (curLine.indexOf(onlineResources) >= 0) {
						keyIndex = curLine.indexOf(onlineResources);
						lastIndex = curLine.length();
						value = curLine.substring(keyIndex + onlineResources.length(), lastIndex).trim();
						// Node names are split on single spaces. An empty value gives null from
						// myTokenizer, so an empty list is stored instead.
						nodesList = myTokenizer(value, " ");
						if (nodesList == null)
							nodesList = new ArrayList();
						nodesHash.put(resourcesHashKey + ":Online", nodesList);
					} else if (curLine.indexOf(standbyResources) >= 0) {
						keyIndex = curLine.indexOf(standbyResources);
						lastIndex = curLine.length();
						value = curLine.substring(keyIndex + standbyResources.length(), lastIndex).trim();
						nodesList = myTokenizer(value, " ");
						if (nodesList == null)
							nodesList = new ArrayList();
						nodesHash.put(resourcesHashKey + ":Standby", nodesList);
					} else if (curLine.indexOf(maintenanceResources) >= 0) {
						keyIndex = curLine.indexOf(maintenanceResources);
						lastIndex = curLine.length();
						value = curLine.substring(keyIndex + maintenanceResources.length(), lastIndex).trim();
						nodesList = myTokenizer(value, " ");
						if (nodesList == null)
							nodesList = new ArrayList();
						nodesHash.put(resourcesHashKey + ":Maintenance", nodesList);
					} else if (curLine.indexOf(offlineResources) >= 0) {
						keyIndex = curLine.indexOf(offlineResources);
						lastIndex = curLine.length();
						value = curLine.substring(keyIndex + offlineResources.length(), lastIndex).trim();
						nodesList = myTokenizer(value, " ");
						if (nodesList == null)
							nodesList = new ArrayList();
						nodesHash.put(resourcesHashKey + ":Offline", nodesList);
					}
				}

				clusterOverViewHash.put(reportingName + ":Nodes", nodesHash);
			}

		} catch (Exception e) {
			System.out.println("[LClusterBase] " + reportingName + " Exception occured while calling the setPcsStatusNodes() method " + e);
			logToErrorFile("ERROR", "LClusterBase", EgInstallInfo.getStackTraceAsString(e));
		}
	}

	private void setPcsResourceGroups() {
		try {
			// Non-owner nodes skip the command and store an empty group table.
			if (showOwnerNodeOnly) {
				clusterOverViewHash.put(reportingName + ":ResourceGroups", new Hashtable());
				return;
			}
			ArrayList cmdOutList = getCommandOutput(sudoCmd + "pcs resource group list");
			if (isDebugOn)
			System.out.println("[LClusterBase] pcs status groups cmdOutList: " + cmdOutList);
			if (cmdOutList == null || cmdOutList.size() == 0) {
				clusterOverViewHash.put(reportingName + ":ResourceGroups", new Hashtable());
			} else {

				String curLine = null;

				int keyIndex = -1;
				int lastIndex = -1;

				String resourceGroup = "";
				String value = "";
				ArrayList groupList = null;

				Hashtable groupsHash = new Hashtable();
				int size = cmdOutList.size();
				// Each line that contains a colon maps the text before the first colon to the
				// space-separated names after it. For example, "webgroup: VirtualIP WebSite" gives
				// webgroup mapped to [VirtualIP, WebSite]. Lines whose group name is blank are
				// skipped.
				for (int i = 0; i < size; i++) {
					curLine = (String) cmdOutList.get(i);
					if (curLine == null || curLine.trim().length() == 0 || curLine.indexOf(":") == -1)
						continue;
					curLine = curLine.trim();
					keyIndex = curLine.indexOf(":");
					lastIndex = curLine.length();
					resourceGroup = curLine.substring(0, keyIndex);
					if (resourceGroup == null || resourceGroup.trim().length() == 0)
						continue;
					resourceGroup = resourceGroup.trim();
					value = curLine.substring(keyIndex + 1, lastIndex).trim();
					groupList = myTokenizer(value, " ");
					if (groupList == null)
						groupList = new ArrayList();
					groupsHash.put(resourceGroup, groupList);
				}

				clusterOverViewHash.put(reportingName + ":ResourceGroups", groupsHash);
			}

		} catch (Exception e) {
			System.out.println("[LClusterBase] " + reportingName + " Exception occured while calling the setPcsResourceGroups() method " + e);
			logToErrorFile("ERROR", "LClusterBase", EgInstallInfo.getStackTraceAsString(e));
		}
	}

	private void setPcsResourceDetails() {
		try {

			if (showOwnerNodeOnly) {
				clusterOverViewHash.put(reportingName + ":DetailResources", new Hashtable());
				return;
			}

			ArrayList cmdOutList = getCommandOutput(sudoCmd + "pcs status resources");
			if (isDebugOn)
			System.out.println("[LClusterBase] pcs status resources cmdOutList: " + cmdOutList);
			if (cmdOutList == null || cmdOutList.size() == 0) {
				clusterOverViewHash.put(reportingName + ":DetailResources", new Hashtable());
			} else {

				String curLine = null;
				String resourceKey = "Resource Group:";
				int keyIndex = -1;
				int lastIndex = -1;
				String curResourceGroup = "";
				String status = "";
				String startedOn = "";
				int timeIndex = -1;

				int closedIndex = -1;
				int parenIndex = -1;

				String providerDetails = "";
				String resourceProvider = "";
				String resourceType = "";
				String resourceName = "";
				String resourceGroupName = "";
				String startedOnNode = "";

				String key = "";
				ArrayList resourcesList = null;
				Hashtable resourcesHash = new Hashtable();
				int totalSize = cmdOutList.size();

				for (int i = 0; i < totalSize; i++) {
					curLine = (String) cmdOutList.get(i);
					if (curLine == null || curLine.trim().length() == 0)
						continue;
					curLine = curLine.trim();
					if (curLine.indexOf(resourceKey) >= 0) {
						keyIndex = curLine.indexOf(resourceKey);
						lastIndex = curLine.length();
						// skip the key and the single separator after it
						curResourceGroup = curLine.substring(keyIndex + resourceKey.length() + 1, lastIndex).trim();
						if (curResourceGroup != null)
							curResourceGroup = curResourceGroup.trim();
						else
							curResourceGroup = "";
					} else if (curResourceGroup != null && curResourceGroup.length() != 0) {
						startedOn = "";
						status = "";
						startedOnNode = "";
						resourceGroupName = curResourceGroup;
						resourceName = "";
						parenIndex = curLine.indexOf("(");
						closedIndex = curLine.indexOf(")");
						timeIndex = curLine.lastIndexOf(":");
						// A resource line needs "(", ")" and a colon. The colon index is found
						// again after the parenthesised part is removed, so colons inside the
						// provider text do not count.
						if (parenIndex > 0 && closedIndex > 0 && timeIndex > 0) {
							resourceName = curLine.substring(0, parenIndex).trim();
							if (resourceName.length() == 0)
								continue;
							providerDetails = curLine.substring(parenIndex + 1, closedIndex).trim();
							curLine = curLine.substring(closedIndex + 1).trim();
							timeIndex = curLine.lastIndexOf(":");
							if (timeIndex == -1)
								continue;
							// Only the words after the last colon are used. For "VirtualIP
							// (ocf::heartbeat:IPaddr2): Started node1" these are "Started node1",
							// so startedOn is "Started" and status is "node1". A missing second
							// word leaves status as "".
							ArrayList temArray = myTokenizer(curLine.substring(timeIndex + 1).trim(), " ");
							if (temArray == null)
								continue;
							key = resourceGroupName + ":" + resourceName;

							startedOn = (String) temArray.get(0);
							status = temArray.size() > 1 ? (String) temArray.get(1) : "";
							resourceType = "";
							resourceProvider = "";
							startedOnNode = "";
							if (providerDetails != null && providerDetails.length() > 0) {
								// The provider text is split at "::" and at its last colon.
								// "ocf::heartbeat:IPaddr2" gives "ocf", "heartbeat" and "IPaddr2"
								// for resourceProvider, resourceType and startedOnNode. Text
								// without "::" leaves all three empty.
								if (providerDetails.indexOf("::") != -1) {
									parenIndex = providerDetails.indexOf("::");
									timeIndex = providerDetails.lastIndexOf(":");
									resourceProvider = providerDetails.substring(0, parenIndex).trim();
									if (parenIndex + 2 < timeIndex) {
										resourceType = providerDetails.substring(parenIndex + 2, timeIndex).trim();
										startedOnNode = providerDetails.substring(timeIndex + 1).trim();
									}
								}
							}

							// Each entry holds seven values in this order: startedOn, group, name,
							// provider, type, startedOnNode and status. A repeated group and name
							// pair overwrites the earlier entry.
							resourcesList = new ArrayList();
							resourcesList.add(startedOn);
							resourcesList.add(resourceGroupName);

							resourcesList.add(resourceName);
							resourcesList.add(resourceProvider);
							resourcesList.add(resourceType);
							resourcesList.add(startedOnNode);
							resourcesList.add(status);
							resourcesHash.put(key, resourcesList);
						}
					}
				}

				clusterOverViewHash.put(reportingName + ":DetailResources", resourcesHash);
			}
		} catch (Exception e) {
			System.out.println("[LClusterBase] " + reportingName + " Exception occured while calling the setPcsResourceDetails() method " + e);
			logToErrorFile("ERROR", "LClusterBase", EgInstallInfo.getStackTraceAsString(e));
		}
	}

	private ArrayList getCommandOutput(String cmd) {

		ArrayList cmdOutList = new ArrayList();
		try {
			// One EgUtilities instance is created on first use and then shared by all instances
			// through the static field.
			if (egUtil == null)
				egUtil = EgUtilities.createInstance();
			ArrayList strList = egUtil.getExecOutputLines(cmd);
			// The result is treated as a pair: element 0 holds the output lines and element 1
			// holds the error lines. A shorter result gives an empty list, which callers treat as
			// no output.
			if (strList == null || strList.size() < 2) {
				return cmdOutList;
			}
			cmdOutList = (ArrayList) strList.get(0);
			ArrayList errorMsgList = (ArrayList) strList.get(1);
			// Error lines are only printed. The output lines are still returned, so a command that
			// writes to both streams is still parsed.
			if (errorMsgList != null && errorMsgList.size() > 0) {
				System.out.println("[LClusterBase] reportingName: " + reportingName + ", cmd: " + cmd + ", Error msg: " + errorMsgList);
			}
		} catch (Exception e) {
			// After an exception the method returns the empty list, or the output list if it had
			// already been assigned.
			System.out.println("[LClusterBase] getCommandOutput() got some exception at running command: " + cmd);
		}
		return cmdOutList;
	}

	/**
	 * Splits line on every exact occurrence of del and keeps empty pieces. For example, "a  b"
	 * split on " " gives ["a", "", "b"], and a trailing delimiter adds a final "". A null or empty
	 * line returns null, not an empty list.
	 */
	public ArrayList myTokenizer(String line, String del) {
		if (line == null || line.length() == 0)
			return null;

		ArrayList tempList = new ArrayList();
		int index = -1;

		String tempStr = null;

		int lastIndex = 0;

		index = line.indexOf(del);
		int len = del.length();
		while (index >= 0) {
			tempStr = line.substring(lastIndex, index);
			tempList.add(tempStr);
			lastIndex = index + len;
			index = line.indexOf(del, lastIndex);
		}

		tempStr = line.substring(lastIndex);
		tempList.add(tempStr);
		return tempList;
	}

}
