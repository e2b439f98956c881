/*
 * Counts current TCP connections per remote address for detailed-diagnosis output and uploads
 * them. Current_connections_dd takes the raw output lines, the name-reporting flag and the display
 * limit from the TcpTest it is given. It parses them with getDDLine when EgMainAgent reports no
 * netstat, or with Current_connections when it does. Both parsers fill a Hashtable of address to
 * count and hand it to sorting, which returns up to ddDisplayLimit "address<fieldSep>count"
 * strings in descending count order. Each string is added with addLine and then uploadResults
 * sends them.
 */
import com.eg.IPV6Helper;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class TcpTest_DD extends EgTest_DD {
	
    /**
     * Keeps the result of the last uploadResults call that returned normally; an upload that
     * throws leaves the previous value.
     */
    boolean uploadStatus = false;

    /**
     * Scratch counter used while tallying per-address counts in Current_connections; only the
     * constructor resets it.
     */
    int  countval;


    public TcpTest_DD(String name) {
            super(name);
	countval	=	0;
    }


	/**
	 * egTest must be a TcpTest, or the cast throws ClassCastException. The raw output, reportNames
	 * and ddDisplayLimit are all read from it.
	 */
	public void Current_connections_dd(String targetHost,String clsTestId, String dataType, String infoServerUrl,String groupName,String profileName, String agentId, String agentSecurity, String agentip,String agentHostname,EgTest egTest) {

		TcpTest clsTcpTest;
		ArrayList arrTcpDDData = null;
                clsTcpTest = (TcpTest)egTest;
		ArrayList al_DDOutput = clsTcpTest.al_DDOutput;

            boolean reportNames = clsTcpTest.reportNames;
		int ddDisplayLimit = clsTcpTest.ddDisplayLimit;

		// Without netstat the lines are parsed as a hex socket table by getDDLine; otherwise they
		// are parsed as netstat text.
		if(!EgMainAgent.isNetStatExistsOnLinux) {
			arrTcpDDData = getDDLine(al_DDOutput,ddDisplayLimit);
		}else {
			arrTcpDDData = Current_connections(al_DDOutput,reportNames,ddDisplayLimit);
		}

		// Each entry is already a complete "address<fieldSep>count" line in sorted order. A null
		// list adds nothing, but the upload still runs.
		if(arrTcpDDData != null) {
			for(int i=0; i<arrTcpDDData.size();i++) {
				String measure = (String)arrTcpDDData.get(i);
				addLine(measure);

			}//end for
		}

		// Failures are printed and logged here rather than passed on to the caller.
		try {	
			uploadStatus = uploadResults(targetHost,clsTestId,infoServerUrl,groupName,profileName,agentId,agentSecurity,agentip,agentHostname);

		} catch (Exception ex) {
			ex.printStackTrace();
			logToErrorFile("Error","Exception while uploading");
		}
			
	}//end of Current_connections_dd

	
    	/**
    	 * Tallies connections per address from hex socket-table lines and returns sorting's
    	 * result. Empty or null input gives an empty table, so the result is null.
    	 */
    	private ArrayList getDDLine(ArrayList al_DDOutput,int ddDisplayLimit){

		ArrayList arrFinalList = null;
		Hashtable hTable = new Hashtable();

			if(al_DDOutput != null && al_DDOutput.size() > 0) {
				int ddLen = al_DDOutput.size();
				for(int i=0; i<ddLen; i++) {
					String line = (String)al_DDOutput.get(i);
					if(line != null && line.trim().length() != 0) {
						// Skips the column header line.
						if(line.indexOf("local_address")>=0 || line.indexOf("rem_address")>=0)
							continue;
						StringTokenizer egTokenizer = new StringTokenizer(line);
						int count = egTokenizer.countTokens();
						// Rows with fewer than 17 whitespace-separated fields are ignored.
						if(count >= 17) {
							egTokenizer.nextToken(); // sl
							egTokenizer.nextToken(); // local address
							// The third field is a hex address:port pair and the fourth is a
							// two-digit hex state code.
							String ip_Port = egTokenizer.nextToken();
							String status = egTokenizer.nextToken();

							status = getStatus(status);
							/*
							ST_ESTABLISHED                     = 01
							ST_SYN_SENT                        = 02
							ST_SYN_RECV                        = 03
							ST_FIN_WAIT1                       = 04
							ST_FIN_WAIT2                       = 05
							ST_TIME_WAIT                       = 06
							ST_CLOSE_WAIT                      = 08
							ST_LAST_ACK                        = 09
							*/

							ip_Port = ip_Port.substring(0,ip_Port.indexOf(":"));

							ip_Port = getIpAddressToDecForm(ip_Port);

							if(!ip_Port.equalsIgnoreCase("0.0.0.0") && !status.equalsIgnoreCase("TIME_WAIT") && !status.equalsIgnoreCase("LISTENING")) {

									int tempCount = 0;
									// A missing key starts at zero, so the first sighting of an
									// address stores 1.
									Integer countVal = (Integer)hTable.get(ip_Port);
									if(countVal!=null) {
										tempCount = countVal.intValue();
									}

									tempCount++;
									hTable.put(ip_Port,new Integer(tempCount));

							}

						}//end if(count >= 17)

					}//end of if(line != null && line.trim().length() != 0) 
				}//end for

			}//end of if(al_DDOutput != null && al_DDOutput.size() > 0)

			// Returns null when nothing was counted.
			arrFinalList = sorting(hTable, ddDisplayLimit);

		return arrFinalList;
	}
	
	
    /**
     * Maps the hex state code case-insensitively to a state name after trimming. Null, blank or
     * unlisted codes give "-".
     */
    private String getStatus(String status){

		String strFinalStatus = "-";
		try {

			if(status != null && status.trim().length() > 0) {
				status = status.trim();
				if(status.equalsIgnoreCase("01"))
				 strFinalStatus="ESTABLISHED";       
				else if(status.equalsIgnoreCase("02"))
				 strFinalStatus="SYN_SENT"; 
				else if(status.equalsIgnoreCase("03"))
				 strFinalStatus="SYN_RECEIVED"; 
				else if(status.equalsIgnoreCase("04"))
				 strFinalStatus="FIN_WAIT1"; 
				else if(status.equalsIgnoreCase("05"))
				 strFinalStatus="FIN_WAIT2"; 
				else if(status.equalsIgnoreCase("06"))
				 strFinalStatus="TIME_WAIT"; 
				else if(status.equalsIgnoreCase("08"))
				 strFinalStatus="CLOSE_WAIT"; 
				else if(status.equalsIgnoreCase("0A"))
				 strFinalStatus="LISTENING"; 

			}//end of status!=null

		} catch(Exception e){
			e.printStackTrace();	
		}

		return strFinalStatus;

	}//end of getStatus

	
	private String getIpAddressToDecForm(String hexIP){

		String strFinalIP = "0.0.0.0";
		try {
				
				long hexToDec = Long.parseLong(hexIP, 16);

				// reverse the byte order of the little-endian hex address
				hexToDec =  (hexToDec >>> 24) | 
					     (hexToDec << 24) |
					     ((hexToDec << 8 )          & 0x00FF0000L) |
					     ((hexToDec >>  8)          & 0x0000FF00L);
				
				// The unmasked left shift leaves bits above bit 31, but each byte is masked with
				// 0xFF here, so they are ignored. For "0100007F" this gives 127, 0, 0 and 1.
				long longA = (hexToDec >> 24) & 0xFFl;
				long longB = (hexToDec >> 16) & 0xFFl;
				long longC = (hexToDec >> 8) & 0xFFl;
				long longD = hexToDec & 0xFFl;

				strFinalIP = longA+"."+longB+"."+longC+"."+longD;

		} catch(Exception e){
			e.printStackTrace();	
		}

		return strFinalIP;

	}//end of getIpAddressToDecForm


    /**
     * Extracts one address per qualifying netstat line, counts repeats, and returns sorting's
     * result. It returns null for null input, and also when no line yields an address.
     */
    private ArrayList Current_connections(ArrayList al_DDOutput,boolean reportNames,int ddDisplayLimit) {
	
        if (al_DDOutput == null) 
		return null;

        ArrayList temparraylist = new ArrayList();

        String spaceOfOne = " ";

        String processedStartInfo = "";

        String myLine = "";
        String compareString = "";

        int lcount = al_DDOutput.size();
        for (int i = 0; i < lcount; i++) {

            myLine = (String) al_DDOutput.get(i);

            if (myLine == null || myLine.length() == 0) 
			continue;

            myLine = myLine.trim();

            // Skips the netstat title and column header lines.
            if (myLine.startsWith("Active Connections")) 
			continue;

            if (myLine.startsWith("Proto")) 
			continue;

		boolean condition = ((myLine.indexOf("0.0.0.0") > -1) || (myLine.indexOf("LISTENING") > -1) || (myLine.indexOf("TIME_WAIT") > -1));

            if (condition) 
			continue;

            // Walks to the last token. If that token has a colon after its first character, the
            // whole line is appended to processedStartInfo, a buffer that a later one-token line
            // is joined to.
            StringTokenizer st = new StringTokenizer(myLine, spaceOfOne);
            int stcount = st.countTokens();
            for (int j = 0; j < stcount; j++) {

                if (j == (stcount - 1)) {
                    compareString = st.nextToken().trim();
                    if (compareString.indexOf(":") > 0) {
                        if (processedStartInfo.equalsIgnoreCase("")) {
                            processedStartInfo += myLine;
                        } else {
                            processedStartInfo += (" " + myLine);
                        }
                    }
                }
                if (st.hasMoreElements()) 
			st.nextToken();
            }

            // Only tcp ESTABLISHED lines, or any line containing CLOSE_WAIT, yield an address.
            if ((myLine.indexOf("tcp") > -1 && myLine.indexOf("ESTABLISHED") > -1) || (myLine.indexOf("CLOSE_WAIT") > -1)) {

                st = new StringTokenizer(myLine, spaceOfOne);
                int countNew = st.countTokens();
                // A one-token line is treated as the tail of a wrapped entry. The buffered text is
                // put in front of it and the buffer is cleared.
                if (countNew == 1 && processedStartInfo !=null && processedStartInfo.length() > 0) {
                    myLine = (processedStartInfo + " " + myLine);
                    st = new StringTokenizer(myLine, spaceOfOne);
                    countNew = st.countTokens();
                    processedStartInfo = "";
                }

                // Picks the remote address by field count: the third of four, the fifth of six
                // (six-field CLOSE_WAIT lines are skipped), or the second of more than six. For
                // any other count, compareString keeps this line's last token from the scan above.
                if (countNew == 4) {
                    st.nextToken().trim();
                    st.nextToken().trim();
                    compareString = st.nextToken().trim();
                    st.nextToken().trim();
                } else if (countNew == 6) {
                    if (myLine.indexOf("CLOSE_WAIT") > -1) continue;
                    st.nextToken().trim();
                    st.nextToken().trim();
                    st.nextToken().trim();
                    st.nextToken().trim();
                    compareString = st.nextToken().trim();
                    st.nextToken().trim();
                } else if (countNew > 6) {
                    st.nextToken().trim();
                    compareString = st.nextToken().trim();
                    st.nextToken().trim();
                    st.nextToken().trim();
                    st.nextToken().trim();
                    st.nextToken().trim();
                    st.nextToken().trim();
                }

                // Entries beginning with a dot are skipped.
                if (compareString.startsWith(".")) continue;

                // With a colon present, the number of dot-separated pieces picks the form. Up to
                // four pieces, but not two, is read as address:port, so the part before the last
                // colon is kept.
                if (compareString.lastIndexOf(":") > -1) { //tcp
                    StringTokenizer tempStTmp = new StringTokenizer(compareString, ".");
                    int stTmpCnt = tempStTmp.countTokens();
                    if (stTmpCnt <= 4 && stTmpCnt != 2) {

                        compareString = compareString.substring(0, compareString.lastIndexOf(":")).trim();

                        String ip = "";
                        if (!reportNames) {

                            boolean status = isIpAddress(compareString);

                            boolean ipv6Status = IPV6Helper.validateIPV6(compareString);

                            if (status == false && ipv6Status == false) {
                                StringTokenizer strTokTemp = new StringTokenizer(compareString, ":");
                                while (strTokTemp.hasMoreTokens()) {
                                    String nextTok = strTokTemp.nextToken();

                                    if (nextTok != null && isIpAddress(nextTok)) {
                                        ip = nextTok;
                                        break;
                                    }
                                }
                            } else {
                                ip = compareString;
                            }

                            temparraylist.add(ip);
                        } else {
                            temparraylist.add(compareString);
                        }
                    } else {
                        // For the other colon forms, reporting names keeps everything before the
                        // last colon. Otherwise the text before the last dot is kept, but only if
                        // it validates as an address.
                        String hostPart = compareString.substring(0, compareString.lastIndexOf(":")).trim();
                        if (!reportNames) {
                            String ip = compareString.substring(0, compareString.lastIndexOf(".")).trim();

                            boolean status = isIpAddress(ip);
                            boolean ipv6Status = IPV6Helper.validateIPV6(ip);
                            if (status || ipv6Status) temparraylist.add(ip);
                        } else {
                            temparraylist.add(hostPart);
                        }
                    }
                } else {
                    if (compareString.lastIndexOf(".") < 0) continue;
                    compareString = compareString.substring(0, compareString.lastIndexOf("."));
                    temparraylist.add(compareString.trim());
                }
            }
        }

        Hashtable hashtable = new Hashtable();
        int nextPointer = 0;

        // nextPointer is reset each pass, so every repeat of an address adds exactly one to its
        // count.
        for (int i = 0; i < temparraylist.size(); i++) {
            nextPointer = 0;
            String ipValue = (String) temparraylist.get(i);
            if (ipValue != null && ipValue.trim().length() != 0) {
                if (hashtable.containsKey(ipValue)) {
                    countval = ((Integer) hashtable.get(ipValue)).intValue();
                    nextPointer++;
                    hashtable.put(ipValue, new Integer(countval + nextPointer));
                } else {
                    hashtable.put(ipValue, new Integer(1));
                }
            }
        }

        return sorting(hashtable,ddDisplayLimit);

    }//end of Current_connections


    public  boolean isIpAddress(String text) {

        StringTokenizer tokenizer=new StringTokenizer(text, ".");

        int len=tokenizer.countTokens();

        if (len != 4)//end of if (len != 4)
      		return false;

	  
        int tokencount=tokenizer.countTokens();

	  int decompose;

	  for (int i=0; i < tokencount; i++){
		    
            try {
                decompose = Integer.parseInt(tokenizer.nextToken());
	     } catch (Exception ex){
	   	    return false;
            }// end of try/catch
            if ((decompose > 255) || (decompose < 0)) 
			return false;

        }// end of outer for

        return true;

    }// end of function
  

    /**
     * Returns null for a null or empty table. Otherwise it copies the entries into IPList objects,
     * orders them by count with the highest first, and formats the top ddDisplayLimit entries.
     */
    public ArrayList sorting(Hashtable hTable,int ddDisplayLimit){

            if(hTable == null || hTable.size() == 0) return null;
	   	 int dsply_len=0;
	  	 int z=0;
	  	 int temp;

	 	  int intVal = 0;

            String x="";
	    	  String y="";

            IPList[] b = new IPList[hTable.size()];

		for (Enumeration e = hTable.keys() ; e.hasMoreElements() ;) { 
			x = (String) e.nextElement();
			if(x!=null && x.length() > 0){
				intVal = ((Integer)hTable.get(x)).intValue();
				b[z] = new IPList(x,intVal);
            		z++;
			}
        	}

       //for bubble sort, highest count first
       for(int j =0;j<b.length;j++){
              // Each b[j] is swapped with every earlier entry that has a smaller count, which
              // keeps b[0..j] in descending order. Counts [1,3,2] become [3,1,2] and then [3,2,1].
              // Ties keep the Hashtable's enumeration order.
              for(int i=0;i < j ;i++ ){
		  if(b[j].ip_count > b[i].ip_count){
			x = b[j].IP;
		        b[j].IP = b[i].IP;
		        b[i].IP = x;
       		temp = b[j].ip_count ;
		        b[j].ip_count = b[i].ip_count ;
		        b[i].ip_count = temp;
	 	  }	 //end of  b[j].ip_count > b[i].ip_count
        }//for
    }//for       

    // A zero or negative limit gives an empty list.
    dsply_len = b.length;
    if(dsply_len > ddDisplayLimit)
    	dsply_len = ddDisplayLimit;

    ArrayList arrFinalList = new ArrayList();
    for (int i=0; i < dsply_len ; i++) {
			x = b[i].IP;
			y = String.valueOf(b[i].ip_count);
		// Each line is the address, then fieldSep, then the count.
		arrFinalList.add(x+fieldSep+y);

	}

    return arrFinalList;

    }//sorting

}

/**
 * Mutable address/count pair; sorting swaps its two fields between slots instead of swapping the
 * objects.
 */
class IPList {
         public String IP="";
         public  int ip_count=0;
         public  IPList(String ip,int val){
                this.IP = ip;
      	    this.ip_count =val;
         }
}
