/*
 * Turns the cluster operator JSON gathered by collectMeasures into five measures per operator and
 * fills per-condition detail tables. computeMeasures resets the tables, reads the text stored
 * under "ClusterOperators:" plus reportingName, and walks items[].status.conditions. Each known
 * condition type maps to 1 for "true" and 0 for "false", and stays -5 when missing or set to any
 * other value. The detail tables record reason, message and transition time, joined by "~!~", for
 * whichever value of that type is the abnormal one. freeTest resets the same five tables.
 */
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Hashtable;

public class OPShiftClOprTest extends OpenshiftTestBase {

	/**
	 * Detail tables keyed by operator name. degradeHash and progressHash hold operators whose
	 * condition is true, availHash and upgradeHash hold those whose condition is false, and
	 * disabledHash holds those whose Disabled is true.
	 */
	public Hashtable degradeHash = new Hashtable();
	public Hashtable progressHash = new Hashtable();
	public Hashtable availHash = new Hashtable();
	public Hashtable upgradeHash = new Hashtable();
	public Hashtable disabledHash = new Hashtable();

	public OPShiftClOprTest(String[] progArgs) {
		super(progArgs);
		this.setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
	}

	public void freeTest() {
		degradeHash = new Hashtable();
		progressHash = new Hashtable();
		availHash = new Hashtable();
		upgradeHash = new Hashtable();
		disabledHash = new Hashtable();
	}

	public void computeMeasures(Hashtable measureHash) {
		degradeHash = new Hashtable();
		progressHash = new Hashtable();
		availHash = new Hashtable();
		upgradeHash = new Hashtable();
		disabledHash = new Hashtable();

		try {
			collectMeasures();
			if (measureHashTable == null || measureHashTable.size() == 0
					|| !measureHashTable.containsKey("ClusterOperators:" + reportingName)) {
				System.out.println("[OPShiftClOprTest] measureHashTable is null. so it will return !!!");
				return;
			}

			String cmd0Out = (String) measureHashTable.get("ClusterOperators:" + reportingName);

			System.out.println("[OPShiftClOprTest] cmd0Out ==>" + cmd0Out);

			if (cmd0Out == null || cmd0Out.trim().length() == 0)
				return;
			cmd0Out = cmd0Out.trim();
			JsonParser parsejson = new JsonParser();
			JsonObject jsonObject2 = (JsonObject) parsejson.parse(cmd0Out);
			if (jsonObject2 == null || (!jsonObject2.has("items")))
				return;
			JsonArray jsonSubArr2 = (JsonArray) jsonObject2.get("items");
			if (jsonSubArr2 == null || jsonSubArr2.size() == 0)
				return;
			int len = jsonSubArr2.size();
			for (int J = 0; J < len; J++) {
				String name = "";
				String condition_name = "";
				String condition_status = "";
				String condition_reason = "";
				String condition_message = "";
				String condition_lastTransitionTime = "";
				String condition_lastCheckedTime = "";
				double degradeInfo = -5;
				double progrssInfo = -5;
				double AvailInfo = -5;
				double UpgradeaInfo = -5;
				double DisableInfo = -5;
				JsonObject jsonsubobject = (JsonObject) jsonSubArr2.get(J);
				if (jsonsubobject.has("metadata") && jsonsubobject.has("status")) {
					JsonObject metaObj = (JsonObject) jsonsubobject.get("metadata");
					if (metaObj.has("name")) {
						name = metaObj.get("name").toString();
						// Gson's toString keeps the JSON quotes around a string, so they are
						// stripped here; "\"dns\"" becomes dns.
						name = replace(name, "\"", "");
					}
					if (name == null || name.trim().length() == 0)
						continue;
					JsonObject statObj = (JsonObject) jsonsubobject.get("status");
					// An operator with no conditions key, or with an empty conditions array, gets
					// no measure.
					if (statObj.has("conditions")) {
						JsonArray conArr = (JsonArray) statObj.get("conditions");
						if (conArr == null || conArr.size() == 0)
							continue;
						int conArrLen = conArr.size();
						for (int conArri = 0; conArri < conArrLen; conArri++) {
							condition_name = "";
							condition_status = "";
							condition_reason = "";
							condition_message = "";
							condition_lastTransitionTime = "";
							condition_lastCheckedTime = "";
							JsonObject subConObj = (JsonObject) conArr.get(conArri);
							if (subConObj.has("type")) {
								condition_name = subConObj.get("type").toString();
								condition_name = replace(condition_name, "\"", "");
							}
							if (subConObj.has("status")) {
								condition_status = subConObj.get("status").toString();
								condition_status = replace(condition_status, "\"", "");
							}
							if (subConObj.has("reason")) {
								condition_reason = subConObj.get("reason").toString();
								condition_reason = replace(condition_reason, "\"", "");
							}
							if (subConObj.has("message")) {
								condition_message = subConObj.get("message").toString();
								condition_message = replace(condition_message, "\"", "");
							}
							if (subConObj.has("lastTransitionTime")) {
								condition_lastTransitionTime = subConObj.get("lastTransitionTime").toString();
								condition_lastTransitionTime = replace(condition_lastTransitionTime, "\"", "");
							}

							// Conditions without a type are skipped. If a type repeats, the later
							// one decides the measure and overwrites the detail entry.
							if (condition_name == null || condition_name.trim().length() == 0)
								continue;
							condition_name = condition_name.trim();

							// Example: reason AsExpected, empty message and time T give
							// "AsExpected~!~~!~T".
							String tempSub = condition_reason + "~!~" + condition_message + "~!~"
									+ condition_lastTransitionTime;

							if (condition_name.equalsIgnoreCase("Degraded")) {
								if (condition_status.equalsIgnoreCase("true")) {
									degradeInfo = 1;
									degradeHash.put(name, tempSub);
								} else if (condition_status.equalsIgnoreCase("false")) {
									degradeInfo = 0;
								}
							} else if (condition_name.equalsIgnoreCase("Progressing")) {
								if (condition_status.equalsIgnoreCase("true")) {
									progrssInfo = 1;
									progressHash.put(name, tempSub);
								} else if (condition_status.equalsIgnoreCase("false")) {
									progrssInfo = 0;
								}
							} else if (condition_name.equalsIgnoreCase("Available")) {
								if (condition_status.equalsIgnoreCase("true")) {
									AvailInfo = 1;
								} else if (condition_status.equalsIgnoreCase("false")) {
									AvailInfo = 0;
									availHash.put(name, tempSub);
								}
							} else if (condition_name.equalsIgnoreCase("Upgradeable")) {
								if (condition_status.equalsIgnoreCase("true")) {
									UpgradeaInfo = 1;
								} else if (condition_status.equalsIgnoreCase("false")) {
									UpgradeaInfo = 0;
									upgradeHash.put(name, tempSub);
								}
							} else if (condition_name.equalsIgnoreCase("Disabled")) {
								if (condition_status.equalsIgnoreCase("true")) {
									DisableInfo = 1;
									disabledHash.put(name, tempSub);
								} else if (condition_status.equalsIgnoreCase("false")) {
									DisableInfo = 0;
								}
							}
						}

						// The order is fixed: degraded, progressing, available, upgradeable,
						// disabled. Available true, Degraded false, Progressing false and no other
						// types give [0, 0, 1, -5, -5].
						ArrayList measureList = new ArrayList();
						measureList.add(new Double(degradeInfo));
						measureList.add(new Double(progrssInfo));
						measureList.add(new Double(AvailInfo));
						measureList.add(new Double(UpgradeaInfo));
						measureList.add(new Double(DisableInfo));
						addNewMeasure(name, measureList);
					}
				}
			}
		} catch (Exception e) {
			// A parse or cast failure ends the loop, and measures already added stay.
			e.printStackTrace();
		}

	}

}
