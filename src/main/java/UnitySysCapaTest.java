/**
 * Behaves exactly as VNXeSysCapaTest, passing the command-line arguments straight to its
 * constructor.
 */
public class UnitySysCapaTest extends VNXeSysCapaTest {
    public UnitySysCapaTest(String[] args){
	super(args);
    }
}
