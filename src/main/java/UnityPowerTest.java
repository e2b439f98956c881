/**
 * Behaves exactly as VNXePowerTest, passing the command-line arguments straight to its
 * constructor.
 */
public class UnityPowerTest extends VNXePowerTest {
    public UnityPowerTest(String[] args){
	super(args);
    }
}
