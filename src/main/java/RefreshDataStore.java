/*
 * Keeps one background thread that, for each registered VC URL, launches a separate java process
 * running RefreshDataStoreReal with that URL and its login, then reschedules the URL six hours
 * later. Tests call addDataStore to register a URL or refresh its login and last-seen time;
 * getInstance must also be called to create and start the thread. Three static Hashtables keyed by
 * URL hold the state (login, next run time and the last time a test touched the URL), and writes
 * to them are guarded by mySync. Each pass of run drops URLs untouched for over a day and launches
 * those whose next run time has passed. It then sleeps until the earliest pending time, at most
 * one hour.
 */
import com.eg.EgConfigInfo;
import com.eg.EgInstallInfo;
import com.egurkha.util.EgUtilities;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class RefreshDataStore extends Thread
{
	   // Save the VC login information and also the next run time for this VC. 
	   // When the VC is added, the next run time is 0, meaning it will run once.
	   // When the update is done, the next run time is updated.
	   // hashtable keys: url objects, in case there are different format of url representing the same location
	   // kept the original info as vector, although not necessary now.
	   public static Hashtable Hash_vcURL  = new Hashtable();
	   /**
	    * Values: 0 means run on the next pass, -1 means claimed by the thread and not yet
	    * rescheduled, and any other value is the time in milliseconds after which the next run
	    * starts.
	    */
	   public static Hashtable Hash_nextRunTime  = new Hashtable();
	   // if tests stops calling this method, this parameter will be checked to remove the deleted VC entries
	   // if this method is not called for some time, this entry get deleted.
	   public static Hashtable Hash_testLastRuntime  = new Hashtable();
	   
	   // interval between datastore refreshes (six hours)
	   public static long refreshDataStoreCache = 6 * EgConfigInfo.msecPerHour;
	   
	   /**
	    * Entries whose last test call is older than oneDay are purged; oneHour caps every sleep.
	    */
	   public static long oneDay = EgConfigInfo.msecPerDay;
	   public static long oneHour = EgConfigInfo.msecPerHour;

	   
	   // singleton constructor
	   private RefreshDataStore ()
	   {
		   // start the thread here
		   start();
	   }
	   
	  /**
	   * Created lazily; the outer check skips the lock once the instance exists, and the inner
	   * check stops two racing callers from starting two threads.
	   */
	  private static RefreshDataStore dsObj = null;
	  public static RefreshDataStore getInstance()
	  {
		  if(dsObj == null ) {
			  synchronized (mySync) {
				  if(dsObj == null)
					  dsObj = new RefreshDataStore ();
			  }
		  }
		  return dsObj;		  
	  }
	  
	  // Add the VC URL to this hashtable when issuing a test associated with a VC entry.
	  // Also set the next run time so it will run the next loop
	  public static void addDataStore (URL url, String vcUser, String vcPassword)
	  {
		  // Re-adding a known URL replaces its login and refreshes its last-seen time but keeps
		  // its schedule: a URL added again while its next run is six hours away still waits those
		  // six hours.
		  boolean bRunNext = false;
		  synchronized (mySync) {
			  bRunNext = Hash_vcURL.containsKey(url);
			  // Move Vc n password as vector under URL as key
			  Vector vct = new Vector();
			  vct.add(vcUser);
			  vct.add(vcPassword);
			  Hash_vcURL.put(url, vct);
			   // add this VC url to list with nextRunTime to be 0, if not already there
			  if (!bRunNext) 
				  Hash_nextRunTime.put(url, new Long(0));
			  
			  // always update the last test run time
			  Hash_testLastRuntime.put(url, new Long(System.currentTimeMillis()));
		  }
	  }
	  
	  /**
	   * runExac calls this after every attempt, success or not, which turns the -1 claim into now
	   * plus refreshDataStoreCache.
	   */
	  public static void updateLastRunTime(URL url)
	  {
		  synchronized (mySync) {
			   // schedule the next run
			  Hash_nextRunTime.put(url, new Long (System.currentTimeMillis() + refreshDataStoreCache));
		  }
	  }

	  /**
	   * Keeps an entry from being purged without touching its login or schedule.
	   */
	  public static void updateLastTestRuntime(URL url)
	  {
		  synchronized (mySync) {
			  Hash_testLastRuntime.put(url, new Long (System.currentTimeMillis()));
		  }
	  }
	  
	   public void run() {
	        try
	        {
	        	try {
	        		// The first pass starts 30 minutes after the thread does, so a URL added at
	        		// startup with next run 0 is first handled then.
	        		Thread.sleep(30*60*1000);
	        	} catch(Exception e) {}
	        	while(true) {
	        		// cleanup the deleted VC. Use testLastRuntime to detect if the entry lasts more than a day
	        		if (Hash_testLastRuntime != null && Hash_testLastRuntime.size() > 0) {
	        			Enumeration itr = Hash_testLastRuntime.keys();
		        		  while(itr.hasMoreElements()) {
		        			  URL vc_url = (URL) itr.nextElement();
		        			  if (vc_url != null ) {
		        				  long diff = 0;
		        				  Long nextRun = (Long)Hash_testLastRuntime.get(vc_url);
		        				  if(nextRun != null)
		        					  diff = nextRun.longValue();
		        				  long crtTime = System.currentTimeMillis();
		        				  // diff holds the last-seen time: a URL last seen 25 hours ago is
		        				  // removed from all three tables, while one with no stored time
		        				  // (diff 0) is kept.
		        				  if (diff >0 && crtTime - diff > oneDay){
		        					  // count greater than a day, remove the entry from hashtable
		        					  synchronized (mySync) {
		        						  if (Hash_vcURL != null)
		        						  	Hash_vcURL.remove(vc_url);
		        						  if (Hash_nextRunTime != null)
		        							  Hash_nextRunTime.remove(vc_url);
		        						  if (Hash_testLastRuntime != null)
		        							  Hash_testLastRuntime.remove(vc_url);
		        					  }		        					  
		        				  }
		        			  }
		        		  }
	        		}
	        		// check which vc needs to be run first
	        		if (Hash_nextRunTime != null && Hash_nextRunTime.size() > 0) {
	        			Enumeration itr = Hash_nextRunTime.keys();
		        		  while(itr.hasMoreElements()) {
		        			  URL vc_url = (URL)itr.nextElement(); 
		        			  if (vc_url == null)
		        				  continue;
		        			  long nextRun = 0;
		        			  Long nextRun_obj = (Long)Hash_nextRunTime.get(vc_url);
		        			  if(nextRun_obj != null)
		        				  nextRun = nextRun_obj.longValue();
		        			  // Negative values are URLs already claimed, so a URL is not launched
		        			  // twice before updateLastRunTime reschedules it.
		        			  if (nextRun < 0 )
		        				  continue;
		        			  long crtTime = System.currentTimeMillis();
		        			  if (crtTime > nextRun) {
		        				  // mark so that it will run only once
		        				  synchronized (mySync) {
		        					  // The claim is set under the lock, but runExac runs outside
		        					  // it, so addDataStore and the update methods are not held up
		        					  // while the child process runs.
		        					  Hash_nextRunTime.put(vc_url, new Long(-1));
		        				  }
		        				  if( Hash_vcURL != null && Hash_vcURL.containsKey(vc_url)) {
		        					  Vector vct = (Vector)Hash_vcURL.get(vc_url);
		        					  if (vct != null && vct.size() >= 2 ) {
		        						  // The login vector holds the user at index 0 and the
		        						  // password at index 1, as addDataStore builds it.
		        						  runExac (vc_url, (String) vct.get(0), (String) vct.get(1));
		        						  
		        					  }
		        				  }
		        			  }
		        		  }
	        		}

	        		// way to detect the next retrieval earliest time
	        		long nextTime = -1;
	        		if (Hash_nextRunTime != null && Hash_nextRunTime.size() > 0) {
	        			Enumeration itr = Hash_nextRunTime.keys();	
		        		  while(itr.hasMoreElements()) {
		        			  URL vc_url = (URL) itr.nextElement();
		        			  if (vc_url == null)
		        				  continue;
		        			  long diff = 0;
		        			  Long nextRun = (Long)Hash_nextRunTime.get(vc_url);
		        			  if(nextRun != null)
		        				  diff = nextRun.longValue();
		        			  if (diff < 0)
		        				  continue;
	        				  // Keeps the smallest non-negative next run time; claimed entries
	        				  // were skipped above.
	        				  if (diff < nextTime || nextTime < 0) {
	        					  nextTime = diff;
	        				  }
		        		  }
	        		}
	        		// sleep to the next time closest to future 
	        		long sleepTime =0;
	        		// Covers no pending time, or a pending 0 from a URL added during this pass;
	        		// with refreshDataStoreCache at six hours this sleeps one hour.
	        		if(nextTime <= 0) {
	        			if (refreshDataStoreCache < oneHour)
	        				sleepTime = refreshDataStoreCache;
	        			else
	        				sleepTime = oneHour;
	        		} else {
	        			// E.g. a next run 90 minutes away gives 90 minutes, cut to one hour below.
	        			// A time already past gives a negative value, which makes Thread.sleep
	        			// throw IllegalArgumentException; the empty catch ignores it and the next
	        			// pass starts at once.
	        			sleepTime = nextTime - System.currentTimeMillis();	        			
	        		}
	        		// max out to one hour
	        		if (sleepTime > oneHour)
	        			sleepTime = oneHour;
		        	try {
		        		Thread.sleep(sleepTime);
		        	} catch(Exception e) {}

	        	}
	        }
	        catch(Exception e)
	        {
	            // An exception that escapes the loop ends the thread; dsObj stays set, so
	            // getInstance does not start another.
	            System.err.println("Exception occured in RefreshDataStore ");
	            e.printStackTrace();
	        }
	    }
	
	   /**
	    * Builds and runs one child JVM command for a URL. Returns true only if the last output
	    * line starting with Status: carries true in any case; the URL is rescheduled whenever the
	    * method reaches its end.
	    */
	   private boolean runExac(URL VcURL, String user, String password)
	    {
		   if ( VcURL == null) {
			// should not happen
			   return false;
		   }
		   // The child receives the password only in the form EgCrypt.encrypt returns.
		   String args = "-url " + VcURL.toString() + " -user " + user + " -pass " + EgCrypt.encrypt(password);
	        String installDir = EgInstallInfo.getInstallDir();
	        String JAVA_OPTS = "";
	        String JAVA_OPTS_WIN = "";
	        String osName = System.getProperty("os.name");
	        String javaVersion = System.getProperty("java.version");
	        String p_separator = null;
	        String f_separator = null;
	        boolean isWindows = false;
	        String xmx = null;
	        if(osName != null)
	        	osName = osName.toLowerCase();
	        
	        boolean isJDK15 = false;
	        // Plain string comparison: "1.5" itself gives false, and any longer string starting
	        // with "1.5" gives true.
	        if (javaVersion.compareTo("1.5") > 0)
				isJDK15 = true;
				
	        String flag = System.getProperty("os.arch");
	        
	        // Windows is any lowercased os.name containing win or microsoft; that choice sets the
	        // classpath separator and whether NUL or /dev/null is given for the error and heap
	        // dump files.
	        if (osName == null || (!osName.startsWith("win") && osName.indexOf("win")<0 && osName.indexOf("microsoft")<0))	{
	            p_separator = ":";
	            f_separator = "/"; 
	        }else{
	        	isWindows=true;
	            p_separator = ";";
	            f_separator = "\\"; 
	        }
	        
	         // Versions are compared as strings character by character, and '.' sorts before
	         // digits. E.g. "1.7" is below "12.0", "11.0" and "10.0" and equal to "1.7", so it
	         // gets the "1.6" options. "1.6" matches no inner branch and leaves JAVA_OPTS empty.
	         // "12.0" is above "11.0", so it takes the final else options.
	         if (
	        	    (javaVersion.compareTo("12.0") <= 0
	       	    ) && (
	     	     	javaVersion.compareTo("11.0") <= 0 
	        	    )
	        ){
	        	if (javaVersion.compareTo("10.0") > 0)
	        	{
	        	JAVA_OPTS = "-XX:ErrorFile=/dev/null -XX:HeapDumpPath=/dev/null -XX:-CreateCoredumpOnCrash --add-modules=java.xml.ws -Djavax.xml.soap.SAAJMetaFactory=com.sun.xml.messaging.saaj.soap.SAAJMetaFactoryImpl";
	        	if(isWindows)
	        	JAVA_OPTS = "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL -XX:-CreateCoredumpOnCrash --add-modules=java.xml.ws -Djavax.xml.soap.SAAJMetaFactory=com.sun.xml.messaging.saaj.soap.SAAJMetaFactoryImpl";
	        	}
	        	else if (javaVersion.compareTo("1.7") > 0)
	        	{
	        	JAVA_OPTS = "-XX:ErrorFile=/dev/null -XX:HeapDumpPath=/dev/null -XX:-CreateMinidumpOnCrash";
	        	if(isWindows)
	     	        JAVA_OPTS = "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL -XX:-CreateMinidumpOnCrash";
	        	}
	        	else if (javaVersion.compareTo("1.6") > 0)
	        	{
	        	JAVA_OPTS = "-XX:ErrorFile=/dev/null -XX:HeapDumpPath=/dev/null";
	        	if(isWindows)
	     	        JAVA_OPTS = "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL";
	        	}
	        }else{
	        	JAVA_OPTS = "-XX:ErrorFile=/dev/null -XX:HeapDumpPath=/dev/null -XX:-CreateCoredumpOnCrash -Djavax.xml.soap.SAAJMetaFactory=com.sun.xml.messaging.saaj.soap.SAAJMetaFactoryImpl";
	        	if(isWindows)
	        	JAVA_OPTS = "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL -XX:-CreateCoredumpOnCrash -Djavax.xml.soap.SAAJMetaFactory=com.sun.xml.messaging.saaj.soap.SAAJMetaFactoryImpl";
	        }

	        // The trailing space lets MAIN_SCRIPT join directly to the next flag; with no options
	        // MAIN_SCRIPT is just "java ".
	        if(JAVA_OPTS != null && JAVA_OPTS.trim().length() > 0 )
	        	JAVA_OPTS_WIN = JAVA_OPTS + " ";
	 
	        String MAIN_SCRIPT = "java " + JAVA_OPTS_WIN;
	        
	        // The heap size comes from EgMainAgent.Xmx_Value when set, else 256M.
	        if(EgMainAgent.Xmx_Value != null)
	        	xmx = EgMainAgent.Xmx_Value;
	        else
	        	xmx ="256M";
	        
	        String cmdArr = null;  
	        
	        boolean vcExecStatus = false;
	       System.err.println(new java.util.Date() + "INFO: Start running datastore refresh thread for " + VcURL.toString());
	       boolean useClientJVM = true;
	       String cmdOutput ="";
			// -client is added only in the isJDK15 branch, and there it is left out only on
			// Windows when jre/bin/client is absent; the aix and final branches never add it.
			File clientExists = new File(EgInstallInfo.getInstallDir() + "/jre/bin/client");
			if(!clientExists.exists())
				useClientJVM = false;
	       if (osName.indexOf("aix") >= 0)
	       {
	         cmdArr = installDir + "/jre/bin/" + MAIN_SCRIPT + "-Xmx" + xmx + " -cp " + installDir + "/lib/vim25.jar" + p_separator +  installDir + "/lib/eg_agent.jar" + p_separator +  installDir + "/lib/eg_util.jar" + p_separator + installDir + "/lib/jaxrpc.jar" +  p_separator + installDir +  "/lib/wsdl4j-a.jar" + p_separator + installDir + "/lib/saaj.jar" + p_separator + installDir + "/lib/axis-a.jar RefreshDataStoreReal " + args;	      
	       }
	       else if(isJDK15)
	      {
	    	  if(isWindows && !useClientJVM)
	    		  cmdArr = installDir + "/jre/bin/" + MAIN_SCRIPT + "-Xmx" + xmx + " -cp " + installDir + "/lib/vim25.jar" + p_separator +  installDir + "/lib/eg_agent.jar" + p_separator +  installDir + "/lib/eg_util.jar" + p_separator + installDir + "/lib/jaxrpc.jar" +  p_separator + installDir +  "/lib/wsdl4j-a.jar" + p_separator + installDir + "/lib/saaj.jar" + p_separator + installDir + "/lib/axis-a.jar RefreshDataStoreReal " + args;
	    	  else
		          cmdArr = installDir + "/jre/bin/" + MAIN_SCRIPT + "-client -Xmx" + xmx + " -cp " + installDir + "/lib/vim25.jar" + p_separator +  installDir + "/lib/eg_agent.jar" + p_separator +  installDir + "/lib/eg_util.jar" + p_separator + installDir + "/lib/jaxrpc.jar" +  p_separator + installDir +  "/lib/wsdl4j-a.jar" + p_separator + installDir + "/lib/saaj.jar" + p_separator + installDir + "/lib/axis-a.jar RefreshDataStoreReal " + args;
	       }
	       else
	       {          
	          cmdArr = installDir + "/jre/bin/" + MAIN_SCRIPT + "-Xmx" + xmx + " -cp " + installDir + "/lib/vim25.jar" + p_separator +  installDir + "/lib/eg_agent.jar" + p_separator +  installDir + "/lib/eg_util.jar" + p_separator + installDir + "/lib/jaxrpc.jar" +  p_separator + installDir +  "/lib/wsdl4j-a.jar" + p_separator + installDir + "/lib/saaj.jar" + p_separator + installDir + "/lib/axis-a.jar RefreshDataStoreReal " + args;
	       }
	  
	       // Holds the child's output lines, or null when the run produced none.
	       ArrayList cmdVectorOutput = executeCommand(cmdArr);

			System.err.println(new java.util.Date() + "INFO: End running datastore refresh thread for " +  VcURL.toString());
			System.err.println(new java.util.Date() + "INFO: RefreshDataStore cmdOutput =" +  cmdVectorOutput);
	        
	        if(cmdVectorOutput != null) {   
				int linesCount = cmdVectorOutput.size();
				for(int i=0; i<linesCount ; ++i)
				{
				   String line = (String)cmdVectorOutput.get(i);
				   if (line.startsWith("Status:")) {
					   // replace strips every Status:, so "Status:true" leaves "true"; the text is
					   // not trimmed, so "Status: true" counts as false. A later Status line
					   // overrides an earlier one.
					   if(replace(line, "Status:", "").equalsIgnoreCase("true")) {
						   vcExecStatus = true;
					   }else{
						   vcExecStatus = false;
					   }
				   }
				}
	        }
	       // update last run, non 0 
	       if (VcURL != null)
	    	   updateLastRunTime(VcURL);
	        return vcExecStatus;
	    }
   
	   /**
	    * Runs the command through EgUtilities.getExecOutputLines and treats element 0 of the
	    * result as the output lines. Returns null when the result has fewer than two elements or
	    * the lines are empty.
	    */
	   private ArrayList executeCommand(String cmdArr)
	    {
	        ArrayList outVector = null;


	     ArrayList vcOutputInterfaces = EgUtilities.createInstance().getExecOutputLines(cmdArr);
	        
		 if(vcOutputInterfaces == null || vcOutputInterfaces.size() < 2){   
	        		System.err.println(cmdArr + "command failed to execute");
			return null;
		 }
		
		 outVector =(ArrayList) vcOutputInterfaces.get(0);
		 if(outVector != null && outVector.size() >0) {
			 return outVector;
		 }
		 
		System.err.println(new java.util.Date() + "ERROR: The command  " + cmdArr + " failed to run");
		System.err.println(new java.util.Date() + "ERROR: Data from datastore refresh exec is: " +  outVector);
		return null;
	    
	    }
   /**
    * Replaces every occurrence of pattern from left to right without rescanning inserted text:
    * replace("a-b-c", "-", "+") gives "a+b+c".
    */
   protected String replace(String string,
           String pattern,String replacement)
	{
		StringBuffer buffer = new StringBuffer();
		while(string.indexOf(pattern) > -1)
		{
		buffer.append(string.substring(0, string.indexOf(pattern)) + replacement);
		string = string.substring(string.indexOf(pattern) +
			                        pattern.length(),string.length());
		
		}
		
		if(string.length() > 0) buffer.append(string);
		return buffer.toString();
	}
   
   // validate testing
   public static void main(String args[]) {
	   // Manual check: repeated addDataStore calls for the same two URLs leave one entry per URL,
	   // and only the first call per URL sets next run to 0. The started thread is not a daemon,
	   // so the program keeps running after main returns.
	   RefreshDataStore obj = RefreshDataStore.getInstance();
	   URL test1 = null;
	   URL test2=null;
	   try {
		   test1=new URL("http://192.168.10.15:8085/sdk");		   
	   } catch (Exception e) {}
	   
	   RefreshDataStore.addDataStore(test1, "administrator", "PASSWORD_PLACEHOLDER");
	   try {
		   test2 = new URL("https://192.168.10.23/sdk");
	   } catch (Exception e) {}
	   
	   RefreshDataStore.addDataStore(test2, "administrator", "PASSWORD_PLACEHOLDER");

	   RefreshDataStore.addDataStore(test1, "administrator", "PASSWORD_PLACEHOLDER");
	   RefreshDataStore.addDataStore(test1, "administrator", "PASSWORD_PLACEHOLDER");
	   
	   RefreshDataStore.addDataStore(test2, "administrator", "PASSWORD_PLACEHOLDER");
	   RefreshDataStore.addDataStore(test2, "administrator", "PASSWORD_PLACEHOLDER");
	   
	   RefreshDataStore.addDataStore(test1, "administrator", "PASSWORD_PLACEHOLDER");
   }
   
   /**
    * A single lock for creating the singleton and for all writes to the three tables; new String
    * makes it an object no other code gets through string interning.
    */
   private static String mySync = new String("mySync");

}
