package net.snowflake.client.jdbc;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Snowflake JDBC driver and the Snowflake cloud service, which cannot be had
 * here. Accepts jdbc:snowflake://<account>.snowflakecomputing.com URLs and answers from the file
 * <stub.snowflake.dir>/<account>.properties that the test writes: user, password, grants (the
 * user's roles), warehouses and databases (comma-separated names). Statements: SHOW GRANTS TO
 * USER u, USE ROLE r, SHOW WAREHOUSES LIKE 'p', SHOW DATABASES LIKE 'p'.
 */
public class SnowflakeDriver implements Driver {
	private static final String PREFIX = "jdbc:snowflake://";

	static {
		try {
			DriverManager.registerDriver(new SnowflakeDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) return null;
		String account = url.substring(PREFIX.length()).replaceFirst("\\.snowflakecomputing\\.com.*$", "");
		File file = new File(System.getProperty("stub.snowflake.dir", "."), account + ".properties");
		if (!file.isFile()) throw new SQLException("Incorrect account '" + account + "'", "08001", 200015);
		Properties acct = new Properties();
		try (FileInputStream in = new FileInputStream(file)) {
			acct.load(in);
		} catch (Exception e) {
			throw new SQLException(e.toString(), "08001");
		}
		if (!acct.getProperty("user", "").equalsIgnoreCase(info.getProperty("user"))
				|| !acct.getProperty("password", "").equals(info.getProperty("password")))
			throw new SQLException("Incorrect username or password was specified.", "08004", 390100);
		return (Connection) proxy(Connection.class, new Session(acct));
	}

	private static Object proxy(Class type, InvocationHandler handler) {
		return Proxy.newProxyInstance(SnowflakeDriver.class.getClassLoader(), new Class[] {type}, handler);
	}

	private static List<String> list(Properties acct, String key) {
		List<String> names = new ArrayList<>();
		for (String s : acct.getProperty(key, "").split(",")) if (s.trim().length() > 0) names.add(s.trim());
		return names;
	}

	/** A connection and its statements: runs the statements on the account file. */
	private static class Session implements InvocationHandler {
		private final Properties acct;

		Session(Properties acct) {
			this.acct = acct;
		}

		public Object invoke(Object p, Method m, Object[] a) throws Throwable {
			switch (m.getName()) {
			case "createStatement":
				return proxy(Statement.class, this);
			case "close":
				return null;
			case "executeQuery":
				return query((String) a[0]);
			case "execute":
				query((String) a[0]);
				return Boolean.FALSE;
			default:
				throw new SQLFeatureNotSupportedException(m.getName());
			}
		}

		private ResultSet query(String sql) throws SQLException {
			List<String> roles = list(acct, "grants");
			Matcher mt;
			if ((mt = Pattern.compile("(?i)show\\s+grants\\s+to\\s+user\\s+(\\S+)").matcher(sql.trim())).matches()) {
				String user = mt.group(1).replaceAll("^\"|\"$", "");
				if (!user.equalsIgnoreCase(acct.getProperty("user")))
					throw new SQLException("SQL compilation error:\nUser '" + user + "' does not exist or not authorized.", "02000", 2003);
				return rows("role", roles);
			}
			if ((mt = Pattern.compile("(?i)use\\s+role\\s+(\\S+)").matcher(sql.trim())).matches()) {
				for (String r : roles) if (r.equalsIgnoreCase(mt.group(1))) return rows("status", Arrays.asList("Statement executed successfully."));
				throw new SQLException("SQL compilation error:\nRole '" + mt.group(1) + "' does not exist or not authorized.", "02000", 2003);
			}
			if ((mt = Pattern.compile("(?is)show\\s+(warehouses|databases)\\s+like\\s+'(.*)'").matcher(sql.trim())).matches()) {
				// LIKE: % any text, _ any character, case-insensitive
				StringBuilder re = new StringBuilder("(?i)");
				String like = mt.group(2).replace("''", "'").replace("\\\\", "\\");
				for (char c : like.toCharArray()) re.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
				List<String> found = new ArrayList<>();
				for (String n : list(acct, mt.group(1).toLowerCase())) if (n.matches(re.toString())) found.add(n);
				return rows("name", found);
			}
			throw new SQLException("SQL compilation error:\nsyntax error line 1 at position 0 unexpected '" + sql + "'.", "42000", 1003);
		}
	}

	private static ResultSet rows(String column, List<String> values) {
		return (ResultSet) proxy(ResultSet.class, new InvocationHandler() {
			int row = -1;

			public Object invoke(Object p, Method m, Object[] a) throws Throwable {
				switch (m.getName()) {
				case "next":
					return ++row < values.size();
				case "getString":
					if (a[0] instanceof String && !column.equalsIgnoreCase((String) a[0]) || a[0] instanceof Integer && (Integer) a[0] != 1)
						throw new SQLException("Column not found: " + a[0]);
					return values.get(row);
				case "close":
					return null;
				default:
					throw new SQLFeatureNotSupportedException(m.getName());
				}
			}
		});
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 3;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
