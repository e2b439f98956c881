/*
 * Sets up a test flagged through isDynamicInfoTest, not isNewDynamicInfoTest; its computeMeasures
 * adds no measures.
 */
import java.util.Hashtable;

public class UserProfileTest extends GenericTest {
         
    public UserProfileTest(String[] args) {
        super(args);
        setMeasureCount(measureCount);
        isDynamicInfoTest = true;
    }

    @Override
    public void computeMeasures(Hashtable ht) {
    }
}
