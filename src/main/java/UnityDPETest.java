/**
 * Runs the VNXe DPE test unchanged; only forwards its arguments.
 */
public class UnityDPETest extends VNXeDPETest
{
	public UnityDPETest(String argv[])
	{
		super(argv);
	}
}
