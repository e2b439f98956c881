import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * The Ethernet ports, one row each: Health (5 = OK), Needs_replacement, Link_up (1 up, 0 down),
 * Speed_Mbps (0 while the link is down) and MTU.
 */
public class VNXeEnetTest extends VNXeTestBase {
	public VNXeEnetTest(String[] args) {
		super(args, "ethernetPort", "name,health,needsReplacement,isLinkUp,speed,mtu");
		setMeasureCount(5);
	}

	protected void addObject(JsonObject o) {
		ArrayList values = partValues(o, "isLinkUp");
		values.add(num(o, "speed", 0));
		values.add(num(o, "mtu"));
		addHealthRow(str(o, "name"), values, o, "health");
	}
}
