import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * The storage pools, one row each: Health (5 = OK), Total_GB, Used_GB, Free_GB, Used_pct and
 * Subscribed_pct.
 */
public class VNXeStrPoolsTest extends VNXeTestBase {
	public VNXeStrPoolsTest(String[] args) {
		super(args, "pool", "name,health,sizeTotal,sizeUsed,sizeFree,sizeSubscribed");
		setMeasureCount(6);
	}

	protected void addObject(JsonObject o) {
		ArrayList values = capacity(o);
		values.add(0, health(o, "health"));
		addHealthRow(str(o, "name"), values, o, "health");
	}
}
