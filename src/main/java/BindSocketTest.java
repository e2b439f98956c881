/*
 * Turns BIND socket I/O counter lines into per-interval deltas. Each computeMeasures call parses
 * the "Socket I/O Statistics" lines from getMeasures into h_curr_output. That result is a table of
 * two inner tables keyed "IPv4" and "IPv6", each mapping a counter description to its value. The
 * first call only stores this sample as h_prev_output. Later calls let addmeasure subtract the
 * previous sample from the current one and report ten deltas per address family through
 * addNewMeasure, then roll the current sample into h_prev_output.
 */
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class BindSocketTest extends BindDNSBase
{
	/**
	 * Rebuilt on every computeMeasures call; maps a family key to a table of description-to-Double
	 * counters.
	 */
	Hashtable h_curr_output = new Hashtable();
    
    Hashtable h_prev_output = new Hashtable();
    
    /**
     * Cleared after the first sample, so deltas are only reported from the second call on.
     */
    boolean firstTime = true;
	
	public BindSocketTest(String args[]){

		super(args);

		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable logInfo)
	{
		try
		{
            // A fresh table per call keeps counters from the last sample out of this one;
            // fillValue writes into it.
            h_curr_output = new Hashtable();
            
            Hashtable measures = this.getMeasures();
            
            if(measures != null && measures.size() > 0)
            {
            }
            else
            {
            	System.err.println(new Date() +":" + reportingName +":[BindSocketTest] query output is null hence returning...");
            	return;
            }
            
            fillValue((ArrayList) measures.get("Socket I/O Statistics"));
			
            // the first sample only serves as the baseline for the deltas
            if(firstTime)
            {
            	// Hashtable.clone copies only the outer table, which is enough because fillValue
            	// puts new inner tables in each call.
            	if(h_curr_output != null)
            		h_prev_output = (Hashtable) h_curr_output.clone();
            	else
            		h_prev_output = new Hashtable();
            	firstTime = false;
            	return;
            }
            addmeasure();
            
            if(h_curr_output != null)
        		h_prev_output = (Hashtable) h_curr_output.clone();
        	else
        		h_prev_output = new Hashtable();
    	}
    	catch(Exception ex)
		{
			// Failing here skips the roll at the end, so the next call's deltas are measured
			// against the older h_prev_output.
			System.err.println(new Date() +":" + reportingName +":[BindSocketTest] Error occured");
			
			return;
		}
	}
	
	/**
	 * Emits one row per family key in h_curr_output, each with ten deltas in a fixed order: UDP
	 * opened, closed, bind failures and connections established, then TCP opened, closed, connect
	 * failures, connections established, send errors and recv errors.
	 */
	private void addmeasure()
	{
		if(h_curr_output == null || h_prev_output == null || h_prev_output.size() <= 0 || h_curr_output.size() <= 0)
        	return;
		
        for(Enumeration enum1 = h_curr_output.keys(); enum1.hasMoreElements();)
        {
        	Double double1 = new Double(-5D);
        	Double double2 = new Double(-5D);
        	Double double3 = new Double(-5D);
        	Double double4 = new Double(-5D);
        	Double double5 = new Double(-5D);
        	Double double6 = new Double(-5D);
        	Double double7 = new Double(-5D);
        	Double double8 = new Double(-5D);
        	Double double9 = new Double(-5D);
        	Double double10 = new Double(-5D);
        	
            String s4 = (String)enum1.nextElement();

			if(s4 == null)
				continue;
	            
			Hashtable h = (Hashtable) h_curr_output.get(s4);
			
			Hashtable hthatLookupIsTo = null;
			
			// A family absent from the previous sample leaves every delta for it at -5.
			if(h_prev_output.containsKey(s4))
			{
				hthatLookupIsTo = (Hashtable) h_prev_output.get(s4);
			}

			// without both samples the measures stay at -5
			if(h != null && hthatLookupIsTo != null && hthatLookupIsTo.size() > 0 && h.size() > 0)
			{
				for(Enumeration enum2 = h.keys(); enum2.hasMoreElements();)
				{
					String s5 = (String)enum2.nextElement();
					
					if(s5 == null)
						continue;
						
					double currentValue = ((Double) h.get(s5)).doubleValue();

					double prevValue = 0.0;
					
					// A counter new since the last sample is taken against 0, so its delta is its
					// full current value; for example, 7 gives 7.
					if(hthatLookupIsTo.containsKey(s5))
					{
						prevValue = ((Double) hthatLookupIsTo.get(s5)).doubleValue();
					}
					
					String s6 = s5.toLowerCase();
					
					// Matching is by substring on the lowercased description. For example, "IPv4
					// UDP sockets opened" at 120 after 100 yields double1 = 20. Lines that match
					// no branch are ignored.
					if(s6.indexOf("udp") >= 0 && s6.indexOf("sockets opened") >= 0)
						double1 = new Double(currentValue - prevValue);
					else if(s6.indexOf("udp") >= 0 && s6.indexOf("sockets closed") >= 0)
						double2 = new Double(currentValue - prevValue);
					else if(s6.indexOf("udp") >= 0 && s6.indexOf("socket bind failures") >= 0)
						double3 = new Double(currentValue - prevValue);
					else if(s6.indexOf("udp") >= 0 && s6.indexOf("connections established") >= 0)
						double4 = new Double(currentValue - prevValue);
					else if(s6.indexOf("tcp") >= 0 && s6.indexOf("sockets opened") >= 0)
						double5 = new Double(currentValue - prevValue);
					else if(s6.indexOf("tcp") >= 0 && s6.indexOf("sockets closed") >= 0)
						double6 = new Double(currentValue - prevValue);
					else if(s6.indexOf("tcp") >= 0 && s6.indexOf("socket connect failures") >= 0)
						double7 = new Double(currentValue - prevValue);
					else if(s6.indexOf("tcp") >= 0 && s6.indexOf("connections established") >= 0)
						double8 = new Double(currentValue - prevValue);
					else if(s6.indexOf("tcp") >= 0 && s6.indexOf("send errors") >= 0)
						double9 = new Double(currentValue - prevValue);
					else if(s6.indexOf("tcp") >= 0 && s6.indexOf("recv errors") >= 0)
						double10 = new Double(currentValue - prevValue);
					
				}
			}

			ArrayList a = new ArrayList();
    		a.add(double1);
    		a.add(double2);
    		a.add(double3);
    		a.add(double4);
    		a.add(double5);
    		a.add(double6);
    		a.add(double7);
    		a.add(double8);
    		a.add(double9);
    		a.add(double10);
    		// The family key, "IPv4" or "IPv6", names the row.
    		addNewMeasure(s4, a);
        }
    }
	
	private void fillValue(ArrayList socketStats)
	{
    	if(socketStats == null || socketStats.size() <= 0)
    		return;

		String st = "";
		String st1 = "";
		String s4 = "";
		
		Hashtable h4 = new Hashtable();
		Hashtable h6 = new Hashtable();

		// Lines whose description mentions neither ipv4 nor ipv6 are dropped. The description,
		// joined back with single spaces, becomes the key.
		for(int k = 0; k<socketStats.size(); k++)
		{
			String txt = ((String)socketStats.get(k)).trim();
			
			// each line is "<value> <description>"
			StringTokenizer localStringTokenizer = new StringTokenizer(txt, " ");
			
			if (localStringTokenizer.countTokens() >= 2)
			{
				st = localStringTokenizer.nextToken();
				
				st1 = localStringTokenizer.nextToken();
				
				while(localStringTokenizer.hasMoreTokens())
				{
					st1 = st1 + " " + localStringTokenizer.nextToken();
				}
			}
			
			double d = 0D;
			try {
			   // An unparsable value is logged and stored as 0.
			   d = Double.parseDouble(st);
			}
			catch(Exception ex) {
				System.err.println(new Date() + ":" + reportingName +":[BindSocketTest]  BindSocketTest:error in parsing");
			}

			String desc = "";
			
			if(st1.toLowerCase().indexOf("ipv4") >= 0)
			{
				h4.put(st1, new Double(d));
			}
			else if(st1.toLowerCase().indexOf("ipv6") >= 0)
			{
				h6.put(st1, new Double(d));
			}
		}
		
		h_curr_output.put("IPv4", h4);
		h_curr_output.put("IPv6", h6);
	}
}
