import java.util.ArrayList;

/**
 * Drill-down for console CPU use. It turns script output lines into category, value and command
 * fields and uploads them.
 */
public class VmhCpuTest_DD extends EgTest_DD
{
    boolean uploadStatus = false;

    /**
     * The cache is static, so all instances share one script run per 60-second period. The first
     * call always runs the script because the time starts at 0.
     */
    private static long lastCpuUpdateTime = 0;
    private static ArrayList lastCpuDD = new ArrayList();
    private static long refreshPeriod = 60*1000;
    
    public VmhCpuTest_DD(String verId)
    {
	super(verId);
    }

    public void Used_dd(String eud_id, String prim_key, String uname, String passwd, String unix_testdir, String remote_dir, String tms, String measurementNum, String inner_script, String script_path, EgTest egT)
    {
	// Only a tms whose text after its first character is "console" is handled. An empty tms throws
	// here.
	if(!tms.substring(1).equalsIgnoreCase("console"))
	    return;
	// cache the script output and refresh it every 60 seconds

	long currentTime = System.currentTimeMillis();
	if ((currentTime - lastCpuUpdateTime) > refreshPeriod)
	{
	    loadScript("cpulist.sh");
	    // A copy is cached, so the later reassignment of output does not change the cache.
	    lastCpuDD=((ArrayList)output.clone());
	    lastCpuUpdateTime=currentTime;
	}else{
	    output=((ArrayList)lastCpuDD.clone());
	}
	    
	if(output == null || output.size() == 0)
	    return;

	//$$$$$$  Sample Output starts here 
	// console % Used  69831.864 %  /bin/ps auxww | /bin/grep "#^>^#" | /bin/grep "/bin/ps" | /bin/grep -v "grep"
	//% Used  69834.593 %  /bin/ps auxww | /bin/grep "#^>^#" | /bin/grep "/bin/ps" | /bin/grep -v "grep"
	// System % Used Nice 0 # /bin/ps ajxww | /bin/grep "#\!^#" | /bin/grep "/bin/ps" | /bin/grep " /bin/sh "
	//$$$$$$  Sample Output ends here

	ArrayList tmpArray = new ArrayList();
	
	int numSize = output.size ();    
	int noOfProcessors = com.eg.EgInstallInfo.getNumProcessors();
	for (int i = 0; i < numSize; ++ i)
	{
	    String line = (String) output.get(i);
	    line = line.trim();

	    // Each line is expected as category, value, then command, separated by spaces. Lines with
	    // fewer than three fields are skipped.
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

	    if (val == null)
		continue;

	    double d = 0;
	    // A line with a non-numeric value is skipped.
	    try {
		d = Double.parseDouble(val);
	    } catch (NumberFormatException nfe) {
		continue;
	    }

	    // only entries with a non-zero value are reported
	    if (d != 0) {
		// The value is divided by the processor count; for example, 80 on 4 processors gives 20.
		d = d / noOfProcessors ;

		cmd = hidePassword (cmd);

		// The value is rounded to 4 decimal places.
		tmpArray.add(cat + fieldSep + round(d,4) + fieldSep + cmd);
	    }
	}
	output = tmpArray;

	try {
	    uploadStatus = uploadResults(eud_id,prim_key,passwd,unix_testdir,remote_dir,tms,measurementNum,inner_script,script_path);
	    if(!uploadStatus)
		return;
	} catch(Exception exception5) {
	    logToErrorFile("Error", "Exception while uploading");
	}
    }

    /**
     * The masking mode is chosen by the first tool name found in the command. Commands that match
     * no tool are returned unchanged.
     */
    public String hidePassword (String cmd) {
    	if (cmd.indexOf ("/winexe") >= 0)
		return hidePassword (2, cmd);
    	else if (cmd.indexOf ("/plink") >= 0)
		return hidePassword (3, cmd);
    	else if (cmd.indexOf ("smbclient") >= 0)
		return hidePassword (1, cmd);
    	else if (cmd.indexOf ("\\eGRemote") >= 0 || cmd.indexOf ("/eGRemote") >= 0)
		return hidePassword (4, cmd);

	return cmd;
    }

    /**
     * Modes 1 and 2 replace the text between the '%' that follows "-U" and the next space; for
     * example, "-U u%pw x" becomes "-U u%***** x". Mode 4 does the same after "/pwd:". A flag at
     * position 0 is not matched.
     */
    public String hidePassword (int execType, String cmd) {
	int idx = -1;
	String ret = cmd;
	StringBuffer tmp = new StringBuffer (cmd);

	switch (execType) {
	case 0:
	    	ret = cmd;
		break;
	case 1: //smbclient
		idx = cmd.indexOf ("-U");
		if (idx > 0) {//we have a command that has password info
	    		int sIdx = cmd.indexOf ("%", idx);
		    	if (sIdx > 0) {
		    		int eIdx = cmd.indexOf (" ", sIdx);
		    		if (eIdx > 0) {
		    			tmp.replace (sIdx + 1, eIdx, "*****");
		    			ret = tmp.toString ();
		    		}
		    	}
		}
		break;
	case 2://winexe
		idx = cmd.indexOf ("-U");
		if (idx > 0) {//we have a command that has password info
	    		int sIdx = cmd.indexOf ("%", idx);
		    	if (sIdx > 0) {
		    		int eIdx = cmd.indexOf (" ", sIdx);
		    		if (eIdx > 0) {
		    			tmp.replace (sIdx + 1, eIdx, "*****");
		    			ret = tmp.toString ();
		    		}
		    	}
		}
		break;
	case 3://plink
		idx = cmd.indexOf ("-pw");
		if (idx > 0) {//we have a command that has password info
	    		// idx + 4 skips "-pw" and one separator; for example, "-pw abc x" becomes "-pw
	    		// ***** x".
	    		int eIdx = cmd.indexOf (" ", idx + 4);
		    	if (eIdx > 0) {
		    		tmp.replace (idx + 4, eIdx, "*****");
		    		ret = tmp.toString ();
	    		}
		}
		break;
	case 4://eGRemote
		idx = cmd.indexOf ("/pwd:");
		if (idx > 0) {//we have a command that has password info
	    		int sIdx = cmd.indexOf (":", idx);
		    	if (sIdx > 0) {
		    		int eIdx = cmd.indexOf (" ", sIdx);
		    		if (eIdx > 0) {
		    			tmp.replace (sIdx + 1, eIdx, "*****");
		    			ret = tmp.toString ();
		    		}
		    	}
		}
		break;
	default:
		break;
	}//switch
		return ret;
    }
}
