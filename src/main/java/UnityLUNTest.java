/**
 * Behaves exactly as VNXeLUNTest, passing the command-line arguments straight to its constructor.
 */
public class UnityLUNTest extends VNXeLUNTest {
    public UnityLUNTest(String[] args){
	super(args);
    }
}
