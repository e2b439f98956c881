import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * The disk groups (disks of one kind and size), one row each: Total_disks, Unconfigured_disks (in no
 * pool), Configured_disks and Disk_size_GB. Groups with unconfigured disks get a detail row.
 */
public class VNXeDiskConfTest extends VNXeTestBase {
	public VNXeDiskConfTest(String[] args) {
		super(args, "diskGroup", "name,totalDisks,unconfiguredDisks,advertisedSize");
		setMeasureCount(4);
	}

	protected void addObject(JsonObject o) {
		double total = num(o, "totalDisks"), unconfigured = num(o, "unconfiguredDisks");
		ArrayList values = new ArrayList();
		values.add(total);
		values.add(unconfigured);
		values.add(total - unconfigured);
		values.add(gb(num(o, "advertisedSize")));
		if (unconfigured > 0) ddRows.add(new String[] {str(o, "name"), (int) unconfigured + " of " + (int) total + " disks unconfigured"});
		addNewMeasure(str(o, "name"), values);
	}
}
