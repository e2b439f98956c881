/** What the ESX host tests know of the host kind, shared by the tests of the process. */
public class ESXInfo {
	/**
	 * True for an ESX 3i host (set when a test is given an ESX user): it has no service console,
	 * so its data is read remotely with the host's login instead of on the console.
	 */
	public static boolean isEsx3i = false;
}
