/*
 * Registers a test with the new dynamic-info flag set that computes and reports no measures.
 */
import java.util.Hashtable;

public class RedirectorTest extends GenericTest
{

   public RedirectorTest(String args[])
   {
      super(args);
      setMeasureCount(measureCount);
      isNewDynamicInfoTest = true;
   }

   @Override
   public void computeMeasures(Hashtable table)
   {
   }

}
