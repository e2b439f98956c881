/**
 * The array's SAS ports, one row each: Health (the array's health value, 5 = OK) and
 * Needs_replacement (1 yes, 0 no).
 */
public class VNXeSASTest extends VNXeTestBase {
	public VNXeSASTest(String[] args) {
		super(args, "sasPort", "name,health,needsReplacement");
		setMeasureCount(2);
	}
}
