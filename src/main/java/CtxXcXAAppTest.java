/*
 * Collects, for each command name, how many processes it has and their summed CPU and memory
 * percentages, counting only processes owned by users who hold a session. computeMeasures first
 * runs the session query and keeps the domain-qualified users in sessionList. It then runs the ps
 * command and keeps only processes whose owner is in that list, filling ddHash (pid to its nine
 * fields) and userProcessDetailsHash (command name to pids). Last, it adds one measure row per
 * command name. The public tables are read by CtxXcXAAppTest_DD after a run, and freeTest resets
 * them between runs.
 */
import com.eg.EgLangInfo;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class CtxXcXAAppTest extends GenericTest {
	
	// This flag indicates whether to report users by domain name
    private boolean isReportByDomainName = false;
    
    // This flag indicates whether to report only active processes for users
    private boolean isShowOnlyActiveApps = false;

    /**
     * Reads three yes/true flags from the test parameters; the comparisons ignore case, so "YES"
     * or "True" also turn a flag on.
     */
    public CtxXcXAAppTest(String[] args) {
    		super(args);
        
        setMeasureCount(this.measureCount);
        this.isNewDynamicInfoTest = true;
        
        String paramValue = getValueForParam("Report_by_domain_name");
		
		if ( (paramValue != null) && ( 
				paramValue.equalsIgnoreCase("yes") || paramValue.equalsIgnoreCase("true") ) ) {
			isReportByDomainName = true;
		} else {
			isReportByDomainName = false;
		}
		// Unlike Report_by_domain_name, an absent parameter leaves this flag at its initial value
		// true rather than resetting it; field initializers run before this body.
		paramValue = getValueForParam("Show_all_desktop_processes");
		if(paramValue != null) {
			if(paramValue.equalsIgnoreCase("yes") || paramValue.equalsIgnoreCase("true")) {
				isShowAllDesktopProcesses = true;
			}
			else {
				isShowAllDesktopProcesses = false;
			}
		}
		paramValue = getValueForParam("Show_only_active_apps");
		if(paramValue != null) {
			if(paramValue.equalsIgnoreCase("yes") || paramValue.equalsIgnoreCase("true")) {
				isShowOnlyActiveApps = true;
			}
			else {
				isShowOnlyActiveApps = false;
			}
		}
    }
    
    // Additional variables
    public boolean allProcs = true;
    public boolean showPublishedDesktops = false; 
    public boolean isShowAllDesktopProcesses = true;
    
    private static String command = "ctxquery";
    /**
     * The full ps command handed to CtxAppHelper; its column order is the token order
     * setProcessDetails reads, so changing one means changing the other. user:50 gives the user
     * column a width of 50.
     */
    private static String command1 =  " ps -e -o user:50,pid,ppid,nlwp,sid,pcpu,pmem,comm,args";
    
    // An "ArrayList" to store the user of each session
    private ArrayList sessionList = new ArrayList();
        
    // A Hashtable mapping each pid to its process details (user, pid, ppid, nlwp, sid, pcpu, pmem, comm, args)
    public Hashtable ddHash = new Hashtable();
    
    // A Hashtable mapping each command name to the ArrayList of its pids
    public Hashtable userProcessDetailsHash = new Hashtable();
    
    /**
     * This method frees the memory after completion of the test.
     * It resets all the data structures.
     */
    @Override
    public void freeTest() {
        // Clear the session names ArrayList
        this.sessionList = new ArrayList();
        
        // Clear the process details hashtable
        this.userProcessDetailsHash = new Hashtable();
        
        // Clear the session details hashtable
        this.ddHash = new Hashtable();
    }

    /**
     * This method computes the metric values.
     *
     */
    @Override
    public void computeMeasures(Hashtable dynamicInfo) {
        //ctxquery command gives the sessions that are in place
        try {
        	// The session list must be built before the ps output is parsed, because
        	// setProcessDetails keeps only processes whose owner is in sessionList.
        	CtxXcXASessions sessionTest = new CtxXcXASessions();
        	sessionTest.execute();
        	
        	ArrayList lines = sessionTest.getLines();
        	
        	if ( (lines == null) || (lines.size() == 0) ) {
        		// An empty result at any of these checks ends the pass without adding any measure.
        		return;
        	}
        	
        	// Get the session details
            sessionList = getAllSessionDetails(lines);
            
            // Check whether there were any session details 
            if ( (sessionList == null) || (sessionList.size() == 0) ) {
            	return;
            }
            
        	CtxAppHelper ctx = new CtxAppHelper(command1);
        	ctx.execute();
        	
        	lines = ctx.getLines();
        	
        	if ( (lines == null) || (lines.size() == 0) ) {
        		return;
        	}
        	
        	// Get the process details
            setProcessDetails(lines);
            
            // Check whether there're any process details
            if ( (userProcessDetailsHash == null) || (userProcessDetailsHash.size() == 0) ) {
            	return;
            }
            
            // Compute the values and add them
            Enumeration e = userProcessDetailsHash.keys();
			
			double cpuPerString;
			double memString;
			
            while( e.hasMoreElements() ) {
            	cpuPerString = 0.0;
            	memString = 0.0;
            	
            	// cputime and privMem start at 0 for each command; the values set to -5.0 are
            	// never changed and go into the row as -5.0.
            	double cputime = 0.0;
            	double rssString = -5.0;
            	double ioconsumtion = -5.0;
            	double iobytes = -5.0;
            	double ioreads = -5.0;
            	double iowrites = -5.0;
            	double swapcount = -5.0;
            	double pagefaults = -5.0; 
            	double priority = -5.0;
            	double sesslength = -5.0;
            	double privMem = 0.0;
            	// Each key is a command name taken from the ps comm column, so one measure row is
            	// added per command.
            	String userName = (String) e.nextElement();
            	
            	ArrayList processList = (ArrayList) userProcessDetailsHash.get(userName);
            	
            	if(processList == null || processList.size() == 0)
            	{
            		continue;
            	}
            	
            	int processListSize = processList.size();
                
            	for( int i = 0; i < processListSize; i++ )
            	{
            		String pid = (String) processList.get(i);
            		cpuPerString = 0.0;
            		memString = 0.0;
            		rssString = -5.0;
            		ArrayList processDetail = (ArrayList) ddHash.get(pid);
            		
            		// A pid with no stored details adds nothing to the sums but still counts in
            		// processListSize, the first value of the row.
            		if((processDetail == null) || (processDetail.size() < 9)) {
            			continue;
            		}
            		
            		String cpuPercentString = (String) processDetail.get(5);
                	String memPercentString = (String) processDetail.get(6);
                	cpuPerString = EgLangInfo.getDoubleValue(cpuPercentString);
                	memString = EgLangInfo.getDoubleValue(memPercentString);
                	
                	// Only positive values are summed: for pids with pcpu 2.5, 0.0 and 1.5,
                	// cputime ends at 4.0.
                	if(cpuPerString > 0) {
                    	cputime = cputime + cpuPerString;
                	}
                	 if(memString > 0) {
                    	privMem = privMem + memString;
                     }
            	}
            	 
            	 // If processes should be shown for all the sessions or only active one's
                 if (isShowOnlyActiveApps && (processListSize <= 0)) {
                	 continue;
                 }
                 
                 // The row holds twelve values in this fixed order; only the first three (process
                 // count, summed CPU percent, summed memory percent) come from ps.
                 ArrayList vec = new ArrayList();
                 vec.add(new Double(processListSize));
                 vec.add(new Double(cputime));
                 vec.add(new Double(privMem));
                 vec.add(new Double(rssString));
                 vec.add(new Double(swapcount));
                 vec.add(new Double(ioconsumtion));
                 vec.add(new Double(iobytes));
                 vec.add(new Double(ioreads));
                 vec.add(new Double(iowrites));
                 vec.add(new Double(priority));
                 vec.add(new Double(pagefaults));
                 vec.add(new Double(sesslength));
                 
                 // Put the data into the main hashtable
                 addNewMeasure(userName, vec);
           }
        } 
        catch (Exception e) {
            // A failure ends the pass after printing the trace; measures added before it are not
            // withdrawn here.
            e.printStackTrace();
        }
    }
    
    // This function retrieves all the sessions on the machine and gets their details
    private ArrayList getAllSessionDetails(ArrayList lines) {
        // Returns the lowercased user of each session line that has at least nine tokens and whose
        // first token holds a backslash. The domain part is cut unless isReportByDomainName is
        // set, so CORP\User1 becomes user1. The header check runs before lowercasing and is
        // case-sensitive. A user with several sessions is listed once per session. On an
        // exception, the users gathered so far are returned.
        ArrayList users = new ArrayList();
        try{
             int lineSize = lines.size();
             for (int i = 0;i < lineSize; i++) {
                 String data = (String) lines.get(i);
                 if(!data.startsWith("USER NAME")) {
            		 data = data.toLowerCase();
	            	 StringTokenizer stz = new StringTokenizer(data);
	            	 int numTokens = stz.countTokens();
            		if(numTokens >= 9) {
            			 String username = stz.nextToken();
            			 int indexOfBackSlash = username.indexOf("\\");
                    	 
            			 // Only domain-qualified users are taken
                    	 if (indexOfBackSlash >= 0) {
                    		 if(!isReportByDomainName) {
                    			 username = username.substring(indexOfBackSlash + 1);
                    		 }
                    		 users.add(username);
                    	 }
            		}
                	
                }
             }
        }
        catch(Exception e) {
            e.printStackTrace();
       }
        return users;
    }

    /**
     * Parses ps output into ddHash and userProcessDetailsHash, adding to whatever they already
     * hold; only freeTest empties them.
     */
    private void setProcessDetails(ArrayList lines) {
        try{
                int lineSize = lines.size(); 
                for (int i = 0;i < lineSize; i++) {
                     String data = (String) lines.get(i);
                     if(data == null || data.trim().length() == 0)
                     {
                    	 continue;
                     }
                     data = data.trim();
                     
                     // The header line, which starts with "USER", is skipped.
                     if(data.startsWith("USER"))
                     {
                    	 continue;
                     }
                     
                     // Lowercasing comes after the header check, so that check is case-sensitive;
                     // comm and args are lowercased too, and comm becomes a table key.
                     data = data.toLowerCase();
            		 StringTokenizer stz = new StringTokenizer(data);
            		 int numTokens = stz.countTokens();
            		 
            		 if(numTokens >= 9) {
            			 String username = stz.nextToken();
            			 int indexOfBackSlash = username.indexOf("\\");
                    	 
            			 // Only domain-qualified users are taken
                    	 if (indexOfBackSlash >= 0) {
                    		 if(!isReportByDomainName) {
                    			 username = username.substring(indexOfBackSlash + 1);
                    		 }
                    	 
		            		 String pid = stz.nextToken();
		            		 String ppid = stz.nextToken();
		            		 String nlwp = stz.nextToken(); 
		            		 String sid = stz.nextToken(); 
		            		 String pcpu = stz.nextToken();
		            		 String pmem = stz.nextToken();
		            		 String comm = stz.nextToken();
		            		 String args = stz.nextToken();
		            		 while(stz.hasMoreTokens())
		            		 {
		            			 String nextToken = stz.nextToken();
		            			 args = args + " " + nextToken; 
		            		 }
		            		 ArrayList processDetails = new ArrayList();
		            		 processDetails.add(username);
		            		 processDetails.add(pid);
		            		 processDetails.add(ppid);
		            		 processDetails.add(nlwp);
		            		 processDetails.add(sid);
		            		 processDetails.add(pcpu);
		            		 processDetails.add(pmem);
		            		 processDetails.add(comm);
		            		 processDetails.add(args);
		            		 
		            		 // The owner was lowercased and stripped the same way as the session
		            		 // users, so the two compare directly. A pid seen twice is appended
		            		 // twice to its command's list, while ddHash keeps only its last
		            		 // details.
		            		 if(this.sessionList.contains(username)) {
		            			ArrayList userProcessList = 
		            					(ArrayList) userProcessDetailsHash.get(comm);
		            			if(userProcessList == null){
		            				userProcessList = new ArrayList();
		            			}
		            			userProcessList.add(pid);
		            			// The put is needed only for a new list; an existing list was
		            			// already changed in place.
		            			userProcessDetailsHash.put(comm, userProcessList);
		            			ddHash.put(pid, processDetails);
		            		 }
                    	 }
            		 }
                }
        }
        catch(Exception e) {
            	e.printStackTrace();
            }
    }
    
    /**
     * Runs one collection pass with an empty dynamic-info table and does not call freeTest.
     */
    public static void main(String args[]) {
        CtxXcXAAppTest appTest = new CtxXcXAAppTest(args);
        appTest.computeMeasures(new Hashtable());
    }
}
