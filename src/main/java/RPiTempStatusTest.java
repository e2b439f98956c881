/*
 * Reports the single temperature Double read after collectMetrics() from raspberryDetailsHash
 * under reportingName + ":Temperature", as one measure with no instance name.
 */
import java.util.ArrayList;
import java.util.Hashtable;

class RPiTempStatusTest extends RPiTestBase {

	public RPiTempStatusTest(String args[]) {
		
		super(args);
		
		setMeasureCount(measureCount);
		isDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable theHash) {
		
		// In agentless mode nothing is collected or reported.
		if (meAgentless) {
			isDynamicInfoTest = true;
			return;
		}
		
		try{
			
			collectMetrics();
			
			Double temp = null;
			
			if(raspberryDetailsHash != null)
				temp = (Double) raspberryDetailsHash.get(reportingName + ":Temperature");
			
			// A missing temperature reports nothing for this run.
			if(temp == null)
				return;
			
			ArrayList measureList = new ArrayList();
			
			measureList.add(temp);
			addNewMeasure(measureList);
			
		}catch(Exception ex){
			System.out.println("[" + entity + "] Exception occured while calling the computeMeasures method " + ex);
		}
	}
}
