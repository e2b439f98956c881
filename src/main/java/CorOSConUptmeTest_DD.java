/*
 * Supplies the restart detail row for one container. It looks up the line CorOSConUptmeTest stored
 * in ddHash under the attribute's name, adds it when present, and then uploads the results whether
 * or not a line was added.
 */
import java.util.Hashtable;

public class CorOSConUptmeTest_DD extends EgTest_DD {

	boolean uploadStatus = false;
	private CorOSConUptmeTest obj = null;

	public CorOSConUptmeTest_DD(String arrayName) {
		super(arrayName);
	}


	public void cont_reboot_dd(String logFileName, String groupName,
			String commonNamesDD, String testNameIn, String instanceName,
			String measureSetName, String attributeName, String header, String filter1, String filter2,
			EgTest egTestObj) {
		try {
			obj = (CorOSConUptmeTest) egTestObj;
			Hashtable ddHash = null;
			ddHash = obj.ddHash;
			int ddSize = 0;
			if (ddHash != null)
				ddSize = ddHash.size();
			if (ddHash != null && ddSize > 0) {
				String rawNameAtt = attributeName;
				// A leading "+" is dropped so the name matches the container-name keys of ddHash.
				if (attributeName.startsWith("+"))
					rawNameAtt = attributeName.substring(1,attributeName.length());
				String rawName = rawNameAtt;
				String val = (String) ddHash.get(rawName);
				if (val != null) {
					addLine(val);
				}
			}
		} catch (Exception exec1) {
			logToErrorFile("Error"," CorOSConUptmeTest_DD "+ exec1.toString());
			exec1.printStackTrace();
		}

		// Runs even when the lookup failed or the cast threw, both of which are logged above.
		try {
			this.uploadStatus = uploadResults(logFileName, groupName,
					testNameIn, instanceName, measureSetName,
					attributeName, header, filter1, filter2);
			if (uploadStatus){
			}
		} catch (Exception e) {
			e.printStackTrace();
			logToErrorFile("Error",
					"Exception while uploading CorOSConUptmeTest_DD");
		}

	}
}
