/*
 * Forwards its arguments to GenericTest, applies measureCount, flags new dynamic info, and
 * computes nothing.
 */
import java.util.Hashtable;

public class TermLicGraceTest extends GenericTest{


    public TermLicGraceTest(String[] args) {
        super(args);
        setMeasureCount (measureCount);
		
		isNewDynamicInfoTest = true;
    }
	@Override
	public void computeMeasures(Hashtable ht){}

}
