/*
 * Serves detailed diagnosis for the pod performance test by turning the per-pod tables filled by
 * CorOSPodPerfTest into lines and uploading them. Each of the five Pod_*_dd methods follows the
 * same sequence: cast the passed test to CorOSPodPerfTest, derive the pod display name from
 * categoryIds, fetch that pod's entry from the matching ht_DD table, call addLine for each
 * formatted line, then call uploadResults. The CPU, memory, disk and inode views go through
 * getSortedValue, which converts values to comparable numbers and orders containers from highest
 * to lowest. The container view emits the stored keys in the order they were stored.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
* Title:        CorOSPodPerfTest_DD
*/
class CorOSPodPerfTest_DD extends EgTest_DD {

   /**
    * Result of the last uploadResults call made by any of the diagnosis methods.
    */
   boolean uploadStatus = false;

   /* Constructors */
   public CorOSPodPerfTest_DD(String serverName) {
      super(serverName);
   }

   /**
    * Lists every container key namespace~!~name~!~id recorded for the pod, in the order
    * computeMeasures added them.
    */
   public void Pod_container_dd(String serverName, String domainName, String testName, String instanceName, String statisticName, String categoryNames, String categoryIds, String logDisplayStr,  String categoryDetails, String periodName, EgTest eot) {
        try{
                CorOSPodPerfTest CMT = (CorOSPodPerfTest)eot;
                // Dropping the first character of categoryIds gives the pod display name used as
                // the key by computeMeasures; an empty categoryIds throws here, and the first
                // catch absorbs that before the upload still runs.
                String podName = (categoryIds.substring(1)).trim();

                ArrayList readValuesForCurrMR = (ArrayList)CMT.ht_DDCont.get(podName);
                // Returning inside the try leaves the whole method, so a pod with no recorded
                // containers uploads nothing.
                if(readValuesForCurrMR == null || readValuesForCurrMR.size() == 0)return;

                if(readValuesForCurrMR != null && readValuesForCurrMR.size() > 0){
                    for(int i=0;i<readValuesForCurrMR.size();i++){
                        String line = (String)readValuesForCurrMR.get(i);
                        addLine(line);
                    }
                }
        }
        catch(Exception e){e.printStackTrace();}
        try{
        // The upload runs in its own try so that a failure while building lines does not stop it,
        // and an upload failure is written to the error file.
        uploadStatus = uploadResults(serverName, domainName, instanceName, statisticName, categoryNames, categoryIds, logDisplayStr, categoryDetails, periodName);

        if (uploadStatus) {
        }

        }catch(Exception e){
            e.printStackTrace();
            logToErrorFile("Error","Exception while uploading CorOSPodPerfTest");
        }
   }

   public void Pod_cpu_dd(String serverName, String domainName, String testName, String instanceName, String statisticName, String categoryNames, String categoryIds, String logDisplayStr,  String categoryDetails, String periodName, EgTest eot) {
        try{
                CorOSPodPerfTest CMT = (CorOSPodPerfTest)eot;
                String podName = (categoryIds.substring(1)).trim();

                Hashtable ht_podcpu = (Hashtable)CMT.ht_DDCPU.get(podName);
                // The raw CPU strings were stored undivided, so the process count is passed on and
                // getSortedValue divides each value by it when it exceeds 1.
                double processCount = CMT.processCount;

                if(ht_podcpu == null || ht_podcpu.size() == 0)return;

             ArrayList readValuesForCurrMR = getSortedValue(ht_podcpu,"cpu",processCount);

             if(readValuesForCurrMR != null && readValuesForCurrMR.size() > 0){
                 for(int i=0;i<readValuesForCurrMR.size();i++){
                     String line = (String)readValuesForCurrMR.get(i);
                     addLine(line);
                 }
             }

        }catch(Exception e){e.printStackTrace();}
        try{
        uploadStatus = uploadResults(serverName, domainName, instanceName, statisticName, categoryNames, categoryIds, logDisplayStr, categoryDetails, periodName);

        if (uploadStatus) {
        }

        }catch(Exception e){
            e.printStackTrace();
            logToErrorFile("Error","Exception while uploading CorOSPodPerfTest");
        }
   }


   public void Pod_memory_dd(String serverName, String domainName, String testName, String instanceName, String statisticName, String categoryNames, String categoryIds, String logDisplayStr,  String categoryDetails, String periodName, EgTest eot) {
        try{
                CorOSPodPerfTest CMT = (CorOSPodPerfTest)eot;
                String podName = (categoryIds.substring(1)).trim();

                Hashtable ht_podmem = (Hashtable)CMT.ht_DDMem.get(podName);
                if(ht_podmem == null || ht_podmem.size() == 0)return;

                // Memory strings are converted to MB by getSizeInMB; the process count of 0 means
                // no division takes place.
                ArrayList alist = getSortedValue(ht_podmem,"memory",0);

                String line = "";

                if(alist != null && alist.size() > 0){
                    for(int i=0;i<alist.size();i++){
                        line = (String)alist.get(i);
                        addLine(line);
                    }
                }

        }catch(Exception e){e.printStackTrace();}
        try{
        uploadStatus = uploadResults(serverName, domainName, instanceName, statisticName, categoryNames, categoryIds, logDisplayStr, categoryDetails, periodName);

        if (uploadStatus) {
        }

        }catch(Exception e){
            e.printStackTrace();
            logToErrorFile("Error","Exception while uploading CorOSPodPerfTest");
        }
   }


   public void Pod_disk_dd(String serverName, String domainName, String testName, String instanceName, String statisticName, String categoryNames, String categoryIds, String logDisplayStr,  String categoryDetails, String periodName, EgTest eot) {
        try{
                CorOSPodPerfTest CMT = (CorOSPodPerfTest)eot;
                String podName = (categoryIds.substring(1)).trim();

                Hashtable ht_poddisk = (Hashtable)CMT.ht_DDDisk.get(podName);
                
                if(ht_poddisk == null || ht_poddisk.size() == 0)return;

                // Disk strings take the same path as memory and are converted to MB by
                // getSizeInMB.
                ArrayList alist = getSortedValue(ht_poddisk,"disk",0);

                String line = "";
                
                if(alist != null && alist.size() > 0){
                    for(int i=0;i<alist.size();i++){
                        line = (String)alist.get(i);
                        addLine(line);
                    }
                }

        }catch(Exception e){e.printStackTrace();}
        try{
        uploadStatus = uploadResults(serverName, domainName, instanceName, statisticName, categoryNames, categoryIds, logDisplayStr, categoryDetails, periodName);

        if (uploadStatus) {
        }

        }catch(Exception e){
            e.printStackTrace();
            logToErrorFile("Error","Exception while uploading CorOSPodPerfTest");
        }
   }


   public void Pod_inode_dd(String serverName, String domainName, String testName, String instanceName, String statisticName, String categoryNames, String categoryIds, String logDisplayStr,  String categoryDetails, String periodName, EgTest eot) {
        try{
                CorOSPodPerfTest CMT = (CorOSPodPerfTest)eot;
                String podName = (categoryIds.substring(1)).trim();

                Hashtable ht_podinode = (Hashtable)CMT.ht_DDiNode.get(podName);

                if(ht_podinode == null || ht_podinode.size() == 0)return;

                // Inode counts are parsed as plain numbers and are never divided.
                ArrayList alist = getSortedValue(ht_podinode,"inode",0);

                String line = "";

                if(alist != null && alist.size() > 0){
                    for(int i=0;i<alist.size();i++){
                        line = (String)alist.get(i);
                        addLine(line);
                    }
                }

        }catch(Exception e){e.printStackTrace();}
        try{
        uploadStatus = uploadResults(serverName, domainName, instanceName, statisticName, categoryNames, categoryIds, logDisplayStr, categoryDetails, periodName);

        if (uploadStatus) {
        }

        }catch(Exception e){
            e.printStackTrace();
            logToErrorFile("Error","Exception while uploading CorOSPodPerfTest");
        }
   }

	/**
	 * Returns null for an empty table; otherwise it returns lines made of container key plus
	 * fieldSep plus value, largest value first, and leaves out values of 0 or below.
	 */
	private ArrayList getSortedValue(Hashtable htContMetrics,String type,double processCount){
		ArrayList alist = new ArrayList();
		if(htContMetrics == null || htContMetrics.size() == 0) return null;
		try{
			 int size = htContMetrics.size();
			 // Arrays are sized for every entry, so slots for skipped entries stay at value 0 with
			 // a null name until the sort and the final filter deal with them.
			 double []arr = new double[size];
    		 String []contnames = new String[size];
    		 
    		 Enumeration en = htContMetrics.keys();
    		 String containname = "";
    		 String value = "";
    		 int j=0;
    		 while(en.hasMoreElements()){
    			containname = (String)en.nextElement();
    			value = (String)htContMetrics.get(containname);
    			if(value == null || value.length() == 0)continue;
    			try{
    				double memval = 0.0;
    				// CPU and inode strings are parsed directly; other types go through
    				// getSizeInMB with a starting total of 0, so an unparsable size comes back as
    				// 0 and is later filtered out.
    				if(type.equalsIgnoreCase("cpu") || type.equalsIgnoreCase("inode"))
                      memval = Double.parseDouble(value);
                    else
                        memval = CorOSPodPerfTest.getSizeInMB(0.0,value);
                          
    		        // Example: a cpu value of "300" with processCount 3 becomes 100.
    		        if(memval > 0 && type.equalsIgnoreCase("cpu") && processCount > 1)
                           memval = (memval / processCount);
                        
                    arr[j] = memval;
                    contnames[j] = containname;
                    j++; 
    			}catch(Exception e){continue;}
    		 }
    		 
    		// sort values in descending order, keeping names aligned
    		double tmpval = -1.0;
    		String tmpstr = "";
    		// Pairwise exchange sort in descending order that swaps names together with values so
    		// each name stays paired with its value; for 5, 20, 10 the order becomes 20, 10, 5.
    		for(int i=0;i<arr.length;i++){
    			for(int k=i+1;k<arr.length;k++){
    				if(arr[i] < arr[k]){
    				tmpstr = contnames[i];
    				contnames[i] = contnames[k];
    			    contnames[k] = tmpstr;
    			    tmpval = arr[i];
    				arr[i] = arr[k];
    				arr[k] = tmpval;
    				}
    			}
    		}

    		tmpstr = "";
    		for(int i=0;i<arr.length;i++){
    			// Zero or negative values, including the unused slots, produce no line.
    			if(arr[i] <= 0) continue;
    			String ln = contnames[i]+fieldSep+arr[i];
    			alist.add(ln);
    		}
				
				
		}catch(Exception e){}
		return alist;
	}

    /**
     * Prints a fixed message and does nothing else.
     */
    public static void  main(String [] args){
      System.out.println("Hello World!");
   }
}
