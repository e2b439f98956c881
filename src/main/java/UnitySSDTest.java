/**
 * Behaves exactly as VNXeSSDTest, passing the command-line arguments straight to its constructor.
 */
public class UnitySSDTest extends VNXeSSDTest {
    public UnitySSDTest(String[] args){
	super(args);
    }
}
