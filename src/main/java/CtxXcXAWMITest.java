/*
 * Sets up a dynamic-info test whose computeMeasures adds no measures at all.
 */
import java.util.Hashtable;

public class CtxXcXAWMITest extends GenericTest {

    public CtxXcXAWMITest(String[] args) 
    {
        super(args);
        setMeasureCount(measureCount);
        isNewDynamicInfoTest=true;
    }
    
    public void computeMeasures(Hashtable m) 
    {
    }

}
