/**
 * Runs the VNXe event log test unchanged; only forwards its arguments.
 */
public class UnityEvtLogsTest extends VNXeEvtLogsTest
{
	public UnityEvtLogsTest(String argv[])
	{
		super(argv);
	}

}
