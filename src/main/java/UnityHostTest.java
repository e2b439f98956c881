/**
 * Behaves exactly as VNXeHostTest, passing the command-line arguments straight to its constructor.
 */
public class UnityHostTest extends VNXeHostTest {
    public UnityHostTest(String[] args){
	super(args);
    }
}
