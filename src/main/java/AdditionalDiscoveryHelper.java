import java.io.File;

/** Finds out what kind of host the agent runs on, beyond its OS name. */
public class AdditionalDiscoveryHelper {
	/**
	 * True on a CompactRIO controller (NI Linux Real-Time, which keeps its settings under
	 * /etc/natinst); it mounts its file systems under /mnt.
	 */
	public boolean crioDiscovery() {
		return new File("/etc/natinst").isDirectory();
	}
}
