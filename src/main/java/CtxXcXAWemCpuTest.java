/*
 * Sets up a dynamic-info test; its computeMeasures is empty, so it adds no measures.
 */
import java.util.Hashtable;

public class CtxXcXAWemCpuTest extends GenericTest {

    public CtxXcXAWemCpuTest(String[] args) 
    {
            super(args);
            setMeasureCount(measureCount);
            isNewDynamicInfoTest=true;
    }
    
    
    public void computeMeasures(Hashtable m) 
    {
    }
}
