/**
 * Runs the VNXe disk test unchanged; only forwards its arguments.
 */
public class UnityDiskTest extends VNXeDiskTest
{
	public UnityDiskTest(String argv[])
	{
		super(argv);
	}
}
