/*
 * Builds per-pod resource measures for container workloads and keeps per-container breakdowns for
 * detailed diagnosis. computeMeasures pulls from helper the map of pod to container ids, the
 * container id names, the per-container metric strings and the pod metadata. For each pod it then
 * sums CPU, memory, disk and inode values and hands one measure row per pod display name to
 * addNewMeasure. The five ht_DD tables are rebuilt on each computeMeasures call and are read by
 * the diagnosis class through the same test instance, so they hold only the latest run until
 * freeTest replaces them. The value -5.0 marks a total that has no readable input yet.
 */
import com.eg.AgentLogger;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
* Title:        CorOSPodPerfTest

*/
class CorOSPodPerfTest extends CoreOSBase {

   /**
    * Pod display name to the list of namespace~!~container name~!~container id keys for that pod's
    * named containers.
    */
   Hashtable ht_DDCont = new Hashtable();
   /**
    * Pod display name to a table of container key to raw CPU string; the memory, disk and inode
    * tables below have the same shape and hold their own raw strings.
    */
   Hashtable ht_DDCPU = new Hashtable();
   Hashtable ht_DDMem =  new Hashtable();
   Hashtable ht_DDDisk =  new Hashtable();
   Hashtable ht_DDiNode =  new Hashtable();
   /**
    * Process count from helper, used to divide CPU values when it is above 1; it keeps its last
    * value when helper returns null.
    */
   double processCount = 0.0;


  public CorOSPodPerfTest(String[] args) {
    super(args);
    needAgentlessDD = true;
    setMeasureCount(measureCount);
  }

   public void computeMeasures(java.util.Hashtable ht) {
	   // Nothing is measured when no pod has containers, and because of the early return the
	   // previous ht_DD tables stay in place.
	   Hashtable ht_podCont    = helper.getPodContainers();

       if(ht_podCont == null || ht_podCont.size() == 0){
    	   System.out.println(reportingName+ " [CorOSPodPerfTest] pod data is empty so return..");
           return;
       }

       Hashtable ht_container = getContainerPerfMetrics();
       Hashtable ht_contIdWithName   = helper.getContainerIdNameMap();
       Hashtable ht_poddata      = helper.getAllPodsData();

        if(AgentLogger.testLogger.isTraceEnabled()){
        	String logDispStr = "{}";
        	AgentLogger.testLogger.trace("{} ht_container : {}",logDispStr,ht_container);
        	AgentLogger.testLogger.trace("{} ht_contIdWithName : {}",logDispStr,ht_contIdWithName);
        	AgentLogger.testLogger.trace("{} ht_podCont : {}",logDispStr,ht_podCont);
        	AgentLogger.testLogger.trace("{} ht_poddata : {}",logDispStr,ht_poddata);
        }
       
        Double pCount = (Double)helper.getProcessCount();
        if(pCount != null)processCount =(double) pCount.doubleValue();
       
       // Tables are replaced rather than cleared, so any holder of the old table references still
       // sees the previous run.
       ht_DDCont = new Hashtable();
       ht_DDCPU = new Hashtable();
       ht_DDMem = new Hashtable();
       ht_DDDisk = new Hashtable();
       ht_DDiNode = new Hashtable();
       
       Enumeration keyEn = ht_podCont.keys();
       while(keyEn.hasMoreElements()){
    	   String podName = (String)keyEn.nextElement();
    	   ArrayList contIdAr_pod = (ArrayList)ht_podCont.get(podName);

           if(contIdAr_pod == null && contIdAr_pod.size() == 0) continue;
           
           ArrayList containers = new ArrayList();
           
    	   Hashtable ht_cpu = new Hashtable();
    	   Hashtable ht_mem = new Hashtable();
    	   Hashtable ht_ch = new Hashtable();
    	   Hashtable ht_io = new Hashtable();
           
           // Totals start at -5.0 so that a pod with no parsable value for a resource reports -5.0
           // instead of 0.
           double CPUTot = -5.0;
           double memTot = -5.0;
           double diskTot = -5.0;
           double inodeTot = -5.0;
           double ioTot = -5.0;
           // contCount counts every id in the pod's list, including ids skipped below for being
           // empty or having no metrics.
           double contCount = contIdAr_pod.size();
           String podDispName  = "";
           String namespace  = "-";
           
           if(ht_poddata != null && ht_poddata.containsKey(podName))
           {
                   Hashtable ht_podmeta = (Hashtable)ht_poddata.get(podName);
                   if(ht_podmeta != null){
                     if(ht_podmeta.containsKey("NAME"))
                         podDispName = (String)ht_podmeta.get("NAME");
                     if(ht_podmeta.containsKey("NAMESPACE"))
                         namespace = (String)ht_podmeta.get("NAMESPACE");
                   }
           }
           
           // Pods with no NAME in the pod data are skipped entirely, since the display name is the
           // key for the measures and for every ht_DD table.
           if(podDispName == null || podDispName.length() == 0)continue;
           
           for(int i=0;i<contCount;i++){
               String contId = (String)contIdAr_pod.get(i);
               
               if(contId == null || contId.length() == 0)continue; 
               
               String contName ="";
               String tmpKey = "";
               
               if(ht_contIdWithName != null && ht_contIdWithName.containsKey(contId)){
                   contName = (String)ht_contIdWithName.get(contId);
                   // Containers with no name mapping keep tmpKey empty, so their metric strings
                   // below are stored under the empty key and each one replaces the previous one.
                   tmpKey = namespace+"~!~"+contName+"~!~"+contId;
                   containers.add(tmpKey);
               }
               
               if(ht_container == null || !ht_container.containsKey(contId))continue;
               
               Hashtable ht_tmp = (Hashtable)ht_container.get(contId);
               
               if(ht_tmp == null || ht_tmp.size() == 0)continue;
               
               if(ht_tmp.containsKey("CPU")){
                 String cpu = (String)ht_tmp.get("CPU");
                 // Inside getTotalVal, CPU is divided by processCount when that count exceeds 1,
                 // while the raw string is stored for the diagnosis view, which divides from the
                 // raw value itself.
                 CPUTot = getTotalVal(CPUTot,cpu,"cpu");
                 ht_cpu.put(tmpKey,cpu);
               }
               
               
               if(ht_tmp.containsKey("Memory")){
                 String mem = (String)ht_tmp.get("Memory");
                 // Memory and disk strings are converted to MB before summing; for example a total
                 // of -5.0 with "512kb" gives 0.5, and then adding "1gb" gives 1024.5.
                 memTot = getSizeInMB(memTot,mem);
                 ht_mem.put(tmpKey,mem);
               }
               
               if(ht_tmp.containsKey("Disk")){
                 String sk = (String)ht_tmp.get("Disk");
                 diskTot = getSizeInMB(diskTot,sk);
                 ht_ch.put(tmpKey,sk);
               }
               
               if(ht_tmp.containsKey("Inodes")){
                 String sk = (String)ht_tmp.get("Inodes");
                 inodeTot = getTotalVal(inodeTot,sk,"inodes");
                 ht_io.put(tmpKey,sk);
               }
           }
           
           
           
           if(containers != null && containers.size() > 0)ht_DDCont.put(podDispName,containers);
           
           if(ht_cpu != null && ht_cpu.size() > 0)ht_DDCPU.put(podDispName,ht_cpu);
           if(ht_mem != null && ht_mem.size() > 0)ht_DDMem.put(podDispName,ht_mem);
           if(ht_ch != null && ht_ch.size() > 0)ht_DDDisk.put(podDispName,ht_ch);

           if(ht_io != null && ht_io.size() > 0)ht_DDiNode.put(podDispName,ht_io);

           
           ArrayList measures = new ArrayList();
           measures.add(new Double(contCount));
           measures.add(new Double(CPUTot));
           measures.add(new Double(memTot));
           measures.add(new Double(diskTot));
           measures.add(new Double(inodeTot));
           // Measure order is container count, CPU, memory in MB, disk in MB and inodes, with one
           // row per pod display name.
           addNewMeasure(podDispName,measures);
       }
   }


   /**
    * Replaces the diagnosis tables with empty ones; computeMeasures rebuilds them on its next run.
    */
   public void freeTest() {
       ht_DDCont =  new Hashtable();
       ht_DDCPU =  new Hashtable();
       ht_DDMem =  new Hashtable();
       ht_DDDisk =  new Hashtable();
       ht_DDiNode = new Hashtable();
   }

    // Parses a size string with a gb/mb/kb/b unit into MB and adds it to currVal when currVal is set.
    public static double getSizeInMB(double currVal,String rawStr){
        // -5.0 is kept when the string is null or its number fails to parse; a string without any
        // b, kb, mb or gb makes substring get index -1 and throw, and the outer catch absorbs
        // that.
        double retVal = -5.0;

        try{

            if(rawStr != null){
              rawStr = rawStr.trim().toLowerCase();
              // gb and mb are tried before the bare b because both contain b; "2gb" finds gb at
              // index 1, which gives number "2" and unit gb and so 2048 MB.
              int ptr = rawStr.indexOf("gb");
              if(ptr <= -1)
                ptr = rawStr.indexOf("mb");
              if(ptr <= -1){
                ptr = rawStr.indexOf("kb");
              }
              if(ptr <= -1){
                ptr = rawStr.indexOf("b");
              }

              String tmp = null;
              String unit = null;

              tmp = rawStr.substring(0,ptr);
              unit = rawStr.substring(ptr,rawStr.length()).trim();

              try{
                  retVal = Double.parseDouble(tmp);
              }catch(Exception e){e.printStackTrace();}

              // A unit of mb passes through unchanged; "3072b" becomes 3072 / 1048576, about
              // 0.0029 MB.
              if(retVal >= 0){
                if(unit.equalsIgnoreCase("b")){
                  retVal = (retVal / (1024 * 1024));
                }
                if(unit.equalsIgnoreCase("kb")){
                  retVal = (retVal / 1024);
                }
                if(unit.equalsIgnoreCase("gb")){
                  retVal = (retVal * 1024);
                }
              }
            }
        }catch(Exception e){

        }
        // With a running total of 0 or more, a failed parse adds nothing; with currVal below 0 the
        // parsed value alone is returned and starts the total.
        if(currVal >= 0)
            retVal = (retVal >= 0) ? currVal + retVal : currVal;

        return retVal;
    }


   /**
    * Adds rawVal to a running total that uses a negative value as unset: a total of -5.0 with
    * "200" and processCount 4 gives 50, then "100" gives 75; unparsable or negative input returns
    * currVal unchanged.
    */
   private double getTotalVal(double currVal,String rawVal,String rescType){
        double crVal = -5.0;
        try{
            crVal = Double.parseDouble(rawVal);

            if(processCount > 1  &&  rescType.equalsIgnoreCase("cpu") && crVal >= 0)
              crVal = (crVal / processCount);
            
            if(crVal >= 0)
            {
                if(currVal >= 0)
                    currVal += crVal;
                else
                    currVal = crVal;
            }
        }catch(Exception e){}
        return currVal;
    }

   /**
    * Runs one measurement cycle with the given arguments; computeMeasures does not read the table
    * passed in.
    */
   public static void main(String[] args) {
    CorOSPodPerfTest cmt = new CorOSPodPerfTest(args);
	cmt.computeMeasures(new Hashtable());
    }
}
