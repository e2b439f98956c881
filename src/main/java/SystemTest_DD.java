import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Detailed diagnosis for free memory and CPU use. Command output is cached in static fields shared
 * by all instances, so commands run at most once per refreshPeriod (60000 ms).
 */
public class SystemTest_DD extends EgTest_DD
{
	boolean uploadStatus = false;

	private static ArrayList lastPsOut = new ArrayList();
	private static long lastMemUpdateTime = 0L;
	private static long lastCpuUpdateTime = 0L;
	private static long lastCpuUpdateTimeForTop = 0L;
	private static ArrayList lastMemDD = new ArrayList();
	private static ArrayList lastCpuDD = new ArrayList();
	private static long refreshPeriod = 60*1000;
	
	
	private static ArrayList topComndOutput = new ArrayList();
	
	private boolean isPhoton = false;
	/**
	 * isf starts true in every instance, so "uname -a" runs on each construction.
	 */
	private boolean isf = true;

	public SystemTest_DD(String script)
	{
		super(script);
		if(isf)
		{
			isf = false;
			// Element 0 is used as the list of output lines; a result with fewer than two elements
			// counts as no output.
			ArrayList out = EgUtilities.createInstance().getExecOutputLines("uname -a");
			if(out != null && out.size() >= 2)
			{
				out = (ArrayList)out.get(0);
				if(out != null && out.size() > 0)
				{
					for(int jj = 0; jj < out.size(); jj++)
					{
						String item = (String)out.get(jj);
						// The match is case-sensitive; on Photon the top-based CPU path is never
						// used.
						if(item.indexOf("photon") >= 0)
						{
							isPhoton = true;
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Returns early when the diagnosis is disabled or dbSpace is not listed; a null list accepts
	 * every dbSpace. In optimized mode only the first call per test uploads, with dbSpace forced
	 * to "+".
	 */
	public void Free_memory_dd( String process,
							String objectName, 
							String S,
							String id,
							String isLog, 
							String isVerbose, 
							String dbSpace,
							String errorString,
							String msString, 
							String dbCall,
							EgTest assoctest)
	{
		SystemTest sysTest = (SystemTest)assoctest;
		if( !sysTest.isEnabledFreeMemDD )
		{
			return;
		}
		ArrayList memDDList = sysTest.memDDList;
		if(memDDList != null && !memDDList.contains(dbSpace))
		{
			return;
		}
		if(EgMainAgent.isDDOptimized)
		{
			if(sysTest.isDoneMemDD)
			{
				return;
			}
			dbSpace = "+";
			sysTest.isDoneMemDD = true;
		}

		long curTime = System.currentTimeMillis();
		// The script runs again only after refreshPeriod has passed since the last run in any
		// instance. Otherwise a clone of the cache is used, so rewriting output below leaves the
		// cache intact.
		if( curTime - lastMemUpdateTime > refreshPeriod )
		{
			String shellFilename = "memlist.sh";
			loadScript(shellFilename);
			lastMemDD = (ArrayList)output.clone();
			lastMemUpdateTime = curTime;
		}
		else
		{
			// reuse the cached output of the last run
			output = (ArrayList)lastMemDD.clone();
		}
		if(output != null && output.size() != 0)
		{
			ArrayList arrayList = new ArrayList();
			int size = output.size();
			for (int i = 0; i < size; i++)
			{
				// Reorders "user second mem rest" into user, second, rest, mem. For example,
				// "alice 42 3.1 java -jar x" becomes "alice"+fieldSep+"42"+fieldSep+"java -jar
				// x"+fieldSep+"3.1"+resultSep. Lines with fewer than four space-separated tokens
				// are dropped.
				String line = (String)output.get(i);
				line = line.trim();
				int lastIndex = line.indexOf(" ");
				if (lastIndex >= 0)
				{
					String user = line.substring(0, lastIndex);

					String remLine = line.substring(lastIndex);
					if (remLine != null)
					{
						remLine = remLine.trim();
						lastIndex = remLine.indexOf(" ");
						if (lastIndex >= 0)
						{
							String secondToken = remLine.substring(0, lastIndex);

							remLine = remLine.substring(lastIndex);
							if (remLine != null)
							{
								remLine = remLine.trim();
								lastIndex = remLine.indexOf(" ");
								if (lastIndex >= 0)
								{
									String mem = remLine.substring(0, lastIndex).trim();
									remLine = remLine.substring(lastIndex+1).trim();
									// Only the text before the first resultSep in the remainder is
									// kept.
									lastIndex = remLine.indexOf(resultSep);
									if (lastIndex >= 0)
									{
										remLine = remLine.substring(0, lastIndex).trim();
									}
									
									mem += resultSep;
									arrayList.add(user+fieldSep+secondToken+fieldSep+remLine+fieldSep+mem);
								}
							}
						}
					}
				}
			}
			output = arrayList;

			try
			{
				// Upload failures are only logged; uploadStatus keeps its previous value.
				uploadStatus = uploadResults(process, objectName, id, isLog, isVerbose, dbSpace, errorString, msString, dbCall);
			}
			catch(Exception ex)
			{
				logToErrorFile("Error", "Exception while uploading");
			}
		}
	}

	 /**
	  * Uses top plus ps unless the host is Photon or use_top_forDD is off; otherwise it parses
	  * cpulist.sh output.
	  */
	 public void Cpu_util_dd(String process,
                                                String objectName,
                                                String S,
                                                String id,
                                                String isLog,
                                                String isVerbose,
                                                String dbSpace,
                                                String errorString,
                                                String msString,
                                                String dbCall,
                                                EgTest assoctest)
        {
                SystemTest sysTest = (SystemTest)assoctest;

				ArrayList updatedData = new ArrayList();
                ArrayList cpuDDList = sysTest.cpuDDList;
                if(cpuDDList != null && !cpuDDList.contains(dbSpace))
                {
                        return;
                }
                if(EgMainAgent.isDDOptimized)
                {
                        if(sysTest.isDoneCpuDD)
                        {
                                return;
                        }
                        dbSpace = "+";
                        sysTest.isDoneCpuDD = true;
                }
                long curTime = System.currentTimeMillis();
				if( !isPhoton && sysTest.use_top_forDD )
				{
					ArrayList psOutput  = null;
					ArrayList topCommandOutput = null;
					// The top path has its own timestamp, separate from the cpulist.sh cache.
					if( curTime - lastCpuUpdateTimeForTop > refreshPeriod )
					{
						psOutput = getPsOutput();
						// A null ps result is cached as an empty list, so reuse within the period
						// also returns early.
						lastPsOut = psOutput != null ? (ArrayList)psOutput.clone() : new ArrayList();
						topComndOutput = (ArrayList)sysTest.getTopCommandOutput();
                        topCommandOutput = (ArrayList)topComndOutput.clone();
						lastCpuUpdateTimeForTop = curTime;
					}
					else
					{
						psOutput = (ArrayList)lastPsOut.clone();
						topCommandOutput = (ArrayList)topComndOutput.clone();
					}

					if(psOutput == null || psOutput.size() == 0)
					{
						return;// the command names come from the ps output
					}

	if(topCommandOutput == null || topCommandOutput.size() == 0)
	{
		return;
	}

					Hashtable psTableOutput = parseOutputForPs(psOutput);

					boolean isCmdPresent = false;

					if(psTableOutput != null && psTableOutput.size() > 0)
					{
						isCmdPresent = true;
					}


	String data = null;
	String userName;
	String pid;
	String command;


	int size = topCommandOutput.size();
	output = topCommandOutput;
	StringTokenizer strToken;
	String line;
	boolean printHead = false;
	int IND_CPU =0 ;
    int M=0;
	int noOfProcesses = 0;
                        // Per-process %CPU is divided by the processor count; for example, 150.0
                        // on 4 processors gives 37.5.
                        int s = com.eg.EgInstallInfo.getNumProcessors();
	for(int i=0; i<size; i++)
	{
		line = (String)output.get(i);
		// The header line gives the column index of %CPU; lines before any header are skipped.
		if( line.indexOf("%CPU") >= 0 )
		{
			printHead = true;
			M=0;
			StringTokenizer stz = new StringTokenizer(line);
			while(stz.hasMoreTokens())
			{
				if(stz.nextToken().equalsIgnoreCase("%CPU"))
				{
					IND_CPU = M;
					break;
				}
				M++;
			}
			continue;
		}
		if(!printHead)
			continue;
			strToken = new StringTokenizer(line);
		
		String value = "";
		command = "";
		int lastTokenIndex = strToken.countTokens()-1;
		
		// Rows with fewer columns than the %CPU index are skipped.
		if(lastTokenIndex < IND_CPU)
			continue;
		// The first two columns are taken as pid and user, so j starts at 2.
		pid = strToken.nextToken();
		userName = strToken.nextToken();
		int j =2;
		while(strToken.hasMoreTokens())
		{
			if(j == IND_CPU)
				value = strToken.nextToken();
			else if(j == lastTokenIndex) //here we extract process details
				command = strToken.nextToken();
			else //Suppress all other data
			{
				strToken.nextToken();
			}

			j++;
		}

		userName = userName + resultSep; 
		double valu = 0L;
		if(value != null)
		{
			valu = Double.parseDouble(value);
			// Idle processes are skipped and do not count toward the row limit.
			if(valu ==0){
				continue;
			}else{
    		valu=valu/s;
     		}
		}
		String cmdShown = "";
		if(isCmdPresent)
		{
			cmdShown = (String)psTableOutput.get(pid);
			if(cmdShown != null)
			{
				command = cmdShown;
			}
		}

		
		// Strips the brackets ps shows around kernel thread names, e.g. "[kworker/0:1]" becomes
		// "kworker/0:1".
		if(command.startsWith("["))	
		{
			command = command.substring(1);
		}
		if(command.endsWith("]"))
		{
			command = command.substring(0, command.length()-1);
		}
		
		noOfProcesses++;
		
		// The count rises before this check, so at most ten rows are added.
		if(noOfProcesses > 10)
		{
			break;
		}
		// Row layout is pid, %CPU per processor rounded to 4 places, command, user+resultSep.
		updatedData.add((pid + fieldSep + round(valu , 4)+ fieldSep + command+ fieldSep + userName));
	}
                output = (ArrayList)updatedData;

                 try
                 {
                      uploadStatus = uploadResults(process, objectName, id, isLog, isVerbose, dbSpace, errorString, msString, dbCall);
                 }
                 catch(Exception ex)
                 {
                            logToErrorFile("Error", "Exception while uploading");
                 }
				}
				else
				{

                if( curTime - lastCpuUpdateTime > refreshPeriod )
                {
                        String shellFilename = "cpulist.sh";
                        loadScript(shellFilename);
                        lastCpuDD = (ArrayList)output.clone();
                        lastCpuUpdateTime = curTime;
                }
                else
                {
                        output = (ArrayList)lastCpuDD.clone();
                }
                if(output != null && output.size() != 0)
                {
                        ArrayList arrayList = new ArrayList();
                        int size = output.size();
                        int numProcessors = com.eg.EgInstallInfo.getNumProcessors();
                        for (int i = 0; i < size; i++)
                        {
                                // Rows read "pid cpu user command"; the command keeps only the
                                // text before resultSep.
                                String line = (String)output.get(i);
                                if( line.indexOf("%CPU") >=0 )
                                {
                                        continue;
                                }
                                line = line.trim();
								int lastIndex = line.indexOf(" ");
                                if (lastIndex >= 0)
                                {
                                        String pid = line.substring(0, lastIndex);
                                        String rem = line.substring(lastIndex);
                                        if (rem != null)
                                        {
                                                rem = rem.trim();
                                                lastIndex = rem.indexOf(" ");
                                                if (lastIndex >= 0)
                                                {
                                                        String cpu_util = rem.substring(0, lastIndex);
                                                        rem = rem.substring(lastIndex);
                                                        if (rem != null)
                                                        {
                                                                rem = rem.trim();
                                                                lastIndex = rem.indexOf(" ");
                                                                if (lastIndex >= 0)
                                                                {
                                                                        String user = rem.substring(0, lastIndex).trim();
                                                                        String cmd = rem.substring(lastIndex+1).trim();
                                                                       	lastIndex = cmd.indexOf(resultSep);
                                                                       	if (lastIndex >= 0)
                                                                       	{
                                                                       		cmd = cmd.substring(0, lastIndex).trim();
                                                                       	}

                                                                       	user += resultSep;
																		double cpuUtil = 0.0D;
																		if(cpu_util != null)
																		{
																			cpuUtil = Double.parseDouble(cpu_util);
																			// Zero-CPU rows are skipped; other values are
																			// divided by the processor count as in the top path.
																			if(cpuUtil == 0D)
																			{
																				continue;
																			}
																		}
																		cpuUtil=cpuUtil/numProcessors;
                                                                        arrayList.add(pid+fieldSep+round(cpuUtil, 4)+fieldSep+cmd+fieldSep+user);

                                                                }
                                                        }
                                                }
                                        }
                                }
                        }
                        output = arrayList;
                }
                else
                {
                        // With no script output nothing is uploaded.
                        return;
                }

                 try
                 {
                      uploadStatus = uploadResults(process, objectName, id, isLog, isVerbose, dbSpace, errorString, msString, dbCall);
                 }
                 catch(Exception ex)
                 {
                            logToErrorFile("Error", "Exception while uploading");
                 }
				}
        }

	/**
	 * Maps pid to the fourth and later tokens. Lines with fewer than four tokens are skipped; a
	 * null or empty line makes the whole result null.
	 */
	private Hashtable parseOutputForPsCommand(ArrayList output)
	{
		Hashtable resultTable = new Hashtable();
		if(output != null && output.size() != 0)
		{
			int size = output.size();
			for (int i = 0; i < size; i++)
			{
				String line = (String)output.get(i);
				if(line == null || line.length() == 0)
				{
					return null;
				}
				line = line.trim();
				StringTokenizer strToken = new StringTokenizer(line, " ");
				if(strToken.countTokens() < 4)
				{
					continue;
				}

				String pid = strToken.nextToken();
				strToken.nextToken();
				strToken.nextToken();

				String cmdName = strToken.nextToken();
				while(strToken.hasMoreTokens())
				{
					// Tokens are joined without spaces, e.g. "java -jar x" becomes "java-jarx".
					cmdName += strToken.nextToken();
				}
				resultTable.put(pid, cmdName);
			}
            return resultTable;
        }
		return null;
	}

	/**
	 * Maps pid to the rest of the line after the first space; any line containing "PID" is
	 * skipped. A null or empty line makes the whole result null.
	 */
	private Hashtable parseOutputForPs(ArrayList output)
	{
		Hashtable resultTable = new Hashtable();
		if(output != null && output.size() != 0)
		{
			int size = output.size();
			for (int i = 0; i < size; i++)
			{
				String line = (String)output.get(i);
				if(line == null || line.length() == 0)
				{
					return null;
				}
				line = line.trim();
				if(line.indexOf("PID") >= 0)
				{
					continue;
				}
				int lastIndex = line.indexOf(" ");
				if(lastIndex < 0)
				{
					continue;
				}

				String key = line.substring(0, lastIndex);
				String value = line.substring(lastIndex+1);

				resultTable.put(key, value);
			}
            return resultTable;
        }
		return null;
	}
	public ArrayList getPsOutput()
	{
		EgUtilities egu = EgUtilities.createInstance();
		ArrayList psCommand = egu.getExecOutputLines("ps -e -o pid,args");
		if(psCommand != null && psCommand.size() >= 2)
		{
			// Element 0 holds the output lines, as in the constructor.
			psCommand = (ArrayList)psCommand.get(0);
		}
		else
		{
			return null;
		}
		return psCommand;
	}

	/**
	 * Skips top's summary and header lines and needs at least 12 columns. It takes pid from column
	 * 1, user from column 2 and CPU from column 9, keeps only pids present in the ps table, and
	 * returns at most 10 rows.
	 */
	private ArrayList parseOutputForTopCommand(Hashtable psCommand, ArrayList topOutputLines)
	{
		ArrayList arrayList = new ArrayList();

		if(psCommand == null || psCommand.size() == 0)
		{
			return null;
		}
		if(topOutputLines == null || topOutputLines.size() == 0)
		{
			return null;
		}

		int size = topOutputLines.size();
		String line;
		String pid;
		try
		{
			for(int i=0; i<size; i++)
			{
				line = (String)topOutputLines.get(i);
				if(line.startsWith("top") || line.startsWith("Tasks") || line.startsWith("Cpu(s)") 
							|| line.startsWith("Mem") || line.startsWith("Swap") || line.startsWith("PID"))
				{
					continue;
				}
				StringTokenizer strTok = new StringTokenizer(line, " ");
				if(strTok.countTokens() >= 12)
				{
					pid = strTok.nextToken();
					String user = strTok.nextToken();
					strTok.nextToken();
					strTok.nextToken();
					strTok.nextToken();
					strTok.nextToken();
					strTok.nextToken();
					strTok.nextToken();

					String cpu = strTok.nextToken();
					strTok.nextToken();
					strTok.nextToken();
					strTok.nextToken();

					if(psCommand.containsKey(pid))
					{
						String cmd = (String)psCommand.get(pid);
						arrayList.add(pid +" "+ cpu +" "+ user +" "+ cmd);

						if(arrayList.size() >= 10)
						{
							return arrayList;
						}
					}
				}
			}
		}
		catch(Exception ex)
		{
			// Any parse failure gives null rather than a partial list.
			return null;
		}
		return arrayList;
	}
}
