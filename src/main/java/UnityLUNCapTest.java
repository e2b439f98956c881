/**
 * Behaves exactly as VNXeLUNCapTest, passing the command-line arguments straight to its
 * constructor.
 */
public class UnityLUNCapTest extends VNXeLUNCapTest {
    public UnityLUNCapTest(String[] args){
	super(args);
    }
}
