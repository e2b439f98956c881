/**
 * Behaves exactly as VNXeInitiTest, passing the command-line arguments straight to its
 * constructor.
 */
public class UnityInitiTest extends VNXeInitiTest {
    public UnityInitiTest(String[] args){
	super(args);
    }
}
