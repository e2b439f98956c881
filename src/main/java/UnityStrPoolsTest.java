/**
 * Behaves exactly as VNXeStrPoolsTest, passing the command-line arguments straight to its
 * constructor.
 */
public class UnityStrPoolsTest extends VNXeStrPoolsTest {
    public UnityStrPoolsTest(String[] args){
	super(args);
    }
}
