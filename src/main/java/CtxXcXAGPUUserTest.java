/*
 * Builds a GenericTest from the command-line arguments, passes measureCount to setMeasureCount and
 * marks it as a new dynamic-info test.
 */
import java.util.Hashtable;

public class CtxXcXAGPUUserTest extends GenericTest {

	
	public CtxXcXAGPUUserTest(String args[]) {
		super(args);		
		setMeasureCount(measureCount);		
		isNewDynamicInfoTest = true;						
	}
	
	public void computeMeasures(Hashtable ProcessOldInfo) {			
		
	}
}
