/**
 * The array's batteries, one row each: Health (the array's health value, 5 = OK) and
 * Needs_replacement (1 yes, 0 no).
 */
public class VNXeBatteryTest extends VNXeTestBase {
	public VNXeBatteryTest(String[] args) {
		super(args, "battery", "name,health,needsReplacement");
		setMeasureCount(2);
	}
}
