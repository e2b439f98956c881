/**
 * Runs the VNXe CIFS test unchanged; only forwards its arguments.
 */
public class UnityCIFSTest extends VNXeCIFSTest
{
	public UnityCIFSTest(String argv[])
	{
		super(argv);
	}
}
