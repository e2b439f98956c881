/*
 * Turns per-container performance figures into one row of measures per container. computeMeasures
 * first loads the container stats, the ID-to-name map and the total process count, then parses
 * per-process lines into ht_pidForCPUMem and records each container's PID list in TopPID_DD. Each
 * container's values become CPU, memory, disk and inodes measures, plus an optional capped CPU
 * measure, each -5 when missing or unparseable. Both tables are public so that
 * CorOSContPerfTest_DD can read them after a run to build per-container top-process detail.
 */
import com.eg.AgentLogger;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class CorOSContPerfTest extends CoreOSBase {
	/**
	 * Report key (container name, or ID when unnamed) to that container's ArrayList of PID
	 * strings; uses the same key as addNewMeasure.
	 */
	public Hashtable TopPID_DD = new Hashtable();
	/**
	 * PID string to a Hashtable holding "user" and "command", plus "cpu" and "memory" Doubles only
	 * when they parse and are above zero.
	 */
	public Hashtable ht_pidForCPUMem =  new Hashtable();
	EgTesterInfo e = new EgTesterInfo("agent");
	String fieldSep = e.getDDSeparator1();
	String resultSep = e.getDDSeparator2();
	/**
	 * Divisor for CPU figures; keeps its previous value when the helper returns null, and a value
	 * of 0 turns the division off.
	 */
	double processCount = 0;
	
	public CorOSContPerfTest(String[] args){
		super(args);
		this.needAgentlessDD = true;
		this.isNewDynamicInfoTest=true;
		setMeasureCount(measureCount);
	}

	public void freeTest()
	{
		TopPID_DD.clear();
		ht_pidForCPUMem.clear();
	}
	
	public void computeMeasures(Hashtable ht) {
		Long start = System.currentTimeMillis();
		String currentInstance = null;
		String reportAt = null;
		String tmp = null;
		// Fresh tables each run, so PIDs from an earlier run never carry over.
		TopPID_DD = new Hashtable();
		ht_pidForCPUMem =  new Hashtable();
		
		/** get the container list from helper */
		Hashtable containerStats = getContainerPerfMetrics();
		
		// Returning here leaves TopPID_DD empty, so the detail handlers also return without adding
		// lines.
		if(containerStats == null || containerStats.size() == 0)
		{
			System.out.println(reportingName + "[CorOSContPerfTest] container performance is null. So return");
			return;
		}
		
		Hashtable containerIdNameMap = helper.getContainerIdNameMap();
		
		/** get the Total process count in the system helper */
		Double processCountTmp = helper.getProcessCount();
		// This must be set before getCPUMemListParsing, which divides each process's CPU by it.
		if(processCountTmp != null)processCount = processCountTmp;
		
		ArrayList infoList = getContainerCPUMemList();
		
		/** Loop It and Handle It */
		getCPUMemListParsing(infoList);
		
		// Container ID to the ArrayList of PID strings running in it.
		Hashtable runcContainerPID_Info = getRuncContainersPID();
		
		/** Enumare the container list - Host level */
		Enumeration en = containerStats.keys();
		while(en.hasMoreElements())
		{
			currentInstance = null;
			String container = (String)en.nextElement();
			container = container.trim();
			ArrayList data = new ArrayList();
			// -5 marks a value that was absent or could not be parsed.
			double containerCPUreducedCount = -5;
			double containerCPUOriginal_count = -5;
			double containerMEM = -5;
			double containerDisk = -5;
			double containerInodes = -5;
			
			Hashtable keyVals = (Hashtable)containerStats.get(container);
			if(keyVals == null || keyVals.size() == 0)continue;
			
			/*
			 * get container ID or Container Name
			 */
			if(containerIdNameMap != null && containerIdNameMap.containsKey(container))
			{
				currentInstance = (String)containerIdNameMap.get(container);
			}
			/** Forward container PID details to DD object */
			if(runcContainerPID_Info != null && runcContainerPID_Info.containsKey(container))
			{
				ArrayList pidList = (ArrayList)runcContainerPID_Info.get(container);
				if(currentInstance != null && currentInstance.length() > 0)
				{
					TopPID_DD.put(currentInstance, pidList);
				}else
				{
					TopPID_DD.put(container, pidList);
				}
			}
			
			
			if(currentInstance != null && currentInstance.length() > 0)
			{
				reportAt = currentInstance;
			}else
			{
				reportAt = container;
			}
			
			// Example: CPU "250" with processCount 4 gives a reduced value of 62.5 and an original
			// value capped at 100.
			if(keyVals.containsKey("CPU"))
			{
				tmp = (String)keyVals.get("CPU");
				containerCPUOriginal_count = getStringToDouble(tmp);
				containerCPUreducedCount = containerCPUOriginal_count;
				/** cap the reported original CPU value at 100 */
				if(containerCPUOriginal_count > 100)
				{
					containerCPUOriginal_count = 100;
				}
				
				// A -5 parse failure is kept as is and not divided.
				if(containerCPUreducedCount >= 0 && processCount > 0)
				{
					containerCPUreducedCount = containerCPUreducedCount/processCount;
				}				
			}
			
			if(keyVals.containsKey("Memory"))
			{
				tmp = (String)keyVals.get("Memory");
				containerMEM = getSizeInMB(tmp);
			}
			
			if(keyVals.containsKey("Disk"))
			{
				tmp = (String)keyVals.get("Disk");
				containerDisk = getSizeInMB(tmp);
			}
			
			if(keyVals.containsKey("Inodes"))
			{
				tmp = (String)keyVals.get("Inodes");
				containerInodes = getStringToDouble(tmp);
			}
			
			// The order of adds must match the order of the test's measures.
			data.add(new Double(containerCPUreducedCount));
			data.add(new Double(containerMEM));
			data.add(new Double(containerDisk));
			data.add(new Double(containerInodes));
			// The capped CPU value is added only when the test declares more than four measures.
			if(measureCount > 4) {
				data.add(new Double(containerCPUOriginal_count)); 
			}
			addNewMeasure(reportAt, data);
		}
		
		AgentLogger.testLogger.debug("{}  computeMeasures()-selfElaspedTime:{}ms", logDispStr, System.currentTimeMillis()-start);
	}

	/**
	 * Returns -5 for null or non-numeric text.
	 */
	private double getStringToDouble(String containerCPU) {
		double val = -5;
		try
		{
			val = Double.parseDouble(containerCPU);
		}catch(Exception err)
		{
			val = -5;
		}
		return val;
	}
	
	/**
	 * Converts a size string to megabytes: "512MB" gives 512, "2GB" gives 2048 and "2048kB" gives
	 * 2; null, unparseable text or text with no unit gives -5.
	 */
	public double getSizeInMB(String docker_mem_string)
	{
		double n = -5;
		String unit = "";
		
		try
		{
			if(docker_mem_string == null)
			{
				return -5;
			}
			docker_mem_string = docker_mem_string.trim();
			docker_mem_string = docker_mem_string.toLowerCase();
			// "gb", "mb" and "kb" are checked before a bare "b" because each of them contains a
			// "b".
			int index = docker_mem_string.indexOf("gb");
			if(index > -1)
			{
				//do nothing
			}else
			{
				index = docker_mem_string.indexOf("mb"); 
				if(index > -1)
				{
					//do nothing
				}
				else
				{
					index = docker_mem_string.indexOf("kb");
					if(index > -1)
					{
						//do nothing
					}
					else
					{
						index = docker_mem_string.indexOf("b");
					}
				}
			}
			String firstPart = null;
			String second_part = null; //not used
			// With no unit found, index is -1 and substring throws, so the outer catch returns -5.
			firstPart = docker_mem_string.substring(0, index);
			unit = docker_mem_string.substring(index, docker_mem_string.length());
			unit = unit.trim();
			try
			{
			n = Double.parseDouble(firstPart);
			}catch(Exception err)
			{
				err.printStackTrace();
			}
			
			if(n >= 0)
			{
				firstPart = null;
				second_part = null;
				if(unit.equalsIgnoreCase("b"))
				{
					n = n/1048576;
				}				
				if(unit.equalsIgnoreCase("kb"))
				{
					n = n/1024;
				}				
				if(unit.equalsIgnoreCase("gb"))
				{
					n = n*1024;
				}
			}
		}catch(Exception err)
		{
			n = -5;
		}
		return n;
	}
	
	/**
	 * Splits each line on spaces into PID, user, %CPU and %MEM, and keeps the rest as the command.
	 * Example: "123 root 50.0 2.5 /bin/sh -c x" with processCount 4 stores cpu 12.5 and memory
	 * 2.5. A line with only four fields never assigns mem, because the last token has no trailing
	 * space.
	 */
	public void getCPUMemListParsing(ArrayList infoList)
	{
		try
		{
			if(infoList == null || infoList.size() == 0)return;
			int listSize = infoList.size();
			for(int i=0;i<listSize;i++)
			{
				String info = (String)infoList.get(i);
				// Skips a header line, one that has "%CPU" after its first character and also
				// contains "PID".
				if(info.indexOf("%CPU") > 0 && info.indexOf("PID") >= 0)
				{
					continue;
				}
				info = info.trim();
				int index = -1;
				int pointer = 1;
				String pid = "";
				String user = "";
				String cpu = "";
				String mem = "";
				String command = "";
				while(info.indexOf(" ") >= 0)
				{
					index = info.indexOf(" ");
					String refined_string = "";
					refined_string = info.substring(0, index);
					refined_string = refined_string.trim();
					if(pointer == 1){pid = refined_string;}
					if(pointer == 2){user = refined_string;}
					if(pointer == 3){cpu = refined_string;}
					if(pointer == 4)
					{
						mem = refined_string;
						command = info.substring(index);
						command = command.trim();
						break;
					}
					info = info.substring(index);
					info = info.trim();
					pointer++;
				}
				Hashtable insideValues = new Hashtable();
				try
				{
					double mem_double = Double.parseDouble(mem);
					if(mem_double > 0)
					{
						insideValues.put("memory", mem_double);
					}
				}catch(Exception err)
				{
				}
				
				try
				{
					double cpu_double = Double.parseDouble(cpu);
					if(cpu_double > 0)
					{
						// The division happens only for counts above 1, which differs from the
						// container-level check of above 0.
						if(processCount > 1)
						{
							cpu_double = cpu_double/processCount;
						}
						insideValues.put("cpu", cpu_double);
					}					
				}catch(Exception err)
				{
					
				}
				insideValues.put("user", user);
				insideValues.put("command", command);
				// A repeated PID overwrites the earlier entry.
				ht_pidForCPUMem.put(pid, insideValues);
			}
		}catch(Exception err)
		{
			
		}
	}
	
	public static void main(String[] args) {
		Hashtable ht = new Hashtable();
		new CorOSContPerfTest(args).computeMeasures(ht);
	}
}
