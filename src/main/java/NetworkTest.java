/*
 * Measures reachability of one host, or of a list of named targets, by running fping (fping6 for
 * IPv6 literals) and parsing its summary line into average delay, minimum delay, packet loss
 * percentage and availability. The constructor turns command-line options into the packet size,
 * count, interval, timeout and target list. executeTest() then runs executeTest(String) once per
 * target under a result index made of the site prefix plus the target's name, and publishes all
 * results at the end. Failed or malformed runs write -1 values, while a target whose summary has
 * no delay part is reported with 100% loss and availability 0.
 */
import com.eg.IPV6Helper;
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

    public class NetworkTest extends EgTest {
    	
        /**
         * Parallel arrays of the same length: names[i] is the name used in the result index for
         * targets[i].
         */
        String[] targets = new String[0];
        String [] names = new String[0];
        public static Hashtable ht_targetHostName = new Hashtable();
        public static Hashtable ht_targetHostsUpdatedTime = new Hashtable();
        private static Vector syncFlag=new Vector();
        int size = 1000;		// default packet size to be used in fping.
        int numPac=10;			// default number of packets to send.
        int packetInterval = 100;
        /**
         * Held in milliseconds for fping, while the -timeout option is given in seconds.
         */
        int timeOut=1000; // 1000 ms (1) Sec
        int availability;
        double minDelay,avgDelay,lossPct;
        /**
         * Result column positions; the availability column is written only when numOutputFields is
         * above 3, and the constructor sets it to 4.
         */
        private static int avgDelayIndex=0;
        private static int minDelayIndex=1;
        private static int lossPctIndex=2;
        private static int availabilityIndex=3;
        /**
         * Site prefix shared by every target; realIndex is this prefix plus a target name, set
         * before each per-target run and read by every addValueToResultSet call.
         */
        private String index; 
        private String realIndex;
        public int maxHops = -1;					// -1 means none
        public int maxWaitTime = -1;				// -1 means none
        
        public NetworkTest(String [] args) {
            super(args);
            numOutputFields = 4;
            String targetList="";
            // Without "-host <host>" as the first two arguments the constructor returns early, and
            // no later option is read.
            if((args.length < 2) || !args[0].equalsIgnoreCase("-host")) {
                System.err.println("Usage: NetworkTest -host <host> -packetSize <size> -packetCount <numPac> -timeout <timeout>");
                return;
            }
            String curTarget = new String(args[1]);
            // In a container app targetHost is left as the base class set it, and args[1] is not
            // used as the target.
            if(!isContainerApp) 
                targetHost = curTarget;
            
            index = new String(siteName+siteAndInfoSeparator+infoFieldSeparator);
            // Option names match in any case; an option with no value after it prints the usage
            // and returns, skipping the rest, while a non-numeric value makes Integer.parseInt
            // throw out of the constructor.
            for(int i=2; i<args.length;i++) {
                if(args[i].equalsIgnoreCase("-packetSize")) {
                    i++;
                    if(i >= args.length) {
                        System.err.println("Usage: NetworkTest -host <host> -packetSize <size> -packetCount <numPac>");
                        return;
                    }
                    size = Integer.parseInt(args[i]);
                }
                else if(args[i].equalsIgnoreCase("-packetCount")) {
                    i++;
                    if(i >= args.length) {
                        System.err.println("Usage: NetworkTest -host <host> -packetSize <size> -packetCount <numPac>");
                        return;
                    }
                    numPac = Integer.parseInt(args[i]);
                }
                else if(args[i].equalsIgnoreCase("-timeout")) {
                    i++;
                    if(i >= args.length) {
                        System.err.println("Usage: NetworkTest -host <host> -packetSize <size> -packetCount <numPac> -timeout <timeout>");
                        return;
                    }
                    timeOut = Integer.parseInt(args[i]);
                    // Example: "-timeout 2" gives 2000 ms.
                    timeOut = timeOut*1000; // Taking timeout in sec and converting it to ms since fping takes in ms.
                }
                else if(args[i].equalsIgnoreCase("-packetInterval")) {
                    i++;
                    if(i >= args.length) {
                        System.err.println("Usage: NetworkTest -host <host> -packetSize <size> -packetCount <numPac> -timeout <timeout>");
                        return;
                    }
                    packetInterval = Integer.parseInt(args[i]);
                }
                else if(args[i].equalsIgnoreCase("-targets")) {
                    i++;
                    if(i >= args.length) {
                        System.err.println("Usage: NetworkTest -host <host> -packetSize <size> -packetCount <numPac> -timeout <timeout>");
                        return;
                    }
                    targetList = args[i]; // given as name1:target1|name2:target2|...
                }
        	else if(args[i].equalsIgnoreCase("-max_hops")){
        		i++;
        		// A trailing -max_hops or -max_wait_time with no value is ignored, leaving the
        		// default -1.
        		if(i < args.length){
		        	if(args[i] != null && !args[i].equalsIgnoreCase("none")){
		        		maxHops = Integer.parseInt(args[i]);
		        	}
		        	else{
		        		// Update the maxHops to be -1 => none or ignore
		        		maxHops = -1;
		        	}
        		}
        	}
        	else if(args[i].equalsIgnoreCase("-max_wait_time")){
        		i++;
        		if(i < args.length){
		        	if(args[i] != null && !args[i].equalsIgnoreCase("none")){
		        		maxWaitTime = Integer.parseInt(args[i]);
		        	}
		        	else{
		        		// Update the maxWaitTime to be -1 => none or ignore
		        		maxWaitTime = -1;
		        	}
        		}
        	}
            }
            
            // With no list, the target arrays stay empty and executeTest falls back to targetHost.
            if(targetList == null || targetList.length() <= 0 || targetList.equalsIgnoreCase("none")) {
                //  no target list is given
            }
            else {
                //  each entry is name:target, or just target when no name is given
                StringTokenizer stt = new StringTokenizer(targetList,"|");
                targets = new String[stt.countTokens()];
                names = new String[targets.length];
                for(int i=0; i<targets.length; i++) {
                    String target = stt.nextToken().trim();
                    int nameIndex = target.indexOf((int)':');
                    if(nameIndex < 0) {
                        targets[i] = target;
                        names[i] = target;
                    }
                    else {
                        names[i] = target.substring(0,nameIndex);
                        targets[i] = target.substring(nameIndex+1);
                    }
                }
            }
            
        }
        /**
         * Every target is run even after one fails; the result is false if any run returned false.
         * The list form publishes with updateAllResultSets(true), the single-host form with the
         * no-argument call.
         */
        public boolean executeTest() {
            
            initTest();
            boolean ret = true;
            if(targets != null && targets.length > 0) {
                for(int i=0; i<targets.length; i++) {
                    realIndex = index+names[i];
                    if(!executeTest(targets[i])) ret = false;
                }
                updateAllResultSets(true);
            }
            else {
                realIndex = index;
                if(!executeTest(targetHost)) ret = false;
                updateAllResultSets();
            }
            return(ret);
        }
        
        public boolean executeTest(String curTarget) {
            // Set to -1 before parsing, so the exception handler can tell which values were parsed
            // before a failure.
            minDelay=-1;
            avgDelay=-1;
            lossPct=-1;
            String cmd = "";
            String loss="";
            String ipstr="";
            // An IPv4 literal runs fping and an IPv6 literal runs fping6; any other text must pass
            // isHostName and is then run with fping and parsed as IPv4 output.
            boolean isIP4 = IPV6Helper.validateIPV4(curTarget);
            boolean isIP6 = false;
            if(isIP4){
                // fping options: -q prints only the summary, -e shows elapsed times, -p is the
                // interval in ms, -b the packet size in bytes, -c the packet count and -t the
                // timeout in ms.
                cmd = new String("fping -q -e -p "+packetInterval+" -b "+size+" -c "+numPac+" -t "+timeOut+" "+curTarget);
            }
            else{
                isIP6 = IPV6Helper.validateIPV6(curTarget);
                if(isIP6){
                    cmd = new String("fping6 -q -e -p "+packetInterval+" -b "+size+" -c "+numPac+" -t "+timeOut+" "+curTarget);
                }
            }
            if(!isIP4 && !isIP6){
                // Text that is neither an IP literal nor a host-name pattern is never put on a
                // command line; -1 is reported for it instead.
                if(!isHostName(curTarget)) {
                    errorMsg = new String("Execution of fping failed for this target "+curTarget);
                    addValueToResultSet(realIndex,minDelayIndex,-1.0);
                    addValueToResultSet(realIndex,avgDelayIndex,-1.0);
                    addValueToResultSet(realIndex,lossPctIndex,-1.0);
                    if(numOutputFields > availabilityIndex)
                        addValueToResultSet(realIndex,availabilityIndex,-1.0); 
                    return(false);
                }
                cmd = new String("fping -q -e -p "+packetInterval+" -b "+size+" -c "+numPac+" -t "+timeOut+" "+curTarget);
                isIP4 = true;
            }
            startTime = System.currentTimeMillis();
            System.out.println("NetworkTest cmd "+cmd);
            ArrayList val = EgUtilities.createInstance().getExecOutputLines(cmd);
            long endTime = System.currentTimeMillis();
            System.out.println("NetworkTest for targetHost: "+targetHost+" reportingName: "+reportingName+" target: "
            		+curTarget+" took "+(endTime-startTime));
            ArrayList outputlines = null;
            if(val == null || val.size() < 2) {
                errorMsg = new String("Execution of fping failed for this target "+curTarget);
                addValueToResultSet(realIndex,minDelayIndex,-1.0);
                addValueToResultSet(realIndex,avgDelayIndex,-1.0);
                addValueToResultSet(realIndex,lossPctIndex,-1.0);
                if(numOutputFields > availabilityIndex)
                    addValueToResultSet(realIndex,availabilityIndex,-1.0); 
                return(false);
            }
            else{
                // The summary lines are taken from the first element of the result, or from the
                // second when the first is empty.
                outputlines = (ArrayList)val.get(0);
                boolean executed = true;
                
                if(outputlines == null || outputlines.size() == 0){
                	outputlines = (ArrayList)val.get(1);
	                if(outputlines == null || outputlines.size() == 0){
	                	executed = false;
	                }
                }
                
                if(executed == false){
                    errorMsg = new String("Execution of fping failed for this target "+curTarget);
                    addValueToResultSet(realIndex,minDelayIndex,-1.0);
                    addValueToResultSet(realIndex,avgDelayIndex,-1.0);
                    addValueToResultSet(realIndex,lossPctIndex,-1.0);
                    if(numOutputFields > availabilityIndex)
                        addValueToResultSet(realIndex,availabilityIndex,-1.0); 
                    return(false);
                }
            }
            try{
                int ncount = 0;
                // Only the first line is ever parsed, since each path through the loop body
                // returns.
                for(int ii=0; ii<outputlines.size(); ii++) {
                    String line = (String)outputlines.get(ii);
                    // Splitting on ':', '=' and ',' gives five tokens for "hostA : xmt/rcv/%loss =
                    // 10/9/10%, min/avg/max = 1.20/2.50/4.00". With no replies fping leaves out
                    // the min/avg/max part, so the count differs and the target is reported as
                    // 100% loss and unavailable, returning true. For IPv6 the address colons also
                    // split. StringTokenizer skips empty tokens, so "::" adds none: the address
                    // pieces ("::1" has one) stand in for the one host token.
                    StringTokenizer st = new StringTokenizer(line,":=,");
                    int numTokens = st.countTokens();
                    // Example: "2001:db8::1" splits into 3 pieces, so a full IPv6 summary must
                    // have 3 + 4 = 7 tokens.
                    int ip6Pieces = new StringTokenizer(curTarget,":").countTokens();
                    if((isIP4 && numTokens != 5) ||
                       (isIP6 && numTokens != ip6Pieces + 4)) {
                        availability = 0;
                        logToErrorFile("INFO",entity,val.toString()+
                                      " for the targetHost "+targetHost);
                        addValueToResultSet(realIndex,minDelayIndex,-1.0);
                        addValueToResultSet(realIndex,avgDelayIndex,-1.0);
                        addValueToResultSet(realIndex,lossPctIndex,100.0);
                        if(numOutputFields > availabilityIndex)
                            addValueToResultSet(realIndex,availabilityIndex,0.0); // target not available.
                        return true;
                    }
        
                    if(isIP6) {
                        // Skips ip6Pieces + 1 tokens: the address pieces and the "xmt/rcv/%loss"
                        // label.
                        for(int p=0; p<=ip6Pieces; p++)
                            st.nextToken(); // skip address parts and label
                        ipstr = st.nextToken();
                        st.nextToken(); // skip label
                        loss = st.nextToken(); // min/avg/max times
                    }
                    else if(isIP4) { //  IP Address
                        st.nextToken(); // skip target name
                        st.nextToken(); // skip label
                        ipstr = st.nextToken();
                        st.nextToken(); // skip label
                        loss = st.nextToken(); // min/avg/max times
                    }
                    
                    // "10/9/10%" splits on '/' and '%' into 10, 9 and 10, and the third token
                    // becomes lossPct = 10.
                    StringTokenizer st1 = new StringTokenizer(ipstr,"/%");
                    if(st1.countTokens() != 3) {
                        errorMsg = new String("fping output is not in the expected form for this target "+curTarget);
                        addValueToResultSet(realIndex,minDelayIndex,-1.0);
                        addValueToResultSet(realIndex,avgDelayIndex,-1.0);
                        addValueToResultSet(realIndex,lossPctIndex,-1.0);
                        if(numOutputFields > availabilityIndex)
                            addValueToResultSet(realIndex,availabilityIndex,-1.0); 
                        return(false);
                    }
                    st1.nextToken(); // skip sent and received counts
                    st1.nextToken();
                    lossPct = Double.parseDouble(st1.nextToken());
                        // "1.20/2.50/4.00" gives min 1.20 and avg 2.50; the third value, max, is
                        // not read.
                        st1 = new StringTokenizer(loss,"/");
                        if(st1.countTokens() != 3) {
                            errorMsg = new String("fping output is not in the expected form for this target "+curTarget);
                            addValueToResultSet(realIndex,minDelayIndex,-1.0);
                            addValueToResultSet(realIndex,avgDelayIndex,-1.0);
                            addValueToResultSet(realIndex,lossPctIndex,-1.0);
                            if(numOutputFields > availabilityIndex)
                                addValueToResultSet(realIndex,availabilityIndex,-1.0); 
                            return(false);
                        }
                    
                        if(lossPct >= 100){
                            errorMsg = "packet loss is greater than 100  "+lossPct;
                            lossPct=100;
                        }
                        // Availability is 0 at 100% loss, -5 for a negative loss and 100 for
                        // anything else, even partial loss.
                        if(lossPct == 100){
                            availability=0;
                        }
                        else{
                            if(lossPct < 0){
                                availability =-5;
                            }
                            else{
                                availability=100;
                            }
                        }
                        if(availability <=0)
                            logToErrorFile("INFO",entity,val.toString()+
                                          " for the targetHost "+targetHost);                
                        // fping reports milliseconds, so 1.20 ms is stored as 0.0012 seconds.
                        minDelay = Double.parseDouble(st1.nextToken())/1000.0;
                        avgDelay = Double.parseDouble(st1.nextToken())/1000.0;
                        addValueToResultSet(realIndex,minDelayIndex,minDelay);
                        addValueToResultSet(realIndex,avgDelayIndex,avgDelay);
                        addValueToResultSet(realIndex,lossPctIndex,lossPct);
                        if(numOutputFields > availabilityIndex)
                            addValueToResultSet(realIndex,availabilityIndex,availability);
                        return(true);
                }
                return(true);
            }catch(Exception innerE){
                errorMsg = new String("Exception during nfping process for this target "+curTarget+" "+innerE.toString());
                logToErrorFile("Exception["+realIndex+"]",entity,errorMsg);
                logToErrorFile("OUTPUT["+realIndex+"]",entity,val.toString());
                String exception = "minDelay=>"+minDelay+" avgDelay =>"+avgDelay+" lossPct =>"+lossPct+ "availability=>"+availability ;
                logToErrorFile("ExceptionOutput["+realIndex+"]",entity,exception);
                // Delays of zero or less are reported as -1, and parsed delays as they stand.
                if(minDelay <= 0){
                    addValueToResultSet(realIndex,minDelayIndex,-1.0);
                }
                else{
                    addValueToResultSet(realIndex,minDelayIndex,minDelay);
                }
                
                if(avgDelay <= 0){
                    addValueToResultSet(realIndex,avgDelayIndex,-1.0);
                }
                else{
                    addValueToResultSet(realIndex,avgDelayIndex,avgDelay);
                }
                if(lossPct < 0){
                    addValueToResultSet(realIndex,lossPctIndex,-1.0);
                    availability = -1;
                }
                else{
                    addValueToResultSet(realIndex,lossPctIndex,lossPct);
                }
                if(numOutputFields > availabilityIndex)
                    addValueToResultSet(realIndex,availabilityIndex,availability); 
                // Returns true even after an exception, so the caller does not count this target
                // as failed.
                return(true);
            }
                
        }

        private static boolean isHostName(String host) {
            // Accepts text starting with a letter, digit or underscore followed by letters,
            // digits, underscores, dots or hyphens: "host-1.example" passes, "-x" and "a b" do
            // not.
            return host != null && host.matches("[A-Za-z0-9_][A-Za-z0-9_.\\-]*");
        }
       
    }
