/*
 * Sets its measure count and marks itself a new dynamic-info test; computeMeasures adds no
 * measures.
 */
import java.util.Hashtable;

public class CtxXcXACountryTest extends GenericTest {
	
	public CtxXcXACountryTest(String[] args) {
        super(args);
        
        setMeasureCount(this.measureCount);
        this.isNewDynamicInfoTest = true;
    }
    
	@Override
	public void computeMeasures(Hashtable dynamicInfo) {
		
	}
}
