/**
 * VNXe disk configuration detailed diagnosis reused with its own report name.
 */
public class UnityDiskConfTest_DD extends VNXeDiskConfTest_DD
{
	public UnityDiskConfTest_DD(String reportingName)
	{
		super( reportingName );
	}
}
