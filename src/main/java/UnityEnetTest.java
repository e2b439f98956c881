/**
 * Runs the VNXe Ethernet test unchanged; only forwards its arguments.
 */
public class UnityEnetTest extends VNXeEnetTest
{
  public UnityEnetTest(String argv[])
  {
    super( argv ) ;
  }
}
