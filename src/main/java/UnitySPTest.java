/**
 * Behaves exactly as VNXeSPTest, passing the command-line arguments straight to its constructor.
 */
public class UnitySPTest extends VNXeSPTest {
    public UnitySPTest(String[] args){
	super(args);
    }
}
