/**
 * This code is equivalent to VNXeBatteryTest_DD.
 **/
public class UnityBatteryTest_DD extends VNXeBatteryTest_DD
{
	/**
	 * The reporting name passes through unchanged to VNXeBatteryTest_DD.
	 */
	public UnityBatteryTest_DD(String reportingName)
	{
		super(reportingName);
	}
}
