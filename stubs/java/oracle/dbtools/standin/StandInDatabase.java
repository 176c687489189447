// Stand-in for the Oracle database: H2 2.2.224 in MODE=Oracle, a schema per user, the Oracle dictionary views and
// the server packages (DBMS_METADATA, DBMS_CLOUD, TO_CLOB) built by the INIT script stubs/resources/standin/init.sql.
package oracle.dbtools.standin;

import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Opens connections to the stand-in database. The user name is the schema name: the user and its schema are made
 * when missing, and the connection's current schema is the user's, with SYS (the dictionary views) on the search path.
 */
public class StandInDatabase {
	private static final String ADMIN = "SYSTEM";
	private static final String INIT_SCRIPT = "classpath:standin/init.sql";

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
			return DriverManager.getConnection(base + ";INIT=RUNSCRIPT FROM '" + INIT_SCRIPT + "'\\;SET SCHEMA " + quote(schema)
					+ "\\;SET SCHEMA_SEARCH_PATH " + quote(schema) + ",SYS", schema, password);
		}
	}

	private static String quote(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}
}
