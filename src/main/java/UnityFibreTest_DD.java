/**
 * VNXe fibre detailed diagnosis reused unchanged under its own report name.
 */
public class UnityFibreTest_DD extends VNXeFibreTest_DD
{
	public UnityFibreTest_DD( String reportingName )
	{
		super( reportingName );
	}
}
