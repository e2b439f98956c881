/*
 * Sets up a test with its measure count and the new dynamic-info flag; computeMeasures has an
 * empty body.
 */
import java.util.Hashtable;

public class OutlookAddinTest extends GenericTest {
    
    
    public OutlookAddinTest(String[] args1) {
        super(args1);

	setMeasureCount(measureCount);
	isNewDynamicInfoTest = true;
    }

    @Override
    public void computeMeasures(Hashtable hash) {

    }
}
