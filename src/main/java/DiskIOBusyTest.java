/*
 * Reports three values for each disk device: the I/O rate in KB/s, the percent busy, and whether
 * the rate meets the Target_DiskIO_Rate condition. On Linux it runs iostat -x for two 5-second
 * reports, or plain iostat -d when -x writes errors. Column positions come from the first header,
 * and device rows are read only after the second. On FreeBSD, process parses two iostat -d
 * reports, and only the rate is measured. getIndex and getValue find and parse columns, giving
 * -5.0 for missing columns and -1.0 for cells that are not numbers.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class DiskIOBusyTest extends GenericTest
{
    EgUtilities egutil=null;
    /**
     * Condition text of the form op_number with op LE, GE, EQ, GT or LT, e.g. GE_500.
     */
    String userDiskIO = "";

    public  DiskIOBusyTest (String args[])
    {
        super(args);
      	setMeasureCount(3);

        egutil = EgUtilities.createInstance();

       	userDiskIO = getValueForParam("Target_DiskIO_Rate");
		 
        isDynamicInfoTest= true;
    }

    @Override
    public void computeMeasures(Hashtable htrr1)
    {

    	ArrayList aListOutput=null;
    	ArrayList aList=null;
    	ArrayList errList=null;
    	ArrayList cmdOutput=null;
        String command1="";

        Hashtable infoTable = null;
        ArrayList aInfoList = new ArrayList();

        ArrayList listOfHeaders = new ArrayList();

		command1 = "iostat -x -d 5 2";

        double userIORate = -5.0;
        double diskKBps = -5.0;
        double svctime = -5.0;
        double awaitTime = -5.0;
        double kBreadbytes = -5.0;
        double kBwritebytes = -5.0;

       int count=0;
       boolean skipline = false;
       // Header names looked up in the -x report; replaced when the plain report is used.
       String colDevice = "%util";
       String colRead = "rsec/s";
       String colWrite = "wsec/s";
       // Positions among the header tokens; -1 until the first header is read or when the column
       // is absent.
       int colNumDevice = -1;
       int colNumRead = -1;
       int colNumWrite = -1;
       // KB/s per unit of the read and write columns: sectors of 512 bytes, or kB/s already
       double kbPerUnit = 0.5;

       // Device names come from the first line of the -o report, and the values of both reports
       // from their fourth line (index 3).
       if (EgAgentCommon.isFreeBsd) {

        	aListOutput = egutil.getExecOutputLines("iostat -d -o 5 2");
	        if(aListOutput==null || aListOutput.size()==0) {
                 System.err.println( "Error in executing the command ...");
    		    return;
    		 }

			aList=(ArrayList)aListOutput.get(0);
			if ( aList == null || aList.size() < 4) return;
			
			String xx = (String)aList.get(0);
			if ( xx == null) return;
			StringTokenizer tk1 = new StringTokenizer(xx);
			ArrayList aList1 = new ArrayList();
			while ( tk1.hasMoreTokens()) { 
			 aList1.add(tk1.nextToken() );
			}

			xx = (String)aList.get(3);
			if ( xx == null) return;
			// A null table means the values could not be parsed, and the run ends.
			Hashtable ht1= process(xx, aList1);
			if ( ht1 == null) return;
           
           aListOutput = egutil.getExecOutputLines("iostat -d 5 2");
                if(aListOutput==null || aListOutput.size()==0) {
                 System.err.println( "Error in executing the command ...");
                 return;
         }

            aList=(ArrayList)aListOutput.get(0);
            if ( aList == null || aList.size() < 4) return;
            
            xx = (String)aList.get(3);
            if ( xx == null) return;

            Hashtable ht2= process(xx, aList1);
            if ( ht2 == null) return;

            Enumeration keys= ht1.keys();
            String key;
            ArrayList list1= null;
            ArrayList list2=null;
            double dval1=(double)0.0;
            double dval2=(double)0.0;
            ArrayList result1= null;

            // Devices come from the -o report; one absent from the plain report gets -5.0 as its
            // rate.
            while(keys.hasMoreElements()) {
            key= (String)keys.nextElement();

           list1= (ArrayList)ht1.get(key);
           list2= (ArrayList)ht2.get(key);

           result1= new ArrayList();
		   result1.add( new Double(-5.0));
		   result1.add( new Double(-5.0));
			result1.add( new Double(-5.0));

            // Eleven values are built per device, with -5.0 wherever nothing is available.
            if( list1 == null) {  result1.add( new Double(-5.0));   result1.add( new Double(-5.0)); }
            else { dval1= (double)(double)((Double)list1.get(1)).doubleValue()/(double)1000.0; 
            result1.add( new Double(dval1));   result1.add( new Double(dval1)); 
             }
            result1.add( new Double(-5.0));   result1.add( new Double(-5.0));   
            

            //KBr/s,KBw/s MBr/s,MBw/s
            if( list1 == null) {  result1.add( new Double(-5.0)); }
            else {  dval1= (double)(double)((Double)list1.get(0)).doubleValue(); result1.add( new Double(dval1));   }


            // The plain report's third value per device is scaled to KB/s, e.g. 1.5 * 1024 = 1536.
            if( list2 == null) {  result1.add( new Double(-5.0));   }
            else {  dval2= (double)(double)((Double)list2.get(1)).doubleValue()*(double)1024.0; result1.add( new Double(dval2));   }
            
            result1.add( new Double((double)-5.0));    result1.add( new Double((double)-5.0));
            // This test reports three values: the last three above, the KB/s rate and -5.0 for
            // busy and for the target flag, which iostat -d does not give.
            addNewMeasure(key,  new ArrayList(result1.subList(8, 11)));
           }
           // FreeBSD never reaches the Linux parsing below.
           return;
   

           	    
       } 

		System.err.println( "Executing the command ..." + command1);
        aListOutput=egutil.getExecOutputLines(command1);
		System.err.println( "ArrayList Output for the command ...   " + command1 + " is " + aListOutput);

        if(aListOutput==null || aListOutput.size()==0) {
             System.err.println( "Error in executing the command ..." + command1);
             return;
         }

        aList=(ArrayList)aListOutput.get(0);
        errList=(ArrayList)aListOutput.get(1);

        System.out.println("Output size : " + aList.size());
        System.out.println("Output contents : " + aList);
        System.out.println("Error size : " + errList.size());
        System.out.println("Error contents : " + errList);

        // Any error line switches to the plain report. Its empty busy column name makes getIndex
        // return -1, so busy is -5.0, and its block columns use the same kbPerUnit of 0.5.
        if( errList.size() >0) {
        	command1 = "iostat -d 5 2";
        	
        	aListOutput= egutil.getExecOutputLines( command1);
        	
            if(aListOutput==null || aListOutput.size()==0) {
                 System.err.println( "Error in executing the command ...");
               
                 return;
             }
            
        	aList=(ArrayList)aListOutput.get(0);
        	 colDevice = "";
             colRead = "Blk_read/s";
             colWrite = "Blk_wrtn/s";
        
        }

        int colCount = 0;

       // kept across lines: only set when the target prefix is recognised
       double dval2 = (double)-5.0;

        for(int i=0; i<aList.size();i++)
        {
            String disk = ((String)aList.get(i)).trim();
            // a line holding only one token continues on the next line

       StringTokenizer tk1 = new StringTokenizer(disk);
            int num_of_tokens = tk1.countTokens();

            // The joined text is parsed as one row, and i is advanced so the continuation line is
            // not read again.
            if( num_of_tokens == 1) {
                 disk = disk + " " + ((String)aList.get(i+1)).trim(); i++;
             } 
            
            if (disk.indexOf("Device")<0 && disk.indexOf("Disks:")<0 ) {

            // count is 2 only after the second header, so rows of the first report are skipped.
            if(count==2 && skipline == true) {
		
              	StringTokenizer tk=new StringTokenizer(disk);
                ArrayList al1= new ArrayList();

                while(tk.hasMoreTokens()) {
                        String l= tk.nextToken();
                        al1.add(l);
                }
		if ( al1.size() ==0 ) continue;
                String device=(String)al1.get(0);

		 // Rows whose first token contains ':', and the /dev/hda row, are not reported.
		 if( device.indexOf(":")>=0) continue;
		 if ( device.equalsIgnoreCase("/dev/hda")) continue;

                double num_rsec = getValue( al1, colNumRead);
                double num_wsec = getValue( al1, colNumWrite);
                double util = getValue( al1, colNumDevice);

                // Sectors are 512 bytes, so half the sector rate is KB/s. For example, 200 rsec/s
                // and 100 wsec/s give 150 KB/s; rkB/s and wkB/s are added as they are.
                double bitRate = (double) (num_rsec*kbPerUnit + num_wsec*kbPerUnit);

                // Busy is capped at 100 percent.
                if( util > 100.0 ) util = 100.0;

                // The number after the first '_' is the target, e.g. GE_500 gives 500.0. Under GE,
                // a rate of 600 sets the flag to 1.0 and keeps busy, while 400 sets busy to -5.0
                // and the flag to 0.0. An unknown op changes neither.
                String sval= userDiskIO.substring( userDiskIO.indexOf("_")+1, userDiskIO.length());
				double diskIoTarget=Double.parseDouble(sval);

				if( userDiskIO.startsWith("LE")) {
					System.out.println("[DiskIoBusyTest]diokbps======>"+bitRate);
					System.out.println("[DiskIoBusyTest]diskio======>"+diskIoTarget);
						if(  bitRate <= diskIoTarget) {
							dval2 = 1.0;
						} else { 
							util= -5.0; 
							dval2 = 0.0;
						}
				} else if( userDiskIO.startsWith("GE")) {
						if(  bitRate >= diskIoTarget) {
							dval2 = 1.0;
						} else { 
							util= -5.0; 
							dval2 = 0.0;
						}
				} else if( userDiskIO.startsWith("EQ")) {
						// The doubles are compared exactly, so only an identical rate sets the
						// flag.
						if(  bitRate == diskIoTarget) {
							dval2 = 1.0;
						} else { 
							util= -5.0; 
							dval2 = 0.0;
						}
					}else if( userDiskIO.startsWith("GT")) {
						if(  bitRate > diskIoTarget) {
							dval2 = 1.0;
						} else { 
							util= -5.0; 
							dval2 = 0.0;
						}
				} else if( userDiskIO.startsWith("LT")) {
						if(  bitRate < diskIoTarget) {
							dval2 = 1.0;
						} else { 
							util= -5.0; 
							dval2 = 0.0;
						}
					}
            System.out.println("diskIO:"+bitRate+"  diskBusy:"+util+"  diskIoTargetBusy:"+dval2);	

	            // Rate, busy and target flag, in the order the three measures are counted.
	            ArrayList measures = new ArrayList();
				measures.add(new Double(bitRate));
	            measures.add(new Double(util));
	            measures.add(new Double(dval2));           

	            System.out.println("Info :" + device + "Measures " + measures); 
	            addNewMeasure(device,  measures);
          }
        }
            
            // A header row is never measured, but it still advances count.
            if (disk.indexOf("Device")>=0 || disk.indexOf("Disks:")>=0 )
            {
                count+=1; 
                        //A header row was found; device rows are only read after the second one
                if (skipline == false) {
                        //first header row: record the column positions
                    StringTokenizer tk = new StringTokenizer(disk);
                    while( tk .hasMoreTokens())
                    {
                            listOfHeaders.add(new String(tk .nextToken()));
                    }
                    // Header and row positions line up because both start with the device token.
                    colNumRead = getIndex( listOfHeaders, colRead);
                    colNumWrite = getIndex( listOfHeaders, colWrite);
                    if (colNumRead < 0 && colNumWrite < 0 && listOfHeaders.contains("rkB/s")) {
                        // a sysstat without the sector columns reports kB/s
                        colNumRead = getIndex( listOfHeaders, "rkB/s");
                        colNumWrite = getIndex( listOfHeaders, "wkB/s");
                        kbPerUnit = 1.0;
                    } else if (colNumRead < 0 && colNumWrite < 0 && listOfHeaders.contains("kB_read/s")) {
                        // the plain report of a newer sysstat gives kB/s
                        colNumRead = getIndex( listOfHeaders, "kB_read/s");
                        colNumWrite = getIndex( listOfHeaders, "kB_wrtn/s");
                        kbPerUnit = 1.0;
                    }
                    colNumDevice = getIndex( listOfHeaders, colDevice);
                }
                // Later headers only advance count, so column positions come from the first header
                // alone.
                skipline = true;

            }

        }
    }

    /**
     * Returns -1 when col is empty, as the busy column is in the plain report, or not among the
     * headers.
     */
    private int getIndex( ArrayList listOfHeaders, String col )
    {
        if( col == null || col.length() == 0) return  -1;
        int idx = listOfHeaders.indexOf( col );
        return idx;
     
    }

    /**
     * Gives -5.0 for a negative or out-of-range index, and -1.0 for a null row or a cell that is
     * not a number.
     */
    private double getValue(ArrayList alist, int idx) {
      if( idx < 0 ) return -5.0;

      if( alist == null) return (double)-1.0;
      if ( idx >= alist.size()) return -5.0;
      
      String s = (String)alist.get(idx);
      double dval = -1.0;
      try {
        dval=Double.parseDouble(s);
      }
      catch( Exception e){dval=-1.0;}
      return dval;
    }

	public static void main(String[] args) {
		new DiskIOBusyTest(args).computeMeasures(new Hashtable());
	}

      /**
       * Reads the tokens in threes, one triple per device in cols order, drops the first of each
       * and stores the other two as Doubles. For example, names da0 and cd0 with 1 2.5 0.1 3 4 5
       * give da0 -> [2.5, 0.1] and cd0 -> [4.0, 5.0]. A token count that is not a multiple of
       * three, more triples than names, or a non-numeric value returns null.
       */
      private Hashtable process( String xx, ArrayList cols) {
            StringTokenizer  tk1= new StringTokenizer(xx);
            String adapter, bytesin,bytesout;

           Hashtable htt= new Hashtable();
           ArrayList list=null;
           int count2=0;
           try {
           while( tk1.hasMoreTokens()) {
            adapter= tk1.nextToken();
            bytesin= tk1.nextToken();
            bytesout= tk1.nextToken();

            list= new ArrayList();
            list.add( new Double( Double.parseDouble( bytesin)));
            list.add( new Double( Double.parseDouble( bytesout)));
            htt.put( (String)cols.get(count2), list);
            count2++;
           }
           }
           catch ( Exception e) { e.printStackTrace(); return null;}
            return htt;
        }
   
}
