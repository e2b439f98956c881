/*
 * Sets up a dynamic-info test whose measure computation and cleanup do nothing.
 */
import java.util.Hashtable;

public class CtxXcXAUserSesTest extends GenericTest {

	public CtxXcXAUserSesTest(String[] args) 
	{
		super(args);
        setMeasureCount(measureCount);
        isNewDynamicInfoTest=true;
	}

    public void freeTest() {
    }

    public void computeMeasures(Hashtable m) {
    }
}
