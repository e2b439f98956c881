/*
 * Feeds addLine every trimmed, non-empty line held for one target host in a VmkwarningLogTest's
 * h_patternsAL, a table of lists of line lists, then calls uploadResults. It stops with nothing
 * added if the table is null or empty, lacks the host, or maps it to null.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class VmkwarningLogTest_DD extends EgTest_DD {

	/**
	 * Result of the latest uploadResults call; false until one has returned.
	 */
	boolean uploadStatus = false;

	public VmkwarningLogTest_DD(String parserName) {
		super(parserName);

	}

	/*
	 * Adds the matched log lines stored for the target host and uploads them.
	 */
	public void Num_messages_dd(String hostName, String owner,
			String applName, String applVersion, String swType,
			String appRegion, String targetHost, String agentVersion,
			String agentType, String ddAttemptName, EgTest eg) {

		// Any EgTest other than a VmkwarningLogTest throws ClassCastException here, outside the
		// try.
		VmkwarningLogTest mt = (VmkwarningLogTest) eg;

		Hashtable h_patternsAL = mt.h_patternsAL;
		if (h_patternsAL == null || h_patternsAL.size() == 0) {
			return;
		}

		if (!mt.h_patternsAL.containsKey(targetHost))
			return;
		
		ArrayList outerAL = (ArrayList) mt.h_patternsAL.get(targetHost);
		if (outerAL == null) {
			return;
		}

		for (int k = 0, sz = outerAL.size(); k < sz; k++) {
			ArrayList innerAL = (ArrayList) outerAL.get(k);
			if (innerAL == null) {
				continue;
			}
			for (int n = 0, szz = innerAL.size(); n < szz; n++) {
				String line = (String) innerAL.get(n);
				line = line.trim();
				if (line.length() <= 0)
					continue;
				addLine(line);
			}
		}
		try {
			uploadStatus = uploadResults(hostName, owner, applVersion,
					swType, appRegion, targetHost, agentVersion,
					agentType, ddAttemptName);

			if (!uploadStatus)
				return;

		} catch (Exception eL) {
			eL.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
		}

	}
}
