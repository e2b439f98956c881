/**
 * Reuses NfsMountTest unchanged, only flagging the test as dynamic info.
 */
public class NfsLinuxMountTest extends NfsMountTest {

    public NfsLinuxMountTest(String[] args) {
        super(args);
        isDynamicInfoTest = true;
    }
}
