/*
 * Reports container counts for a host each time computeMeasures runs: total, running, stopped,
 * added, removed, paused, stopped past a week limit, and running past a day limit. It pulls the
 * container tables from helper and adds IP, pod, namespace and component details to running
 * containers through the Kubernetes and spec helpers. It compares the full table with the snapshot
 * kept from the previous run to find containers added or removed. Per-run copies of the tables are
 * kept in instance fields beside the counts, and two static maps keep container IPs and start
 * times across runs and instances. The remaining methods parse the agent ini files into component
 * and port maps and probe a port reflectively to name the component behind it.
 */
import com.eg.EgInstallInfo;
import com.eg.AgentLogger;
import com.eg.IniFile;
import com.eg.PortDiscovery;
import com.eg.apm.ContainerUtils;
import com.eg.apm.ContainerzServerTypeDecider;
import com.eg.apm.K8sSpecHandler;
import com.eg.apm.KubernetesAPI;

import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public class CorOSContinerStTest extends CoreOSBase {

/**
 * Copies of the all, running and stopped container tables from the last run, plus the stopped
 * containers past time_limit weeks; computeMeasures replaces each one at its start, so entries
 * from two runs never mix.
 */
Hashtable tot_tabDD = new Hashtable();
Hashtable run_tabDD = new Hashtable();
Hashtable stop_tabDD = new Hashtable();
Hashtable longtimeDD = new Hashtable();

/**
 * Containers that appeared (add_tab) or vanished (rm_tab) since prev_tab was taken, keyed by
 * container ID with the container's detail table as value.
 */
Hashtable add_tab = new Hashtable();
Hashtable rm_tab = new Hashtable();
/**
 * Snapshot of the full container table from the previous run and the baseline for the added and
 * removed counts; unlike the other tables it carries over between runs, and it is null when the
 * last run got no table.
 */
Hashtable prev_tab = new Hashtable();
Hashtable pause_tabDD = new Hashtable();
/**
 * Running containers whose start time is at least lngRunCon days ago; computeMeasures resets it
 * and updateRunningContainersIpDetails fills it, so the reset must stay before that call.
 */
Hashtable ht_longRunCon = new Hashtable();
/**
 * Stays true until the first run that finds at least one container, and that run reports without
 * added or removed counts.
 */
boolean first_time = true;
/**
 * Threshold in weeks for the stopped-too-long count, read from time_limit_in_Weeks and parsed in
 * getLargestCounts.
 */
public String time_limit = "";
 /**
  * Both default to true; the constructor sets one to false only when its parameter is present and
  * is neither yes nor true, case ignored.
  */
 public boolean showDDForTotal_Containers = true;
 public boolean showDDForStopped_Containers = true;



/**
 * Static, so every instance shares it: container ID to IP, or an empty string when no non-blank
 * address is known; entries are added or overwritten here but never removed.
 */
public static Hashtable ht_continerIdAndIpMap = new Hashtable();
      /**
       * Passed to probes as -timeout; only getSelectedCompTypes sets it, so it is null until that
       * method runs.
       */
      String timeOut;
      
/** 
      *This stores the previous container uptime map. Each time this will be updated.
      */
  public static Hashtable ht_prevContainerUpTime = new Hashtable();
  /**
   * Day threshold for the long-running count; it stays 7 when Long_Run_container_Days is absent or
   * not an integer.
   */
  private int lngRunCon = 7;
  
  public CorOSContinerStTest(String[] args) {
    super(args);
    needAgentlessDD = true;
    setMeasureCount(measureCount);
    time_limit = getValueForParam("time_limit_in_Weeks");
	   
		  // A value such as no, off or any other text turns the flag off, while an absent
		  // parameter keeps the default.
		  String showcontainer_DD =getValueForParam("Show_Total_Containers_in_dd" );
		  
		  if(showcontainer_DD != null){
			  if ((!(showcontainer_DD.equalsIgnoreCase("yes"))) && (!(showcontainer_DD.equalsIgnoreCase("true"))) ){
				  showDDForTotal_Containers = false;
				}else{
					showDDForTotal_Containers = true;
				}
		  }
		  

		   String showstoppedcontainer_DD =getValueForParam("Show_Stopped_Containers_in_dd");
		  if(showstoppedcontainer_DD != null){
			  if ((!(showstoppedcontainer_DD.equalsIgnoreCase("yes"))) && (!(showstoppedcontainer_DD.equalsIgnoreCase("true"))) ){
				   showDDForStopped_Containers = false;
			  }else{
				   showDDForStopped_Containers = true;
			  }
		  }
		  
		  // For example 10 gives lngRunCon 10, while 10.5 or ten fail parseInt and fall back to 7.
		  String container_days =getValueForParam("Long_Run_container_Days");
		  if(container_days != null){
			  try{
				 int i = Integer.parseInt(container_days);
				  lngRunCon = i;
			  } catch (Exception e){
				   lngRunCon = 7;
			  }
		  }
		  
		  
  }
 
  @Override
  public void computeMeasures(Hashtable measures) {
	  Long startTime = System.currentTimeMillis();
	    // Fresh tables each run, so nothing from the previous run lingers; prev_tab, first_time
	    // and the static maps are the only state carried over.
	    tot_tabDD = new Hashtable();
		run_tabDD = new Hashtable();
		stop_tabDD = new Hashtable();
		add_tab = new Hashtable();
		rm_tab = new Hashtable();
		pause_tabDD = new Hashtable();
		longtimeDD = new Hashtable();
	  ht_longRunCon = new Hashtable();
	  
	  	  Hashtable psTable = helper.getAllContainers();
		  Hashtable tab = helper.getRunningContainers();
		  Hashtable crashTable = helper.getCrashedContainers();
		   Hashtable runningContainerData = getRunningContainerInfo();
			// Returns the same table it is given, with each running container's details updated in
			// place; this call also fills ht_longRunCon and both static maps.
			tab = updateRunningContainersIpDetails( tab, runningContainerData);
		  
		  if(AgentLogger.testLogger.isTraceEnabled()) {
			    AgentLogger.testLogger.trace("{} computeMeasures() getAllContainers {} ", logDispStr, psTable);
				AgentLogger.testLogger.trace("{} computeMeasures() getRunningContainers {} ", logDispStr, tab);
				AgentLogger.testLogger.trace("{} computeMeasures() getCrashedContainers {} ", logDispStr, crashTable);
		  }

		    Hashtable puasedTab = helper.getPausedContainers();
			// A first run with no containers reports nothing and leaves first_time true, so the
			// next run is treated as the first again.
			if(first_time && (psTable == null || psTable.size() == 0)){
				System.out.println(reportingName +" [CorOSContinerStTest] first_time container details are not collected "
										+ new Date());
				AgentLogger.testLogger.debug("{}  computeMeasures()-selfElaspedTime:{}ms", logDispStr, (System.currentTimeMillis()-startTime));
				return;
			}
		

		// Values stay at -5 when their table is null; add and rem are never set on the first run,
		// so the first report always carries -5 for them.
		double tot = -5;
		double rec = -5;
		double add = -5;
		double rem = -5;
		double stop = -5;	
		double unused = -5;	
		double longTime = -5;	
		double paused = -5;	
		double longRunCon = -5;	
		
		if(first_time){			
			if (psTable != null) {
				tot = psTable.size();
				tot_tabDD = (Hashtable)psTable.clone();
			}
			if (tab != null) {
				rec = tab.size();
				run_tabDD = (Hashtable)tab.clone();
			}
			if (crashTable != null) {
				stop = crashTable.size();
				stop_tabDD = (Hashtable)crashTable.clone();
				
				// Stopped containers are mapped to their age in weeks and filtered to those at or
				// above time_limit, and their detail tables are copied into longtimeDD; when none
				// qualify, longTime stays -5 rather than 0.
				Hashtable statusTab = getStatusofContainers(crashTable);
				Hashtable longTimeTab = getLargestCounts(time_limit , statusTab);
				if(longTimeTab != null && longTimeTab.size() > 0){
					longTime = longTimeTab.size();
					longtimeDD = getMatchedContainers(crashTable, longTimeTab);
				}
			}
			if (puasedTab != null) {
				paused = puasedTab.size();
				pause_tabDD = (Hashtable)puasedTab.clone();
			}
			if(ht_longRunCon != null){
				longRunCon = ht_longRunCon.size();
			}
			// The eight values go in a fixed order: total, running, stopped, added, removed,
			// paused, stopped past the week limit, running past the day limit. The other two
			// report sites use the same order, so keep all three aligned.
			ArrayList list = new ArrayList();
			list.add(new Double(tot));
			list.add(new Double(rec));
			list.add(new Double(stop));
			list.add(new Double(add));
			list.add(new Double(rem));
			list.add(new Double(paused));
			list.add(new Double(longTime));
			list.add(new Double(longRunCon));
			addNewMeasure(list);
			// Sets the baseline for the next run's added and removed counts; Hashtable clone is a
			// shallow copy, so the inner container tables are shared with psTable.
			if(psTable != null) {
				prev_tab = (Hashtable)psTable.clone();
			} else {
			  prev_tab = null;
			}
			first_time = false;
			AgentLogger.testLogger.debug("{}  computeMeasures()-selfElaspedTime:{}ms", logDispStr, (System.currentTimeMillis()-startTime));
			return;
		}
		
		// From the second run on, counts that are not set default to 0 rather than -5.
		double tot_now = 0;
		double rec_now = 0;
		double add_now = 0;
		double rem_now = 0;
		double stop_now = 0;
		double longt = 0;
		double pause = 0;
		double longCon = 0;
		
		

		// Three cases follow: both tables non-empty gives a key diff, a non-empty baseline with no
		// current containers counts them all as removed, and an empty or null baseline counts
		// every current container as added.
		if(prev_tab != null && prev_tab.size() > 0){
			
			
			
		if(psTable != null && psTable.size() > 0) {
			tot_now = psTable.size();
			if(tab != null ) {
				rec_now = tab.size();
			}
			
			if (crashTable != null) {
				stop_now = crashTable.size();
				
				Hashtable statusTab = getStatusofContainers(crashTable);
				Hashtable longTimeTab = getLargestCounts(time_limit , statusTab);
				if(longTimeTab != null && longTimeTab.size() > 0){
					longt = longTimeTab.size();
					longtimeDD = getMatchedContainers(crashTable, longTimeTab);
				}
			}
			
			if(ht_longRunCon != null){
				longCon = ht_longRunCon.size();
			}
			
			if (puasedTab != null) {
				pause = puasedTab.size();
			}
			double tot1 = 0;
			double rec1 = 0;
			
			// Keys in the old snapshot but not the new one count as removed, and the next loop
			// finds added keys the same way. For example prev {a,b,c} and now {b,c,d} gives
			// rem_now 1 with a in rm_tab, and add_now 1 with d in add_tab.
			Enumeration e_p = prev_tab.keys();
			while(e_p.hasMoreElements()){
			  String name = (String)e_p.nextElement();
			  if(!psTable.containsKey(name)){
			    rem_now++;
				Hashtable memo = (Hashtable)prev_tab.get(name);
				rm_tab.put(name,memo);
			  }
			}
			
			Enumeration e_c = psTable.keys();
			while(e_c.hasMoreElements()){
			  String name = (String)e_c.nextElement();
			  if(!prev_tab.containsKey(name)){
			    add_now++;
				Hashtable memo = (Hashtable)psTable.get(name);
				add_tab.put(name,memo);
			  } 
			}	
			
			  
		   }
		   else{
		    // Reached when the baseline has containers but the current table is null or empty:
		    // every earlier container counts as removed, and the other counts go out as 0 even if
		    // their tables had entries. This path returns early, so the detail tables keep the
		    // empty tables made at the start.
		    if(prev_tab != null){
		      rem_now=prev_tab.size();
				ArrayList list = new ArrayList();
				list.add(new Double(tot_now));
				list.add(new Double(rec_now));
				list.add(new Double(stop_now));
				list.add(new Double(add_now));
				list.add(new Double(rem_now));
				list.add(new Double(pause));
				list.add(new Double(longt));
				list.add(new Double(longCon));
				addNewMeasure(list);
				
				rm_tab = (Hashtable)prev_tab.clone();
			}
			if(psTable != null) {
				prev_tab = (Hashtable)psTable.clone();
			} else {
			  prev_tab = null;
			}

			return;
		   }
		  
		}else if (psTable != null && psTable.size() >= 0) {
			  tot_now = psTable.size();
			if(tab != null ) {
				rec_now = tab.size();
			}
			if (crashTable != null) {
				stop_now = crashTable.size();
				
				Hashtable statusTab = getStatusofContainers(crashTable);
				Hashtable longTimeTab = getLargestCounts(time_limit , statusTab);
				if(longTimeTab != null && longTimeTab.size() > 0){
					longt = longTimeTab.size();
					longtimeDD = getMatchedContainers(crashTable, longTimeTab);
				}
			}
			
			if(ht_longRunCon != null){
				longCon = ht_longRunCon.size();
			}
			
			if (puasedTab != null) {
				pause = puasedTab.size();
			}
			// For example, a previous run with zero containers followed by three now reports added
			// 3 and removed 0.
			add_now = psTable.size();
			add_tab = (Hashtable)psTable.clone();
		}
		 // Only paths that reach this point refresh the detail copies; the removed-all path above
		 // skips them.
		 if(psTable != null ) {
			tot_tabDD = (Hashtable)psTable.clone();
		}
		if (tab != null) {
				run_tabDD = (Hashtable)tab.clone();
		}
		if(crashTable != null){
			stop_tabDD = (Hashtable)crashTable.clone();
		}
		if (puasedTab != null) {
				pause_tabDD = (Hashtable)puasedTab.clone();
		}
		
		ArrayList list = new ArrayList();
		list.add(new Double(tot_now));
		list.add(new Double(rec_now));
		list.add(new Double(stop_now));
		list.add(new Double(add_now));
		list.add(new Double(rem_now));
		list.add(new Double(pause));
		list.add(new Double(longt));
		list.add(new Double(longCon));
		addNewMeasure(list);
		
		 if(psTable != null ) {
			prev_tab = (Hashtable)psTable.clone();
		} else {
			  prev_tab = null;
		}
		
		AgentLogger.testLogger.debug("{}  computeMeasures()-selfElaspedTime:{}ms", logDispStr, (System.currentTimeMillis()-startTime));
		return;
   }
   
   @Override
   public void freeTest()
   {
	// Empties the detail tables in place; prev_tab, first_time, longtimeDD, ht_longRunCon and the
	// static maps keep their contents, so a later run still diffs against the last snapshot.
	tot_tabDD.clear();
	run_tabDD.clear();
	stop_tabDD.clear();
	add_tab.clear();
	rm_tab.clear();
	pause_tabDD.clear();
   }   
   
   	public Hashtable updateRunningContainersIpDetails(Hashtable ht_allContainers, Hashtable containerIdIpMap){
		// With no containers or no IP details, the table comes back untouched and neither the
		// static maps nor ht_longRunCon are filled, so the long-running count is 0.
		if(ht_allContainers == null || containerIdIpMap == null || containerIdIpMap.size() == 0 ){
			return ht_allContainers;
		}
		long methodStartTime = System.currentTimeMillis();

		// Passed empty to getPidForContainer and then handed to decideServerDetails along with the
		// per-container data.
		Hashtable containerIdWithHostProcessArgsMap = new Hashtable();
		Hashtable cridAndProcessIdMap = helper.getPidForContainer(containerIdWithHostProcessArgsMap);
		AgentLogger.testLogger.debug("{} Container Id with Pid table : {} ", logDispStr,cridAndProcessIdMap );
		AgentLogger.testLogger.info("{} containerIdWithHostProcessArgsMap  : {} ", logDispStr, containerIdWithHostProcessArgsMap);


		KubernetesAPI  k8sAPI = KubernetesAPI.createInstance();
		 // reportingName and portNo joined by a colon identify this host to the discovery helpers.
		 String domainHost = reportingName+":"+ portNo;

		ContainerUtils.discoverSpecInfo(k8sAPI, containerIdIpMap, domainHost);

			AgentLogger.testLogger.info("{} updateRunningContainersIpDetails() Before filtering spec info - ht_runningContIpDetails: {} ",logDispStr, containerIdIpMap);
			// Filtering works on a concurrent copy, and putAll merges the kept, updated entries
			// back; entries dropped by the filter stay in containerIdIpMap with their earlier
			// values. Membership in jsonObjectMap decides below which containers get component
			// details.
			ConcurrentHashMap jsonObjectMap = new ConcurrentHashMap(containerIdIpMap);
			K8sSpecHandler.getInstance().filterOutWithSpecInfo(jsonObjectMap);
			AgentLogger.testLogger.info("{} updateRunningContainersIpDetails() After filtering spec info - sortListedSpecInfo: {} ", logDispStr, jsonObjectMap);
			// ht_prevContainerUpTime arrives as earlier runs left it, because this run stores
			// start times only in the loop below.
			ContainerzServerTypeDecider.decideServerDetails(jsonObjectMap, k8sAPI, ht_prevContainerUpTime, "crictl", containerIdWithHostProcessArgsMap, domainHost);
			containerIdIpMap.putAll(jsonObjectMap);
			AgentLogger.testLogger.debug("{} updateRunningContainersIpDetails() ht_runningContIpDetails {} ", logDispStr, containerIdIpMap);

		// One try covers the whole loop, so an exception stops work on the remaining containers;
		// the table is still returned with the updates made so far.
		try{
			long currentTime = System.currentTimeMillis();

		Enumeration enumeration = ht_allContainers.keys();
		while (enumeration.hasMoreElements()){

			String containerID = (String)enumeration.nextElement();
			if(containerID == null){
				continue;
			}
			Hashtable containerData = (Hashtable)ht_allContainers.get(containerID);
			if(containerData == null){
				continue;
			}

			Hashtable indivContainerIp = (Hashtable)containerIdIpMap.get(containerID);
			String podName = "";
			String serviceName = "";
			String ip = "";
			Object obj = null;
			ArrayList argsList = null;
			String nodeName = "";
			long uptime = 0;

			// Container_IP is copied even when blank, but ip is set only for a non-blank address,
			// so otherwise the static IP map gets an empty string.
			if(indivContainerIp != null){
				if(indivContainerIp.containsKey("IPAddress")){
					String address = (String) indivContainerIp.get("IPAddress");
					if(address != null) {
						containerData.put("Container_IP", address);
						if(address.trim().length() > 0) {
							ip = address;
						}
					}
				}
				// getUptimeOfContainer returns the start time in epoch milliseconds, or 0 when
				// parsing fails, and 0 later skips the uptime steps.
				if(indivContainerIp.containsKey("StartedAt")){
					String startedAt = (String)indivContainerIp.get("StartedAt");
					if(startedAt != null){
						 uptime = getUptimeOfContainer(startedAt);
					} 
			 	} 
				if(indivContainerIp.containsKey("podName")){
					String pod = (String)indivContainerIp.get("podName");
					if(pod != null){
					    containerData.put("podName", pod);
					} 
			 	} 
				if(indivContainerIp.containsKey("ContainerPort")) {
					ArrayList list = (ArrayList)indivContainerIp.get("ContainerPort");
					
				}
				if(indivContainerIp.containsKey("ContainerAppStartCmd")) {
					ArrayList list = (ArrayList)indivContainerIp.get("ContainerAppStartCmd");
					
				}
			}

			// Only containers kept by the spec filter get component type, port, service and
			// nameSpace entries; a missing key writes an empty string over any earlier value.
			if(jsonObjectMap.containsKey(containerID)){
				String componentName = "";
				String serviceDetails = "";
				String port = "";
				String serviceIp = "";
				String sname = "";

			if(indivContainerIp != null){
				if(indivContainerIp.containsKey("Comp_type")){
				    componentName = (String)indivContainerIp.get("Comp_type");
			 	}

			 	if(indivContainerIp.containsKey("Container_AppPort")){
				    port = (String)indivContainerIp.get("Container_AppPort");
			 	}

			 	if(indivContainerIp.containsKey("serviceName")){
				    serviceName = (String)indivContainerIp.get("serviceName");
			 	}
				if(indivContainerIp.containsKey("nameSpace")){
					nodeName = (String)indivContainerIp.get("nameSpace");
				 }
			}

				if(containerData != null){ 
					 if(nodeName != null){
						containerData.put("nameSpace", nodeName);
			 	}
				if(componentName != null){ 
					containerData.put("Comp_type", componentName);
				 }
				if(port != null){ 
					containerData.put("Container_AppPort", port);
				 }
				if(serviceName != null){ 
				     containerData.put("serviceName", serviceName);
				 }

				 ContainerUtils.updateEgPayloadData(containerData, indivContainerIp);

			}
		
	}		
	
	
			// The start time is stored per container, and the age in whole days is the elapsed
			// milliseconds divided by 86,400,000, truncated: a container started 8.5 days ago
			// gives 8, which meets the default 7 and goes into ht_longRunCon.
			if(uptime > 0){
				ht_prevContainerUpTime.put(containerID, new Long(uptime));
				
				long containerUp = currentTime - uptime;
				if(containerUp > 0){
					int days = (int)(containerUp/(1000 * 60 * 60 * 24));
					if(days >= lngRunCon){
						ht_longRunCon.put(containerID, containerData);
					}
				}
			}
			// ip starts as an empty string and is never null, so every container that gets this
			// far reaches the static map.
			if(ip != null){
				ht_continerIdAndIpMap.put(containerID, ip);
			}

		  }

		}catch(Exception e){
			AgentLogger.testLogger.warn("{} updateRunningContainersIpDetails() Exception : ", logDispStr , e);
		}

		AgentLogger.testLogger.debug("{}  computeMeasures()-selfElaspedTime:{}ms", logDispStr, (System.currentTimeMillis()-methodStartTime));
		return ht_allContainers;
	}


	
  
	 /**
	  * Looks up port key k in the map built by getComponentWithPort, whose inner table maps an
	  * entry name to its component type and port string. A lone entry is returned by name without
	  * a probe. Otherwise each entry is probed, and a later entry that yields a name replaces an
	  * earlier one. Returns null when k is absent or nothing is found.
	  */
	 public String discoverComponent(Hashtable ht_compPorts, String hostName, String k){
	    String discoveredStr = null;
	    try{
		   if(ht_compPorts.containsKey(k)){
			Hashtable compName_Port = (Hashtable)ht_compPorts.get(k);
			PortDiscovery portTest = new PortDiscovery();
			if(compName_Port != null){
				int s = compName_Port.size();
				Enumeration<String> e = compName_Port.keys();
				while(e.hasMoreElements()){
					String compoName = e.nextElement();
					String[] str = new String[2];
					str[0] = "";
					if(compoName == null){
						continue;
					}
					ArrayList portList = (ArrayList)compName_Port.get(compoName);
					if(portList == null){
						continue;
					}
					if( portList != null && portList.size() >= 2){
						 String compType = (String)portList.get(0);
						 String portNo = (String)portList.get(1);
						if(s == 1){
							discoveredStr = compoName;
							return compoName;
						}
					
					 if(compType.equalsIgnoreCase("PortDiscovery")){
						 // timeOut is appended as it stands, so the configured value is used only
						 // after getSelectedCompTypes has run; portNo is the whole port string,
						 // such as 80:443 for a multi-port entry.
						 str[1] = "-timeout " + timeOut +" -server " + compoName + " -hostIp " + hostName + " -hostName " + hostName +" -port " + portNo + " -fromAgentDiscovery true"
						+" -isPortBased true -isNonPortBased true -isDependencyBased false"  ;
					 	String[] result = portTest.startTest(str[1]);
						str = result;
					 }else{
						// Any other type names a class in the com.eg package, which
						// loadDiscoverClass loads and runs with the same arguments.
						String compoClass = "com.eg." + compType;
						String firstHalf1 = "-timeout " + timeOut + " -server " + compoName + " -hostIp " + hostName + " -hostName " + hostName +" -port " + portNo ;
						String firstHalf = firstHalf1 + "  -fromAgentDiscovery true"
							+" -isPortBased true -isNonPortBased true -isDependencyBased false";
						String[] arr = new String[2];
						arr[0] = compoClass;
						arr[1] = firstHalf;
						str = loadDiscoverClass(arr);
					 }

					 
					 // Only elements from index 1 on are read, and the scan stops at the first
					 // non-null one: a message with a colon after its first character yields the
					 // text before the colon, so Name:rest gives Name, while any other message
					 // ends the scan with nothing found.
					 if(str != null){
						if(str.length >= 2){
							for(int i=1; i<str.length;i++){
								String message = str[i];
								if( message != null){
									if(message.indexOf(":")>0){
										discoveredStr = message.substring(0,message.indexOf(":"));
									}
									break;
								}
							}
						}
					 }
				}

				}
			}
			return discoveredStr;
		}
		
		}catch(Exception e){
		 e.printStackTrace();
		}
		return discoveredStr;	
	 }
	
	 /**
	  * input[0] is a class name with a public no-argument constructor and input[1] is the argument
	  * string; invoke spreads the String array, so startTest receives one String. Any failure,
	  * including no startTest method, returns a one-element array, which discoverComponent treats
	  * as no result.
	  */
	 public String[] loadDiscoverClass(String[] input){
	 try{
		String[] ret = {""};
		Class inst = Class.forName(input[0]);
		Object c= inst.newInstance();
		String[] x = {input[1]};
		Method mtmp = findDiscoverMethod(inst);
		ret =(String[]) mtmp.invoke(c,x);
		return ret;
	 } catch(Exception e){
		return new String[]{""};
	 }
	 }	
	 
	 /**
	  * Returns the first public method named startTest, inherited ones included, or null;
	  * getMethods gives no fixed order, so with overloads the one picked is not fixed.
	  */
	 public Method findDiscoverMethod(Class c) {
		try {
			Method discoverMetComp;
			Method[] allmethods;
			allmethods = c.getMethods();
			for (int ii = 0; ii < allmethods.length; ii++) {
				if (allmethods[ii].getName().equals("startTest")) {
					discoverMetComp = allmethods[ii];
					return discoverMetComp;
				}
			}
		} catch (Exception e) {
			System.out.println("Exception Occured in DockeContainerStTest.findDiscoverMethod():"+ e.toString());
		}
		return null;
	}
	 
	 	/**
	 	 * Returns null for an agentless component or an empty section. Each line is read as
	 	 * name=process,... -port ports, and the result maps the lowercased process to a list of
	 	 * the name and its ports. For example Web=java,x -port 8080:8443 gives java -> [Web,
	 	 * [8080, 8443]]; a later line with the same process replaces an earlier one.
	 	 */
	 	public Hashtable getSelectedCompApplication() {
		if(isItAgentLessComp) {
			return null;
		}
				
		IniFile iniFile = null;
		String ini_path = EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini";
		iniFile = new IniFile(ini_path);
		String[] content = iniFile.getLinesUnderSubject("CONTAINER_PROCESS_MAPPING");
		
		if(content==null || content.length==0)
			return null;
		Hashtable process_map = new Hashtable();
		for(int k=0;k<content.length;k++){
			String compRec = content[k];
			
			if(compRec == null || compRec.length() == 0){
				continue;
			}
			
			if(compRec == null || compRec.indexOf("=") <= 0){
				continue;
			}
			String portOption = "-port";
			int eqIndex = compRec.indexOf("=");
			ArrayList list = new ArrayList();
			String name = compRec.substring(0,eqIndex);
			String process = compRec.substring(eqIndex + 1,compRec.indexOf(","));
			String portString = compRec.substring(compRec.toLowerCase().indexOf("-port") + portOption.length());
			if(process == null && (portString == null || portString.equalsIgnoreCase("null"))){
				continue;
			}
			
			String pp = portString.trim();
			ArrayList portNos = new ArrayList();
			// A port value of null, case ignored, leaves the port list empty but still records the
			// process.
			if(!pp.equalsIgnoreCase("null")) {	
				if(pp.indexOf(":") > 0) {
					StringTokenizer st = new StringTokenizer(pp,":");
					while(st.hasMoreTokens()) {
						String port = st.nextToken();
						if(port != null) {
							portNos.add(port);
						}
					}
				}else {
					 portNos.add(pp);
				}
			}	
			
			ArrayList ll = new ArrayList(2);
			ll.add(name);
			ll.add(portNos);
			
			process_map.put(process.toLowerCase(),ll);
		}
		
		return 	process_map;
	}
	
	 /**
	  * Also sets timeOut from AGENT_SETTINGS DiscTimeout, which discoverComponent relies on.
	  */
	 public Hashtable getSelectedCompTypes(){
	 
	    if(isItAgentLessComp) {
			return null;
		}
		
		IniFile iniFile = null;
		String ini_path = EgInstallInfo.getInstallDir() + "/agent/config/eg_agentTests.ini";
		iniFile = new IniFile(ini_path);
		String[] content = iniFile.getLinesUnderSubject("AGENT_DISCOVERY");
		
		timeOut =  iniFile.getValue("AGENT_SETTINGS", "DiscTimeout");
		ArrayList arr = content == null ? null : new ArrayList(Arrays.asList(content));
		Hashtable ht_compWithPort = getComponentWithPort(arr)	;
		return ht_compWithPort;
	}
	
	/**
	 * Builds port -> (entry name -> [component type, full port string]) from AGENT_DISCOVERY
	 * lines, skipping blank lines, lines starting with format or #, lines without = after the
	 * first character, NoDiscovery types and null ports. For example App=PortDiscovery,x -port
	 * 80:443 puts {App: [PortDiscovery, 80:443]} under both 80 and 443.
	 */
	private Hashtable getComponentWithPort(ArrayList list){
	
		if(list == null || list.size() == 0){
			return null;
		}
		
		Hashtable ht_portCompName = new Hashtable();
		for(int k=0;k<list.size();k++){
			String compRec = (String)list.get(k);
			
			if(compRec == null || compRec.length() == 0 || compRec.toLowerCase().startsWith("format") || compRec.startsWith("#")){
				continue;
			}
			
			if(compRec == null || compRec.indexOf("=") <= 0){
				continue;
			}
			String portOption = "-port";
			int eqIndex = compRec.indexOf("=");
			ArrayList ll_2 = new ArrayList();
			String name = compRec.substring(0,eqIndex);
			String compName = compRec.substring(eqIndex + 1,compRec.indexOf(","));
			String portString = compRec.substring(compRec.toLowerCase().indexOf("-port") + portOption.length());
			if(compName == null || compName.equalsIgnoreCase("NoDiscovery")){
				continue;
			}
			if(portString == null || portString.trim().equalsIgnoreCase("null")){
				continue;
			}
			
			String pp = portString.trim();
			if(pp.indexOf(":") > 0) {
				StringTokenizer st = new StringTokenizer(pp,":");
				while(st.hasMoreTokens()) {
					String port = st.nextToken();
					if(port != null) {
						// Several entries on one port share one inner table; a repeated entry name
						// on the same port keeps only the last line.
						if(ht_portCompName.containsKey(port)){
							Hashtable compNamePort = (Hashtable)ht_portCompName.get(port);
							if(compNamePort == null){
								compNamePort = new Hashtable();
							}
							ArrayList ll = new ArrayList(2);
							ll.add(compName);
							ll.add(pp);
							compNamePort.put(name,ll);
							ht_portCompName.put(port,compNamePort);			
						}else{
							Hashtable compNamePort = new Hashtable();
							ArrayList ll = new ArrayList(2);
							ll.add(compName);							
							ll.add(pp);
							compNamePort.put(name,ll);
							ht_portCompName.put(port,compNamePort);	
						}
					}
				}
				
			}else {
					if(ht_portCompName.containsKey(pp)){
							Hashtable compNamePort = (Hashtable)ht_portCompName.get(pp);
							if(compNamePort == null){
								compNamePort = new Hashtable();
							}
							ArrayList ll = new ArrayList(2);
							ll.add(compName);							
							ll.add(pp);
							compNamePort.put(name, ll);
							ht_portCompName.put(pp,compNamePort);			
						}else{
							Hashtable compNamePort = new Hashtable();
							ArrayList ll = new ArrayList(2);
							ll.add(compName);							
							ll.add(pp);
							compNamePort.put(name, ll);
							ht_portCompName.put(pp, compNamePort);	
					}					
			}
			
			
				
			}
		
		return 	ht_portCompName;

	}
	
	
	/**
	 * Maps each container to its Size in megabytes, read from the Size field's first two tokens as
	 * number and unit. B is divided by 1024 squared, kB by 1024, GB multiplied by 1024, and any
	 * other unit such as MB is kept as is; 2 GB gives 2048 and 512 kB gives 0.5. A missing or
	 * one-token Size gives 0.
	 */
	public Hashtable getnotStartedContainer(Hashtable containers){
	
		Hashtable ht_contSize = new Hashtable();
		Enumeration  enumeration = containers.keys();
		while(enumeration.hasMoreElements()){
			String containerKey = (String)enumeration.nextElement();
			
			Hashtable memoryTab = (Hashtable)containers.get(containerKey);
			double size = 0.0;

			if(memoryTab.containsKey("Size")){
				String content = (String)memoryTab.get("Size");
				StringTokenizer token = new StringTokenizer(content);
				if(token.countTokens() >= 2){
					String memory = token.nextToken();
					memory = memory.trim();
					try{
						String copyVal = "";
						if(memory != null && memory.length() > 0){						
							for(int i1= 0; i1 < memory.length();i1++){
								 if(Character.isDigit(memory.charAt(i1))){
									copyVal += memory.charAt(i1);
								 }
							}

							memory = copyVal;
						}
						size = Double.parseDouble(memory);
					}catch(Exception e){
						e.printStackTrace();
					}
					
					String quantity = token.nextToken().toLowerCase();
					quantity = quantity.trim();			
					if(quantity.equalsIgnoreCase("b")){
						size /= (1024 * 1024);
					}
					if(quantity.equalsIgnoreCase("kb")){
						size /= 1024;
					}
					if(quantity.equalsIgnoreCase("gb")){
						size *= 1024;
					}
				}
			
			}
			ht_contSize.put(containerKey , new Double(size));
		}
		
		return ht_contSize;
	}
	
	/**
	 * Returns container ID to age in weeks as a Double, the input getLargestCounts expects;
	 * containers without Status get no entry, so the result can be smaller than the input.
	 */
	public Hashtable getStatusofContainers(Hashtable containers){
	
		Hashtable ht_contStatus = new Hashtable();
		Enumeration  enumeration = containers.keys();
		while(enumeration.hasMoreElements()){
			String containerKey = (String)enumeration.nextElement();
			
			Hashtable memoryTab = (Hashtable)containers.get(containerKey);
			double time = 0.0;

			if(memoryTab.containsKey("Status")){
				// crictl's state is one word, and the age is in Created: "Exited" created "3 weeks
				// ago" reads "Exited - 3 weeks ago".
				String content = (String)memoryTab.get("Status") + " - " + memoryTab.get("Created");
				StringTokenizer token = new StringTokenizer(content);
				// The third whitespace-separated token is taken as the count and the fourth as the
				// unit. Counts in weeks are recorded as they are, so the example gives 3; months
				// and years are turned into weeks. Younger ages are not recorded.
				if(token.countTokens() >= 4){
					token.nextToken();
					token.nextToken();
					String timeStr = token.nextToken().trim();
					
					String quantity = token.nextToken().toLowerCase();
					quantity = quantity.trim();	
					
					try{
						time = Integer.parseInt(timeStr);
					}catch(Exception e){
							 if((content.toLowerCase().indexOf("about an hour ago")) >=0){
								time = 1;
							}
					}
					 // Units are matched as exact words, so only the plural forms count; 2 months
					 // gives 2*30/7, about 8.57 weeks, and 1 year about 52.14.
					 if(quantity.equalsIgnoreCase("weeks")){
						ht_contStatus.put(containerKey , new Double(time));
					} else if(quantity.equalsIgnoreCase("months")){
						ht_contStatus.put(containerKey , new Double(time * 30 / 7));
					} else if(quantity.equalsIgnoreCase("years")){
						ht_contStatus.put(containerKey , new Double(time * 365 / 7));
					}
				}
			
			}
			
		}
		
		return ht_contStatus;
	}
	
	
	
	/**
	 * Keeps entries whose week count is at or above limit: limit 4 with {a=3.0, b=8.57} keeps only
	 * b. If limit does not parse, as with an empty time_limit, the threshold stays 0 and every
	 * entry is kept. Every value must be a Double.
	 */
	public Hashtable getLargestCounts(String limit, Hashtable allTime){
		Hashtable largest_counters = new Hashtable();
		
		double largestValue = 0;
		double maxi = 0;
		try{
			largestValue = Double.parseDouble(limit);
		}catch(Exception e){e.printStackTrace(); }
		Enumeration e = allTime.keys();
		while(e.hasMoreElements())
		{
			String name = (String)e.nextElement();
			double value = ((Double)allTime.get(name)).doubleValue();
			
			if(value >= largestValue){
				
				largest_counters.put(name, new Double(value));
			}
		}
		
		return largest_counters;
	}
	
	/**
	 * Returns the containers whose IDs appear in largest_counters, with each container's own
	 * detail table as the value rather than its week count.
	 */
	public Hashtable getMatchedContainers(Hashtable containers, Hashtable largest_counters){
		Hashtable largestCounters = new Hashtable();
		
		Enumeration e = containers.keys();
		while(e.hasMoreElements()){
			String containerKey = (String)e.nextElement();
			Hashtable tab = (Hashtable)containers.get(containerKey);
			if(largest_counters.containsKey(containerKey)){
				largestCounters.put(containerKey,tab);
			}
		}
		return largestCounters;
	}
	
	/**
	 * Parses an ISO-style timestamp with three fractional digits as UTC and returns its epoch
	 * milliseconds, which is the start time rather than a duration. Text containing Z needs a
	 * literal Z after the milliseconds. A parse failure is logged at debug level and gives 0,
	 * which callers treat as unknown.
	 */
	public long getUptimeOfContainer(String startDate){
		DateFormat dateFormat = null;
		if(startDate.indexOf("Z") == -1){
			dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
		}else{ 
			dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		}

			dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
				Date orig = null;
				try{
					orig = dateFormat.parse(startDate);
				}catch(Exception e){
					 AgentLogger.testLogger.debug("{} getRunContainerData() Exception : {}", logDispStr, e);
				}
			long containerDate = 0;
				
			if(orig != null){
				containerDate = orig.getTime();
			}
				
			return containerDate;
	}

	
	
	public static void main(String args[]) 
	{
	}
	
}
