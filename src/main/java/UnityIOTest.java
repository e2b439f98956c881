/**
 * Behaves exactly as VNXeIOTest, passing the command-line arguments straight to its constructor.
 */
public class UnityIOTest extends VNXeIOTest {
    public UnityIOTest(String[] args){
	super(args);
    }
}
