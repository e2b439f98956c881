/**
 * Runs the VNXe fan test unchanged; only forwards its arguments.
 */
public class UnityFanTest extends VNXeFanTest
{
  public UnityFanTest(String argv[])
  {
    super(argv);
  }
}
