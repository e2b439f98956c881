/*
 * Measures local TCP port usage on Linux. computeMeasures first calls getPortinuse_Linux, which
 * counts the distinct port numbers seen in the connection table and rebuilds arr_DD with one
 * "proto local remote state" row per connection. It then calls getTotalport_Linux, which reads the
 * local port range. The table comes from /proc/net/tcp, parsed by getLinuxPortinuse with
 * hex-to-decimal helpers, when EgMainAgent reports no netstat. It comes from netstat -n otherwise,
 * or when that read yields no lines. The four measures go to addNewMeasure in a fixed order, and
 * arr_DD stays on the object for TcpNewPortTest_DD to read afterwards.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class TcpNewPortTest extends GenericTest{
	/**
	 * Detailed-diagnosis rows, each of four space-separated tokens; replaced by a fresh list on
	 * every port-in-use count, so it holds only the latest run's connections.
	 */
	ArrayList arr_DD = new ArrayList();	
	/**
	 * Runs a single measurement with an empty measure table.
	 */
	public static void main(String[] args) throws Exception {
		TcpNewPortTest testObj = new TcpNewPortTest(args);
		testObj.computeMeasures(new Hashtable());
	}
	
	public TcpNewPortTest(String[] args){
		super(args);
		// Must match the four values computeMeasures passes to addNewMeasure.
		setMeasureCount(4);
	}
	/**
	 * Creates an EgUtilities instance per call; callers treat a result with at least two entries
	 * as usable and take element 0 as the list of output lines.
	 */
	private ArrayList executeCommand(String command){
		ArrayList retList = null;
		EgUtilities egutil = null;
		egutil = EgUtilities.createInstance();
		retList = egutil.getExecOutputLines(command);
		return retList;
	}
	/**
	 * cat /proc/sys/net/ipv4/ip_local_port_range
	 * @return the width of the local port range
	 */
	private double getTotalport_Linux(){
		double totports = 0.0;
		String command = "";
		ArrayList resultArray = null;
		double lp_portNo_1950 = 0.0;
		double hp_portNo_61000 = 0.0;
		int size = 0;
		String trimmedString = "";

		command = "cat /proc/sys/net/ipv4/ip_local_port_range";
		
		ArrayList result = executeCommand(command);
		// Fewer than two entries leaves resultArray null, so the method returns 0.
		if(result != null && result.size() >= 2){
			resultArray = (ArrayList)result.get(0);
		}
		if(resultArray == null || resultArray.size() == 0)
			return 0.0;
		else{
			size = resultArray.size();
			// Every non-empty line overwrites totports, so with several lines only the last
			// counts; a line with a single token makes the second nextToken throw, which reaches
			// computeMeasures.
			for(int p = 0; p < size; p++){
				trimmedString = (String)resultArray.get(p);
				System.out.println("str:"+trimmedString);
				if(trimmedString == null || trimmedString.length() == 0)
					continue;
				trimmedString = trimmedString.trim();
				// The low and the high bound, e.g. "32768<TAB>60999".
				StringTokenizer bounds = new StringTokenizer(trimmedString);
				lp_portNo_1950 = Double.valueOf(bounds.nextToken());
				hp_portNo_61000 = Double.valueOf(bounds.nextToken());

				// For example, 60999 - 32768 gives 28231.
				totports = hp_portNo_61000 - lp_portNo_1950;
			}
		}		
		return totports;
	}
	/**
	 * cat /proc/net/tcp, or netstat -n when netstat is available
	 * @return the number of distinct ports in use
	 */
	private double getPortinuse_Linux(){
		double portsinuse = 0.0;
		String command = "";
		ArrayList result = null;
		ArrayList resultArray = null;
		
		// Without netstat the /proc table is tried first; if it yields no lines, control falls
		// through to the netstat path below.
		if (!EgMainAgent.isNetStatExistsOnLinux) {
			command = "cat /proc/net/tcp";
			
			result = executeCommand(command);
			if(result != null && result.size() >= 2){
				resultArray = (ArrayList)result.get(0);
			}
			if(resultArray != null && resultArray.size() > 0){
				return getLinuxPortinuse(resultArray);
			}
		}

		command = "netstat -n";
		result = executeCommand(command);
		if(result != null && result.size() >= 2){
			resultArray = (ArrayList)result.get(0);
		}
		// If netstat also fails, a resultArray left empty by the /proc attempt still arrives here
		// and yields 0.
		if(resultArray == null || resultArray.size() == 0)
			return 0.0;
		else{
			ArrayList portsInUseArr = new ArrayList();
			arr_DD = new ArrayList();
			String trimmedLine, proto, recv_Q, send_Q, localAdd, remoteAdd, status = "";
			String lp_port, rm_port, lp_port_add, rm_port_add = "";
			int size = resultArray.size();
			for(int i = 0; i < size; i++){
				trimmedLine = (String)resultArray.get(i);
				if(trimmedLine != null && trimmedLine.length() != 0){
					trimmedLine = trimmedLine.trim();
					// Skips the netstat banner and column header; only lines beginning with tcp
					// (tcp6 included) are parsed, and other protocols and socket listings are
					// ignored.
					if(trimmedLine.startsWith("Active Internet connections (w/o servers)") || trimmedLine.startsWith("Proto"))
						continue;
					else if(trimmedLine.startsWith("tcp")){
						String dd_column = "";										
						StringTokenizer strTokens = new StringTokenizer(trimmedLine," ");
						if(strTokens.countTokens() >= 4){
							proto = strTokens.nextToken().trim();
							recv_Q = strTokens.nextToken().trim();
							send_Q = strTokens.nextToken().trim();
							localAdd = strTokens.nextToken().trim();
							StringTokenizer st2 = new StringTokenizer(localAdd,":");
							// The address must split on colons into exactly two parts, so IPv6
							// addresses with several colons add no port; local and remote ports
							// share one list, so a port seen on both sides counts once.
							if(st2.countTokens() == 2){
								lp_port_add = st2.nextToken().trim();
								lp_port = st2.nextToken().trim();
								if(!isportExists(portsInUseArr, lp_port)){
									portsInUseArr.add(lp_port);
								}
							}
							remoteAdd = strTokens.nextToken().trim();
							st2 = new StringTokenizer(remoteAdd,":");
							if(st2.countTokens() == 2){
								rm_port_add = st2.nextToken().trim();
								rm_port = st2.nextToken().trim();
								if(!isportExists(portsInUseArr, rm_port)){
									portsInUseArr.add(rm_port);
								}
							}
							status = strTokens.nextToken().trim();
							
							// Row layout matches the four tokens TcpNewPortTest_DD splits back
							// out.
							dd_column = proto + " " + localAdd + " " + remoteAdd + " " + status;
						}
						if(dd_column.length() > 0)
							arr_DD.add(dd_column);
					}
				}
			}
			// Count of distinct port strings, compared textually as netstat printed them.
			return portsInUseArr.size();
		}
	}
	/**
	 * Converts the 8-digit hex IPv4 address of /proc/net/tcp, stored in little-endian byte order,
	 * to dotted form by reversing its bytes. For "0100007F", iAddr1 moves 0x01 to the low byte,
	 * iAddr2 moves 0x7F to bits 24-31, and the middle bytes are 00, giving 127.0.0.1. Bits that
	 * iAddr2 pushes above bit 31 are dropped by the 0xFF masks, and unparsable input returns
	 * 0.0.0.0.
	 */
	private String getIpAddressToDecForm(String strtoConv){
		String retAdd = "0.0.0.0";
		try{
			long iAddr = Long.parseLong(strtoConv,16);
			
			long iAddr1 = iAddr >>> 24;//Shift leftmost byte to rightmost
			long iAddr2 = iAddr << 24;//Shift rightmost byte to leftmost
			long iAddr3 = iAddr << 8;//Shift left by one byte
			iAddr3 = iAddr3 & 0xFF0000;//Keep only the third byte
			long iAddr4 = iAddr >> 8;//Shift right by one byte
			iAddr4 = iAddr4 & 0xFF00;//Keep only the second byte
			iAddr = iAddr1 | iAddr2 | iAddr3 | iAddr4;
			System.out.println("[adr] :"+iAddr);

			long add1 = (iAddr >> 24) & 0xFF;
			long add2 = (iAddr >> 16) & 0xFF;
			long add3 = (iAddr >> 8) & 0xFF;
			long add4 = (iAddr) & 0xFF;

			retAdd = add1 + "." + add2 + "." + add3 + "." + add4;
		}catch(Exception e){
			e.printStackTrace();
		}		
		return retAdd;
	}
	/**
	 * Hex port to decimal, e.g. "0016" gives "22"; unparsable input yields "0", which is then
	 * counted like any other port.
	 */
	private String getPortInDec(String strtoConv){
		String retPort = "0";
		try{
			retPort = String.valueOf(Integer.parseInt(strtoConv,16));
		}catch(Exception e){
			e.printStackTrace();
		}		
		return retPort;
	}
	/**
	 * Counts the distinct ports in use from the lines of /proc/net/tcp
	 * @return the number of distinct ports in use
	 */
	private double getLinuxPortinuse(ArrayList resultArr){
		double retPortInUse = 0;
		
		//Remove the dynamic column DD
		arr_DD = new ArrayList();
		
		// Any parse failure, such as a field without a colon making substring receive index -1,
		// returns 0 while arr_DD keeps the rows added so far.
		try{
			ArrayList portsInUseArr = new ArrayList();
			if(resultArr == null || resultArr.size() <= 0)
				return retPortInUse;
			else{
				String trimmedLine;
				int size = resultArr.size();
				for(int i = 0 ; i < size; i++){
					trimmedLine = (String)resultArr.get(i);					
					if(trimmedLine == null || trimmedLine.trim().length() == 0)
						continue;
					trimmedLine = trimmedLine.trim();
					// Skips the header line, which names the local_address and rem_address
					// columns.
					if(trimmedLine.indexOf("local_address") >= 0 || trimmedLine.indexOf("rem_address") >= 0)
						continue;					
					String dd_column = "";
					StringTokenizer str = new StringTokenizer(trimmedLine);
					// Lines with fewer than 17 fields are skipped as incomplete rows.
					if(str.countTokens() < 17){
						continue;
					}
					String sl,local_address,rem_address,st,tx_queue;
					// Fields in /proc/net/tcp order: slot number, local hex address:port, remote
					// hex address:port, state code, then tx_queue:rx_queue.
					sl = str.nextToken();
					local_address = str.nextToken();
					rem_address = str.nextToken();
					st = str.nextToken();
					tx_queue = str.nextToken();
					
					String separator = ":";
					String local_HexAdd = "";
					// Split at the first colon: hex address before it, hex port after it.
					int index = local_address.indexOf(separator);					
					local_HexAdd = local_address.substring(0,index);
					local_address = local_address.substring(index+1);//after ip address
					String localPort = getPortInDec(local_address);
					String localIP = getIpAddressToDecForm(local_HexAdd);
					local_address = localIP + ":" + localPort;
					
					int m1 = rem_address.indexOf(separator);
					String remAsHex = rem_address.substring(0,m1);
					String rem_port = rem_address.substring(m1+1);
					String remIP = getIpAddressToDecForm(remAsHex);//Remote address HexToIPform
					rem_port = getPortInDec(rem_port);//Remote address HexToDex					
					String remoteIpPort = remIP + ":" + rem_port;
					
					String statusStr = getStatus(st);
			
					int n1 = tx_queue.indexOf(separator);					
					String tx_qr = tx_queue.substring(0,n1);
					String rx_qr = tx_queue.substring(n1+1);
					
					// Ports are decimal strings here, so the same port from both sides is counted
					// once; an all-zero remote field adds port "0".
					String port1 = localPort;//local port
					if(!isportExists(portsInUseArr, port1)){
						portsInUseArr.add(port1);
					}
					String port2 = rem_port;//remote port
					if(!isportExists(portsInUseArr, port2)){
						portsInUseArr.add(port2);
					}	
					// Rows start with tcp, since /proc/net/tcp lists IPv4 TCP sockets only.
					dd_column = "tcp" + " " + local_address + " " + remoteIpPort + " " + statusStr;
					
					if(dd_column.length() > 0)
						arr_DD.add(dd_column);							
				}
				return portsInUseArr.size();
			}
		}catch(Exception e){
			e.printStackTrace();
			return retPortInUse;
		}				
	}
	/**
	 * Maps the hex state code of /proc/net/tcp to a netstat-style name; codes not listed, such as
	 * 07, and null or blank input give "-".
	 */
	private String getStatus(String inStr){
		String retStr = "-";
		try{
			if(inStr == null || inStr.trim().length() <= 0)
				return retStr;
			else{
				inStr = inStr.trim();
				if(inStr.equalsIgnoreCase("01")){
					retStr = "ESTABLISHED";
				}else if(inStr.equalsIgnoreCase("02")){
					retStr = "SYN_SENT";
				}else if(inStr.equalsIgnoreCase("03")){
					retStr = "SYN_RECEIVED";
				}else if(inStr.equalsIgnoreCase("04")){
					retStr = "FIN_WAIT1";
				}else if(inStr.equalsIgnoreCase("05")){
					retStr = "FIN_WAIT2";
				}else if(inStr.equalsIgnoreCase("06")){
					retStr = "TIME_WAIT";
				}else if(inStr.equalsIgnoreCase("08")){
					retStr = "CLOSE_WAIT";
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return retStr;
	}
	/**
	 * Checks whether the port is already in the list.
	 */
	private boolean isportExists(ArrayList portsArr, String strNewPort){
		// Returns false for a null or empty list; otherwise membership uses String.equals through
		// ArrayList.contains.
		boolean retValue = false;
		if(portsArr == null || portsArr.size() == 0)
			return retValue;
		else{
			if(portsArr.contains(strNewPort))
				retValue = true;//It is an old element
			else
				retValue = false;//else new element
		}
		return retValue;		
	}

	@Override
	public void computeMeasures(Hashtable measureTable) {
     double totportinuse = 0;
	 double totports = 0;
	 double freeport = 0;
	 double perportinuse = 0;
	 ArrayList a1 = null;
	 try{				
		// Order matters: the port-in-use call rebuilds arr_DD before the range is read.
		totportinuse = getPortinuse_Linux();
	 	totports = getTotalport_Linux();		
	 	if(totports <= 0){
	 		// Port range unavailable: the measures that depend on it are reported as -5.
	 		totports = -5;
	 		freeport = -5;
	 		perportinuse = -5;
	 	}else{
	 		// Free ports are the range width minus ports in use, e.g. 28231 - 300 = 27931.
	 		freeport = totports - totportinuse;
	 		// With 300 in use of 28231 this gives about 1.06.
	 		perportinuse = ((totportinuse/totports) * 100);
	 	}
	}catch(Exception e){
		// Any exception from either reader, such as a malformed range line, reports all four
		// measures as -5.
		totportinuse = -5;
		totports = -5;
		freeport = -5;
		perportinuse = -5;
	}
		a1 = new ArrayList();
		// Measure order is in use, total, free, percentage: the four values set in the
		// constructor.
		a1.add(new Double(totportinuse));
		a1.add(new Double(totports));
		a1.add(new Double(freeport));
		a1.add(new Double(perportinuse));
	addNewMeasure(a1);
}
}
