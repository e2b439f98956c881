import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * The Fibre Channel ports, one row each: Health (5 = OK), Needs_replacement and Speed_Gbps (0 while
 * the link is down).
 */
public class VNXeFibreTest extends VNXeTestBase {
	public VNXeFibreTest(String[] args) {
		super(args, "fcPort", "name,health,needsReplacement,currentSpeed");
		setMeasureCount(3);
	}

	protected void addObject(JsonObject o) {
		ArrayList values = partValues(o);
		values.add(num(o, "currentSpeed", 0));
		addHealthRow(str(o, "name"), values, o, "health");
	}
}
