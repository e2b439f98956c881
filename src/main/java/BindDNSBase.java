/*
 * Runs rndc stats to append a statistics dump to a text file, reads only the part written since
 * the last read, and splits it into a table keyed by section title, each entry holding that
 * section's lines. State lives in static tables keyed by reportingName, so instances with the same
 * reporting name share one lock, one cached table and one file offset. getMeasures returns the
 * cached table when called again within 90 percent of the measure period, and null when a path is
 * wrong or the file shows no change.
 */
import com.egurkha.util.EgUtilities;
import com.egurkha.util.LogFileReader;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

/*
 * Base class for the BIND DNS tests. The rndc statistics dump is read at most
 * once per measure period and the parsed data is shared by all instances
 * with the same reporting name.
 */

public class  BindDNSBase  extends GenericTest {
	/**
	 * Lock object for this reporting name, taken from syncStringHash so all instances with that
	 * name synchronize on the same object.
	 */
	public String  syncString = "";
	/**
	 * Guards creation of the per-name entries in the static tables.
	 */
	public static String globalSync = new String("jk");
	public static Hashtable syncStringHash = new Hashtable();
	public static Hashtable ht_BindDataMetricsHash = new Hashtable();  // data collection for all instaces
	public static Hashtable ht_BindDataLastUpdatedHash = new Hashtable(); // last sample time
	public static Hashtable ht_PrevFileLengthHash = new Hashtable(); // previous dump file length
	public static Hashtable ht_PrevFileLasUpdateHash = new Hashtable(); // previous dump file modification time
	public String rndc_path = "";
	public String config_file_path = "";
	private boolean isSudo = false;
	/**
	 * Per instance, so each new instance first takes the current file size and time as its
	 * baseline.
	 */
	private boolean firstTime = true;
	
	public BindDNSBase(String args[]) {
		super(args);
		
		rndc_path = getValueForParam("path_of_rndc");
		config_file_path = getValueForParam("path_of_rndc_outputfile");

		// Only yes or true, in any case, run the command through sudo.
		String sudoVal = getValueForParam("useSudo");
		if(sudoVal != null && (sudoVal.equalsIgnoreCase("yes") || sudoVal.equalsIgnoreCase("true")))
			isSudo = true;
		else
			isSudo = false;
		
		if(rndc_path == null || rndc_path.length() == 0 || rndc_path.equalsIgnoreCase("none")){
			System.out.println(new Date() +":" + reportingName +":[BindDNSBase] rndc path was not set. So setting path as /sbin");
			rndc_path = "/usr/sbin";
		}
		
		if(config_file_path == null || config_file_path.length() == 0 || config_file_path.equalsIgnoreCase("none")){
			System.out.println(new Date() +":" + reportingName +":[BindDNSBase] rndc output file path was not set. So setting path as /var/named/data/named_stats");
			config_file_path = "/var/named/data/named_stats.txt";
		}
		
		// Registration happens under the global lock so two instances with the same name cannot
		// each create their own lock object and zeroed entries.
		synchronized(globalSync)
		{
			syncString = (String) syncStringHash.get(reportingName);
			if(syncString == null)
			{
				// new String gives a lock object distinct from the reportingName instance itself.
				syncString = new String(reportingName);
				syncStringHash.put(reportingName,syncString);
				ht_BindDataLastUpdatedHash.put(reportingName, new Long(0));
				ht_PrevFileLengthHash.put(reportingName, new Long(0));
				ht_PrevFileLasUpdateHash.put(reportingName, new Long(0));
				ht_BindDataMetricsHash.put(reportingName,new Hashtable());
			}
			syncString = (String) syncStringHash.get(reportingName);
		}
	}
	
	public Hashtable getMeasures(){
		
		synchronized(syncString)
		{
			Long temp_l = (Long) ht_BindDataLastUpdatedHash.get(reportingName);
			long lastUpdated = 0L;
			if(temp_l != null)	
				lastUpdated = temp_l.longValue();
			
			long currentTime = System.currentTimeMillis();
			// Example: with measurePeriod 300000, a call within 270000 ms of the last update gets
			// the cached table.
			if(currentTime - lastUpdated < .9 * measurePeriod){
				return (Hashtable)ht_BindDataMetricsHash.get(reportingName); //returns the cached values if data was collected recently
			}
			else
				ht_BindDataLastUpdatedHash.put(reportingName, new Long(currentTime));
		}

		Hashtable dataTable = new Hashtable();
		long curLength = 0;
		long curLastUpdateTime = 0;
		int fileget = 0;

		try {

			// Normalizes to a leading and trailing slash so the command below is the directory
			// followed directly by rndc.
			if(!rndc_path.startsWith("/"))
				rndc_path = "/"+rndc_path;
			
			if(!rndc_path.endsWith("/"))
				rndc_path = rndc_path+"/";

			
			String rndc_path_obj = rndc_path+"/rndc";
			
			File rndc_obj =  new File(rndc_path_obj);
			if(!rndc_obj.exists()){
				logToErrorFile("Info", entity, "Path of RNDC = " + rndc_path +" does not exists. Please provide correct path for "+ reportingName);
				return null;
			}

			String status = "";
			String command = "";
			if(isSudo)
				command = "sudo "+rndc_path+"rndc stats";
			else
				command = rndc_path+"rndc stats";
			ArrayList commandOutputStatus = new ArrayList();
			File outputFileObj;
			// Dump file should always have .txt extension
			if(!config_file_path.startsWith("/"))
				config_file_path = "/"+config_file_path;
			
			if(!config_file_path.endsWith(".txt"))
				config_file_path = config_file_path+".txt";

			outputFileObj =  new File(config_file_path);
			if(outputFileObj == null || !outputFileObj.exists() || !outputFileObj.isFile() || !outputFileObj.canRead())
			{
				logToErrorFile("Info", entity, "Path of "+config_file_path+" does not exists. Please provide correct path for "+ reportingName);
				return null;
			}
			else
			{
				try
				{
					// On the first call the size and time before the command become the baseline,
					// so only the dump the command appends is read.
					if(firstTime){
						firstTime = false;
						long currentFileLength = outputFileObj.length();
						long currentLastUpdateTime = outputFileObj.lastModified();
						ht_PrevFileLengthHash.put(reportingName, new Long(currentFileLength));
						ht_PrevFileLasUpdateHash.put(reportingName, new Long(currentLastUpdateTime));
					}
					// The return value is ignored; only what the command writes to the file is
					// used.
					executeCommand(command);
					long currentFileLength = outputFileObj.length();
					long currentLastUpdateTime = outputFileObj.lastModified();
					long lastFileLength = 0;
					long lastFileUpdateTime = 0;

					if(ht_PrevFileLengthHash.containsKey(reportingName))
						lastFileLength = ((Long)ht_PrevFileLengthHash.get(reportingName)).longValue();
					
					if(ht_PrevFileLasUpdateHash.containsKey(reportingName))
						lastFileUpdateTime = ((Long)ht_PrevFileLasUpdateHash.get(reportingName)).longValue();

					// If either the time or the size is unchanged, the dump is treated as not
					// written and null is returned, leaving the cached table as it was.
					if(currentLastUpdateTime == lastFileUpdateTime || currentFileLength == lastFileLength){
						logToErrorFile("Info", entity, " no update in config file so returning for"+reportingName);
						return null;
					}
					
					// A newer time with a size no larger than before means the file was replaced
					// or truncated, so reading restarts from offset 0.
					if(currentLastUpdateTime > lastFileUpdateTime && currentFileLength <= lastFileLength) // Roll over case where file did not grow but time was updated
						lastFileLength = 0;

					// Reads from the previous length onward; newFileSize becomes the offset for
					// the next call.
					LogFileReader lfr = new LogFileReader(outputFileObj, lastFileLength);
					ArrayList result = lfr.readAllLines();
					curLength = lfr.newFileSize; // this time dump size

					if(result != null && result.size() > 0){
						dataTable = parseOutput(result);
					}

					// Offsets and the table only advance after a successful read, so a failed read
					// retries from the same offset next period.
					ht_BindDataLastUpdatedHash.put(reportingName, new Long(System.currentTimeMillis()));
					ht_PrevFileLengthHash.put(reportingName, new Long(curLength));
					ht_PrevFileLasUpdateHash.put(reportingName, new Long(currentLastUpdateTime));
					ht_BindDataMetricsHash.put(reportingName,dataTable);

				}catch(Exception ex){
					ex.printStackTrace();
					System.err.println(new Date() +":" + reportingName +":[BindDNSBase] Exception in readiong "+config_file_path+" file");
					return null;
				}
			}
		}catch(Exception e){
			// Errors outside the inner read fall through and return whatever dataTable holds,
			// normally the empty table.
			System.err.println("Exception in reading file");
		}

		System.out.println(new Date() + ":" + reportingName + ":[BindDNSBase] getMeasures returning  data = " +dataTable);
		return dataTable;

		
	}
	
	/**
	 * A line starting with "++" opens a section named by that line with "++" replaced via
	 * findAndReplaceInfoString and trimmed, and the following lines are added to it; a repeated
	 * section name replaces the earlier list in parsedTable.
	 */
	private Hashtable parseOutput(ArrayList outputList){
		
		Hashtable parsedTable = new Hashtable();
		
		String prevQueryTypeName = "";
		String currentQueryTypeName = "";
		
		ArrayList currentQueryTypeValues = null;
		
		for (int i = 0; i < outputList.size(); i++) {

			String qLine = ((String) outputList.get(i)).trim();

			// skip the per zone block up to the next "++" section header
			if(qLine.indexOf("Per Zone Query Statistics") > 0){
				
				// The header that ends the skip stays in qLine untrimmed and is handled below as
				// the next section's opening.
				i++;
				for(;i<outputList.size();i++){
					qLine = (String) outputList.get(i);
					if(qLine.startsWith("++"))
						break;
				}
			}
				
			// Blank lines, bracketed lines and lines containing Statistics Dump carry no values
			// and are dropped.
			if (qLine.equalsIgnoreCase("")
					|| (qLine.startsWith("[") && qLine.endsWith("]"))
					|| qLine.indexOf("Statistics Dump") >= 0) {
								
			} else if (qLine.startsWith("++")) {
				
				if(!currentQueryTypeName.equalsIgnoreCase("") && currentQueryTypeValues != null){
					parsedTable.put(currentQueryTypeName, currentQueryTypeValues);
				}
				
				currentQueryTypeValues = new ArrayList();
				currentQueryTypeName = findAndReplaceInfoString(qLine, "++", "").trim();
				
			} else {
				currentQueryTypeValues.add(qLine.trim());
			}
		}
		
		// The final section has no following header, so it is stored after the loop.
		if(!currentQueryTypeName.equalsIgnoreCase("") && currentQueryTypeValues != null){
			parsedTable.put(currentQueryTypeName, currentQueryTypeValues);
		}
		
		return parsedTable;
		
	}
	
	/**
	 * Returns an empty list when the command is empty or info is null, the first element of the
	 * output when it has at least two elements, and null otherwise or on failure.
	 */
	public ArrayList executeCommand(String commandInput)
	{
		ArrayList CommandList =  new ArrayList(); 
		ArrayList list =  null; 
		if ( commandInput == null  || commandInput.length() == 0 || info == null ) return CommandList ;
		try
		{
			CommandList = EgUtilities.createInstance().getExecOutputLines(commandInput);	
			if(CommandList != null && CommandList.size() >= 2){
				list = (ArrayList) CommandList.get(0);
			}
		}
		catch(Exception e){
			System.err.println("Excepiton  occured in BindDNSBase while calling executeCommand "+ commandInput + "\t"+ "data ="+ CommandList);
			e.printStackTrace();
		}
		return list;
	}
	
	
}
