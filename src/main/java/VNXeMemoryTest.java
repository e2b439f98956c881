import com.google.gson.JsonObject;

/**
 * The storage processors' memory modules, one row each: Health (5 = OK), Needs_replacement and
 * Inserted (1 yes, 0 no).
 */
public class VNXeMemoryTest extends VNXeTestBase {
	public VNXeMemoryTest(String[] args) {
		super(args, "memoryModule", "name,health,needsReplacement,isInserted");
		setMeasureCount(3);
	}

	protected void addObject(JsonObject o) {
		addHealthRow(str(o, "name"), partValues(o, "isInserted"), o, "health");
	}
}
