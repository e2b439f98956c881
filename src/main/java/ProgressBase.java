import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Properties;

/**
 * The base of the Progress OpenEdge database tests: opens a JDBC connection to the database from
 * the params url (default: OpenEdge's own URL for the target host, port and database), driver,
 * user and password (the agent passes it encrypted).
 */
public class ProgressBase extends GenericTest {
	/** Entities whose connection is being opened or used, with the time it began (ms). */
	public static Hashtable connMonitoring = new Hashtable();
	public String url = null;
	public String driver = null;
	public String user = null;
	public String password = null;

	public ProgressBase(String[] args) {
		super(args);
		url = getValueForParam("url");
		if (url == null) url = "jdbc:datadirect:openedge://" + targetHost + ":" + portNo + ";databaseName=" + getValueForParam("database");
		driver = getValueForParam("driver");
		if (driver == null) driver = "com.ddtek.jdbc.openedge.OpenEdgeDriver";
		user = getValueForParam("user");
		password = getValueForParam("password");
		if (password != null) password = EgCrypt.decrypt(password);
	}

	/** A new connection to the database, or null when it cannot be had. */
	public Connection getConnection() {
		connMonitoring.put(entity, new Long(System.currentTimeMillis()));
		try {
			Class.forName(driver);
			Properties props = new Properties();
			if (user != null) props.setProperty("user", user);
			if (password != null) props.setProperty("password", password);
			return DriverManager.getConnection(url, props);
		} catch (Throwable e) {
			logToErrorFile("ERROR", entity, "Cannot connect to " + url + " : " + e);
			return null;
		}
	}

	/** The value for a detail record: "-" for a missing one. */
	public String getValue(String value) {
		if (value == null || value.trim().length() == 0) return "-";
		return value.trim();
	}

	public void closeConnnection(Connection con) {
		try {
			if (con != null) con.close();
		} catch (Exception e) {
		}
	}

	public void closeStatement(Statement stmt) {
		try {
			if (stmt != null) stmt.close();
		} catch (Exception e) {
		}
	}

	public void closeResultSet(ResultSet rs) {
		try {
			if (rs != null) rs.close();
		} catch (Exception e) {
		}
	}
}
