/** Settings shared by the virtualisation and container tests. */
public class VmInfo {
	/** Timeout of a command run for a virtualisation or container host, in seconds. */
	public static int commandTimeOut = Integer.getInteger("eg.vm.timeout", 60);
	/** Set when the cached guest and datastore data must be read again. */
	public static boolean isToRefreshCache = false;
}
