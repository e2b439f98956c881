/**
 * Runs the VNXe disk configuration test unchanged, forwarding its arguments.
 */
public class UnityDiskConfTest extends VNXeDiskConfTest
{
   public UnityDiskConfTest( String[] argv )
   {
      super( argv );
   }
}
