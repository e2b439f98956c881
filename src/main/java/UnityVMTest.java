/**
 * Behaves exactly as VNXeVMTest, passing the command-line arguments straight to its constructor.
 */
public class UnityVMTest extends VNXeVMTest {
    public UnityVMTest(String[] args){
	super(args);
    }
}
