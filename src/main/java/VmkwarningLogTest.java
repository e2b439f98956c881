/**
 * Behaves exactly as AlertLogTest, handing its arguments to that constructor.
 */
public class VmkwarningLogTest extends AlertLogTest {

	public VmkwarningLogTest(String[] args) {
		super(args);
	}

}
