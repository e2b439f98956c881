/*
 * Reports per-interval changes in BIND zone maintenance counters. computeMeasures parses the "Zone
 * Maintenance Statistics" lines into h_curr_output, a flat table from counter description to
 * value. It keeps the first sample only as the baseline in h_prev_output. On later calls,
 * addmeasure subtracts the stored sample and sends one row of seven deltas to addNewMeasure, and
 * the current sample is then rolled forward.
 */
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class BindZoneStatsTest extends BindDNSBase
{
	Hashtable h_curr_output = new Hashtable();
    
    Hashtable h_prev_output = new Hashtable();
    
    /**
     * Set to false once the baseline sample is stored.
     */
    boolean firstTime = true;
	
	public BindZoneStatsTest(String args[]){

		super(args);

		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable logInfo)
	{
        try
        {    
            // Emptied each call so that descriptions missing from this sample do not linger from
            // the last one.
            h_curr_output = new Hashtable();
            
            Hashtable measures = this.getMeasures();
            
            if(measures != null && measures.size() > 0)
            {
            }
            else
            {
            	System.err.println(new Date() +":" + reportingName +":[BindZoneStatsTest] query output is null hence returning...");
            	return;
            }
            
            fillValue((ArrayList) measures.get("Zone Maintenance Statistics"));
			
            // the first sample only serves as the baseline for the deltas
            if(firstTime)
            {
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
			// Skips rolling the sample forward, so the next deltas span back to the older
			// h_prev_output.
			System.err.println(new Date() +":" + reportingName +":[BindZoneStatsTest] Error occured");
			
			return;
		}
	}
	
	/**
	 * Builds a single row rather than one per key. Each slot starts at -5 and is replaced only
	 * when a description in the current sample matches its name exactly, ignoring case.
	 */
	private void addmeasure()
	{
		if(h_curr_output == null || h_prev_output == null || h_prev_output.size() <= 0 || h_curr_output.size() <= 0)
			return;
			
		Double zoneStats1 = new Double(-5D);
        Double zoneStats2 = new Double(-5D);
        Double zoneStats3 = new Double(-5D);
        Double zoneStats4 = new Double(-5D);
        Double zoneStats5 = new Double(-5D);
        Double zoneStats6 = new Double(-5D);
        Double zoneStats7 = new Double(-5D);
        
            for(Enumeration enum1 = h_curr_output.keys(); enum1.hasMoreElements();)
            {
                String str1 = (String)enum1.nextElement();
                
                if(str1 == null)
                	continue;
                
				double d = ((Double) h_curr_output.get(str1)).doubleValue();
			
				double d1 = 0.0;
			
				// A counter absent before is compared with 0. For example, "transfer requests
				// failed" at 3 with no earlier value gives 3, and 12 after 9 also gives 3.
				if(h_prev_output.containsKey(str1))
					d1 = ((Double) h_prev_output.get(str1)).doubleValue();
					
				if(str1.equalsIgnoreCase("IPv4 notifies sent"))
					zoneStats1 = new Double(d - d1);
				else if(str1.equalsIgnoreCase("IPv6 notifies sent"))
					zoneStats2 = new Double(d - d1);
				else if(str1.equalsIgnoreCase("IPv4 notifies received"))
					zoneStats3 = new Double(d - d1);
				else if(str1.equalsIgnoreCase("IPv6 notifies received"))
					zoneStats4 = new Double(d - d1);
				else if(str1.equalsIgnoreCase("transfer requests succeeded"))
					zoneStats5 = new Double(d - d1);
				else if(str1.equalsIgnoreCase("transfer requests failed"))
					zoneStats6 = new Double(d - d1);
				else if(str1.equalsIgnoreCase("notifies rejected"))
					zoneStats7 = new Double(d - d1);
					

			}

            // The order is IPv4 then IPv6 notifies sent, IPv4 then IPv6 notifies received,
            // transfers succeeded, transfers failed, then notifies rejected.
            ArrayList a = new ArrayList();
    		a.add(zoneStats1);
    		a.add(zoneStats2);
    		a.add(zoneStats3);
    		a.add(zoneStats4);
    		a.add(zoneStats5);
    		a.add(zoneStats6);
    		a.add(zoneStats7);
    		addNewMeasure(a);
    }
	
	private void fillValue(ArrayList zoneMainStats)
	{
    	if(zoneMainStats == null || zoneMainStats.size() <= 0)
    		return;

		String st = "";
		String st1 = "";
		String s4 = "";

		for(int k = 0; k<zoneMainStats.size(); k++)
		{
			String txt = ((String)zoneMainStats.get(k)).trim();
			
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
			   d = Double.parseDouble(st);
			}
			catch(Exception ex) {
				System.err.println(new Date() + ":" + reportingName +":[BindZoneStatsTest] error in parsing");
			}

			// The description, rejoined with single spaces, is the key, so a repeated description
			// keeps its last value; an unparsable value is stored as 0.
			h_curr_output.put(st1, new Double(d));
		}
	}
}
