/**
 * Runs the VNXe cache test unchanged; only forwards its arguments.
 */
public class UnityCacheTest extends VNXeCacheTest
{
	public UnityCacheTest(String argv[])
	{
		super(argv);
	}
}
