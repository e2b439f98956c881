/**
 * Behaves exactly as VNXeiSCSITest, passing the command-line arguments straight to its
 * constructor.
 */
public class UnityiSCSITest extends VNXeiSCSITest {
    public UnityiSCSITest(String[] args){
	super(args);
    }
}
