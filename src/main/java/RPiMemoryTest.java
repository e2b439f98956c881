/*
 * Reports one memory measure per key, read after collectMetrics() from raspberryDetailsHash under
 * reportingName + ":Memory" as a Hashtable of name to Double.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class RPiMemoryTest extends RPiTestBase {

	public RPiMemoryTest(String args[]) {
		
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
			
			Hashtable memoryHash = null;
			
			if(raspberryDetailsHash != null)
				memoryHash = (Hashtable) raspberryDetailsHash.get(reportingName + ":Memory");
			
			if(memoryHash == null || memoryHash.size() == 0){
				System.out.println("[" + entity + "] memoryHash is null are size zero, So return!");
				return;
			}
			
			// Each key becomes its own measure instance with one value; a missing or empty table
			// ends the call with only a console message.
			for(Enumeration<String> e = memoryHash.keys(); e.hasMoreElements();){
				
				String key = e.nextElement();
				Double val = (Double) memoryHash.get(key);
				
				ArrayList measureList = new ArrayList();
				
				measureList.add(val);
				addNewMeasure(key, measureList);
			}
			
		}catch(Exception ex){
			System.out.println("[" + entity + "] Exception occured while calling the computeMeasures method " + ex);
		}
	}
}
