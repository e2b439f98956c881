/*
 * Builds DD lines for container states that a CorOSContinerStTest parent has already gathered,
 * then uploads them. Each public *_dd method reads one Hashtable from the parent, keyed by
 * container id, whose values are per-container attribute tables. It turns each table into a
 * field-separated line through getDDLine, queues it with the inherited addLine, and finally calls
 * uploadResults. Running_Container_dd also appends port, server type, uaid, namespace and service
 * name, which may be overridden by BTM discovery or a Kubernetes lookup. Those chosen values are
 * written back into the parent's tables.
 */
import com.eg.EgInstallInfo;
import com.eg.AgentLogger;
import com.eg.apm.APMDiscoveryHelper;
import com.eg.apm.ContainerInstanceFactory;
import com.eg.apm.FinalizedContainerInfo;
import com.eg.apm.KubernetesAPI;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * The methods share no state of their own beyond uploadStatus. Lines accumulate through the
 * inherited addLine until uploadResults sends them.
 */
public class CorOSContinerStTest_DD extends EgTest_DD
{
	/**
	 * Holds the result of the most recent upload. It is overwritten by whichever method last
	 * reaches its upload block, and stays false until one does.
	 */
	boolean uploadStatus = false;
	
	/**
	 * Prefix for console and log messages, built from the simple class name.
	 */
	private static final String logDispStr = "[" + CorOSContinerStTest_DD.class.getSimpleName() + "]";

	public CorOSContinerStTest_DD(String name)
	{
		super(name);
	}

	/**
	 * Runs only when the parent's showDDForTotal_Containers flag is set. When the flag is off, it
	 * returns before the upload block, so nothing is sent.
	 */
	public void Total_Container_dd(String ST_category, String ST_subcategory, String categoryName, String hostName, String displayName, String MG_ID, String MG_TYPE, String TYPE_RES_ID,String STATUS_RES_ID,String ST_status,EgTest theparent){
		try{
			// A parent of another EgTest type throws ClassCastException here. The catch below logs
			// it and the upload is still attempted.
			CorOSContinerStTest parent = (CorOSContinerStTest)theparent;
			if(!parent.showDDForTotal_Containers){
				return;
			}
			Hashtable data = parent.tot_tabDD;
			// This return leaves the whole method from inside the try, so the upload block below
			// is skipped when there are no containers.
			if(data==null || data.size()==0){
				System.out.println(logDispStr+" Total_Containers Hashtable is null. So return.");
				return;
			}
			Enumeration e = data.keys();
			while(e.hasMoreElements()){
				String key = (String)e.nextElement();
				if(key==null || key.length()==0)
					continue;
				Hashtable tab = (Hashtable)data.get(key);
				// An empty inner table makes getDDLine return null, and that value is passed on to
				// addLine as is.
				String value = getDDLine(tab,key);
				addLine(value);
				AgentLogger.ddLogger.info("{} {}:{} - {} :- data line {} " , logDispStr , hostName , displayName , ST_subcategory ,value);
			}
		}catch(Exception e){
			logToErrorFile("Error",EgInstallInfo.getStackTraceAsString(e));
		}
		// Kept apart from the first try so that lines added before a failure in the loop are still
		// uploaded.
		try{
			uploadStatus = uploadResults( ST_category,ST_subcategory,hostName,displayName,MG_ID,MG_TYPE,TYPE_RES_ID,STATUS_RES_ID,ST_status);
		}catch(Exception e){
			logToErrorFile("Error","Exception while uploading CorOSContinerStTest_DD");
		}
	}

	/**
	 * Unlike the other methods, this one has no show flag to check. It appends five fields to each
	 * base line: server port, server type, uaid, namespace and service name. Each of these
	 * defaults to "-" and is then taken from container-app discovery data, or from BTM discovery
	 * when that is enabled.
	 */
	public void Running_Container_dd(String ST_category, String ST_subcategory, String categoryName,
			String hostName, String displayName, String MG_ID, String MG_TYPE,
			String TYPE_RES_ID, String STATUS_RES_ID, String ST_status, EgTest theparent) {
		try {
			CorOSContinerStTest parent = (CorOSContinerStTest) theparent;
			Hashtable data = parent.run_tabDD;
			String loggingInfo = "[" + hostName + ":" + displayName + "]";
			AgentLogger.ddLogger.debug("{} Running_Container_dd() data {} ", loggingInfo, data);

			if (data == null || data.size() == 0) {
				System.out.println(logDispStr + " Running_Container_dd Hashtable is null. So return.");
				return;
			}

			StringBuffer buff = new StringBuffer();

			// The same agent uaid goes on every line built in this call.
			String uaid = EgMainAgent.uaid;

			HashMap<String, FinalizedContainerInfo> discoveredContainerDetailsViaBTM = null;

			HashMap<String, String> discoveredServiceNamesForBTM = null;

			boolean isProcessAndTransmitContBTMDiscoveryData = false;

			APMDiscoveryHelper.printConfigs();

			// The BTM maps are fetched once per call rather than once per container, and only when
			// the helper reports that processing is enabled.
			if (true == APMDiscoveryHelper.isProcessAndTransmitContBTMDiscoveryDataViaContainerDDTest()) {
				isProcessAndTransmitContBTMDiscoveryData = true;

				discoveredContainerDetailsViaBTM = APMDiscoveryHelper.getBTMDiscoveredContainerComponents();
				discoveredServiceNamesForBTM = APMDiscoveryHelper.getBTMDiscoveredServiceNamesForBTM();

				String tempData = "{} discoveredContainerDetailsViaBTM : {}, discoveredServiceNamesForBTM : {} ";

				AgentLogger.ddLogger.info(tempData, loggingInfo, discoveredContainerDetailsViaBTM, discoveredServiceNamesForBTM);
			}

			// Replacing null with an empty map keeps the containsKey lookup below from failing
			// when BTM processing is off.
			if (null == discoveredContainerDetailsViaBTM) {
				discoveredContainerDetailsViaBTM = new HashMap<String, FinalizedContainerInfo>();
			}

			Enumeration<String> e = data.keys();

			while (e.hasMoreElements()) {
				// These defaults are reset on each pass, so one container's values never carry
				// over to the next.
				String decidedBy = "NONE"; // Server type

				String portDecidedBy = "NONE"; // Server Port

				String svcNameDecidedBy = "NONE"; // Service name

				String serverPort = "-";

				String serverType = "-";

				String namespace = "-";

				String svcName = "-";

				String key = e.nextElement();

				if (key == null || key.length() == 0) {
					continue;
				}

				Hashtable tab = (Hashtable) (data.get(key));
				if (tab == null) {
					continue;
				}

				// Unlike the other methods, a container with a missing or empty table gives no
				// line at all, because null is skipped here.
				String value = getDDLine(tab, key);

				if (value == null) {
					continue;
				}

				// Container-app discovery values are read first. The BTM block below may replace
				// port and type, and the *DecidedBy strings record which source won.
				if (tab.containsKey("Container_AppPort")) {
					serverPort = (String) tab.get("Container_AppPort");
					portDecidedBy = "[CONTAINER_APP_DISCOVERY]";
				}

				if (tab.containsKey("Comp_type")) {
					serverType = (String) tab.get("Comp_type");
					decidedBy = "[CONTAINER_APP_DISCOVERY]";
				}

				if (tab.containsKey("nameSpace")) {
					namespace = (String) tab.get("nameSpace");
					
					// A null or empty namespace becomes "-", so the namespace field is never blank
					// on the line.
					if (namespace == null || namespace.length() <= 0) {
						namespace = "-";
					}
				}

				if(tab.containsKey("serviceName")) {
					svcName = (String)tab.get("serviceName");
					if(svcName == null || svcName.length() <= 0) {
						svcName = "-";
					}
					svcNameDecidedBy = "[CONTAINER_APP_DISCOVERY]";
				}

				// This try is separate from the outer one, so a BTM failure for one container is
				// only logged. Values set before the failure are kept, and the line is still built
				// and added.
				try {
					if (isProcessAndTransmitContBTMDiscoveryData) {
						if(discoveredContainerDetailsViaBTM.containsKey(key)) {
							FinalizedContainerInfo btmDiscoveredContainer = discoveredContainerDetailsViaBTM.get(key);

							if (null != btmDiscoveredContainer) {
								String tempServerType = btmDiscoveredContainer.getServerType();
								// A BTM server type of three or fewer characters, including empty,
								// is ignored, and the container-app value stays.
								if (null != tempServerType && tempServerType.length() > 3) {
									serverType = tempServerType;
									decidedBy = "[BTM_DISCOVERY]";

									// tab is the parent's own inner table, so these puts change
									// the parent's data as well as this line.
									tab.put("compType", serverType);
									tab.put("serverTypeDecidedBy", decidedBy);
								}

								String finalizedPortNo = btmDiscoveredContainer.getFinalizedPortNo();
								// The same length rule applies to the port: a value of up to three
								// characters leaves the earlier port in place.
								if (null != finalizedPortNo && finalizedPortNo.length() > 3) {
									serverPort = finalizedPortNo;
									portDecidedBy = "[BTM_DISCOVERY]";

									tab.put("Container_AppPort", serverPort);
									tab.put("serverPortDecidedBy", portDecidedBy);
								}

								String svcNameFromRepo = null;
								// The repo and Kubernetes lookups run only when container-app
								// discovery gave no service name.
								if(svcName == null || svcName.equalsIgnoreCase("-")) {
									//if not provided by agent then probably have to find from repo
									String svcNameFromJson = discoveredServiceNamesForBTM.get(key);
									if(svcNameFromJson != null && svcNameFromJson.length() > 0) {
										//need to split it to get the name
										String[] temp = svcNameFromJson.split(":");
										if(temp.length == 3) {
											String temp2 = temp[2];
											if(temp2 != null && temp2.length() > 0) {
												svcNameFromRepo = temp2;
												svcNameDecidedBy = "[BTM_DISCOVERY]";
											}
										}
									}
									
									// This branch is empty on purpose: a repo name of at least two
									// characters is kept as is. Otherwise control falls to the
									// Kubernetes lookup.
									if(svcNameFromRepo != null && svcNameFromRepo.length() > 1) {
										
									} else {
										//if not available from json then think of self discovering this
										String podName = "";
										if(tab.containsKey("podName")) {
											String temp = (String)tab.get("podName");
											// The lookup needs a pod name longer than two
											// characters. It uses the namespace and serverPort
											// decided so far, which may still be "-". The source
											// is marked SELF_DISCOVERY before the result is
											// checked.
											if(temp != null && temp.length() > 2) {
												podName = temp;										
												
												KubernetesAPI instance = KubernetesAPI.createInstance();
												String selfDiscoveredSVCName = instance.getK8sServiceName(namespace, podName, serverPort);
												svcNameFromRepo = selfDiscoveredSVCName;
												svcNameDecidedBy = "[SELF_DISCOVERY]";
											}
										}
									}
									
									// A null or one-character result is rejected, so svcName stays
									// "-" while svcNameDecidedBy may still name a source.
									if(svcNameFromRepo != null && svcNameFromRepo.length() > 1) {
										svcName = svcNameFromRepo;
										
										tab.put("serviceName", svcName);
										tab.put("serviceNameDecidedBy", svcNameDecidedBy);
									}
								}

								// Logs the raw BTM values even when they were rejected by the
								// length checks above.
								AgentLogger.ddLogger.debug(" {} ServerType & port via BTM Discovery {}:{}, Service name from BTM repo : {} " , loggingInfo, tempServerType, finalizedPortNo, svcNameFromRepo);
							}
						}	
					}
				} catch(Exception btme) {
					AgentLogger.ddLogger.warn("{} Exception while updating btm discovery details to container discovery dd data : " , loggingInfo , btme);
				}

				String ip = "-";
				String podId = "-";
				String compType = "-";
				String podName = "-";
				// IP and pod name are read again from tab after the BTM block, so they reflect any
				// values written back into it.
				if (tab.containsKey("Container_IP")) {
					ip = (String) tab.get("Container_IP"); 
				}
				
				if (tab.containsKey("podName")) {
					podName = (String) tab.get("podName"); 
				}

				HashMap<String,String> additiionalList = new HashMap<String, String>();
				additiionalList.put("containerName", podId); 
				additiionalList.put("podIp", ip);
				additiionalList.put("componentType", serverType); 
				additiionalList.put("podName", podName);
				
				// The line has 13 fields: the 8 from getDDLine, then port, type, uaid, namespace
				// and service name, in that order.
				buff.append(value + fieldSep + serverPort + fieldSep + serverType + fieldSep + uaid + fieldSep + namespace + fieldSep + svcName);

				addLine(buff.toString());
				
				// A server type longer than four characters counts as discovered and is logged as
				// an event. Anything shorter, including "-", goes to the DD log as a warning.
				if(serverType != null && serverType.length() > 4) {
					AgentLogger.eventLogger.info("{} [{}:{}] - Discovered [{}:{}] for container id - {},  Server type decided by : {},  Server port decided by : {}, Service name decided by : {} , {} :- data line {} ", "[EG_DISCOVERY]", hostName, displayName, serverType, serverPort, key, decidedBy, portDecidedBy, svcNameDecidedBy, ST_subcategory, buff.toString());
				}else {
					AgentLogger.ddLogger.warn("{} EG_EVENT_INFO [{}:{}] - {} :- data line {} " , loggingInfo , hostName , displayName , ST_subcategory ,buff.toString());
				}
				
				// Runs once per container inside the loop. Catching Throwable means even an Error
				// from the repo update only logs and does not end the loop.
				try {
					ContainerInstanceFactory.getInstance().getContainerInstance().updateRepo();
				} catch(Throwable crt) {
					AgentLogger.ddLogger.warn("{} Exception while updating CRIO repos : " , loggingInfo , crt);
				}
				// A fresh buffer keeps the next container's line from starting with this one.
				buff = new StringBuffer();
			}
		} catch (Exception e) {
			logToErrorFile("Error", EgInstallInfo.getStackTraceAsString(e));
		}

		try {
			uploadStatus = uploadResults(ST_category, ST_subcategory, hostName, displayName, MG_ID, MG_TYPE, TYPE_RES_ID,
					STATUS_RES_ID, ST_status);
		} catch (Exception e) {
			logToErrorFile("Error", "Exception while uploading CorOSContinerStTest_DD");
		}
	}

	/**
	 * Reads stop_tabDD and is gated by showDDForStopped_Containers. It returns early without
	 * uploading when the flag is off or the table is empty.
	 */
	public void Crashed_Container_dd(String ST_category, String ST_subcategory, String categoryName, String hostName, String displayName, String MG_ID, String MG_TYPE, String TYPE_RES_ID,String STATUS_RES_ID,String ST_status,EgTest theparent){
		try{
			CorOSContinerStTest parent = (CorOSContinerStTest)theparent;
			if(!parent.showDDForStopped_Containers){
				return;
			}
			Hashtable data = parent.stop_tabDD;
			if(data==null || data.size()==0){
				System.out.println(logDispStr+" Crashed_Container_dd Hashtable is null. So return.");
				return;
			}
			Enumeration e = data.keys();
			while(e.hasMoreElements()){
				String key = (String)e.nextElement();
				if(key==null || key.length()==0)
					continue;
				Hashtable tab = (Hashtable)data.get(key);
				String value = getDDLine(tab,key);
				addLine(value);
				AgentLogger.ddLogger.info("{} {}:{} - {} :- data line {} " , logDispStr , hostName , displayName , ST_subcategory ,value);
			}
		}catch(Exception e){
			logToErrorFile("Error",EgInstallInfo.getStackTraceAsString(e));
		}
		try{
			uploadStatus = uploadResults( ST_category,ST_subcategory,hostName,displayName,MG_ID,MG_TYPE,TYPE_RES_ID,STATUS_RES_ID,ST_status);
		}catch(Exception e){
			logToErrorFile("Error","Exception while uploading CorOSContinerStTest_DD");
		}
	}
	
	/**
	 * No show flag is checked here. Only an empty or null add_tab stops the work, and that skips
	 * the upload too.
	 */
	public void Added_Container_dd(String ST_category, String ST_subcategory, String categoryName, String hostName, String displayName, String MG_ID, String MG_TYPE, String TYPE_RES_ID,String STATUS_RES_ID,String ST_status,EgTest theparent){
		try{
			CorOSContinerStTest parent = (CorOSContinerStTest)theparent;
			Hashtable data = parent.add_tab;
			if(data==null || data.size()==0){
				System.out.println(logDispStr+" Added_Container_dd Hashtable is null. So return.");
				return;
			}
			Enumeration e = data.keys();
			while(e.hasMoreElements()){
				String key = (String)e.nextElement();
				if(key==null || key.length()==0)
					continue;
				Hashtable tab = (Hashtable)data.get(key);
				String value = getDDLine(tab,key);
				addLine(value);
				AgentLogger.ddLogger.info("{} {}:{} - {} :- data line {} " , logDispStr , hostName , displayName , ST_subcategory ,value);
			}
		}catch(Exception e){
			logToErrorFile("Error",EgInstallInfo.getStackTraceAsString(e));
		}
		try{
			uploadStatus = uploadResults( ST_category,ST_subcategory,hostName,displayName,MG_ID,MG_TYPE,TYPE_RES_ID,STATUS_RES_ID,ST_status);
		}catch(Exception e){
			logToErrorFile("Error","Exception while uploading CorOSContinerStTest_DD");
		}
	}
	
	/**
	 * Adds the uaid as a ninth field after the base line and logs each line as a warning tagged
	 * EG_EVENT_INFO. As in the other methods, an empty rm_tab returns before the upload.
	 */
	public void Removed_Container_dd(String ST_category, String ST_subcategory, String categoryName, String hostName, String displayName, String MG_ID, String MG_TYPE, String TYPE_RES_ID,String STATUS_RES_ID,String ST_status,EgTest theparent){
		try{
			CorOSContinerStTest parent = (CorOSContinerStTest)theparent;
			Hashtable data = parent.rm_tab;
			if(data==null || data.size()==0){
				System.out.println("Removed_Container_dd Hashtable is null. So return.");
				return;
			}
			String loggingInfo = "[" + hostName + ":" + displayName + "]";
			AgentLogger.ddLogger.debug("{} Removed_Container_dd() data {} " , loggingInfo,data);
			Enumeration e = data.keys();
			while(e.hasMoreElements()){
				String key = (String)e.nextElement();
				if(key==null || key.length()==0)
					continue;
				Hashtable tab = (Hashtable)data.get(key);
				String value = getDDLine(tab,key);
				// The uaid is read inside the loop, so a change to EgMainAgent.uaid during the
				// loop would show up in later lines.
				String uaid = EgMainAgent.uaid;
				value = value+ fieldSep + uaid;
				addLine(value);
				AgentLogger.ddLogger.warn("{} EG_EVENT_INFO [{}:{}] - {} :- data line {} " , logDispStr , hostName , displayName , ST_subcategory ,value);
			}
		}catch(Exception e){
			logToErrorFile("Error",EgInstallInfo.getStackTraceAsString(e));
		}
		try{
			uploadStatus = uploadResults( ST_category,ST_subcategory,hostName,displayName,MG_ID,MG_TYPE,TYPE_RES_ID,STATUS_RES_ID,ST_status);
		}catch(Exception e){
			logToErrorFile("Error","Exception while uploading CorOSContinerStTest_DD");
		}
	}

	/**
	 * Reads the parent's longtimeDD table. Like the other plain methods, it queues one base line
	 * per non-empty key.
	 */
	public void Longtime_Notstarted_Containers_dd(String ST_category, String ST_subcategory, String categoryName, String hostName, String displayName, String MG_ID, String MG_TYPE, String TYPE_RES_ID,String STATUS_RES_ID,String ST_status,EgTest theparent){
		try{
			CorOSContinerStTest parent = (CorOSContinerStTest)theparent;
			Hashtable data = parent.longtimeDD;
			if(data==null || data.size()==0){
				System.out.println(logDispStr+" Longtime_Notstarted_Containers_dd Hashtable is null. So return.");
				return;
			}
			Enumeration e = data.keys();
			while(e.hasMoreElements()){
				String key = (String)e.nextElement();
				if(key==null || key.length()==0)
					continue;
				Hashtable tab = (Hashtable)data.get(key);
				String value = getDDLine(tab,key);
				addLine(value);
				AgentLogger.ddLogger.info("{} {}:{} - {} :- data line {} " , logDispStr , hostName , displayName , ST_subcategory ,value);
			}
		}catch(Exception e){
			logToErrorFile("Error",EgInstallInfo.getStackTraceAsString(e));
		}
		try{
			uploadStatus = uploadResults( ST_category,ST_subcategory,hostName,displayName,MG_ID,MG_TYPE,TYPE_RES_ID,STATUS_RES_ID,ST_status);
		}catch(Exception e){
			logToErrorFile("Error","Exception while uploading CorOSContinerStTest_DD");
		}
	}
	
	/**
	 * Reads pause_tabDD. An empty table returns before the upload block.
	 */
	public void Pause_Container_dd(String ST_category, String ST_subcategory, String categoryName, String hostName, String displayName, String MG_ID, String MG_TYPE, String TYPE_RES_ID,String STATUS_RES_ID,String ST_status,EgTest theparent){
		try{
			CorOSContinerStTest parent = (CorOSContinerStTest)theparent;
			Hashtable data = parent.pause_tabDD;
			if(data==null || data.size()==0){
				System.out.println(logDispStr+" Pause_Container_dd Hashtable is null. So return.");
				return;
			}
			Enumeration e = data.keys();
			while(e.hasMoreElements()){
				String key = (String)e.nextElement();
				if(key==null || key.length()==0)
					continue;
				Hashtable tab = (Hashtable)data.get(key);
				String value = getDDLine(tab,key);
				addLine(value);
				AgentLogger.ddLogger.info("{} {}:{} - {} :- data line {} " , logDispStr , hostName , displayName , ST_subcategory ,value);
			}
		}catch(Exception e){
			logToErrorFile("Error",EgInstallInfo.getStackTraceAsString(e));
		}
		try{
			uploadStatus = uploadResults( ST_category,ST_subcategory,hostName,displayName,MG_ID,MG_TYPE,TYPE_RES_ID,STATUS_RES_ID,ST_status);
		}catch(Exception e){
			logToErrorFile("Error","Exception while uploading CorOSContinerStTest_DD");
		}
	}

	/**
	 * Reads ht_longRunCon. The lines have the same eight-field layout as those from the other
	 * plain methods.
	 */
	public void Longrun_Container_dd(String ST_category, String ST_subcategory, String categoryName, String hostName, String displayName, String MG_ID, String MG_TYPE, String TYPE_RES_ID,String STATUS_RES_ID,String ST_status,EgTest theparent){
		try{
			CorOSContinerStTest parent = (CorOSContinerStTest)theparent;
			Hashtable data = parent.ht_longRunCon;
			if(data==null || data.size()==0){
				System.out.println(logDispStr+" long running container Hashtable is null. So return.");
				return;
			}
			Enumeration e = data.keys();
			while(e.hasMoreElements()){
				String key = (String)e.nextElement();
				if(key==null || key.length()==0)
					continue;
				Hashtable tab = (Hashtable)data.get(key);
				String value = getDDLine(tab,key);
				addLine(value);
				AgentLogger.ddLogger.info("{} {}:{} - {} :- data line {} " , logDispStr , hostName , displayName , ST_subcategory ,value);
			}
		}catch(Exception e){
			logToErrorFile("Error",EgInstallInfo.getStackTraceAsString(e));
		}
		try{
			uploadStatus = uploadResults( ST_category,ST_subcategory,hostName,displayName,MG_ID,MG_TYPE,TYPE_RES_ID,STATUS_RES_ID,ST_status);
		}catch(Exception e){
			logToErrorFile("Error","Exception while uploading CorOSContinerStTest_DD");
		}
	}

	/**
	 * Builds the eight-field base line shared by all the methods. It returns null for a null or
	 * empty table, and each missing key falls back to "-". A Hashtable cannot hold null values, so
	 * a key that is present always gives a non-null value, but a non-String value would fail the
	 * cast. For example, a table with only Names "web" and Status "up", for id "abc", gives
	 * web,-,abc,-,-,up,-,- when fieldSep is a comma.
	 */
	private String getDDLine(Hashtable data,String containerId)
	{
		if(data==null || data.size()==0)
			return null;
		String image = "-";
		String created = "-";
		String names = "-";
		String ip = "-";
		String cont_id = "-";
		String podid = "-";
		String status = "-";
		
		if(data.containsKey("Image")){
			image = (String)data.get("Image");
		}
		
		if(data.containsKey("Created")){
			created = (String)data.get("Created");
		}
		
		if(data.containsKey("Names")){
			names = (String)data.get("Names");
		}
		
		if(data.containsKey("Container_IP")){
			ip = (String)data.get("Container_IP");
		}
		
		if(data.containsKey("Podid")){
			podid = (String)data.get("Podid");
		}
		
		// The seventh field carries the podName entry, not the container id. The id comes from the
		// caller's key and fills the third field.
		if(data.containsKey("podName")){
			cont_id = (String)data.get("podName");
		}
		
		if(data.containsKey("Status")){
			status = (String)data.get("Status");
		}
		
		// Field order: names, IP, container id, image, created, status, pod name, pod id.
		// Running_Container_dd and Removed_Container_dd append their extra fields after this.
		return names+fieldSep+ip+fieldSep+containerId+fieldSep+image+fieldSep+created+fieldSep+status+fieldSep+cont_id+fieldSep+podid;
	}

	
}
