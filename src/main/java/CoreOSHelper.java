/*
 * Gathers container, pod and process data from a container host by running crictl, runc, ps and
 * nproc, either locally or over SSH for agentless components. Each result is cached in static
 * Hashtables keyed by reportingName, so every helper for the same name shares it. getAllContainers
 * parses the crictl ps table into total, running, paused, crashed, image and pod maps, and most
 * container getters refresh through it first. getRunningContainersData, getRunContainersPid,
 * getRuncCmdContainerData and getRunningPodIPData build on the running-container or ready-pod
 * lists and fan commands out to CoreOSThread workers, bounded by EgMainAgent.maxDockerThreads.
 * Most cached sets are rebuilt only once their timestamp is at least cachePeriod old, and the
 * refreshing getters repeat that test under a lock object shared by all helpers of the
 * reportingName.
 */
import com.eg.EgConfigInfo;
import com.eg.AgentLogger;
import com.eg.IPV6Helper;
import com.eg.apm.APMUtils;
import com.eg.apm.ApmConfigManager;
import com.eg.apm.ContainerDataRepo;
import com.eg.apm.ContainerUtils;
import com.eg.apm.KubernetesAPI;
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * All cache maps and lock registries are static, so separate instances for one reportingName read
 * and refresh the same entries; instance fields hold only the CoreOSInfo, the log prefix and the
 * lock objects fetched for that name.
 */
public class CoreOSHelper {

    private static CoreOSHelper helper = null;

    /**
     * Keyed by reportingName; each value maps a short container id (its first 12 characters) to
     * the row Hashtable built by getContainerDetails, with Image, Created, Status, Names, Attempt
     * and Podid. The running, paused and crashed maps hold the same row objects as the total map.
     */
    private static Hashtable htTotalContainers = new Hashtable();
    private static Hashtable htRunningContainers = new Hashtable();
    private static Hashtable htPausedContainer = new Hashtable();
    private static Hashtable htCrashedContainers = new Hashtable();
    /**
     * reportingName to a map of short container id to container name, the name carrying a short-id
     * suffix when several containers share it.
     */
    private static Hashtable ht_ContainerIdNameMapping = new Hashtable();
    /**
     * reportingName to a map of image, without any sha256: prefix, to the distinct container names
     * using it.
     */
    private static Hashtable htImageDetails = new Hashtable();
    /**
     * reportingName to a map of pod id to the distinct short ids of its containers.
     */
    private static Hashtable ht_podWithContainer = new Hashtable();

    /**
     * Time of the last complete getContainerDetails pass per reportingName. It is written only at
     * the end of a pass that parsed the whole output, so an empty or failing command leaves it
     * unchanged and the next call tries again.
     */
    private static Hashtable htCacheLastTime = new Hashtable();
    /**
     * reportingName to the per-container detail maps built by getRunningContainerUptime; the
     * companion map holds the refresh time, which is stamped even when that pass produced nothing.
     */
    public static Hashtable ht_RunningContainerInfo = new Hashtable();
    public static Hashtable ht_RunningContainerInfoLastUpdated = new Hashtable();
    /**
     * Refresh time and result of getRunContainersPid per reportingName; each result maps a
     * container id to a list of process maps.
     */
    public static Hashtable ht_RunningContainerPidLastUpdated = new Hashtable();
    public static Hashtable ht_RunningContainerPid = new Hashtable();
    /**
     * Container id to IP, obtained from ContainerDataRepo and keyed by container id rather than
     * reportingName. getRunContainerData adds IPs found through the Kubernetes API and
     * getRunningContainerUptime adds hostname -i results; entries older than one hour (3600000
     * ms), judged by ht_ContainerIdIpMapLastUpdated, are dropped by getRunningContainerUptime.
     */
    public static Hashtable ht_ContainerIdIpMapping = ContainerDataRepo.getContainerIdIpMapping();
    public static Hashtable ht_ContainerIdIpMapLastUpdated = new Hashtable();
    /**
     * Raw inspect output per argument string passed to getContainerInspectOut, with its capture
     * time in the next map; an entry is reused for up to 30 minutes (1800000 ms). When
     * getPidForContainer passes a space-separated batch of ids, the whole batch string is the key.
     */
    public static Hashtable ht_ContainerIdInspectOut = new Hashtable();
    public static Hashtable ht_ContainerIdInspectOutLastUpdated = new Hashtable();
    /**
     * Holds the reportingNames whose getAllContainers refresh is in progress. A caller that finds
     * its name here skips the refresh and reads the current cache. A Vector, as several threads
     * add and remove names at once.
     */
    public static Vector processingHost = new Vector();
    /**
     * reportingName to a map of 12-character pod id to pod IP from crictl inspectp, plus its
     * refresh time in the next map.
     */
    public static Hashtable ht_ContainerPodIpMap = new Hashtable();
    public static Hashtable ht_ContainerPodIpMapUpdatedTime = new Hashtable();
    /**
     * Ready and not-ready pod maps per reportingName, rewritten on each getAllPodDetails run.
     */
    private static Hashtable ht_readyStatePod = new Hashtable();
    private static Hashtable ht_notReadyStatePod = new Hashtable();
    /**
     * Refresh time and full pod map per reportingName from getPodDetails; the time is stamped only
     * when crictl pods yields at least one pod row.
     */
    public static Hashtable ht_podLastTimeHash = new Hashtable();
    public static Hashtable ht_podStateData = new Hashtable();

    /**
     * How long cached data is used before refresh
     */
    private static long cachePeriod = EgConfigInfo.msecPerMin * 3;

    /**
     * Source of reportingName, the sudo flag and the SSH settings; the constructor dereferences
     * it, so it must be non-null there.
     */
    private CoreOSInfo info = null;
    /**
     * reportingName on Execution
     */
    public String reportingName = "";
    /**
     * Log prefix source: the port-qualified reporting name joined to the entity with a colon.
     */
    public String reportingNameWithEntityName = "";
    /**
     * Per-reportingName lock objects; each field ends up pointing at the object stored in the
     * matching static registry, so all helpers for one name lock the same instance for the same
     * operation.
     */
    public String syncString = "";
    public String syncStringPodDetail = "";
    public String syncgetRunningContainersData = "";
    public String syncgetRuncCmdContainerData = "";
    public String syncgetPidForContainer = "";
    public String syncgetRunContainersPid = "";
    public String syncgetRunningPodIPData = "";
    /**
     * Lock guarding creation of the per-name lock objects. It is a string literal, so the JVM
     * interns it and any other code synchronizing on the literal CoreOS shares this monitor.
     */
    public static String globalSync = "CoreOS";
    /**
     * reportingName to its syncString; an entry here marks that the full set of lock objects for
     * that name already exists.
     */
    private static Hashtable syncStringHash = new Hashtable();

    /**
     * Gates the extra System.out dumps of command output.
     */
    private boolean isDebug = false;

    /**
     * Refresh time and last successful nproc value per reportingName, used by getProcessCount.
     */
    private static Hashtable ht_procesCntTimeHash = new Hashtable();
    private static Hashtable ht_procesCntHash = new Hashtable();
    /**
     * reportingName to the full, untruncated ids of running containers from the last crictl ps
     * pass; it is replaced only when that pass found at least one running container, so with none
     * running the earlier list stays.
     */
    private static Hashtable htRunContainerFullId = new Hashtable();
    /**
     * runc and pid results per reportingName and their refresh time; getRuncCmdContainerData and
     * getPidForContainer both write here, so the later of the two decides what the cache holds.
     */
    private static Hashtable ht_RuncCmdData = new Hashtable();
    private static Hashtable ht_RuncCmdLastUpdated = new Hashtable();
    /**
     * Registries mapping reportingName to the lock object for each cached operation, filled once
     * per name in the constructor.
     */
    private static Hashtable syncStringPodDetails = new Hashtable();
    private static Hashtable syncHashgetRunningContainersData = new Hashtable();
    private static Hashtable syncHashgetRuncCmdContainerData = new Hashtable();
    private static Hashtable syncHashgetPidForContainer = new Hashtable();
    private static Hashtable syncHashgetRunContainersPid = new Hashtable();
    private static Hashtable syncHashgetRunningPodIPData = new Hashtable();

    private static final String logDispStr = "";
    /**
     * Prefix put in front of every log line; replaced in the constructor by the port and entity
     * text.
     */
    private String fullLogDispStr = logDispStr + "";

    /**
     * Constructor will create syncString for every reporting name
     * 
     * @param mInfo
     */
    public CoreOSHelper(CoreOSInfo mInfo) {

	// The name and log prefix are taken before the lock lookup because the lock registries are
	// keyed by reportingName.
	info = mInfo;
	reportingName = info.reportingName;
	reportingNameWithEntityName = info.reportingNameWithPort + ":" + info.entity;
	fullLogDispStr = logDispStr + reportingNameWithEntityName;
	// The first helper for a reportingName creates its lock objects under globalSync. The lookup
	// inside the block stops two concurrent constructors from making two sets. new String gives a
	// distinct object, so locking on it never contends with the interned reportingName text or
	// with the locks of other names. A later helper with the same name reads the same objects.
	synchronized (globalSync) {
	    syncString = (String) syncStringHash.get(reportingName);
	    if (syncString == null) {
		syncString = new String(reportingName);
		syncStringHash.put(reportingName, syncString);

		syncStringPodDetail = new String(reportingName);
		syncgetRunningContainersData = new String(reportingName);
		syncgetRuncCmdContainerData = new String(reportingName);
		syncgetPidForContainer = new String(reportingName);
		syncgetRunContainersPid = new String(reportingName);
		syncgetRunningPodIPData = new String(reportingName);

		syncHashgetRunningContainersData.put(reportingName, syncgetRunningContainersData);
		syncStringPodDetails.put(reportingName, syncStringPodDetail);
		syncHashgetRuncCmdContainerData.put(reportingName, syncgetRuncCmdContainerData);
		syncHashgetPidForContainer.put(reportingName, syncgetPidForContainer);
		syncHashgetRunContainersPid.put(reportingName, syncgetRunContainersPid);
		syncHashgetRunningPodIPData.put(reportingName, syncgetRunningPodIPData);
	    }
	    // Every lock is re-read from the registries, so a helper whose name was already registered
	    // picks up the existing objects instead of keeping its empty-string defaults.
	    syncString = (String) syncStringHash.get(reportingName);
	    syncStringPodDetail = (String) syncStringPodDetails.get(reportingName);
	    syncgetRunningContainersData = (String) syncHashgetRunningContainersData.get(reportingName);
	    syncgetRuncCmdContainerData = (String) syncHashgetRuncCmdContainerData.get(reportingName);
	    syncgetPidForContainer = (String) syncHashgetPidForContainer.get(reportingName);
	    syncgetRunContainersPid = (String) syncHashgetRunContainersPid.get(reportingName);
	    syncgetRunningPodIPData = (String) syncHashgetRunningPodIPData.get(reportingName);
	}

    }

    /**
     * Gives image with containers(ArrayList) - key image, values ArrayLists
     * 
     * @return
     */
    public Hashtable getImagesWithContainers() {

	// The refresh result is ignored and the cached image map read directly. Hashtable.clone is
	// shallow, so the caller may add or remove images freely, but the name lists inside are the
	// cached ArrayLists.
	getAllContainers();
	Hashtable ht1 = (Hashtable) htImageDetails.get(reportingName);
	if (ht1 == null)
	    return null;
	return (Hashtable) ht1.clone();

    }

    /**
     * Gives Container ID - Container NAme
     * 
     * @return
     */
    public Hashtable getContainerIdNameMap() {

	getAllContainers();
	// Returns the cached map itself, not a copy; null until a crictl ps pass has succeeded for
	// this name.
	return (Hashtable) ht_ContainerIdNameMapping.get(reportingName);

    }

    /**
     * Gives only Running Containers
     * 
     * @return
     */
    public Hashtable getRunningContainers() {

	getAllContainers();
	return (Hashtable) htRunningContainers.get(reportingName);

    }

    /**
     * Gives only Paused Containers
     * 
     * @return
     */
    public Hashtable getPausedContainers() {

	getAllContainers();
	return (Hashtable) htPausedContainer.get(reportingName);

    }

    /*
     * Gives only running containers container IDs
     */
    @SuppressWarnings("unchecked")
    public ArrayList getRunningContainersWthFullId() {
	// Full ids are kept because runc ps in getRuncCmdContainerData is given these untruncated ids.
	getAllContainers();
	return (ArrayList) htRunContainerFullId.get(reportingName);
    }

    public Hashtable getCrashedContainers() {
	getAllContainers();
	return (Hashtable) htCrashedContainers.get(reportingName);
    }

    /**
     * Get Containers with POD ID's
     * 
     * @return
     */
    public Hashtable getPodContainers() {

	getAllContainers();
	return (Hashtable) ht_podWithContainer.get(reportingName);
    }

    /**
     * Get all PODS Data with states
     * 
     * @return
     */
    public Hashtable getAllPodsData() {
	return getPodDetails();
    }

    /**
     * get ready state Pods Data
     * 
     * @return
     */
    public Hashtable getReadyStatePods() {
	// getPodDetails rebuilds the ready map as a side effect through getAllPodDetails; the lookup
	// below reads what that run, or an earlier one, left.
	getPodDetails();
	return (Hashtable) ht_readyStatePod.get(reportingName);
    }

    /**
     * get not ready state pods data
     * 
     * @return
     */
    public Hashtable getNotReadyStatePods() {
	getPodDetails();
	return (Hashtable) ht_notReadyStatePod.get(reportingName);
    }

    /**
     * Gives All Containers with Image Name and container Name
     * 
     * @return
     */
    public Hashtable getAllContainers() {
	long sTime = System.currentTimeMillis();
	Long lastTime = (Long) htCacheLastTime.get(reportingName);
	// A missing timestamp counts as 0, so the first call for a name always refreshes; afterwards a
	// refresh starts once the cached data is at least cachePeriod old.
	if (System.currentTimeMillis() - (lastTime != null ? lastTime.longValue() : 0) >= cachePeriod) {
	    // If another thread is already refreshing this name, skip straight to the final lookup and
	    // return the current, possibly stale or null, cache instead of waiting.
	    if (!processingHost.contains(reportingName)) {
		if (!processingHost.contains(reportingName))
		    processingHost.add(reportingName);
		try {
		    // Serialises refreshes per reportingName with the other helpers that share syncString.
		    synchronized (syncString) {
			lastTime = (Long) htCacheLastTime.get(reportingName);
			// Second age check: a thread that waited for the lock may find the data just refreshed
			// by another and returns it without running crictl again.
			if (System.currentTimeMillis() - (lastTime != null ? lastTime.longValue() : 0) < cachePeriod) {
			    Hashtable hash = (Hashtable) htTotalContainers.get(reportingName);
			    // Every exit after the add removes the name from processingHost; a name left there
			    // would make later callers skip the refresh indefinitely.
			    processingHost.remove(reportingName);
			    return hash;
			}
			getContainerDetails();
		    }
		} catch (Exception ex) {

		}
		// After a refresh this is the new map, or the previous one when getContainerDetails
		// returned early or failed.
		Hashtable hash = (Hashtable) htTotalContainers.get(reportingName);
		processingHost.remove(reportingName);
		AgentLogger.testLogger.debug("{}  getAllContainers()-selfElaspedTime:{}ms",this.fullLogDispStr,  (System.currentTimeMillis() - sTime));
		return hash;
	    }

	}
	return (Hashtable) htTotalContainers.get(reportingName);

    }

    /**
     * Steps: executing command crictl ps -a --no-trunc 1. Get all containers
     * from al_list 2. Populate htRunningContainers/htPausedContainers/
     * htCrashedContainers htTotalContainers 4. Populate Image details from the
     * all containers list 5. Assign container to container Name Like(name_1
     * name_2) 6. Assign Container to POD container with POD Id
     */

    public void getContainerDetails() {
	// Parses the fixed-width table printed by crictl ps -a --no-trunc. Column start positions come
	// from the header line and each row is cut between consecutive column starts, so the header
	// must list CONTAINER, IMAGE, CREATED, STATE, NAME, ATTEMPT and POD ID in that order.
	long sTime = System.currentTimeMillis();
	try {
	    Hashtable htTotalConts = new Hashtable();
	    Hashtable htRunningConts = new Hashtable();
	    Hashtable htCrashedConts = new Hashtable();
	    Hashtable htImages = new Hashtable();
	    Hashtable ht_NameMapping = new Hashtable();
	    Hashtable ht = new Hashtable();
	    Hashtable ht_tmp;
	    Hashtable htPause_Containers = new Hashtable();
	    Hashtable ht_Pod_Containers = new Hashtable();
	    ArrayList al_imgDetails;
	    /*
	     * From Running containers we can get full name of container It
	     * contains only running containers
	     */
	    ArrayList al_RunningContainerId = new ArrayList();
	    // container name -> short container id
	    Hashtable ht_NameIdMapping = new Hashtable();
	    String strKeyTmp;
	    String strContainerId = null;
	    String strImage = null;
	    String strCreated = null;
	    String strState = null;
	    String strNames = null;
	    String strPodId = null;
	    String strShortId = null;
	    String strAttempt = null;

	    int temp = 0;
	    int containerIdIndex = 0;
	    int imageIndex = 0;
	    int createdIndex = 0;
	    int stateIndex = 0;
	    int attemptIndex = 0;
	    int namesIndex = 0;
	    String strPodID = "";

	    String temp1 = "";
	    String tempImage = "";
	    String tempCreated = "";
	    String tempState = "";
	    String tempNames = "";
	    String tempPodId = "";
	    String tempAttempt = "";

	    String cmd = null;
	    boolean isDetailsAct = false;
	    cmd = "crictl ps -a --no-trunc";
	    // sudo is prefixed when the component is configured for it; the crictl, runc and nproc
	    // commands elsewhere in the class follow the same rule.
	    if (info.isSudo()) {
		cmd = "sudo " + cmd;
	    }
	    ArrayList al_List = executeCommand(cmd);

	    if (isDebug)
		System.out.println(reportingName + " CoreOSHelper cmd : " + cmd + " a_List : " + al_List);

	    if (ApmConfigManager.getInstance().isLogBigSizeObjects()) {
		AgentLogger.bgTaskLogger.trace("{} cmd {}, output :{}",this.fullLogDispStr, cmd, al_List);
	    }

	    // Empty or failed output returns before any cache or timestamp is touched, so the previous
	    // data stays and the next call retries.
	    if (al_List == null || al_List.size() == 0) {
		System.out.println(reportingName + " [CoreOSHelper] " + cmd + "\toutput is null so return  ");
		AgentLogger.bgTaskLogger.trace("{} cmd {} output is null so return ",this.fullLogDispStr, cmd);
		return;
	    }

	    int list_size = al_List.size();

	    for (int i_Index = 0; i_Index < list_size; i_Index++) {

		strKeyTmp = (String) al_List.get(i_Index);

		if (strKeyTmp == null)
		    continue;

		// Any line containing CONTAINER is treated as the header and re-sets the column positions;
		// other lines are data, but only once a header has been seen.
		if (strKeyTmp.indexOf("CONTAINER") < 0 && strKeyTmp.indexOf("CONTAINER ID") < 0) {
		    if (!isDetailsAct)
			continue;

		    ht_tmp = new Hashtable();

		    // Each slice ends one character before the next column's start and is trimmed.
		    // Example: with CONTAINER at 0 and IMAGE at 70 the id is characters 0 to 68. A row
		    // shorter than a column start throws, and the outer catch then abandons the whole pass
		    // without caching anything.
		    strContainerId = strKeyTmp.substring(containerIdIndex, imageIndex - 1).trim();
		    strImage = strKeyTmp.substring(imageIndex, createdIndex - 1).trim();
		    strCreated = strKeyTmp.substring(createdIndex, stateIndex - 1).trim();
		    strState = strKeyTmp.substring(stateIndex, namesIndex - 1).trim();
		    strNames = strKeyTmp.substring(namesIndex, attemptIndex - 1).trim();
		    strAttempt = strKeyTmp.substring(attemptIndex, temp - 1).trim();
		    // POD ID is the last column, so it runs to the end of the row.
		    strPodId = ContainerUtils.trimTo12Char(strKeyTmp.substring(temp).trim());
		    // The short id is the first 12 characters, and a shorter id is used whole; every map
		    // below is keyed by it.
		    if (strContainerId != null && strContainerId.length() >= 12)
			strShortId = strContainerId.substring(0, 12);
		    else
			strShortId = strContainerId;

		    // Strips the seven-character sha256: prefix in any letter case, so sha256:abc becomes
		    // abc.
		    if (strImage != null && strImage.toLowerCase().startsWith("sha256:")) {
			strImage = strImage.substring(7);
		    }

		    // Duplicate names, such as a restarted container reusing its name, are made distinct
		    // by appending the short id. Example: rows web/A then web/B leave the first as web-A
		    // and the second as web-B; a third row web/C finds B already suffixed and becomes
		    // web-C. A repeat of the same short id keeps the plain name.
		    if (ht_NameIdMapping.containsKey(strNames)) {
			String prevConId = (String) ht_NameIdMapping.get(strNames);
			if (!prevConId.equalsIgnoreCase(strShortId)) {
			    ht_NameIdMapping.remove(strNames);
			    ht_NameIdMapping.put(strNames, strShortId);

			    // The earlier row is found through whichever state map holds it; those maps share
			    // the row Hashtable with htTotalConts, so the renamed Names shows there too. The
			    // indexOf test prevents adding the suffix twice.
			    if (htPause_Containers.containsKey(prevConId)) {
				Hashtable tmp = (Hashtable) htPause_Containers.get(prevConId);
				String tmpNames = (String) tmp.get("Names");
				if (tmpNames.indexOf(prevConId) == -1) {
				    tmp.put("Names", tmpNames + "-" + prevConId);
				}

			    }

			    if (htRunningConts.containsKey(prevConId)) {
				Hashtable tmp = (Hashtable) htRunningConts.get(prevConId);
				String tmpNames = (String) tmp.get("Names");
				if (tmpNames.indexOf(prevConId) == -1) {
				    tmp.put("Names", tmpNames + "-" + prevConId);
				}
			    }

			    if (htCrashedConts.containsKey(prevConId)) {
				Hashtable tmp = (Hashtable) htCrashedConts.get(prevConId);
				String tmpNames = (String) tmp.get("Names");
				if (tmpNames.indexOf(prevConId) == -1) {
				    tmp.put("Names", tmpNames + "-" + prevConId);
				}

			    }

			    if (ht_NameMapping.containsKey(prevConId)) {
				String tmpNames = (String) ht_NameMapping.get(prevConId);
				if (tmpNames.indexOf(prevConId) == -1) {
				    ht_NameMapping.put(prevConId, tmpNames + "-" + prevConId);
				}
			    }

			    strNames = strNames + "-" + strShortId;

			}

		    } else {
			ht_NameIdMapping.put(strNames, strShortId);
		    }
		    ht_tmp.put("Image", strImage);
		    ht_tmp.put("Created", strCreated);
		    ht_tmp.put("Status", strState);
		    ht_tmp.put("Names", strNames);
		    ht_tmp.put("Attempt", strAttempt);
		    ht_tmp.put("Podid", strPodId);
		    ht_NameMapping.put(strShortId, strNames);

		    // State is matched by substring, ignoring case, with pause tested first; a state
		    // matching none of pause, running or exited leaves the row only in the total map.
		    // Running rows also record the full id.
		    if (strState != null) {
			if (strState.toLowerCase().indexOf("pause") >= 0) {
			    htPause_Containers.put(strShortId, ht_tmp);
			} else if (strState.toLowerCase().indexOf("running") >= 0) {
			    htRunningConts.put(strShortId, ht_tmp);
			    al_RunningContainerId.add(strContainerId);
			} else {
			    if (strState.toLowerCase().indexOf("exited") >= 0) {
				htCrashedConts.put(strShortId, ht_tmp);
			    }
			}
		    }

		    // Image to distinct container names, using the name as it stands at this row.
		    if (strImage != null) {
			if (htImages.containsKey(strImage)) {
			    al_imgDetails = (ArrayList) htImages.get(strImage);
			    if (al_imgDetails == null) {
				al_imgDetails = new ArrayList();
			    }
			    if (!al_imgDetails.contains(strNames))
				al_imgDetails.add(strNames);

			    htImages.put(strImage, al_imgDetails);
			} else {
			    // New image
			    al_imgDetails = new ArrayList();
			    al_imgDetails.add(strNames);
			    htImages.put(strImage, al_imgDetails);
			}
		    }

		    // Pod id to the distinct short container ids of that pod.
		    if (strPodId != null) {
			if (ht_Pod_Containers.containsKey(strPodId)) {
			    ArrayList alTmp = (ArrayList) ht_Pod_Containers.get(strPodId);
			    if (alTmp == null) {
				alTmp = new ArrayList();
			    }

			    if (!alTmp.contains(strShortId)) {
				alTmp.add(strShortId);
			    }
			    ht_Pod_Containers.put(strPodId, alTmp);
			} else {
			    ArrayList alTmp = new ArrayList();
			    alTmp.add(strShortId);
			    ht_Pod_Containers.put(strPodId, alTmp);

			}
		    }
		    // A later row with the same short id replaces the earlier one in the total map.
		    htTotalConts.put(strShortId, ht_tmp);
		} else {

		    if (strKeyTmp.indexOf("CONTAINER") >= 0) {
			containerIdIndex = strKeyTmp.indexOf("CONTAINER");
		    } else if (strKeyTmp.indexOf("CONTAINER ID") >= 0)
			containerIdIndex = strKeyTmp.indexOf("CONTAINER ID");
		    
		    // Each index is where that column title begins in the header line.
		    temp = strKeyTmp.indexOf("POD ID");
		    imageIndex = strKeyTmp.indexOf("IMAGE");
		    createdIndex = strKeyTmp.indexOf("CREATED");
		    stateIndex = strKeyTmp.indexOf("STATE");
		    namesIndex = strKeyTmp.indexOf("NAME");
		    attemptIndex = strKeyTmp.indexOf("ATTEMPT");

		    // Data rows are accepted only from here on; lines before the header are skipped.
		    isDetailsAct = true;

		}

	    }

	    if (al_RunningContainerId != null && al_RunningContainerId.size() > 0) {
		htRunContainerFullId.put(reportingName, al_RunningContainerId);
	    }

	    // Results are published one map at a time after the loop, so a reader between these puts
	    // can see some maps from this pass and some from the previous one.
	    performCache(ht_NameMapping, ht_ContainerIdNameMapping);
	    performCache(htTotalConts, htTotalContainers);
	    performCache(htRunningConts, htRunningContainers);
	    performCache(htCrashedConts, htCrashedContainers);
	    performCache(htImages, htImageDetails);
	    performCache(htPause_Containers, htPausedContainer);
	    performCache(ht_Pod_Containers, ht_podWithContainer);

	    long cTime = System.currentTimeMillis();
	    // Stamped last, so only a pass that reached this point counts as a refresh.
	    htCacheLastTime.put(reportingName, new Long(cTime));

	} catch (Exception ex) {
	    AgentLogger.bgTaskLogger.warn("{} exception {} ",this.fullLogDispStr, ex);
	}
	AgentLogger.bgTaskLogger.debug("{}  getContainerDetails()-selfElaspedTime> {}ms", this.fullLogDispStr, (System.currentTimeMillis() - sTime));

    }

    /**
     * executing command crictl inspect <containerid> and get the
     * <containerid> from criinfo This method will get containerid then get the
     * container image and time status : running
     * 
     * @return
     */
    public Hashtable getRunningContainersData() {

	// Cached fast path without locking; the same age test is repeated inside the per-name lock so
	// concurrent callers run the inspect work once.
	Long lastTimeMC = (Long) ht_RunningContainerInfoLastUpdated.get(reportingName);
	long sTime = System.currentTimeMillis();
	long cTime = System.currentTimeMillis();
	Hashtable hash = null;
	if ((cTime - (lastTimeMC != null ? lastTimeMC.longValue() : 0)) < cachePeriod) {
	    return (Hashtable) ht_RunningContainerInfo.get(reportingName);
	}

	synchronized (syncgetRunningContainersData) {
	    lastTimeMC = (Long) ht_RunningContainerInfoLastUpdated.get(reportingName);
	    cTime = System.currentTimeMillis();
	    if ((cTime - (lastTimeMC != null ? lastTimeMC.longValue() : 0)) < cachePeriod) {
		return (Hashtable) ht_RunningContainerInfo.get(reportingName);
	    }

	    int maxThreads = EgMainAgent.maxDockerThreads;
	    Hashtable htRunContainers = null;
	    ArrayList al_ContainerNames = new ArrayList();
	    ArrayList al_runningContainersData = null;
	    Hashtable ht_ContainerNameIdMapping = new Hashtable();
	    if (info != null) {
		// Refreshes the crictl ps data if due and takes the running-container map, keyed by short
		// id.
		htRunContainers = getRunningContainers();
	    }

	    if (htRunContainers != null && htRunContainers.size() > 0) {
		Enumeration enumeration = htRunContainers.keys();

		// filling al_ContainerNames arrayList with Container Ids
		String containerId = "", containerName = "";
		while (enumeration.hasMoreElements()) {
		    containerId = (String) enumeration.nextElement();

		    if (containerId == null)
			continue;

		    Hashtable contDetails = (Hashtable) htRunContainers.get(containerId);
		    if (contDetails == null)
			continue;

		    containerName = null;
		    // Every running short id is inspected; its name goes into the map that later overrides
		    // the name from the inspect metadata.
		    al_ContainerNames.add(containerId);
		    if (contDetails.containsKey("Names")) {
			containerName = (String) contDetails.get("Names");
			if (containerName == null)
			    continue;
			ht_ContainerNameIdMapping.put(containerId, containerName);

		    }
		}// while

	    }

	    /**
	     * 1) al_ContainerNames containers Ids (running containers)
	     * 2)al_runningContainersData has container started time and
	     * container port from inspect command output for every
	     * containerId 3) ht_ContainerNameIdMapping containerId-Name
	     * mapping
	     */

	    System.out.println(" CoreOSHelper getRunningContainersData al_ContainerNames = " + al_ContainerNames);
	    // Inspect output comes back as one JSON string per container, taken from the store when it
	    // is under 30 minutes old.
	    al_runningContainersData = getContainerInspectOut(al_ContainerNames);
	    System.out.println(" CoreOSHelper getRunningContainersData al_runningContainersData = " + al_runningContainersData);
	    if (ApmConfigManager.getInstance().isLogBigSizeObjects()) {
		AgentLogger.bgTaskLogger.trace("{} al_ContainerNames {}, al_runningContainersData :{}",this.fullLogDispStr, al_ContainerNames, al_runningContainersData);
	    }

	    // Turns the inspect strings into per-container detail maps and fills in missing IPs.
	    hash = getRunningContainerUptime(al_runningContainersData, ht_ContainerNameIdMapping);

	    // A null result leaves the previous cached map in place, yet the timestamp below is still
	    // updated, so the next attempt waits a full cachePeriod.
	    if (hash != null)
		performCache(hash, ht_RunningContainerInfo);

	    long updatedAt = System.currentTimeMillis();
	    ht_RunningContainerInfoLastUpdated.put(reportingName, new Long(updatedAt));
	    if (ApmConfigManager.getInstance().isLogBigSizeObjects()) {
		AgentLogger.bgTaskLogger.trace("{} getRunningContainersData() al_runningContainersData {} ",this.fullLogDispStr, al_runningContainersData);
		AgentLogger.bgTaskLogger.trace("{} getRunningContainersData() ht_ContainerNameIdMapping {} ",this.fullLogDispStr, ht_ContainerNameIdMapping);
		AgentLogger.bgTaskLogger.trace("{} getRunningContainersData() ht_RunningContainerInfo {} ",this.fullLogDispStr, ht_RunningContainerInfo);
	    }
	}
	AgentLogger.testLogger.debug("{}  getRunningContainersData()-selfElaspedTime:{}ms",this.fullLogDispStr,  (System.currentTimeMillis() - sTime));
	// Returns the map built by this pass, which may be null even though the cache keeps an older
	// one; callers that hit a cached path returned earlier.
	return hash;
    }

    /*
     * Converts array list elements to json format
     */
    private String convertArrayListToJson(ArrayList a_list) {
	// Joins the command output lines with no separator, so a multi-line JSON document becomes one
	// parseable string. The list must be non-null.
	StringBuffer sBuff = new StringBuffer();
	for (int k = 0; k < a_list.size(); k++) {
	    sBuff.append((String) a_list.get(k));
	}
	return sBuff.toString();
    }

    /**
     * Builds running container details (name, start time, IP, pod, ports)
     * from the inspect output and resolves missing IPs with hostname -i
     */
    public Hashtable getRunningContainerUptime(ArrayList al_out, Hashtable ht_ContainerNameIdMap) {
	// Each inspect string is parsed on its own; a hostname -i command is queued for each container
	// with neither a cached nor an inspected IP, and the queue runs after the loop, one command
	// per container id.
	long sTime = System.currentTimeMillis();

	if (ApmConfigManager.getInstance().isLogBigSizeObjects()) {
	    AgentLogger.bgTaskLogger.trace("{} output : {} ht_ContainerNameIdMap  {} ",this.fullLogDispStr,  al_out, ht_ContainerNameIdMap);
	}

	// No inspect output gives null, which getRunningContainersData treats as nothing to cache.
	if (al_out == null || al_out.size() == 0)
	    return null;

	int size = al_out.size();
	Hashtable ht_data = new Hashtable();
	String strLine = null;

	Hashtable ht_ExecuteHostnameCmd = new Hashtable();

	for (int i = 0; i < size; i++) {
	    try {
		strLine = (String) al_out.get(i);

		// For a parsed object getRunContainerData returns eight items: short id, startedAt, pod
		// name, port list, start-command list, IP, container id and namespace; an unparsable line
		// gives an empty list.
		ArrayList al_tokens = getRunContainerData(strLine);

		AgentLogger.bgTaskLogger.trace("{} al_tokens.size() : {} ",this.fullLogDispStr, al_tokens.size());

		// Fewer than four items means the inspect JSON could not be read, and the line is skipped.
		// An exception on one line is logged by the catch below and skips only that line.
		if (al_tokens == null || al_tokens.size() < 4)
		    continue;

		String contName = ((String) al_tokens.get(0)).trim();
		String timest = (String) al_tokens.get(1);
		String podName = (String) al_tokens.get(2);

		String strContainerId = null;
		String strNameSpaceName = null;
		ArrayList<String> al_ContainerPort = (ArrayList<String>) al_tokens.get(3);
		ArrayList<String> al_ContainerAppStartCmd = null;

		if (al_tokens.size() >= 5) {
		    al_ContainerAppStartCmd = (ArrayList<String>) al_tokens.get(4);
		}

		String cont_ip = "";
		// The IP, container id and namespace are read only for lists of at most eight items, the
		// size getRunContainerData produces.
		if (al_tokens.size() <= 8) {
		    cont_ip = (String) al_tokens.get(5);
		    strContainerId = (String) al_tokens.get(6);
		    strNameSpaceName = (String) al_tokens.get(7);
		}

		String uptimeFormat = "";

		if (timest != null) {
		    try {

			timest = timest.trim();
			// Keeps at most three fractional digits. Example: hh:mm:ss.123456789Z has its last dot
			// at index 8, so substring(0, 12) gives hh:mm:ss.123. The Z-suffixed value is
			// overwritten on the next step, so StartedAt carries no zone letter; a string too
			// short for the cut leaves it empty.
			int ind = timest.lastIndexOf(".");
			String uptime = timest.substring(0, ind + 4);
			int lastIndex = timest.indexOf("Z");
			if (lastIndex > -1) {
			    String temp = timest.substring(lastIndex);
			    uptimeFormat = uptime + temp;
			}

			uptimeFormat = uptime;

		    } catch (Exception err) {

		    }
		}

		// The name from crictl ps, possibly carrying a short-id suffix, takes precedence over the
		// inspect metadata name.
		if (ht_ContainerNameIdMap != null && ht_ContainerNameIdMap.containsKey(strContainerId)) {
		    contName = (String) ht_ContainerNameIdMap.get(strContainerId);
		}

		String cont_ipTmp = null;

		// A cached IP older than one hour (3600000 ms) is dropped so it is resolved again; a
		// missing timestamp counts as 0 and is therefore expired.
		if (strContainerId != null && ht_ContainerIdIpMapping.containsKey(strContainerId)) {
		    cont_ipTmp = (String) ht_ContainerIdIpMapping.get(strContainerId);
		    Long lastAt = (Long) ht_ContainerIdIpMapLastUpdated.get(strContainerId);
		    long cTime = System.currentTimeMillis();
		    if (cTime - (lastAt != null ? lastAt.longValue() : 0) > 3600000L) {
			ht_ContainerIdIpMapping.remove(strContainerId);
			ht_ContainerIdIpMapLastUpdated.remove(strContainerId);
			cont_ipTmp = null;
			System.out.println(new Date() + " " + reportingName + " [CoreOSHelper] strContainerId = " + strContainerId + " removed ip " + cont_ipTmp
				+ " from hash." + "ip last updatetime= " + new Date(lastAt != null ? lastAt.longValue() : 0));
			AgentLogger.bgTaskLogger.trace("{}  strContainerId = {} removed ip " + cont_ipTmp + " from hash." + "ip last updatetime= {}",this.fullLogDispStr, strContainerId,
				new Date(lastAt != null ? lastAt.longValue() : 0));
		    }
		}

		// no cached or inspected IP: resolve it with hostname -i inside the container
		if (cont_ipTmp == null && (cont_ip == null || cont_ip.length() <= 0)) {
		    String cmd = "crictl exec " + strContainerId.trim() + " hostname -i";
		    if (info.isSudo()) {
			cmd = "sudo " + cmd;
		    }
		    ht_ExecuteHostnameCmd.put(strContainerId, cmd);
		}

		// To get container Start time and container port
		// In this hash we have ContainerName, StartedAt time,IP
		// address,ContainerPort
		if (strContainerId != null) {
		    Hashtable ht = new Hashtable();
		    ht.put("Names", contName);
		    if (uptimeFormat != null)
			ht.put("StartedAt", uptimeFormat);

		    // IP precedence: unexpired cached IP, then the IP from the inspect data; entries that
		    // have neither get the hostname -i result patched in below.
		    if (cont_ipTmp != null)
			ht.put("IPAddress", cont_ipTmp.trim());
		    else if (cont_ip != null && cont_ip.length() > 0) {
			ht.put("IPAddress", cont_ip.trim());
		    }

		    if (podName != null) {
			ht.put("podName", podName.trim());

		    }

		    if (al_ContainerPort != null && al_ContainerPort.size() > 0) {
			ht.put("ContainerPort", al_ContainerPort);

		    }

		    if (al_ContainerAppStartCmd != null && al_ContainerAppStartCmd.size() > 0) {
			ht.put("ContainerAppStartCmd", al_ContainerAppStartCmd);

		    }

		    if (strNameSpaceName != null && strNameSpaceName.length() > 0) {
			ht.put("nameSpace", strNameSpaceName);

		    }
		    ht.put("containerId", strContainerId);
		    ht_data.put(strContainerId, ht);
		}
	    } catch (Exception ex) {
		AgentLogger.bgTaskLogger.warn("{} exception {} ",this.fullLogDispStr, ex);
	    }
	}// for

	System.out.println("[CoreOSHelper] ht_ExecuteHostnameCmd = " + ht_ExecuteHostnameCmd);
	AgentLogger.bgTaskLogger.trace("{} ht_ExecuteHostnameCmd : {} ",this.fullLogDispStr, ht_ExecuteHostnameCmd);

	// Runs the queued hostname -i commands on CoreOSThread workers, at most
	// EgMainAgent.maxDockerThreads at a time. When the limit is reached it polls every 300 ms,
	// harvests finished workers, and interrupts and drops any started more than 2 ×
	// VmInfo.commandTimeOut seconds ago; a timeout of 30 gives 60000 ms.
	if (ht_ExecuteHostnameCmd != null && ht_ExecuteHostnameCmd.size() > 0) {
	    try {
		Enumeration enumeration = ht_ExecuteHostnameCmd.keys();
		String strContainerId = "";
		String strCmd = "";

		ArrayList alThreads = new ArrayList();
		String tmpContId;
		Object obj;
		String contIp = null;
		ArrayList al_ThreadOut = new ArrayList();
		CoreOSThread pt;
		int maxThreads = EgMainAgent.maxDockerThreads;

		while (enumeration.hasMoreElements()) {
		    long sTimeI = System.currentTimeMillis();
		    strContainerId = (String) enumeration.nextElement();

		    if (strContainerId == null)
			continue;

		    strCmd = (String) ht_ExecuteHostnameCmd.get(strContainerId);

		    if (strCmd == null)
			continue;

		    long lTime = System.currentTimeMillis();
		    long fTime = lTime - ((2 * VmInfo.commandTimeOut) * 1000);
		    while (alThreads.size() >= maxThreads) {
			for (int i = 0; i < alThreads.size(); i++) {
			    pt = (CoreOSThread) alThreads.get(i);
			    if (pt.isDone()) {
				obj = pt.getOutput();
				tmpContId = null;
				// Only output with at least one line and a known container id counts; its first
				// line is taken as the IP, cached with a timestamp and written into that
				// container's entry.
				if (obj != null && ((ArrayList) obj).size() > 0 && (tmpContId = pt.getContainerId()) != null) {
				    al_ThreadOut = (ArrayList) obj;

				    contIp = (String) al_ThreadOut.get(0);

				    if (contIp != null && contIp.length() > 0) {
					long cTime = System.currentTimeMillis();
					ht_ContainerIdIpMapping.put(tmpContId, contIp);
					ht_ContainerIdIpMapLastUpdated.put(tmpContId, new Long(cTime));
					if (ht_data != null && ht_data.containsKey(tmpContId)) {
					    Hashtable innerHash = (Hashtable) ht_data.get(tmpContId);
					    innerHash.put("IPAddress", contIp.trim());
					    ht_data.put(tmpContId, innerHash);

					}
				    }
				    System.out.println(new Date() + " " + reportingName
					    + " CoreOSHelper hostname -i strContainerId : " + tmpContId + " cont_ip : " + contIp);
				    AgentLogger.bgTaskLogger.trace("{}  hostname -i strContainerId : {} cont_ip : {}",this.fullLogDispStr,  tmpContId, contIp);
				}
				pt = null;
				// remove(i--) steps the index back so the element shifted into slot i is not
				// skipped.
				alThreads.remove(i--);
			    } else {
				long sTimeII = System.currentTimeMillis() - ((2 * VmInfo.commandTimeOut) * 1000);
				if (pt.startTime < sTimeII) {// take action
				    try {
					pt.interrupt();
				    } catch (Exception e) {
				    }

				    alThreads.remove(i);
				    i--;
				}
			    }
			}
			if (alThreads.size() < maxThreads) {
			    break;
			}
			try {
			    Thread.currentThread().sleep(300);
			} catch (Exception e) {
			}
		    }

		    pt = new CoreOSThread(this, strCmd, strContainerId);
		    alThreads.add(pt);
		    AgentLogger.bgTaskLogger.trace("{} I : {} ",this.fullLogDispStr, (" I-elaspedTime>" + (System.currentTimeMillis() - sTimeI)));
		}
		// Drain phase: polls every 100 ms, collecting results the same way, until every worker has
		// finished or timed out; interrupted workers contribute nothing.
		long fTime = 2 * VmInfo.commandTimeOut * 1000;

		while (alThreads.size() > 0) {
		    long lTime = System.currentTimeMillis();
		    long endTime = lTime - fTime;
		    for (int i = 0; i < alThreads.size(); i++) {
			pt = (CoreOSThread) alThreads.get(i);
			if (pt.isDone()) {
			    obj = pt.getOutput();
			    if (obj != null && ((ArrayList) obj).size() > 0 && (strContainerId = pt.getContainerId()) != null) {
				al_ThreadOut = (ArrayList) obj;
				contIp = (String) al_ThreadOut.get(0);
				if (contIp != null && contIp.length() > 0) {
				    long cTime = System.currentTimeMillis();
				    ht_ContainerIdIpMapping.put(strContainerId, contIp);
				    ht_ContainerIdIpMapLastUpdated.put(strContainerId, new Long(cTime));
				    if (ht_data != null && ht_data.containsKey(strContainerId)) {
					Hashtable innerHash = (Hashtable) ht_data.get(strContainerId);
					innerHash.put("IPAddress", contIp.trim());
					ht_data.put(strContainerId, innerHash);

				    }
				}
				System.out.println(new Date() + " " + reportingName
					+ " CoreOSHelper 2 hostname -i strContainerId : " + strContainerId + " cont_ip : " + contIp);
				AgentLogger.bgTaskLogger.trace("{} II hostname -i strContainerId : {} cont_ip : {}",this.fullLogDispStr,  strContainerId, contIp);
			    }
			    pt = null;
			    alThreads.remove(i);
			    i--;
			} else if (pt.startTime < endTime) {
			    try {
				pt.interrupt();
			    } catch (Exception e) {
			    }
			    alThreads.remove(i);
			    i--;
			}
		    }
		    if (alThreads == null || alThreads.size() == 0)
			break;
		    try {
			Thread.currentThread().sleep(100);
		    } catch (Exception e) {
		    }
		    AgentLogger.bgTaskLogger.trace("{} II : {} ",this.fullLogDispStr, (" II-elaspedTime>" + (System.currentTimeMillis() - lTime)));
		}

	    } catch (Exception ex) {

	    }
	}

	if (isDebug) {
	    System.out.println("[CoreOSHelperfinal ht_data = " + ht_data);
	}
	AgentLogger.bgTaskLogger.trace("{} ht_data {} ",this.fullLogDispStr, ht_data);
	AgentLogger.bgTaskLogger.trace("{} ... getContainerInspectOut()-selfElaspedTime>{}ms",this.fullLogDispStr, (System.currentTimeMillis() - sTime));

	return ht_data;
    }

    /**
     * < runc ps ContId> runc ps 7ec937d70a7044b
     */

    public Hashtable getRuncCmdContainerData() {
	// Runs runc ps for each running container's full id in parallel, reduces each output to its
	// PID column with getExtractData, and caches the result, keyed by short id, per reportingName.
	Hashtable ht_runcOut = new Hashtable();
	Hashtable ht = null;
	try {

	    Long lastTimeMC = (Long) ht_RuncCmdLastUpdated.get(reportingName);
	    long sTime = System.currentTimeMillis();
	    // Same double-checked age test as the other cached getters, here against the timestamp
	    // shared with getPidForContainer.
	    if ((sTime - (lastTimeMC != null ? lastTimeMC.longValue() : 0)) < cachePeriod) {
		ht = (Hashtable) ht_RuncCmdData.get(reportingName);
		return ht;
	    }

	    synchronized (syncgetRuncCmdContainerData) {
		lastTimeMC = (Long) ht_RuncCmdLastUpdated.get(reportingName);
		sTime = System.currentTimeMillis();
		if ((sTime - (lastTimeMC != null ? lastTimeMC.longValue() : 0)) < cachePeriod) {
		    ht = (Hashtable) ht_RuncCmdData.get(reportingName);
		    return ht;
		}

		int maxThreads = EgMainAgent.maxDockerThreads;
		ArrayList al_RunningContFullId = null;
		if (info != null) {
		    // The untruncated ids from crictl ps are the arguments given to runc.
		    al_RunningContFullId = getRunningContainersWthFullId();
		}

		if (al_RunningContFullId != null && al_RunningContFullId.size() > 0) {
		    ArrayList al_threads = new ArrayList();
		    CoreOSThread pt;
		    String runC = "runc ps ";
		    if (info.isSudo()) {
			runC = "sudo " + runC;
		    }
		    String runcPs_cmd = "";
		    String runcPs_ContId;
		    for (int i = 0; i < al_RunningContFullId.size(); i++) {
			runcPs_ContId = (String) al_RunningContFullId.get(i);
			if (runcPs_ContId == null)
			    continue;

			runcPs_cmd = runC + runcPs_ContId;

			long lTime = System.currentTimeMillis();
			long fTime = lTime - ((2 * VmInfo.commandTimeOut) * 1000);
			// Same bounded worker pool as in getRunningContainerUptime: wait for a free slot,
			// harvesting finished workers and dropping ones started more than 2 ×
			// VmInfo.commandTimeOut seconds ago.
			while (al_threads.size() >= maxThreads) {
			    for (int j = 0; j < al_threads.size(); j++) {
				pt = (CoreOSThread) al_threads.get(j);
				if (pt.isDone()) {

				    Object obj = pt.getOutput();

				    String tmpContId;
				    if (obj != null && ((ArrayList) obj).size() > 0 && (tmpContId = pt.getContainerId()) != null) {
					// Raw runc ps lines are collected by full container id; getExtractData later
					// shortens the keys.
					ht_runcOut.put(tmpContId, (ArrayList) obj);
				    }
				    pt = null;
				    al_threads.remove(j--);
				} else {
				    long sTimeI = System.currentTimeMillis() - ((2 * VmInfo.commandTimeOut) * 1000);
				    if (pt.startTime < sTimeI) {// take
								// action
					try {
					    pt.interrupt();
					} catch (Exception e) {
					}

					al_threads.remove(j);
					j--;
				    }
				}
			    }
			    if (al_threads.size() < maxThreads) {
				break;
			    }
			    try {
				Thread.currentThread().sleep(300);
			    } catch (Exception e) {
			    }
			}

			pt = new CoreOSThread(this, runcPs_cmd, runcPs_ContId);
			al_threads.add(pt);

		    }// 2-for loop

		    long fTime = 2 * VmInfo.commandTimeOut * 1000;

		    while (al_threads.size() > 0) {
			long lTime = System.currentTimeMillis();
			long endTime = lTime - fTime;
			for (int i = 0; i < al_threads.size(); i++) {
			    pt = (CoreOSThread) al_threads.get(i);
			    if (pt.isDone()) {

				Object obj = pt.getOutput();
				String tmpContId;
				if (obj != null && ((ArrayList) obj).size() > 0 && (tmpContId = pt.getContainerId()) != null) {
				    ht_runcOut.put(tmpContId, (ArrayList) obj);
				}
				pt = null;
				al_threads.remove(i);
				i--;
			    } else if (pt.startTime < endTime) {
				try {
				    pt.interrupt();
				} catch (Exception e) {
				}
				al_threads.remove(i);
				i--;
			    }
			}
			if (al_threads == null || al_threads.size() == 0)
			    break;
			try {
			    Thread.currentThread().sleep(100);
			} catch (Exception e) {
			}
		    }

		}

		// With no output getExtractData returns null, performCache ignores it and the previous
		// result stays cached, while the timestamp is still renewed.
		ht = getExtractData(ht_runcOut);
		performCache(ht, ht_RuncCmdData);
		long cTime = System.currentTimeMillis();
		ht_RuncCmdLastUpdated.put(reportingName, new Long(cTime));
	    }
	} catch (Exception ex) {
	    AgentLogger.bgTaskLogger.warn("{} exception {} ",this.fullLogDispStr, ex);
	}

	return ht;

    }

    /**
     * Builds, per short container id, the list of host pids in each container's process tree.
     * Containers already held in ContainerDataRepo reuse their stored lists and only new ones are
     * inspected; ht_RunCmdOut, when non-null, receives the raw ps -aef | grep output for each
     * inspected container.
     */
    public Hashtable getPidForContainer(Hashtable ht_RunCmdOut) {
	Hashtable ht = null;
	try {
	    Long lastTimeMC = (Long) ht_RuncCmdLastUpdated.get(reportingName);
	    long sTime = System.currentTimeMillis();
	    long totalTime = sTime - (lastTimeMC != null ? lastTimeMC.longValue() : 0);
	    int maxThreads = EgMainAgent.maxDockerThreads;
	    Object obj = null;

	    ArrayList al_RunningContNames = null;
	    HashMap ht_OldData = null;
	    HashMap ht_NewData = new HashMap();

	    if (info != null) {
		al_RunningContNames = getRunningContainersWthFullId();
		ht_OldData = ContainerDataRepo.getContainerPidInfo(info.getReportingNameWithPort());
		AgentLogger.bgTaskLogger.trace("{} oldPidData : {}",this.fullLogDispStr, ht_OldData);
		// Splits the running containers into those with stored pid lists, copied into ht_NewData,
		// and new ones returned for inspection.
		al_RunningContNames = getNewContainers(al_RunningContNames, ht_NewData, ht_OldData);
	    }

	    AgentLogger.bgTaskLogger.trace("{} new_containers : {}, runningPidInfo : {}",this.fullLogDispStr, al_RunningContNames, ht_NewData);

	    // container ids grouped into space separated batches for one inspect call
	    ArrayList multipleId = new ArrayList();

	    if (al_RunningContNames != null && al_RunningContNames.size() > 0) {
		int size = al_RunningContNames.size();
		// Ids are joined with spaces into batches, one inspect command each. k reaches 10 right
		// after the ninth id, so a batch holds nine ids: 20 ids give batches of 9, 9 and 2. The
		// last partial batch is added when the final element is reached.
		int IdcountPerExec = 10;
		int k = 1;
		int count = 0;
		String containerId = "";
		for (int i = 0; i < al_RunningContNames.size(); i++) {
		    String tmpCId = (String) al_RunningContNames.get(i);
		    ++count;

		    if (tmpCId == null)
			continue;

		    if (k <= IdcountPerExec) {
			if (k == 1)
			    containerId = tmpCId;
			else
			    containerId += " " + tmpCId;
			++k;
		    }

		    if (k == IdcountPerExec) {
			multipleId.add(containerId);
			k = 1;
			containerId = "";
		    }
		    if (count == size && k != IdcountPerExec) {
			multipleId.add(containerId);
		    }
		}

	    }

	    ArrayList al_runningContainersData = new ArrayList();
	    System.out.println(" [CoreOSHelper] getPidForContainer  al_ContainerNames = " + multipleId);

	    AgentLogger.bgTaskLogger.debug("{} getPidForContainer  al_ContainerNames = {} ",this.fullLogDispStr, multipleId);
	    if (multipleId != null && multipleId.size() > 0) {
		// Each batch string is one crictl inspect call and one key in ht_ContainerIdInspectOut.
		al_runningContainersData = getContainerInspectOut(multipleId);
		System.out.println(" [CoreOSHelper] getPidForContainer  al_runningContainersData = " + al_runningContainersData);
		AgentLogger.bgTaskLogger.debug("{} getPidForContainer  al_runningContainersData = {} ",this.fullLogDispStr, al_runningContainersData);
	    }

	    // Null here means there was no inspect output, and then only the reused lists are
	    // returned.
	    ht = getParentPidForContainer(al_runningContainersData, ht_RunCmdOut);
	    if (ht != null) {
		if (info != null) {
		    // The repository entry for this component is cleaned up and then given the pids found
		    // in this pass alone; the reused lists are merged into the returned table only
		    // afterwards.
		    ContainerDataRepo.cleanUpContainerPidInfo(info.getReportingNameWithPort());
		    ContainerDataRepo.updateContainerPidInfo(info.getReportingNameWithPort(), new HashMap(ht));
		}
		ht.putAll(ht_NewData);

	    } else {
		ht = new Hashtable(ht_NewData);
	    }

	    // Shares ht_RuncCmdData and its timestamp with getRuncCmdContainerData.
	    performCache(ht, ht_RuncCmdData);
	    long cTime = System.currentTimeMillis();
	    ht_RuncCmdLastUpdated.put(reportingName, new Long(cTime));
	} catch (Exception ex) {
	    AgentLogger.bgTaskLogger.warn("{} exception {} ",this.fullLogDispStr, ex);
	}
	AgentLogger.bgTaskLogger.trace("{} ContainerDataRepo.getContainerPidInfo() : {}",this.fullLogDispStr, ContainerDataRepo.getContainerPidInfo());
	return ht;
    }

    /**
     * Returns the ids that still need pid discovery, passed through ContainerUtils.trimTo12Char,
     * and puts the stored pid list of every other id into ht_result. With no stored data the input
     * list is returned unchanged and untrimmed.
     */
    private ArrayList getNewContainers(ArrayList al_RunningContNames, HashMap ht_result, HashMap ht_OldData) {
	// The caller sees the reused lists only if it passes a non-null map, since a replacement made
	// here is not returned.
	if (ht_result == null)
	    ht_result = new HashMap();

	ArrayList newContainers = new ArrayList();
	if (ht_OldData == null)
	    return al_RunningContNames;

	if (al_RunningContNames != null && al_RunningContNames.size() > 0) {
	    for (int i = 0; i < al_RunningContNames.size(); i++) {
		try {

		    String tmpCId = (String) al_RunningContNames.get(i);
		    // short container ID (12 characters)
		    tmpCId = ContainerUtils.trimTo12Char(tmpCId);
		    // reuse the old pid data if the short ID is already known

		    ArrayList tmpA = (ArrayList) ht_OldData.get(tmpCId);
		    if (tmpA != null) {
			ht_result.put(tmpCId, tmpA);
		    } else {
			newContainers.add(tmpCId);
		    }

		} catch (Exception ex) {
		    AgentLogger.bgTaskLogger.warn("{} exception {} ",this.fullLogDispStr, ex);
		}
	    }
	}
	return newContainers;

    }

    /**
     * For each inspected container, finds its init pid in the inspect JSON, looks up that pid's
     * parent with ps -aef, and collects that parent and all its descendants from one ps -e
     * snapshot. Returns short container id to pid list, or null when there is no inspect data.
     */
    private Hashtable getParentPidForContainer(ArrayList al_container_data, Hashtable ht_runcOut) {
	Hashtable ht = new Hashtable();
	String containerId;
	try {
	    if (al_container_data == null || al_container_data.size() == 0)
		return null;
	    // One process snapshot is taken up front and reused for every container, so all trees come
	    // from the same moment.
	    ArrayList al_PsOut = executeCommand("ps -e -o pid,ppid,user,pcpu,pmem,args");

	    if (ht_runcOut == null)
		ht_runcOut = new Hashtable();
	    if (al_container_data.size() > 0) {

		int size = al_container_data.size();
		for (int i = 0; i < size; i++) {
		    String strLine = (String) al_container_data.get(i);
		    if (strLine == null)
			continue;

		    // Skips lines holding crictl's help text rather than JSON.
		    if (strLine.indexOf("crictl inspect - Display the status of one or more containers") > -1)
			continue;

		    try {
			strLine = strLine.trim();
			// A batched inspect may print several objects on one line; wrapping it in brackets
			// lets the line parse as one JSON array.
			if (!strLine.startsWith("[") && !strLine.endsWith("]")) {
			    strLine = "[" + strLine + "]";
			}

			JSONArray ar_json = stringToJSONArray(strLine);
			if (ar_json != null && ar_json.size() > 0) {
			    Map map1;
			    JSONObject ch1;

			    for (int j = 0; j < ar_json.size(); j++) {
				map1 = (Map) ar_json.get(j);
				containerId = "";
				String containerPID = "";
				if (map1 == null)
				    continue;

				if (map1.containsKey("status")) {
				    ch1 = (JSONObject) map1.get("status");
				    if (ch1 != null && ch1.containsKey("id")) {
					containerId = (String) ch1.get("id");
					// Ids longer than 13 characters are cut to their first 12.
					if (containerId != null && containerId.length() > 13)
					    containerId = containerId.substring(0, 12);
				    }
				}
				if (map1.containsKey("info")) {
				    ch1 = (JSONObject) map1.get("info");
				    if (ch1 != null && ch1.containsKey("pid")) {
					// json-simple parses integral numbers as Long.
					String pid = ((Long) ch1.get("pid")).toString();
					if (pid != null && pid.length() != 0) {
					    // ps -aef lines read UID PID PPID and so on; grep matches the pid anywhere
					    // in a line, so readPidMapPPid keeps only the line whose PID column equals
					    // it.
					    String cmd_included = "ps -aef | grep " + pid;
					    // Runs where the container runs: over SSH for agentless components.
					    ArrayList al_tmp_output = executeCommand(cmd_included);
					    ht_runcOut.put(containerId, al_tmp_output);

					    Hashtable hash = readPidMapPPid(pid, al_tmp_output);

					    if (hash != null) {
						// Example: init pid 200 with parent 150, where the snapshot shows 150→200
						// and 200→210; getRecursivePID from 150 yields [150, 200, 210], so the
						// parent is part of the container's list.
						containerPID = (String) hash.get(pid);
						Vector v = new Vector(al_PsOut);
						Vector v1 = new Vector();
						getRecursivePID(v, v1, containerPID);
						ht.put(containerId, new ArrayList(v1));
					    }
					}
				    }
				}

			    }
			}
		    } catch (Exception ex) {
			AgentLogger.bgTaskLogger.warn("{} exception {} ",this.fullLogDispStr, ex);
		    }
		}
	    }

	} catch (Exception ex) {
	    AgentLogger.bgTaskLogger.warn("{} exception {} ",this.fullLogDispStr, ex);
	}
	return ht;
    }

    /**
     * Depth-first walk over the ps snapshot, where the first two tokens of each line are pid and
     * ppid. A pid with children is added before its children are visited and a leaf is added on
     * return; the header line never matches a numeric ppid. Returns whether containerPID had
     * children.
     */
    boolean getRecursivePID(Vector al_PsOut, Vector v1, String containerPID) {
	int count = 0;
	Vector v = new Vector();
	for (int i = 0; i < al_PsOut.size(); i++) {
	    StringTokenizer st = new StringTokenizer(((String) al_PsOut.elementAt(i)));
	    String pid = st.nextToken();
	    String ppid = st.nextToken();
	    if (containerPID.equalsIgnoreCase(ppid.trim())) {
		v.addElement(pid);
		count++;
	    }
	}
	if (count > 0)
	    v1.addElement(containerPID);
	if (v.size() > 0) {
	    for (int i = 0; i < v.size(); i++) {
		getRecursivePID(al_PsOut, v1, (String) v.elementAt(i));
	    }
	    return true;
	}
	v1.addElement(containerPID);
	return false;
    }

    /**
     * Maps pid to its parent from ps -aef output, where token 2 is PID and token 3 is PPID; the
     * UID header and lines whose PID column differs, such as grep's own, are skipped. Returns an
     * empty map when no line matches, and null on null or empty input or on an exception.
     */
    private Hashtable readPidMapPPid(String pid, ArrayList al_tmp_output) {
	try {
	    if (pid == null || al_tmp_output == null || al_tmp_output.size() == 0)
		return null;
	    Hashtable ht_pid_ppid = new Hashtable();

	    for (int i = 0; i < al_tmp_output.size(); i++) {
		String tmp = (String) al_tmp_output.get(i);
		if (tmp == null || (tmp.toLowerCase().startsWith("uid")))
		    continue;

		StringTokenizer strTemp = new StringTokenizer(tmp);
		int k = 0;
		String tmpPid = "", tmpPPid = "";

		while (strTemp.hasMoreTokens()) {
		    k++;
		    String value = strTemp.nextToken();
		    if (k == 2) {
			tmpPid = value;
		    }
		    if (k == 3) {
			tmpPPid = value;
			break;
		    }
		}
		if (tmpPid.equalsIgnoreCase(pid)) {
		    ht_pid_ppid.put(tmpPid, tmpPPid);
		}

	    }
	    return ht_pid_ppid;
	} catch (Exception ex) {

	}
	return null;
    }

    /**
     * Turns raw runc ps output per container into the distinct values of its second column; for
     * example root 1234 1200 0 … yields 1234. Lines starting with UID or containing PID past the
     * first character are treated as headers; keys are cut to 12 characters and containers with no
     * pids are left out. Null or empty input gives null.
     */
    private Hashtable getExtractData(Hashtable ht_in) {
	Hashtable ht = new Hashtable();

	try {
	    if (ht_in == null || ht_in.size() == 0)
		return null;

	    String key;

	    ArrayList al;

	    Enumeration e = ht_in.keys();

	    while (e.hasMoreElements()) {
		key = (String) e.nextElement();
		al = (ArrayList) ht_in.get(key);
		ArrayList al_tmp = new ArrayList();
		if (al != null && al.size() > 0) {
		    for (int i = 0; i < al.size(); i++) {
			String tmp = (String) al.get(i);

			if (tmp.startsWith("UID") || tmp.indexOf("PID") > 0)
			    continue;

			tmp = tmp.trim();
			int tIndex = tmp.indexOf(" ");
			if (tIndex >= 0) {

			    String tmp1 = tmp.substring(0, tIndex);
			    tmp = tmp.substring(tIndex);
			    if (tmp != null) {
				tmp = tmp.trim();
				int tIndex1 = tmp.indexOf(" ");
				if (tIndex1 >= 0) {
				    tmp1 = tmp.substring(0, tIndex1).trim();
				    if (!al_tmp.contains(tmp1))
					al_tmp.add(tmp1);
				}
			    }
			}

		    }
		}

		if (key != null && key.length() > 12)
		    key = key.substring(0, 12);

		if (key != null && al_tmp != null && al_tmp.size() > 0) {
		    ht.put(key.trim(), al_tmp);
		}
	    }
	} catch (Exception ex) {
	    AgentLogger.bgTaskLogger.warn("{} exception {} ",this.fullLogDispStr, ex);
	}

	return ht;

    }

    /**
     * Gives process count
     * 
     * @return Double
     */
    public Double getProcessCount() {
	// Runs nproc at most once per cachePeriod and parses its first line as a Double. A failed or
	// unparsable run leaves the timestamp unchanged and returns the last good value, or null if
	// there is none, so the command is retried on the next call. No lock is taken, so concurrent
	// callers may each run nproc.
	ArrayList al_out = null;

	Long lastTimeMC = (Long) ht_procesCntTimeHash.get(reportingName);
	Double processCnt = null;
	try {

	    if (System.currentTimeMillis() - (lastTimeMC != null ? lastTimeMC.longValue() : 0) >= cachePeriod) {
		String cmd = "nproc";
		if (info.isSudo()) {
		    cmd = "sudo " + cmd;
		}
		al_out = executeCommand(cmd);
		if (al_out != null && al_out.size() > 0) {
		    try {
			String tmp = (String) al_out.get(0);
			processCnt = Double.valueOf(tmp);
		    } catch (Exception ex) {

		    }
		}
		if (processCnt != null) {
		    long cTime = System.currentTimeMillis();
		    ht_procesCntTimeHash.put(reportingName, new Long(cTime));
		    ht_procesCntHash.put(reportingName, processCnt);
		} else {
		    processCnt = (Double) ht_procesCntHash.get(reportingName);
		}
	    } else {
		processCnt = (Double) ht_procesCntHash.get(reportingName);
	    }
	} catch (Exception ex) {
	    AgentLogger.bgTaskLogger.warn("{} exception {} ",this.fullLogDispStr, ex);
	}

	return processCnt;
    }

    /*
     * Parses String line containing information of container
     */
    private ArrayList getRunContainerData(String str_line) {
	// Parses one crictl inspect JSON object. Values come from status (id, startedAt, pod name and
	// namespace labels, ports annotation) and from info.runtimeSpec (process args, pod IP,
	// container id and namespace annotations, the last overriding the label). The list order is
	// fixed and read by position in getRunningContainerUptime; on a parse failure or a missing
	// status object the list stays empty.
	if (ApmConfigManager.getInstance().isLogBigSizeObjects()) {
	    AgentLogger.bgTaskLogger.trace("{} getRunContainerData() str_line {} ",this.fullLogDispStr, str_line);
	}
	if (str_line == null || str_line.length() == 0)
	    return null;

	ArrayList al_container = new ArrayList();

	JSONParser parser = new JSONParser();
	try {
	    JSONObject jsonObject = (JSONObject) parser.parse(str_line);
	    if (jsonObject != null) {
		JSONObject ch1;
		Map ch2, ch3;

		ch1 = (JSONObject) jsonObject.get("status");

		String id = "";
		String startedAt = "";
		String podName = "";
		String imageSpec = "";
		String strContainerId = "";
		String cont_ip = "";
		String strShortId = "";
		String strNameSpaceName = "";

		ArrayList al_ContainerPort = new ArrayList();
		ArrayList al_strAppStartCmd = new ArrayList();
		if (ch1.containsKey("id")) {
		    id = (String) ch1.get("id");
		    // The short id becomes the first list item and the IP cache key.
		    if (id != null && id.length() >= 12)
			strShortId = id.substring(0, 12);
		    else
			strShortId = id;

		}
		if (ch1.containsKey("metadata")) {
		    ch2 = (Map) ch1.get("metadata");
		    if (ch2 != null && ch2.containsKey("name")) {
			id = (String) ch2.get("name");
		    }
		}

		if (ch1.containsKey("startedAt")) {
		    startedAt = (String) ch1.get("startedAt");
		}
		if (ch1.containsKey("labels")) {
		    ch2 = (Map) ch1.get("labels");
		    if (ch2 != null && ch2.containsKey("io.kubernetes.pod.name")) {
			podName = (String) ch2.get("io.kubernetes.pod.name");
		    }

		    if (ch2 != null && ch2.containsKey("io.kubernetes.pod.namespace")) {
			String tmpNs = (String) ch2.get("io.kubernetes.pod.namespace");
			if (tmpNs != null && tmpNs.length() > 0) {
			    strNameSpaceName = tmpNs;
			    if (ApmConfigManager.getInstance().isLogBigSizeObjects()) {
				AgentLogger.bgTaskLogger.trace("{}  {} - nameSpaceName from labels[io.kubernetes.pod.namespace] {} ",this.fullLogDispStr,  strShortId, strNameSpaceName);
			    }
			}
		    }
		}
		if (ch1.containsKey("annotations")) {
		    ch2 = (JSONObject) ch1.get("annotations");
		    if (ch2 != null && ch2.containsKey("io.kubernetes.container.ports")) {
			// The ports annotation is itself a JSON array string; each element's containerPort is
			// kept as text.
			String tmp1 = (String) ch2.get("io.kubernetes.container.ports");
			ArrayList al_tmp_ports = stringToJSONArray(tmp1);
			if (al_tmp_ports != null && al_tmp_ports.size() > 0) {
			    for (int i = 0; i < al_tmp_ports.size(); i++) {
				ch3 = (JSONObject) al_tmp_ports.get(i);
				if (ch3.containsKey("containerPort")) {
				    try {
					Long tmpPort = (Long) ch3.get("containerPort");
					if (tmpPort != null)
					    al_ContainerPort.add(tmpPort.toString());
				    } catch (Exception ex) {
					ex.printStackTrace();
				    }
				}
			    }
			}

		    }
		}

		ch1 = (JSONObject) jsonObject.get("info");

		// application start command, pod IP, container ID and namespace from runtimeSpec
		try {
		    if (ch1 != null && ch1.containsKey("runtimeSpec")) {
			ch2 = (Map) ch1.get("runtimeSpec");
			if (ch2 != null && ch2.containsKey("process")) {
			    ch3 = (Map) ch2.get("process");
			    if (ch3 != null && ch3.containsKey("args")) {
				al_strAppStartCmd = (ArrayList) ch3.get("args");
			    }
			}

			if (ch2 != null && ch2.containsKey("annotations")) {
			    ch3 = (JSONObject) ch2.get("annotations");
			    // The annotated pod IP is kept only when IPV6Helper.validateIPV4 accepts it;
			    // otherwise the fallbacks below apply.
			    if (ch3 != null && ch3.containsKey("io.kubernetes.cri-o.IP.0")) {
				String cont_ip_temp = (String) ch3.get("io.kubernetes.cri-o.IP.0");

				if (cont_ip_temp != null) {
				    if (IPV6Helper.validateIPV4(cont_ip_temp.trim()))
					cont_ip = cont_ip_temp;
				}
			    }

			    if (ch3 != null && ch3.containsKey("io.kubernetes.cri-o.ContainerID")) {
				String tmpCId = (String) ch3.get("io.kubernetes.cri-o.ContainerID");
				if (tmpCId != null && tmpCId.length() > 0) {
				    tmpCId = APMUtils.trimTo12Char(tmpCId);
				    strContainerId = tmpCId;
				}
			    }
			    if (ch3 != null && ch3.containsKey("io.kubernetes.pod.namespace")) {
				String tmpNameSpace = (String) ch3.get("io.kubernetes.pod.namespace");
				if (tmpNameSpace != null && tmpNameSpace.length() > 0) {
				    strNameSpaceName = tmpNameSpace;
				}
			    }
			}

		    }
		} catch (Exception ex) {
		    AgentLogger.bgTaskLogger.warn("{} exception {} ",this.fullLogDispStr, ex);
		}

		// no IP in the inspect output: try the cache, then the kubernetes api
		if (cont_ip.length() == 0) {
		    // cont_ip becomes null here when the cache has no IP and the API lookup finds none;
		    // getRunningContainerUptime treats null like an empty IP.
		    cont_ip = (String) ht_ContainerIdIpMapping.get(strShortId);
		    if (cont_ip == null || cont_ip.length() <= 0) {
			// not available in cache data
			if (strShortId != null && strShortId.length() > 0 && strNameSpaceName != null && strNameSpaceName.length() > 0) {
			    String tmp = KubernetesAPI.createInstance().getPodIp(strNameSpaceName, podName);
			    if (tmp != null && tmp.length() > 0) {
				cont_ip = tmp;
				AgentLogger.bgTaskLogger.trace("{} {} Pod IP from k8s api from labels[io.kubernetes.pod.namespace] {} ",this.fullLogDispStr, strShortId, cont_ip);
				ht_ContainerIdIpMapping.put(strShortId, cont_ip);
				ht_ContainerIdIpMapLastUpdated.put(strShortId, new Long(System.currentTimeMillis()));
			    }
			}
		    } else {
			if (ApmConfigManager.getInstance().isLogBigSizeObjects()) {
			    AgentLogger.bgTaskLogger.trace("{} {} Pod IP from cache data {} ",this.fullLogDispStr, strShortId, cont_ip);
			}
		    }
		}

		al_container.add(strShortId);// id with 12 char
		// The remaining positions follow: startedAt, pod name, ports, start command, IP, container
		// id (the short id when the annotation is absent), then namespace.
		al_container.add(startedAt);
		al_container.add(podName);
		al_container.add(al_ContainerPort);
		al_container.add(al_strAppStartCmd);
		al_container.add(cont_ip);
		if (strContainerId.length() > 0)
		    al_container.add(strContainerId);
		else
		    al_container.add(strShortId);
		al_container.add(strNameSpaceName);
	    }

	} catch (Exception ex) {
	    AgentLogger.bgTaskLogger.warn("{} Exception : ",this.fullLogDispStr, ex);
	}
	if (ApmConfigManager.getInstance().isLogBigSizeObjects()) {
	    AgentLogger.bgTaskLogger.trace("{} al_container {} ",this.fullLogDispStr, al_container);
	    AgentLogger.bgTaskLogger.trace("{} com.eg.apm.ContainerDataRepo.getContainerIdIpMapping(): {} ",this.fullLogDispStr, ContainerDataRepo.getContainerIdIpMapping());
	}
	return al_container;
    }

    /*
     * <command crictl pod> crictl pods Return POD ID, CREATED STATE, NAME
     * NAMESPACE ATTEMPT
     */

    public Hashtable getPodDetails() {

	// Runs crictl pods at most once per cachePeriod under the per-name pod lock. The timestamp and
	// stored map change only when at least one pod row was parsed; otherwise the previous map is
	// returned and the next call tries again.
	ArrayList al_poddata = null;

	Hashtable ht = null;
	try {

	    Long lastTimeMC = (Long) ht_podLastTimeHash.get(reportingName);
	    long timediff = System.currentTimeMillis() - (lastTimeMC != null ? lastTimeMC.longValue() : 0);

	    if (timediff >= cachePeriod) {

		synchronized (syncStringPodDetail) {
		    lastTimeMC = (Long) ht_podLastTimeHash.get(reportingName);
		    timediff = System.currentTimeMillis() - (lastTimeMC != null ? lastTimeMC.longValue() : 0);
		    if (timediff >= cachePeriod) {

			String cmd = "crictl pods ";
			if (info.isSudo()) {
			    cmd = "sudo " + cmd;
			}
			al_poddata = executeCommand(cmd);
			if (isDebug)
			    System.out.println(new Date() + " : " + reportingName + " CoreOSHelper" + "al_poddata : " + al_poddata);
			if (ApmConfigManager.getInstance().isLogBigSizeObjects()) {
			    AgentLogger.bgTaskLogger.trace("{} cmd : {}, al_poddata :{}",this.fullLogDispStr, cmd, al_poddata);
			}
			ht = getAllPodDetails(al_poddata);
			if (ht != null && ht.size() > 0) {
			    long cTime = System.currentTimeMillis();
			    ht_podLastTimeHash.put(reportingName, new Long(cTime));
			    ht_podStateData.put(reportingName, ht);
			} else {
			    ht = (Hashtable) ht_podStateData.get(reportingName);
			}
		    }
		}

	    } else {
		ht = (Hashtable) ht_podStateData.get(reportingName);
	    }

	} catch (Exception ex) {
	    AgentLogger.bgTaskLogger.warn("{} exception {} ",this.fullLogDispStr, ex);
	}
	return ht;

    }

    /**
     * Parses the fixed-width crictl pods table. The header line containing POD ID sets the column
     * starts in the order POD ID, CREATED, STATE, NAME, NAMESPACE, ATTEMPT, and each later row is
     * cut one character before the next column. STATE equal to ready, ignoring case, sends the pod
     * to the ready map, and every other state goes to the not-ready map.
     */
    private Hashtable getAllPodDetails(ArrayList al_poddata) {
	if (al_poddata == null || al_poddata.size() == 0) {
	    return null;
	}

	Hashtable ht_podPsOut = new Hashtable();
	Hashtable ht_readyPods = new Hashtable();
	Hashtable ht_not_ReadyPods = new Hashtable();

	try {
	    String strKeyTmp = null;
	    String strPodId = null;
	    String strCreated = null;
	    String strState = null;
	    String strPodName = null;
	    String strPodNamespace = null;
	    String strPodAttempt = null;

	    int podIdIndex = 0;
	    int createdIndex = 0;
	    int stateIndex = 0;
	    int nameIndex = 0;
	    int namespaceIndex = 0;
	    int attemptIndex = 0;

	    boolean isDetailsAct = false;

	    if (al_poddata != null && al_poddata.size() > 0) {
		for (int i = 0; i < al_poddata.size(); i++) {
		    strKeyTmp = (String) al_poddata.get(i);

		    if (strKeyTmp == null || strKeyTmp.length() == 0 || strKeyTmp == null)
			continue;

		    if (strKeyTmp.indexOf("POD ID") >= 0) {
			podIdIndex = strKeyTmp.indexOf("POD ID");
			createdIndex = strKeyTmp.indexOf("CREATED");
			stateIndex = strKeyTmp.indexOf("STATE");
			nameIndex = strKeyTmp.indexOf("NAME");
			namespaceIndex = strKeyTmp.indexOf("NAMESPACE");
			attemptIndex = strKeyTmp.indexOf("ATTEMPT");
			isDetailsAct = true;
			continue;
		    }
		    if (!isDetailsAct)
			continue;

		    // Example: with POD ID at 0 and CREATED at 15, the id is characters 0 to 13, then
		    // passed to ContainerUtils.trimTo12Char. A row shorter than a column start throws and
		    // ends the loop, but the pods parsed so far are still published.
		    strPodId = ContainerUtils.trimTo12Char(strKeyTmp.substring(podIdIndex, createdIndex - 1).trim());
		    strCreated = strKeyTmp.substring(createdIndex, stateIndex - 1).trim();
		    strState = strKeyTmp.substring(stateIndex, nameIndex - 1).trim();
		    strPodName = strKeyTmp.substring(nameIndex, namespaceIndex - 1).trim();
		    strPodNamespace = strKeyTmp.substring(namespaceIndex, attemptIndex - 1).trim();
		    // ATTEMPT is the last column and runs to the end of the row.
		    strPodAttempt = strKeyTmp.substring(attemptIndex).trim();

		    Hashtable ht_tmp = new Hashtable();
		    ht_tmp.put("CREATED", strCreated);
		    ht_tmp.put("STATE", strState);
		    ht_tmp.put("NAME", strPodName);
		    ht_tmp.put("NAMESPACE", strPodNamespace);
		    ht_tmp.put("ATTEMPT", strPodAttempt);
		    if (strState != null && strState.equalsIgnoreCase("ready")) {
			ht_readyPods.put(strPodId, ht_tmp);
		    } else {
			ht_not_ReadyPods.put(strPodId, ht_tmp);
		    }
		    ht_podPsOut.put(strPodId, ht_tmp);
		}

	    }

	} catch (Exception ex) {
	    AgentLogger.bgTaskLogger.warn("{} exception {} ",this.fullLogDispStr, ex);
	}
	// The ready and not-ready maps are stored even after an exception, holding whatever rows were
	// parsed.
	ht_readyStatePod.put(reportingName, ht_readyPods);
	ht_notReadyStatePod.put(reportingName, ht_not_ReadyPods);

	return ht_podPsOut;

    }

    /**
     * Stores ht as this reportingName's entry in htCache, replacing the previous one; null is
     * ignored, so a failed refresh keeps the old data.
     */
    public void performCache(Hashtable ht, Hashtable htCache) {
	if (ht != null)
	    htCache.put(reportingName, ht);
    }

    /*
     * <return String output of command>
     */
    public ArrayList executeCommand(String cmd) {
	// Agentless components run the command over SSH with the stored credentials and timeout;
	// others run it locally through EgUtilities. Element 0 of the result is the list of output
	// lines and is used only when the result has at least two elements; anything else, an empty
	// command, a null info or an exception gives null.
	if (cmd == null || cmd.length() == 0 || info == null) {
	    return null;
	}

	ArrayList al_out = null;
	ArrayList al_outTmp = new ArrayList();

	try {

	    if (info.isItAgentLessComp()) {
		EgJavaSSH egJsch = new EgJavaSSH(info.getCoreOSIp(), info.getSshPort(), info.getSshUser(), info.getSshPass(), info.getEncryptionType(), info.getKeyFile(),
			info.getTimeout());
		al_outTmp = egJsch.executeCommand(cmd);
	    } else {
		al_outTmp = EgUtilities.createInstance().getExecOutputLines(cmd);
	    }

	    if (al_outTmp != null && al_outTmp.size() >= 2) {
		al_out = (ArrayList) al_outTmp.get(0);
	    }

	} catch (Exception ex) {
	    AgentLogger.bgTaskLogger.warn("{} exception {} ",this.fullLogDispStr, ex);

	}
	return al_out;
    }

    /*
     * <return String output of command>
     */
    public ArrayList executeArrayOfCommand(String[] cmd) {
	// Runs an argument array locally only, with no SSH branch, and unwraps element 0 of the result
	// the same way as executeCommand.
	if (cmd == null || cmd.length == 0 || info == null) {
	    return null;
	}

	ArrayList al_out = null;
	ArrayList al_outTmp = null;

	try {
	    al_outTmp = EgUtilities.createInstance().getExecOutputLines(cmd);
	    if (al_outTmp != null && al_outTmp.size() >= 2) {
		al_out = (ArrayList) al_outTmp.get(0);
	    }
	} catch (Exception ex) {
	    AgentLogger.bgTaskLogger.warn("{} exception {} ",this.fullLogDispStr, ex);
	}
	return al_out;
    }

    /**
     * Steps: 1. use the crictl exec
     * eb4c95d3901ad08f19c890aa6fa6df33fd204ae2d8ed9567f77925168ce9 ps -aux 2.
     * Get container id and pid 3. Returns a hashtable with ContainerId->
     * pid_id, FullCmd, user, pid, %cpu, %mem, VSZ, RSS, TT, STAT, STARTED,
     * TIME, command
     */
    public Hashtable getRunContainersPid() {
	// Runs ps -aux inside each running container through crictl exec, in parallel on the same
	// bounded worker pool, and caches the parsed process lists per reportingName. Containers whose
	// command gave no output are absent from the result.
	Hashtable ht_result = new Hashtable();

	String cmd = null;

	Long lastAt = (Long) ht_RunningContainerPidLastUpdated.get(reportingName);

	long cTime = System.currentTimeMillis();

	if ((cTime - (lastAt != null ? lastAt.longValue() : 0)) < cachePeriod) {
	    return (Hashtable) ht_RunningContainerPid.get(reportingName);
	}

	Object obj = null;

	synchronized (syncgetRunContainersPid) {
	    lastAt = (Long) ht_RunningContainerPidLastUpdated.get(reportingName);
	    cTime = System.currentTimeMillis();
	    if ((cTime - (lastAt != null ? lastAt.longValue() : 0)) < cachePeriod) {
		return (Hashtable) ht_RunningContainerPid.get(reportingName);
	    }

	    int maxThreads = EgMainAgent.maxDockerThreads;

	    Hashtable htRunContainers = null;

	    if (info != null) {
		htRunContainers = getRunningContainers();
	    }

	    Hashtable ht = new Hashtable();

	    if (htRunContainers != null && htRunContainers.size() > 0) {
		ArrayList alThreads = new ArrayList();

		Enumeration enumeration = htRunContainers.keys();
		String strContainerId = "";
		while (enumeration.hasMoreElements()) {
		    strContainerId = (String) enumeration.nextElement();

		    if (strContainerId == null)
			continue;

		    cmd = "crictl exec " + strContainerId + " ps -aux";
		    if (info.isSudo()) {
			cmd = "sudo " + cmd;
		    }

		    long lTime = System.currentTimeMillis();
		    long fTime = lTime - ((2 * VmInfo.commandTimeOut) * 1000);
		    while (alThreads.size() >= maxThreads) {
			for (int i = 0; i < alThreads.size(); i++) {
			    CoreOSThread pt = (CoreOSThread) alThreads.get(i);
			    if (pt.isDone()) {
				obj = pt.getOutput();
				String tmpContId;
				if (obj != null && ((ArrayList) obj).size() > 0 && (tmpContId = pt.getContainerId()) != null) {
				    ht.put(tmpContId, (ArrayList) obj);
				}
				pt = null;
				alThreads.remove(i);
				i--;
			    } else {
				long sTimeI = System.currentTimeMillis() - ((2 * VmInfo.commandTimeOut) * 1000);
				if (pt.startTime < sTimeI) {// take action
				    try {
					pt.interrupt();
				    } catch (Exception e) {
				    }

				    alThreads.remove(i);
				    i--;
				}
			    }
			}
			if (alThreads.size() < maxThreads) {
			    break;
			}
			try {
			    Thread.currentThread().sleep(300);
			} catch (Exception e) {
			}
		    }

		    CoreOSThread pt = new CoreOSThread(this, cmd, strContainerId);
		    alThreads.add(pt);
		}
		long fTime = 2 * VmInfo.commandTimeOut * 1000;

		while (alThreads.size() > 0) {
		    long lTime = System.currentTimeMillis();
		    long endTime = lTime - fTime;
		    for (int i = 0; i < alThreads.size(); i++) {
			CoreOSThread pt = (CoreOSThread) alThreads.get(i);
			if (pt.isDone()) {
			    obj = pt.getOutput();
			    String tmpContId;
			    if (obj != null && ((ArrayList) obj).size() > 0 && (tmpContId = pt.getContainerId()) != null) {
				ht.put(tmpContId, (ArrayList) obj);
			    }
			    pt = null;
			    alThreads.remove(i);
			    i--;
			} else if (pt.startTime < endTime) {
			    try {
				pt.interrupt();
			    } catch (Exception e) {
			    }
			    alThreads.remove(i);
			    i--;
			}
		    }
		    if (alThreads == null || alThreads.size() == 0)
			break;
		    try {
			Thread.currentThread().sleep(100);
		    } catch (Exception e) {
		    }
		}
	    }

	    // getContainerPidData returns a non-null map, so a result is cached each time, empty when
	    // nothing ran.
	    ht_result = getContainerPidData(ht);

	    if (ht_result != null)
		performCache(ht_result, ht_RunningContainerPid);
	    long uTime = System.currentTimeMillis();
	    ht_RunningContainerPidLastUpdated.put(reportingName, new Long(uTime));
	}
	return ht_result;
    }

    /**
     * Parses each container's ps -aux lines into maps of pid, user, cpu, memory and command.
     * Column starts come from the header line, rows before it are skipped, and the positions reset
     * for each container. Processes showing 0.0 for both %CPU and %MEM are left out, and each
     * container gets a list, empty when nothing qualified.
     */
    public Hashtable getContainerPidData(Hashtable ht) {
	Hashtable ht_result = new Hashtable();

	Enumeration enumeration = ht.keys();

	String containerId = "";

	ArrayList al;
	ArrayList al_ProcessData;

	String tmp;

	String header = "USER";
	String header_pid = "PID";
	String header_pcpu = "%CPU";
	String header_pmem = "%MEM";
	String header_vsz = "VSZ";
	String header_cmd = "COMMAND";

	String cmdHeader = "";

	int userIndex = 0;
	int pidIndex = 0;
	int pcpuIndex = 0;
	int vszIndex = 0;
	int cmdIndex = 0;
	int pmemIndex = 0;
	Hashtable ht_pid;
	boolean isHeader = false;

	String value, user, pid, pcpu, pmem, command;

	while (enumeration.hasMoreElements()) {
	    containerId = (String) enumeration.nextElement();

	    al = (ArrayList) ht.get(containerId);

	    al_ProcessData = new ArrayList();
	    isHeader = false;

	    for (String str : (ArrayList<String>) al) {

		// Any line containing USER is treated as a header, including one appearing after data
		// rows.
		if (str.indexOf(header) >= 0) {// header
		    userIndex = str.indexOf(header);
		    pidIndex = str.indexOf(header_pid);
		    pcpuIndex = str.indexOf(header_pcpu);
		    pmemIndex = str.indexOf(header_pmem);
		    vszIndex = str.indexOf(header_vsz);
		    cmdIndex = str.indexOf(header_cmd);
		    isHeader = true;

		    continue;
		}
		if (!isHeader)
		    continue;

		// Each field is cut from its header position to one character before the next header; %MEM
		// is cut at VSZ and then at its first space, and COMMAND runs to the end of the line.
		user = str.substring(userIndex, pidIndex - 1);
		pid = str.substring(pidIndex, pcpuIndex - 1);
		pcpu = str.substring(pcpuIndex, pmemIndex - 1);
		pmem = str.substring(pmemIndex, vszIndex - 1).trim();

		if (pcpu.equalsIgnoreCase("0.0") && pmem.equalsIgnoreCase("0.0"))
		    continue;

		int index = pmem.indexOf(" ");
		if (index > 0) {
		    pmem = pmem.substring(0, index);
		}

		command = str.substring(cmdIndex);

		ht_pid = new Hashtable();
		ht_pid.put("pid", pid.trim());
		ht_pid.put("user", user.trim());
		ht_pid.put("cpu", pcpu.trim());
		ht_pid.put("memory", pmem.trim());
		ht_pid.put("command", command.trim());

		al_ProcessData.add(ht_pid);

	    }
	    ht_result.put(containerId, al_ProcessData);

	}

	return ht_result;
    }

    /**
     * Splits on the exact delimiter string, keeping empty pieces and always adding the remainder.
     * Example: a,,b with a comma gives [a, , b] and a, gives [a, ]. Null or empty input gives
     * null.
     */
    public ArrayList egTokenizer(String str, String delm) {
	if (str == null || str.length() == 0)
	    return null;

	ArrayList al = new ArrayList();

	String tmp;

	int lastIndex = 0;

	int len = delm.length();

	int index = str.indexOf(delm);

	while (index >= 0) {
	    tmp = str.substring(lastIndex, index);

	    al.add(tmp);

	    lastIndex = index + len;
	    index = str.indexOf(delm, lastIndex);

	}

	al.add(str.substring(lastIndex));

	return al;

    }

    /**
     * Runs crictl inspectp for every ready pod in parallel and maps each 12-character pod id to
     * its IP, cached per reportingName. The workers are created without a container id, so results
     * are matched to pods by the id inside the JSON.
     */
    public Hashtable getRunningPodIPData() {

	Long lastAt = (Long) ht_ContainerPodIpMapUpdatedTime.get(reportingName);

	int maxThreads = EgMainAgent.maxDockerThreads;

	long cTime = System.currentTimeMillis();

	if ((cTime - (lastAt != null ? lastAt.longValue() : 0)) < cachePeriod)
	    return (Hashtable) ht_ContainerPodIpMap.get(reportingName);

	synchronized (syncgetRunningPodIPData) {
	    lastAt = (Long) ht_ContainerPodIpMapUpdatedTime.get(reportingName);
	    cTime = System.currentTimeMillis();
	    if ((cTime - (lastAt != null ? lastAt.longValue() : 0)) < cachePeriod)
		return (Hashtable) ht_ContainerPodIpMap.get(reportingName);

	    Hashtable ht_pod_tmp = null;

	    ArrayList al_out = new ArrayList();

	    if (info != null) {
		// Ready pods come from getPodDetails, which may refresh the crictl pods data first.
		ht_pod_tmp = getReadyStatePods();
	    }

	    if (ht_pod_tmp != null && ht_pod_tmp.size() > 0) {

		Enumeration enumeration = ht_pod_tmp.keys();

		String podId = "";
		ArrayList alThreads = new ArrayList();
		CoreOSThread pt;

		String podCmd = "crictl inspectp ";
		if (info.isSudo()) {
		    podCmd = "sudo " + podCmd;
		}
		while (enumeration.hasMoreElements()) {

		    podId = (String) enumeration.nextElement();

		    if (podId == null)
			continue;

		    String podInspectCmd = podCmd + podId;

		    long lTime = System.currentTimeMillis();
		    long fTime = lTime - ((2 * VmInfo.commandTimeOut) * 1000);
		    while (alThreads.size() >= maxThreads) {
			for (int i = 0; i < alThreads.size(); i++) {
			    pt = (CoreOSThread) alThreads.get(i);
			    if (pt.isDone()) {
				Object obj = pt.getOutput();
				if (obj != null && ((ArrayList) obj).size() > 0)
				    al_out.add(convertArrayListToJson((ArrayList) obj));
				pt = null;
				alThreads.remove(i--);
			    } else {
				long sTimeI = System.currentTimeMillis() - ((2 * VmInfo.commandTimeOut) * 1000);
				if (pt.startTime < sTimeI) {// take action
				    try {
					pt.interrupt();
				    } catch (Exception e) {
				    }
				    alThreads.remove(i);
				    i--;
				}
			    }
			}
			if (alThreads.size() < maxThreads) {
			    break;
			}
			try {
			    Thread.currentThread().sleep(300);
			} catch (Exception e) {
			}
		    }

		    pt = new CoreOSThread(this, podInspectCmd);
		    alThreads.add(pt);
		}
		long fTime = 2 * VmInfo.commandTimeOut * 1000;

		while (alThreads.size() > 0) {
		    long lTime = System.currentTimeMillis();
		    long endTime = lTime - fTime;
		    for (int i = 0; i < alThreads.size(); i++) {
			pt = (CoreOSThread) alThreads.get(i);
			if (pt.isDone()) {
			    Object obj = pt.getOutput();
			    if (obj != null && ((ArrayList) obj).size() > 0)
				al_out.add(convertArrayListToJson((ArrayList) obj));
			    pt = null;
			    alThreads.remove(i);
			    i--;
			} else if (pt.startTime < endTime) {
			    try {
				pt.interrupt();
			    } catch (Exception e) {
			    }
			    alThreads.remove(i);
			    i--;
			}
		    }
		    if (alThreads == null || alThreads.size() == 0)
			break;
		    try {
			Thread.currentThread().sleep(100);
		    } catch (Exception e) {
		    }
		}
	    }
	    // With no inspect output getRunningPodData returns null and the previous map stays cached,
	    // though the timestamp is renewed.
	    Hashtable ht = getRunningPodData(al_out);
	    if (ht != null)
		performCache(ht, ht_ContainerPodIpMap);
	    long uTime = System.currentTimeMillis();
	    ht_ContainerPodIpMapUpdatedTime.put(reportingName, new Long(uTime));
	    return ht;

	}

    }

    /*
     * crictl inspectp<pod_id> Get Pod IP and Id from json data
     */
    private Hashtable getRunningPodData(ArrayList al_out) {

	// Reads status.network.ip and status.id from each inspectp JSON string, cutting the id to its
	// first 12 characters; a pod with no IP maps to an empty string. A parse failure is logged and
	// that pod skipped.
	Hashtable ht_out = null;

	if (al_out == null || al_out.size() == 0)
	    return null;

	ht_out = new Hashtable();

	String strOut;

	JSONParser parser = new JSONParser();
	JSONObject jsonObject;

	Map map;
	for (int i = 0; i < al_out.size(); i++) {
	    strOut = (String) al_out.get(i);
	    if (strOut == null || strOut.length() == 0)
		continue;

	    try {
		jsonObject = (JSONObject) parser.parse(strOut);

		if (jsonObject == null)
		    continue;

		JSONObject ch1;

		ch1 = (JSONObject) jsonObject.get("status");
		String strPodIP = "";
		String strPodId = "";

		if (ch1.get("network") != null) {
		    map = (Map) ch1.get("network");

		    if (map != null && map.containsKey("ip")) {
			strPodIP = (String) map.get("ip");
		    }
		}

		if (ch1.get("id") != null) {
		    strPodId = ((String) ch1.get("id")).trim();
		    strPodId = strPodId.substring(0, 12);
		}

		ht_out.put(strPodId, strPodIP);
	    } catch (ParseException e) {
		AgentLogger.bgTaskLogger.warn("{} exception {} ",this.fullLogDispStr, e);
	    }

	}
	return ht_out;
    }

    /**
     * Returns null when the text does not parse, or parses to something other than an array, since
     * the failed cast is caught as well.
     */
    public JSONArray stringToJSONArray(String str) {

	JSONParser parser = new JSONParser();
	JSONArray jsonArray = null;
	try {
	    jsonArray = (JSONArray) parser.parse(str);
	} catch (Exception ex) {
	    AgentLogger.bgTaskLogger.warn("{} exception {} ",this.fullLogDispStr, ex);
	    return null;
	}

	return jsonArray;

    }

    /**
     * Returns one crictl inspect JSON string per argument that produced output, reusing stored
     * output under 30 minutes old and running the rest on the bounded worker pool. Results follow
     * completion order, not input order, and arguments without output are absent, so callers rely
     * on the ids inside the JSON. A null or empty argument list is returned as is; an exception
     * gives null.
     */
    public ArrayList getContainerInspectOut(ArrayList al_ContainerNames) {
	long sTime = System.currentTimeMillis();
	if (al_ContainerNames == null || al_ContainerNames.size() == 0)
	    return al_ContainerNames;
	ArrayList al_runningContainersData = null;

	try {
	    al_runningContainersData = new ArrayList();

	    ArrayList al_threads = new ArrayList();

	    String temp_contId = null;
	    String containerId = null;
	    int size = al_ContainerNames.size();

	    CoreOSThread pt;

	    String insCmd = "crictl inspect --output json ";
	    if (info.isSudo()) {
		insCmd = "sudo " + insCmd;
	    }

	    long lTime, fTime, sTimeI, cTime;
	    long endTime;
	    Object obj;
	    int maxThreads = EgMainAgent.maxDockerThreads;
	    for (int j = 0; j < size; j++) {
		containerId = (String) al_ContainerNames.get(j);

		if (containerId == null)
		    continue;

		if (ht_ContainerIdInspectOut != null && ht_ContainerIdInspectOut.containsKey(containerId)) {
		    String tmpData = (String) ht_ContainerIdInspectOut.get(containerId);
		    Long lastAt = (Long) ht_ContainerIdInspectOutLastUpdated.get(containerId);
		    cTime = System.currentTimeMillis();

		    // Stored output older than 1800000 ms (30 minutes) is discarded and the command run
		    // again; a missing timestamp counts as 0 and is therefore stale.
		    if (cTime - (lastAt != null ? lastAt.longValue() : 0) > 1800000L) {
			ht_ContainerIdInspectOutLastUpdated.remove(containerId);
			ht_ContainerIdInspectOut.remove(containerId);
			System.out.println(new Date() + " " + reportingName + " [CoreOsHelper] removed strContainerId  =" + containerId + " from hash for inspect output ");

			if (ApmConfigManager.getInstance().isLogBigSizeObjects()) {
			    AgentLogger.bgTaskLogger.trace("{} removed containerId {},from hash for inspect output",this.fullLogDispStr, containerId);
			}
		    } else if (tmpData != null) {

			al_runningContainersData.add(tmpData);
			continue;
		    }
		}

		String inspectCmd = insCmd + containerId;

		lTime = System.currentTimeMillis();
		fTime = lTime - ((2 * VmInfo.commandTimeOut) * 1000);
		while (al_threads.size() >= maxThreads) {

		    for (int i = 0; i < al_threads.size(); i++) {
			pt = (CoreOSThread) al_threads.get(i);
			if (pt.isDone()) {
			    obj = pt.getOutput();
			    temp_contId = null;
			    if (obj != null && ((ArrayList) obj).size() > 0 && (temp_contId = pt.getContainerId()) != null) {
				String tmpData = convertArrayListToJson((ArrayList) obj);

				cTime = System.currentTimeMillis();
				// New output is stored with its capture time, so calls within the next 30 minutes
				// skip the command.
				ht_ContainerIdInspectOut.put(temp_contId, tmpData);
				ht_ContainerIdInspectOutLastUpdated.put(temp_contId, new Long(cTime));
				System.out.println(new Date() + " " + reportingName + " [CoreOsHelper] added tmpContId  =" + temp_contId + " to hash for inspect output ");
				if (ApmConfigManager.getInstance().isLogBigSizeObjects()) {
				    AgentLogger.bgTaskLogger.trace("{} containerId {}, line :{}",this.fullLogDispStr,  temp_contId, tmpData);
				}

				al_runningContainersData.add(tmpData);

			    }
			    pt = null;
			    al_threads.remove(i--);
			} else {
			    sTimeI = System.currentTimeMillis() - ((2 * VmInfo.commandTimeOut) * 1000);
			    if (pt.startTime < sTimeI) {// take action
				try {
				    pt.interrupt();
				} catch (Exception e) {
				}
				al_threads.remove(i);
				i--;
			    }
			}
		    }
		    if (al_threads.size() < maxThreads) {
			break;
		    }
		    try {
			Thread.currentThread().sleep(300);
		    } catch (Exception e) {
		    }
		}
		pt = new CoreOSThread(this, inspectCmd, containerId);
		al_threads.add(pt);

	    }

	    // Drain phase as elsewhere: polls every 100 ms until every worker finishes or passes 2 ×
	    // VmInfo.commandTimeOut seconds.
	    fTime = 2 * VmInfo.commandTimeOut * 1000;

	    while (al_threads.size() > 0) {
		lTime = System.currentTimeMillis();
		endTime = lTime - fTime;
		for (int i = 0; i < al_threads.size(); i++) {
		    pt = (CoreOSThread) al_threads.get(i);
		    if (pt.isDone()) {
			obj = pt.getOutput();
			containerId = null;
			if (obj != null && ((ArrayList) obj).size() > 0 && (containerId = pt.getContainerId()) != null) {
			    String tmpData = convertArrayListToJson((ArrayList) obj);
			    cTime = System.currentTimeMillis();
			    ht_ContainerIdInspectOut.put(containerId, tmpData);
			    ht_ContainerIdInspectOutLastUpdated.put(containerId, new Long(cTime));
			    System.out.println(new Date() + " " + reportingName + " [CoreOsHelper] 111 added tmpContId  =" + containerId + " to hash for inspect output ");
			    al_runningContainersData.add(tmpData);
			}
			pt = null;
			al_threads.remove(i);
			i--;
		    } else if (pt.startTime < endTime) {
			try {
			    pt.interrupt();
			} catch (Exception e) {
			}
			al_threads.remove(i);
			i--;
		    }
		}
		if (al_threads == null || al_threads.size() == 0)
		    break;
		try {
		    Thread.currentThread().sleep(100);
		} catch (Exception e) {
		}
	    }

	    System.out.println(reportingName + " [CoreOSHelper] getContainerInspectOut =" + al_runningContainersData);

	    if (ApmConfigManager.getInstance().isLogBigSizeObjects()) {
		AgentLogger.bgTaskLogger.trace("{} al_runningContainersData :{}",this.fullLogDispStr, al_runningContainersData);
	    }
	    AgentLogger.bgTaskLogger.trace("{} ... getContainerInspectOut()-selfElaspedTime>{}ms",this.fullLogDispStr, (System.currentTimeMillis() - sTime));

	    return al_runningContainersData;
	} catch (Exception e) {
	    System.err.println(reportingName + " [CoreOSHelper] exception occured in getContainerInspectOut method ");
	    e.printStackTrace();
	    return null;
	} finally {
	    AgentLogger.bgTaskLogger.trace("{} ... getContainerInspectOut()-selfElaspedTime>{}ms",this.fullLogDispStr, (System.currentTimeMillis() - sTime));
	}

    }

    /**
     * Parses a bracketed array of two objects with no comma between them, the shape
     * getParentPidForContainer builds when it wraps several inspect objects, and prints its size,
     * both elements and then 3; a parse failure is logged and printed.
     */
    public static void main(String args[]) {

	String str = "[{\"1\":true}{\"2\":true}]";
	JSONParser parser = new JSONParser();
	JSONArray jsonArray = null;
	try {
	    jsonArray = (JSONArray) parser.parse(str);
	    System.out.println(jsonArray.size());
	    System.out.println(jsonArray.get(0));
	    System.out.println(jsonArray.get(1));
	} catch (Exception ex) {
	    AgentLogger.bgTaskLogger.warn("{} exception {} ", "", ex);
	    ex.printStackTrace();
	}

	System.out.println("3");

    }

}
