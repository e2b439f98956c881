/*
 * Runs the bin/rpiinfo.sh script under the install directory, optionally with a sudo prefix, and
 * parses its sectioned output into clock, voltage and memory tables plus one temperature value.
 * The results go into the static raspberryDetailsHash under keys built from reportingName, where
 * subclasses read them. The constructor turns the use_sudo and sudo_path parameters into sudoCmd.
 * It also registers one lock object and one last-run time per reportingName in static tables, so
 * every instance with the same reportingName shares them. collectMetrics relies on that
 * registration: under the shared lock it reruns the script only once at least 90% of measurePeriod
 * has passed since the stored time.
 */
import com.eg.EgInstallInfo;
import com.eg.EgLangInfo;
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;

class RPiTestBase extends GenericTest
{
	/**
	 * Keys are reportingName plus ":Clocks", ":Voltage" or ":Memory" (each a Hashtable of name to
	 * Double) and ":Temperature" (a Double); a clear, or a parse that reaches its end, replaces
	 * all four.
	 */
	public static Hashtable raspberryDetailsHash =  new Hashtable();
	public static String installDir = EgInstallInfo.getInstallDir();
	/**
	 * Together with sudoCmd, stays off or empty unless use_sudo is true or yes, so by default the
	 * script is started directly.
	 */
	public boolean isSudoUsed = false;
	public String sudoCmd = "";
	private EgUtilities egUtil = null;
	
	 public RPiTestBase(String args[]) 
	 {
		super(args);
	    // "true" or "yes" in any case enables sudo; a missing value or any other text leaves it
	    // off.
	    String str = getValueForParam ("use_sudo");
	    if (str != null && (str.equalsIgnoreCase("true") || str.equalsIgnoreCase("yes"))) 
	    {
	    	isSudoUsed = true;
	    } 
	    else isSudoUsed = false;

	    String sudoPath = getValueForParam("sudo_path");
	    
	    String trail = "";
	    // Normalises sudo_path to a directory: e.g. "/opt/x/sudo/" loses the trailing slash, then
	    // the "/sudo" ending, giving trail "/opt/x/" and later sudoCmd "/opt/x/sudo ". None and
	    // Null in any case count as unset.
	    if(sudoPath != null  && !sudoPath.equalsIgnoreCase("None") && !sudoPath.equalsIgnoreCase("Null")) 
	    {
	    	if(sudoPath.endsWith("/")) 
	    	{
	    		sudoPath = sudoPath.substring(0, sudoPath.lastIndexOf("/"));
	    	}

	    	if(sudoPath.endsWith("/sudo")) 
	    	{
	    		sudoPath = (sudoPath.substring(0, sudoPath.lastIndexOf("/")));
	    	}
	    	
	    	trail = sudoPath + "/";
	    }
	    
	    if (isSudoUsed) 
	    {
	    	sudoCmd = "sudo ";
		    // A sudo_path without use_sudo has no effect; with an empty trail the bare word sudo
		    // is used.
		    if(trail != null && trail.trim().length()>0)
		    	sudoCmd = trail + sudoCmd;
	    }
	    
	    // gSync serialises first-time registration so instances with the same reportingName end up
	    // with one shared lock; only the first stores the initial lastTime of 0, which lets
	    // getLastExectionTime unbox without a null check.
	    synchronized (gSync)
		{
			if (syncHash.get(reportingName) == null) 
			{
				// new String makes the lock a distinct object rather than the name string itself,
				// which other code may hold.
				String localSync = new String(reportingName);
				syncHash.put(reportingName, localSync);
				setLastExectionTime();
			}
			
			sync = (String) syncHash.get(reportingName);
		}

	}
	
	public void collectMetrics()
	{
		synchronized (sync)
		{
			// Reloads the time shared by all instances for this reportingName, so a run by one
			// instance counts for the others.
			getLastExectionTime();
			long currentTime = System.currentTimeMillis();
			long diff = currentTime  - lastTime;
			
			// E.g. measurePeriod 300000 gives 270000, so a run is due once diff reaches that; with
			// the first stored lastTime of 0, diff is the full current time and the first call
			// runs.
			long maxPeriod = (long) (0.9 * measurePeriod);
			boolean mayCollectProcess = false;
			if (diff >= maxPeriod)
			{
				mayCollectProcess = true;
				// Stamping before setMeasures and again after it means the next interval is
				// counted from the end of the script run.
				lastTime = currentTime;
				setLastExectionTime();
			}
		
			if (mayCollectProcess)
			{
				setMeasures();
				long now = System.currentTimeMillis();
				lastTime = now;
				setLastExectionTime();
			}
		}
		
	}
	
	private void clearMetrics()
	{
		raspberryDetailsHash.put(reportingName +":Clocks", new Hashtable());
		raspberryDetailsHash.put(reportingName +":Voltage", new Hashtable());
		raspberryDetailsHash.put(reportingName +":Memory", new Hashtable());
		// -5.0 is also the value setMeasures keeps when no temperature line is parsed.
		raspberryDetailsHash.put(reportingName +":Temperature", new Double(-5.0));
	}
	
	private void setMeasures() 
	{
		String cmdArr = null;
		
		try
		{
			cmdArr = sudoCmd + installDir + "/bin/rpiinfo.sh";
			egUtil = EgUtilities.createInstance();
			// Element 0 of the result is taken as the output lines; fewer than two elements or no
			// lines replaces all four entries with empty values.
			ArrayList outList = egUtil.getExecOutputLines(cmdArr);
			if(outList == null || outList.size() < 2) 
			{
				clearMetrics();
				return;
			}
			
			ArrayList list = (ArrayList) outList.get(0);
			if(list == null || list.size() == 0) 
			{
				clearMetrics();
				return;
			}
			
			String sArr;
		    String str;
			String genKey = "";
		    Hashtable hash1 = new Hashtable();
		    Hashtable hash2 = new Hashtable();
		    Hashtable hash3 = new Hashtable();
		    double tempVal = -5.0d;
		    
		    int len = list.size();
		    int i;
		    
		    // A header line such as clocks frequency or Temperature sets genKey, and the lines
		    // after it are parsed by that section's rule until the next header; lines before any
		    // header are ignored because genKey is still empty.
		    for(i = 0; i < len; i++) 
		    {
		    	str = (String) list.get(i);
				if(str == null || str.trim().length() == 0) continue;
				
				// Checked before trimming, so only separators starting in the first column are
				// skipped here.
				if(str.startsWith("============")) continue;
				str = str.trim();

				if(str.equalsIgnoreCase("clocks frequency")) 
				{
					genKey = "Clocks";
					continue;
				} 
				else if(str.equalsIgnoreCase("voltage")) 
				{
					genKey = "Voltage";
					continue;
				} 
				else if(str.equalsIgnoreCase("memory split")) 
				{
					genKey = "Memory";
					continue;
				} 
				else if(str.equalsIgnoreCase("Temperature")) 
				{
					genKey = "Temperature";
					continue;
				}
				
				if(genKey.equals("Clocks")) 
				{
					// Needs both ':' and '=': e.g. "arm: frequency(48)=600000000" stores key "arm"
					// with 600000000.0.
					if(str.indexOf(":") == -1 || str.indexOf("=") == -1) continue;
					
					sArr = str.substring(0, str.indexOf(":")).trim();
					if(sArr == null || sArr.length() == 0) continue;
					
					double value = EgLangInfo.getDoubleValue(str.substring((str.indexOf("=") + 1)).trim() );
					hash1.put(sArr, new Double(value));
				} 
				else if(genKey.equals("Voltage")) 
				{
					if(str.indexOf(":") == -1 || str.indexOf("=") == -1) continue;
					
					sArr = str.substring(0, str.indexOf(":")).trim();
					if(sArr == null || sArr.length() == 0) continue;
					
					String str1 = str.substring((str.indexOf("=") + 1)).trim().toLowerCase();
					// Cuts at the first v after position 0: "core: volt=1.2000V" becomes
					// "1.2000v", then "1.2000".
					if(str1.indexOf("v") > 0) 
					{
						str1 = str1.substring(0, str1.indexOf("v")).trim();
					}
					
					double value = EgLangInfo.getDoubleValue(str1);
					
					hash2.put(sArr, new Double(value));
				} 
				else if(genKey.equals("Memory")) 
				{
					// The key is the text before '=' and no ':' is needed: "arm=948M" stores arm
					// with 948.0 once the m suffix is cut.
					int idx = str.indexOf("=");
					if(idx == -1) continue;
					
					sArr = str.substring(0, idx).trim();
					String str1 = str.substring(idx + 1).trim().toLowerCase();
					if(str1.indexOf("m") > 0) 
					{
						str1 = str1.substring(0, str1.indexOf("m")).trim();
					}
						
					double value = EgLangInfo.getDoubleValue(str1);
					
					hash3.put(sArr, new Double(value));
				} 
				else if(genKey.equals("Temperature")) 
				{
					int idx = str.indexOf("=");
					if(idx == -1) continue;
					
					String str1 = str.substring(idx + 1).trim().toLowerCase();
					// "temp=45.6'C" gives 45.6; if several temperature lines appear, only the last
					// is kept.
					if(str1.indexOf("'c") > 0) 
					{
						str1 = str1.substring(0, str1.indexOf("'c")).trim();
					}
					
					tempVal = EgLangInfo.getDoubleValue(str1);
				}
		    }
		    
			// All four entries are replaced together; an exception before this point leaves the
			// previous values in place.
			raspberryDetailsHash.put(reportingName + ":Clocks", hash1);
			raspberryDetailsHash.put(reportingName + ":Voltage", hash2);
			raspberryDetailsHash.put(reportingName + ":Memory", hash3);
			raspberryDetailsHash.put(reportingName + ":Temperature", new Double(tempVal));
		}
		catch(Exception ex)
		{
			System.out.println("[RPiTestBase] setMeasures() method excecution time got exception, " + ex);
			ex.printStackTrace();
		}	
	}
	
	 private static Hashtable lastTimeHash = new Hashtable(); // Hashtable<String, Long>, shared by all instances
	 private void setLastExectionTime() 
	 {
		lastTimeHash.put(reportingName, new Long(lastTime));
	 }
	
	 private void getLastExectionTime() 
	 {
		 lastTime = ((Long) lastTimeHash.get(reportingName)).longValue();
	 }
	
	 /**
	  * Per-instance copy of the shared time, reloaded at the start of each collectMetrics.
	  */
	 private long lastTime = 0;
	 /**
	  * Global lock that guards adding entries to syncHash.
	  */
	 private static String gSync = new String("gSync");
	 private static Hashtable syncHash = new Hashtable(); // Hashtable<String, String>
	 /**
	  * Initial lock object, replaced in the constructor by the shared one for reportingName.
	  */
	 private String sync = new String("rpiSync");

}
