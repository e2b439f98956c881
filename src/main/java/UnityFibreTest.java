/**
 * Runs the VNXe fibre test unchanged; only forwards its arguments.
 */
public class UnityFibreTest extends VNXeFibreTest
{
	public UnityFibreTest(String argv[])
	{
		super(argv);
	}
}
