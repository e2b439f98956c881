/**
 * VNXe cache detailed diagnosis reused unchanged under its own report name.
 */
public class UnityCacheTest_DD extends VNXeCacheTest_DD
{
	public UnityCacheTest_DD(String reportingName)
	{
		super( reportingName );
	}
}
