/**
 * VNXe Ethernet detailed diagnosis reused unchanged under its own report name.
 */
public class UnityEnetTest_DD extends VNXeEnetTest_DD
{
	public UnityEnetTest_DD( String reportingName )
	{
		super( reportingName );
	}

}
