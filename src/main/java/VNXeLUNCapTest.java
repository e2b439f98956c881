import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * The capacity of the LUNs, one row each: Total_GB, Allocated_GB (taken from the pool), Free_GB and
 * Allocated_pct.
 */
public class VNXeLUNCapTest extends VNXeTestBase {
	public VNXeLUNCapTest(String[] args) {
		super(args, "lun", "name,sizeTotal,sizeAllocated");
		setMeasureCount(4);
	}

	protected void addObject(JsonObject o) {
		double total = num(o, "sizeTotal"), allocated = num(o, "sizeAllocated");
		ArrayList values = new ArrayList();
		values.add(gb(total));
		values.add(gb(allocated));
		values.add(gb(total - allocated));
		values.add(percent(allocated, total));
		addNewMeasure(str(o, "name"), values);
	}
}
