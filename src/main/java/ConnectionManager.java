import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

/**
 * Opens the JDBC connections of the Oracle tests. The Oracle thin driver must be on the class
 * path; the setting eg.ora.url (a system property) points every connection at another JDBC URL.
 */
public class ConnectionManager {

	/**
	 * A connection to an Oracle cluster database: to its service when useService, else to the
	 * instance sid; null when it cannot be had. The password may come encrypted.
	 */
	public static Connection getOraClstrConn(String entity, String host, String port, String sid, boolean useService,
			String serviceName, String user, String password, boolean debug) {
		String url = System.getProperty("eg.ora.url");
		if (url == null || url.length() == 0) {
			url = useService ? "jdbc:oracle:thin:@//" + host + ":" + port + "/" + serviceName
					: "jdbc:oracle:thin:@" + host + ":" + port + ":" + sid;
		}
		if (debug) System.out.println(entity + " connecting to " + url + " as " + user);
		try {
			Properties props = new Properties();
			props.setProperty("user", user);
			props.setProperty("password", EgCrypt.decrypt(password));
			return DriverManager.getConnection(url, props);
		} catch (Exception e) {
			System.err.println(entity + " : cannot connect to " + url + " : " + e);
			return null;
		}
	}
}
