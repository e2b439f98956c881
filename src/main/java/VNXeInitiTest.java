import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * The host initiators (FC WWNs and iSCSI names), one row each: Health (5 = OK), Paths,
 * Logged_in_paths and Logged_out_paths.
 */
public class VNXeInitiTest extends VNXeTestBase {
	public VNXeInitiTest(String[] args) {
		super(args, "hostInitiator", "initiatorId,health,paths.isLoggedIn");
		setMeasureCount(4);
	}

	protected void addObject(JsonObject o) {
		double paths = count(o, "paths"), loggedIn = 0;
		for (int i = 0; i < paths; i++) {
			if (flag(get(o, "paths").getAsJsonArray().get(i).getAsJsonObject(), "isLoggedIn") == 1) loggedIn++;
		}
		ArrayList values = new ArrayList();
		values.add(health(o, "health"));
		values.add(paths);
		values.add(loggedIn);
		values.add(paths - loggedIn);
		addHealthRow(str(o, "initiatorId"), values, o, "health");
	}
}
