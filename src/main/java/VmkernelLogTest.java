/**
 * Behaves exactly as AlertLogTest, handing its arguments to that constructor.
 */
public class VmkernelLogTest extends AlertLogTest{

    public VmkernelLogTest(String[] args) {
         super(args);
    }

}
