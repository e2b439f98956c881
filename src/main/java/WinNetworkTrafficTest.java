/*
 * Reports per-interface network traffic and error measures by running "ifconfig -a" and, once that
 * fails or gives unusable output, "ip -s link" for the rest of the instance's life. Each run
 * parses the command's lines into per-interface tables of cumulative byte and error counters. It
 * diffs them against the previous run's tables, held in the prev_ fields, turns the byte deltas
 * into megabits over timeSinceLastTest, and passes a seven-value list per interface to
 * addNewMeasure. When cacheTestResults is set, the lists are also kept in static fields shared by
 * all instances and guarded by dsync, so a call soon after another can replay them instead of
 * running a command again.
 */
import com.eg.EgLangInfo;
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class WinNetworkTrafficTest extends GenericTest {

    /**
     * Created lazily by the first computeMeasures call that has to run a command; a cache replay
     * returns before it is needed.
     */
    private EgUtilities egutil = null;
    private static final String command = "ifconfig -a";
    private static final String command2 = "ip -s link";
    /**
     * Starts true and is only ever set to false, so after one failed or unusable ifconfig run
     * every later call on this instance goes straight to "ip -s link".
     */
    private boolean isIfconfigExists = true;
    /**
     * Cumulative byte counters from the previous parsed run, keyed by interface name. They are
     * replaced wholesale by the current run's tables, or reset to empty when output is missing, in
     * which case the next run reports -5 for lack of a baseline.
     */
    private Hashtable prev_inBytes = new Hashtable();
    private Hashtable prev_outBytes = new Hashtable();

    /**
     * Error baselines are stored crosswise: prev_outErrors receives the RX error table and
     * prev_inErrors the TX one, and the diff code reads them in the same crosswise pairing.
     */
    private Hashtable prev_inErrors = new Hashtable();
    private Hashtable prev_outErrors = new Hashtable();

    // bytes to megabits
    private static final double BToMb = 8.0 / (1024.0 * 1024.0);

    /**
     * A distinct String object used only as the lock for the cache; being static, it is shared by
     * all instances together with lastResults and lastCacheTime.
     */
    private static String dsync = new String("dt");
    /**
     * Millisecond time of the last cache store; stopTest resets it to 0 along with emptying the
     * table.
     */
    private static long lastCacheTime = 0;
    /**
     * Maps an interface name to its seven-value list from the last run. It is replaced as a whole
     * table rather than edited, so a reader holding dsync sees one complete run.
     */
    private static Hashtable lastResults = new Hashtable();


    public WinNetworkTrafficTest (String[] cconfig)
    {
    	super (cconfig);

    	// measureCount is the inherited field, passed back to GenericTest unchanged.
    	setMeasureCount (measureCount);

    	isNewDynamicInfoTest = true;
   }

  /**
   * Empties the shared cache when caching is on, so the next computeMeasures call on any instance
   * runs a command instead of replaying old lists.
   */
  public void stopTest()
  {
	if (cacheTestResults)
	{
		synchronized (dsync)
		{
			lastResults.clear();
			lastCacheTime = 0;
		}
	}
  }

   /**
    *  Computes per-interface traffic and error measures from "ifconfig -a",
    *  falling back to "ip -s link" when ifconfig is unavailable.
    */
    public void computeMeasures (Hashtable testdata)
    {

      try
      {
		if (cacheTestResults)
		{
			synchronized (dsync)
			{
				// Replays cached lists only when some exist and they are younger than a third of
				// minMeasurePeriod. For example, with minMeasurePeriod 300000, a store made 90000
				// ms ago is reused and one made 120000 ms ago is not. A replay leaves this
				// instance's prev_ baselines untouched.
				if (lastResults != null && lastResults.size() > 0 && (System.currentTimeMillis() - lastCacheTime) < (minMeasurePeriod / 3))
				{
					Enumeration keys = lastResults.keys();
					while (keys.hasMoreElements())
					{
						String key = (String) keys.nextElement();
						ArrayList setValues = (ArrayList) lastResults.get (key);
						addNewMeasure (key, setValues);
					}

					return;
				}
			}
		}

		if (egutil == null)
			egutil = EgUtilities.createInstance();
            ArrayList v = null;
            // Skipped once the flag is false, so v stays null and the ip branch below handles the
            // run.
            if ( isIfconfigExists )
            {
                try
                {
                    // The result is used as a list of line lists; fewer than two entries, or any
                    // exception, marks ifconfig as unavailable from now on.
                    v = egutil.getExecOutputLines (command);
                    if ( v == null || v.size() < 2 )
                    {
                        isIfconfigExists = false;
                    }
                }
                catch( Exception e1 )
                {
                    isIfconfigExists = false;
                }
            }

            // Covers both a switch made on an earlier call and one made just above; the ip parser
            // then does all the work for this run.
            if ( !isIfconfigExists )
            {
                ArrayList ipOuput = egutil.getExecOutputLines (command2);

                setIpValues(ipOuput);
                return;
            }

              if ( v != null && v.size() >= 2 )
              {
                  ArrayList out1 = (ArrayList) v.get(0);
                  ArrayList out2 = (ArrayList) v.get(1);
                  // A non-empty second line list from ifconfig also switches permanently to "ip -s
                  // link", and this run's figures come from that command instead.
                  if ( out2 != null && out2.size() > 0 )
                  {
                       isIfconfigExists = false;
                       ArrayList ipOuput = egutil.getExecOutputLines (command2);

                       setIpValues(ipOuput);
                       return;
                  }
                  // No output lines: baselines are dropped and nothing is reported this run, and
                  // the flag change sends the next call to "ip -s link".
                  if ( out1 == null || out1.size() == 0 )
                  {
                      isIfconfigExists = false;
                      prev_inBytes = new Hashtable();
                      prev_outBytes = new Hashtable();

                      prev_inErrors = new Hashtable();
                      prev_outErrors = new Hashtable();

                      return;
                  }

                  // This run's tables are kept apart from the prev_ tables because both are read
                  // in the report loop; the new tables are swapped in as baselines afterward.
                  Hashtable htInErrors = new Hashtable();
                  Hashtable htOutErrors = new Hashtable();
                  Hashtable htInBytes = new Hashtable();
                  Hashtable htOutBytes = new Hashtable();
                  // Interface names in header order, without duplicates; the report loop walks
                  // this list rather than the tables.
                  ArrayList interfaces = new ArrayList();
                  String ethname = "";
                  // True while counter lines belong to an accepted non-loopback interface, whose
                  // name is held in ethname.
                  boolean validEth = false;
                  int j = 0;
                  int i = 0;
                  int loopCount = out1.size();

                  for(i=0; i<loopCount; i++)
                  {
                        String input = (String) out1.get(i);

                        // Blank lines are skipped without changing validEth, so they do not end
                        // the current interface.
                        if ( input == null || input.trim().length() == 0)
                        {
                             continue;
                        }
                        input = input.trim();
                        // A header line matching a loopback marker, or naming the "lo" interface,
                        // sets validEth to false. Its RX/TX lines are then ignored until the next
                        // accepted header.
                        if ( (input.indexOf("Link encap") >=0 ||
                              input.indexOf("flags=") >=0) && (input.indexOf("Local Loopback") >=0 || input.indexOf("LOOPBACK") > 0 || input.startsWith("lo:") || input.startsWith("lo ") ) )
                        {
                               validEth = false;
                               if ( validEth )
                               {
                                    j = 0;
                               }
                               continue;
                        }
                        else
                        if ( input.indexOf("Link encap") >=0 ||
                             input.indexOf("flags=") >=0 )
                        {
                                   // Header of a non-loopback interface, in either the "Link
                                   // encap" layout or the "flags=" layout; every RX/TX line until
                                   // the next header is credited to it.
                                   validEth = true;
                                   StringTokenizer st = new StringTokenizer(input);
                                   int nt = st.countTokens();
                                   if ( nt < 1 )
                                   {
                                        validEth = false;
                                        continue;
                                   }

                                   String ethStr = st.nextToken();

                                   // The name is the first token with one trailing colon removed:
                                   // "eth0: flags=4163<UP>" and "eth0  Link encap:Ethernet" both
                                   // give "eth0".
                                   if ( ethStr != null && ethStr.endsWith(":") )
                                   {
                                        ethStr = ethStr.substring(0, ethStr.length() - 1);
                                   }
                                   ethname = ethStr.trim();

                                   if ( !interfaces.contains(ethname) )
                                       interfaces.add(ethname);
                                   continue;

                        }
                        else
                        if ( input.indexOf("RX") >=0 && input.indexOf("errors") > 0 && validEth )
                        {
                               // Reads the first token after "errors". "RX packets:10 errors:3
                               // dropped:0" leaves ":3 dropped:0", and getValue strips up to the
                               // colon to give 3; "RX errors 3  dropped 0" gives 3 directly.
                               int eindex = input.indexOf("errors");
                               String errStr = input.substring (eindex+"errors".length());
                               double error = getValue(errStr);

                               htInErrors.put(ethname, new Double(error));
                               continue;
                        }
                        else
                        if ( input.indexOf("TX") >=0 && input.indexOf("errors") > 0 && validEth )
                        {
                               int eindex = input.indexOf("errors");
                               String errStr = input.substring (eindex+"errors".length());
                               double error = getValue(errStr);

                               htOutErrors.put(ethname, new Double(error));
                               continue;
                        }
                        else
                        if ( input.indexOf("RX") >=0 && input.indexOf("TX") >= 0 && input.indexOf("bytes") >= 0 && validEth )
                        {


                              // Handles the single-line form carrying both directions, e.g. "RX
                              // bytes:1234 (1.2 KB)  TX bytes:5678 (5.6 KB)"; the first "bytes"
                              // belongs to whichever of RX or TX appears first.
                              int rxindex = input.indexOf("RX");
                              int txindex = input.indexOf("TX");
                              int bindex = input.indexOf("bytes");
                              int lbindex = input.lastIndexOf("bytes");
                              String inBytesStr = "";
                              String outBytesStr = "";
                              double inBytes = 0;
                              double outBytes = 0;

                              if ( rxindex < txindex )
                              {
                                 // In the example, the text between the first "bytes" and "TX" is
                                 // ":1234 (1.2 KB)  ", which getValue reduces to 1234. The text
                                 // after the last "bytes" gives 5678 for TX.
                                 inBytesStr = input.substring(bindex+"bytes".length(), txindex);// RX : receive : in
                                 outBytesStr = input.substring(lbindex+"bytes".length());
                              }
                              else
                              {
                                    // Same split with TX first: the first count is outbound and
                                    // the count after the last "bytes" is inbound.
                                    outBytesStr = input.substring(bindex+"bytes".length(), rxindex);
                                    inBytesStr = input.substring(lbindex+"bytes".length());
                              }

                              inBytes = getValue(inBytesStr);
                              outBytes = getValue(outBytesStr);

                              htOutBytes.put(ethname, new Double(outBytes));
                              htInBytes.put(ethname, new Double(inBytes));



                              continue;
                        }
                        else
                        if ( input.indexOf("RX") >=0  && input.indexOf("TX") < 0 && input.indexOf("bytes") >= 0 && validEth )
                        {
                              // Handles the layout with one direction per line, e.g. "RX packets
                              // 100  bytes 12345 (12.0 KiB)", where the text after "bytes" yields
                              // 12345.
                              int inindex = input.indexOf("bytes");
                              String inBytesStr = input.substring(inindex+"bytes".length());
                              double inBytes = getValue(inBytesStr);

                              htInBytes.put(ethname, new Double(inBytes));
                              continue;
                        }
                        else
                        if ( input.indexOf("TX") >=0  && input.indexOf("RX") < 0 && input.indexOf("bytes") >= 0 && validEth )
                        {
                              // TX counterpart of the previous branch; the value goes to the
                              // outbound table.
                              int inindex = input.indexOf("bytes");
                              String inBytesStr = input.substring(inindex+"bytes".length());
                              double inBytes = getValue(inBytesStr);

                              htOutBytes.put(ethname, new Double(inBytes));
                              continue;
                        }


                  }
                  // Collects a copy of each reported list for the shared cache; it is published
                  // only after the loop ends.
                  Hashtable nwdata = new Hashtable();

                  loopCount = interfaces.size();
                  for ( i=0; i<loopCount; i++)
                  {
                        // -5 marks a value that is not computed; totalBW, inBW and outBW are never
                        // assigned again, so those three slots always carry -5.
                        double inBW = -5;
                        double outBW = -5;
                        double totalBW = -5;
                        double inMX = -5;
                        double outMX = -5;

                        double d = -5;
                        double inBytes = 0;

                        double outBytes = 0;

                        ArrayList setvalues = null;
                        ethname = (String) interfaces.get(i);
                        if ( ethname == null || ethname.trim().length() == 0)
                        {
                             continue;
                        }

                        ethname = ethname.trim();

                        Double bytesDB = (Double) htInBytes.get(ethname);
                        Double  outbytesDB = (Double) htOutBytes.get(ethname);
                        if ( bytesDB != null )
                            inBytes  = ((Double)bytesDB).doubleValue();

                        if ( outbytesDB != null )
                            outBytes = ((Double)outbytesDB).doubleValue();

                        // Interfaces with no positive byte count in either direction, including
                        // counts that failed to parse and came back as -5, get no list and are
                        // left out of the cache.
                        if ( inBytes <= 0 && outBytes <= 0 )
                            continue;

                        // getDiffMeasure gives -5 on an interface's first sighting or when its
                        // counter went down.
                        inMX = getDiffMeasure(inBytes, (Double)prev_inBytes.get(ethname));

                        if (inMX > 0 && timeSinceLastTest > 0)
                            inMX = (inMX * BToMb) / timeSinceLastTest;

                        outMX = getDiffMeasure(outBytes, (Double)prev_outBytes.get(ethname));
                        if (outMX > 0 && timeSinceLastTest > 0)
                            outMX = (outMX * BToMb) / timeSinceLastTest;

                        Double inerrD = (Double) htInErrors.get(ethname);
                        Double  outerrD = (Double) htOutErrors.get(ethname);
                        double inErrors = -5, outErrors = -5;

                        if ( inerrD != null )
                        {
                            double inErrCount = ((Double)inerrD).doubleValue();
                            // The RX error count is diffed against prev_outErrors and reported in
                            // the outErrors slot, while the TX count goes the other way, matching
                            // how the baselines are stored below. A negative count, such as an
                            // unparsed -5, leaves the slot at -5.
                            if ( inErrCount >= 0 )
                                outErrors = getDiffMeasure(inErrCount, (Double)prev_outErrors.get(ethname));
                        }

                        if ( outerrD != null )
                        {
                            double outErrCount = ((Double)outerrD).doubleValue();
                            if ( outErrCount >=0 )
                                inErrors = getDiffMeasure(outErrCount, (Double)prev_inErrors.get(ethname));
                        }

                        // Slot order as handed to addNewMeasure: inbound rate, outbound rate,
                        // three -5 bandwidth slots, then the two error deltas.
                        setvalues = new ArrayList();
                        setvalues.add (new Double (inMX));
                        setvalues.add (new Double (outMX));
                        setvalues.add (new Double (totalBW));
                        setvalues.add (new Double (inBW));
                        setvalues.add (new Double (outBW));
                        setvalues.add (new Double (outErrors));
                        setvalues.add (new Double (inErrors));

                        // The cache gets a copy of the list, so the cached list and the one handed
                        // to addNewMeasure are separate objects.
                        if (cacheTestResults)
							nwdata.put (ethname, setvalues.clone());
                        addNewMeasure (ethname, setvalues);
                  }
                  if (cacheTestResults)
                  {
						// Published under dsync, so a concurrent replay sees either the old table
						// or this one, each with its matching time.
						synchronized (dsync)
						{
							lastResults = nwdata;
							lastCacheTime = System.currentTimeMillis();
						}
				  }

                  // This run's tables become the next run's baselines, with the error tables
                  // crossing over as noted at the fields. Interfaces missing from this run lose
                  // their baselines.
                  prev_outErrors = htInErrors;
                  prev_inErrors = htOutErrors;
                  prev_outBytes = htOutBytes;

                  prev_inBytes = htInBytes;

             }
             else
             {
                  prev_inBytes = new Hashtable();
                  prev_outBytes = new Hashtable();

                  prev_inErrors = new Hashtable();
                  prev_outErrors = new Hashtable();
             }

      } catch (Exception e) { e.printStackTrace(); }
   }

    /**
     * Parses "ip -s link" output into the same per-interface tables as the ifconfig path and
     * reports the same seven-value lists and cache entries.
     */
    private void setIpValues(ArrayList ipOuput)
    {
        try
        {
            // Fewer than two line lists, or an empty first list, drops all baselines and reports
            // nothing, so the next parsed run reports -5 diffs.
            if ( ipOuput == null || ipOuput.size() < 2 )
            {
                prev_inBytes = new Hashtable();
                prev_outBytes = new Hashtable();

                prev_inErrors = new Hashtable();
                prev_outErrors = new Hashtable();
                return;
            }
            ArrayList out1 = (ArrayList) ipOuput.get(0);
            if ( out1 == null || out1.size() == 0 )
            {
                prev_inBytes = new Hashtable();
                prev_outBytes = new Hashtable();

                prev_inErrors = new Hashtable();
                prev_outErrors = new Hashtable();
                return;
            }
            Hashtable htInErrors = new Hashtable();
            Hashtable htOutErrors = new Hashtable();
            Hashtable htInBytes = new Hashtable();
            Hashtable htOutBytes = new Hashtable();
            ArrayList interfaces = new ArrayList();
            String ethname = "";
            boolean validEth = false;
            int j = 0;
            int i = 0;
            int loopCount = out1.size();

            for(i=0; i<loopCount; i++)
            {
                  String input = (String) out1.get(i);

                  if ( input == null || input.trim().length() == 0)
                  {
                       continue;
                  }

                  input = input.trim();
                  // Every line containing "LOOPBACK" or naming the "lo" interface ends the current
                  // interface, so the lines that follow are ignored until an accepted header.
                  if (input.indexOf("LOOPBACK") >=0 || input.indexOf(": lo:") >=0 )
                  {
                         validEth = false;
                         if ( validEth )
                         {
                              j = 0;
                         }
                         continue;
                  }
                  else
                  if ( input.indexOf("LOOPBACK") < 0 && input.indexOf(": lo:") < 0 &&
                         input.indexOf("UP") >=0 && input.indexOf("LOWER_UP") >= 0 )
                  {
                         // Accepted header of an interface that is up. For a line such as "2:
                         // eth0: <BROADCAST,MULTICAST,UP,LOWER_UP> mtu 1500", the text between the
                         // first and last colon gives "eth0"; a further colon later on the header
                         // line would widen that span.
                         validEth = true;
                         ethname = input.substring(input.indexOf(":")+1, input.lastIndexOf(":")).trim();

                         if ( !interfaces.contains(ethname) )
                             interfaces.add(ethname);
                         continue;
                  }
                  else
                  if ( input.indexOf(" mtu ") > 0 )
                  {
                         // the header of an interface that is not up: its counters are not kept
                         validEth = false;
                         continue;
                  }
                  else
                  if ( input.indexOf("RX") >=0 && input.indexOf("errors") > 0 && validEth )
                  {
                        // The counters sit on the line after the "RX: bytes packets errors ..."
                        // column header, with the byte count as the first token and the error
                        // count as the third: "12345 100 2 0 0 0" gives 12345 and 2. If the column
                        // header is the last line, or the value line has fewer than three tokens,
                        // an exception reaches the outer catch and ends the run with baselines
                        // unchanged.
                        String nextInput = ((String)out1.get(i+1)).trim();
                        StringTokenizer st = new StringTokenizer(nextInput);
                        String inBytesStr = st.nextToken();
                        inBytesStr = inBytesStr.trim();
                        st.nextToken(); // packets
                        String inErrorsStr = st.nextToken(); // errors
                        inErrorsStr = inErrorsStr.trim();
                        double inBytes = getValue(inBytesStr);
                        double inErrors = getValue(inErrorsStr);

                        htInBytes.put(ethname, new Double(inBytes));
                        htInErrors.put(ethname, new Double(inErrors));
                        continue;
                  }
                  else
                  if ( input.indexOf("TX") >=0 && input.indexOf("errors") > 0 && validEth )
                  {
                        // Same reading for the TX column header, filling the outbound byte and
                        // error tables.
                        String nextInput = ((String)out1.get(i+1)).trim();
                        StringTokenizer st = new StringTokenizer(nextInput);
                        String outBytesStr = st.nextToken();
                        outBytesStr = outBytesStr.trim();
                        st.nextToken(); // packets
                        String outErrorsStr = st.nextToken(); // errors
                        outErrorsStr = outErrorsStr.trim();
                        double outBytes = getValue(outBytesStr);
                        double outErrors = getValue(outErrorsStr);

                        htOutBytes.put(ethname, new Double(outBytes));
                        htOutErrors.put(ethname, new Double(outErrors));
                        continue;
                  }

            }
            // From here the report loop matches the ifconfig path. It skips interfaces with no
            // positive byte count, diffs against baselines, converts to megabits over
            // timeSinceLastTest and caches a copy of each list.
            Hashtable nwdata = new Hashtable();
            loopCount = interfaces.size();
            for ( i=0; i<loopCount; i++)
            {
                  double inBW = -5;
                  double outBW = -5;
                  double totalBW = -5;
                  double inMX = -5;
                  double outMX = -5;

                  double d = -5;
                  double inBytes = 0;

                  double outBytes = 0;

                  ArrayList setvalues = null;
                  ethname = (String) interfaces.get(i);
                  if ( ethname == null || ethname.trim().length() == 0)
                  {
                       continue;
                  }

                  ethname = ethname.trim();

                  Double bytesDB = (Double) htInBytes.get(ethname);
                  Double  outbytesDB = (Double) htOutBytes.get(ethname);
                  if ( bytesDB != null )
                      inBytes  = ((Double)bytesDB).doubleValue();

                  if ( outbytesDB != null )
                      outBytes = ((Double)outbytesDB).doubleValue();

                  if ( inBytes <= 0 && outBytes <= 0 )
                      continue;

                  inMX = getDiffMeasure(inBytes, (Double)prev_inBytes.get(ethname));

                  if (inMX > 0 && timeSinceLastTest > 0)
                      inMX = (inMX * BToMb) / timeSinceLastTest;

                  outMX = getDiffMeasure(outBytes, (Double)prev_outBytes.get(ethname));
                  if (outMX > 0 && timeSinceLastTest > 0)
                      outMX = (outMX * BToMb) / timeSinceLastTest;

                  Double inerrD = (Double) htInErrors.get(ethname);
                  Double  outerrD = (Double) htOutErrors.get(ethname);
                  double inErrors = -5, outErrors = -5;

                  if ( inerrD != null )
                  {
                      double inErrCount = ((Double)inerrD).doubleValue();
                      if ( inErrCount >= 0 )
                          outErrors = getDiffMeasure(inErrCount, (Double)prev_outErrors.get(ethname));
                  }

                  if ( outerrD != null )
                  {
                      double outErrCount = ((Double)outerrD).doubleValue();
                      if ( outErrCount >=0 )
                          inErrors = getDiffMeasure(outErrCount, (Double)prev_inErrors.get(ethname));
                  }

                   setvalues = new ArrayList();
                   setvalues.add (new Double (inMX));
                   setvalues.add (new Double (outMX));
                   setvalues.add (new Double (totalBW));
                   setvalues.add (new Double (inBW));
                   setvalues.add (new Double (outBW));
                   setvalues.add (new Double (outErrors));
                   setvalues.add (new Double (inErrors));

                  if (cacheTestResults)
						nwdata.put (ethname, setvalues.clone());
                  addNewMeasure (ethname, setvalues);
            }

            if (cacheTestResults)
            {
				synchronized (dsync)
				{
					lastResults = nwdata;
					lastCacheTime = System.currentTimeMillis();
				}
			}

             // Baselines are replaced only when parsing and reporting have finished; an exception
             // anywhere above leaves the previous tables in place.
             prev_outErrors = htInErrors;
             prev_inErrors = htOutErrors;
             prev_outBytes = htOutBytes;

              prev_inBytes = htInBytes;


        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    private static ArrayList myTokenizer (String input, String token)
    {
           if (input == null || input.length() == 0)
               return (new ArrayList());

           ArrayList tokens = new ArrayList();
           String tok = null;
           int pos1 = 0;
           int pos2 = input.indexOf(token);
           while (pos2 >= 0)
           {
              tok = input.substring(pos1,pos2).trim();
              tokens.add (tok);
              pos1 = pos2 + token.length();
              pos2 = input.indexOf (token, pos1);
           }

           tok = input.substring(pos1).trim();
           tokens.add (tok);

           return (tokens);
    }

    /**
     * Reads the first whitespace token of str and parses the part after its first colon, or the
     * whole token if it has none: ":3 dropped:0" gives 3 and " 12345 (12.0 KiB)" gives 12345.
     * Empty input, nothing after the colon, or an exception while parsing yields -5.
     */
    private double getValue(String str)
    {
         double d = -5;
         int index = 0;
         try
         {
             if ( str == null || str.trim().length() == 0)
                  return d;

             str = str.trim();
             StringTokenizer st = new StringTokenizer(str);
             str = st.nextToken();

             index = str.indexOf(":");
             if ( index >= 0 )
             {
                  str = str.substring(index+1);
                  if ( str == null || str.trim().length() == 0)
                  {
                      return d;
                  }
                  str = str.trim();
                  d = EgLangInfo.getDoubleValue(str);
             }
             else d = EgLangInfo.getDoubleValue(str.trim());

         }
         catch( Exception e )
         {
             e.printStackTrace();
         }

         return d;
    }

    /**
     * Returns cval minus the previous value, or -5 when there is no previous value or the counter
     * went down, as after a reset: 800 after 500 gives 300, and 500 after 800 gives -5.
     */
    private double getDiffMeasure (double cval, Double pval)
    {
       if (pval == null)
		return (-5);

       double m = cval - pval.doubleValue();

       m = (m < 0) ? -5 : m;
       return (m);
    }

}
