/*
 * Reports three UDP rates per second since the last run: datagrams received (including those to
 * unknown ports), datagrams sent, and a receive-error or overflow count. executeTest parses
 * "netstat -s" output using OS-specific line labels. When netstat is unavailable on Linux, it
 * delegates to getMeasuresList, which parses the Udp values row of /proc/net/snmp. Both paths keep
 * the previous raw counters in fields, so a rate is added only from the second successful reading
 * onward. Both clear those counters after a parse failure and release the readers and process
 * before flushing result sets.
 */
import java.io.BufferedReader;
import java.util.StringTokenizer;

public class UdpTest extends EgTest
{
	/**
	 * -1 means no earlier reading; a rate is added only once the matching previous counter is
	 * non-negative.
	 */
	private long prevInDatagrams = -1;
	private long prevOutDatagrams = -1;
	private long prevOverflows = -1;
	/**
	 * Column positions of the three measures within the one result row.
	 */
	private int inDatagramsRateIndex = 0;
	private int outDatagramsRateIndex = 1;
	private int overflowRateIndex = 2;
	private String index;
	private long inDatagrams;
	private long outDatagrams;
	private long overflows;

    public static void main(String argv[])
    {
		new UdpTest (argv).executeTest ();;
    }

	public UdpTest(String argv[])
	{
		super( argv ) ;
		// "-host name" as the first two arguments selects the target host; otherwise the local
		// host name is used.
		if (argv.length >= 2 && argv[0].equalsIgnoreCase("-host"))
			targetHost = new String(argv[1]);
		else 
			targetHost = getHostName();

		// One row key shared by all three measures.
		index = new String (siteName + siteAndInfoSeparator + infoFieldSeparator);
		numOutputFields = 3;
  	}

  	@Override
  	public boolean executeTest()
  	{
		initTest();
		if (!EgMainAgent.isNetStatExistsOnLinux)
			return getMeasuresList("cat /proc/net/snmp");
		
		String netStatCommand = new String("netstat -s -u");
		String inDatagramsField = "packets received";
		String noPortsField = "packets to unknown port received";
		String outDatagramsField = "packets sent";
		String fullQueueField = "packet receive errors";

		// FreeBSD and OSF/1 label the lines differently; OSF/1 keeps the default received and sent
		// labels.
		if (EgAgentCommon.isFreeBsd)
		{
			netStatCommand = "netstat -s -p udp";
			inDatagramsField = "datagrams received";
			outDatagramsField = "datagrams output";
			noPortsField = "dropped due to no socket";
			fullQueueField = "dropped due to full socket buffers";
		}
		else if (EgAgentCommon.isOsf1)
		{
			netStatCommand = "/usr/sbin/netstat -s -p udp";
			fullQueueField = "full sockets";
			noPortsField = "for no port";
		}

		// Reset every run so each counter comes only from the first line that matches its label.
		inDatagrams = -1;
		outDatagrams = -1;
		overflows = -1;
		BufferedReader inputReaders[];
		if ( (inputReaders=executeProgram(netStatCommand)) != null && inputReaders[1] != null )
		{
			try
			{
				String str;
				while((str=inputReaders[1].readLine()) != null)
				{
					long InDatagrams = getValue(str, inDatagramsField);
					long inReceivedVal = InDatagrams;
					// Right after the received line, the next line must be the no-port line, and
					// the two are added: 1000 received plus 20 to unknown ports gives 1020. With a
					// previous 920 and 50 seconds elapsed, the rate is 2.0. str now holds that
					// next line, so the sent and overflow checks below see it rather than the
					// received line; a null next line ends in the catch.
					if (InDatagrams != -1 && inDatagrams == -1)
					{
						long noPortsVal= -1;
						str = inputReaders[1].readLine();
						noPortsVal = getValue(str, noPortsField);
						if (noPortsVal != -1)
						{
							inDatagrams = inReceivedVal + noPortsVal;
							double val = -1;
							// A non-positive interval, or a counter that went down, gives -1.
							if (timeSinceLastTest <= 0) val = -1.0;
							else
							{
								val = ((double)(inDatagrams - prevInDatagrams)) / timeSinceLastTest;
								if (val < 0.0) val = -1.0;
							}
							// The first reading only records the baseline.
							if (prevInDatagrams >= 0)
								addValueToResultSet(index, inDatagramsRateIndex, val);
							prevInDatagrams = inDatagrams;
						}
					}

					long outDatagramsVal = getValue(str, outDatagramsField);
					if (outDatagramsVal != -1 && outDatagrams == -1)
					{
						double val;
						outDatagrams = outDatagramsVal;
						if (timeSinceLastTest <= 0)
						{
							val = -1.0;
						}
						else
						{
							val = ((double)(outDatagrams - prevOutDatagrams)) / timeSinceLastTest;
							if (val < 0)
								val = -1.0;
						}
						if (prevOutDatagrams >= 0)
							addValueToResultSet(index, outDatagramsRateIndex, val);
						prevOutDatagrams = outDatagrams;
					}

					long overflowsVal = getValue(str, fullQueueField);
					if (overflowsVal != -1 && overflows == -1)
					{
						overflows = overflowsVal;
						double val;
						if (timeSinceLastTest <= 0)
							val = -1;
						else{
							val = ((double)(overflows - prevOverflows))/ timeSinceLastTest;
							if (val < 0)
								val = -1;
						}
						if (prevOverflows >= 0)
							addValueToResultSet(index, overflowRateIndex, val);
						prevOverflows = overflows;
					}
				}
			}
			catch(Exception ex)
			{
				// Any read or parse failure clears all baselines, so the next run starts again
				// without rates.
				prevInDatagrams = -1;
				prevOutDatagrams = -1;
				prevOverflows = -1;
			}
			closeReader(inputReaders[1]);
			closeReader(inputReaders[2]);
			if (process != null) destroy(process);

			updateAllResultSets();	
			return true;
		}
		else
		{
			if (inputReaders != null)
			{
				closeReader(inputReaders[1]);
				closeReader(inputReaders[2]);
			}
			if (process != null) destroy(process);

			errorMsg = new String("netstat exception ");
			updateAllResultSets();
			return false;
		}
    }

	/**
	 * A line containing the label yields its first whitespace token as a long, e.g. "  512 packets
	 * sent" gives 512; other lines give -1. A non-numeric first token throws NumberFormatException
	 * to the caller's catch.
	 */
	private long getValue(String str,String field)
	{
		long value = -1;
		if (str.indexOf(field) != -1)
		{
			StringTokenizer st = new StringTokenizer(str);
			if (st.countTokens() != 0)
				value = Long.parseLong(st.nextToken().trim());
		}
		return value;
    }

    public boolean getMeasuresList(String scriptCommand)
    {
      int c = 0;
	  String buf;
      BufferedReader fR[];
      if((fR = executeProgram(scriptCommand)) != null && fR[1] != null)
      {
		try
		{
			while((buf = fR[1].readLine()) != null)
			{
				buf = buf.trim();
				// The "Udp:" line that holds column names is skipped; only the values row is
				// parsed.
				if(buf.indexOf("Udp:") >= 0 && buf.indexOf("InDatagrams") < 0)
				{
					StringTokenizer sT = new StringTokenizer(buf);
					if(sT.countTokens() >= 5)
					{
						// Fixed columns: label, InDatagrams, NoPorts, InErrors, OutDatagrams.
						sT.nextToken();
				        String InDatagramsVal = sT.nextToken();
						String NoPortsVal = sT.nextToken();
						String InErrorsVal = sT.nextToken();
				        String OutDatagramsVal = sT.nextToken();

						// Example: "Udp: 1000 20 5 800" gives 1020 received, 800 sent and 5
						// overflows, the overflows taken from InErrors.
						inDatagrams = Long.parseLong(InDatagramsVal) + Long.parseLong(NoPortsVal);
						// Only positive counters are used; a zero counter skips its rate and keeps
						// the old baseline. The rate shown as unavailable here is -5, not the -1
						// used by executeTest.
						if (inDatagrams > 0)
						{
							Double val;
							if (timeSinceLastTest <= 0)
								val = new Double(-5);
							else
							{
								val = new Double(((double)(inDatagrams - prevInDatagrams)) / timeSinceLastTest);
								if (val.doubleValue() < 0)
									val = new Double(-5);
							}
							if (prevInDatagrams >= 0)
								addValueToResultSet(index,inDatagramsRateIndex,val.doubleValue());
							prevInDatagrams = inDatagrams;
						}

						outDatagrams = Long.parseLong(OutDatagramsVal);
						if (outDatagrams > 0)
						{
							Double val;
							if (timeSinceLastTest <= 0)
								val = new Double(-5);
							else
							{
								val = new Double(((double)(outDatagrams - prevOutDatagrams))/ timeSinceLastTest);
								if (val.doubleValue() < 0)
									val = new Double(-5);
							}
							if (prevOutDatagrams >= 0)
								addValueToResultSet(index,outDatagramsRateIndex,val.doubleValue());
							prevOutDatagrams = outDatagrams;
						}
						overflows = Long.parseLong(InErrorsVal);
						if (overflows > 0)
						{
							Double val;
							if (timeSinceLastTest <= 0)
								val = new Double(-5);
							else
							{
								val = new Double(((double)(overflows - prevOverflows))/ timeSinceLastTest);
								if (val.doubleValue() < 0)
									val = new Double(-5);
							}
							if (prevOverflows >= 0)
								addValueToResultSet(index,overflowRateIndex,val.doubleValue());
							prevOverflows = overflows;
						}
					}
				}
			}
		}
		catch(Exception exp)
		{
			prevInDatagrams = -1;
			prevOutDatagrams = -1;
			prevOverflows = -1;
		}
		closeReader(fR[1]);
		closeReader(fR[2]);
		if (process != null) destroy(process);

		boolean success = new Boolean("true").booleanValue();
		updateAllResultSets();
		return(success);
      }
      else
      {
		if (fR != null)
		{
			closeReader(fR[1]);
			closeReader(fR[2]);
		}
		if (process != null) destroy(process);

		errorMsg = new String("/proc/net/snmp exception ");
		updateAllResultSets();
		return(false);
      }
    }
}
