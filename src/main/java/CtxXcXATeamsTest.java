/*
 * Declares a dynamic-info test whose computeMeasures does nothing, so it adds no measures.
 */
import java.util.Hashtable;

public class CtxXcXATeamsTest extends GenericTest {
    public CtxXcXATeamsTest(String[] args) {
        super(args);
        setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;
    }

    @Override
    public void computeMeasures(Hashtable properties) {
    }
}
