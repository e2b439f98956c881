import com.eg.Base64Coder;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The base of the tests of the VMs a virtualisation manager (RHEV-M / oVirt engine) runs, read
 * through its REST API at https://<target host>/ovirt-engine/api (port from -port, "-ssl false"
 * for http) as -user (e.g. admin@internal) with -password. rhevMgrVersionHash tells, per
 * reportingName, whether the manager speaks API 4 or later (true: JSON) or an older one (false:
 * XML), from "-apiversion" (default 4). collectMeasures keeps under "VMsOutput:" + reportingName,
 * for API 4, the JSON of the VMs with their NICs and NIC statistics; else a list holding the list
 * of VMs (Hashtables, "vm:name", "vm:id"), with each VM's NICs under "<vm>:VmNicsOut:" +
 * reportingName ("nic:name", "nic:id") and each NIC's statistics under
 * "<vm>:<nic>:VmNicsStatisticsOut:" + reportingName ("statistic:name", "value:datum").
 */
public class RHEVHyperVTestBase extends RestTestBase {
	public Hashtable measureHashTable = new Hashtable();
	public Hashtable rhevMgrVersionHash = new Hashtable();
	private String apiUrl;
	private String auth;

	public RHEVHyperVTestBase(String[] args) {
		super(args);
		apiUrl = hostUrl(443) + "/ovirt-engine/api";
		auth = "Basic " + Base64Coder.encodeString(getValueForParam("user") + ":" + getValueForParam("password"));
		String version = getValueForParam("apiversion");
		rhevMgrVersionHash.put(reportingName, Boolean.valueOf(version == null || Integer.parseInt(version.trim()) >= 4));
	}

	public void collectMeasures() {
		measureHashTable = new Hashtable();
		if (((Boolean) rhevMgrVersionHash.get(reportingName)).booleanValue()) {
			String vms = get("/vms?follow=nics.statistics", "application/json");
			if (vms != null) measureHashTable.put("VMsOutput:" + reportingName, vms);
			return;
		}
		ArrayList vms = parsingValues(get("/vms", "application/xml"), "vm");
		ArrayList vmsOutput = new ArrayList();
		vmsOutput.add(vms);
		measureHashTable.put("VMsOutput:" + reportingName, vmsOutput);
		for (int i = 0; i < vms.size(); i++) {
			Hashtable vm = (Hashtable) vms.get(i);
			String path = "/vms/" + vm.get("vm:id") + "/nics";
			ArrayList nics = parsingValues(get(path, "application/xml"), "nic");
			measureHashTable.put(vm.get("vm:name") + ":VmNicsOut:" + reportingName, nics);
			for (int j = 0; j < nics.size(); j++) {
				Hashtable nic = (Hashtable) nics.get(j);
				measureHashTable.put(vm.get("vm:name") + ":" + nic.get("nic:name") + ":VmNicsStatisticsOut:" + reportingName,
						parsingValues(get(path + "/" + nic.get("nic:id") + "/statistics", "application/xml"), "statistic"));
			}
		}
	}

	private String get(String path, String type) {
		return request("GET", apiUrl + path, null, "Authorization", auth, "Accept", type);
	}
}
