/*
 * Supplies detail lines for the container CPU and memory measures. Each handler reads the
 * TopPID_DD and ht_pidForCPUMem tables that CorOSContPerfTest filled during its last run. It finds
 * the container's PIDs, ranks them with sorting by cpu or memory, adds up to five lines and then
 * uploads them. When either table or the PID list is empty, the handler returns before uploading
 * anything.
 */
import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.Hashtable;

public class CorOSContPerfTest_DD extends EgTest_DD {

	boolean uploadStatus = false;
	public CorOSContPerfTest_DD(String instance) {
		super(instance);
	}
	
	/**
	 * keyTarget is the measure's key with one leading character added; dropping that character
	 * gives the report key used in TopPID_DD.
	 */
	public void CPU_Usage_dd(
			String label,
			String value,
			String oStatus,
			String metric,
			String propertyName,
			String group,
			String keyTarget,
			String dName,
			String bkColor,
			String fColor, EgTest test) {
		
		try
		{
			CorOSContPerfTest mytest = (CorOSContPerfTest) test;
			Hashtable TopPID_DD = mytest.TopPID_DD;
			Hashtable ht_pidForCPUMem = mytest.ht_pidForCPUMem;
			
			// These early returns exit the whole method, so uploadResults is also skipped.
			if(TopPID_DD == null || TopPID_DD.size() == 0)
			{
				System.out.println("[CorOSContPerfTest_DD] Top containers ID is null, so return");
				return;
			}
			
			if(ht_pidForCPUMem == null || ht_pidForCPUMem.size() == 0)
			{
				System.out.println("[CorOSContPerfTest_DD] Top containers ID is null, so return");
				return;
			}
			
			String key = keyTarget.substring(1);
			/** Get PID's for this container */
			if(TopPID_DD.containsKey(key))
			{
				ArrayList userList = (ArrayList)TopPID_DD.get(key);
				if(userList == null || userList.size() == 0)
				{
					System.out.println("[CorOSContPerfTest_DD] "+key+"'s PID list is null, so return");
					return;
				}
				// Each returned line is "pid, value, command, user" joined by fieldSep, with the
				// highest CPU first.
				ArrayList trending_data_list = sorting(userList, ht_pidForCPUMem, "cpu");
				if(trending_data_list != null && trending_data_list.size() > 0)
				{
					for(int i=0;i<trending_data_list.size();i++)
					{
						String trending_data = (String)trending_data_list.get(i);
						addLine(trending_data);
					}
				}
			}
			
		}catch(Exception err)
		{
			logToErrorFile("Error",EgInstallInfo.getStackTraceAsString(err));
		}	
		
		try
		{
			// Runs even if no lines were added, for example when the key is absent from TopPID_DD.
			uploadStatus = uploadResults(
					label,
					value,
					metric,
					propertyName,
					group,
					keyTarget,
					dName,
					bkColor,
					fColor);
			
			if(uploadStatus)
			{
			}
		}catch(Exception err){
		
			logToErrorFile("Error","Exception while uploading CorOSContPerfTest_DD");
		}
	}

	/**
	 * Memory counterpart of CPU_Usage_dd, ranking PIDs by their "memory" value instead.
	 */
	public void Mem_Usage_dd(
			String label,
			String value,
			String oStatus,
			String metric,
			String propertyName,
			String group,
			String keyTarget,
			String dName,
			String bkColor,
			String fColor, EgTest test) {
		
		try
		{
			CorOSContPerfTest mytest = (CorOSContPerfTest) test;
			Hashtable TopPID_DD = mytest.TopPID_DD;
			Hashtable ht_pidForCPUMem = mytest.ht_pidForCPUMem;
			
			if(TopPID_DD == null || TopPID_DD.size() == 0)
			{
				System.out.println("[CorOSContPerfTest_DD] Top containers ID is null, so return");
				return;
			}
			
			if(ht_pidForCPUMem == null || ht_pidForCPUMem.size() == 0)
			{
				System.out.println("[CorOSContPerfTest_DD] Top containers ID is null, so return");
				return;
			}
			
			String key = keyTarget.substring(1);
			/** Get PID's for this container */
			if(TopPID_DD.containsKey(key))
			{
				ArrayList userList = (ArrayList)TopPID_DD.get(key);
				if(userList == null || userList.size() == 0)
				{
					System.out.println("[CorOSContPerfTest_DD] "+key+"'s memory PID list is null, so return");
					return;
				}
				ArrayList trending_data_list = sorting(userList, ht_pidForCPUMem, "memory");
				if(trending_data_list != null && trending_data_list.size() > 0)
				{
					for(int i=0;i<trending_data_list.size();i++)
					{
						String trending_data = (String)trending_data_list.get(i);
						addLine(trending_data);
					}
				}
			}
			
		}catch(Exception err)
		{
			logToErrorFile("Error",EgInstallInfo.getStackTraceAsString(err));
		}
		
		
		try
		{
			uploadStatus = uploadResults(
					label,
					value,
					metric,
					propertyName,
					group,
					keyTarget,
					dName,
					bkColor,
					fColor);
			
			if(uploadStatus)
			{
			}
		}catch(Exception err){
			logToErrorFile("Error","Exception while uploading CorOSContPerfTest_DD");
		}
	}

	/**
	 * Ranks PIDs by the chosen value, highest first, and returns at most five formatted lines. The
	 * arrays are indexed by position in pidList. A PID with no details, or with a missing or
	 * non-positive value, leaves its slot at 0 and null. Example: A=3.0, B with no entry and C=7.5
	 * give [3.0, 0, 7.5], which sorts to [7.5, 3.0, 0] and yields lines for C and then A.
	 */
	public ArrayList sorting(ArrayList pidList, Hashtable ht_pidForCPUMem, String cpuOrmem)
	{
		ArrayList trending_data_list = new ArrayList();
		try
		{
			/** Sorting :: start */
			if(pidList != null && pidList.size() > 0)
			{
				int pidSize = pidList.size();
				double[] intCount = new double[pidSize];
				String[] pidCount = new String[pidSize];
				String[] userCount = new String[pidSize];
				
				for(int i=0;i<pidList.size();i++)
				{
					String value = (String)pidList.get(i);
					/** get Hash details for this pid */
					Hashtable pidDetails = (Hashtable)ht_pidForCPUMem.get(value);
					if(pidDetails == null || pidDetails.size() <= 0)
					{
						continue;
					}
					
					String user = "-";
					String command = "-";
					
					Double mem_double = null;
					
					if(pidDetails.containsKey("user"))
					{
						user = (String)pidDetails.get("user");
					}
					
					// Any value of cpuOrmem other than "cpu", ignoring case, selects memory.
					if(cpuOrmem.equalsIgnoreCase("cpu"))
					{
						if(pidDetails.containsKey("cpu"))
						{
							mem_double = (Double)pidDetails.get("cpu");
						}
					}else
					{
						if(pidDetails.containsKey("memory"))
						{
							mem_double = (Double)pidDetails.get("memory");
						}
					}
					
					if(pidDetails.containsKey("command"))
					{
						command = (String)pidDetails.get("command");
					}
					if(mem_double != null)
					{
						double mem = mem_double;
						if(mem <= 0)
						{
							continue;
						}
						
						try
						{
							intCount[i] = mem;
							pidCount[i] = value;
							userCount[i] = command + fieldSep + user;
						}catch(Exception err_2)
						{
						}
					}
				}
				
				int total=pidSize;   //length of the array
				
				String v1 = "";
				String v2 = "";
				double v3 = 0;
				// Exchange sort in descending order; values, PIDs and text are swapped together so
				// the three arrays stay aligned.
				for(int i=0; i<total; i++)
				{
					for(int j=(i+1); j<total; j++)
					{
						if(intCount[i] < intCount[j]) // descending order
						{
							v1 = pidCount[i];
							pidCount[i] = pidCount[j];
							pidCount[j] = v1;
							
							v3 = intCount[i];
							intCount[i] = intCount[j];
							intCount[j] = v3;
							
							v2 = userCount[i];
							userCount[i] = userCount[j];
							userCount[j] = v2;
						}
					}
				}
				String top_4_pid = "";
				String trending_data = "";
				
				/** Format Top PID, CPU and USER strings */
				if(intCount != null && intCount.length > 0)
				{
					for(int i=0;i<intCount.length;i++)
					{
						// Zero slots sink to the end of the sorted arrays, so skipping them here
						// drops the PIDs that were left out above.
						if(intCount[i] <= 0)continue;
						if(i >= 5)
						{
							break; //show only top 5 PIDs
						}
						top_4_pid = pidCount[i] + fieldSep + intCount[i] + fieldSep + userCount[i]; 
						trending_data = top_4_pid;
						trending_data_list.add(trending_data);
					}
				}
			}
			/** Sorting :: end */
		}catch(Exception err){
			err.printStackTrace();
		}
		return trending_data_list;
	}
	
}
