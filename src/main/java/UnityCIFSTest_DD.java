/**
 * VNXe CIFS detailed diagnosis reused unchanged under its own report name.
 */
public class UnityCIFSTest_DD extends VNXeCIFSTest_DD
{
	public UnityCIFSTest_DD(String reportingName)
	{
		super( reportingName );
	}
}
