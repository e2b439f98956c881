/*
 * Constructor sets the measure count and dynamic-info flag; computeMeasures adds no measures.
 */
import java.util.Hashtable;

public class CtxXcXAPrintLBTest extends GenericTest {
	
	public CtxXcXAPrintLBTest(String args[])
	{
		super(args);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
	}
			
	@Override
	public void computeMeasures(Hashtable measures)
	{
	}
}
