/**
 * This code is equivalent to VNXeBatteryTest.
 **/
public class UnityBatteryTest extends VNXeBatteryTest
{
	/**
	 * Arguments pass through unchanged; all behaviour comes from VNXeBatteryTest.
	 */
	public UnityBatteryTest(String argv[])
	{
		super(argv);
	}
}
