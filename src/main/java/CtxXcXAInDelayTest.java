/*
 * Builds a GenericTest from the command-line arguments, sets measureCount on it and flags it as a
 * new dynamic-info test.
 */
import java.util.Hashtable;

public class CtxXcXAInDelayTest extends GenericTest {
	
	public CtxXcXAInDelayTest(String args[]) {
		super(args);		
		setMeasureCount(measureCount);		
		isNewDynamicInfoTest = true;						
	}
	
	public void computeMeasures(Hashtable ProcessOldInfo) {			
		
	}
	
}
