import com.google.gson.JsonObject;

/**
 * The storage processors, one row each: Health (5 = OK), Needs_replacement and Rescue_mode (1 yes,
 * 0 no).
 */
public class VNXeSPTest extends VNXeTestBase {
	public VNXeSPTest(String[] args) {
		super(args, "storageProcessor", "name,health,needsReplacement,isRescueMode");
		setMeasureCount(3);
	}

	protected void addObject(JsonObject o) {
		addHealthRow(str(o, "name"), partValues(o, "isRescueMode"), o, "health");
	}
}
