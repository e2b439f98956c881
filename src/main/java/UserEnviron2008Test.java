/*
 * Sets up a new-style dynamic-info test with the inherited measure count but collects nothing;
 * main only prints a greeting.
 */
import java.util.Hashtable;

public class UserEnviron2008Test extends GenericTest {
    public UserEnviron2008Test(String[] args) {
        super(args);
        setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;
    }

    // no measures are collected
    @Override
    public void computeMeasures(Hashtable ht) {
        

    }

    public static void main(String args[]) {
        System.out.println("Hello World!");
    }

}
