/*
 * Reports each voltage reading the base class parsed as its own measure, named by the reading's
 * key, after letting the base rerun the script if the shared interval has passed.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class RPiVoltStatusTest extends RPiTestBase 
{
	public RPiVoltStatusTest(String args[]) 
	{
		super(args);
		setMeasureCount(measureCount);
		isDynamicInfoTest = true;
	}
	
	@Override
	public void computeMeasures(Hashtable table) 
	{		
		// In agentless mode nothing is collected; only the dynamic-info flag is set.
		if(meAgentless) 
		{
			isDynamicInfoTest = true;
			return;
		}
		
		try 
		{
			collectMetrics();
			Hashtable hash = null;
			if(raspberryDetailsHash != null)
				hash = (Hashtable) raspberryDetailsHash.get(reportingName + ":Voltage");
			
			if(hash == null || hash.size() == 0) 
			{
				System.out.println("[" + entity + "] voltageHash is null are size zero, So return!");
				return;
			}
			
			Enumeration e = hash.keys();
			ArrayList<Double> objArr;
			String key;
			Double val;
			
			// Each key becomes one measure with a one-element value list; the order follows the
			// Hashtable enumeration.
			while(e.hasMoreElements()) 
			{
				key = (String) e.nextElement();
				val = (Double) hash.get(key);
				
				objArr = new ArrayList<Double>();
				objArr.add(val);

				addNewMeasure(key, objArr);
				objArr = null;
			}
		} 
		catch (Exception e) 
		{
			System.out.println("[" + entity + "] Exception occured while calling the computeMeasures method " + e);
		}
	}        
}
