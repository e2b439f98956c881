/*
 * Reads the two-row table from VMEsxServerBase.getData, headers first and values second at
 * matching indexes, and reduces its physical disk columns to thirteen figures per vmhba adapter.
 * The constructor copies connection settings from the parsed parameters onto the inherited esx
 * object. computeMeasures derives an adapter and a counter name from each header, parses the value
 * into one of thirteen running locals, and stores a snapshot of all thirteen under the adapter in
 * a Hashtable. After the last column each adapter's list is passed to addNewMeasure.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class VmhStorageTest extends VMEsxServerBase {

    public VmhStorageTest(String obArgs[]) {
        super(obArgs);
        String userName = getValueForParam("Esx_user");
        String password = getValueForParam("Esx_password");
        String SSL = getValueForParam("ssl");
        String vc = getValueForParam("virtual_center");
        String webPort = getValueForParam("webPort");
        // A setting is applied only when it is non-null, non-empty and not none in any letter
        // case; esx otherwise keeps its current value.
        if (targetHost != null && targetHost.length() != 0 && !targetHost.equalsIgnoreCase("none"))
            esx.setEsxHostIp(targetHost);
        // A supplied user name sets ESXInfo.isEsx3i to true and its absence sets it to false, each
        // time a test is constructed.
        if (userName != null && userName.length() != 0 && !userName.equalsIgnoreCase("none")) {
            esx.setRootUser(userName);
            ESXInfo.isEsx3i = true;
        } else {
            ESXInfo.isEsx3i = false;
        }
        if (password != null &&  password.length() != 0 && !password.equalsIgnoreCase("none"))
            esx.setRootPassword(password);
        if (SSL != null && SSL.length() != 0 && !SSL.equalsIgnoreCase("none"))
            esx.setSsl(SSL);
        if (webPort != null && webPort.length() != 0 && !webPort.equalsIgnoreCase("none"))
            esx.setWebPort(webPort);

        if (vc != null && vc.length() != 0 && !vc.equalsIgnoreCase("none"))
            esx.setVirtualCenterHostIp(vc);
        esx.meAgentless = meAgentless;
        // Thirteen matches the number of values added to each adapter's list in computeMeasures.
        setMeasureCount(13);
    }
    public static void main(String[] args) {
        VmhStorageTest test = new VmhStorageTest(args);
        Hashtable ht = new Hashtable();

        test.computeMeasures(ht);
    }
    @Override
    public void computeMeasures(Hashtable ht) {

          ArrayList names = new ArrayList();
          // -5 marks a counter that was not found. They are reset on an adapter's first column, so
          // an adapter's counters must arrive in consecutive columns.
          double activeCommands=-5;
          double queuedCommands=-5;
          double usedPct=-5;
          double commandsPerSec=-5;
          double readsPerSec=-5;
          double writesPerSec=-5;
          double mbytesRead=-5;
          double mbytesWritten=-5;
          double driverLatency=-5;
          double kernelLatency=-5;
          double guestLatency=-5;
          double aborts = -5;
          double resets = -5;
    	  String adapter = "";

          Vector vmNames = getVMNames();
          ArrayList data = VMEsxServerBase.getData();
          // Fewer than two rows leaves no value row for the headers, so nothing is reported.
          if(data == null || data.size() < 2){
        	  System.out.println("VmhStorageTest is failed to execute");
        	  return;
          }
          ArrayList headerList = new ArrayList();
          ArrayList valueList = new ArrayList();

          headerList = (ArrayList)data.get(0);
          valueList = (ArrayList)data.get(1);
          // Maps adapter name to its latest thirteen-value list; whether a name is already present
          // decides if the counters are reset for a column.
          Hashtable lunMap = new Hashtable();

          
          try {
                  for(int i=0; i<headerList.size(); i++ ) {
                  try {
                  String name = (String) headerList.get(i);
                  ArrayList measures = new ArrayList();            

	              // Only headers containing Physical Disk after their first character are read,
	              // because begin is 0 or -1 otherwise.
	              int begin =  name.indexOf("Physical Disk");
	              if (begin > 0) {
	            	  String nameSeg = name.substring( begin + "Physical Disk".length() );
	            	  StringTokenizer t = null;
	                    // For a header ending in Physical Disk(vmhba1)\Reads/sec), nameSeg splits
	                    // into (vmhba1) and Reads/sec); any count other than two skips the column.
	                    t = new StringTokenizer(nameSeg, "\\");
	                  if(t.countTokens() !=  2)
	                      continue;
	                     String instanceBuff = (String) t.nextToken();
	                     StringTokenizer t1 = new StringTokenizer(instanceBuff, ":");
	                     // An instance part containing a colon splits into more than one field,
	                     // and the column is passed over without touching the map.
	                     if(t1.countTokens()==1){
	                   	 String et = (String) t1.nextToken();
	                 et = et.trim(); 
	                 // The prefix test ignores case, so adapter(vmhba2) or Adapter(vmhba2) becomes
	                 // vmhba2; any other token such as (vmhba1) loses its first and last
	                 // characters and becomes vmhba1.
	                 if(et.toLowerCase().startsWith("adapter(") ){						 
	        	         et = et.substring("adapter(".length());
	        	         if( et.endsWith(")")){
	        	        	 et = et.substring(0,et.length()-1);
	        	         }
	        	      } else {
	                 // strip the enclosing brackets
	                 et = et.substring(1,et.length()-1);
	        	      }
	                 
	                 adapter = et;
			          // Adapters starting with vmware in any case are dropped, and of the rest
			          // only those starting with vmhba and not matching a known VM name are
			          // reported.
			          if( adapter != null &&  adapter.toLowerCase().startsWith("vmware")){
			        	  continue;
			          }
			          if(adapter!= null && adapter.length()!=0 && adapter.toLowerCase().startsWith("vmhba")){
			        	  if(isVmName(vmNames,adapter)){
				        	  continue;
				          }		        	  
			          }else continue;
			          if (!lunMap.containsKey(adapter))
			        	  activeCommands = queuedCommands = usedPct = commandsPerSec = readsPerSec = writesPerSec = mbytesRead = mbytesWritten = driverLatency = kernelLatency = guestLatency = aborts = resets = -5;
	                  String measure = (String) t.nextToken();
	                  // The last character of the counter name is removed, so Reads/sec) matches
	                  // Reads/sec; a name matching none of the thirteen branches changes no
	                  // counter but still refreshes the adapter's entry.
	                  measure = measure.substring(0,measure.length()-1);

				          if (measure.equals("Active Commands") ) {
				          // A raw value such as " [3.0] " trims to [3.0] and parses as 3.0; fewer
				          // than two characters after trimming makes substring throw.
				          String temp = (String) valueList.get(i);
				          temp = temp.trim();
				          // The trimmed value loses one character at each end before parsing. A
				          // parse failure skips only this column through the catch below.
				          activeCommands = Double.parseDouble(temp.substring(1,temp.length()-1) );
				          } 

				          else  {
				        	  if (measure.equals("Queued Commands") ) {
				        		  String temp = (String) valueList.get(i);
				        		  temp = temp.trim();
				        		  queuedCommands = Double.parseDouble(temp.substring(1,temp.length()-1) );
          } else {
              if (measure.equals("% Used") ) {
            	  String temp = (String) valueList.get(i);
            	  temp = temp.trim();
            	  usedPct = Double.parseDouble(temp.substring(1,temp.length()-1) );
              } else {
                  if (measure.equals("Commands/sec") ) {
                    	  String temp = (String) valueList.get(i);
                    	  temp = temp.trim();
                    	  commandsPerSec = Double.parseDouble(temp.substring(1,temp.length()-1) );
            } else {
            if (measure.equals("Reads/sec") ) {
            	  String temp = (String) valueList.get(i);
            	  temp = temp.trim();
            	  readsPerSec = Double.parseDouble(temp.substring(1,temp.length()-1) );
            } else {
            if (measure.equals("Writes/sec") ) {
            	  String temp = (String) valueList.get(i);
            	  temp = temp.trim();
            	  writesPerSec = Double.parseDouble(temp.substring(1,temp.length()-1) );
              } else {
            if(measure.equals("MBytes Read/sec") ) {
            	  String temp = (String) valueList.get(i);
            	  temp = temp.trim();
            	  mbytesRead = Double.parseDouble(temp.substring(1,temp.length()-1) );           
            }
            else {
            if(measure.equals("MBytes Written/sec") ) {
            	  String temp = (String) valueList.get(i);
            	  temp = temp.trim();
            	  mbytesWritten = Double.parseDouble(temp.substring(1,temp.length()-1) );
            }
            else {
                if (measure.equals("Average Driver MilliSec/Command") ) {
                	  String temp = (String) valueList.get(i);
                	  temp = temp.trim();
                	  driverLatency = Double.parseDouble(temp.substring(1,temp.length()-1) );
                } else {
                if (measure.equals("Average Kernel MilliSec/Command") ) {
                	  String temp = (String) valueList.get(i);
                	  temp = temp.trim();
                	  kernelLatency = Double.parseDouble(temp.substring(1,temp.length()-1) );
                } else {
                	if (measure.equals("Average Guest MilliSec/Command") ) {
                		String temp = (String) valueList.get(i);
                		temp = temp.trim();
                		guestLatency = Double.parseDouble(temp.substring(1,temp.length()-1) );
                } else {
                	if (measure.equals("Aborts/sec") ) {
                		String temp = (String) valueList.get(i);
                		temp = temp.trim();
                		aborts = Double.parseDouble(temp.substring(1,temp.length()-1) );
                } else {
                    if( measure.equals("Resets/sec")) {
                    	String temp = (String) valueList.get(i);
                    	temp = temp.trim();
                    	resets = Double.parseDouble(temp.substring(1,temp.length()-1) );
            }
           }
          }
         }
        }
       }
      }
     }
    }
   }
  }
 }
				          }

                            // Slot order is fixed: active, queued, percent used, commands, reads
                            // and writes per second, MBytes read and written per second, driver,
                            // kernel and guest milliseconds per command, aborts and resets per
                            // second; a counter not yet seen for the adapter stays -5.
                            measures.add( new Double(activeCommands) );
                            measures.add( new Double(queuedCommands) );
                            measures.add( new Double(usedPct) );
                            measures.add( new Double(commandsPerSec) );
                            measures.add( new Double(readsPerSec) );
                            measures.add( new Double(writesPerSec) );
                            measures.add( new Double(mbytesRead) );
                            measures.add( new Double(mbytesWritten) );
                            measures.add( new Double(driverLatency) );
                            measures.add( new Double(kernelLatency) );
                            measures.add( new Double(guestLatency) );
                            measures.add( new Double(aborts) );
                            measures.add( new Double(resets) );

        // Every column swaps in a fresh snapshot, so after an adapter's last column the map holds
        // all values read for it; a column that throws earlier keeps the previous snapshot.
        if ( lunMap.containsKey(adapter) == false) {
        	lunMap.put(adapter,measures);
        } else {
        	ArrayList prior = (ArrayList) lunMap.get(adapter);
              lunMap.put(adapter,measures);
        }
	                     }
	              }
                  } catch (Exception ex) {
                      // This also catches a value row shorter than the header row and an instance
                      // name under two characters, confining each to its own column.
                      System.out.println("Exception in VmhStorageTest  :"+ex);
                  }
                  }

      // Hashtable enumeration order is unspecified, so adapters reach addNewMeasure in no fixed
      // order; an empty map adds nothing.
      Enumeration enu = lunMap.keys();
      String innerKey = "";
         while (enu.hasMoreElements()) {
        innerKey =(String) enu.nextElement();
       // one measure slot per unique adapter
       addNewMeasure(innerKey,(ArrayList) lunMap.get(innerKey));  
       	 
      }

      } catch (Exception ex) {
    	  // Measures are added only after the loop; a failing column is skipped inside the loop
    	  // and only stops that column from being read.
    	  System.out.println("Exception in VmhStorageTest  :"+ex);
      }
  }


}
