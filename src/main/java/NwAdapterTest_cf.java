/*
 * Collects one entry per network adapter that the host reports as up and passes each one to
 * addNewMeasure, keyed by adapter name. computeMeasures does nothing for container or agentless
 * runs. Otherwise getNtwrkAdptrDtls runs "ip link show", then "/sbin/ifconfig", then "ip addr",
 * stopping at the first that prints anything, and picks the parser that fits that output. Each
 * parser builds a Hashtable from adapter name to an ArrayList whose first element is a status word
 * and whose second is a hardware address. When lshw is installed, its vendor lines are parsed too
 * and appended as a third element.
 */
import com.egurkha.util.EgUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

public class NwAdapterTest_cf extends GenericTest {

	EgUtilities egu = null;
	private static final String CMD_TO_GET_MANUFCTR      = "sudo lshw -class network";
	private static final String CMD1_TO_GET_NTWRKADAPTR  = "ip link show";
	private static final String CMD2_TO_GET_NTWRKADAPTR = "/sbin/ifconfig";
	private static final String CMD3_TO_GET_NTWRKADAPTR = "ip addr";
	/**
	 * Set once in the constructor when lshw is found in either directory. The sudo lshw command
	 * runs only when this is true.
	 */
	boolean exists = false;
	
	public NwAdapterTest_cf(String[] progArgs) {
		super(progArgs);
		setMeasureCount(4);
		setConfigInfoTestFlag(true);
		
		egu = EgUtilities.createInstance();
		if (new File("/usr/sbin/lshw").exists()) exists = true;
		// The second path is checked only when the first is absent. Either path is enough.
		if ((!exists) && (new File("/usr/bin/lshw").exists())) exists = true;

	}

	/**
	 * measureHash is not read. Results leave only through addNewMeasure, one call per adapter with
	 * its property list, and any exception while gathering or reporting sets configError.
	 */
	@Override
	public void computeMeasures(Hashtable measureHash) {
		//Checking if this is a containerized environment
		if (isContainerApp) {
			// Container runs are flagged as a configuration error and gather nothing.
			configError = true;
			return;
		}

		// Agentless runs return without setting configError, so they simply report no adapters.
		if(meAgentless){
			return;
		}else{
			if (isContainerApp) {
				configError = true;
				return;
			}else{
				try {
					Hashtable nwAdapter = getNtwrkAdptrDtls();
					if(nwAdapter!=null && nwAdapter.size()>0){
						Set<String> nwAdapterNames = (Set<String>) nwAdapter.keySet();
						Iterator itr = nwAdapterNames.iterator();
						while(itr.hasNext()){
							String nwAdapterName = (String) itr.next();
							ArrayList nwAdapterProps = (ArrayList) nwAdapter.get(nwAdapterName);
							addNewMeasure(nwAdapterName, nwAdapterProps);
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					configError = true;
				}
			}//end of if isContainerApp
		}//end of if agentless
	}//endof computeMeasures
	
	/**
	 * Never returns null: each branch either keeps the empty table or assigns a non-null result.
	 * Exceptions are swallowed, and whatever nwAdapter held at that point is returned.
	 */
	private Hashtable getNtwrkAdptrDtls() {
		Hashtable nwAdapter = new Hashtable();
		try {
			ArrayList nwShwLines = null;
			// The vendor map is built first and held aside until the adapter table is known.
			if (exists) nwShwLines = egu.getCommandOutputLines(CMD_TO_GET_MANUFCTR);
			
			HashMap manuDets = null;
			if(nwShwLines!=null && nwShwLines.size()>0){
				manuDets = getMnfctDtlsNwAdptrWs(nwShwLines);	
			}
			
			// Each later command runs only when the earlier one printed nothing.
			ArrayList a_arrNwAdapters = egu.getCommandOutputLines(CMD1_TO_GET_NTWRKADAPTR);
			if(a_arrNwAdapters!=null && a_arrNwAdapters.size()>0){
				nwAdapter = getNtwrkAdptrDtlsFrLnxLtst(a_arrNwAdapters);
			}else{
				a_arrNwAdapters = egu.getCommandOutputLines(CMD2_TO_GET_NTWRKADAPTR);
				if(a_arrNwAdapters!=null && a_arrNwAdapters.size()!=0){
					// Only the first non-blank line is inspected, and the loop breaks after either
					// branch. Newer ifconfig output puts "flags=" on the adapter header line, and
					// older output does not.
					for (int idx = 0; idx < a_arrNwAdapters.size(); idx++) {
						String output = (String) a_arrNwAdapters.get(idx);
						if(output!=null && output.trim().length()>0){
							if(output.toLowerCase().indexOf("flags=")>-1){
								nwAdapter = getNtwrkAdptrDtlsFrRhvTpLnx(a_arrNwAdapters);
								break;
							}else{
								nwAdapter = getNtwrkAdptrDtlsFrLnx(a_arrNwAdapters);
								break;
							}
						}
					}
				}else{
					a_arrNwAdapters = egu.getCommandOutputLines(CMD3_TO_GET_NTWRKADAPTR);
					if(a_arrNwAdapters!=null && a_arrNwAdapters.size()>0){
						nwAdapter = executeIpAddressCommand(a_arrNwAdapters);
					}
				}
			}
			
			// Vendors are merged only when both tables have entries. If the merge comes back
			// empty, the plain table is kept.
			if((nwAdapter!=null && nwAdapter.size()>0) && (manuDets!=null && manuDets.size()>0)){
				Hashtable ntwrkAdprDtlsWithMnfctr = getNtwrkAdprDtlsWithMnfctr(nwAdapter, manuDets);
				if(ntwrkAdprDtlsWithMnfctr!=null && ntwrkAdprDtlsWithMnfctr.size()>0){
					nwAdapter = ntwrkAdprDtlsWithMnfctr;
				}
			}
		} catch(Exception e){
		}
		return nwAdapter;
	}

	/**
	 * Runs one collection pass with the command-line arguments and an unused measure table.
	 */
	public static void main(String[] args) throws Exception {
		Hashtable measureHash = new Hashtable();
		NwAdapterTest_cf adapter = new NwAdapterTest_cf(args);
		adapter.computeMeasures(measureHash);
	}
	/**
	 * Appends the vendor, or "-" when lshw gave none for that name, to each adapter's existing
	 * list in place, so the input table's lists grow to three elements as well. Example: eth0 with
	 * [RUNNING, addr] and a vendor entry for eth0 becomes [RUNNING, addr, vendor]. If anything
	 * throws, the input table is returned, possibly with some lists already extended.
	 */
	private Hashtable getNtwrkAdprDtlsWithMnfctr(Hashtable ntwrkAdptrDtls, HashMap manuDets) {
		Hashtable nwAdapter = new Hashtable();
		try{
			if((ntwrkAdptrDtls!=null) && (manuDets!=null)){
				Set<String> s_stNwAdapterNames = (Set<String>) ntwrkAdptrDtls.keySet();
				Iterator itr = s_stNwAdapterNames.iterator();
				while(itr.hasNext()){
					String nwAdapterName = (String) itr.next();
					ArrayList nwAdapterDets = (ArrayList) ntwrkAdptrDtls.get(nwAdapterName);
					String mnfctrNm = "-";
					if(manuDets!=null && manuDets.get(nwAdapterName)!=null){
						mnfctrNm = manuDets.get(nwAdapterName).toString();
					}
					nwAdapterDets.add(mnfctrNm);
					nwAdapter.put(nwAdapterName, nwAdapterDets);
				}
			}
		}catch(Exception e){
			nwAdapter = ntwrkAdptrDtls;
		}
		
		return nwAdapter;
	}

	/**
	 * Parses older ifconfig output. A block starts with a line like "eth0 Link encap:Ethernet
	 * HWaddr aa:bb:cc:dd:ee:ff", and a later line begins "UP ... RUNNING". The name and address
	 * from the header are held until that flags line arrives and only then stored with status
	 * RUNNING, so blocks with no running flags line are left out. Trimmed lines starting with "lo"
	 * are ignored.
	 */
	private Hashtable getNtwrkAdptrDtlsFrLnx(ArrayList output) {
		String nwAdapterName = null;
		String hwAddr = "-";
		String status = "";
		Hashtable nwAdapter = new Hashtable();
		try{
			if(output!=null && output.size()>0){
				for (int idx = 0; idx < output.size(); idx++) {
					String opLn = (String) output.get(idx);
					opLn = opLn.trim();
					if(!opLn.toLowerCase().startsWith("lo")){
						if(opLn.toLowerCase().indexOf("link encap")>-1){
							StringTokenizer dataTkn = new StringTokenizer(opLn, " ");
							if(dataTkn!=null && dataTkn.hasMoreTokens()){
								nwAdapterName = dataTkn.nextToken();	
							}
							if(opLn.toLowerCase().indexOf("hwaddr")>-1){
								// Offset 6 is the length of "hwaddr". The cut keeps the space
								// before the address, e.g. " aa:bb:cc:dd:ee:ff".
								hwAddr = opLn.substring(opLn.toLowerCase().indexOf("hwaddr") + 6);
							}
						}else if(opLn.toLowerCase().startsWith("up")){
							if(opLn.toLowerCase().indexOf("running")>-1){
								status = "RUNNING";
								if(nwAdapterName != null){
									ArrayList rstPr = new ArrayList();
									rstPr.add(status);
									rstPr.add(hwAddr);
									nwAdapter.put(nwAdapterName, rstPr);
									// After this reset, a later UP RUNNING line with no new header
									// is ignored.
									nwAdapterName = null;
									hwAddr = "-";
								}
							}
						}	
					}//end of if !lo
				}//end of for
			}
		}catch(Exception e){
		}
		return nwAdapter;
	}
	
	/**
	 * Parses newer ifconfig output, where a header such as "eth0:
	 * flags=4163<UP,BROADCAST,RUNNING,MULTICAST>  mtu 1500" opens each block and a line "ether
	 * aa:bb:cc:dd:ee:ff ..." follows. Every flags= line clears the pending name. A block is
	 * therefore stored only when its own header shows RUNNING and an ether line comes after it.
	 */
	private Hashtable getNtwrkAdptrDtlsFrRhvTpLnx(ArrayList output) {
		String nwAdapterName = null;
		String hwAddr = "-";
		String metric = "-";
		String status = "";
		Hashtable nwAdapter = new Hashtable();
		try {
			if (output != null && output.size() > 0) {
				boolean running = false;
				for (int idx = 0; idx < output.size(); idx++) {
					String opLn = (String) output.get(idx);
					opLn = opLn.trim();
					if (!opLn.toLowerCase().startsWith("lo")) {
						if (opLn.toLowerCase().indexOf("flags=") > -1) {
							running = false;
							nwAdapterName = null;
						}
						if ((opLn.toLowerCase().indexOf("flags=") > -1) && (opLn.toLowerCase().indexOf("running") > -1)) {
							running = true;
							if (opLn.indexOf(":") > -1) {
								// The name is the text before the first colon, e.g. "eth0".
								nwAdapterName = opLn.substring(0, opLn.indexOf(":"));
								// A name that starts with tx and contains " 0" is cut to the text
								// after the last " 0".
								if ((nwAdapterName.toLowerCase().startsWith("tx"))
										&& (nwAdapterName.toLowerCase().lastIndexOf(" 0") > -1)) {
									nwAdapterName = nwAdapterName
											.substring(nwAdapterName.toLowerCase().lastIndexOf(" 0") + 2);
								}
							}
						} else if (running && (opLn.toLowerCase().indexOf("ether")>-1)) {
							// The first token is the word ether and the second is the address.
							StringTokenizer strTkns = new StringTokenizer(opLn, " ");
							if (strTkns != null && strTkns.hasMoreTokens()) {
								metric = strTkns.nextToken();
								hwAddr = strTkns.nextToken();
							}
							if (nwAdapterName != null && running) {
								status = "RUNNING";
								ArrayList rstPr = new ArrayList();
								rstPr.add(status);
								rstPr.add(hwAddr);
								nwAdapter.put(nwAdapterName, rstPr);
								nwAdapterName = null;
								hwAddr = "-";
								running = false;
							}
						}
					}//end of if !lo
				}//end of for
			}
		}catch(Exception e){
			
		}
		
		return nwAdapter;
	}
	
	/**
	 * Parses "ip link show" output, where each adapter has a numbered header line followed by a
	 * "link/ether" line. A numbered header resets the pending adapter. A header containing "up
	 * mode", as in "state UP mode DEFAULT", starts a pending entry, and the next line containing
	 * ether stores [RUNNING, address] under that name.
	 */
	private Hashtable getNtwrkAdptrDtlsFrLnxLtst(ArrayList output) {
		String nwAdapterName = null;
		String hwAddr = "-";
		String metric = "-";
		String status = "";
		Hashtable nwAdapter = new Hashtable();
		try{
			if(output!=null && output.size()>0){
				boolean running = false;
				for (int idx = 0; idx < output.size(); idx++) {
					String opLn = (String) output.get(idx);
					opLn = opLn.trim();
					// Example: "2: eth0: <BROADCAST,...> ... state UP mode DEFAULT". Text after
					// the first colon becomes opLn, and the name is the text up to the next colon,
					// trimmed.
					if(!opLn.toLowerCase().startsWith("lo:")){
						// Only header lines start with the interface index and a colon; indented
						// link lines do not.
						if(opLn.matches("\\d+: .*")){
							running = false;
							nwAdapterName = null;
						}
						if(opLn.toLowerCase().indexOf("up mode")>-1){
							running = true;
							if(opLn.indexOf(":")>-1){
								opLn = opLn.substring(opLn.toLowerCase().indexOf(":") +1);
								if(opLn.indexOf(":")>-1){
									nwAdapterName = opLn.substring(0,opLn.indexOf(":")).trim();
								}
							}	
						}
						
						if(nwAdapterName != null && running){
							if(opLn.toLowerCase().indexOf("ether")>-1){
								// For "link/ether aa:bb:cc:dd:ee:ff brd ff:ff:ff:ff:ff:ff", the
								// tokens are link/ether and then the address.
								StringTokenizer strTkns = new StringTokenizer(opLn, " ");
								if(strTkns !=null && strTkns.hasMoreTokens()){
									metric = strTkns.nextToken();
									hwAddr = strTkns.nextToken();
								}
								status = "RUNNING";
								ArrayList rstPr = new ArrayList();
								rstPr.add(status);
								rstPr.add(hwAddr);
								nwAdapter.put(nwAdapterName, rstPr);
								nwAdapterName = null;
								hwAddr = "-";
								running = false;
							}
						}
					}//end of if !lo
				}//end of for
			}
		}catch(Exception e){
		}
		return nwAdapter;
	}
	
	/**
	 * Reads lshw network output into a map from logical name to vendor. A "description:" line
	 * opens a block, a "vendor:" line inside it sets the vendor, and a "logical name:" line closes
	 * it. The pair is stored only if both values are non-blank, and then all three working values
	 * reset.
	 */
	private HashMap getMnfctDtlsNwAdptrWs(ArrayList nwShwLines) {
		HashMap mnfctDets = new HashMap();
		try{
			boolean nwFound = false;
			String desc = null;
			String nwAdapterName = null;
			if(nwShwLines != null && nwShwLines.size()>0){
				for(int i=0; i<nwShwLines.size(); i++){
					String op = (String) nwShwLines.get(i);
					if(op!=null && op.trim().length()>0){
						if(op.toLowerCase().indexOf("description:")>-1){
							nwFound = true;
						}
						if(nwFound){
							if(op.toLowerCase().indexOf("vendor:")>-1){
								// Offsets 7 and 13 are the lengths of "vendor:" and "logical
								// name:". Searching the lowercased line and cutting the original
								// gives the same positions. Example: "logical name: eth0" yields "
								// eth0", trimmed to eth0.
								desc = op.substring(op.toLowerCase().indexOf("vendor:") + 7);
								desc = desc.trim();	
							}else if(op.toLowerCase().indexOf("logical name:")>-1){
								nwAdapterName = op.substring(op.toLowerCase().indexOf("logical name:") + 13);
								if(desc!=null && desc.trim().length()>0 && nwAdapterName!=null && nwAdapterName.length()>0){
									mnfctDets.put(nwAdapterName.trim(),desc.trim());
								}
								nwFound = false;
								nwAdapterName = null;
								desc = null;
							}
						}//end of if nwfound
					}//end of if op !=null
				}//end of for
			}//end of if nwShwLines!=null
		}catch(Exception e){
		}
		
		return mnfctDets;
	}
	
	
	/**
	 * Parses "ip addr" output. A header such as "2: eth0: <BROADCAST,MULTICAST,UP,LOWER_UP> mtu
	 * 1500 ... state UP ..." sets the current name and the word after "state". A later
	 * "link/ether" line stores [state, address] for that name only when the state is "up" in any
	 * case. Unlike the other parsers, the status stored is the state word itself, e.g. "UP" rather
	 * than RUNNING. Returns null only for null or empty input.
	 */
	public Hashtable executeIpAddressCommand(ArrayList output){
		
		String nwAdapterName = "";
		String metric = "";
		String status = "";
		Hashtable nwAdapter = new Hashtable();
		ArrayList rstPr = new ArrayList();
		ArrayList<Hashtable> nwAdapterList = null;
		try{
			if(output==null || output.size()==0){ return null; }
			int len = output.size();
			for(int i =0 ; i< len ; i++){
				String str = (String) output.get(i);
				if(str==null || str.trim().length()==0)continue;
				if(str.indexOf("link/ether")>=0){
					StringTokenizer strTkns = new StringTokenizer(str);
					if(strTkns.countTokens()>=2){
						String tmp = strTkns.nextToken();
						String mac = strTkns.nextToken();
						if(mac==null || mac.trim().length()==0)continue;
						mac = mac.trim();
						// Link lines for adapters whose state is not up are skipped.
						if("up".equalsIgnoreCase(status.toLowerCase())){
							rstPr.add(status);
							rstPr.add(mac);
						}else{
							continue;
						}
						// A fresh list follows each put, so stored entries never share one list.
						if(rstPr.size()!=0){
							nwAdapter.put(nwAdapterName, rstPr);
							rstPr = new ArrayList();
						}
					}
				}else if(str.indexOf("MULTICAST")>0 || str.indexOf("BROADCAST")>0 || str.indexOf("mtu")>0){
					String rStr = str.trim();
					//non-loop back only
					if(rStr.indexOf(": lo:")<0){
						// Splitting on colons, the first token is the interface index and the
						// second is the name: "2: eth0: ..." gives 2 and eth0.
						StringTokenizer stk = new StringTokenizer(rStr,":");
						if(stk.countTokens()>=2){
							metric = stk.nextToken();
							nwAdapterName = stk.nextToken().trim();
							int inx = rStr.indexOf("state");
							if(inx >= 0){
								// inx + 6 skips "state" and the space after it. For example,
								// "state UP group default" leaves "UP group default", whose first
								// token is UP.
								String state = rStr.substring(inx + 6, rStr.length());
								if(state ==null || state.trim().length()==0)continue;
								StringTokenizer stk1 = new StringTokenizer(state);
								if(stk1.countTokens()>=0){
									status = stk1.nextToken().trim();
								}
							}
						}
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return nwAdapter;
	}

}
