/*
 * Measures operating-system processes that match configured patterns. The constructor parses
 * command-line flags, splits each -process value on '#' into name:pattern pairs, and sizes
 * parallel per-pair arrays. executeTest runs ps once and breaks each line into seven or more
 * fields. For every pattern that matches the command text, it adds to that pair's count, CPU and
 * memory totals and appends a separator-joined detail row to ddProcessHash under the pair's name.
 * It then writes count, CPU and average memory per name into the result set, and freeTest discards
 * the accumulated detail rows.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class OraProcessTest extends EgTest {
	private int listLength = 0;
	/**
	 * Running sums per name:pattern pair, indexed like names and patterns; executeTest zeroes them
	 * at the start of each run.
	 */
	private double cpuUtil[],memUtil[];
	private int countProcesses[];
	/**
	 * Raw name:pattern strings gathered from every -process argument before they are split into
	 * names and patterns.
	 */
	ArrayList list = new ArrayList();
	private String names[],patterns[];
	/**
	 * Column positions in the result set for count, CPU and memory, matching numOutputFields of 3.
	 */
	private static int countProcessesIndex=0;
	private static int cpuUtilIndex =1;
	private static int memUtilIndex =2;
	private int countProcess = 0;
    private String sidName;
   	/**
   	 * defValue is what a pair with no matching process reports in passive mode: -5 when passive,
   	 * otherwise 0.
   	 */
   	private  int defValue = 0, nProcs;
   	 public Hashtable ddProcessHash = new Hashtable();
   	 /**
   	  * fieldSep is shared by every instance and filled once from EgTesterInfo; sync0 is the lock
   	  * object for that one-time fill.
   	  */
   	 private static String fieldSep = new String ("");
   	 private static String sync0 = new String("x");
   	EgUtilities egutil =EgUtilities.createInstance();

	public static void main(String args[])
	{
		new OraProcessTest(args);
	}

	public OraProcessTest(String[] args) {
		super(args);
		numOutputFields=3;

		// Returning here leaves listLength at 0 and the arrays unset, so the loops in executeTest
		// that walk them run zero times.
		if (args.length < 8) {
			System.err.println("Usage: OraProcessTest -host <host> -port <portNo> -sid sid -process <name:pattern> ");
			return;
		}

		// Each flag consumes the following argument; ++i both moves to the value and checks that
		// one exists. Unrecognised arguments are ignored.
		for (int i = 0; i < args.length; i++) {
			if (args[i].equalsIgnoreCase("-host")) {
				if (++i >= args.length) {
					System.err.println("Usage: OraProcessTest -host <host> -port <portNo> -sid sid -process <name:pattern> ");
					return;
				}
				targetHost = new String(args[i]);
			} else if (args[i].equalsIgnoreCase("-port")) {
				if (++i >= args.length) {
					System.err.println("Usage: OraProcessTest -host <host> -port <portNo> -sid sid -process <name:pattern> ");
					return;
				}
				portNo = new String(args[i]);
			} else if (args[i].equalsIgnoreCase("-sid") ||
					   args[i].equalsIgnoreCase("-info")) {
			    if (++i >= args.length) {
					System.err.println("Usage: OraProcessTest -host <host> -port <portNo> -sid sid -process <name:pattern> ");
					return;
				}
				sidName = new String(args[i]);
				sid=sidName;
			}  
				else if (args[i].equalsIgnoreCase("-process")) {
				if (++i >= args.length) {
					System.err.println("Usage: OraProcessTest -host <host> -port <portNo> -sid sid -process <name:pattern> ");
					return;
				}
				// One -process value may carry several pairs separated by '#', e.g.
				// "lsnr:*tnslsnr*#pmon:*pmon*" adds two entries; repeated -process flags append
				// further entries.
				StringTokenizer pt = new StringTokenizer(args[i],"#");
				int num = pt.countTokens();
				for (int j=0; j<num;j++) {
					list.add(pt.nextToken());
				}
			}
			
		}

        listLength = list.size();
		names = new String[listLength];
		patterns = new String[listLength];

		countProcesses = new int[listLength];
		cpuUtil = new double[listLength];
		memUtil = new double[listLength];

		for (int i=0; i < listLength;i++) {
			// Each entry needs a name and a pattern separated by ':'; without ':' the second
			// nextToken throws NoSuchElementException, and with "a:b:c" the pattern is only "b".
			StringTokenizer st = new StringTokenizer((String)list.get(i),":");
			names[i] = new String(st.nextToken());
			patterns[i] = new String(st.nextToken());
		}

         if(isPassive) {
          defValue = -5;
        }
        else { 
         defValue = 0;
        }   

         if(fieldSep.length() == 0)  {
            synchronized(sync0) {
                // The second length check inside the lock stops two constructors racing past the
                // first check from both fetching the separator.
                if(fieldSep.length() == 0)  {
                    fieldSep =  new EgTesterInfo("agent").getDDSeparator1();
                }            }
        }
    egutil =egutil.createInstance();
	}


    public boolean executeTest() {

		initTest();

		// In agentless mode no ps is run; the test only flags itself as a dynamic-info test and
		// reports success.
		if(meAgentless)	{
            isDynamicInfoTest = true;
		    return true;
        }
		for (int i=0; i< listLength;i++) {
			countProcesses[i] = 0;
			cpuUtil[i] = 0;
			memUtil[i] = 0;
		}
        // The -o column order fixes the token order parsed below: pid, ppid, stime, etime, pcpu,
        // pmem, then the command and its arguments.
        String cmd = "ps -e -o pid,ppid,stime,etime,pcpu,pmem,args";
		
		try {
			int nProcs = com.eg.EgInstallInfo.getNumProcessors();
          ArrayList aListCmdOut = new ArrayList(); 
          aListCmdOut = egutil.getExecOutputLines(cmd);
           System.out.println(entity + ":aListCmdOut::"+aListCmdOut);
          // ArrayList [0] is the stdout and [1] is stderr
           if(aListCmdOut !=null && aListCmdOut.size()==2) {
              ArrayList aout = (ArrayList)aListCmdOut.get(0);
              ArrayList aerr = (ArrayList)aListCmdOut.get(1);
              System.out.println(entity + ":aout::"+aout);
              System.out.println(entity + ":aerr::"+aerr);
              String line ="";
              String pid =""; 
              String ppid =""; 
              String stime =""; 
              String etime =""; 
              String pcpu =""; 
              String pmem = ""; 
              String memVal = "";
              String cmdString  = "";
              StringTokenizer fieldTok =null;
              int itemCount=7;

    
              for(int ll=0; ll<aout.size(); ll++) {
                 line =(String)aout.get(ll);
                 fieldTok = new StringTokenizer(line);  
                  
                // Lines with fewer than seven whitespace-separated tokens are skipped.
                if(fieldTok.countTokens() >= itemCount) {
						pid = new String(fieldTok.nextToken());
						ppid = new String(fieldTok.nextToken());
						stime = new String(fieldTok.nextToken());
						etime = new String(fieldTok.nextToken());
						pcpu = new String(fieldTok.nextToken());
                        pmem = new String(fieldTok.nextToken());
						cmdString = new String(fieldTok.nextToken());  
  
                  // The command text may contain spaces, so the remaining tokens are rejoined with
                  // single spaces; runs of spaces collapse to one.
                  while(fieldTok.hasMoreTokens()) {
					cmdString = cmdString + " " + fieldTok.nextToken();
					}
					
						// One process line can match several patterns and is then counted under
						// each of those names.
						for(int kk=0; kk<listLength; kk++) {
							if (patternMatch(cmdString,patterns[kk]))	{

                            double tmpCpuVal=0;
                            double tmpMemVal=0;
                            memVal = pmem;
                                // A parse failure is logged and leaves 0, so the process is still
                                // counted but adds nothing to the CPU or memory sum.
                                try {
                                    tmpCpuVal = Double.parseDouble(pcpu);
                                }catch(Exception e){
                                    errorMsg = "OraProcessTest parsing CPU " +
                                    " pcpu is "+pcpu  + " line "+ line ;
                                        logToErrorFile("ERROR",entity,errorMsg);
                                 }
                                 
                                try {
                                    tmpMemVal = Double.parseDouble(pmem);
                                }catch(Exception e){
                                    errorMsg = "OraProcessTest parsing MEMORY " +
                                    " memVal is "+memVal + " line "+ line ;
                                        logToErrorFile("ERROR",entity,errorMsg);
                                 }
                                 countProcesses[kk]++;
                                 cpuUtil[kk] = cpuUtil[kk] + tmpCpuVal;
                                 memUtil[kk] = memUtil[kk] + tmpMemVal;
                                 
                                 
								 // The CPU value in the detail row is per processor, e.g. 150 on 4
								 // processors becomes "37.5"; placeholder text is shown as "-".
								 if(pcpu ==null ||pcpu.length() ==0 || pcpu.equalsIgnoreCase("null") ||pcpu.equalsIgnoreCase("unknown")|| pcpu.equalsIgnoreCase("?")) {
									 pcpu = "-";
									 }
								 else  {
									 pcpu = tmpCpuVal/nProcs+"";
									 }
								 
                                 String ErrMessage ="";
  
                               
                                 // Empty or placeholder fields are replaced with "-" so every
                                 // detail row keeps seven non-empty fields.
                                 if(ppid==null||ppid.length() ==0 || ppid.equalsIgnoreCase("null")||ppid.equalsIgnoreCase("unknown") || ppid.equalsIgnoreCase("?") ) {
                                     
                                    ppid = "-";
                                  }
                                  if(stime==null||stime.length() ==0 || stime.equalsIgnoreCase("null")||stime.equalsIgnoreCase("unknown") || stime.equalsIgnoreCase("?") ) {
                                    stime = "-";
                                  }
								  if(etime==null||etime.length() ==0 || etime.equalsIgnoreCase("null")||etime.equalsIgnoreCase("unknown") || etime.equalsIgnoreCase("?") ) {
                                    etime = "-";
                                  }
								  
								  if(pid ==null ||pid.length() ==0 || pid.equalsIgnoreCase("null")||pid.equalsIgnoreCase("unknown") || pid.equalsIgnoreCase("?")) {
									  pid = "-";
									  }
								  if(pmem ==null ||pmem.length() ==0 || pmem.equalsIgnoreCase("null")||pmem.equalsIgnoreCase("unknown") || pmem.equalsIgnoreCase("?")) {
									  pmem = "-";
									  }
                                  if(cmdString ==null ||cmdString.length() ==0 || cmdString.equalsIgnoreCase("null")||cmdString.equalsIgnoreCase("unknown") || cmdString.equalsIgnoreCase("?")) {
                                    cmdString = "-";
                                  }
                                 // Detail row fields keep the ps column order, joined by the
                                 // shared separator.
                                 String keyVal = pid +fieldSep+ppid+fieldSep+stime+fieldSep+etime+fieldSep+pcpu+fieldSep+pmem+fieldSep+cmdString; 
                                 
                                  // Both branches end with a list under names[kk]: an existing
                                  // list gets the row appended, otherwise a new one-element list
                                  // is stored.
                                  if(ddProcessHash !=null && ddProcessHash.size() > 0) {
                                if(ddProcessHash.containsKey(names[kk])) {
                                  ArrayList aListValue  = (ArrayList)ddProcessHash.get(names[kk]);    
                                    aListValue.add(keyVal);

                                    ddProcessHash.put(names[kk],aListValue);
                                 }
                                else {			
                                    ArrayList aList = new ArrayList();   
                                    aList.add(keyVal);
                                    ddProcessHash.put(names[kk],aList);
                                 }
                             }
                            else {  
                            ArrayList aList = new ArrayList();
				            aList.add(keyVal);
                        	ddProcessHash.put(names[kk],aList);
                            }
									
								}
							}
		 				}
                           
					}

				}
					
				       
			
			for (int j=0;j < listLength; j++) {
			    // Result key joins siteName, the SID and the pair name with the inherited
			    // separators.
			    String key = siteName+ siteAndInfoSeparator+sidName+ infoFieldSeparator+names[j];
					
				// Passive mode with no matching process reports defValue (-5) in all three
				// columns.
				if (isPassive && countProcesses[j] == 0) {
					addValueToResultSet(key,countProcessesIndex,defValue);
					addValueToResultSet(key,cpuUtilIndex,defValue);
					addValueToResultSet(key,memUtilIndex,defValue);
				} else {
				    if(cpuUtil[j] > 0) {
                        cpuUtil[j]= cpuUtil[j]/nProcs;
                    }
                    if(cpuUtil[j] > 100) {
                        cpuUtil[j]=100;
                    }
					// Outside passive mode a pair with no match reports count 0 with CPU and
					// memory -5.
					if(countProcesses[j] == 0) {
						cpuUtil[j]=-5;
						memUtil[j]=-5;										
                   }

					addValueToResultSet(key,countProcessesIndex,countProcesses[j]);
					addValueToResultSet(key,cpuUtilIndex,cpuUtil[j]);
					// Memory is reported as the average per process, unlike CPU; e.g. 2.0, 1.0 and
					// 3.0 over three processes give 2.0.
					double memAverage = memUtil[j];
					if (countProcesses[j] > 0 && memAverage > 0) {
						memAverage /= countProcesses[j];
					}
					addValueToResultSet(key,memUtilIndex,memAverage);
								
				}
				}
				updateAllResultSets();

				return true;
		}
			catch (Exception e) {
				errorMsg=new String("I/O exception while executing  OraProcessTest");
				updateAllResultSets();
				return false;
			}
      
		}


	/**
	 * Matching is delegated entirely to the inherited isPatternMatch.
	 */
	private boolean patternMatch(String src,String pattern){

        return isPatternMatch(src, pattern);
	}

     /**
      * Replacing the table drops detail rows that executeTest otherwise keeps accumulating across
      * runs.
      */
     public void freeTest() {
    ddProcessHash = new Hashtable();
    }
}
