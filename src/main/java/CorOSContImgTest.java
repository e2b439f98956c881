/*
 * Counts container images and splits them by whether any container uses them. getImagesDetails
 * supplies a text table, which getImages slices into "repo:tag:id" keys mapped to "id#@#sizeInMB"
 * values; each image id is then matched against the keys of helper.getImagesWithContainers.
 * Matched images go to image_table with their container names appended and the rest go to
 * img_not_table. Five measures are reported: total images, used, unused, and the total MB of each
 * group. CorOSContImgTest_DD reads both tables for detail rows.
 */
import com.eg.AgentLogger;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class CorOSContImgTest extends CoreOSBase {

	/**
	 * Images with containers: key to "id#@#sizeMB#@#name1,name2"; rebuilt on each pass and read by
	 * the detail class.
	 */
	Hashtable image_table = new Hashtable();
	/**
	 * Images without containers: key to "id#@#sizeMB".
	 */
	Hashtable img_not_table = new Hashtable();


	public CorOSContImgTest(String[] argsIn) {
		super(argsIn);
		needAgentlessDD = true;
		this.isNewDynamicInfoTest = true;
		setMeasureCount(measureCount);
	}

	public void computeMeasures(Hashtable ht_vmData	) {
		Long tmpCT=System.currentTimeMillis();
		image_table = new Hashtable();
		img_not_table = new Hashtable();
		ArrayList imgList = null;
		double total_images = 0;
		double img_container = 0;
		double img_not_container = 0;
		// The size measures stay -5 only on the early return below, when the listing parses to
		// nothing.
		double img_container_total = -5;
		double img_not_container_total = -5;
		Hashtable imgCntrMap = helper.getImagesWithContainers();
		imgList = getImagesDetails();

		// A missing or empty listing reports no measures at all for this pass.
		if (imgList == null || imgList.size() == 0) {
			System.out.println(this.reportingName
					+ "[CorOSContImgTest] Images List is null. So return");
			return;
		}

		Hashtable imgsHash = getImages(imgList);
		// A listing with no parsed rows reports 0 counts and -5 sizes.
		if (imgsHash == null || imgsHash.size() == 0) {
			ArrayList<Double> measureArrayList = new ArrayList<Double>();
			measureArrayList.add(new Double(total_images));
			measureArrayList.add(new Double(img_container));
			measureArrayList.add(new Double(img_not_container));
			measureArrayList.add(new Double(img_container_total));
			measureArrayList.add(new Double(img_not_container_total));
			addNewMeasure(measureArrayList);
			return;
		}

		double container_size = 0;
		double img_not_container_size = 0;
		String image_name = "";
		String image_id_size = "";
		Enumeration<?> keys = imgsHash.keys();
		total_images = imgsHash.size();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			// Keys have the form "repo:tag:id", as built by getImages. The id is taken after the
			// last ':', since a repo with a registry port (host:5000/img) holds one too.
			StringTokenizer token = new StringTokenizer(key, ":");
			String repitory_name = null;
			String tag_name = null;
			String image_id_in = null;
			if (token.hasMoreTokens()) {
				repitory_name = (String) token.nextToken();
				tag_name = (String) token.nextToken();
				image_id_in = key.substring(key.lastIndexOf(":") + 1);
			}

			String img_name_size = (String) imgsHash.get(key);
			ArrayList<String> contDetails = new ArrayList<String>();
			boolean status = false;
			if (imgCntrMap != null) {
				Enumeration<?> enumKeys = imgCntrMap.keys();
				String name = "";
				while (enumKeys.hasMoreElements()) {
					name = (String) enumKeys.nextElement();
					// Map keys containing "@" are skipped.
					if (name.indexOf("@") >= 0)
						continue;

					// An image matches when its id equals the first 13 characters of a map key,
					// ignoring case; the first match wins. Each key that is not skipped must have
					// at least 13 characters, since substring otherwise throws out of
					// computeMeasures.
					if (image_id_in.equalsIgnoreCase(name.substring(0, 13))) {
						status = true;
						contDetails.addAll((ArrayList<String>) imgCntrMap
								.get(name));
						break;
					}
				}
			}
			if (status) {
				img_container++;
				// Counted either way, but an image without a value is left out of both tables and
				// their size totals.
				if (img_name_size != null) {
					String containers = getContainerNameforImages(contDetails);
					image_id_size = img_name_size + "#@#" + containers;
					image_table.put(key, image_id_size);
				}
			} else {
				img_not_container++;
				if (img_name_size != null) {
					image_id_size = img_name_size;
					img_not_table.put(key, image_id_size);
				}
			}
		}

		// Each total sums the MB field of its table.
		if (image_table != null && image_table.size() > 0)
			container_size = getTotalImgSize(image_table);

		if (img_not_table != null && img_not_table.size() != 0)
			img_not_container_size = getTotalImgSize(img_not_table);

		ArrayList mes_array = new ArrayList();
		mes_array.add(new Double(total_images));
		mes_array.add(new Double(img_container));
		mes_array.add(new Double(img_not_container));
		mes_array.add(new Double(container_size));
		mes_array.add(new Double(img_not_container_size));
		addNewMeasure(mes_array);
		AgentLogger.testLogger.debug("{}  computeMeasures()-selfElaspedTime:{}ms",this.logDispStr,System.currentTimeMillis()-tmpCT);
	}

	public void freeTest() {

		image_table.clear();
		img_not_table.clear();
	}


	/**
	 * Parses a column-aligned listing. A row containing "IMAGE" is taken as the header and sets
	 * each column's start offset, and every later row is cut at those offsets. The size column is
	 * converted to megabytes and each row is stored as "repo:tag:id" to "id#@#sizeMB", with a
	 * repeated key keeping the last row. Any exception stops parsing and returns the rows stored
	 * so far.
	 */
	public Hashtable getImages(ArrayList dispArray) {
		Hashtable retHash = new Hashtable();

		// Return if array list null or empty.
		if (dispArray == null || dispArray.size() == 0) {
			return retHash;
		}

		try {

			String repo_str = "";
			String tag_str = "";
			String id_str = "";
			String virtual_size_str = "";

			int repo_index = -1;
			int tag_index = -1;
			int id_index = -1;
			int virtual_index = -1;

			int dispArraySize = dispArray.size();

			String temp = null;
			boolean lineFlag = false;
			for (int k = 0; k < dispArraySize; k++) {
				temp = (String) dispArray.get(k);

				if (temp == null)
					continue;

				if (temp.indexOf("IMAGE") >= 0) {	
					repo_index = temp.indexOf("IMAGE");
					tag_index = temp.indexOf("TAG");
					id_index = temp.indexOf("IMAGE ID");

					// A "VIRTUAL SIZE" column wins; otherwise the "SIZE" header is used.
					if (temp.indexOf("VIRTUAL SIZE") > 0) {
						virtual_index = temp.indexOf("VIRTUAL SIZE");
					} else{
						// fall back to the SIZE column header
						virtual_index = temp.indexOf("SIZE"); 
					}

					lineFlag = true;
				} else {

					// Rows before the header are ignored.
					if (lineFlag) {

						// These strings are declared outside the loop, so a column whose offsets
						// fail these checks keeps the previous row's value.
						if (repo_index >= 0 && tag_index > 0) {

							repo_str = temp
									.substring(repo_index, tag_index);

							if (repo_str != null){
								repo_str = repo_str.trim();
							}
						}

						if (tag_index >= 0 && id_index > 0) {

							tag_str = temp.substring(tag_index, id_index);

							if (tag_str != null)
								tag_str = tag_str.trim();
						}

						if (id_index > 0 && virtual_index > 0) {

							id_str = temp.substring(id_index, virtual_index);
							if (id_str != null)
								id_str = id_str.trim();
						}

						if (virtual_index > 0
								&& temp.length() > virtual_index) {

							virtual_size_str = temp.substring(virtual_index,
									temp.length());

							if (virtual_size_str != null)
								virtual_size_str = virtual_size_str.trim();
							virtual_size_str = virtual_size_str.toLowerCase();

							// The unit is searched as gb, then mb, then kb, then b, and the text
							// before it is the number. With no unit, index is -1 and the substring
							// throws, which ends the parse.
							int index = virtual_size_str.indexOf("gb");

							if (index <= -1) {
								index = virtual_size_str.indexOf("mb");
								if (index <= -1) {
									index = virtual_size_str.indexOf("kb");
									if (index <= -1) {
										index = virtual_size_str.indexOf("b");
									}
								}

							}

							String i = null;
							String s = null;
							i = virtual_size_str.substring(0, index);
							s = virtual_size_str.substring(index,
									virtual_size_str.length());

							double value = 0;

							try {
								// A number that cannot be read becomes 0.
								value = Double.parseDouble(i);
							} catch (Exception e) {
								e.printStackTrace();
							}

							// Converted to MB: "1.2gb" gives 1.2 * 1024 = 1228.8, "512kb" gives
							// 0.5, and an mb value stays as it is.
							if (s.equalsIgnoreCase("b")) {
								value /= (1024 * 1024);
							}
							if (s.equalsIgnoreCase("kb")) {
								value /= (1024);
							}
							if (s.equalsIgnoreCase("gb")) {
								value *= (1024);
							}

							try {
								virtual_size_str = Double.toString(value);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						String div = "#@#";
						String image_id = "";

						image_id = id_str + div + virtual_size_str;

						retHash.put(repo_str + ":" + tag_str + ":" + id_str,
								image_id);
					}
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		return retHash;
	}

	/**
	 * Sums the second field of each value. StringTokenizer treats '#' and '@' each as a separator,
	 * so "id#@#512.0#@#c1" yields id, 512.0 and c1; values with fewer than two fields or an
	 * unparsable size add nothing.
	 */
	public double getTotalImgSize(Hashtable hashTable) {
		double total_size = 0;
		Enumeration<?> keys = hashTable.keys();

		while (keys.hasMoreElements()) {
			String img_size = (String) hashTable.get((String) keys
					.nextElement());
			StringTokenizer tokens = new StringTokenizer(img_size, "#@#");
			if (tokens.countTokens() >= 2) {
				tokens.nextToken();
				String size = tokens.nextToken();
				double img_size_double = 0;
				try {
					img_size_double = Double.parseDouble(size);
					total_size += img_size_double;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return total_size;
	}

	/**
	 * Joins names with commas, e.g. [a, b] gives "a,b"; an empty list gives an empty string.
	 */
	public String getContainerNameforImages(ArrayList imgList) {

		String containers = "";

		int size = imgList.size();
		for (int i = 0; i < size; i++) {
			if (i == 0) {
				containers = (String) imgList.get(i);
			} else {
				containers += "," + (String) imgList.get(i);
			}
		}
		return containers;
	}

	/**
	 * Runs one measurement pass with the given arguments.
	 */
	public static void main(String arr[]) {
		new CorOSContImgTest(arr).computeMeasures(new Hashtable());
	}
}
