import com.google.gson.JsonObject;

/**
 * The capacity of the whole array, one row: Total_GB, Used_GB, Free_GB, Used_pct and Subscribed_pct.
 */
public class VNXeSysCapaTest extends VNXeTestBase {
	public VNXeSysCapaTest(String[] args) {
		super(args, "systemCapacity", "sizeTotal,sizeUsed,sizeFree,sizeSubscribed");
		setMeasureCount(5);
	}

	protected void addObject(JsonObject o) {
		addNewMeasure(capacity(o));
	}
}
