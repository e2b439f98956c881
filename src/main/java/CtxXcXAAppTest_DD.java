/*
 * Writes one detail line for each process of a single command, using the tables the app test
 * filled, then uploads the lines. Number_of_processes_dd takes the command key from host and finds
 * that command's pids in userProcessDetailsHash. It reads each pid's fields from ddHash, passes
 * one formatted line per pid to addLine, and then calls uploadResults.
 */
import com.eg.EgLangInfo;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * EG test class file that contains the definition of DD methods.
 * Every DD method takes the same arguments; so, these are not documented in this file.
 */
public class CtxXcXAAppTest_DD extends EgTest_DD {

    /**
     * Holds the result of the latest uploadResults call; it is left unchanged when the upload
     * throws.
     */
    boolean uploadStatus = false;

    public CtxXcXAAppTest_DD(String uploadfile) {
        super(uploadfile);
    }

    ///////////////////////////////
    // DD METHODS ARE STARTED HERE
    ///////////////////////////////

    public void Number_of_processes_dd(String testId, String uploadStr, String filestartStr,
                                String metricID, String isexcel, String display, String host, 
                                String target, String groupTable, String mG, EgTest test) {

        // The cast requires the given test to be a CtxXcXAAppTest; any other type throws
        // ClassCastException.
        CtxXcXAAppTest appTest = (CtxXcXAAppTest) test;
        
        // Key of the measure, without its leading character
        String field1 = host.substring(1,host.length());
        
        // pre referencing all the necessary objects
        Hashtable sessionLastDetailsHash = appTest.ddHash; 
        // host must hold at least one character for the key above: a host of "xfirefox" looks up
        // "firefox".
        Hashtable userProcessDetailsHash = appTest.userProcessDetailsHash;
    	
        // Both early returns skip uploadResults, so nothing is uploaded for a command with no
        // pids.
        if((userProcessDetailsHash == null) || (userProcessDetailsHash.size() == 0))
        	return;
        
        // processList is ArrayList of PID's
        ArrayList processList = (ArrayList) userProcessDetailsHash.get(field1);
    	if(processList == null || processList.size() == 0)
    	{
    		return;
    	}

        String PID = "";
        String userName = "";
        double processID;
        double parentPID;
        // Only user, pid, parent pid, CPU and memory percentages and the argument text come from
        // ps; the other numbers stay -5.0 and the three text fields stay "-".
        double process_CPUUtil = -5.0;
        double process_MemUtil = -5.0;
        double process_Priority = -5.0;
        double process_Swapcount = -5.0;
        double process_PgflCount = -5.0;
        double process_PrvtMemUtil = -5.0;
        double process_WorkingSetSize = -5.0;
        double process_IOConsumption = -5.0;
        double process_IOBytes = -5.0;
        double process_IOReads = -5.0;
        double process_IOWrites = -5.0;
        String  signature = "-";
        String  digitalsigner = "-";
        String  verifystatus= "-";
        double process_CreationTime=-5.0;
        String cmd = null;
        
        String cpuPercentString; 
        String memPercentString; 
        
        int processListSize = processList.size();
    	// get the details of the processes
    	for( int j = 0; j < processListSize; j++ )
    	{
    		PID = (String) processList.get(j);
        	ArrayList processDetail = (ArrayList) sessionLastDetailsHash.get(PID);
        	
    		if(processDetail == null || processDetail.size() < 9) {
        		continue;
        	}
    		
    		userName = (String) processDetail.get(0);
    	 	// Pid and parent pid are written as doubles, so pid 1234 appears as 1234.0 in the
    	 	// line.
    	 	processID = EgLangInfo.getDoubleValue((String) processDetail.get(1));
    	 	parentPID = EgLangInfo.getDoubleValue((String) processDetail.get(2));
    	 
    	 	cpuPercentString = (String) processDetail.get(5);
    	 	memPercentString = (String) processDetail.get(6);
    	
    	 	process_CPUUtil = EgLangInfo.getDoubleValue(cpuPercentString);
    	 	process_MemUtil = EgLangInfo.getDoubleValue(memPercentString);
    	 	
    	 	// Index 8 is the joined argument text, not the command name at index 7.
    	 	cmd = (String) processDetail.get(8);
            
            // The field order is fixed and differs from the declaration order: priority comes just
            // before the command text, and I/O writes is last, after creation time.
            addLine(userName + fieldSep 
            		+ processID + fieldSep  
            		+ parentPID + fieldSep 
            		+ process_CPUUtil + fieldSep 
            		+ process_MemUtil + fieldSep 
            		+ process_PrvtMemUtil + fieldSep 
            		+ process_WorkingSetSize + fieldSep  
            		+ process_Swapcount + fieldSep 
            		+ process_PgflCount + fieldSep 
            		+ process_IOConsumption + fieldSep 
            		+ process_IOBytes + fieldSep 
            		+ process_IOReads + fieldSep 
            		+ process_Priority + fieldSep 
            		+ cmd + fieldSep 
            		+ signature + fieldSep 
            		+ digitalsigner + fieldSep 
            		+ verifystatus + fieldSep 
            		+ process_CreationTime + fieldSep 
            		+ process_IOWrites);
    	}
    	
    	try
  	  	{
    		// Runs once, after all lines of this command are added; an exception is logged and not
    		// rethrown.
    		uploadStatus = uploadResults(testId,uploadStr, metricID, isexcel,display, host, target, groupTable, mG);
	  	}
	    catch (Exception e){
	    	 logToErrorFile("Error","Exception while uploading");
	    }
    	
    }
}
