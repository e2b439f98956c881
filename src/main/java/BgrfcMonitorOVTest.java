/*
 * Collects BGRFC monitor overview rows from a version 2 or version 3 helper, chosen by the
 * Jco_version parameter, and turns each row into a 19-value measure list reported under the queue
 * name. A running element-wise total of those lists is reported as SUMMARY after the last row. Two
 * error counters are reported as deltas against values kept in errMeasList from one call to the
 * next. Rows with a positive wait value also record the failing key and reformatted timestamps in
 * ddMeasList. When no rows come back or any step throws, a placeholder SUMMARY is reported
 * instead.
 */
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class BgrfcMonitorOVTest extends GenericTest {
	/**
	 * Maps queue name to the last failing key seen; it is rebuilt empty on each computeMeasures
	 * call, so its comparisons only span rows of one run.
	 */
	protected Hashtable ddQueueNameListTbl = new Hashtable();
	/**
	 * Per queue name holds [formatted date, formatted time, failing key]; it is also rebuilt on
	 * each call.
	 */
	protected Hashtable ddMeasList = new Hashtable();
	/**
	 * Never reset, so it keeps the last error counts from one call to the next, stored as strings
	 * under the queue name plus "TrfcError" or "QrfcError".
	 */
	protected Hashtable errMeasList = new Hashtable();
	private static String myDatePattern = "dd/MM/yy hh:mm:ss a";
	private static SimpleDateFormat mySDF = new SimpleDateFormat(myDatePattern);
	/**
	 * Only one of the two helpers is created and the other stays null; a version starting with
	 * neither digit leaves both null, so computeMeasures finds no rows and reports the placeholder
	 * SUMMARY.
	 */
	BgrfcMonJco2Test jco2Support = null; 
	BgrfcMonJco3Test jco3Support = null;
	private ArrayList measureArrayList = new ArrayList();
	public ArrayList errMsgList =new ArrayList();
	String jcoVersion = null;
	
	public BgrfcMonitorOVTest(String[] args) {
		super(args); 
		jcoVersion = getValueForParam("Jco_version");
		// A missing parameter falls back to the version 2 helper, and the same test is repeated in
		// computeMeasures and main.
		if((jcoVersion==null) || (jcoVersion.startsWith("2")))
			jco2Support = new BgrfcMonJco2Test(args);
		else if(jcoVersion.startsWith("3")){
			jco3Support = new BgrfcMonJco3Test(args);
		}
	}
	
	@Override
	public void computeMeasures(Hashtable products) {
		try{
			ddQueueNameListTbl = new Hashtable();
			ddMeasList = new Hashtable();
			ArrayList measureslist = null;
			ArrayList lst=null;
			ArrayList infoList = new ArrayList();
			if((jcoVersion==null) || (jcoVersion.startsWith("2")))
				measureslist = jco2Support.getBGRFCMonitorOverview();
			else if(jcoVersion.startsWith("3")){
				measureslist = jco3Support.getBGRFCMonitorOverview();
			}
			if((measureslist!=null) && (measureslist.size()>0)){
				String descName = "";
				ArrayList old_List = new ArrayList();
				ArrayList new_List = new ArrayList();
				for(int i=0;i<measureslist.size();i++){
					ArrayList valueList = new ArrayList();
					// Each row is read as at least 23 entries in fixed order: name at 0, numeric
					// values at 1-19, two timestamp fields at 20-21 and the failing key at 22; a
					// non-numeric value makes new Double throw and sends the run to the catch
					// block.
					lst = (ArrayList) measureslist.get(i);
					descName = lst.get(0).toString();
					String unianualq = lst.get(1).toString();
					String unianualtrfcQ = lst.get(2).toString();
					String unianualmax = lst.get(3).toString();
					String unianualExe = lst.get(4).toString();
					String un_extPriQ = lst.get(5).toString();
					String un_extredQ = lst.get(6).toString();
					String transErr = lst.get(7).toString();
					String unianualomin = lst.get(8).toString();
					String unianualoavg = lst.get(9).toString();
					String unianualoMax = lst.get(10).toString();
					String unianual0SQLoex = lst.get(11).toString();
					String QrfcErr = lst.get(12).toString();
					String outinqextriq = lst.get(13).toString();
					String outinqexreq = lst.get(14).toString();
					String outinsqlexesc = lst.get(15).toString();
					String permaxem = lst.get(16).toString();
					String prmprwte =  lst.get(17).toString();
					String maxtwte =  lst.get(18).toString();
					String maxtwteq =  lst.get(19).toString();
					String firstTermdate =lst.get(20).toString();
					String firstTermTime =lst.get(21).toString();
					String failingKey = lst.get(22).toString();
					valueList.add(new Double(unianualq));
					valueList.add(new Double(unianualtrfcQ));
					valueList.add(new Double(unianualmax));		
					valueList.add(new Double(unianualExe));
					valueList.add(new Double(un_extPriQ));
					valueList.add(new Double(un_extredQ));
					// Both deltas start at 0, which is what the first call reports for every queue
					// and what any queue seen for the first time reports.
					Double errout = new Double(0);
					Double Error = new Double(0);
					// keep the last error counts per queue to report the change since the previous run
					if(errMeasList.size()==0)
					{
						errMeasList.put(descName + "TrfcError", transErr);	
						errMeasList.put(descName + "QrfcError", QrfcErr);
					}
					else if (errMeasList.size()>0)
					{
							if(errMeasList.get(descName + "TrfcError") != null)
							{
								// Example: a stored "3" and a current "5" give errout 2 and store
								// "5.0"; a current "1" gives -2, so the stored value is kept, 0 is
								// reported and the drop is logged; equal counts report 0 and leave
								// the store unchanged.
								double lastTrfcErr = Double.valueOf((String) errMeasList.get(descName + "TrfcError")).doubleValue();
								double digitTrfcErr = Double.valueOf(transErr);
								errout = new Double(digitTrfcErr - lastTrfcErr);
								if(errout < 0){
									errMeasList.put(descName + "TrfcError", String.valueOf(lastTrfcErr));
									errout = new Double(0);
									logToErrorFile("ERROR", entity + " : " + reportingName,"negative value for Trfc error in BGRFC_MONITOR_OVERVIEW ");
								}else if(errout>0)
									errMeasList.put(descName+ "TrfcError", String.valueOf(digitTrfcErr));
							}
							else if(errMeasList.get(descName + "TrfcError") == null)//newly added queue
								errMeasList.put(descName + "TrfcError", transErr);
							if(errMeasList.get(descName + "QrfcError") != null)
							{
								double qrfcErr = Double.valueOf((String) errMeasList.get(descName + "QrfcError")).doubleValue();
								double digitqRfcError = Double.valueOf(QrfcErr);
								Error = new Double(digitqRfcError - qrfcErr);
								if(Error < 0){
									errMeasList.put(descName + "QrfcError", String.valueOf(qrfcErr));
									Error = new Double(0);
									logToErrorFile("ERROR", entity + " : " + reportingName,"negative value for Qrfc error in BGRFC_MONITOR_OVERVIEW ");
								}else if(Error>0)
									errMeasList.put(descName + "QrfcError", String.valueOf(digitqRfcError));
							}
							else if(errMeasList.get(descName + "QrfcError") == null)//newly added queue
								errMeasList.put(descName + "QrfcError", String.valueOf(QrfcErr));
					}
					// Inserting the two deltas at positions 6 and 11 yields 19 values, the same
					// length as the placeholder list below.
					valueList.add(errout);
					valueList.add(new Double(unianualomin));
					valueList.add(new Double(unianualoavg));
					valueList.add(new Double(unianualoMax));
					valueList.add(new Double(unianual0SQLoex));
					valueList.add(Error);
					valueList.add(new Double(outinqextriq));
					valueList.add(new Double(outinqexreq));
					valueList.add(new Double(outinsqlexesc));
					valueList.add(new Double(permaxem));
					valueList.add(new Double(prmprwte));
					valueList.add(new Double(maxtwte));
					valueList.add(new Double(maxtwteq));
					// The first row's list becomes the running total itself; each later row
					// produces a fresh element-wise sum with the previous total.
					if (i == 0) {
						old_List = valueList;
					} else if (i > 0) {
						for (int j = 0; j < valueList.size(); j++) {
							Double values1 = (Double) valueList.get(j);
							Double values2 = (Double) old_List.get(j);
							new_List.add(new Double(values1.doubleValue()
									+ values2.doubleValue()));
						}
						old_List = new_List;
						new_List = new ArrayList();
					}
					printOut("BgrfcMonitorOVTest descName : " + descName+" ,value: "+valueList);
					addMeasures(descName, valueList);
					if(measureslist.size()-1==i){
						// On the last row the total is reported as SUMMARY, with entries 16 and 18
						// (the row's values at 17 and 19) set to -5 instead of summed.
						old_List.set(16, new Double(-5));
						old_List.set(18, new Double(-5));
						addMeasures("SUMMARY", old_List);
						printOut("BgrfcMonitorOVTest descName : SUMMARY"+",value: "+old_List);
					}
					// Only rows with a positive value at position 18 record failure details.
					if(Double.valueOf(maxtwte)>0.0){
						String formatDate = firstTermdate;
						String formatTime = firstTermTime;
						// A field longer than 13 characters is read as year at 1-2, month at 3-4,
						// day at 5-6, hour at 7-8, minute at 9-10 and second at 11-12, and
						// rewritten as dd/mm/20yy hh:mi:ss; shorter values pass through unchanged.
						if(firstTermdate.length()>13){
							String dd = firstTermdate.substring(5, 7);
							String mm = firstTermdate.substring(3, 5);
							String yy = firstTermdate.substring(1, 3);
							String hh = firstTermdate.substring(7, 9);
							String mi = firstTermdate.substring(9, 11);
							String ss = firstTermdate.substring(11, 13);
							formatDate = dd + "/" + mm + "/20" + yy + " " + hh + ":" + mi + ":" + ss;
						}
						if(firstTermTime.length()>13){
							String dd = firstTermTime.substring(5, 7);
							String mm = firstTermTime.substring(3, 5);
							String yy = firstTermTime.substring(1, 3);
							String hh = firstTermTime.substring(7, 9);
							String mi = firstTermTime.substring(9, 11);
							String ss = firstTermTime.substring(11, 13);
							formatTime = dd + "/" + mm + "/20" + yy + " " + hh + ":" + mi + ":" + ss;
						}
					
				       // Details are recorded when the table is empty, when the queue is new, or
				       // when its failing key changed (compared ignoring case); an unchanged key
				       // leaves the existing entry.
				       if(ddQueueNameListTbl.size()==0){
				    	        ddQueueNameListTbl.put(descName,failingKey);
				    	        ArrayList metrics = new ArrayList();
				    	        metrics.add(formatDate);
				    	        metrics.add(formatTime);
				    	        metrics.add(failingKey);
				    	        ddMeasList.put(descName,metrics);
				    	 }else if(ddQueueNameListTbl.size()>0){				    			    	
					    	 String table_DDqid = (String)ddQueueNameListTbl.get(descName);	
					    	 	if(table_DDqid!=null && !table_DDqid.equalsIgnoreCase(failingKey)){
					    	 		ddQueueNameListTbl.put(descName,failingKey);
					    	 		ArrayList metrics = new ArrayList();
					    	 		metrics.add(formatDate);
					    	 		metrics.add(formatTime);
					    	 		metrics.add(failingKey);
					    	 		ddMeasList.put(descName,metrics);
					    	 	}else if(table_DDqid==null){	    	 		
					    	 		ddQueueNameListTbl.put(descName,failingKey);
					    	 		ArrayList metrics = new ArrayList();
					    	 		metrics.add(formatDate);
					    	 		metrics.add(formatTime);
					    	 		metrics.add(failingKey);
					    	 		ddMeasList.put(descName,metrics);
					    	 	}
				    	 }
					}
				}
				printOut("BgrfcMonitorOVTest ddMeasList : "+ddMeasList);
				printOut("BgrfcMonitorOVTest ddQueueNameListTbl : "+ddQueueNameListTbl);
		    }else if(measureslist==null || measureslist.size()==0)
			{
				// With no rows, a 19-entry SUMMARY of one 0 followed by eighteen -5 values is
				// reported.
				ArrayList list=  new ArrayList();
				for(int i=0;i<19;i++){
					if(i==0)
						list.add(new Double(0));
					else
						list.add(new Double(-5));
				}
				printOut("measureslist is null, so adding dummy measure,List: "+list);
				addMeasures("SUMMARY",list);
			}
		}catch(Exception e){
			printOut("Exception in BgrfcMonitorOVTest computeMeasure method "+e.getMessage());
			logToErrorFile("ERROR", entity + " : " + reportingName,"Exception in BgrfcMonitorOVTestcomputeMeasure method "+e.getMessage());
			// Any exception, such as a non-numeric row value, falls back to the same 19-entry
			// placeholder SUMMARY.
			ArrayList list=  new ArrayList();
			for(int i=0;i<19;i++){
				if(i==0)
					list.add(new Double(0));
				else
					list.add(new Double(-5));
			}
			printOut("Exception in BgrfcMonitorOVTest computeMeasure method, so adding dummy measure,List: "+list);
			addMeasures("SUMMARY",list);
		}
	}

	/**
	 * Prefixes each message with the reporting name and the current time in the day/month/year
	 * 12-hour pattern held in mySDF.
	 */
	public void printOut(String msg) {
		System.out.println(" >> " + reportingName
				+ ". LogMatchHelper : [ " + mySDF.format(new Date())
				+ " ] : >> " + msg);
	}

	public static void main(String args[]) {

		// Replaces the value following -password with its decrypted form before the constructor
		// reads the arguments.
		for (int i = 0; i < args.length; i++) 
			if (args[i].equalsIgnoreCase("-password")) {
				args[i + 1] = EgCrypt.decrypt(args[i + 1]);
				break;
			}
		BgrfcMonitorOVTest test = new BgrfcMonitorOVTest(args);
		// Runs the matching helper's own main first, then one computeMeasures pass with an empty
		// products table.
		if((test.jcoVersion==null) || (test.jcoVersion.startsWith("2")))
			BgrfcMonJco2Test.main(args);
		else if(test.jcoVersion.startsWith("3")){
			BgrfcMonJco3Test.main(args);
		}
		Hashtable prods = new Hashtable();
		test.computeMeasures(prods);
	}
}
