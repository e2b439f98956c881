/*
 * Checks whether each configured RPC port is registered on the target host by running rpcinfo -p
 * against it. Each port becomes one measure instance, reporting 100 when listed and 0 otherwise.
 * The constructor parses the RPCPorts parameter into ports, and computeMeasures needs both a
 * targetHost and at least one port.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class RPCPortTest extends GenericTest {

	String    rpcports = null;
	double    availability;
	ArrayList ports = new ArrayList();
	
	public RPCPortTest(String[] args) {
		super(args);
		
		// Comma-separated list. Tokens are trimmed and lowercased, so spaces around commas
		// are not part of the port.
		rpcports = getValueForParam("RPCPorts");
		
		if(rpcports != null && !(rpcports.equals(""))){
			
			StringTokenizer rpcport = new StringTokenizer(rpcports, ",");
			
			while(rpcport.hasMoreTokens()){
				
				ports.add(rpcport.nextToken().trim().toLowerCase());
				
			}
		}
		
		isDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable hash) {
		
		ArrayList rpcOut     = null;
		String listOfRpcPort = null;
		
		try {
			if(targetHost == null || targetHost.equals("")) 
				return;
			
			if(ports == null || ports.size() == 0)
				return;
			
			String rpc_cmd = "/usr/sbin/rpcinfo -p " + targetHost;
			
			// The command's lines are taken from the first element of the getExecOutputLines
			// result.
			rpcOut = (ArrayList) EgUtilities.createInstance().getExecOutputLines(rpc_cmd).get(0);
			
			if(rpcOut != null && !(rpcOut.equals(""))) {
				
				ArrayList rpcPortList = new ArrayList();
				
				// The first line of the rpcinfo output is the header
				for (int i = 1; i < rpcOut.size(); i++ ) {
					
					listOfRpcPort     = (String)rpcOut.get(i);
					StringTokenizer t = new StringTokenizer(listOfRpcPort," ");
					
					// Skips the program, version and protocol columns, so the fourth token is the
					// port. A line with fewer than four tokens throws, and the catch ends the call
					// before any port is reported.
					t.nextToken();
					t.nextToken();
					t.nextToken();
					
					String port = t.nextToken();
					
					rpcPortList.add(port);
				}
			
				// Traversing through Ports which are already configured in the Server.
				
				for(int index = 0; index < ports.size(); index++) {
				
					String rpcConfPort = (String)ports.get(index);
				
					ArrayList mesureList = new ArrayList();
				
						// The match is exact string equality between the configured token and the
						// listed port text.
						if(rpcPortList.contains(rpcConfPort)) {
							
							mesureList.add(new Double(100.0));
							
							addNewMeasure(rpcConfPort,mesureList);
						
						} else {
							
							mesureList.add(new Double(0.0));
							
							addNewMeasure(rpcConfPort,mesureList);
							
						}
				}
			
			}
		} catch (Exception e) {
			System.out.println("Exception occured with RPC ports ______");
			e.printStackTrace();
		}
	}
}
