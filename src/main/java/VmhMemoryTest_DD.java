/*
 * Turns memlist.sh output into detail rows and uploads them. The output is cached in static fields
 * shared by every instance, so within 60 seconds of the last load callers reuse a copy instead of
 * running the script again.
 */
import java.util.ArrayList;

public class VmhMemoryTest_DD extends EgTest_DD
{
    boolean uploadStatus = false;
    private static long lastMemUpdateTime = 0;
    private static ArrayList lastMemDD = new ArrayList();
    private static long refreshPeriod = 60*1000;

  
    public VmhMemoryTest_DD(String verId)
    {
	super(verId);
    }

    public void Console_free_memory_dd(String eud_id, String prim_key, String uname, String passwd, String unix_testdir, String remote_dir, String tms, String measurementNum, String inner_script, String script_path, EgTest egT)
    {

	// cache the script output and refresh it every 60 seconds
	long currentTime = System.currentTimeMillis();

	if ((currentTime - lastMemUpdateTime) > refreshPeriod)
	{
	    loadScript("memlist.sh");
	    // Copies are stored and handed out so that replacing output below never alters the cached
	    // list.
	    lastMemDD=((ArrayList)output.clone());
	    lastMemUpdateTime=currentTime;
	}else{
	    output=((ArrayList)lastMemDD.clone());
	}
	   
	if(output == null || output.size() == 0)
	    return;
	
	//$$$$$$  Sample Output starts here
	//above /proc/meminfo for Console Free MBytes
	//above /proc/loadavg
	//above /usr/bin/top -b -n1 | head -35 | tail -8
	//$$$$$$  Sample Output ends here

	ArrayList tmpArray = new ArrayList();
	int numSize = output.size ();
	for (int i = 0; i < numSize; ++ i)
	{
	    String line = (String) output.get(i);
	    line = line.trim();

	    // Each line is split at spaces into a first word, a second word and the remaining text,
	    // joined with fieldSep; a line without three such parts is dropped.
	    int firstIndex = line.indexOf (" ");
	    if (firstIndex < 0)
		    continue;

	    String	cat = line.substring(0, firstIndex);
	    line = line.substring (firstIndex);
	    if (line == null)
		continue;
	    line = line.trim();

	    firstIndex = line.indexOf (" ");

	    if (firstIndex < 0)
		continue;

	    String val = line.substring(0, firstIndex);
	    String cmd = line.substring (firstIndex + 1);

	    tmpArray.add(cat + fieldSep + val + fieldSep + cmd);
	}
	output = tmpArray;

	try {
	    uploadStatus = uploadResults(eud_id,prim_key,passwd,unix_testdir,remote_dir,tms,measurementNum,inner_script,script_path);
	    if(!uploadStatus)
		return;
	} catch(Exception exception5) {
	    // Upload failures are only logged; the method returns either way.
	    logToErrorFile("Error", "Exception while uploading");
	}
    }

}
