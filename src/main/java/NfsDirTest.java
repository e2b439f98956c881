/*
 * Gathers NFS mount measures by running an external EgNfsCheck Java process and the nfsiostat
 * command, then reports one measure row per directory key. computeMeasures launches the checker
 * with the configured timeout and reads its output. It then kills any checker process still listed
 * by ps and parses each eG= line into two values. getnfssubMeasures uses the per-mount blocks that
 * getnfsioMeasures splits out of the nfsiostat output, and supplies 14 extra values per server
 * key; these are appended when measureCount exceeds 2. Rows whose server matches an
 * exclude_directory pattern, as tested by patternMatch, are dropped before addNewMeasure.
 */
import com.eg.EgLangInfo;
import com.egurkha.util.EgUtilities;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class NfsDirTest extends GenericTest{

	private EgUtilities egutil = EgUtilities.createInstance();
	/**
	 * The timeout value is appended directly, so the default "30" gives the command java
	 * EgNfsCheck -timeout 30.
	 */
	private static String cmd= "java EgNfsCheck -timeout ";
	private String  timeout ="30";
	/**
	 * Exclusion patterns from exclude_directory, kept in parameter order; when the list is empty,
	 * every parsed row is reported.
	 */
	ArrayList arrlist = new ArrayList();
	/**
	 * Replaced for each nfsiostat block in getnfssubMeasures and stored in measureHash under that
	 * block's key.
	 */
	ArrayList commonlist = null;
	private Hashtable searchHash = new Hashtable();
	/**
	 * Maps a server key to its 14-value list; each getnfssubMeasures call clears and refills it
	 * and returns this same object.
	 */
	private Hashtable measureHash = new Hashtable();

    public NfsDirTest(String args[]) {
		super(args);
		setMeasureCount(measureCount);
		// A missing timeout parameter falls back to 30 seconds.
		timeout = getValueForParam("timeout");
		if(timeout == null) timeout = "30";
		isDynamicInfoTest = true;
		String directories = getValueForParam("exclude_directory");
		// An empty value, or "none" in any case, leaves the exclusion list empty; otherwise "a,b*"
		// yields the patterns a and b*. StringTokenizer drops empty pieces, so "a,,b" gives only
		// two entries.
		if ((directories != null) && (directories.length() > 0) && !directories.equalsIgnoreCase("none")) {
			StringTokenizer st = new StringTokenizer(directories, ",");
			while (st.hasMoreElements()) {
				String dir = st.nextToken();
				arrlist.add(dir);
			}
		}
	}

	public static void main(String args [])
	{
	  NfsDirTest nfstest = new NfsDirTest(args);
	  int i = 0;
	  // Runs computeMeasures back to back with no pause and no exit; i is only counted.
	  while(true){
		i++;
	 	nfstest.computeMeasures(new Hashtable());
	  }
	  
	}

    public void computeMeasures(Hashtable atts) {
		String info = null;
		Runtime rt = Runtime.getRuntime();                

	  	BufferedReader in = null;        
		ArrayList output = new ArrayList();
		try
		{
			// Reading stops at end of stream or at the first line starting with "Nfs eG done".
			// That marker line and anything after it are not kept, and the process is never waited
			// on.
			Process p = rt.exec(cmd+timeout);
			in = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line=null;
			while((line=in.readLine()) != null && !line.startsWith("Nfs eG done")) 
				output.add(line);
			in.close();
		}
		catch(Exception e)
		{
			// A launch or read failure records an error but does not return, so the ps cleanup
			// still runs and any lines read before the failure are still parsed.
			setErrorMessage("Failed to run "+cmd);
			if(in != null)
				try {in.close();}catch(Exception e1){}
		}

		//now find if java EgNfsCheck is still running or not
		//if it is still running, it is killed
		ArrayList nestedList = egutil.getExecOutputLines("ps -aef -o pid,args");
		// The exec helper's result is read as a nested list whose first element holds the output
		// lines. Fewer than two elements is treated as a failed ps and ends the run without
		// reporting any measure.
		if(nestedList == null || nestedList.size()< 2){
			System.out.println("Failed to run"+cmd);
			setErrorMessage("Failed to run "+cmd);
			return;
 		}	
		ArrayList procInfo =(ArrayList) nestedList.get(0);
		for(int i=0;i< procInfo.size();i++){
			String linData = (String)procInfo.get(i);
			// Every ps line mentioning the checker, including those left from earlier runs, has
			// its first token (the pid column) killed with signal 9.
			if(linData.indexOf("java EgNfsCheck")>= 0){
				StringTokenizer st = new StringTokenizer(linData);
				if(st.countTokens()>= 2){
					String id = st.nextToken();//from ps cmd
					String kill ="kill -9 "+id;
					egutil.getExecOutputLines(kill);
				}
			}
		}	
		//now take back the result of the 'java EgNfsCheck' command and
		//calculate the measures
		nestedList = new ArrayList();
		if(output != null && output.size()>0){
			int total =output.size();
			// Fetched once per run, before the loop, so every eG= line reuses the same nfsiostat
			// snapshot.
			Hashtable nfssubMeasures = getnfssubMeasures();
			for(int i=0; i< total; i++){
				String linData = (String)output.get(i);
				linData = linData.trim();
				if(linData.length()<= 0) continue;
				// Only lines starting with eG= carry data. The text after the first = is split on
				// whitespace and needs at least three tokens; any extra tokens are ignored.
				if(linData.startsWith("eG=")){
					int index = linData.indexOf("=");
					if(index<0) continue;
					String parts = linData.substring(index+1);
					System.out.println("Nfs "+parts);

					StringTokenizer st = new StringTokenizer(parts);	
					if(st.countTokens()< 3) {
						System.out.println("[NfsDirTest] countToken is less then three so it will continue :");
						continue;
					}
					String dir="";
					String inode ="";
					String server="";
					double inodePercent =-1.0;
					double uptimeInfo =-1.0;
					String cdirectory="";
					dir =st.nextToken();
					dir =dir.trim();
					//do the host@directory parse here
					int index1 =dir.indexOf("@"); 
					inode =dir.substring(0,index1);
					server =dir.substring(index1+1);
					cdirectory = inode+"@"+server;
					String value1 =st.nextToken();
					String value2 =st.nextToken();
					// Unparseable values are swallowed and leave the -1.0 default; for example,
					// the tokens x 40 give uptimeInfo -1.0 and inodePercent 40.0.
					try{
						if (value1 != null && value1.length() > 0){
							uptimeInfo =(double)Double.parseDouble(value1);
						}
					}catch(Exception e){
					}
					try{
						if (value2 != null && value2.length() > 0) {
							inodePercent =  (double)Double.parseDouble(value2);
						}
					}catch(Exception e){
					}
					
					// A non-positive first value means the second is not reported: the values "0
					// 75" give 0.0 and -5.0.
					if(uptimeInfo <= 0.0)
						inodePercent = -5.0;
					
					// List order is the first value, then the second value, then the optional 14
					// nfsiostat figures.
					ArrayList uptimeArry = new ArrayList();
					uptimeArry.add(new Double(uptimeInfo));
					uptimeArry.add(new Double(inodePercent));
					// The nfsiostat figures are looked up by server and, only when measureCount is
					// above 2, follow the two helper values. A full list gives 2 + 14 = 16
					// entries. A missing or short list adds 14 placeholders of -5.0 instead.
					if(nfssubMeasures != null){
						ArrayList tempList = (ArrayList)nfssubMeasures.get(server);
						if(measureCount > 2 ){
							if(tempList == null || tempList.size() < 14 ){
								for(int i1 = 0; i1 < 14; i1++){
									uptimeArry.add(new Double(-5.0));
								}
							}else {
								int size = tempList.size();
								for(int j = 0; j < size; j++){
									uptimeArry.add(tempList.get(j));
								}
							}
						}

					}
					//by default include it
					boolean include= false;
					// Patterns are tested against the server part only, and the first match stops
					// the loop and suppresses the row. For example, the pattern nfs* drops server
					// nfsbox but keeps server data1. Blank entries are skipped.
					if(arrlist != null && arrlist.size() > 0){
						int size = arrlist.size();	
						for (int l = 0; l < size; l++) {
							String includeDir = (String)arrlist.get(l);
							if (includeDir == null || includeDir.length() == 0)
								continue;
							//now match the mount directory
							include = patternMatch(server, includeDir);
							if(include){
								break;
							}
						}
						if(!include){
							System.out.println("[NfsDirTest]   info ==>"+cdirectory +"  and measureList at exculde dir ==>"+uptimeArry);
							addNewMeasure(cdirectory,uptimeArry);
						}
					}else {
						System.out.println("[NfsDirTest]   info ==>"+cdirectory +"  and measureList ==>"+uptimeArry);
						addNewMeasure(cdirectory,uptimeArry);
					}
				}
			}
		}
	}

	/**
	 * Maps the key parsed from each nfsiostat header to 14 values: two from the row after the
	 * "rpc bklog" line, six from the row after the "read" line, and six from the row after the "write"
	 * line. Anything not found stays -5.0.
	 */
	private Hashtable getnfssubMeasures(){
		double getInodesPrec = -5.0;
		double putInodesPrec = -5.0;
		double deleteInodesPrec = -5.0;
		double createInodesPrec = -5.0;
		double renameInodesPrec = -5.0;
		double checkInodesPrec = -5.0;
		double getBlksPrec = -5.0;
		double putBlksPrec = -5.0;
		double deleteBlocksPrec = -5.0;
		double createBlksPrec = -5.0 ;
		double renameBlocksPrec = -5.0;
		double checkBlocksPrec = -5.0;
		String compareStr = "";

		// Holds the keys seen so far in this call only. With nfsiostat run as "5 2" there are two
		// reports, so the first block for a key only registers it and the second block is the one
		// parsed.
		ArrayList mountList = new ArrayList();
		measureHash.clear();
		// Each element is one nfsiostat block whose first line is its header.
		ArrayList  totList =  getnfsioMeasures();
		if(totList != null && totList.size()> 0){
			int totSize = totList.size();
			for(int k = 0; k < totSize; k++){
				commonlist = new ArrayList ();
				ArrayList linkList = (ArrayList)totList.get(k);

				if(linkList != null && linkList.size() > 0){
					String line = (String)linkList.get(0);
					if(line != null && line.trim().length()!=0){
						line = line.trim();
						if(!line.startsWith("127.0.0.1")){
							// The fourth whitespace token of the header is the key. If it ends
							// with a colon, it is cut at its first colon, so a:b: becomes a.
							StringTokenizer commaasp1 = new StringTokenizer(line);
							commaasp1.nextToken();
							commaasp1.nextToken();
							commaasp1.nextToken();
							String ip = commaasp1.nextToken();
							if(ip.endsWith(":")){
								ip = ip.substring(0,ip.indexOf(":"));
							}
							boolean read = false;
							boolean write = false;
							boolean comp = false;
							double ripnopack = -5.0;
							double roindroppack = -5.0;
							double getInodes = -5.0;
							double putInodes = -5.0;
							double deleteInodes = -5.0;
							double createInodes = -5.0;
							double renameInodes = -5.0;
							double checkInodes = -5.0;
							double getInodes1 = -5.0;
							double putInodes1 = -5.0;
							double deleteInodes1 = -5.0;
							double createInodes1 = -5.0;
							double renameInodes1 = -5.0;
							double checkInodes1 = -5.0;
							int size1 = linkList.size();
							// the first report of a mount is skipped, the next one is used
							if (!mountList.contains(ip)) {
								System.out.println("check first time info : " + ip);
								mountList.add(ip);
							} else {
								for(int i = 0; i < size1 ; i++){
									line = (String)linkList.get(i);
									if (line == null || line.trim().length()==0)
										continue;
									line = line.trim();	
									StringTokenizer commaSep = null;
									
									// A line containing "rpc bklog", "read" or "write" flags that
									// the next line holds its values. Each flag clears once that
									// line is read.
									if(line.indexOf("rpc bklog") >-1 ){
										comp = true;
									}
									else {
										// Only the first two tokens of this row are read. A row
										// with fewer than two tokens is skipped while the flag
										// stays set, so the following row is tried instead.
										if(comp){
											commaSep = new StringTokenizer(line);
											if(commaSep.countTokens()<2){
												continue;
											}
											String compval  = commaSep.nextToken();
											String compval1 = commaSep.nextToken();
											compval = compval.trim();
											compval1 = compval1.trim();
											try{
												 if(compval != null && compval.length() > 0)
													ripnopack = (double) EgLangInfo.getDoubleValue(compval);
												 if(compval1 != null && compval1.length() > 0)
													roindroppack = (double) EgLangInfo.getDoubleValue(compval1);
											 }catch(Exception e){
												e.printStackTrace();
											 }
											comp = false;
										}
										// The row just read for the rpc bklog values is also
										// tested for "read" and "write", so one line can set the
										// next flag.
										if(line.indexOf("read") > -1){
											read =  true;
										}
										else {
											if(read){
												String  compval = "";
												String compval1 ="";
												String compval2 ="";
												String compval3 ="";
												String compval4 ="";
												String compval5 ="";
												commaSep = new StringTokenizer(line);
												// Seven or more tokens with "(" and "%" mean an extra
												// fifth column, which is dropped to leave six values
												// (later columns are not read). Any other row must have
												// at least six tokens.
												if (commaSep.countTokens() >= 7	&& line.indexOf("(") > 0
												&& line.indexOf("%") > 0) {
												 compval = commaSep.nextToken();
												 compval1 = commaSep.nextToken();
												 compval2 = commaSep.nextToken();
												 compval3 = commaSep.nextToken();
												commaSep.nextToken();
												compval4 = commaSep.nextToken();
												compval5 = commaSep.nextToken();
												} else {
												compval = commaSep.nextToken();
												compval1 = commaSep.nextToken();	
												 compval2 = commaSep.nextToken();	
												 compval3 = commaSep.nextToken();
												compval4 = commaSep.nextToken();
												compval5 = commaSep.nextToken();
												}

												try{
													if (compval != null && compval.length() > 0)
														getInodes = (double)EgLangInfo.getDoubleValue(compval.trim());
													if (compval1 != null && compval1.length() > 0)
														putInodes = (double)EgLangInfo.getDoubleValue(compval1.trim());
													if (compval2 != null && compval2.length() > 0)	
														deleteInodes = (double)EgLangInfo.getDoubleValue(compval2.trim());
													if (compval3 != null && compval3.length() > 0)	
														createInodes = (double)EgLangInfo.getDoubleValue(compval3.trim());
													if (compval4 != null && compval4.length() > 0)	{
														double double4value = (double)EgLangInfo.getDoubleValue(compval4.trim());
														if (double4value > 0.0) {
															// The fifth and sixth values are divided by 1000
															// only when positive, so 2500 becomes 2.5; zero or a
															// negative value keeps -5.0.
															renameInodes =  double4value/1000.0;
														} 
													}
													if (compval5 != null && compval5.length() > 0)	{
														double double5value = (double)EgLangInfo.getDoubleValue(compval5.trim());
														if (double5value > 0.0) {
															checkInodes =  double5value/1000.0;
														} 
													}
												}catch(Exception e){
													e.printStackTrace();
												}
												read = false;
											}
											// This test runs on every line that is not an rpc
											// bklog line, including a row just consumed as read
											// values.
											if(line.indexOf("write") > -1){
												write =  true;
											}else if(write){
												String  compval="";
												String compval1="";
												String compval2="";
												String compval3="";
												String compval4="";
												String compval5="";
												commaSep = new StringTokenizer(line);
												// Follows the same column rule as the read row: an
												// extra fifth column is dropped when "(" and "%"
												// appear with seven or more tokens.
												if (commaSep.countTokens() >= 7	&& line.indexOf("(") > 0
														&& line.indexOf("%") > 0) {
													 compval = commaSep.nextToken();
													 compval1 = commaSep.nextToken();
													 compval2 = commaSep.nextToken();
													 compval3 = commaSep.nextToken();
													commaSep.nextToken();
													compval4 = commaSep.nextToken();
													compval5 = commaSep.nextToken();
												} else {
												 compval = commaSep.nextToken();
												 compval1 = commaSep.nextToken();	
												 compval2 = commaSep.nextToken();	
												compval3 = commaSep.nextToken();
												compval4 = commaSep.nextToken();
												compval5 = commaSep.nextToken();
												}

												try{
													if (compval != null && compval.length() > 0)
														getInodes1 = EgLangInfo.getDoubleValue(compval.trim());
													if (compval1 != null && compval1.length() > 0)
														putInodes1 = EgLangInfo.getDoubleValue(compval1.trim());
													if (compval2 != null && compval2.length() > 0)
														deleteInodes1 = EgLangInfo.getDoubleValue(compval2.trim());
													if (compval3 != null && compval3.length() > 0)
														createInodes1 = EgLangInfo.getDoubleValue(compval3.trim());
													if (compval4 != null && compval4.length() > 0){
														double pos4dbl = EgLangInfo.getDoubleValue(compval4.trim());
														if (pos4dbl > 0.0){
															// Example: 1200 gives 1.2.
															renameInodes1 = pos4dbl / 1000.0;
														} 
													}
													if (compval5 != null && compval5.length() > 0){
														double pos5dbl = EgLangInfo.getDoubleValue(compval5.trim());
														if (pos5dbl > 0.0){
															checkInodes1 = pos5dbl / 1000.0;
														} 
													}
												}catch(Exception e){
													e.printStackTrace();
												}
												write = false;
											}
										}
									}
								}
								// computeMeasures copies this order as it is: indexes 0-1 come
								// from the ops/s row, 2-7 from the read row and 8-13 from the write
								// row.
								commonlist.add(new Double(ripnopack));
								commonlist.add(new Double(roindroppack));
								commonlist.add(new Double(getInodes));
								commonlist.add(new Double(putInodes));
								commonlist.add(new Double(deleteInodes));
								commonlist.add(new Double(createInodes));
								commonlist.add(new Double(renameInodes));
								commonlist.add(new Double(checkInodes));
								commonlist.add(new Double(getInodes1));
								commonlist.add(new Double(putInodes1));
								commonlist.add(new Double(deleteInodes1));
								commonlist.add(new Double(createInodes1));
								commonlist.add(new Double(renameInodes1));
								commonlist.add(new Double(checkInodes1));
								
							System.out.println("[NfsDirTest] CommonList --->"+ commonlist);
							// measureHash is cleared at the start of each call, so only keys from
							// this run are kept.
							measureHash.put(ip,commonlist);
							}//End of else loop
						}//End of if loop for ip
					}//End of if loop for line
				}//End of if loop for linklist
			}// End of for Loop
		}
		
		// Returns the shared field, so a reference kept by a caller is emptied by the next call.
		return measureHash;
	}


	/**
	 * Splits the nfsiostat 5 2 output into blocks. Each block starts at a trimmed line containing
	 * "mounted on" and holds the following non-blank lines up to the next such header.
	 */
	private ArrayList getnfsioMeasures(){
		
		ArrayList totList = new ArrayList();
		ArrayList list =null;
		try{
			ArrayList linelist = egutil.getExecOutputLines("nfsiostat 5 2");
			if(linelist != null && linelist.size() >= 2) {
				ArrayList procInfo =(ArrayList) linelist.get(0);
				if(procInfo != null && procInfo.size()> 0){
					int size = procInfo.size();
					for(int i=0;i< size ;i++){
						String linData = (String)procInfo.get(i);
						if (linData == null || linData.trim().length()==0) {
							// A blank final line still closes the last block, but only when that
							// block has more than its header line.
							if (i == (size -1) && list != null && list.size() > 1) totList.add(list);
							continue;
						}
						linData= linData.trim();
						if(linData.indexOf("mounted on") > -1)
						{
							// A new header closes the previous block when that block is non-empty.
							if (list != null && list.size() != 0)
								totList.add(list);
							list = new ArrayList();
							list.add(linData);
						}else {
							list.add(linData);
							// The last block is added when the final output line is reached,
							// unless it holds only the header.
							if(i == (size -1)) totList.add(list);
						}
					}
				}
			}
		}catch(Exception e){
			// Failures are printed, and the blocks collected so far are still returned.
			e.printStackTrace();
		}
		System.out.println("[NfsDirTest] totList : "+ totList);
		return totList;
	}

	/**
	 * Wildcard match in which * stands for any run of characters. Without a *, the comparison
	 * ignores case; with one, the matching is case-sensitive.
	 */
	private boolean patternMatch(String s,String patternstr){
		if (patternstr.equals("*")) {
			return true;
		}
		if (patternstr.indexOf("*") < 0) {
			return s.equalsIgnoreCase(patternstr);
		}
		boolean matched = false;
		boolean checkAtFront = false;
		boolean checkAtEnd = false;
		if (!patternstr.startsWith("*")) {
			checkAtFront = true;
		}
		if (!patternstr.endsWith("*")) {
			checkAtEnd = true;
		}
		// The pieces between stars must appear in order. Example: nfs*srv against nfs01srv starts
		// with nfs and ends with srv; nfs is found first, leaving 01srv, where srv is then found,
		// so the result is true.
		StringTokenizer st = new StringTokenizer(patternstr, "*");
		int total = st.countTokens();
		int count = 0;
		int i = 0;
		String smatch = new String(s);
		String patt[] = new String[total];
		// A pattern made only of stars other than a single *, such as **, has no pieces and
		// returns false.
		if (total <= 0)
			return false;
		while (st.hasMoreElements()) 
			patt[i++] = st.nextToken();
		if (checkAtFront) 
			if ( !smatch.startsWith(patt[0])) 
				return false;
		if (checkAtEnd)
			if ( !smatch.endsWith(patt[total-1]) ) 
				return false;
		String pattstr = null;		
		int  j = 0;
		while( j < total) {
			pattstr = patt[j];
			int pos = smatch.indexOf(pattstr);
			if (pos == -1)
			{
				matched = false;
				break;
			} else {
				matched = true;
				pos += pattstr.length();
				// Each search resumes after the previous match, so the pieces cannot overlap.
				smatch = new String(smatch.substring(pos));
			}
			j++;
		}
		return matched;
	}

}
