/*
 * Reports pod counts for a container cluster: total pods, pods in the ready state and pods not
 * ready. computeMeasures asks helper for all pods, ready pods, not-ready pods and running pod IP
 * data. It keeps those tables in fields and sends their three sizes as a single measure row.
 */
import com.eg.AgentLogger;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
* Title:        CorOSPodStatusTest

*/
class CorOSPodStatusTest extends CoreOSBase {
    
    Hashtable ht_totalPodDD = new Hashtable();
    Hashtable ht_readyPodDD = new Hashtable();
    Hashtable ht_notReadyPodDD = new Hashtable();
    Hashtable ht_podWithIP = new Hashtable();
    
	/**
	 * Set from the Show_Total_Pod_in_dd parameter: yes or true turns it on, any other value turns
	 * it off, and a missing parameter leaves it false.
	 */
	public boolean showDDFor_TotalPod = false;

    public CorOSPodStatusTest(String[] args) {
        super(args);
        needAgentlessDD = true;
        setMeasureCount(measureCount);
		
		String sval = (String)getValueForParam("Show_Total_Pod_in_dd");
		if(sval != null){
			if(sval.equalsIgnoreCase("yes") || sval.equalsIgnoreCase("true"))
			  showDDFor_TotalPod = true;
			else
			  showDDFor_TotalPod = false;
		}
    }

    public void computeMeasures(java.util.Hashtable ht_pod) {
        Long stTime = System.currentTimeMillis();
        ht_totalPodDD = new Hashtable();
        ht_readyPodDD = new Hashtable();
        ht_notReadyPodDD = new Hashtable();
        ht_podWithIP = new Hashtable();
        
        // helper's result replaces the table created just above; with no pods the method returns
        // before any measure is added.
        ht_totalPodDD = (Hashtable)helper.getAllPodsData();
        if(ht_totalPodDD == null || ht_totalPodDD.size() == 0){
            System.out.println(reportingName+ " [CorOSPodStatusTest] pod data is empty so return..");
    	    return;
        }

        ht_readyPodDD = (Hashtable)helper.getReadyStatePods();
        ht_notReadyPodDD = (Hashtable)helper.getNotReadyStatePods();
        ht_podWithIP = (Hashtable)helper.getRunningPodIPData();
        
        // -5.0 is reported for a count whose helper table is null; a non-null table, even an empty
        // one, gives its size.
        double totPod = -5.0;
        double actPod = -5.0;
        double notReadyPod = -5.0;
        
        if(ht_totalPodDD != null && ht_totalPodDD.size() >= 0)
            totPod = ht_totalPodDD.size();
        
        if(ht_readyPodDD != null && ht_readyPodDD.size() >= 0){
            actPod = ht_readyPodDD.size();
        }
        
        if(ht_notReadyPodDD != null && ht_notReadyPodDD.size() >= 0){
            notReadyPod = ht_notReadyPodDD.size();
        }
        
        ArrayList measures = new ArrayList();
        measures.add(new Double(totPod));
        measures.add(new Double(actPod));
        measures.add(new Double(notReadyPod));

		
        // One row without a name, in the order total, ready, not ready.
        addNewMeasure(measures);
		
		long selfElaspedTime = (System.currentTimeMillis() - stTime);
		AgentLogger.testLogger.debug("{}  computeMeasures()-selfElaspedTime:{}ms",logDispStr,selfElaspedTime);
    }

    public void freeTest() {
		
		ht_totalPodDD =  new Hashtable();
		ht_readyPodDD =  new Hashtable();
		ht_notReadyPodDD =  new Hashtable();
    }

	/**
	 * Maps each id whose Status has at least four tokens and a fourth token of weeks to the number
	 * in the third token; for "Exited (0) 3 weeks ago" that is 3.0. Each value in ht_pod must be a
	 * Hashtable.
	 */
	public Hashtable getStatusofContainers(Hashtable ht_pod){
		Hashtable alist = new Hashtable();
		Enumeration keyEnum = ht_pod.keys();
		while(keyEnum.hasMoreElements()){
			String contId = (String)keyEnum.nextElement();
			Hashtable ht_podData = (Hashtable)ht_pod.get(contId);
			
			double weeks = 0.0;
			if(ht_podData.containsKey("Status")){
			  String statusval = (String)ht_podData.get("Status");
			  StringTokenizer st = new StringTokenizer(statusval);
			  if(st.countTokens() >= 4){
					st.nextToken();
					st.nextToken();
					String wksVal = st.nextToken().trim();
					String unit = st.nextToken().toLowerCase().trim();
					try{
						weeks = Integer.parseInt(wksVal);
					}catch(Exception e){
						 if(statusval.toLowerCase().indexOf("about an hour ago")>= 0)
						   weeks = 1;
					}
					if(unit.equalsIgnoreCase("weeks"))
					   alist.put(contId,new Double(weeks));
			  }
			}
		}
		
		return alist;
	}
    /**
     * Runs one measurement cycle; the table passed in is not read.
     */
    public static void  main(String [] args){
        CorOSPodStatusTest cmt = new CorOSPodStatusTest(args);
        cmt.computeMeasures(new Hashtable());
    }
}
