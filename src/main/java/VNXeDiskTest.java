import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * The array's disks, one row each: Health (5 = OK), Needs_replacement, In_use (1 yes, 0 no) and
 * Size_GB.
 */
public class VNXeDiskTest extends VNXeTestBase {
	public VNXeDiskTest(String[] args) {
		super(args, "disk", "name,health,needsReplacement,isInUse,size");
		setMeasureCount(4);
	}

	protected void addObject(JsonObject o) {
		ArrayList values = partValues(o, "isInUse");
		values.add(gb(num(o, "size")));
		addHealthRow(str(o, "name"), values, o, "health");
	}
}
