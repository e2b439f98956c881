/*
 * Builds a GenericTest from the command-line arguments, applies measureCount to it and marks it as
 * a new dynamic-info test.
 */
import java.util.Hashtable;

public class CtxXcXAGPUAppTest extends GenericTest {

	public CtxXcXAGPUAppTest(String args[]) {
		super(args);		
		setMeasureCount(measureCount);		
		isNewDynamicInfoTest = true;						
	}
	
	public void computeMeasures(Hashtable ProcessOldInfo) {		
		
	}
}
