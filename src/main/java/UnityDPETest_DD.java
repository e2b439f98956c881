/**
 * VNXe DPE detailed diagnosis reused unchanged under its own report name.
 */
public class UnityDPETest_DD extends VNXeDPETest_DD
{
   public UnityDPETest_DD( String reportingName )
   {
     super( reportingName );
   }
}
