import java.util.ArrayList;

/**
 * The agent-wide lookup of where IP addresses are, for the addresses the local location file
 * does not hold. The location service it asks is not reachable from this agent, so it knows no
 * details: getGeoLocationDetails gives null and the caller keeps its "-" values.
 */
public class GeoLocationInfo {
	private static GeoLocationInfo instance = null;

	private GeoLocationInfo() {
	}

	public static synchronized GeoLocationInfo getInstance() {
		if (instance == null) instance = new GeoLocationInfo();
		return instance;
	}

	/** The addresses to look up; with no service to ask, none is looked up. */
	public void setIPAddresses(ArrayList ipAddresses) {
	}

	/** [country, state, city, region, latitude, longitude] of the address, or null when unknown. */
	public ArrayList getGeoLocationDetails(String ip) {
		return null;
	}
}
