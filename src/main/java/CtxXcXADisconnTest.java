import com.eg.EgDateInfo;
import com.eg.EgConfigInfo;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Reports three counts: current disconnected sessions, sessions newly disconnected since the last
 * run, and quick reconnections. disconnTimes and prevDisconnects carry state from one run to the
 * next.
 */
public class CtxXcXADisconnTest extends GenericTest {

    // This flag indicates whether to report users by domain name
    public boolean isReportByDomainName = false;

    public boolean showMgrTime = false;

    public Hashtable showMgrTimeHash = new Hashtable();

    // To store the disconnection times of users
    public Hashtable disconnTimes = new Hashtable();

    // This stores the previous list of disconnects
    private ArrayList prevDisconnects = null;

    // This list should contain details of 'disconnect' sessions
    public ArrayList disconnDetails = new ArrayList();

    // This contains the details about quick reconnections
    // For each user, it contains details of disconnection time
    // and time taken to reconnect 
    public ArrayList reconnDetails = new ArrayList();
    
    // This contains the details of ALL disconnected sessions
    public ArrayList totalDisconnList = new ArrayList();
    
    // To get system date information
    public EgDateInfo dateInfo = new EgDateInfo();
    
    // Maximum time a disconnected session is tracked for
    // quick reconnections (Default = 10 minutes)
    public long disconnLimit = 10L * EgConfigInfo.msecPerMin;
    
    /**
     * this field stores the number of 'disconnected' sessions
     */
    public int numDisconnects = 0;

    public String command = "ctxquery";

    public CtxXcXADisconnTest(String[] args) {
        super(args);

        setMeasureCount(this.measureCount);

        this.isNewDynamicInfoTest = true;

        // Read performance thresholds, parameters, etc.
        String paramValue = getValueForParam("Reconnect_period");

        // The value is in minutes, so "5" gives 5 * msecPerMin. A value that does not parse falls
        // back to 10 minutes.
        if ((paramValue != null) && (paramValue.length() > 0)) {
            try {
                this.disconnLimit =
                        Integer.parseInt(paramValue.trim()) *
                        EgConfigInfo.msecPerMin;
            } catch (Exception e) {
                this.disconnLimit = 10L * EgConfigInfo.msecPerMin; // Default to
                                                                  // 10 minutes
            }
        }

        paramValue = getValueForParam("Report_by_domain_name");

        if ((paramValue != null) &&
                (paramValue.equalsIgnoreCase("yes") || paramValue.equalsIgnoreCase("true"))) {
            this.isReportByDomainName = true;
        } else {
            this.isReportByDomainName = false;
        }
    }

    /**
     * This method frees the memory after completion of the test.
     * It resets the detail lists of the run.
     */
    @Override
    public void freeTest() {
        // Clear the individual records of each of the disconnect
        // and quick reconnect lists
    	this.reconnDetails = new ArrayList();
    	// disconnTimes and prevDisconnects are left alone here because the next run compares
    	// against them.
    	this.disconnDetails = new ArrayList();
    	this.totalDisconnList = new ArrayList();
    }

    /**
     * This method computes the metric values.
     */
    @Override
    public void computeMeasures(Hashtable dynamicInfo) {

    		//1.First get the list of all sessions in a setup
    	
        try {

            CtxXcXASessions sessionTest = new CtxXcXASessions();
            sessionTest.execute();
            
            ArrayList sessionList = sessionTest.getLines();
            
        	if( (sessionList != null) && (sessionList.size() > 0) ) {
	        	int sessionCount = sessionList.size();
	        	
	            for (int index = 0;index < sessionCount; index++) {
	                String data = (String) sessionList.get(index);
	                data = data.trim();
	
	                if (data == null) {
	                    continue;
	                }
	
	                data = data.trim();
	
	                // The header test runs before lowercasing, so only the exact case "USER NAME"
	                // is skipped.
	                if (data.startsWith("USER NAME")) {
	                    continue;
	                }
	
	                data = data.toLowerCase();
	
	                StringTokenizer stz = new StringTokenizer(data);
	                int numTokens = stz.countTokens();
	
	                /**  The output header is as follows.
	                 *User Name                        C  Device            App IP Address      Duration Time      Delay Time Latency Time 
                 *-------------------------------------------------------------------
                 */
	                if (numTokens >= 3) {
	                    String userName = stz.nextToken().trim();
	                    stz.nextToken(); // the session id; the client device follows the session name
	                    String deviceName = "-";
	                    String sessionState = stz.nextToken().trim();
	                    String through = "-";
	
	                    if (numTokens >= 7) {
	                        // Set the correct value of 'through'
	                        String appName = stz.nextToken().trim();
	                        String ipAddress = stz.nextToken().trim();
	                        String duration = stz.nextToken().trim();
	                        through = stz.nextToken().trim();
	                        if (numTokens >= 8) deviceName = stz.nextToken().trim();
	                    }
	
	                    // Check if state is "Disconnect" (should be at index 3)
	                    if (sessionState.equalsIgnoreCase("disc")) {
	                        String disconnectDetails = userName + "@" +
	                                deviceName + "@" + through;
	
	                        // Add the details of this user to "disconnect details" list
	                        if (!this.disconnDetails.contains(disconnectDetails)) {
	                            this.disconnDetails.add(disconnectDetails);
	                        }
	                    }
	                }
	            }
	        }

            // This count is taken before new disconnects are filtered out, and it becomes the
            // first measure.
            int currentDisconnects = this.disconnDetails.size();
            ArrayList currDisconnList = new ArrayList();
            
            // With no disconnects, prevDisconnects becomes empty and currDisconnList stays empty.
            // Every tracked user is then treated as reconnected below.
            if(currentDisconnects <= 0) {
            // If no disconnected users
              this.numDisconnects = 0;
              this.disconnDetails = new ArrayList();
              prevDisconnects = new ArrayList();
            } 
            else {
            // Keep a copy of the current disconnected sessions
              currDisconnList = this.disconnDetails;

            // Reset the disconnect list to empty list
              this.numDisconnects = 0;
              this.disconnDetails = new ArrayList();
            
              // prevDisconnects is null only before the first successful run. That run reports no
              // new disconnects and starts no timers.
              if( this.prevDisconnects != null ) {
            	for(int i = 0; i < currentDisconnects; i++) {
            		String disconnUser = (String) currDisconnList.get(i);
            		if(!this.prevDisconnects.contains(disconnUser)) {
            			if (!this.disconnDetails.contains(disconnUser)) {
		            		// This is a "newly disconnected" user.
		            		this.disconnDetails.add(disconnUser);
		            		
		            		// Store the disconnect time for this user
		            		this.disconnTimes.put(disconnUser,
		                            new Long(this.dateInfo.egetUTCDate(false)));
            			}
	            	}
            	}
              }
            	
              this.numDisconnects = this.disconnDetails.size();
              this.prevDisconnects = currDisconnList;
              // The clone keeps the list read by the detail view separate from prevDisconnects.
              this.totalDisconnList = (ArrayList)currDisconnList.clone();
            }

            // Tracked users that are no longer disconnected have reconnected;
            // record how long they were disconnected.
            int disconnectedUserCount = 0;
            Enumeration e = this.disconnTimes.keys();
            long currentTime = this.dateInfo.egetUTCDate(false);
            
            while (e.hasMoreElements()) {
                String user = (String) e.nextElement();

                // A tracked user missing from the current list counts as reconnected. A gap of
                // three msecPerMin gives 3.0 minutes.
                if (!currDisconnList.contains(user)) {
                	
                	Long userDisconTime = (Long) this.disconnTimes.get(user);

                	if( ( userDisconTime == null) ) 
                    {
                		continue;
                    }
                	
                	this.disconnTimes.remove(user);

                	long disconnTime = userDisconTime.longValue();
                	double timeTakenToConnect = (double) (currentTime - disconnTime) / EgConfigInfo.msecPerMin;
                	
                    // user already holds user@device@through, so this string has five @-separated
                    // fields, which Quick_reconnects_dd expects.
                    String reconnInfo = user + "@" + disconnTime + "@" + timeTakenToConnect;

                    if (!this.reconnDetails.contains(reconnInfo)) {
                          this.reconnDetails.add(reconnInfo);
                    }
                }
            }

             // Stop tracking users that have been disconnected beyond the limit
             long current = this.dateInfo.egetUTCDate(false);
             e = this.disconnTimes.keys();

             while (e.hasMoreElements()) {
                 String users = (String) e.nextElement();
                 Long userDisconTime = (Long) this.disconnTimes.get(users);

                 if( ( userDisconTime == null) ) 
                 {
                	 continue;
                  }
                 
                 long duration = current - userDisconTime.longValue();
                 
                 if(duration > disconnLimit) {
                	 this.disconnTimes.remove(users);
                 }
             }
             
             // Add the measurements
             ArrayList newMeasurements = new ArrayList();
             // Measure order: current disconnects, new disconnects, quick reconnects.
             newMeasurements.add(new Double(currentDisconnects));
             newMeasurements.add(new Double(this.numDisconnects));
             // reconnDetails keeps growing across computeMeasures calls until freeTest resets it.
             newMeasurements.add(new Double(this.reconnDetails.size()));
             
             addNewMeasure(newMeasurements);
         }
         catch (Exception e) {
            e.printStackTrace();
            // prevDisconnects becomes empty rather than null, so the next run treats every
            // disconnect it finds as new. disconnTimes is kept.
            this.numDisconnects = 0;

            this.disconnDetails = new ArrayList();
            prevDisconnects = new ArrayList();
            this.reconnDetails = new ArrayList();
        }
    }

    public static void main(String[] args) {
    	CtxXcXADisconnTest objDiscon = new CtxXcXADisconnTest(args);
        objDiscon.computeMeasures(new Hashtable());
    }
}
