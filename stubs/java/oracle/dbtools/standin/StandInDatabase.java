// Stand-in for the Oracle database: H2 2.2.224 in MODE=Oracle, a schema per user, the Oracle dictionary views and
// the server packages (DBMS_METADATA, DBMS_CLOUD, TO_CLOB) built by the INIT script stubs/resources/standin/init.sql,
// and the session's DBMS_METADATA transforms (SET_TRANSFORM_PARAM) that the connections take.
package oracle.dbtools.standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Opens connections to the stand-in database. The user name is the schema name: the user and its schema are made
 * when missing, and the connection's current schema is the user's, with SYS (the dictionary views) on the search path.
 * <p>
 * The connections are handed out behind a wrapper that takes an anonymous block (declare or begin) calling
 * DBMS_METADATA.SET_TRANSFORM_PARAM, which H2 can't run: it is prepared as a query that sets, for each
 * SET_TRANSFORM_PARAM(handle, 'NAME', value), the session variable @NAME to the value: true, false, or the block's
 * ifelse(?) of a bound value (false for 0, else true, null included). DbmsMetadata reads them. All else goes to H2.
 */
public class StandInDatabase {
	private static final String ADMIN = "SYSTEM";
	private static final String INIT_SCRIPT = "classpath:standin/init.sql";
	private static final Pattern BLOCK = Pattern.compile("\\s*(declare|begin)\\b.*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern TRANSFORM = Pattern.compile(
			"DBMS_METADATA\\.SET_TRANSFORM_PARAM\\s*\\([^,]*,\\s*'(\\w+)'\\s*,\\s*(true|false|ifelse\\s*\\(\\s*\\?\\s*\\))\\s*\\)", Pattern.CASE_INSENSITIVE);

	/** The default database: a file under the working directory. */
	private static String defaultUrl() {
		return "jdbc:h2:file:" + Paths.get("standin", "db", "oracle").toAbsolutePath().toString().replace('\\', '/');
	}

	/** Connects {@code user} (password "") to the default database. */
	public static Connection connect(String user) throws SQLException {
		return connect(null, user, "");
	}

	/** Connects {@code user} to the H2 database at {@code url} (null: the default database). */
	public static Connection connect(String url, String user, String password) throws SQLException {
		String base = url == null ? defaultUrl() : url;
		if (!base.toUpperCase().contains(";MODE=")) {
			base += ";MODE=Oracle";
		}
		if (base.startsWith("jdbc:h2:mem:") && !base.toUpperCase().contains("DB_CLOSE_DELAY")) {
			base += ";DB_CLOSE_DELAY=-1";
		}
		String schema = user.toUpperCase();
		try (Connection admin = DriverManager.getConnection(base, ADMIN, ADMIN.equals(schema) ? password : "");
				Statement st = admin.createStatement()) {
			st.execute("CREATE USER IF NOT EXISTS " + quote(schema) + " PASSWORD '" + password.replace("'", "''") + "' ADMIN");
			st.execute("CREATE SCHEMA IF NOT EXISTS " + quote(schema) + " AUTHORIZATION " + quote(schema));
			return session(DriverManager.getConnection(base + ";INIT=RUNSCRIPT FROM '" + INIT_SCRIPT + "'\\;SET SCHEMA " + quote(schema)
					+ "\\;SET SCHEMA_SEARCH_PATH " + quote(schema) + ",SYS", schema, password));
		}
	}

	/** The connection behind the wrapper of the class comment; it equals itself only. */
	private static Connection session(Connection conn) {
		return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { Connection.class }, (proxy, method, args) -> {
			if (method.getName().equals("equals")) {
				return proxy == args[0];
			}
			if (method.getName().startsWith("prepare") && BLOCK.matcher((String) args[0]).matches()) {
				args[0] = transforms((String) args[0]);
			}
			try {
				return method.invoke(conn, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		});
	}

	/** The block's SET_TRANSFORM_PARAM calls as one query of H2 SET(@NAME, value); a block without them as it is. */
	private static String transforms(String block) {
		List<String> sets = new ArrayList<String>();
		for (Matcher m = TRANSFORM.matcher(block); m.find();) {
			String value = m.group(2).toUpperCase();
			sets.add("SET(@" + m.group(1).toUpperCase() + ", " + (value.startsWith("IFELSE") ? "? IS DISTINCT FROM 0" : value) + ")");
		}
		return sets.isEmpty() ? block : "SELECT " + String.join(", ", sets);
	}

	private static String quote(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}
}
