/*
 * Stand-in for the agent-wide location service that PHPTransTest_DD asks where an IP address is,
 * for the addresses its local location file does not hold; the service is not rebuilt. It answers
 * from the locations file the run writes, named by the system property stub.geo.file, in
 * GeoLocalXmlFile's layout; an address that file does not hold is unknown.
 */
import java.util.ArrayList;

public class GeoLocationInfo {
	private static GeoLocationInfo instance = null;

	private GeoLocationInfo() {
	}

	public static synchronized GeoLocationInfo getInstance() {
		if (instance == null) instance = new GeoLocationInfo();
		return instance;
	}

	/** The addresses to look up; each is looked up when asked for. */
	public void setIPAddresses(ArrayList ipAddresses) {
	}

	/** [country, state, city, region, latitude, longitude] of the address, or null when unknown. */
	public ArrayList getGeoLocationDetails(String ip) {
		GeoLocalXmlFile file = new GeoLocalXmlFile(System.getProperty("stub.geo.file", ""));
		ArrayList location = file.getLocation(ip);
		return file.isDefault(location) ? null : location;
	}
}
