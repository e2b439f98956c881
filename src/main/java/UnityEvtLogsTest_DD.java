/**
 * VNXe event log detailed diagnosis reused unchanged under its report name.
 */
public class UnityEvtLogsTest_DD extends VNXeEvtLogsTest_DD
{
	public UnityEvtLogsTest_DD( String reportingName )
	{
		super( reportingName );
	}
}
