/**
 * Behaves exactly as VNXeMemoryTest, passing the command-line arguments straight to its
 * constructor.
 */
public class UnityMemoryTest extends VNXeMemoryTest {
    public UnityMemoryTest(String[] args){
	super(args);
    }
}
