import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * The flash cache, one row each: Health (5 = OK), Total_GB, Free_GB, Used_pct and Disks.
 */
public class VNXeCacheTest extends VNXeTestBase {
	public VNXeCacheTest(String[] args) {
		super(args, "fastCache", "id,health,sizeTotal,sizeFree,numberOfDisks");
		setMeasureCount(5);
	}

	protected void addObject(JsonObject o) {
		double total = num(o, "sizeTotal"), free = num(o, "sizeFree");
		ArrayList values = new ArrayList();
		values.add(health(o, "health"));
		values.add(gb(total));
		values.add(gb(free));
		values.add(percent(total - free, total));
		values.add(num(o, "numberOfDisks"));
		addHealthRow(str(o, "id"), values, o, "health");
	}
}
