import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * The hosts the array serves, one row each: Health (5 = OK), LUNs (given to it) and Initiators
 * (FC and iSCSI).
 */
public class VNXeHostTest extends VNXeTestBase {
	public VNXeHostTest(String[] args) {
		super(args, "host", "name,health,hostLUNs,fcHostInitiators,iscsiHostInitiators");
		setMeasureCount(3);
	}

	protected void addObject(JsonObject o) {
		ArrayList values = new ArrayList();
		values.add(health(o, "health"));
		values.add(count(o, "hostLUNs"));
		values.add(count(o, "fcHostInitiators") + count(o, "iscsiHostInitiators"));
		addHealthRow(str(o, "name"), values, o, "health");
	}
}
