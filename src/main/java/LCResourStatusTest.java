import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Reports the status of each cluster resource: 100 when started,
 * 0 when stopped and -5 otherwise.
 */
public class LCResourStatusTest  extends LClusterBase{
	public Hashtable resourceDD = new Hashtable();
	/**
	 * Create this Test object with the given arguments.
	 * 
	 * @param tokens The parameters for the test
	 **/
	public LCResourStatusTest(String[] tokens) {

		super(tokens);

		setMeasureCount(measureCount);
		//measures are created dynamically per resource
		isNewDynamicInfoTest = true;
	}
	
	/**
	 * Releases the resource details collected during the current cycle.
	 */
	@Override
	public void freeTest() {
		resourceDD = new Hashtable();
	}

	/**
	 * Collects the resource details and adds one status measure per resource.
	*/
	@Override
	public void computeMeasures(Hashtable mapPropsAliasAndValue) {
		try{
			collectMetrics();
			// Cleared before collection so that resources from an earlier cycle do not remain for
			// the diagnosis lookup.
			resourceDD = new Hashtable();
			Hashtable resourceHash = null;
			// Resource details are stored under reportingName plus ":DetailResources"; each key is
			// a resource name and each value is its detail list.
			if(clusterOverViewHash != null && clusterOverViewHash.containsKey(reportingName+":DetailResources")) {
				resourceHash = (Hashtable)clusterOverViewHash.get(reportingName+":DetailResources");
			}
			if(resourceHash == null || resourceHash.size() == 0) {
				if(isDebugOn) {
					System.out.println("["+entity+"] reportingName "+reportingName+" "+"resourceHash is null or size is zero. So return!");
				}
				return;
			}
			
			Enumeration<String> keys = resourceHash.keys();
			while(keys.hasMoreElements()) {
				double resStatus = -5;
				String res = keys.nextElement();
				ArrayList<String> resList = (ArrayList<String>)resourceHash.get(res);
				// At least seven entries are needed: index 0 is the status and indexes 1 to 6 are
				// read by LCResourStatusTest_DD. Shorter lists get neither a measure nor diagnosis
				// data.
				if(resList == null || resList.size() < 7) {
					continue;
				}
				String status = resList.get(0);
				// A null or blank status keeps -5 without logging anything.
				if(status != null && status.trim().length() > 0) {
					if(status.equalsIgnoreCase("Started")) {
						resStatus = 100;
					}else if(status.equalsIgnoreCase("Stopped")) {
						resStatus = 0;
					}else {
						// Logged on every cycle, not only when debug is on.
						System.out.println("["+entity+"] reportingName "+reportingName+" "+"unknown resource status: "+status);
						resStatus = -5;
					}
				}
				// Stored under the same key used as the measure name, so the diagnosis class can
				// find it after stripping the '+'.
				resourceDD.put(res, resList);
				ArrayList<Double> val = new ArrayList();
				val.add(new Double(resStatus));
				addNewMeasure(res,val);
			}
		}
		catch(Exception e) {
			// An exception stops the loop, and measures added before it remain.
			System.out.println("["+entity+"] reportingName "+reportingName+" "+"Exception occured while calling the computeMeasures method "+e);
			String logMsg = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR",entity,logMsg);
			e.printStackTrace();
		}
	}
}
