/**
 * VNXe disk detailed diagnosis reused unchanged under its own report name.
 */
public class UnityDiskTest_DD extends VNXeDiskTest_DD
{
   public UnityDiskTest_DD( String reportingName )
   {
     super( reportingName );
   }
}
