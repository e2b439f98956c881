/**
 * Behaves exactly as VNXeSASTest, passing the command-line arguments straight to its constructor.
 */
public class UnitySASTest extends VNXeSASTest {
    public UnitySASTest(String[] args){
	super(args);
    }
}
