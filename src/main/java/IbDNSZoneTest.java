/*
 * Polls seven SNMP tables and reports six per-zone rates. The first table gives each zone's name,
 * and the other six give counters; all are joined on the row key returned by getMeasure. Counters
 * from this poll go into curhash and are compared with prevhash from the previous poll, so each
 * rate is the counter difference divided by timeSinceLastTest. On the first poll every zone
 * reports -5. After that, a zone with no previous sample is skipped. -5 also marks any value that
 * is missing or negative.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class IbDNSZoneTest extends EgSnmpGenericTest
{
        /**
         * Maps each zone name to its six raw counter values from the latest poll.
         */
        public Hashtable curhash = new Hashtable();
        /**
         * Copy of curhash taken at the end of the previous poll; empty until a poll completes.
         */
        public Hashtable prevhash = new Hashtable();
        double byteToMb = 1024.0 * 1024.0;

	public IbDNSZoneTest(String args[]) {
            super(args);
            setMeasureCount(6);
            snmpPortNo = getValueForParam("snmpPort");
            snmpVersion = getValueForParam("snmpVersion");
            community = getValueForParam("snmpCommunity");
            isNewDynamicInfoTest = true;
         }

         public void computeMeasures(Hashtable h)
         {
		try {
             Hashtable infoTable=getMeasure(".1.3.6.1.4.1.7779.3.1.1.3.1.1.1.1");
	     Hashtable counterTable1=getMeasure(".1.3.6.1.4.1.7779.3.1.1.3.1.1.1.2");
	     Hashtable counterTable2=getMeasure(".1.3.6.1.4.1.7779.3.1.1.3.1.1.1.3");
	     Hashtable counterTable3=getMeasure(".1.3.6.1.4.1.7779.3.1.1.3.1.1.1.4");
	     Hashtable counterTable4=getMeasure(".1.3.6.1.4.1.7779.3.1.1.3.1.1.1.5");
	     Hashtable counterTable5=getMeasure(".1.3.6.1.4.1.7779.3.1.1.3.1.1.1.6");
	     Hashtable counterTable6=getMeasure(".1.3.6.1.4.1.7779.3.1.1.3.1.1.1.7");

	     // A fresh table each poll, so zones that disappeared are not carried into prevhash.
	     curhash=new Hashtable();
	     for(Enumeration e=infoTable.keys(); e.hasMoreElements();) {
		String key=(String)e.nextElement();

	        String info=(String)infoTable.get(key);
	        String value1=(String)counterTable1.get(key);
	        String value2=(String)counterTable2.get(key);
	        String value3=(String)counterTable3.get(key);
	        String value4=(String)counterTable4.get(key);
	        String value5=(String)counterTable5.get(key);
	        String value6=(String)counterTable6.get(key);


	        // A missing or blank counter becomes -5; otherwise only the text after the last space
	        // is kept, so "abc 1200" becomes "1200".
	        if(value1 == null || value1.trim().length() == 0){
	                value1 = "-5";
	        } else {
		   if(value1.lastIndexOf(" ") >= 0) {
		       value1 =value1.substring(value1.lastIndexOf(" ")+1);
		    }
		}

	        if(value2 == null || value2.trim().length() == 0){
	                value2 = "-5";
	        } else {
		    if(value2.lastIndexOf(" ") >= 0) {
		       value2 =value2.substring(value2.lastIndexOf(" ")+1);
		     }
	        } 

	        if(value3 == null || value3.trim().length() == 0){
	                value3 = "-5";
	        } else {
		   if(value3.lastIndexOf(" ") >= 0) {
		       value3 =value3.substring(value3.lastIndexOf(" ")+1);
		    }
		}

	        if(value4 == null || value4.trim().length() == 0){
	                value4 = "-5";
	        } else {
		   if(value4.lastIndexOf(" ") >= 0) {
		       value4 =value4.substring(value4.lastIndexOf(" ")+1);
		    }
	        }

	        if(value5 == null || value5.trim().length() == 0){
	                value5 = "-5";
	        } else {
		   if(value5.lastIndexOf(" ") >= 0) {
		       value5 =value5.substring(value5.lastIndexOf(" ")+1);
		    }
		}

	         if(value6 == null || value6.trim().length() == 0){
	                value6 = "-5";
	         } else {
		    if(value6.lastIndexOf(" ") >= 0) {
		       value6 =value6.substring(value6.lastIndexOf(" ")+1);
		    }
	        }

		ArrayList vList=new ArrayList();
        	// A non-numeric remainder throws NumberFormatException, which the outer catch prints,
        	// ending this poll before prevhash is updated.
        	vList.add(new Double(value1));
	        vList.add(new Double(value2));
	        vList.add(new Double(value3));
	        vList.add(new Double(value4));
	        vList.add(new Double(value5));
	        vList.add(new Double(value6));


		// Zones are keyed by name, so if two rows share a name only one of them is kept.
		curhash.put(info,vList);
         }


         if(curhash != null && curhash.size() > 0) {

          for(Enumeration en=curhash.keys(); en.hasMoreElements();) {
		String info=(String)en.nextElement();
                // With no earlier poll every zone gets six -5 values; otherwise a zone missing
                // from the previous poll gets no measure this time.
                if(prevhash != null && prevhash.size() > 0) {
			ArrayList pArrList = (ArrayList) prevhash.get(info);
			ArrayList cArrList = (ArrayList) curhash.get(info);
			if(pArrList == null) continue;


	                 Double a1 =(Double) cArrList.get(0);
	                 Double a2 =(Double) cArrList.get(1);
	                 Double a3 =(Double) cArrList.get(2);
	                 Double a4 =(Double) cArrList.get(3);
	                 Double a5 =(Double) cArrList.get(4);
	                 Double a6 =(Double) cArrList.get(5);

	                 Double b1 =(Double) pArrList.get(0);
	                 Double b2 =(Double) pArrList.get(1);
	                 Double b3 =(Double) pArrList.get(2);
	                 Double b4 =(Double) pArrList.get(3);
	                 Double b5 =(Double) pArrList.get(4);
	                 Double b6 =(Double) pArrList.get(5);


                         double d1 = -5;
                         double d2 = -5;
                         double d3 = -5;
                         double d4 = -5;
                         double d5 = -5;
                         double d6 = -5;


		   	 // A difference is taken only when both samples are non-negative; a -5 in either
		   	 // leaves the result at -5.
		   	 if(a1.doubleValue() >= 0 && b1.doubleValue() >=0) {     
				d1 = (double) (a1.doubleValue() - b1.doubleValue());
		         }
		    	if(a2.doubleValue() >= 0 && b2.doubleValue() >=0) {      
				d2 = (double) (a2.doubleValue() - b2.doubleValue());
		        }
		         if(a3.doubleValue() >= 0 && b3.doubleValue() >=0) {               
				d3 = (double) (a3.doubleValue() - b3.doubleValue());
		        }		 
		         if(a4.doubleValue() >= 0 && b4.doubleValue() >=0) {              
				d4 = (double) (a4.doubleValue() - b4.doubleValue());
		         }
			 if(a5.doubleValue() >= 0 && b5.doubleValue() >=0) {               
				d5 = (double) (a5.doubleValue() - b5.doubleValue());
		        }
			 if(a6.doubleValue() >= 0 && b6.doubleValue() >=0) {              
				d6 = (double) (a6.doubleValue() - b6.doubleValue());
		        }

                        // Example: previous 1000, current 1600 and timeSinceLastTest 60 give 600 /
                        // 60 = 10. A -5 result is divided here as well, and the sign check below
                        // turns it back into -5.
                        if(timeSinceLastTest > 0) {
                              d1 = d1 / timeSinceLastTest;
                              d2 = d2 / timeSinceLastTest;
                              d3 = d3 / timeSinceLastTest;
                              d4 = d4 / timeSinceLastTest;
                              d5 = d5 / timeSinceLastTest;
                              d6 = d6 / timeSinceLastTest;

                        }


			// Negative results, from a counter that went down or a divided -5, are reported as -5.
			if(d1 < 0) {
			   d1 = -5;
			}
			if(d2 < 0) {
			   d2 = -5;
			}
			if(d3 < 0) {
			   d3 = -5;
			}
			if(d4 < 0) {
			   d4 = -5;
			}
			if(d5 < 0) {
			   d5 = -5;
			}
			if(d6 < 0) {
			   d6 = -5;
			}



		        ArrayList ll = new ArrayList();
                        ll.add(new Double(d1));
                        ll.add(new Double(d2));
                        ll.add(new Double(d3));
                        ll.add(new Double(d4));
                        ll.add(new Double(d5));
                        ll.add(new Double(d6));

		         System.out.println("[IbDNSZoneTest]info====>" +info + "  MeasureList===>" +ll);
                         addNewMeasure(info,ll);
                } else {
			ArrayList ll = new ArrayList();
			ll.add(new Double(-5));
			ll.add(new Double(-5));
			ll.add(new Double(-5));
			ll.add(new Double(-5));
			ll.add(new Double(-5));
			ll.add(new Double(-5));

			System.out.println("[IbDNSZoneTest] info==>" +info + " valueList====>" +ll);
			addNewMeasure(info,ll);

                }
              }
          // Taken only after every zone is processed, so the next poll compares against this one.
          prevhash = (Hashtable) curhash.clone();
         }
        } catch(Exception e) { 
	     e.printStackTrace();
        }
     }


        /**
         * Runs the SNMP query for one OID. If it succeeds, each key in lhs is mapped to the value
         * in rhs at the same index, skipping keys that start with "." A failed query yields an
         * empty table.
         */
        public Hashtable getMeasure(String OID){
		boolean flag = runSnmpCmdForOid(OID);	
		Hashtable table = new Hashtable();
                String query="";
                String response="";

		if (flag) {
			for (int i = 0; i < lhs.length; i++) {
				if (!lhs[i].startsWith(".")) 
					table.put(lhs[i], rhs[i]);
			}
		}
                return table;
        }

}
