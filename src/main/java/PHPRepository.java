/*
 * Keeps per-port PHP monitoring data in one shared instance: raw strings queued per port, merged
 * request measures per URL with a running "Summary" record, and profiler lists per URL and type
 * cut to a configured size. Producers hand batches to insert with "PUT", which merges them under
 * the sync lock. A test thread then calls setMeasures for its port, which moves that port's merged
 * data into the thread's own slots and deletes it from the store, and reads it through
 * getMeasuresDetails and getProfilerDetails before clearAll. Raw strings use storeRawData,
 * getRawData and the two clear methods instead, on a static table that the lock does not guard.
 */
import com.eg.EgInstallInfo;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class PHPRepository {

    /**
     * Each port maps to a table of URL key to PHPMeasuresData, plus a "Summary" entry that
     * addMeasureToSummary keeps as the sum of every record merged for that port; a GET removes the
     * port's whole entry.
     */
    private Hashtable phpMeasureDetailsHash;  // reqPortNo as key
    /**
     * Each port maps to URL key, then to type key, then to an ArrayList of profiler entries whose
     * length setProfilerDetails cuts to the per-type limit; drained by GET like the measures
     * table.
     */
    private Hashtable phpProfilerDetailsHash;
    // Each test's thread gets its own snapshot, so a GET for another port between a test's
    // setMeasures and its reads can't take its place.
    private ThreadLocal sendMeasuresHash = new ThreadLocal();
    /**
     * Set in the same locked GET as sendMeasuresHash, so a thread's two snapshots come from the
     * same port at the same moment.
     */
    private ThreadLocal sendProfilerHash = new ThreadLocal();
    /**
     * One lock for creating the instance, for every GET and PUT, and for clearContainerData; new
     * String makes an object of its own, so code locking on the literal "globSync" does not share
     * this monitor.
     */
    private static String sync = new String("globSync");
    /**
     * Static table of port to Vector of raw strings, separate from the two instance tables; none
     * of the raw-data methods take the sync lock.
     */
    private static Hashtable phpProfilerDataHash = new Hashtable();
    private static PHPRepository instance = null;

    private PHPRepository(){
        phpMeasureDetailsHash = new Hashtable();
        phpProfilerDetailsHash = new Hashtable();
    }

    /**
     * Creates the instance lazily; the second null check inside the lock stops two threads that
     * both passed the first check from each building a repository.
     */
    public static PHPRepository getInstance(){
        if(instance==null){
            synchronized(sync){
                if(instance == null){
                    instance = new PHPRepository();
                }
            }
        }
        return instance;
    }

    public void storeRawData(String reqPortno, String rawData)  {
        // A port seen for the first time gets a fresh Vector, and the put below registers it; for
        // a known port the put stores the same Vector again.
        Vector v = (Vector) phpProfilerDataHash.get(reqPortno);
        if(v==null){
            v = new Vector();
        }
        v.add(rawData);                
        phpProfilerDataHash.put(reqPortno, v);
    }

    public Vector getRawData(String reqPortNo){
        Vector list = (Vector) phpProfilerDataHash.get(reqPortNo);
        if(list==null){
            list = new Vector();
        }
       // Hands out a shallow copy, so the caller can iterate it and later pass it to clearRawData
       // while storeRawData keeps appending; an unknown port gives an empty Vector, not null.
       return (Vector)list.clone();
    }

    public void clearRawData(String reqPortNo, Vector exportedData){
        Vector parsedDataList = (Vector)phpProfilerDataHash.get(reqPortNo);        
        if(parsedDataList!=null){            
            // Removes every stored element equal to one in the exported list, so strings added
            // after the copy stay queued: stored [a, b, c] minus exported [a, b] leaves [c].
            // Unlike clearDataForDeadThread, the port key stays even when the Vector becomes
            // empty.
            parsedDataList.removeAll(exportedData);
        }
    }

    /**
     * Returns true only when the port's entry is gone, because nothing was queued or the exported
     * strings were all that remained; the key is then removed. If newer strings are still queued
     * it returns false and keeps the key.
     */
    public boolean clearDataForDeadThread(String reqPortNo, Vector exportedData){

        boolean isRemoved = false;
        Vector parsedData = (Vector)phpProfilerDataHash.get(reqPortNo);
        if(parsedData==null || parsedData.size()==0){
            phpProfilerDataHash.remove(reqPortNo);
            return true;
        }

        parsedData.removeAll(exportedData);
        if(parsedData==null || parsedData.size()==0){
            isRemoved = true;
            phpProfilerDataHash.remove(reqPortNo);
        }
        return isRemoved;
    }

    public PHPRepository setMeasures(String currReqPortNo){
        // Runs a GET for this port, which fills the calling thread's snapshots and deletes the
        // port's stored data, then returns the instance so reads can be chained. A null or blank
        // port leaves the thread's earlier snapshots as they were.
        if(instance!=null){
            getAndPutMeasuresInRepository(currReqPortNo, null, null, "GET");
        }
        return instance;
    }

    /**
     * Holds the result of the calling thread's last GET. It is null when nothing was stored or
     * after clearAll.
     */
    public Hashtable getMeasuresDetails(){
        return (Hashtable) this.sendMeasuresHash.get();
    }

    /**
     * Profiler counterpart of getMeasuresDetails: the calling thread's last GET result, or null.
     */
    public Hashtable getProfilerDetails(){
        return (Hashtable) this.sendProfilerHash.get();
    }

    public void insert(Hashtable measuredDetails, Hashtable phpProfilerDetails, String operation){
       // Only "PUT" merges; "GET" with the null port returns at once, any other operation string
       // does nothing, and a null operation throws NullPointerException at operation.equals.
       getAndPutMeasuresInRepository(null, measuredDetails, phpProfilerDetails, operation);
    }

    private void getAndPutMeasuresInRepository(String reqPortNo, Hashtable measuredDetails, 
            Hashtable phpProfilerDetails, String operation){
        // The merge of a PUT and the hand-off of a GET both run under this lock, so a GET never
        // sees a port half merged.
        synchronized (sync){
            if(operation.equals("GET")){
                if(reqPortNo==null || reqPortNo.trim().length()==0){                    
                    return;
                }

                if(PHPTransTest.debugFlag>=1){
                    System.out.println("[PHPRepository] getAndPutMeasuresInRepository(-,-,-,-,) phpMeasureDetailsHash: "+phpMeasureDetailsHash);
                    System.out.println("[PHPRepository] getAndPutMeasuresInRepository(-,-,-,-,) phpProfilerDetailsHash: "+phpProfilerDetailsHash);
                }

                // Snapshot first, then remove: a later PUT for this port builds new tables instead
                // of adding into the ones this thread now reads. A port with no data yields null
                // snapshots.
                sendMeasuresHash.set(phpMeasureDetailsHash.get(reqPortNo));
                sendProfilerHash.set(phpProfilerDetailsHash.get(reqPortNo));
                // remove if the hash exist
                phpMeasureDetailsHash.remove(reqPortNo);
                phpProfilerDetailsHash.remove(reqPortNo);

                    if(PHPTransTest.debugFlag>=1){
                        System.out.println("[PHPRepository] getAndPutMeasuresInRepository(-,-,-,-,) reqPortNo: "+reqPortNo+", sendMeasuresHash: "+sendMeasuresHash.get());
                        System.out.println("[PHPRepository] getAndPutMeasuresInRepository(-,-,-,-,) reqPortNo: "+reqPortNo+", sendProfilerHash: "+sendProfilerHash.get());
                    }

            }else if(operation.equals("PUT")){
                // Null or empty batches are skipped; each merge catches its own exceptions, so a
                // failing measures batch does not stop the profiler batch.
                if(measuredDetails!=null && measuredDetails.size()>0)
                    setMeasuresDetails(measuredDetails);
                
                if(phpProfilerDetails!=null && phpProfilerDetails.size()>0)
                    setProfilerDetails(phpProfilerDetails);
            }            
        }       
    }

    /**
     * Clears only the calling thread's handed-out snapshots; data still stored per port is kept.
     */
    public void clearAll(){
        sendMeasuresHash.remove();
        sendProfilerHash.remove();
    }

    /**
     * Drops a port's merged measures and profiler data without handing them to any thread; the raw
     * string queue under the same key is left alone. A null id returns before taking the lock.
     */
    public void clearContainerData(String containerID){
        
        if(PHPTransTest.debugFlag>=3){
            System.out.println("[PHPRepository] clearContainerData(portNo) "+containerID+" called");
        }

        if(containerID==null){
            return;
        }

        synchronized(sync){
            phpMeasureDetailsHash.remove(containerID);
            phpProfilerDetailsHash.remove(containerID);
        }    

        if(PHPTransTest.debugFlag>=3){
            System.out.println("[PHPRepository] clearContainerData(portNo) phpMeasureDetailsHash: "+phpMeasureDetailsHash);
            System.out.println("[PHPRepository] clearContainerData(portNo) phpProfilerDetailsHash: "+phpProfilerDetailsHash);
        }
            
    }

    private void setProfilerDetails(Hashtable phpProfilerDetails){
        try{
            ArrayList newList, oldList;
            Hashtable totProfilerMeasureData, urlTypeProfilerData, phpProfilerData = null;
            //key is port no
            for(Object portNo : phpProfilerDetails.keySet()){

                phpProfilerData = (Hashtable)phpProfilerDetailsHash.get(portNo);
                // No stored data, or an empty table: copy the incoming URL table. Only the top
                // level is copied, so the inner type tables and lists stay the caller's objects,
                // and no size limit is applied on this path.
                if(phpProfilerData==null || phpProfilerData.size()==0){
                    phpProfilerData = new Hashtable();
                    phpProfilerData.putAll((Hashtable)phpProfilerDetails.get(portNo));
                }
                else{
                    Hashtable phpPortProfilerData = (Hashtable)phpProfilerDetails.get(portNo);
                    // An empty incoming table for a port that already has data leaves it as is;
                    // continue also skips the put at the end of the loop.
                    if(phpPortProfilerData.size()==0){
                        continue;
                    }

                    for(Object urlKey : phpPortProfilerData.keySet()){
                        totProfilerMeasureData = (Hashtable)phpPortProfilerData.get(urlKey);
                        for(Object profilerUrlTypeKey : totProfilerMeasureData.keySet()){
                            newList = (ArrayList)totProfilerMeasureData.get(profilerUrlTypeKey);
                            // Empty lists are skipped, so they create no URL or type entry.
                            if(newList==null || newList.size()==0){
                                continue;
                            }
                            urlTypeProfilerData = (Hashtable)phpProfilerData.get(urlKey);
                            if(urlTypeProfilerData==null){
                                urlTypeProfilerData = new Hashtable();
                            }

                            oldList = (ArrayList)urlTypeProfilerData.get(profilerUrlTypeKey);
                            if(oldList==null){
                                oldList = new ArrayList();
                            }
                            
                            // Example: 8 stored entries plus 5 new make 13; with a limit of 10 for
                            // this type, calculateTopNRequests sorts the 13 and keeps the first
                            // 10. At or under the limit the list is kept unsorted, and a limit of
                            // 0 empties any non-empty list.
                            oldList.addAll(newList);//total measure list
                            int totUrl = oldList.size();
                            if(totUrl>0){
                                int profMaxLimitSize = getProfilerMaxLimitSize((String)portNo, (String)profilerUrlTypeKey);
                                if(totUrl>profMaxLimitSize){
                                    oldList = calculateTopNRequests(oldList, profMaxLimitSize);
                                 }
                            }
                            
                            if(PHPTransTest.debugFlag>=2){
                                System.out.println("[PHPRepository] setProfilerDetails(-) after Sort totProfilerList: "+oldList);
                            }
                            // For a URL table or list created just above, these puts register it;
                            // for existing ones they store the same objects again.
                            urlTypeProfilerData.put(profilerUrlTypeKey, oldList);
                            phpProfilerData.put(urlKey, urlTypeProfilerData);
                        }
                    }
                }
            phpProfilerDetailsHash.put(portNo, phpProfilerData);
            }
        }catch(Exception ex){
            // Any exception, such as a port or type key that is not a String at the casts, ends
            // the whole batch; ports already put stay merged.
            ex.printStackTrace();
            logToErrorFile("Error", "PHPRepository : setProfilerDetails(): ",EgInstallInfo.getStackTraceAsString(ex));
        }

    }

    /**
     * A port whose incoming table is null or empty is skipped and gains no entry.
     */
    private void setMeasuresDetails(Hashtable measuredDetails){
        try{
            PHPMeasuresData newPMD;
            Hashtable measureUrlTypeHash = null;
            //key is port no
            for(Object portNo : measuredDetails.keySet()){
                
                measureUrlTypeHash = (Hashtable)phpMeasureDetailsHash.get(portNo);
                if(measureUrlTypeHash==null){
                    measureUrlTypeHash = new Hashtable();
                }

                Hashtable phpPortUrlTypeList = (Hashtable)measuredDetails.get(portNo);
                if(phpPortUrlTypeList==null || phpPortUrlTypeList.size()==0){
                    continue;
                }
                
                for(Object urlKey : phpPortUrlTypeList.keySet()){
                    newPMD = (PHPMeasuresData)phpPortUrlTypeList.get(urlKey);
                    measureUrlTypeHash = addMeasureDetails(measureUrlTypeHash, (String)urlKey, newPMD);

                    // A table created for a new port is only registered by this put, which repeats
                    // for each URL with the same table.
                    phpMeasureDetailsHash.put(portNo, measureUrlTypeHash);
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
            logToErrorFile("Error", "PHPRepository : setMeasurements(): ",EgInstallInfo.getStackTraceAsString(ex));
        }

    }

    /**
     * Adds one incoming record into the stored record for the same URL, or stores the incoming
     * object itself when the URL is new, then adds it into the port's Summary. Returns the table
     * it was given, also when an exception cut the merge short.
     */
    private Hashtable addMeasureDetails(Hashtable urlTypeHash, String currURL, PHPMeasuresData currPhpMeasuresData){
        try{

                // Totals are rebuilt from the four categories rather than read from the record:
                // healthy 3, slow 1, stalled 0 and error 1 give 5 requests, whatever the record's
                // own total field holds.
                double totMeasuredDetailsRequestCount = currPhpMeasuresData.getHealthyRequestCount() +
                            currPhpMeasuresData.getSlowRequestCount() + currPhpMeasuresData.getStalledRequestCount() + currPhpMeasuresData.getErrorRequestCount();

                double totMeasuredDetailsRequestTime = currPhpMeasuresData.getHealthyRequestTime() +
                            currPhpMeasuresData.getSlowRequestTime() + currPhpMeasuresData.getStalledRequestTime() + currPhpMeasuresData.getErrorRequestTime();

                double totMeasuredDetailsEntryCount = currPhpMeasuresData.getEntryPointHealthyRequestCount() +
                            currPhpMeasuresData.getEntryPointSlowRequestCount() + currPhpMeasuresData.getEntryPointStalledRequestCount() + currPhpMeasuresData.getEntryPointErrorRequestCount();

                double totMeasuredDetailsEntryTime = currPhpMeasuresData.getEntryPointHealthyRequestTime() +
                            currPhpMeasuresData.getEntryPointSlowRequestTime() + currPhpMeasuresData.getEntryPointStalledRequestTime() + currPhpMeasuresData.getEntryPointErrorRequestTime();

        
                // Known URL: each field of the stored record grows by the incoming value and its
                // totals grow by the sums above, so a stored total of 10 plus those 5 becomes 15.
                // SQL count and time are only kept at request level.
                if(urlTypeHash.containsKey(currURL)){
                    PHPMeasuresData phpMeasuresData = (PHPMeasuresData)urlTypeHash.get(currURL);
                    phpMeasuresData.setHealthyRequestCount(currPhpMeasuresData.getHealthyRequestCount()+phpMeasuresData.getHealthyRequestCount());
                    phpMeasuresData.setHealthyRequestTime(currPhpMeasuresData.getHealthyRequestTime()+phpMeasuresData.getHealthyRequestTime());

                    phpMeasuresData.setSlowRequestCount(currPhpMeasuresData.getSlowRequestCount()+phpMeasuresData.getSlowRequestCount());
                    phpMeasuresData.setSlowRequestTime(currPhpMeasuresData.getSlowRequestTime()+phpMeasuresData.getSlowRequestTime());

                    phpMeasuresData.setStalledRequestCount(currPhpMeasuresData.getStalledRequestCount()+phpMeasuresData.getStalledRequestCount());
                    phpMeasuresData.setStalledRequestTime(currPhpMeasuresData.getStalledRequestTime()+phpMeasuresData.getStalledRequestTime());

                    phpMeasuresData.setErrorRequestCount(currPhpMeasuresData.getErrorRequestCount()+phpMeasuresData.getErrorRequestCount());
                    phpMeasuresData.setErrorRequestTime(currPhpMeasuresData.getErrorRequestTime()+phpMeasuresData.getErrorRequestTime());
                    phpMeasuresData.setTotalSQLcount(currPhpMeasuresData.getTotalSQLcount()+phpMeasuresData.getTotalSQLcount());
                    phpMeasuresData.setsqlStatementTime(currPhpMeasuresData.getsqlStatementTime()+phpMeasuresData.getsqlStatementTime());
                    phpMeasuresData.setTotalRequestCount((totMeasuredDetailsRequestCount+phpMeasuresData.getTotalRequestCount()));
                    phpMeasuresData.setTotalRequestTime((totMeasuredDetailsRequestTime+phpMeasuresData.getTotalRequestTime()));
                    
                    phpMeasuresData.setEntryPointSlowRequestCount(currPhpMeasuresData.getEntryPointSlowRequestCount()+phpMeasuresData.getEntryPointSlowRequestCount());
                    phpMeasuresData.setEntryPointSlowRequestTime(currPhpMeasuresData.getEntryPointSlowRequestTime()+phpMeasuresData.getEntryPointSlowRequestTime());

                    phpMeasuresData.setEntryPointStalledRequestCount(currPhpMeasuresData.getEntryPointStalledRequestCount()+phpMeasuresData.getEntryPointStalledRequestCount());
                    phpMeasuresData.setEntryPointStalledRequestTime(currPhpMeasuresData.getEntryPointStalledRequestTime()+phpMeasuresData.getEntryPointStalledRequestTime());

                    phpMeasuresData.setEntryPointErrorRequestCount(currPhpMeasuresData.getEntryPointErrorRequestCount()+phpMeasuresData.getEntryPointErrorRequestCount());
                    phpMeasuresData.setEntryPointErrorRequestTime(currPhpMeasuresData.getEntryPointErrorRequestTime()+phpMeasuresData.getEntryPointErrorRequestTime());

                    phpMeasuresData.setEntryPointHealthyRequestCount(currPhpMeasuresData.getEntryPointHealthyRequestCount()+phpMeasuresData.getEntryPointHealthyRequestCount());
                    phpMeasuresData.setEntryPointHealthyRequestTime(currPhpMeasuresData.getEntryPointHealthyRequestTime()+phpMeasuresData.getEntryPointHealthyRequestTime());

                    phpMeasuresData.setEntryPointTotalRequestCount((totMeasuredDetailsEntryCount+phpMeasuresData.getEntryPointTotalRequestCount()));
                    phpMeasuresData.setEntryPointTotalRequestTime((totMeasuredDetailsEntryTime+phpMeasuresData.getEntryPointTotalRequestTime()));

                }else{
                    // New URL: the incoming object becomes the stored record, with its totals
                    // overwritten by the sums, so later merges change that same object.
                    currPhpMeasuresData.setTotalRequestCount(totMeasuredDetailsRequestCount);
                    currPhpMeasuresData.setTotalRequestTime(totMeasuredDetailsRequestTime);

                    currPhpMeasuresData.setEntryPointTotalRequestCount(totMeasuredDetailsEntryCount);
                    currPhpMeasuresData.setEntryPointTotalRequestTime(totMeasuredDetailsEntryTime);

                    urlTypeHash.put(currURL, currPhpMeasuresData);
                }


            // Runs in both branches with the incoming record, so the Summary grows by this batch's
            // values only, not by the stored record's running totals.
            addMeasureToSummary(urlTypeHash, currPhpMeasuresData);
        }catch(Exception ex){
            ex.printStackTrace();
            logToErrorFile("Error", "PHPRepository : setMeasurements(): ",EgInstallInfo.getStackTraceAsString(ex));
        }
        return urlTypeHash;
    }

    /**
     * Adds one record into the table's "Summary" entry, creating a new PHPMeasuresData when it is
     * missing, so Summary sums every record merged for the port since its last GET or clear.
     */
    private void addMeasureToSummary(Hashtable totMeasuredDetails, PHPMeasuresData newMeasuredDetail){
        try{
            boolean summaryKeyExist = true;
            if(PHPTransTest.debugFlag >= 2){
                System.out.println("[PHPRepository] addMeasureToSummary()");
            }

            PHPMeasuresData summaryDetails =  (PHPMeasuresData)totMeasuredDetails.get("Summary");
            if(summaryDetails==null){
                summaryKeyExist = false;
                if(PHPTransTest.debugFlag>=2){
                    System.out.println("[PHPRepository] Summary is not exist. adding ...");
                }

                summaryDetails = new PHPMeasuresData();                
            }

            // Built the same way as in addMeasureDetails, so the Summary and the URL records grow
            // by the same totals: both add 5 in the healthy 3, slow 1, error 1 example.
            double totRequestTime =  newMeasuredDetail.getHealthyRequestTime() +
                        newMeasuredDetail.getSlowRequestTime() + newMeasuredDetail.getStalledRequestTime() +
                        newMeasuredDetail.getErrorRequestTime();

            double totRequestCount =  newMeasuredDetail.getHealthyRequestCount() +
                        newMeasuredDetail.getSlowRequestCount()
                        + newMeasuredDetail.getStalledRequestCount() + newMeasuredDetail.getErrorRequestCount();

            double totEntryTime =  newMeasuredDetail.getEntryPointHealthyRequestTime() +
                        newMeasuredDetail.getEntryPointSlowRequestTime() + newMeasuredDetail.getEntryPointStalledRequestTime() +
                        newMeasuredDetail.getEntryPointErrorRequestTime();

            double totEntryCount =  newMeasuredDetail.getEntryPointHealthyRequestCount() +
                        newMeasuredDetail.getEntryPointSlowRequestCount()
                        + newMeasuredDetail.getEntryPointStalledRequestCount() + newMeasuredDetail.getEntryPointErrorRequestCount();


            summaryDetails.setSlowRequestCount(newMeasuredDetail.getSlowRequestCount()+summaryDetails.getSlowRequestCount());
            summaryDetails.setSlowRequestTime(newMeasuredDetail.getSlowRequestTime()+summaryDetails.getSlowRequestTime());
            summaryDetails.setStalledRequestCount(newMeasuredDetail.getStalledRequestCount()+summaryDetails.getStalledRequestCount());
            summaryDetails.setStalledRequestTime(newMeasuredDetail.getStalledRequestTime()+summaryDetails.getStalledRequestTime());
            summaryDetails.setErrorRequestCount(newMeasuredDetail.getErrorRequestCount()+summaryDetails.getErrorRequestCount());
            summaryDetails.setErrorRequestTime(newMeasuredDetail.getErrorRequestTime()+summaryDetails.getErrorRequestTime());
            summaryDetails.setHealthyRequestCount(newMeasuredDetail.getHealthyRequestCount()+summaryDetails.getHealthyRequestCount());
            summaryDetails.setHealthyRequestTime(newMeasuredDetail.getHealthyRequestTime()+summaryDetails.getHealthyRequestTime());
            summaryDetails.setTotalSQLcount(newMeasuredDetail.getTotalSQLcount()+summaryDetails.getTotalSQLcount());
            summaryDetails.setsqlStatementTime(newMeasuredDetail.getsqlStatementTime()+summaryDetails.getsqlStatementTime());
            summaryDetails.setTotalRequestCount(totRequestCount+summaryDetails.getTotalRequestCount());
            summaryDetails.setTotalRequestTime(totRequestTime+summaryDetails.getTotalRequestTime());


            summaryDetails.setEntryPointSlowRequestCount(newMeasuredDetail.getEntryPointSlowRequestCount()+summaryDetails.getEntryPointSlowRequestCount());
            summaryDetails.setEntryPointSlowRequestTime(newMeasuredDetail.getEntryPointSlowRequestTime()+summaryDetails.getEntryPointSlowRequestTime());
            summaryDetails.setEntryPointStalledRequestCount(newMeasuredDetail.getEntryPointStalledRequestCount()+summaryDetails.getEntryPointStalledRequestCount());
            summaryDetails.setEntryPointStalledRequestTime(newMeasuredDetail.getEntryPointStalledRequestTime()+summaryDetails.getEntryPointStalledRequestTime());
            summaryDetails.setEntryPointErrorRequestCount(newMeasuredDetail.getEntryPointErrorRequestCount()+summaryDetails.getEntryPointErrorRequestCount());
            summaryDetails.setEntryPointErrorRequestTime(newMeasuredDetail.getEntryPointErrorRequestTime()+summaryDetails.getEntryPointErrorRequestTime());
            summaryDetails.setEntryPointHealthyRequestCount(newMeasuredDetail.getEntryPointHealthyRequestCount()+summaryDetails.getEntryPointHealthyRequestCount());
            summaryDetails.setEntryPointHealthyRequestTime(newMeasuredDetail.getEntryPointHealthyRequestTime()+summaryDetails.getEntryPointHealthyRequestTime());
            summaryDetails.setEntryPointTotalRequestCount(totEntryCount+summaryDetails.getEntryPointTotalRequestCount());
            summaryDetails.setEntryPointTotalRequestTime(totEntryTime+summaryDetails.getEntryPointTotalRequestTime());

            // An existing Summary was changed in place, so only a new one needs a put.
            if(!summaryKeyExist){
                totMeasuredDetails.put("Summary", summaryDetails);
            }
            
        }catch(Exception ex){
            ex.printStackTrace();
            logToErrorFile("Error", "Measures", EgInstallInfo.getStackTraceAsString(ex));
        }       
    }

    /**
     * Appends one line of the form time, severity, module: description to the agent error file,
     * opening and closing it on each call; a null description writes nothing.
     */
    private void logToErrorFile(String severity, String module, String description){
        // The object is discarded; only its construction runs before egAgentErrorFile is read
        // below.
        new com.eg.EgConfigInfo("agent");
        com.eg.EgDateInfo dateInfo = new com.eg.EgDateInfo();
        PrintWriter out = null;
        String currentTime;
        
        if (description == null) return;        
        currentTime = dateInfo.egetDate();
        try {
            // The true flag opens the file in append mode, so earlier entries are kept; if opening
            // fails, a message goes to standard error and nothing is logged.
            out = new PrintWriter(new FileWriter(com.eg.EgConfigInfo.egAgentErrorFile, true) );
        } catch (Exception e) {
            System.err.println("Cannot open log file ");
            return;
        }
        out.println(new String(currentTime + " " + severity + " " + module + ": " + description) );
        out.close();
        out = null;
    }

    /**
     * Picks the list cap for one profiler type from the port's settings: "103" takes the healthy
     * limit, "102" the error limit, "101" the stalled limit and "100" the slow limit, matched
     * without case. Missing settings, any other type or an exception keep the default of 10.
     */
    private int getProfilerMaxLimitSize(String portNo, String urlType){
        int profMaxLimitSize = 10;
        try{
            PHPSettings phpSetInfo = PHPServerSocketCreator.getInstance().getSettingsInformation(portNo);
            if(phpSetInfo!=null){

                int currentMaxHealthyUrlToTest = phpSetInfo.getMax_healthy_url_per_test_period();
		int currentMaxErrorUrlToTest = phpSetInfo.getMax_error_url_per_test_period();
		int currentMaxStalledUrlToTest = phpSetInfo.getMax_stalled_url_per_test_period();
		int currentMaxSlowUrlToTest = phpSetInfo.getMax_slow_url_per_test_period();

                if(urlType.equalsIgnoreCase("103")){
                    profMaxLimitSize = currentMaxHealthyUrlToTest;
                }else if(urlType.equalsIgnoreCase("102")){
                    profMaxLimitSize = currentMaxErrorUrlToTest;
                }else if(urlType.equalsIgnoreCase("101")){
                    profMaxLimitSize = currentMaxStalledUrlToTest;
                }else if(urlType.equalsIgnoreCase("100")){
                    profMaxLimitSize = currentMaxSlowUrlToTest;
                }

            }//end of phpSetInfo
        }catch(Exception ex){
            ex.printStackTrace();
            logToErrorFile("Error", "PHPRepository : getProfilerMaxLimitSize(): ",EgInstallInfo.getStackTraceAsString(ex));
        }
        return profMaxLimitSize;
    }

    /**
     * Sorts the given list in place by its elements' natural order and returns a new list of its
     * first profMaxSizeLimit entries, so a limit of 3 keeps the three lowest-ordered entries. A
     * limit above the size, a negative limit or elements that cannot be compared throw, and then
     * the given list itself is returned.
     */
    public ArrayList calculateTopNRequests(ArrayList prevProfMeasuredDetailsList, int profMaxSizeLimit) {
        ArrayList totMeasuredDetailsList, finalList;
        totMeasuredDetailsList = finalList = null;

        // Locks this instance, a different monitor from sync; setProfilerDetails already holds
        // sync when it calls here.
        synchronized(this){
            try {
                totMeasuredDetailsList = prevProfMeasuredDetailsList;
                if (PHPTransTest.debugFlag >= 2) {
                    System.out.println("[PHPRepository] calculateTopNRequests(-,-) profMaxSizeLimit: "+profMaxSizeLimit+", filteredList: "+totMeasuredDetailsList);
                }

                // No copy is made first, so the caller's list is reordered too, even when the
                // sublist step below fails.
                Collections.sort(totMeasuredDetailsList);
                List listBuff = totMeasuredDetailsList.subList(0, profMaxSizeLimit);
                finalList = new ArrayList();
                finalList.addAll(listBuff);
                if (PHPTransTest.debugFlag >= 2) {
                    System.out.println("[PHPRepository] calculateTopNRequests(-,-) sorted filtered List: "+finalList);
                }
            } catch (Exception ex) {
                finalList = totMeasuredDetailsList; // as it is                
                logToErrorFile("Error", "Measures", EgInstallInfo.getStackTraceAsString(ex));
                
            }
            return finalList;
        }
    }
}
