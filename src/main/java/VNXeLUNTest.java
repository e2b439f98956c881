import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * The LUNs, one row each: Health (5 = OK), Current_SP (0 SP A, 1 SP B) and On_default_SP (1 when the
 * LUN is on its default storage processor, 0 when it has moved).
 */
public class VNXeLUNTest extends VNXeTestBase {
	public VNXeLUNTest(String[] args) {
		super(args, "lun", "name,health,currentNode,defaultNode");
		setMeasureCount(3);
	}

	protected void addObject(JsonObject o) {
		ArrayList values = new ArrayList();
		values.add(health(o, "health"));
		values.add(num(o, "currentNode"));
		values.add(num(o, "currentNode") == num(o, "defaultNode") ? 1.0 : 0.0);
		addHealthRow(str(o, "name"), values, o, "health");
	}
}
