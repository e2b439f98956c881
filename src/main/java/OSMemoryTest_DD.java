/*
 * Turns the output of two memory-listing shell scripts into rows for upload.
 * Physical_mem_utilze_dd reformats each memlist.sh line into a fixed-column row with placeholder
 * values. Used_phy_mem_dd reads memlist_all_process.sh through getMemoryInfoForDD, which groups
 * per-process memory by command. getProcessTotUsedMemoryList then totals each group, and sort
 * orders the totals largest first, so the largest ones become rows. Each script's output is cached
 * in static lists for refreshPeriod, so all instances in one JVM share the cache, and the
 * inherited output list carries both the script result and the upload payload.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class OSMemoryTest_DD extends EgTest_DD
{
	boolean uploadStatus  = false;

	private static long lastMemUpdateTime = 0;
	/**
	 * Copy of the last memlist.sh output, reused while it is younger than refreshPeriod;
	 * lastMemUpdateTime holds when it was taken.
	 */
	private static ArrayList lastMemDD = new ArrayList();
	/**
	 * Cache lifetime in milliseconds (one minute), used by both scripts' caches.
	 */
	private static long refreshPeriod = 60000;	
	private static long lastMemScriptUpdateTime = 0;
	/**
	 * Cache of memlist_all_process.sh output with its own timestamp, so the two scripts refresh
	 * independently.
	 */
	private static ArrayList scriptMemDD = new ArrayList();
	

	public OSMemoryTest_DD(String testname)
	{
		super(testname);
	}

	/**
	 * Each line is read as a first column, the memory percentage, the user, and the rest as
	 * command; lines with too few spaces are skipped. The line "123 2.5 root /usr/bin/app -x"
	 * becomes 123, 2.5, /usr/bin/app -x, root, -, -5, -5, - joined with fieldSep, so used and free
	 * memory are always -5. An upload exception is logged, not thrown.
	 */
	public void Physical_mem_utilze_dd(String test_type,String  test_type_desc, String config_str, String agent, String url, String scriptname, String  output_format, String sendToAdmin,String  eg_debug,String versiont,EgTest eg_object)
	{
		long currTime = System.currentTimeMillis();
		// The script reruns only when the cache is older than refreshPeriod; otherwise a clone of
		// the cached lines is put back into output.
		if ((currTime - lastMemUpdateTime) > refreshPeriod)
		{
			loadScript("memlist.sh");
			// loadScript leaves its lines in output; a clone is cached so that later reassignment
			// of output leaves the cache intact.
			lastMemDD = (ArrayList)output.clone();
			lastMemUpdateTime = currTime;
		}
		else
			output = (ArrayList)lastMemDD.clone();

		// Nothing is uploaded when the script produced no lines.
		if (output == null || output.size() == 0)
			return;
	
		ArrayList memDD = new ArrayList();
		int dataLen = output.size();
		for (int i = 0; i < dataLen; i++)
		{
			String data = ((String)output.get(i)).trim();
			int index = data.indexOf(" ");
			if (index < 0) continue;
			String s_arg1 = data.substring(0, index);
			String nextdata = data.substring(index);
			if (nextdata == null) continue;
			nextdata = nextdata.trim();
			index = nextdata.indexOf(" ");
			if (index < 0) continue;
			String s_pmem = nextdata.substring(0, index);
			nextdata = nextdata.substring(index);
			if (nextdata == null) continue;
			nextdata = nextdata.trim();
			index = nextdata.indexOf(" ");
			if (index < 0) continue;
			String user = nextdata.substring(0, index).trim();
			nextdata = nextdata.substring(index+1).trim();
			// The command is the text before resultSep, or the whole rest when it has none.
			String command = (nextdata.indexOf(resultSep) >= 0 ? nextdata.substring(0, nextdata.indexOf(resultSep)) : nextdata).trim();
			
			String outputstr  = "";
				
			String err_msg_dd = "-";
			String used_phy_mem = "-5";
			String free_phy_mem = "-5";
			// The column order differs from the script's: command comes before user.
			outputstr  = s_arg1 + fieldSep + s_pmem + fieldSep + command + fieldSep + user;
			outputstr +=  fieldSep + "-" + fieldSep + used_phy_mem + fieldSep + free_phy_mem + fieldSep + err_msg_dd;
				
			memDD.add(outputstr);
		}

		

		// uploadResults takes no row list, so the rows are handed over through output, which must
		// be set before the call.
		output = memDD;
		
		 try
		 {  
			
					uploadStatus = uploadResults( test_type,  test_type_desc,  agent,  url,  scriptname,  output_format,  sendToAdmin,  eg_debug, versiont);
					if (uploadStatus)
					{     
					
					}
					else
					{
						
					}
			}
			catch (Exception e)
			{
					logToErrorFile("Error", "Exception while uploading");
			}
			
				
	}

	//total used physical mem
	public void Used_phy_mem_dd(String test_type,String  test_type_desc, String config_str, String agent, String url, String scriptname, String  output_format, String sendToAdmin,String  eg_debug,String versiont,EgTest eg_object)
	{
		// Rows collected here are uploaded even when an exception stops the loop early, so a
		// partial list can be sent.
		ArrayList topProcesses = new ArrayList();
		try
		{

			// eg_object must be an OSMemoryTest; its totalMemory is the base for turning
			// percentages into amounts in the same unit.
			OSMemoryTest currentTest = (OSMemoryTest) eg_object;
			double TotalMemory = currentTest.totalMemory;
		
			// The grouping flag decides whether processes running the same program with different
			// arguments share one group.
			Hashtable processesConsolidatedData = getMemoryInfoForDD(currentTest.is_group_process_with_args,TotalMemory);

			if (processesConsolidatedData == null || processesConsolidatedData.size() == 0)
			{
				return;
			}

			ArrayList totProcessUsedMemoryList = getProcessTotUsedMemoryList(processesConsolidatedData, TotalMemory);

			if (totProcessUsedMemoryList == null || totProcessUsedMemoryList.size() == 0)
			{
				return ;
			}

			//user~*~count~*~total mem~*~%mem~*~cmd

			int size = totProcessUsedMemoryList.size();
			// Rows are taken from the front of the sorted list, so the ones kept have the largest
			// totals.
			int max_instances = 10;
			String psName = "",outputstring="";
			long psCount = -5;
			double totUsedMem = -5;
			double psUsedMemPercent = -5;
			String tmpCmd = "";
			String command = "-";
			String userName = "-";
			String errMsg = "-";

			for (int i = 0; i < size; i++)
			{
				tmpCmd = (String) totProcessUsedMemoryList.get(i);
				// Entries with fewer than five ~*~ fields are skipped.
				ArrayList tempArr = myTokenizer(tmpCmd, "~*~");
				if (tempArr == null || tempArr.size() < 5)
				{
					continue;
				}
				psName = (String) tempArr.get(4);
				psCount = Integer.parseInt((String) tempArr.get(1));
				double absMem = Double.parseDouble((String) tempArr.get(2));
				totUsedMem =  absMem;
				
				psUsedMemPercent = Double.parseDouble((String) tempArr.get(3));
				userName = (String) tempArr.get(0);

				 // For the entry -~*~2~*~307.2~*~3.75~*~java this gives -5, 3.75, -, -, java, 2,
				 // 307.2, - joined with fieldSep; the last column, command, stays "-".
				 outputstring = -5 +fieldSep+psUsedMemPercent + fieldSep+ userName + fieldSep + errMsg + fieldSep + psName + fieldSep + psCount + fieldSep + totUsedMem + fieldSep + command;

				topProcesses.add(outputstring); 

				// The loop stops after a row is added at list position nine or later; skipped
				// entries still use up positions, so at most ten rows are built.
				if(i >= max_instances - 1) break;
			}

		}
		catch (Exception fe)
		{
			fe.printStackTrace();
		}
		
		output = topProcesses;
	
		 try
		 {  
			
					uploadStatus = uploadResults( test_type,  test_type_desc,  agent,  url,  scriptname,  output_format,  sendToAdmin,  eg_debug, versiont);
					if (uploadStatus)
					{     

					}
					else
					{

					}
			}
			catch (Exception e)
			{
					logToErrorFile("Error", "Exception while uploading");
			}
			
		
	}

	//gives the usage information for all the processes info combining all processes under the same name
	private Hashtable getMemoryInfoForDD(boolean is_group_process_with_args,double totalDBMemory)
	{
		// The map goes from a lower-cased command to a list of ["-", memory amount, command]
		// entries, one per process line; an exception such as an unparsable percentage returns the
		// groups built so far.
		Hashtable processList = new Hashtable();

		try
		{
			long currTime = System.currentTimeMillis();
			// Same refreshPeriod as the memlist.sh cache, but a separate timestamp.
			if ((currTime - lastMemScriptUpdateTime) > refreshPeriod)
			{
				loadScript("memlist_all_process.sh");
				scriptMemDD = (ArrayList)output.clone();
				lastMemScriptUpdateTime = currTime;
			}
			else
				output = (ArrayList)scriptMemDD.clone();
			if (output == null || output.size() == 0)
				return processList;
			
			ArrayList memDD = new ArrayList();
		int dataLen = output.size();
		for (int i = 0; i < dataLen; i++)
		{
			String data = ((String)output.get(i)).trim();
			int index = data.indexOf(" ");
			if (index < 0) continue;
			String s_arg1 = data.substring(0, index);
			String nextdata = data.substring(index);
			if (nextdata == null) continue;
			nextdata = nextdata.trim();
			index = nextdata.indexOf(" ");
			if (index < 0) continue;
			String s_pmem = nextdata.substring(0, index);
			// The header line carries %MEM in this column and must be skipped before the number
			// parse.
			if(s_pmem.indexOf("%MEM") >= 0 )
				continue;
			
			// A value of 2.5 with totalDBMemory 8192 gives 2.5 * 8192 / 100 = 204.8; a negative
			// percentage keeps -5, which the totals later leave out.
			double pmem = Double.parseDouble(s_pmem);
			double rss = -5;
			//memory used is the percentage of the total memory
			if(pmem >= 0)
				rss = ((pmem * totalDBMemory) / 100);
			nextdata = nextdata.substring(index);
			if (nextdata == null) continue;
			nextdata = nextdata.trim();
			index = nextdata.indexOf(" ");
			if (index < 0) continue;
			// The user is read here, but each stored entry gets "-" in its place.
			String user = nextdata.substring(0, index).trim();
			nextdata = nextdata.substring(index+1).trim();
			String command = (nextdata.indexOf(resultSep) >= 0 ? nextdata.substring(0, nextdata.indexOf(resultSep)) : nextdata).trim();
			
			// Without grouping by arguments only the first word is kept, so "java -jar a.jar" and
			// "java -jar b.jar" both become "java".
			if (! is_group_process_with_args)
			{
				int f_index = command.indexOf(" ");
				if(f_index > 0)
				{
					command = command.substring(0, f_index);
				}
			}
			
			if(command != null && command.trim().length() > 0 )
				command = command.trim();
			
			ArrayList dataList = new ArrayList();
			dataList.add("-");
			dataList.add(new Double(rss));
			dataList.add(command);
			// Lower-casing the key merges commands that differ only in case, while the stored
			// command keeps its case.
			String hashListKey = command.toLowerCase();
			ArrayList dataHashList = (ArrayList) processList.get(hashListKey);
			if (dataHashList == null)
				dataHashList = new ArrayList();

			dataHashList.add(dataList);
			processList.put(hashListKey, dataHashList);
		}

	}

	catch (Exception e)
	{
		e.printStackTrace();
	}

	return processList;

}


/**
 * Splits on the literal separator string and keeps empty fields: "a~*~~*~b" gives a, an empty
 * string, b. Null or empty input gives an empty list; a string with no separator gives a
 * one-element list.
 */
private ArrayList myTokenizer(String keyvalue, String sep)
{

	if (keyvalue == null || keyvalue.length() == 0)
		return new ArrayList(); //size== 0

	int startIndex = 0;
	ArrayList list = new ArrayList();
	String elem = null;
		int endIndex = keyvalue.indexOf(sep);

		while (endIndex >=0)
		{
			elem = keyvalue.substring(startIndex, endIndex);
			list.add(elem);
			startIndex= endIndex + sep.length();
			endIndex = keyvalue.indexOf(sep, startIndex);
		}
		// The text after the last separator, possibly empty, is always added as the final field.
		elem = keyvalue.substring(startIndex);
		list.add(elem);


		return list;

	}

//gives the total used memory for each process
private ArrayList getProcessTotUsedMemoryList(Hashtable procMap, double totalMemory)
	{
		double usedProcTotMem = 0;
		double totPerProc = 0;
		ArrayList totUsedMemList = new ArrayList();
		ArrayList allCommadArgs = new ArrayList();


		try
		{
			ArrayList ids = null, subList = null;

			for (Enumeration e = procMap.keys(); e.hasMoreElements();)
			{
				ids = (ArrayList) procMap.get((String) e.nextElement());
				//ids - list of processes with the same name
				if (ids != null && ids.size() != 0)
				{
					usedProcTotMem = 0.0;
					totPerProc = 0;
					
					
					String userName="";
					// The list is reused across groups, so it is cleared for each one; its first
					// element later names the group.
					allCommadArgs.clear();
					int listSize = ids.size();

					ArrayList psList = null;
					double currMemUsed = 0.0;
					String currCmdStr = "";
					for (int i = 0; i < listSize; i++)
					{
						psList = (ArrayList) ids.get(i);

						if (psList != null && psList.size() >= 3)
						{
							userName = (String) psList.get(0);
							currMemUsed = ((Double) psList.get(1)).doubleValue();
							currCmdStr = (String) psList.get(2);
							
								// The -5 marker is left out of the sum, though listSize still
								// counts that process in the entry's count.
								if (currMemUsed >= 0 )
								{
									usedProcTotMem += currMemUsed;
									allCommadArgs.add(currCmdStr);
								}
							}
					
					}

					// With totalMemory 8192 and a group sum of 204.8 + 102.4 = 307.2 the share is
					// 3.75; when totalMemory is zero or less the share stays 0.
					if (totalMemory > 0)
						totPerProc = (( usedProcTotMem/totalMemory) * 100);

					//cap the percentage at 100
					if (totPerProc > 100)
						totPerProc = 100;
					
					
					String pName = "";
					// The name is the first counted entry's command, or "-" when no entry was
					// counted.
					if (allCommadArgs.size() > 0)
						pName = (String) allCommadArgs.get(0);
					if (pName == null || pName.trim().length() == 0)
					{
						pName = "-";
					}
					else
					{
						pName = pName.trim();					
					}
						
				    if ( userName == null 
				    		|| userName.trim().length() == 0) 
				    	userName = "-";
				    else
				    	userName = userName.trim();
				    
				    //userid~*~#processes~*~TotalUsedMemory~*~PercentUsage~*~psName
					totUsedMemList.add(userName + "~*~" + listSize + "~*~" + usedProcTotMem + "~*~" + totPerProc + "~*~" + pName);
				}
			}


			//sort and then return
			if (totUsedMemList != null && totUsedMemList.size() > 0)
				totUsedMemList = sort(totUsedMemList);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return totUsedMemList;
	}

	/**
	 * Orders entries by their third ~*~ field, the total used memory, largest first. Entry i is
	 * compared with each earlier j and swapped in when larger, so positions 0..i stay descending:
	 * [1, 3, 2] becomes [3, 1, 2], then [3, 2, 1]. The input list is only read, and a new list is
	 * returned.
	 */
	public ArrayList sort(ArrayList data)
	{
		String[] theData = new String[data.size()];
		for (int k = 0; k < theData.length; k++)
			theData[k] = (String) data.get(k);

		String[] theMaxData = new String[theData.length];
		for (int i = 0; i < theMaxData.length; i++)
			theMaxData[i] = theData[i];

		String elem1 = "", elem2 = "";
		double bytes1 = 0.0, bytes2 = 0.0;
		ArrayList tokens;

		//order by total used memory, largest first
		for (int i=0; i < theMaxData.length; i++) 
		{
			for (int j = 0; j < i; j++) 
			{
				elem1 = theMaxData[i];
				elem2 = theMaxData[j];

				tokens = myTokenizer(elem1, "~*~");
				String bytesStr1 = (String) tokens.get(2);
				try
				{
					bytes1 = Double.parseDouble(bytesStr1);
				}
				catch (Exception e)
				{
					System.out.println("OSMemoryTest exception "+e.toString()+" "+elem1);
					// When a total doesn't parse, only that pair's comparison is skipped, so the
					// entry stays wherever other swaps leave it.
					continue;
				}

				tokens = myTokenizer(elem2, "~*~");
				String bytesStr2 = (String) tokens.get(2);
				try
				{
					bytes2 = Double.parseDouble(bytesStr2);
				}
				catch (Exception e)
				{
					System.out.println("OSMemoryTest exception "+e.toString()+" "+elem2);
					continue;
				}

				if (bytes1 > bytes2)
				{
					String temp = theMaxData[i];
					theMaxData[i] = theMaxData[j];
					theMaxData[j] = temp;
				}
			}
		}

		ArrayList sortedListElements = null;
		sortedListElements = new ArrayList();
		int size = theMaxData.length;

		for (int i = 0; i < size; i++)
		{
			sortedListElements.add(theMaxData[i]);
		}

		return sortedListElements;
	}

}
