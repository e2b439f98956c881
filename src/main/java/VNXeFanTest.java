/**
 * The array's fans, one row each: Health (the array's health value, 5 = OK) and
 * Needs_replacement (1 yes, 0 no).
 */
public class VNXeFanTest extends VNXeTestBase {
	public VNXeFanTest(String[] args) {
		super(args, "fan", "name,health,needsReplacement");
		setMeasureCount(2);
	}
}
