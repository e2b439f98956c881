/**
 * The array's internal SSDs of the storage processors, one row each: Health (the array's health value, 5 = OK) and
 * Needs_replacement (1 yes, 0 no).
 */
public class VNXeSSDTest extends VNXeTestBase {
	public VNXeSSDTest(String[] args) {
		super(args, "ssd", "name,health,needsReplacement");
		setMeasureCount(2);
	}
}
