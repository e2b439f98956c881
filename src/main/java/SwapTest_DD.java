/*
 * Produces detailed per-process swap data for a SwapTest run. Pct_swap_used_dd takes the total
 * swap from the SwapTest instance and runs the installed swap script. It parses the script's
 * per-process kB lines into a pid→[name, value] table and joins that with ps output keyed the same
 * way. Each row becomes a fieldSep-joined pid, percent of total, MB, user and command. The rows
 * are sorted by percent, highest first, and up to ten go through addLine before uploadResults.
 */
import com.eg.EgInstallInfo;
import com.eg.EgLangInfo;
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class SwapTest_DD extends EgTest_DD
{
    public boolean uploadStatus = false;
    private EgUtilities egutil=null;
    /**
     * Resolved against the install directory at run time.
     */
    public static String swapCmd="/bin/dd/swap.sh";
    /**
     * The output lines are split into pid, user and the rest as command by getProcessDetails.
     */
    public static String processCmd="ps -e -ww -o pid,user,args";

	public SwapTest_DD(String args)	{
		super(args);
	}   

	/**
	 * The egtest argument must be a SwapTest, or the cast fails; a negative total swap means the
	 * last measurement found none, so no detail is collected.
	 */
	public void Pct_swap_used_dd (String fs1,String vs1,String fs2,String vs2,String fs3,String vs3, String fs4, String vs4, String fs5, String vs5, EgTest egtest){
		ArrayList listArr=new ArrayList();
		//******** get the total_swap size value placed in variable "tot_swap_allocate_size" from SwapTest.java ******/////
		SwapTest swapobj = (SwapTest) egtest ;
		double  tot_swap = swapobj.tot_swap_allocate_size;
		if (tot_swap < 0.0) return; // Avoid the dddata collection
		//****************************************************************************************//////////////////
		ArrayList ht_Output = getCommandOutput(EgInstallInfo.getInstallDir() + swapCmd);
		if(ht_Output == null || ht_Output.size() == 0) return ;
		Hashtable ht_Data = getValuesFromCommand(ht_Output);
		if(ht_Data == null || ht_Data.size() == 0) {
			System.out.println(swapobj.reportingName+" SwapTest_DD  ht_Data = "+ht_Data+ "  is null / empty so return");
			return ;
		}
		Hashtable ht_Process = getProcessDetails();
		if(ht_Process == null) ht_Process = new Hashtable();

		//******** collect the swap usage of each process ********************************//////////////////
		Enumeration en_Pid = ht_Data.keys();
		String sPid = "";
		String sUser = "";
		String sCommand = "" ;
		String pid = null;
		String s_Kb = null;
		int    i_Pid  = 0;
		double swapKb = -5;
		double swapMb = -5;
		double pctSwap = -5;
		try{
		while (en_Pid.hasMoreElements())  {    
			sUser = "-";
			sCommand = "-";
			i_Pid = 0;
			swapKb = -5;
			swapMb = -5;
			pctSwap = -5;

			sPid = (String)en_Pid.nextElement();
			if(sPid == null)  continue;
			ArrayList alPsiwap = (ArrayList)ht_Data.get(sPid);
			if(alPsiwap == null || alPsiwap.size() < 2)  continue;
			pid = sPid.trim();	
			try{
				i_Pid = Integer.parseInt(pid);
			} catch (Exception expID) {
			}
			s_Kb = (String)alPsiwap.get(0);
			Double swapD = (Double)alPsiwap.get(1);
			
			if(swapD != null){			
				swapKb  =  (double) swapD.doubleValue();
				// Converted to MB only when non-negative, so the -5 parse marker passes through
				// unchanged, e.g. 51200 kB gives 50 MB.
				swapMb = swapKb;
				if (swapKb >= 0){
					swapMb = swapKb/1024; // in MB
				}
			}
			
			if((swapMb >= 0) && (tot_swap > 0)){
				// With a total of 2048 MB, 50 MB gives about 2.44%; the value is capped at 100.
				pctSwap = (swapMb / tot_swap) * 100;
				if (pctSwap >= 100) pctSwap = 100;
			}

			// Processes missing from the ps table keep "-" for user and command.
			ArrayList alProcess = (ArrayList)ht_Process.get((String)pid);
			if(alProcess != null && alProcess.size() >= 2){
				sUser = (String)alProcess.get(0);
				sCommand = (String)alProcess.get(1);
			}
			// The percentage is the second field, which sort reads back to order the rows.
			listArr.add (i_Pid +fieldSep+pctSwap +fieldSep+swapMb +fieldSep+sUser +fieldSep+ sCommand ); 

		   }
		}catch (Exception e){
			logToErrorFile ("Error","Exception double conversion");
			return;
		}
		if( listArr == null || listArr.size() == 0){
			System.out.println(swapobj.reportingName+" SwapTest_DD listArr1 ="+listArr+ " is null /empty so return");
			return ;
		}

		String[] listArr1 = new String[listArr.size()];
		for (int i = 0; i < listArr1.length; i++) {
			listArr1[i] = (String) listArr.get(i);
		}
		//******** sort the data (top 10) ********************************************************///////////////
		String[] listArr2 = sort(listArr1);
		if (listArr2 != null && listArr2.length > 0) {
			for (int i = 0, j = listArr2.length; i < j; i++) {
				addLine(listArr2[i]);
				// Stops after index 9, so at most ten rows are added.
				if (i >= 9)	break;
			}
		}
		//******** upload the results **************************************////////
		try {
			uploadStatus = uploadResults(fs1,vs1,vs2,fs3,vs3,fs4,vs4,fs5,vs5);
		} catch(Exception e){
			logToErrorFile ("Error","Exception while uploading");
			return ;
		}
	}

	/**
	 * Returns the output-line list when exec output has exactly two parts, printing any error
	 * lines; otherwise it returns an empty list.
	 */
	public ArrayList getCommandOutput( String cmd ){
		ArrayList main = new ArrayList();
		try {
			if(egutil == null) egutil = EgUtilities.createInstance();
			ArrayList execOut = egutil.getExecOutputLines(cmd);
			if (execOut!=null && execOut.size() == 2) {
				main = (ArrayList)execOut.get(0);
				ArrayList errorData = (ArrayList)execOut.get(1);
				if(errorData != null && errorData.size() > 0){
					String s = errorData.toString();
                	System.out.println (s);
				}
			}
			return main;
		} catch  (Exception exe) {
			exe.printStackTrace();
			return main;
		}
	}

	/**
	 * Expects lines like "1234 java 51200 kB": text before the last " kB" is split at its first
	 * and last spaces into pid, program name and value, so names may contain spaces. Non-numeric
	 * pids and missing values are skipped, an unparsable value is stored as -5, and a repeated pid
	 * keeps its last line.
	 */
	public Hashtable getValuesFromCommand(ArrayList cmdOutput)	{
		Hashtable ht = new Hashtable ();  
		int size = cmdOutput.size();
		for (int i = 0; i < size; i++) 		{
			String eachLine = (String)cmdOutput.get(i);
			if(eachLine == null || eachLine.trim().length() == 0)	continue;				
			eachLine = eachLine.trim();
			int kbCheck = eachLine.indexOf(" kB");
			if (kbCheck < 0) continue;

			String combined = eachLine.substring (0, eachLine.lastIndexOf(" kB"));
			int index1 = combined.indexOf(" ");
			int index2 = combined.lastIndexOf(" ");
			String pid = combined.substring(0, index1).trim();
			String programName = combined.substring(index1+1, index2).trim();
			String EgTest = combined.substring(index2+1).trim();
			long l_pid;
			try{				
				l_pid = Long.parseLong(pid);
			}catch(Exception e ){
				continue;
			}
			if (EgTest == null || EgTest.trim().length() == 0)
				continue;

			double d_pswap = -5 ;

			try {
				d_pswap = EgLangInfo.getDoubleValue(EgTest.trim());
			} catch (Exception doubExe) {
			}
			ArrayList al_PSwap = new ArrayList();
			al_PSwap.add(new String(programName));
			al_PSwap.add(new Double(d_pswap));			
			ht.put(pid, al_PSwap);
		}	
		return ht;
	}

	/**
	 * Lines containing PID, COMMAND or USER are treated as the header and skipped. Others are
	 * split at the first space into pid and the rest, and that rest at its first space into user
	 * and command; an empty user or command becomes "-".
	 */
	private Hashtable getProcessDetails(){
		Hashtable ht = new Hashtable();
		try {
			ArrayList al = getCommandOutput(processCmd);
			if (al == null || al.size() == 0) return ht;
			int size = al.size();
			for (int i = 0; i < size; i++ ){
				String eachLine = (String)al.get(i);
				if (eachLine == null || eachLine.trim().length() == 0) continue;
				eachLine = eachLine.trim();
				if(eachLine.indexOf("PID") < 0 && eachLine.indexOf("COMMAND") < 0 && eachLine.indexOf("USER") < 0){
					String pid = "";
					String user = "";
					String command = "";
					//*** Get PID, User, Command
					int firstEmpty = eachLine.indexOf(" ");
					if( firstEmpty > 0)	{
						pid = eachLine.substring( 0, firstEmpty);
						String tempS = eachLine.substring(firstEmpty+1);
						int userEmpty = tempS.indexOf(" ");
						if(userEmpty > 0){
							user = tempS.substring( 0, userEmpty);
							command = tempS.substring(userEmpty+1);
						}
						pid = pid.trim();
						user = user.trim();
						command = command.trim();
					}
			
					if(pid.trim().length() == 0) continue;
					
					//* Set the Empty value populates as Negative Edge data
					if(user.trim().length() == 0) user = "-";
					if(command.trim().length() == 0) command ="-";
					
					ArrayList entryArr = new ArrayList();			
					entryArr.add(user);
					entryArr.add(command);
					ht.put(pid, entryArr);
				}			
			}
			return ht;
		} catch (Exception exe){
			exe.printStackTrace();
			return ht;
		}
	}

	/**
	 * Works on a copy and, for each row, exchanges it with every earlier row holding a smaller
	 * percentage, leaving the array in descending order. E.g. 2.0, 5.0, 1.0 becomes 5.0, 2.0, 1.0
	 * after the swap at i=1. Rows whose percentage does not parse are left out of comparisons.
	 */
	public String[] sort(String[] sourceArray) {
		String[] maxArray = new String[sourceArray.length];		
		for (int b = 0; b < maxArray.length; b++) {
			maxArray[b] = sourceArray[b];
		}
		//**********
		ArrayList str_array = null;
		String data1= "", data2 = "";
		double d_data1 = 0.0;
		double d_data2 = 0.0;
		String temp = "";
		//**********
		for (int i = 0; i < maxArray.length; i++)    {
			for (int j = 0; j < i; j++)	{
				data1 = maxArray[i];
				data2 = maxArray[j];
				str_array = myTokenizer(data1, fieldSep);
				String data1_pid = (String)str_array.get(0);
				String data1_pswap = (String)str_array.get(1);
				try {
					d_data1 = Double.parseDouble(data1_pswap);
				} catch (Exception e) {									
					System.out.println ("SwapTest exception "+ e.toString() + " " + data1 );					
					continue;		
				}
				str_array = myTokenizer(data2, fieldSep);
				String data2_pid = (String) str_array.get(0);
				String data2_pswap = (String) str_array.get(1);
				try {
					d_data2 = Double.parseDouble(data2_pswap);
				} catch (Exception e) {
					System.out.println ("SwapTest exception "+ e.toString() + " " + data2 );
					continue;					
				}
				if (d_data1 > d_data2)	{					
					temp = maxArray[i];
					maxArray[i] = maxArray[j];
					maxArray[j] = temp;
				}
			}
		}
		return maxArray;
	}
	
	/**
	 * Splits on the literal separator and keeps empty fields, e.g. "a", sep, sep, "b" gives ["a",
	 * "", "b"]; null or empty input gives an empty list.
	 */
	private ArrayList myTokenizer(String sourceString, String sep ){
		if (sourceString == null || sourceString.length() == 0)	return (new ArrayList());
		ArrayList retval  = new ArrayList();
		String remain = null;
		int index  = 0;
		int start = 0;
		for (index = sourceString.indexOf(sep); index >= 0; start = index+sep.length(), index = sourceString.indexOf(sep, start)) {
			remain = sourceString.substring(start, index);
			retval.add(remain);
		}
		remain = sourceString.substring(start);
		retval.add(remain);
		return retval;
	}
}
