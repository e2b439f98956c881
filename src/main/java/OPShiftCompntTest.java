/*
 * Reports one status measure per cluster component from the component-status JSON that
 * collectMeasures stores under "ComponentStatusesOutput:" plus reportingName.
 * parsingJsonCompontStatusValues maps each component name to its condition status. For a status of
 * false or unknown, it also records the condition message in compontStatus_DDHash. computeMeasures
 * then turns each status into a number. The detail table is reset at the start of every
 * computeMeasures call and by freeTest.
 */
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class OPShiftCompntTest extends OpenshiftTestBase {

	/**
	 * Component name to condition message, only for components whose status is false or unknown.
	 */
	public Hashtable compontStatus_DDHash = new Hashtable();

	public OPShiftCompntTest(String[] progArgs) {
		super(progArgs);
		this.setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;

	}

	public void freeTest() {
		compontStatus_DDHash = new Hashtable();
	}

	public void computeMeasures(Hashtable measureHash) {
		compontStatus_DDHash = new Hashtable();

		try {
			Hashtable compStatus = new Hashtable();
			collectMeasures();
			if (measureHashTable == null || measureHashTable.size() == 0
					|| !measureHashTable.containsKey("ComponentStatusesOutput:" + reportingName)) {
				if (isDebugOn)
					System.out.println("[OPShiftCompntTest] measureHashTable is null so it will return !!!");
				return;
			}
			String cmd0Out = (String) measureHashTable.get("ComponentStatusesOutput:" + reportingName);
			if (cmd0Out != null && cmd0Out.length() > 0) {
				compStatus = parsingJsonCompontStatusValues(cmd0Out.trim());
			}
			if (compStatus == null || compStatus.size() == 0)
				return;
			Enumeration myenum = compStatus.keys();
			while (myenum.hasMoreElements()) {
				// Mapping: true gives 1, false gives 0 and unknown gives 2. A blank or any other
				// status stays -5.
				double validCheck = -5;
				String info = (String) myenum.nextElement();
				// Items with no metadata name are stored under an empty key and dropped here.
				if (info == null || info.trim().length() == 0)
					continue;
				info = info.trim();
				String stat = (String) compStatus.get(info);
				if (stat == null || stat.trim().length() <= 0) {
					validCheck = -5;
				} else if (stat.equalsIgnoreCase("true")) {
					validCheck = 1;
				} else if (stat.equalsIgnoreCase("false")) {
					validCheck = 0;
				} else if (stat.equalsIgnoreCase("unknown")) {
					validCheck = 2;
				}
				ArrayList measureList = new ArrayList();
				measureList.add(new Double(validCheck));
				if (isDebugOn)
					System.out.println("[OPShiftCompntTest] info ==> " + info + " measureList ==> " + measureList);
				addNewMeasure(info, measureList);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns an empty table, not null, when the JSON lacks items or the items array is empty. An
	 * exception keeps whatever was stored before it.
	 */
	private Hashtable parsingJsonCompontStatusValues(String data) {
		Hashtable returnData = new Hashtable();

		try {
			JsonObject jsonObject = getParsedJsonObject(data);
			if (jsonObject == null || (!jsonObject.has("items")))
				return returnData;
			JsonArray jsonArr = (JsonArray) jsonObject.get("items");
			if (jsonArr == null || jsonArr.size() == 0) {
				if (isDebugOn)
					System.out.println("[" + entity + "] parseJsonOut(-) Component status jsonArr object is null. So return empty hash");
				return returnData;
			}
			int len = jsonArr.size();
			for (int i = 0; i < len; i++) {
				String component_name = "";
				String component_status = "";
				String component_message = "";
				JsonObject jsonObj = (JsonObject) jsonArr.get(i);

				if (jsonObj.has("metadata")) {
					JsonObject metaData = (JsonObject) jsonObj.get("metadata");
					if (metaData.has("name"))
						component_name = metaData.get("name").toString();
					// Gson's toString wraps strings in quotes, so they are removed: "\"etcd-0\""
					// becomes etcd-0.
					component_name = replace(component_name, "\"", "");
				}
				if (jsonObj.has("conditions")) {
					JsonArray Conditions = (JsonArray) jsonObj.get("conditions");
					if (Conditions != null && Conditions.size() > 0) {
						int conLen = Conditions.size();
						// Each pass overwrites status and message, so the last condition decides
						// both. A condition without a status keeps the value from the previous
						// one.
						for (int i1 = 0; i1 < conLen; i1++) {
							JsonObject conObj = (JsonObject) Conditions.get(i1);
							if (conObj.has("status"))
								component_status = conObj.get("status").toString();
							component_status = replace(component_status, "\"", "");
							if (conObj.has("message"))
								component_message = conObj.get("message").toString();
							component_message = replace(component_message, "\"", "");
						}
					}
				}
				if ((component_status != null && component_status.trim().length() > 0)
						&& (component_status.equalsIgnoreCase("false") || component_status.equalsIgnoreCase("unknown")))
					compontStatus_DDHash.put(component_name, component_message);
				// A repeated component name overwrites the earlier status.
				returnData.put(component_name, component_status);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnData;
	}

}
