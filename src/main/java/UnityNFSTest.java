/**
 * Behaves exactly as VNXeNFSTest, passing the command-line arguments straight to its constructor.
 */
public class UnityNFSTest extends VNXeNFSTest {
    public UnityNFSTest(String[] args){
	super(args);
    }
}
