/**
 * VNXe fan detailed diagnosis reused unchanged under its own report name.
 */
public class UnityFanTest_DD extends VNXeFanTest_DD
{
   public UnityFanTest_DD( String reportingName )
   {
     super( reportingName );
   }

}
