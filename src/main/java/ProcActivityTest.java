/*
 * Tracks, for each configured process name, how many running processes match its pattern and how
 * many appeared or vanished since the previous run. It also reports their total resident and
 * virtual memory in megabytes. The constructor parses -host, -port, -wide, a '|'-separated
 * -process list of name:pattern pairs and an optional '#'-separated -user list. executeTest runs
 * ps and matches each line against every pattern. It diffs the matched PIDs against those kept in
 * oldprocs from the last call and writes five values per name into the result set.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class ProcActivityTest extends EgTest 
{
	private EgUtilities egutil = EgUtilities.createInstance();
	
	private String []names;
	private String []patterns;
	/**
	 * Result-set column for the process count; the other four columns are written with the literal
	 * indexes 1 to 4.
	 */
	private static int countProcessesIndex = 0;
	public String user = null;
	private boolean wide = false;
	private boolean isFirstTime = true;

	private ArrayList userList = new ArrayList();
	public int listLength=0;
	ArrayList list = new ArrayList();
	/**
	 * PID lists per configured name from the previous executeTest call; they are compared with the
	 * current PIDs to work out which processes started or ended.
	 */
	private ArrayList [] oldprocs;
	/**
	 * Rebuilt on each run; for each configured name it maps name#pid to the full ps line of every
	 * matching process.
	 */
	public Hashtable ht_procs_dd[];
	public ProcActivityTest(String[] args) 
	{
		super(args);
		
		numOutputFields = 5;
		// With fewer than six arguments nothing is parsed, listLength stays 0 and executeTest only
		// publishes the result sets.
		if (args.length < 6) {
			System.err.println("Usage: ProcessTest -host <host> -port <portNo> -process <name:pattern> ");
			return;
		}
		for (int i = 0; i < args.length; i++) {
			if (args[i].equalsIgnoreCase("-host")) {
				i++;
				if (i < args.length)
					targetHost = new String(args[i]);
				else {
					System.err.println("Usage: ProcessTest -host <host> -port <portNo> -process <name:pattern> ");
					return;
				}

			} 
			else if(args[i].equalsIgnoreCase("-wide")) {
				i++;
				if (i < args.length ) {
					if ((args[i].equalsIgnoreCase("yes") || args[i].equalsIgnoreCase("true"))) {
						wide = true;
					}
				}
			}
			else if (args[i].equalsIgnoreCase("-port")) {
				i++;
				if (i < args.length)
					portNo = new String(args[i]);
				else {
					System.err.println("Usage: ProcessTest -host <host> -port <portNo> -process <name:pattern> ");
					return;
				}
			}
			else if(args[i].equalsIgnoreCase("-process")) {
				i++;
				if(i < args.length) {
					// Each '|'-separated entry is expected to have the form name:pattern.
					StringTokenizer st = new StringTokenizer(args[i],"|");
					int count = st.countTokens();
					for(int k = 0 ; k < count ; k++)
						list.add(st.nextToken());
				}
				else {
					System.err.println("Usage: ProcessTest -host <host> -port <portNo> -process <name:pattern> ");
					return; 
				}
			}
			else if(args[i].equalsIgnoreCase("-user")) {
				i++;
				if(i < args.length) {
					user = new String(args[i]);
					if (user.equalsIgnoreCase("none"))
						user = null;
					else {
						// '#' separates user names; the literal none turns user filtering off.
						StringTokenizer st = new StringTokenizer(user,"#");
						int count = st.countTokens();
						for(int k = 0 ; k < count ; k++)
							userList.add(st.nextToken());
					}
				}
				else {
					System.err.println("Usage: ProcessTest -host <host> -port <portNo> -process <name:pattern> -user <user> ");
					return; 
				}
			} 
		}
		listLength=list.size();
		names = new String[listLength];
		patterns = new String[listLength];
		oldprocs = new ArrayList[listLength];
			// initialise names and patterns
		for (int i=0; i<listLength; i++) {
			// Only the first two ':' tokens are used, so for an entry a:b:c the pattern is b.
			StringTokenizer st = new StringTokenizer((String)list.get(i), ":");
			if (st.countTokens() >= 2) {
				names[i] = new String(st.nextToken());
				patterns[i] = new String(st.nextToken());
				oldprocs[i] = new ArrayList();
			}
		}
		
	}
	@Override
	public boolean executeTest() 
	{
		initTest();
		if (listLength == 0) {
			updateAllResultSets();
			return true;
		}
		int[] processCount = new int[listLength];
		double[] rssMemory = new double[listLength];
		double[] vszMemory = new double[listLength];
		long newProcs[] = new long[listLength];
		long goneProcs[] = new long[listLength];
		ArrayList procsList[] = new ArrayList[listLength];
		ht_procs_dd = new Hashtable[listLength];
		for (int j = 0; j < listLength; j++) {
				processCount[j] = 0;
				if(isFirstTime)
					oldprocs[j] = new ArrayList();
				rssMemory[j] = 0;
				vszMemory[j] = 0;
				newProcs[j] = 0; 
				goneProcs[j] = 0;
				procsList[j] = new ArrayList();
				ht_procs_dd[j] = new Hashtable();
		}
		String cmd = "ps -e -o pid=,vsz=,rss=,args=";
		if(user != null)
		{
			// With a user filter, a user column comes first, so each line needs one more token.
			cmd = "ps -e -o user=,pid=,vsz=,rss=,args=";
		}
		ArrayList output = egutil.getExecOutputLines(cmd);
		// A failed ps call marks the next run as a first run, so that run reports -5 for new and
		// gone counts instead of comparing against old PIDs.
		if (output == null || output.size() < 2) {
			System.out.println("Failed to run" + cmd);
			isFirstTime = true;
			updateAllResultSets();
			return true;
		}

		ArrayList stdOutLines = (ArrayList)output.get(0); 

		if (stdOutLines == null || stdOutLines.size() == 0) {
			System.out.println("Failed to run" + cmd);
			isFirstTime = true;
			updateAllResultSets();
			return true;
		}

		for (int i=0; i<stdOutLines.size(); i++) {
			String line = (String)stdOutLines.get(i);
			StringTokenizer st = new StringTokenizer(line);
			if ((user == null && st.countTokens() < 4) || (user != null && st.countTokens() < 5))
				continue;
			String userName = null;
			if (user != null)
				userName = new String(st.nextToken());
			String pid = st.nextToken();
			String vsz = st.nextToken();
			String rss = st.nextToken();
			String procname = st.nextToken();
			// Command arguments are rejoined with single spaces, so runs of spaces in the original
			// command line collapse to one.
			while (st.hasMoreTokens())
				procname += " " + st.nextToken();
			for (int j=0; j<listLength; j++) {
				if (user != null ) {
					if (userList != null && userList.size() > 0) {
						int listSize = userList.size();
						String uName = null;
						if (listSize == 1) {
							// HAS TO MATCH THE ONE USER
							uName = (String)userList.get(0);
						} else if(listSize == listLength) {
							// One to one mapping between users and processes
							uName = (String)userList.get(j);
						}
						if (userName != null && uName != null && !userName.equalsIgnoreCase(uName))
								continue;
					}
				}
				// A line can match several patterns and is then counted under each name.
				if (isPatternMatch(procname, patterns[j])) {
					procsList[j].add(pid);
					processCount[j]++;
					// ps reports rss and vsz in kilobytes, so dividing by 1024 gives the sums in
					// megabytes.
					rssMemory[j] += Double.parseDouble(rss)/1024;
					vszMemory[j] += Double.parseDouble(vsz)/1024;
					ht_procs_dd[j].put(names[j]+ "#" + pid, line);
				}
			}
		}
		// Example: previous PIDs {10, 11} and current PIDs {11, 12} give one gone and one new
		// process; the current list then becomes the baseline.
		for (int i=0; i<listLength; i++) {
			for (int j=0; j<oldprocs[i].size(); j++) {
				String oldPid = (String) oldprocs[i].get(j);
				if (!procsList[i].contains(oldPid))
					goneProcs[i]++;
			}
			for (int j=0; j < procsList[i].size(); j++) {
				String newPid = (String)procsList[i].get(j);
				if (!oldprocs[i].contains(newPid))
					newProcs[i]++;
			}
			oldprocs[i] = procsList[i];
		}
		for (int j=0; j<listLength; j++) {
				String siteNames = siteName + siteAndInfoSeparator + infoFieldSeparator + names[j];
				addValueToResultSet(siteNames,  countProcessesIndex, processCount[j]);
				if(isFirstTime) 
				{
					// With no earlier baseline, the started and ended counts are reported as -5
					// instead of the computed diff.
					newProcs[j] = -5;
					goneProcs[j] = -5;
				}
				addValueToResultSet(siteNames,   1, newProcs[j]);
				addValueToResultSet(siteNames,   2, goneProcs[j]);
				addValueToResultSet(siteNames,   3, rssMemory[j]);
				addValueToResultSet(siteNames,   4, vszMemory[j]);
		}
		
		isFirstTime = false;

		updateAllResultSets();
		return true;
	}

}
