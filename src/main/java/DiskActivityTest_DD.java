/*
 * Samples per-thread disk read and write rates with iotop and reports the busiest threads.
 * Percent_busy_dd finds iotop in /usr/bin or /usr/sbin and runs it in batch mode for two
 * iterations, through sudo when the test asks for it. getCommandOutput and getValuesFromCommand
 * turn the output into a table of TID to command and read and write rates in KB/s. Each thread
 * then becomes a record. sort orders the records by total rate, highest first, and up to ten are
 * passed to addLine before a single uploadResults call.
 */
import com.egurkha.util.EgUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class DiskActivityTest_DD extends EgTest_DD
{
    /**
     * Holds the result of the last uploadResults call; stays false when a run returns before
     * uploading.
     */
    public boolean uploadStatus = false;
    EgUtilities egutil = null;

    /**
     * Only constructs an instance; no measurement is run from here.
     */
    public static void main(String[] args) throws Exception {

        new DiskActivityTest_DD("aa");
       
    }

        public DiskActivityTest_DD(String name)

    {
        super(name);
        egutil = EgUtilities.createInstance();
    }

/**
 * Returns the first list from getExecOutputLines as the output lines, or null when the result is
 * not exactly two lists or any exception occurs. The second list is only printed when non-empty,
 * so output is still returned when the command also wrote error lines.
 */
public ArrayList getCommandOutput( String command) {
		try {
			ArrayList aList=null;
			ArrayList errList=null;
			ArrayList cmdOutput=null;
		
			ArrayList aListOutput = egutil.getExecOutputLines(command);
			if( aListOutput != null && aListOutput.size() == 2) {
				aList= (ArrayList)aListOutput.get(0);
				errList= (ArrayList)aListOutput.get(1);
				cmdOutput= aList;
			
				if( errList != null && errList.size() > 0) 
				{
					String strStack = errList.toString();
					System.out.println(strStack);
				}
			}
			else {
				System.out.println(  "DiskActivityTest iotop out put is " + aListOutput + " getCommandOutput is returning null");
				return null;
			}

			return cmdOutput;
		}	
		catch(Exception e) {	
		}
		return null;
	}

	/**
	 * Returns a table keyed by the first column (TID), each value being [command, read KB/s, write
	 * KB/s]. Header and Total lines are skipped. So is any line that does not split into exactly
	 * three parts on '%', or whose first part lacks eight space-separated fields. A TID seen in
	 * both iotop iterations keeps the later sample, because Hashtable.put replaces the earlier
	 * entry.
	 */
	public Hashtable getValuesFromCommand(ArrayList aList) {

		if( aList == null) {
		 	System.out.println("DiskActivityTest_DD getValuesFromCommand aList is null so return");
		    return null;
		}

		String s1="";
		
		Hashtable ht= new Hashtable();
		int size= aList.size();

		for( int i =0 ; i < size  ; i++) {
           
			s1= (String)aList.get(i);
			if( s1 == null || s1.length() == 0) continue;

			s1=s1.trim();

			 if( s1 == null ||  s1.startsWith("Total") || s1.startsWith("TID")) continue;

			// The '%' signs after SWAPIN and IO> separate the fixed columns, the IO> value and the
			// command; a command containing '%' gives more parts and the row is dropped.
			StringTokenizer tokens = new StringTokenizer(s1, "%");
			int count= tokens.countTokens(); 
			if( count != 3) continue;
			  
			ArrayList list1= new ArrayList();

			String s0=tokens.nextToken().trim();
			String s00=tokens.nextToken().trim();
		    String s9=tokens.nextToken().trim();
		   
			list1.add(new String(s9));

			StringTokenizer tokens1 = new StringTokenizer(s0, " ");
			int count1= tokens1.countTokens(); 

			//  TID  PRIO  USER     DISK READ  DISK WRITE  SWAPIN      IO>    COMMAND
			//  824 be/2 root       13.76 M/s   20.45 M/s  0.00 % 18.54 % postgres -D ~pos

			//  Total DISK READ: 860.80 M/s | Total DISK WRITE: 618.10 M/s
			// 		  TID  PRIO  USER     DISK READ  DISK WRITE  SWAPIN      IO>    COMMAND
			//     824 be/2 root        0.00 B/s    0.00 B/s  0.00 % 18.54 % postgres -D ~pos
			if( count1 != 8) continue;

			String s= tokens1.nextToken().trim();
			String s10= tokens1.nextToken().trim();
			String s11= tokens1.nextToken().trim();
			String s2_old= tokens1.nextToken().trim();
			String s2_old_units= tokens1.nextToken().trim();
			String s3_old= tokens1.nextToken().trim();
			String s3_old_units= tokens1.nextToken().trim();
		    String s12= tokens1.nextToken().trim();

		    // read rate in KB/s
		    double dval_old= -5.0;
		    // Rates are converted to KB/s by unit: 13.76 M/s becomes 13.76 * 1024 = 14090.24, 512
		    // B/s becomes 0.5 and 1 G/s becomes 1048576; any other unit keeps the number as it is.
		    // A value that fails to parse stays -5.0.
		    try {
		        dval_old= (double)Double.valueOf(s2_old.trim());

		        if( s2_old_units != null && dval_old >= 0.0) {

		        	if( s2_old_units.trim().equalsIgnoreCase("B/s")) dval_old = dval_old / (double)1024.0;
		        	else if( s2_old_units.trim().equalsIgnoreCase("M/s")) dval_old= dval_old * (double)1024.0;
		        	else if( s2_old_units.trim().equalsIgnoreCase("G/s")) dval_old= dval_old * (double)1024.0 * (double)1024.0;
		        }
		    }
		    catch(Exception e){}

		    // write rate in KB/s
		    double dval_old1= -5.0;
		    try {
		        dval_old1= (double)Double.valueOf(s3_old.trim());
		        if( s3_old_units != null  && dval_old1 >= 0.0) {

		        	if(  s3_old_units.trim().equalsIgnoreCase("B/s")) dval_old1 = dval_old1 / (double)1024.0;
		        	else if (  s3_old_units.trim().equalsIgnoreCase("M/s")) dval_old1= dval_old1 * (double)1024.0;
		        	else if(  s3_old_units.trim().equalsIgnoreCase("G/s"))   dval_old1= dval_old1 * (double)1024.0 * (double)1024.0;
		        }
		        
		    }
		    catch(Exception e){}
            
            list1.add(new Double(dval_old));
		    list1.add(new Double(dval_old1));
			ht.put(s, list1);
		}
		return ht;
	}

	    /**
	     * deviceTest is cast to DiskActivityTest without a check and supplies the isDDDone and
	     * isSudoUsed flags.
	     */
	    public void Percent_busy_dd( String ciID, String aName, String cName,String unit,String csmName, String csName, String csiName, String k8sName, String k8snName, String k8sfresourceName,EgTest deviceTest) {
		
		ArrayList listArr=null;
		String[] sDAta1=null;
		ArrayList commandOutput= null;
		Hashtable ht_Data =null;

      DiskActivityTest tst= (DiskActivityTest) deviceTest;

		listArr= new ArrayList();

       // With DD optimisation the first call marks the shared test done and uploads with csiName
       // set to '+'; later calls on that test return at once.
       if (EgMainAgent.isDDOptimized)  {

          if (tst.isDDDone) {

            return;

            } else {

            csiName = "+";
            tst.isDDDone = true;

                }
        }  
         
        String command="/usr/bin/iotop";

		try {

			command="/usr/bin/iotop";
			// /usr/sbin is tried only when /usr/bin/iotop is not a regular file; if neither exists
			// nothing is measured.
			File fl = new File(command);

			if ( ! (fl.exists() && fl.isFile())) {

			command="/usr/sbin/iotop";
			fl = new File(command);
			}

			if( fl.exists() && fl.isFile()) {

			} else {
					
			 System.out.println(deviceTest.reportingName + " DiskActivityTest_DD  iotop file does not exist in /usr/bin & /usr/sbin directory so return");
             return;
			}

		}
		catch(Exception e) {
       	System.out.println( e);
       }

		command= command + " --batch -n 2";
 
		if( tst.isSudoUsed) {
			command= "sudo " + command; 
		}

		if( command == null) {
        	return;
         }

		commandOutput= getCommandOutput(command);
		if( commandOutput==null || commandOutput.size() ==0) {
         	
         	  System.out.println(deviceTest.reportingName + " DiskActivityTest_DD  "  + command  + " command output is null");

         return;
		 }

        ht_Data = getValuesFromCommand( commandOutput);
        
  	   if(ht_Data==null || ht_Data.size() ==0 ) {

          System.out.println( deviceTest.reportingName + " DiskActivityTest_DD  ht_Data = " + ht_Data + "  is null / empty so return");

          return;
     	  }

		 Enumeration keys= ht_Data.keys();
		 ArrayList list1= null;
		 String pidStr="";
		 String nameStr=null;
		 int pid=0;
		 Double dd1= null;
		 double bsrate= -5.0;
		 Double dd2= null;
		 double bswrate= -5.0;

		 try {
		 while(keys.hasMoreElements()) {
	
			 pidStr= (String)keys.nextElement();
			  if( pidStr== null) continue;
			   
			  list1= (ArrayList)ht_Data.get(pidStr);
			  if( list1== null || list1.size() < 3) continue;
        
			 pidStr= pidStr.trim();

			 pid=0;
			 try {
			  // A TID that is not an integer is reported as pid 0 rather than dropped.
			  pid= Integer.parseInt(pidStr);
			 }
			 catch(Exception e){ pid=0;}

			  nameStr=(String)list1.get(0);
			 
			  dd1= (Double)list1.get(1);
			  bsrate= -5.0;
			   if( dd1 != null) 	bsrate=   (double)dd1;
			   
			  dd2= (Double)list1.get(2);
			  bswrate= -5.0;
			   if( dd2 != null) 	bswrate=   (double)dd2;
			   
			  // Threads with no positive rate are not reported, which also drops rows whose rates
			  // both failed to parse (-5.0).
			  if( bsrate <=0.0 && bswrate <=0.0) continue;
			  if( pid < 0 ) continue;

			  String sbsrate = "-5.0";
			  if( bsrate >= 0.0) sbsrate= round( bsrate, 2);

			  String sbswrate= "-5.0";
			  if( bswrate >= 0.0) sbswrate= round( bswrate, 2);

			  String s0= "-5.0";
			  double totalRate=(double)0.0;
			  // The total is the sum of both rates, e.g. 14090.24 + 0.5 = 14090.74; when that sum
			  // is negative the total text stays -5.0.
			  if( bsrate >= 0.0 || bswrate >= 0.0) {

				  totalRate= bsrate + bswrate;

					  if(totalRate >= 0.0) {
					  s0= round(totalRate, 2);
					 }
			  }
 
              // sort parses the third fieldSep field as the total, so that position must not
              // change.
              s0 += fieldSep + sbsrate + fieldSep + "-5" + fieldSep + sbswrate + fieldSep + "-5" ;
			  listArr.add( pid + fieldSep + nameStr + fieldSep + s0);
			
		 }
		 }
		 catch(Exception e){
            // Any failure while building records ends the run without uploading.
            logToErrorFile("Error", "Exception double conversion");
        	return;
		}

	    if( listArr == null || listArr.size() == 0) {
	
	    	 System.out.println(deviceTest.reportingName + " DiskActivityTest_DD listArr1 =" + listArr  + " is null /empty so return");
	    	
	    	return;
	   }
			
			sDAta1= new String[listArr.size()];
			
			for( int k1=0 ; k1 < sDAta1.length ; k1++) {
			sDAta1[k1]= (String)listArr.get(k1);
			}
	
			// at most ten records are sent
			// pid ### name ### total rate ### read rate ### -5 ### write rate ### -5
		    sDAta1= sort(sDAta1);

		    if( sDAta1 != null && sDAta1.length >0) {
		    	int len= sDAta1.length;
	
		    	// Records are already highest first, so the first ten are the busiest threads.
		    	for( int i=0 ; i < len ; i++) {
		            addLine(sDAta1[i]);
		            if( i >= 9) break; // send 10 max
		    	}
	
		    	try {
		    		uploadStatus= uploadResults( ciID, aName,unit,csmName, csName, csiName,k8sName,k8snName, k8sfresourceName);
		    	} catch(Exception e){logToErrorFile("Error", "Exception while uploading");
		    }
	    }
	    
	}

	/**
	 * Rounds the magnitude half up to Rpl decimals and keeps trailing zeros. The integer part is
	 * printed, and the remaining fraction is shifted after adding 1 so its leading zeros survive.
	 * For example, round(0.005, 2) gives rest 0.01, then 1.01 * 100 = 101, then "0.01". With Rpl
	 * of zero or less it rounds to an integer: 2.5 gives 3 and -2.5 gives -3.
	 */
	@Override
	public String round(double Rval, int Rpl) {
		if( Rpl <= 0) return "" + (int)(Rval + (Rval > 0.0 ? 0.5 : -0.5));

		String sign = "";
		if( Rval < 0.0) {
			sign = sign + "-";
			Rval = -Rval;
		}
		double rest = Rval + 0.5 * Math.pow(10.0, -Rpl);
		String result;
		if( rest >= 1.0) {
			int whole = (int)rest;
			result = sign + whole;
			rest -= (double)whole;
		} else {
			result = sign + "0";
		}
		if( rest >= 0.0) {
			// the leading 1 keeps the zeros right after the decimal point
			String frac = "" + (int)((rest + 1.0) * Math.pow(10.0, Rpl));
			result = result + "." + frac.substring(1);
		}
		return result;
	 }

	/**
	 * Returns a copy ordered by the third field (total rate), highest first. Each record i is
	 * compared with every earlier slot and swapped in when larger: totals 1, 3, 2 become 3, 1, 2
	 * and then 3, 2, 1. A pair where either total fails to parse is left unswapped.
	 */
	public String[] sort(String args1[] )
	 {
	        String sorting[]= new String[args1.length];
	        
	        for( int k1=0 ; k1 < sorting.length ; k1++)
	        sorting[k1]= (String)args1[k1];

	        double num_i=0;
	        double num_j=0;
             
	        String temp1="";
	        
	        for( int i=0 ; i < sorting.length ; i++)
	        {
	        	for( int j=0 ; j < i ; j++)
	        	{
					
					// Re-read on every j because a swap puts a new record into slot i.
					temp1 =  sorting[i];
					String temp2 =  sorting[j];
					
					//lets parse the record ---
					ArrayList list= myTokenizer(temp1, fieldSep);

	                String pidStr=(String)list.get(0);
	                String nameStr=(String)list.get(1);
	                String ratetio=(String)list.get(2);
				  
	                try {
	                	num_i= Double.parseDouble(ratetio);
	                }
	                catch(Exception e){
	                	System.out.println( "DiskActivityTest exception " + e.toString() + " " + temp1 );
	                	continue;
	                }
	              
	               list= myTokenizer(temp2, fieldSep);

	                pidStr=(String)list.get(0);
	                nameStr=(String)list.get(1);
	                ratetio=(String)list.get(2);

		            try {
		             num_j= Double.parseDouble(ratetio);
		            }
		            catch(Exception e){
		              	System.out.println( "DiskActivityTest exception " + e.toString() + " " + temp2 );
	                    continue;
		        	}

	                if( num_i > num_j) {
	                	temp1= sorting[i];
	                	sorting[i]=sorting[j];
	                	sorting[j]=temp1;
	                }

	        	}    

	        }
	        
 	        return sorting;
	    
	}
	
	
	/**
	 * Splits on the whole delim string and keeps empty fields: with delim "::" the text
	 * "1::x::::2" gives 1, x, an empty field and 2. Null or empty text gives an empty list.
	 */
	private ArrayList myTokenizer(String arg,String delim) {
		if(arg==null || arg.length()==0) return new ArrayList();
		ArrayList v = new ArrayList();
		int index = arg.indexOf(delim);
		int index1 = 0;
		while(index>=0) {
			v.add(arg.substring(index1, index));
			index1=index+delim.length();
			index = arg.indexOf(delim, index1);
		}
		v.add(arg.substring(index1));
		return v;
	}

}
