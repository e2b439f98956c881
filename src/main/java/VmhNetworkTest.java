/*
 * Reads the two-row table from VMEsxServerBase.getData, whose first row holds counter headers and
 * second row the values at the same indexes, and reduces its network port columns to six figures
 * per interface. The constructor copies connection settings from the parsed parameters onto the
 * inherited esx object before any collection. computeMeasures derives an interface and a counter
 * name from each header, parses the value into one of six running locals and files a snapshot of
 * all six under the interface in a Hashtable. Once every column is read, each interface's list
 * goes to addNewMeasure.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class VmhNetworkTest extends VMEsxServerBase {

    public VmhNetworkTest(String obArgs[]) {
        super(obArgs);
        String userName = getValueForParam("Esx_user");
        String password = getValueForParam("Esx_password");
        String SSL = getValueForParam("ssl");
        String vc = getValueForParam("virtual_center");
        String webPort = getValueForParam("webPort");
        // Each setting is applied only when it is non-null, non-empty and not the word none in any
        // letter case; otherwise esx keeps whatever value it already had.
        if (targetHost != null && targetHost.length() != 0 && !targetHost.equalsIgnoreCase("none"))
            esx.setEsxHostIp(targetHost);
        // Supplying a user name sets ESXInfo.isEsx3i to true and leaving it out sets it to false,
        // on every construction.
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
        // Six matches the number of values placed in each interface's list by computeMeasures.
        setMeasureCount(6);
    }
    public static void main(String[] args) {
        VmhNetworkTest test = new VmhNetworkTest(args);
        Hashtable ht = new Hashtable();

        test.computeMeasures(ht);
    }
    @Override
    public void computeMeasures(Hashtable ht) {

          ArrayList names = new ArrayList();

          // -5 marks a counter that was not found. They are reset on an interface's first column,
          // so an interface's counters must arrive in consecutive columns.
          double txkbps =  -5;
          double rxkbps =  -5;
          double txPct =   -5;
          double rxPct =   -5;
          double txMbps =  -5;
          double rxMbps =  -5;

    	   String intfName = "";
          Vector vmNames = getVMNames();
          ArrayList data = VMEsxServerBase.getData();
          // With fewer than two rows there is no value row to pair with the headers, so nothing is
          // reported.
          if(data == null || data.size() < 2){
        	  System.out.println("VmhNetworkTest is failed to execute");
        	  return;
          }
          ArrayList headerList = new ArrayList();
          ArrayList valueList = new ArrayList();

          headerList = (ArrayList)data.get(0);
          valueList = (ArrayList)data.get(1);
          // Maps interface name to its latest six-value list; whether a name is present also
          // decides if the counters are reset for a column.
          Hashtable vmMap = new Hashtable();

    	  
          try {
              for(int i=0; i<headerList.size(); i++ ) {
              try {
              String name = (String) headerList.get(i);
              ArrayList measures = new ArrayList();
              // Only headers holding Network Port after their first character are read, since
              // begin is 0 or -1 otherwise.
              int begin =  name.indexOf("Network Port");
                if (begin > 0) {
                	  String nameSeg = name.substring( begin + "Network Port".length() );
                	  StringTokenizer t = null;
                         // For a header ending in Network Port(a:b:c)\MBits Received/sec), nameSeg
                         // splits on backslashes into (a:b:c) and MBits Received/sec); any count
                         // other than two skips the column.
                         t = new StringTokenizer(nameSeg, "\\");
                     int cntt = t.countTokens();
                  	  if( cntt !=2 ) continue;
                    String instanceBuff = (String) t.nextToken();
                    String interfaceName = "";
                    // The instance part splits on colons; with four or three fields the last one
                    // is the interface, so (a:b:c) yields c) and then c, and any other field count
                    // skips the column.
                    StringTokenizer t1 = new StringTokenizer(instanceBuff, ":");
                    int countT = t1.countTokens();
                    if(countT ==4){
                    	String vmkName = (String) t1.nextToken();
                    	String physicalName = (String) t1.nextToken();
                    	 String VMname = (String) t1.nextToken();
                    	 VMname = VMname.trim();
                    	 interfaceName = (String) t1.nextToken();
                    	 interfaceName = interfaceName.trim();
                    	 // drop the trailing closing bracket
                    	 interfaceName = interfaceName.substring(0,interfaceName.length()-1);
                    	// Interfaces matching a known VM name, or containing null after their
                    	// first character, are left out of the report.
                    	if(isVmName(vmNames,interfaceName) || interfaceName.indexOf("null") >0){
                       	  continue;
                       	}
                    	 
                    }
                    else if(countT==3){
                  String physicalName = (String) t1.nextToken();
                  String VMname = (String) t1.nextToken();
                  VMname = VMname.trim();
                  interfaceName = (String) t1.nextToken();
                  interfaceName = interfaceName.trim();
             // drop the trailing closing bracket
             interfaceName = interfaceName.substring(0,interfaceName.length()-1);
      	   if(isVmName(vmNames,interfaceName) || interfaceName.indexOf("null") >0){
          	  continue;
        	}
                    }else continue;
                    if (!vmMap.containsKey(interfaceName))
                        txkbps = txMbps = rxkbps = rxMbps = txPct = rxPct = -5;
                    String measure = (String) t.nextToken();
                     // The counter name loses its last character, so MBits Received/sec) becomes
                     // MBits Received/sec; a name matching none of the six branches changes no
                     // counter but still refreshes the interface's entry below.
                     measure = measure.substring(0,measure.length()-1);

                        // The first slot, txkbps, takes the Packets Transmitted/sec value, and
                        // rxkbps likewise takes Packets Received/sec.
                        if( measure.equals("Packets Transmitted/sec")) {
                            // A raw value such as " [12.5] " trims to [12.5] and parses as 12.5;
                            // fewer than two characters after trimming makes substring throw.
                            String temp = (String) valueList.get(i);
                            temp = temp.trim();
                            // The trimmed value loses one character at each end before parsing. A
                            // parse failure skips only this column through the catch below.
                            txkbps = Double.parseDouble(temp.substring(1,temp.length()-1 ) );
                        } else {
                           if( measure.equals("MBits Transmitted/sec")) {
                                String temp = (String) valueList.get(i);
                                temp = temp.trim();
                                txMbps = Double.parseDouble(temp.substring(1,temp.length()-1) );

                        } else {
                            if( measure.equals("Packets Received/sec")) {
                                String temp = (String) valueList.get(i);
                                temp = temp.trim();
                                rxkbps = Double.parseDouble(temp.substring(1,temp.length()-1 ) );
                             } else {
                                if( measure.equals("MBits Received/sec")) {
                                 String temp = (String) valueList.get(i);
                                 temp = temp.trim();
                                 rxMbps = Double.parseDouble(temp.substring(1,temp.length()-1) );
                                } else {
                                    if(measure.equals("% Outbound Packets Dropped")) {
                                   String temp = (String) valueList.get(i);
                                   temp = temp.trim();
                                   txPct = Double.parseDouble(temp.substring(1,temp.length()-1) );

                            } else {
                                if( measure.equals("% Received Packets Dropped")) {
                               String temp = (String) valueList.get(i);
                               temp = temp.trim();
                               rxPct = Double.parseDouble(temp.substring(1,temp.length()-1) );
                            }
                        }
                    }
                }
            }
         }
        // Slot order is fixed as transmitted packets, transmitted MBits, received packets,
        // received MBits, outbound drop percent, received drop percent; a counter not yet seen for
        // the interface stays -5.
        measures.add( new Double(txkbps) );
        measures.add( new Double(txMbps) );
        measures.add( new Double(rxkbps) );
        measures.add( new Double(rxMbps) );
        measures.add( new Double(txPct) );
        measures.add( new Double(rxPct) );
       
        
        // Each column replaces the interface's list with a fresh snapshot, so after its last
        // column the map holds every value read for it; a column that throws earlier leaves the
        // previous snapshot in place.
        if ( vmMap.containsKey(interfaceName) == false) {
        	vmMap.put(interfaceName,measures);
        } else {
        	ArrayList prior = (ArrayList) vmMap.get(interfaceName);
        	vmMap.put(interfaceName,measures);
        }
                }
              } catch (Exception ce) {
                  System.out.println("Exception in VmhNetworkTest :" + ce);
              }
       }

       if ((vmMap != null) && (vmMap.size() > 0)) {
    	   	// Hashtable enumeration order is unspecified, so interfaces reach addNewMeasure in no
    	   	// fixed order, not column order.
    	   	Enumeration enu = vmMap.keys();
            String innerKey = "";
               while (enu.hasMoreElements()) {
              	innerKey =(String) enu.nextElement();
               // one measure slot per unique interface
               addNewMeasure(innerKey,(ArrayList) vmMap.get(innerKey)); 	     	
              }
       }
      }catch (Exception ex) {
    	  // Measures are added only after the loop; a failing column is skipped inside the loop
    	  // and only stops that column from being read.
    	  System.out.println("Exception in VmhNetworkTest :"+ex);
   }

  }

}
