import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Reports one measure per daemon. Each line has the form "name: active/enabled", and each measure
 * holds two values, active then enabled, each either 100 or 0.
 */
class LCDaemonStatusTest extends LClusterBase {
	public LCDaemonStatusTest(String argstr[]) {
        super(argstr);
        setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable cachedTestData) {
		try {
			collectMetrics();

			// Read Daemon status lines from clusterOverViewHash
			ArrayList daemonLinesList = null;
			if (clusterOverViewHash != null && clusterOverViewHash.containsKey(reportingName+":DaemonStatus")) {
				daemonLinesList = (ArrayList)clusterOverViewHash.get(reportingName+":DaemonStatus");
			}

			// If daemonLinesList is null or size is zero, print debug message and return
			if (daemonLinesList == null || daemonLinesList.size() == 0) {
				if (isDebugOn) {
					System.out.println("["+entity+"] reportingName "+reportingName+" daemonLinesList is null or size is zero. So return!");
				}
				return;
			}

			int size = daemonLinesList.size();

			double vActive = -5;
			double vEnabled = -5;
			for (int i=0; i < size; i++) {
				String daemonLine = (String)daemonLinesList.get(i);

				// If line is not available (or empty), continue
				if (daemonLine == null || daemonLine.trim().length() == 0 || daemonLine.indexOf(":") <= 0 || daemonLine.indexOf("/") <= 0) continue;

				daemonLine = daemonLine.trim();

				// Both indexes are above 0 because of the filter above. The name can still trim to
				// empty, which the check below handles.
				int index = daemonLine.indexOf(":");
				int index2 = daemonLine.indexOf("/");

				String daemon = daemonLine.substring(0, index).trim();

				// If daemon is not available (or empty), continue
				if (daemon == null || daemon.length() == 0) continue;

				vActive = -5;
				vEnabled = -5;

				// A line must have ':' before '/'. Otherwise this substring throws and the catch
				// ends processing of the remaining lines. Example: "sshd: active/enabled" gives
				// 100, 100.
				String activeStatus = daemonLine.substring(index+1, index2).trim();
				String enabledStatus = daemonLine.substring(index2+1).trim();

				// Assign vActive based on the value of active status
				if (activeStatus.equalsIgnoreCase("active")) {
					vActive = 100;
				} else {
					vActive = 0;
				}

				// Assign vEnabled based on the value of enabled status
				if (enabledStatus.equalsIgnoreCase("enabled")) {
					vEnabled = 100;
				} else {
					vEnabled = 0;
				}

				ArrayList listV = new ArrayList();
				listV.add(new Double(vActive));
				listV.add(new Double(vEnabled));

				addNewMeasure(daemon, listV);
			}	
		} catch (Exception e) {
			System.out.println("["+entity+"] reportingName "+reportingName+" Exception occured while calling the computeMeasures method "+e);
			String reason = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR", entity, reason);
			e.printStackTrace();
		}
	}
}
