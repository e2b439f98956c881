import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * The disk processor enclosures, one row each: Health (5 = OK), Needs_replacement, Power_W,
 * Avg_power_W, Temperature_C and Max_temperature_C.
 */
public class VNXeDPETest extends VNXeTestBase {
	public VNXeDPETest(String[] args) {
		super(args, "dpe", "name,health,needsReplacement,currentPower,avgPower,currentTemperature,maxTemperature");
		setMeasureCount(6);
	}

	protected void addObject(JsonObject o) {
		ArrayList values = partValues(o);
		values.add(num(o, "currentPower"));
		values.add(num(o, "avgPower"));
		values.add(num(o, "currentTemperature"));
		values.add(num(o, "maxTemperature"));
		addHealthRow(str(o, "name"), values, o, "health");
	}
}
