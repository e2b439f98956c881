import java.net.InetAddress;
import java.util.Hashtable;

/** Turns addresses into host names for display, remembering each answer. */
public class EgDnsManager {
	private Hashtable names = new Hashtable();

	/** The address's host name, or the address itself when it has none. */
	public String getHostName(String address) {
		String name = (String) names.get(address);
		if (name == null) {
			try {
				name = InetAddress.getByName(address).getHostName();
			} catch (Exception e) {
				name = address;
			}
			names.put(address, name);
		}
		return name;
	}
}
