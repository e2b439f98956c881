/*
 * Reports one clock frequency measure per clock name, read after collectMetrics() from
 * raspberryDetailsHash under reportingName + ":Clocks" as a Hashtable of name to Double.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class RPiClockFreqTest extends RPiTestBase {

	public RPiClockFreqTest(String args[]) {
		
		super(args);
		
		setMeasureCount(measureCount);

		isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable theHash) {
		
		// In agentless mode nothing is collected or reported.
		if (meAgentless) {
			isNewDynamicInfoTest = true;
			return;
		}
		
		try{
			
			collectMetrics();
			
			Hashtable clocksFreqHash = null;
			
			if(raspberryDetailsHash != null)
				clocksFreqHash = (Hashtable) raspberryDetailsHash.get(reportingName + ":Clocks");
			
			if(clocksFreqHash == null || clocksFreqHash.size() == 0){
				System.out.println("[" + entity + "] clocksFreqHash is null are size zero, So return!");
				return;
			}
			
			// Each key becomes its own measure instance holding the single frequency value; a
			// missing or empty table ends the call with only a console message.
			for(Enumeration<String> e = clocksFreqHash.keys(); e.hasMoreElements();){
				
				String key  = e.nextElement();
				Double freq = (Double) clocksFreqHash.get(key);
				
				ArrayList measureList = new ArrayList();
				
				measureList.add(freq);
				addNewMeasure(key, measureList);
			}
			
		}catch(Exception ex){
			System.out.println("[" + entity + "] Exception occured while calling the computeMeasures method " + ex);
		}
	}
}
