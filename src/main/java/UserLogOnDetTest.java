/*
 * Sets up a new-style dynamic-info test with the inherited measure count; computeMeasures adds no
 * measures.
 */
import java.util.Hashtable;

public class UserLogOnDetTest extends GenericTest {
    
    public UserLogOnDetTest(String[] args) {
        super(args);
        setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;
    }

    @Override
    public void computeMeasures(Hashtable ht) {

    }
}
