/*
 * Collects per-interface network error counters each time computeMeasures runs and reports how
 * much each grew since the previous run, skipping the loopback interface "lo". When the agent flag
 * says netstat is absent, it reads /proc/net/dev and hands the lines to getMeasureList. Otherwise
 * it parses the "netstat -ie" blocks into curhash and reports the differences against prevhash.
 * The counts carried between calls live in prevhash, so calls must be made in sequence on the same
 * instance for differences to appear.
 */
import com.eg.EgLangInfo;
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

    public class NetworkErrorTest extends GenericTest{
    	private EgUtilities egutil=null;
    	private static String cmd="netstat -ie";
        /**
         * Maps an interface name to its Double counts in the order their lines appear in a block:
         * index 0 receive errors, 1 transmit errors, 2 collisions.
         */
        public Hashtable curhash = new Hashtable();
        /**
         * Holds the previous run's counts; the netstat path replaces it with a copy of curhash at
         * the end, while getMeasureList writes into it directly.
         */
        public Hashtable prevhash = new Hashtable();
    	
        public NetworkErrorTest(String [] args){
            super(args);
            egutil=EgUtilities.createInstance();
            isDynamicInfoTest=true;
            // Three measures per interface: receive errors, transmit errors and collisions.
            setMeasureCount(3);
        }

        	public void computeMeasures(Hashtable keyValuePair){
                	// Collects the numbers of the block being parsed; a new list is made at the
                	// start of each block, so each curhash entry keeps its own list.
                	ArrayList value=new ArrayList();

        		boolean loAdded = false;
        		boolean tempFlag=false;
                	String key = "";
                	String value1="";
                    
            // without netstat, read /proc/net/dev; fall back to netstat if that gives no output
            if(!EgMainAgent.isNetStatExistsOnLinux){
                    ArrayList cmdOutput1 = egutil.getExecOutputLinesForUnix("cat /proc/net/dev");
        	    // The first element of the result is taken as the list of output lines; only when
        	    // it is non-empty does the /proc path run and return, else control falls through
        	    // to netstat.
        	    if(cmdOutput1 != null && cmdOutput1.size() >= 2){
        	        ArrayList temp = (ArrayList)cmdOutput1.get(0);
        	        if(temp != null && temp.size() > 0){
        	            getMeasureList(temp);
        	            return;
        	        }
        	    }
            }

        	ArrayList cmdOutput = egutil.getExecOutputLinesForUnix(cmd);
        	// An empty or failed netstat run reports nothing, and prevhash stays as it was for the
        	// next call.
        	if((cmdOutput == null || cmdOutput.size() == 0)) {
        		System.err.println("Error in executing the command ..."+cmd);
        		return;
        	}

        	ArrayList firstLine = (ArrayList)cmdOutput.get(0);
            
        	if((firstLine == null || firstLine.size() == 0)) {
        		System.err.println("Error in executing the command ..."+cmd);
        		return;
        	}

            for(int i=0;i<firstLine.size(); i++)
            {
            	String tmpStr = (String)firstLine.get(i);
            	// tempFlag is false between interface blocks. A line containing "Link" starts a
            	// block, and its text before "Link" becomes the key: "eth0   Link encap:Ethernet"
            	// gives "eth0"; so does "eth0: flags=4163<UP,...>" of newer net-tools.
            	if(tempFlag == false)
                {
                    value = new ArrayList();
                	int index = tmpStr.indexOf("Link");
                	if(index == -1) index = tmpStr.indexOf(": flags=");
                    if(index != -1)
                    {
                         key = tmpStr.substring(0,index).trim();
                         tempFlag = true;
                    }
                }
            	else if(tmpStr.indexOf("RX packets:") > 0 || tmpStr.indexOf("RX errors") > 0)
            	{
            		// Takes the span from "errors" up to "dropped" and the number after it: "errors:3
            		// dropped:0" and "errors 3  dropped 0" give "3". A non-numeric value makes new
            		// Double throw out of this method.
            		String st = tmpStr.substring(tmpStr.indexOf("errors")+6,tmpStr.indexOf("dropped"));
 					value1 = st.substring(st.indexOf(":")+1,(st.length())).trim();
 					value.add(new Double(value1));
            	}
            	else if(tmpStr.indexOf("TX packets:") > 0 || tmpStr.indexOf("TX errors") > 0)
            	{
            		// Same parse as the receive line, so the transmit error count lands at index 1
            		// of the block's list.
            		String st = tmpStr.substring(tmpStr.indexOf("errors")+6,tmpStr.indexOf("dropped"));
 					value1 = st.substring(st.indexOf(":")+1,(st.length())).trim();
 					value.add(new Double(value1));
 					// newer net-tools end the "TX errors" line with "collisions 0"
 					if(tmpStr.indexOf("collisions ") > 0)
 						value.add(new Double(tmpStr.substring(tmpStr.indexOf("collisions ")+11).trim()));
            	}
            	else if(tmpStr.indexOf("collisions") > 0)
            	{
            		// Older net-tools put collisions on their own line: "collisions:0
            		// txqueuelen:1000" is cut before "txqueuelen" to "collisions:0 ", and the text
            		// after ":" gives "0".
            		String st = tmpStr.substring(0,tmpStr.indexOf("txqueuelen"));
 					value1 = st.substring(st.indexOf(":")+1,(st.length())).trim();
 					value.add(new Double(value1));
            	}
            	else if(tmpStr.length() == 0)
            	{
            		// a blank line ends the block of one interface
            		curhash.put(key,value);
            		// A block that is not followed by a blank line never reaches curhash.
            		tempFlag = false;
            	}
            }
            Enumeration enm = curhash.keys();
            while(enm.hasMoreElements())
          	{
          		String key1 = (String)enm.nextElement();
                // With no earlier counts there is nothing to subtract, so every interface except
                // "lo" gets -5 for all three measures.
                if(prevhash == null || prevhash.size() <= 0)
            	{
                	value=new ArrayList();
                    value.add(new Double("-5.0"));
                    value.add(new Double("-5.0"));
                    value.add(new Double("-5.0"));
                    if(!(key1.equals("lo"))){
                        System.out.println("["+"NetworkErrorTest"+"]"+" key==>"+key1+" value===>"+value);
                        addNewMeasure(key1,value);
                    }
                }
            	else
            	{
            		ArrayList previousvalue = (ArrayList)prevhash.get(key1);
            		ArrayList currentvalue = (ArrayList)curhash.get(key1);
            		// An interface present in only one of the two maps is not reported on this
            		// run.
            		if((previousvalue != null) && (currentvalue != null))
            		{
            			double currentRXval = ((Double)currentvalue.get(0)).doubleValue();
            			double currentTXval = ((Double)currentvalue.get(1)).doubleValue();
            			double currentCollisionval = ((Double)currentvalue.get(2)).doubleValue();
            			double previousRXval = ((Double)previousvalue.get(0)).doubleValue();
            			double previousTXval = ((Double)previousvalue.get(1)).doubleValue();
            			double previousCollisionval = ((Double)previousvalue.get(2)).doubleValue();
                        // difference between current and previous values
                        double matchedRX =currentRXval-previousRXval;
                        double matchedTX =currentTXval-previousTXval;
                        double matchedCol =currentCollisionval-previousCollisionval;
                        ArrayList currentvalue1 = new ArrayList();
                        // Example: 12 receive errors now and 9 before give 3; there is no
                        // clamping, so a counter that went down gives a negative value.
                        currentvalue1.add(new Double(matchedRX));
                        currentvalue1.add(new Double(matchedTX));
                        currentvalue1.add(new Double(matchedCol));
                        if(!key1.equals("lo")){
                            System.out.println("["+"NetworkErrorTest"+"]"+" key1===>"+key1+" value1===>"+currentvalue1);
                            addNewMeasure(key1,currentvalue1);
                        }
            		}	
            	}
            }
            // Hashtable.clone copies the table but not the lists, which still works because each
            // block puts a fresh list into curhash, leaving the old lists in prevhash untouched.
            prevhash = (Hashtable)curhash.clone();
            return;
    	}

        /**
         * Parses /proc/net/dev lines and reports receive errors, transmit errors and collisions
         * per interface, in the order of the netstat path. It stores the raw counts in prevhash
         * for the next call. Any exception ends the loop, and interfaces already processed keep
         * their update.
         */
        public void getMeasureList(ArrayList cmdval){
            try{
                int size = cmdval.size();
        	    for(int i=0;i<size;i++){
        		    
        		    String line = (String)cmdval.get(i);
        		    if(line == null || line.trim().length() <= 0){
        		    	continue;
        		    }
        		    line = line.trim();
        		    // Skips the two header lines of /proc/net/dev, whose words are found past
        		    // their first character.
        		    if(line.indexOf("Receive") > 0 || 
        		       line.indexOf("Transmit") > 0 || 
        		       line.indexOf("bytes") > 0 || 
        		       line.indexOf("packets") > 0){
        		       	continue;
        		    }
					StringTokenizer st = new StringTokenizer(line);
					int tnum = st.countTokens();
					// A data line has the interface name and sixteen counters; if the name and the
					// first counter are joined, as "eth0:123", the count drops to 16 and the line
					// is skipped.
					if(tnum < 17){
						continue;
					}

					String ifname = st.nextToken();		
					if(ifname == null || ifname.trim().length() <= 0){
						continue;
					}
					ifname = ifname.trim();
					// "eth0:" gives "eth0"; a token without ":" makes substring throw, which ends
					// the loop through the catch below.
					String temp = ifname.substring(0,ifname.indexOf(":"));
					
					// if interface is loopback, ignore it.
					if(temp.equalsIgnoreCase("lo")){
						continue;
					}
					
					String rcv_bytes = st.nextToken();
					String rcv_pkts = st.nextToken();
					String rcv_errs = st.nextToken();
					String rcv_drop = st.nextToken();
					String rcv_fifo = st.nextToken();
					String rcv_frame = st.nextToken();
					String rcv_compres = st.nextToken();
					String rcv_multicast = st.nextToken();
					
					String tx_bytes = st.nextToken();
					String tx_pkts = st.nextToken();
					String tx_errs = st.nextToken();
					String tx_drop = st.nextToken();
					String tx_fifo = st.nextToken();
					String tx_colls = st.nextToken();

					double rcv_errors=EgLangInfo.getDoubleValue(rcv_errs);
					double collisions=EgLangInfo.getDoubleValue(tx_colls);
					double transmit_errors=EgLangInfo.getDoubleValue(tx_errs);
					double tmean,cmean,rmean;
					// -5 is what gets reported when no earlier record exists for the interface.
					tmean =-5;
					cmean=-5;
					rmean =-5;
					// raw counts are kept in the order: transmit errors, receive errors, collisions
					if(prevhash != null || prevhash.size() > 0){
						ArrayList pre_ret = (ArrayList)prevhash.get(temp);
						if(pre_ret != null && pre_ret.size() >= 3){
							double t_prev = ((Double)pre_ret.get(0)).doubleValue();
							double c_prev = ((Double)pre_ret.get(2)).doubleValue();
							double r_prev = ((Double)pre_ret.get(1)).doubleValue();
							tmean = getDiffMeasures(transmit_errors,t_prev);
							cmean = getDiffMeasures(collisions,c_prev);
							rmean = getDiffMeasures(rcv_errors,r_prev);
						}
					}
					ArrayList record1=new ArrayList();
					record1.add(new Double(transmit_errors));
					record1.add(new Double(rcv_errors));
					record1.add(new Double(collisions));
					// The raw counts are stored before reporting, so the next call subtracts from
					// this call's values.
					prevhash.put(temp,record1);
					ArrayList record=new ArrayList();
					// Reported as receive, transmit, collisions, the same order as the netstat
					// path.
					record.add(new Double(rmean));
					record.add(new Double(tmean));
					record.add(new Double(cmean));
				    addNewMeasure(temp,record);
        		}
            }catch(Exception e){
        	    e.printStackTrace();
            }
        }

		/**
		 * Differences two counts, with negative values treated as unavailable: cur 7 and prev 4
		 * give 3; cur 3 and prev 5 (a counter that went down) give -5; cur 6 and prev -1 give 6;
		 * cur -1 and prev 4 give 4; both negative give -5.
		 */
		private double getDiffMeasures(double mean_cur,double mean_prev){
			double diffMeasure = -5;
			try{
				if(mean_cur >= 0 && mean_prev >= 0)
				{
					if(mean_cur >= mean_prev){
						diffMeasure = mean_cur - mean_prev;
					}
				}
				else if(mean_cur >= 0 && mean_prev < 0)
				{
						diffMeasure = mean_cur;
				}
				else if(mean_cur < 0 && mean_prev >= 0)
				{
						diffMeasure = mean_prev;
				}
			}catch(Exception e){
			    e.printStackTrace();
			}
			return diffMeasure;
		}
        
        /**
         * Runs the test once a second forever on one instance, so prevhash carries counts from one
         * run to the next; any exception is dropped and the loop goes on.
         */
        public static void main(String[] args){
            NetworkErrorTest et1=new NetworkErrorTest(args);
            while(true){
                try{
                    et1.computeMeasures(new Hashtable());
                    Thread.sleep(1000);
                }
                catch(Exception e){
                    
                }
            }
        }


    }
