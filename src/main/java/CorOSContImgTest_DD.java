/*
 * Builds detail rows for the two image tables filled by CorOSContImgTest, with one handler for
 * images that have containers and one for images without. Each handler turns its table into rows
 * sorted by size, largest first, adds them, then uploads. An empty table returns before any
 * upload.
 */
import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class CorOSContImgTest_DD extends EgTest_DD {

	boolean uploadStatus = false;

	public CorOSContImgTest_DD(String arrayName) {
		super(arrayName);
	}

	

	public void image_container_dd(String logFileName, String groupName,
			String commonNamesDD, String testNameIn, String instanceName,
			String measureSetName, String attributeName, String header, String filter1, String filter2,
			EgTest egTestObj) {

		try {
			CorOSContImgTest obj = (CorOSContImgTest) egTestObj;
			Hashtable image_table = obj.image_table;
			if (image_table == null || image_table.size() == 0) {
				return;
			}
			ArrayList<?> img_array = sorting(image_table);
			if (img_array != null) {
				for (int i = 0; i < img_array.size(); i++) {
					addLine((String) img_array.get(i));
				}
			}
		} catch (Exception exception) {
			logToErrorFile("Error",EgInstallInfo.getStackTraceAsString(exception));
		}

		// Reached after a logged row-building error as well, but not after the empty-table return.
		try {

			this.uploadStatus = uploadResults(logFileName, groupName,
					testNameIn, instanceName, measureSetName,
					attributeName, header, filter1, filter2);
			if (uploadStatus) {
			}
		} catch (Exception e) {
			logToErrorFile("Error",
					"Exception while uploading CorOSContImgTest_DD");
		}
	}

	public void image_not_container_dd(String logFileName, String groupName,
			String commonNamesDD, String testNameIn, String instanceName,
			String measureSetName, String attributeName, String header, String filter1, String filter2,
			EgTest egTestObj) {
		try {
			CorOSContImgTest obj = (CorOSContImgTest) egTestObj;
			Hashtable img_not_table = obj.img_not_table;
			if (img_not_table == null || img_not_table.size() == 0) {
				return;
			}
			ArrayList<?> img_not_array = sorting(img_not_table);
			if (img_not_array != null) {
				for (int i = 0; i < img_not_array.size(); i++) {
					addLine((String) img_not_array.get(i));
				}
			}
		} catch (Exception exception) {
			logToErrorFile("Error",EgInstallInfo.getStackTraceAsString(exception));
		}

		try {
			this.uploadStatus = uploadResults(logFileName, groupName,
					testNameIn, instanceName, measureSetName,
					attributeName, header, filter1, filter2);
			if (uploadStatus) {
			}
		} catch (Exception e) {
			logToErrorFile("Error",
					"Exception while uploading CorOSContImgTest_DD");
		}

	}

	/**
	 * Turns each value into a row "name sep firstField sep thirdField sep size". The first field
	 * is the image id and the third is the container list when present, else "-". Tokens split on
	 * each '#' or '@' singly. Entries whose size is zero or below, or cannot be parsed, are
	 * dropped.
	 */
	public ArrayList sorting(Hashtable hashTableIn) {
		ArrayList<String> retVal = new ArrayList<String>();
		if (hashTableIn == null || hashTableIn.size() <= 0)
			return retVal;

		int hashSize = hashTableIn.size();
		double[] size = new double[hashSize];
		String[] name = new String[hashSize];
		Enumeration<?> keys = hashTableIn.keys();
		int count = 0;
		while (keys.hasMoreElements()) {

			String img_key = (String) keys.nextElement();
			String details = (String) hashTableIn.get(img_key);

			StringTokenizer token = new StringTokenizer(details, "#@#");
			int k = 1;
			String container_name = "-";
			String image_id = "-";
			double double_size = 0;
			while (token.hasMoreTokens()) {
				String temp = token.nextToken();
				if (k == 1)
					container_name = temp;
				if (k == 2){
					try{
					double_size = Double.parseDouble(temp);
					}catch(Exception e){}
				}
				if (k == 3)
					image_id = temp;
				k++;
			}

			if (double_size <= 0) {
				continue;
			}

			String img_name = img_key;
			// Cuts the trailing ":id" from the key: "nginx:latest:abc123" with id "abc123" gives
			// "nginx:latest"; the -1 also removes the colon.
			if (img_key.endsWith(container_name)
					&& img_key.length() > container_name.length()) {
				img_name = img_key.substring(0,
						img_key.lastIndexOf(container_name) - 1);
			}

			name[count] = img_name + fieldSep + container_name + fieldSep
					+ image_id;
			size[count] = double_size;
			count++;
		}

		// order entries by size, largest first
		String tempName = "";
		double temp = 0;
		// Swaps pairs so that larger sizes move forward; dropped entries leave slots of size 0,
		// which end up last.
		for (int i = 0; i < hashSize; i++) {
			for (int j = i + 1; j < hashSize; j++) {
				if (size[i] < size[j]) {
					tempName = name[i];
					name[i] = name[j];
					name[j] = tempName;

					temp = size[i];
					size[i] = size[j];
					size[j] = temp;
				}
			}
		}

		String ret_value = "";

		for (int i = 0; i < size.length; i++) {
			// Skips those empty slots, so null names are never added.
			if (size[i] <= 0)
				continue;
			retVal.add(name[i] + fieldSep + size[i]);
		}
		return retVal;
	}

}
