import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * The iSCSI portals, one row per IP address: Port_health (the health of its Ethernet port, 5 = OK)
 * and Link_up (1 up, 0 down).
 */
public class VNXeiSCSITest extends VNXeTestBase {
	public VNXeiSCSITest(String[] args) {
		super(args, "iscsiPortal", "ipAddress,ethernetPort.health,ethernetPort.isLinkUp");
		setMeasureCount(2);
	}

	protected void addObject(JsonObject o) {
		ArrayList values = new ArrayList();
		values.add(health(o, "ethernetPort.health"));
		values.add(flag(o, "ethernetPort.isLinkUp"));
		addHealthRow(str(o, "ipAddress"), values, o, "ethernetPort.health");
	}
}
