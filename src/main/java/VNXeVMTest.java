import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * The virtual machines on the array's datastores, one row each: Power_state (the array's value),
 * Disks and IP_addresses.
 */
public class VNXeVMTest extends VNXeTestBase {
	public VNXeVMTest(String[] args) {
		super(args, "vm", "name,state,vmDisks,guestAddresses");
		setMeasureCount(3);
	}

	protected void addObject(JsonObject o) {
		ArrayList values = new ArrayList();
		values.add(num(o, "state"));
		values.add(count(o, "vmDisks"));
		values.add(count(o, "guestAddresses"));
		addNewMeasure(str(o, "name"), values);
	}
}
