/*
 * Reports four TCP rates, namely segments received, sent and retransmitted per unit time and the
 * retransmitted percentage, in one result row. executeTest reads the running counter totals from
 * /proc/net/snmp through getMeasuresList when EgMainAgent reports no netstat, and otherwise from
 * "netstat -s -t" output. Each rate is the change from the total kept in a prev field, divided by
 * timeSinceLastTest; an elapsed time of zero or less, or a negative change, gives -5.0. The prev
 * fields carry the totals between runs, so the instance must persist across runs. Results go out
 * through addValueToResultSet and updateAllResultSets.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.StringTokenizer;

/* 
	This class computes	4 measures
		0. SegmentRecvdRate
		1. SegmentSentRate
		2. SegmentRetransmitRate
		3. PctRetransmitted
*/

public class TcpTrafficTest extends EgTest{ 

	/**
	 * Raw counter totals from the previous run, used as the base for this run's rates. Java starts
	 * them at 0.0.
	 */
	private double prevsegmentsRecvd, prevsegmentsSent, prevsegmentsRetrmt;
	

  /**
   * Column positions of the four measures in the result row; numOutputFields is set to match.
   */
  private static int segmentsRecvdRateIndex  = 0;
	private static int segmentsSentRateIndex	= 1;
	private static int segmentsRetrmtRateIndex= 2;
	private static int pctRetrmtIndex	 		  = 3;
	
	/**
	 * Minimum sent rate needed before a retransmit percentage is computed. The default of -1, also
	 * used for an unparsable value, turns the check off.
	 */
	private int     Segment_sent_rate	= -1;
    private String  index;
	  EgUtilities egutil  = null;

  public static void main (String [] args) {
	  new TcpTrafficTest(args).executeTest();
  }

	public TcpTrafficTest(String[] args) {
    super(args);
 		int length = args.length;
		// Arguments are read as flag/value pairs; a trailing flag with no value is ignored.
		for (int i = 0; i + 1 < length; i+=2){
			if (args[i].equalsIgnoreCase("-host")){
				targetHost = new String(args[i+1]);
			} else if (args[i].equalsIgnoreCase("-Segments_sent_min")){
				String num = new String(args[i+1]);
				try {
					Segment_sent_rate = Integer.parseInt(num);
				} catch (Exception e) {
					Segment_sent_rate =-1;
				}
			} 
		}
	  // Row key under which all four measures are stored.
	  index = new String(siteName + siteAndInfoSeparator + infoFieldSeparator);
    numOutputFields = 4;
		egutil = EgUtilities.createInstance();

  }

	@Override
	public boolean executeTest() {
	  double segmentsRecvdRate = 0.0, segmentsSentRate = 0.0, segmentsRetrmtRate = 0.0;
	  double sentRate=0.0; 
		double pctRetrmt = 0.0;
		initTest();
		// For agentless or container runs, nothing is measured; the test is flagged as dynamic and
		// publishes straight away.
		if (meAgentless || isContainerApp) {
			isDynamicInfoTest = true;
			updateAllResultSets();
			return true;
		}
		ArrayList vecoutput=null;
  	String cmdLine;
	
	  if(!EgMainAgent.isNetStatExistsOnLinux) {	
		//read the TCP counters from /proc on linux agents where the netstat command is not present
		vecoutput=egutil.getExecOutputLines("cat /proc/net/snmp");

		// Element 0 of the command result is the list of output lines, and at least two elements
		// are required. On success the netstat path is skipped; otherwise netstat is run as a
		// fallback.
		if(vecoutput!=null && vecoutput.size()>=2) {
			ArrayList vecTmp = (ArrayList)vecoutput.get(0);
		
			if(vecTmp!=null && vecTmp.size()>0) {
				getMeasuresList(vecTmp);
				return true;
			}//end of  if(vecTmp!=null && vecTmp.size()>0)
		}
	  }//end of if(!EgMainAgent.isNetStatExistsOnLinux)

		cmdLine = new String("netstat -s -t"); //command to run

		double segmentsRecvd = -1.0, segmentsSent = -1.0, segmentsRetrmt = -1.0, temp=-1.0;

		vecoutput = egutil.getExecOutputLines(cmdLine);
		
		// A failed command still publishes and returns true, while an empty line list below
		// returns false with errorMsg set.
		if ( ( vecoutput == null ) || (vecoutput.size() == 0 ) ) {
			System.err.println("Error in executing the command " + cmdLine);
			updateAllResultSets();
			return true;
		}
		ArrayList vecTmp = (ArrayList)vecoutput.get(0);
		if(vecTmp==null || vecTmp.size() <= 0) {
			errorMsg = new String("netstat exception ");
			updateAllResultSets();
			return false;
		}
		double rate;
		try {
			
			for(int i=0;i<vecTmp.size();i++) {		
				String myLine = (String)vecTmp.get(i);	
				// "bad segments received" also contains "segments received", so it is ruled out
				// first.
				if (getValue(myLine, "bad segments received") == -1.0) {
					temp = getValue(myLine, "segments received");
					if (temp != -1.0) {
						segmentsRecvd = temp;
						// For example, totals of 10,000 now and 9,400 before over 60 units of time
						// give 10.0.
						if(timeSinceLastTest <= 0) {
							rate = -5.0;
						}else {
							rate = (segmentsRecvd - prevsegmentsRecvd) / 
													timeSinceLastTest;
							if (rate < 0) rate = -5.0;
						}
						if (prevsegmentsRecvd >= 0) {
							addValueToResultSet(index, 
						   						segmentsRecvdRateIndex, 
												rate);
						}
						segmentsRecvdRate = rate;
						prevsegmentsRecvd = segmentsRecvd;
					} else {
						// Both spellings of each phrase are tried, so either form of the output
						// matches.
						segmentsSent = getValue(myLine, "segments send out");
						if (segmentsSent <0)
							segmentsSent = getValue(myLine, "segments sent out");
						temp = segmentsSent;
						if (temp != -1.0) {
							segmentsSent = temp;
							if (timeSinceLastTest <= 0) {
								rate = -5.0;
							}else {
								rate = (segmentsSent - prevsegmentsSent) / 
													timeSinceLastTest;
								if (rate < 0) rate = -5.0;
							}
							if (prevsegmentsSent >= 0) {
								addValueToResultSet(index, 
											    	segmentsSentRateIndex, 
													rate);
							}
							sentRate = rate;
							prevsegmentsSent = segmentsSent;
						} else {
							segmentsRetrmt = getValue(myLine,"segments retransmited");
							if (segmentsRetrmt < 0)
								segmentsRetrmt = getValue(myLine, "segments retransmitted");
							temp = segmentsRetrmt;
							if (temp != -1.0) {
								segmentsRetrmt = temp;
								if (timeSinceLastTest <= 0) {
									rate = -5.0;
								}else {
									rate = (segmentsRetrmt - prevsegmentsRetrmt) / 
													timeSinceLastTest;
									if (rate < 0) rate = -5.0;
								}
								if (prevsegmentsRetrmt >= 0) {
									addValueToResultSet(index, 
										    			segmentsRetrmtRateIndex, 
														rate);
								}
								segmentsRetrmtRate = rate;
								prevsegmentsRetrmt = segmentsRetrmt;
							
								// Uses the sent rate from an earlier line in the same pass, so the
								// sent line must come before this one, or sentRate stays 0 and the
								// result is 0. With the threshold set and sentRate below it, the
								// result is -5. Otherwise 4/s retransmitted against 200/s sent
								// gives 2.0.
								if ((Segment_sent_rate >= 0) && !(sentRate >= Segment_sent_rate)) {
									pctRetrmt = -5;
								} else if ((sentRate > 0) && (rate >=0)) {
									pctRetrmt = (segmentsRetrmtRate/sentRate) * 100;
								} else {
									pctRetrmt = 0;
								}
								addValueToResultSet(index, pctRetrmtIndex, pctRetrmt);								
							}
						}
					}
				}
			}// end - for
		} catch (Exception e) {
			// A matching line whose first token is not numeric throws from getValue and ends the
			// scan here. Values already added are still published below.
			segmentsRecvdRate = -5;
			pctRetrmt = -5.0;
			segmentsSentRate = -5;
			sentRate = -5.0;
		}
		updateAllResultSets();
		return true;
	}

  
	/**
	 * Returns the line's first token as a number when the line contains type, and -1.0 otherwise.
	 */
	private double getValue(String line, String type) {
		double count=-1.0;
		if (line.indexOf(type) != -1) {
			StringTokenizer st = new StringTokenizer(line);
			if (st.countTokens() != 0) {
				count = Double.parseDouble(st.nextToken().trim());
			}
		}
		return count;
	}//end of getValue

	/**
	 * Parses the /proc/net/snmp lines and applies the same rate and percentage rules as the
	 * netstat path to InSegs, OutSegs and RetransSegs.
	 */
	public void getMeasuresList(ArrayList vecList) {
		try {

			if(vecList==null || vecList.size()<=0) 
				return ;
			double segmentsRecvdRate = 0.0, segmentsSentRate = 0.0, segmentsRetrmtRate = 0.0;
			double sentRate=0.0; 
			double pctRetrmt = 0.0;
			
			double segmentsRecvd = -1.0, segmentsSent = -1.0, segmentsRetrmt = -1.0,rate = 0.0;

			for(int cnt =0;cnt<vecList.size();cnt++) {

				String tempLine = (String)vecList.get(cnt);
	
				if(tempLine!=null && tempLine.trim().length()!=0) {
					tempLine = tempLine.trim();

					if(tempLine.indexOf("Tcp:")>=0 && tempLine.indexOf("RtoAlgorithm")<0) {	//parse only the value line, not the header line containing "RtoAlgorithm"
						StringTokenizer strTokTmp = new StringTokenizer(tempLine);
						int strTokCnt = strTokTmp.countTokens();
						// The value line needs at least 15 fields; InSegs, OutSegs and RetransSegs
						// are the 11th to 13th.
						if(strTokCnt>=15) {

							strTokTmp.nextToken(); //Tcp:
							strTokTmp.nextToken(); // RtoAlgorithm
							strTokTmp.nextToken(); // RtoMin
							strTokTmp.nextToken(); // RtoMax
							strTokTmp.nextToken(); // MaxConn
							strTokTmp.nextToken(); // ActiveOpens
							strTokTmp.nextToken(); // PassiveOpens
							strTokTmp.nextToken(); // AttemptFails
							strTokTmp.nextToken(); // EstabResets
							strTokTmp.nextToken(); // CurrEstab
		
					
							String inSeg = strTokTmp.nextToken(); // InSegs
							String outSeg = strTokTmp.nextToken(); // OutSegs
							String retSeg = strTokTmp.nextToken(); // RetransSegs

							// A parse failure on any of the three totals jumps to the catch, which
							// skips the publish step.
							segmentsRecvd	= Double.parseDouble(inSeg);
							if( segmentsRecvd >= 0 ) {
								if(timeSinceLastTest <= 0) {
									rate = -5.0;
								}else {
									rate = (segmentsRecvd - prevsegmentsRecvd) / 
													timeSinceLastTest;
									if (rate < 0) rate = -5.0;
								}
								if (prevsegmentsRecvd >= 0) {
									addValueToResultSet(index, 
												segmentsRecvdRateIndex, 
												rate);
								}
								segmentsRecvdRate = rate;
								prevsegmentsRecvd = segmentsRecvd;
							}

							segmentsSent	= Double.parseDouble(outSeg);
							if( segmentsSent >= 0 ) {
								if (timeSinceLastTest <= 0) {
									rate = -5.0;
								}else {
									rate = (segmentsSent - prevsegmentsSent) / 
													timeSinceLastTest;
									if (rate < 0) rate = -5.0;
								}
								if (prevsegmentsSent >= 0) {
									addValueToResultSet(index, 
											    	segmentsSentRateIndex, 
													rate);
								}
								sentRate = rate;
								prevsegmentsSent = segmentsSent;
							}								

						
							segmentsRetrmt	= Double.parseDouble(retSeg);
							if( segmentsRetrmt >= 0 ) {
								if (timeSinceLastTest <= 0) {
									rate = -5.0;
								}else {
									rate = (segmentsRetrmt - prevsegmentsRetrmt) / 
													timeSinceLastTest;
									if (rate < 0) rate = -5.0;
								}
								if (prevsegmentsRetrmt >= 0) {
									addValueToResultSet(index, 
										    			segmentsRetrmtRateIndex, 
														rate);
								}
								segmentsRetrmtRate = rate;
								prevsegmentsRetrmt = segmentsRetrmt;
								// sentRate was set just above from the same line, so this
								// percentage always pairs the current sent and retransmit rates.
								if ((Segment_sent_rate >= 0) && !(sentRate >= Segment_sent_rate)) {
									pctRetrmt = -5;
								} else if ((sentRate > 0) && (rate >=0)) {
									pctRetrmt = (segmentsRetrmtRate/sentRate) * 100;
								} else {
									pctRetrmt = 0;
								}
								addValueToResultSet(index, pctRetrmtIndex, pctRetrmt);
							}
						}	
					}//end of if(tempLine.indexOf("Tcp:")>=0)
				}//end of if(tempLine!=null && tempLine.length()!=0)
			}//end of for
			// Runs only if no exception occurred; on an exception the trace is printed and nothing
			// is published.
			updateAllResultSets();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}//end of getMeasuresList

}
