/**
 * The array's power supplies, one row each: Health (the array's health value, 5 = OK) and
 * Needs_replacement (1 yes, 0 no).
 */
public class VNXePowerTest extends VNXeTestBase {
	public VNXePowerTest(String[] args) {
		super(args, "powerSupply", "name,health,needsReplacement");
		setMeasureCount(2);
	}
}
