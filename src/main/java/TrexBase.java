/*
 * Base class for tests that run Python helper scripts from a configured Trex directory. The
 * constructor reads the Trex_directory and timeout parameters and uses the OS name to build a
 * shell prefix. That prefix changes into the directory, runs the settings script and then the
 * bundled interpreter on a script under exe/python_support. The constructor also loads a
 * process-wide field separator once. execScript appends script arguments to the prefix and runs
 * the command on a worker thread through executeCommand with a clamped timeout. It returns the
 * result lists only when the first (output) list has content and the second (error) list is empty;
 * the remaining methods help subclasses read script output and parameters.
 */
import com.egurkha.util.EgUtilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class TrexBase extends GenericTest 
{
	/**
	 * Lock used only for the one-time load of fieldSep; new String gives a distinct object rather
	 * than a shared interned literal.
	 */
	static String sync0 = new String("x");
	/**
	 * Static and empty until the first constructor loads it, so every instance then shares one
	 * separator.
	 */
	public static String fieldSep="";
	EgUtilities egu;
	/**
	 * 12-hour clock with an AM/PM marker, used for printOut timestamps.
	 */
	SimpleDateFormat mySDF = new SimpleDateFormat("dd/MM/yy hh:mm:ss a"); 

	
	static Double NaDbl = new Double(-5.0);
	
	String trexDir=null;
	String str_timeout = "";
	String sys_OS=null;
	String scriptPrefix="";
	
	/**
	 * Stays 300 when the timeout parameter is missing, blank or not a valid long.
	 */
	long tmp_timeout = 300;
	long timeout = 0;

	
	public TrexBase(String args[])
	{
		super(args);
		printOut("TrexBase constructor");
		egu  	= 	EgUtilities.createInstance();
		trexDir=getValueForParam("Trex_directory");
		str_timeout = getValueForParam("timeout");
		if ((str_timeout != null) && (str_timeout.trim().length()!=0))
		{
			try{
				tmp_timeout = Long.parseLong(str_timeout);
			} catch(Exception pe)
			{
				tmp_timeout = 300;
				printOut("Error parsing timeout value " + str_timeout + ": " + pe.toString() + "Defaulting to " + tmp_timeout);
				logToErrorFile("Error",entity + ":" + reportingName, "Error parsing timeout value " + str_timeout + ": " + pe.toString() + "Defaulting to " + tmp_timeout);
			}
		}
		else{
			tmp_timeout =  300;
		}
		
		printOut("Got trex directory " + trexDir + " and parsed timeout " + tmp_timeout);

		// Without os.name the constructor stops early: scriptPrefix stays empty and this instance
		// does not load fieldSep.
		sys_OS= System.getProperty("os.name");
		if (sys_OS==null) {			
			printOut("Error: Operating System Name not Found");
			logToErrorFile("Error", entity, " Operating System Name not Found");
			return;
		}
		sys_OS=sys_OS.trim();
		sys_OS=sys_OS.toUpperCase();
	
		// Windows uses "cd /d" so the drive changes too, then runs TrexSettings.bat before the
		// interpreter.
		if(sys_OS.startsWith("WIN")) // windows
		{
			
			scriptPrefix  = "cd /d " + trexDir  + " && TrexSettings.bat &&  exe\\Python\\python exe\\python_support\\";
			scriptPrefix.replace('/', '\\');
			if (!scriptPrefix.endsWith("\\"))
				scriptPrefix = scriptPrefix + "\\";
		} else {
			// Other systems run TrexSettings.sh, and every backslash, including any in trexDir,
			// becomes "/".
			scriptPrefix  = "cd " + trexDir  + " && ./TrexSettings.sh &&  exe\\Python\\python exe\\python_support\\";
			scriptPrefix = scriptPrefix.replace('\\', '/');
			if (!scriptPrefix.endsWith("/"))
				scriptPrefix = scriptPrefix + "/";
		}
		printOut("Script prefix is " + scriptPrefix);

		// Checked twice: the outer test skips locking once loaded, and the inner test under the
		// lock lets only one thread create EgTesterInfo.
		if (fieldSep.length()==0) {
			synchronized (sync0) {
				if (fieldSep.length()==0) {
					EgTesterInfo ti = new EgTesterInfo("agent");
					fieldSep=ti.getDDSeparator1();
				}
			}
		}
		
		

	} // constructor


	/**
	 * Uses the inherited debug flag.
	 */
	public ArrayList execScript(String scriptParams)
	{
		return execScript(scriptParams,debug);
	}
	
	public ArrayList execScript(String scriptParams,boolean debug)
	{
		ArrayList out=null;
		// The timeout is clamped to 3..600 on a local copy: 1 becomes 3, 900 becomes 600 and 300
		// is unchanged, while tmp_timeout itself is left as configured.
		long tmpTimeout = tmp_timeout;
		if (tmpTimeout < 3) tmpTimeout = 3;
		if (tmpTimeout > 600) tmpTimeout= 600;
		
		String cmd = scriptPrefix + scriptParams;
		printOut("Trying to execute script command " + cmd);
		long st = System.currentTimeMillis();
		out=executeCommand(cmd,tmpTimeout,cmd,debug);
		long et = System.currentTimeMillis();
		printOut("executeCommand took " + (et - st)+ " ms.");
		// Fewer than two lists means the worker produced no usable result.
		if (out==null || out.size()<2)
		{
			printOut("Error : No output while executing script : " + out) ;
			logToErrorFile("Error:", entity + ": execScript","Error : No output while executing script " + cmd + " : " + out) ;
			return null;
		}
		ArrayList bufArr = (ArrayList)out.get(0);
		ArrayList errArr = (ArrayList)out.get(1);
			
			// Any error line counts as failure, even when output lines exist.
			if (!(errArr==null || errArr.size()==0) )
			{
				printOut("Error while executing script : " + errArr);
				
				logToErrorFile("Error:", entity + " - execScript","Error while executing script : " + cmd + " : " + errArr);
				return null;
			}
			if (bufArr==null || bufArr.size()==0)
			{
				printOut("Warning : Did not get any output while executing script");
				logToErrorFile("Error:", entity + ": execScript","Warning : Did not get any output while executing script " + cmd);
				return null;
			}

		// Index 0 holds the output lines and index 1 the error lines.
		return out;
	}

	private ArrayList executeCommand(String commandToExec,long timeout,String cmd,boolean debug)
	{
		HitachiUSPThread runThread = null;
		try {
			// Names containing UNIX, LINUX, SOLARIS or SUNOS use the constructor that takes the OS
			// name; others pick the debug or plain variant.
			if(sys_OS.indexOf("UNIX") >= 0 || sys_OS.indexOf("LINUX") >= 0 || 
			   sys_OS.indexOf("SOLARIS") >= 0 || sys_OS.indexOf("SUNOS") >= 0)
				runThread = new HitachiUSPThread(commandToExec, timeout,commandToExec,sys_OS,true);
			else
				if(debug)
					runThread = new HitachiUSPThread(commandToExec, timeout,commandToExec,debug);
				else
					runThread = new HitachiUSPThread(commandToExec, timeout,commandToExec);
			
			// join has no time limit, so the caller blocks until the thread ends; the timeout goes
			// to HitachiUSPThread instead. Any exception, including a null sys_OS, returns null.
			runThread.t.start();
			runThread.t.join();
		} catch(Exception E) {
			printOut("Exception in executeCommand at " + new Date() + " : " + E.toString());
			logToErrorFile("Error", entity + " executeCommand","Exception in executeCommand " + new Date() + " : " + E.toString());
			return null;
		}
		ArrayList finalout = new ArrayList();
		// If the thread did not set done, an empty list is returned, which execScript reports as
		// no output.
		if (runThread.done)
		{ finalout = runThread.output; }
		printOut("executeCommand() ===> Completed executeCommand for Execution Thread " + new Date());
		return finalout;
	}

	/**
	 * Only the last line is checked: "rc = 0" gives false and "rc = 2" gives true. An empty buf
	 * throws IndexOutOfBoundsException.
	 */
	public boolean errorInOutput(ArrayList buf,String cmd)
	{
		int size = buf.size() - 1;
		String sam = (String)buf.get(size);
		int ret = sam.indexOf("rc = 0");
		if (ret == -1)
		{
			printOut("Error : non-zero return code while executing script " + cmd + ". Return code line : " + sam );
			logToErrorFile("ERROR", entity + ":" + reportingName , "Error : non-zero return code while executing script " + cmd + ". Return code line : " + sam );
			return true;
		}
		return false;
	}

	/**
	 * A trimmed input exactly two markers long, e.g. "''" with "'", counts as an empty value and
	 * returns "-" or "". Otherwise one character is cut from each end that carries the marker, so
	 * markers are assumed to be one character long: "'abc'" gives "abc" and "aa*" gives "aa".
	 */
	public String removePrefixSuffix(String inpStr,String prefSuffStr,boolean returnDash)
	{
		String myStr=inpStr.trim();
		if (myStr.length()==2*prefSuffStr.length())
		{
			if (returnDash)
			{
				return ("-");
			} else
			{
				return ("");
			}
		}
		
		if (myStr.startsWith(prefSuffStr))
			myStr = myStr.substring(1);
		if (myStr.endsWith(prefSuffStr))
			myStr = myStr.substring(0, myStr.length()-1);
		return myStr;
	}
	
	
	/**
	 * Parses comma-separated key=value entries into a table mapping each key to its value split on
	 * "*", e.g. "a=x*y,b" gives a to [x, y] and b to [b]. Null, empty or "none" gives an empty
	 * table, and a repeated key keeps its last value.
	 */
	public Hashtable parseWildcardTestParam(String testParam) {
		Hashtable outTbl = new Hashtable();
		if ((testParam==null) || (testParam.length()==0)) {
			printOut("Error : parseWildcardTestParam : paramsStr is null or empty : " + testParam);

			return outTbl;
		}
		String testParamBak=testParam;
		if (testParam.equalsIgnoreCase("none")) {
			return outTbl;
		}
		String moduleStr=null;
		Double moduleID=null;
		Double groupID=null;
		Double start=null;
		Double stop=null;
		
		StringTokenizer st = new StringTokenizer(testParam, ",");
		while(st.hasMoreTokens()) {
			String token=st.nextToken();
			ArrayList globArrL = new ArrayList();
			StringTokenizer st2= new StringTokenizer(token, "=");
			int stCount=st2.countTokens();
			String key=null;
			String value=null;
			// A token without "=" is both key and value; parts after a second "=" are ignored.
			if (stCount==1) {
				key=st2.nextToken();
				value=key;
			} else {
				key=st2.nextToken();
				value=st2.nextToken();
			}
			StringTokenizer globSt = new StringTokenizer(value, "*");
			while(globSt.hasMoreElements()) {
				String mag = (String)globSt.nextElement();
				globArrL.add(mag);
			}
			outTbl.put(key, globArrL);
		}
		
		printOut("outTbl is " + outTbl);
		return outTbl;
	}

	/**
	 * Manual check of removePrefixSuffix; expected results are "aa", "someString" and "-".
	 */
	public static void main(String[] args) 
	{
		//some testing ...
		TrexBase tb = new TrexBase(args);
		tb.printOut("removePrefixSuffix(aa*) ==> " + tb.removePrefixSuffix("aa*", "*", false) );
		tb.printOut("removePrefixSuffix('someString') ==> " + tb.removePrefixSuffix("'someString'", "'", false));
		tb.printOut("removePrefixSuffix('') ==> " + tb.removePrefixSuffix("''", "'", true));
	}

	public void printOut(String msg)
	{
		// Each line carries the report name, entity and a timestamp so interleaved output from
		// several tests can be told apart.
		System.out.println(reportingName+" : "+entity + " : [ "+ mySDF.format(new Date()) +" ] : " + msg);
	}
	
}
