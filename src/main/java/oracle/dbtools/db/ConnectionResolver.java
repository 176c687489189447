package oracle.dbtools.db;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;

import oracle.dbtools.util.Logger;

/**
 * The registry of named connections. Whoever opens a connection registers it with its info; the info's "type"
 * ("Oracle", "TimesTen", ...) says what database it is.
 * <p>
 * Info keys read here: type, subtype (defaults to type), displayName (defaults to the name).
 */
public final class ConnectionResolver {

	private static final String TYPE = "type";
	private static final String SUBTYPE = "subtype";
	private static final String DISPLAY_NAME = "displayName";

	/**
	 * Both maps are keyed by the same names, and a name is always put into both together.
	 * Insertion order is kept, so getConnectionNames lists names in the order they were first
	 * registered; re-registering a name keeps its place.
	 */
	private static final Map<String, Connection> s_connections = new LinkedHashMap<String, Connection>();
	private static final Map<String, Properties> s_infos = new LinkedHashMap<String, Properties>();
	/**
	 * Only getUniqueConnection adds entries. An entry goes when its wrapper is no longer
	 * reachable.
	 */
	private static final Map<Connection, Connection> s_wrapped = new WeakHashMap<Connection, Connection>(); // wrapper -> shared
	private static int s_generated = 0;

	private ConnectionResolver() {
	}

	/**
	 * Registers (or replaces) a named connection.
	 * @param name the connection name (no '/', '#' or '?': it is used in URLs)
	 * @param conn the open connection
	 * @param type the database type: "Oracle" for an Oracle database (and its stand-in)
	 * @param info other info (see the class comment); may be null
	 */
	public static synchronized void register(String name, Connection conn, String type, Properties info) {
		// A copy, so later changes to the caller's Properties do not reach the registry. The type
		// argument always overrides any "type" in info.
		Properties p = new Properties();
		if (info != null) {
			p.putAll(info);
		}
		p.setProperty(TYPE, type);
		if (p.getProperty(SUBTYPE) == null) {
			p.setProperty(SUBTYPE, type);
		}
		// Registering under a name in use replaces the connection held for that name. The replaced
		// connection is not closed here.
		s_connections.put(name, conn);
		s_infos.put(name, p);
	}

	/**
	 * @return the registered connection, or null for a null, empty or unknown name
	 */
	public static synchronized Connection getConnection(String name) {
		return name == null ? null : s_connections.get(name);
	}

	/**
	 * @return the connection for the caller to close: the shared connection behind a wrapper whose close() does nothing
	 */
	public static Connection getUniqueConnection(String name) throws SQLException {
		Connection conn = getConnection(name);
		if (conn == null) {
			return null;
		}
		// Only the no-argument close() is swallowed; every other call goes to the shared
		// connection.
		InvocationHandler h = (proxy, method, args) -> {
			if (method.getName().equals("close") && method.getParameterCount() == 0) {
				return null;
			}
			try {
				return method.invoke(conn, args);
			} catch (InvocationTargetException e) {
				// Rethrows the target's own exception, so callers see the SQLException itself, not
				// the reflection wrapper.
				throw e.getCause();
			}
		};
		Connection wrapper = (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { Connection.class }, h);
		// Only the map update needs the registry lock; the proxy is built outside it.
		synchronized (ConnectionResolver.class) {
			s_wrapped.put(wrapper, conn);
		}
		return wrapper;
	}

	/**
	 * @return the shared connection behind a wrapper of getUniqueConnection, else conn itself
	 */
	static synchronized Connection shared(Connection conn) {
		Connection shared = s_wrapped.get(conn);
		return shared != null ? shared : conn;
	}

	/**
	 * @return the name the connection is registered under; an unregistered connection is registered under a new name
	 */
	public static synchronized String getConnectionName(Connection conn) {
		if (conn == null) {
			return null;
		}
		// A wrapper is looked up as the connection it wraps, so both report the same name.
		conn = shared(conn);
		for (Map.Entry<String, Connection> e : s_connections.entrySet()) {
			// Matches by identity, not equals().
			if (e.getValue() == conn) {
				return e.getKey();
			}
		}
		String name;
		// Skips names already taken: with "connection1" registered by hand, the next generated
		// name is "connection2". The counter never goes back.
		do {
			name = "connection" + (++s_generated);
		} while (s_connections.containsKey(name));
		// The type is the database product name, or "" when the metadata cannot be read.
		register(name, conn, productName(conn), null);
		return name;
	}

	/**
	 * @return the user-facing label of the connection: its displayName, else the name itself
	 */
	public static synchronized String getDisplayName(String name) {
		Properties p = name == null ? null : s_infos.get(name);
		return p == null ? name : p.getProperty(DISPLAY_NAME, name);
	}

	/**
	 * @return a copy of the info the connection was registered with, or null for an unknown name
	 */
	public static synchronized Properties getConnectionInfo(String name) {
		Properties p = name == null ? null : s_infos.get(name);
		if (p == null) {
			return null;
		}
		Properties copy = new Properties();
		// A copy, so callers cannot change the registered info.
		copy.putAll(p);
		return copy;
	}

	public static synchronized Collection<String> getConnectionNames() {
		return new ArrayList<String>(s_connections.keySet());
	}

	public static boolean isOracle(Connection conn) {
		// The type must equal "Oracle", ignoring case. isTimesTen below instead looks for
		// "TimesTen" anywhere in the type, with case kept.
		return conn != null && "Oracle".equalsIgnoreCase(getType(conn));
	}

	public static boolean isTimesTen(Connection conn) {
		String type = conn == null ? null : getType(conn);
		return type != null && type.contains("TimesTen");
	}

	/**
	 * @return the registered type of the connection, else the database product name
	 */
	private static String getType(Connection conn) {
		// The registry lock covers only the lookup. productName queries the database, and holding
		// the lock for that would make every registry call wait on the round trip.
		synchronized (ConnectionResolver.class) {
			conn = shared(conn);
			for (Map.Entry<String, Connection> e : s_connections.entrySet()) {
				if (e.getValue() == conn) {
					// Never null for a registered name: register always sets the type.
					return s_infos.get(e.getKey()).getProperty(TYPE);
				}
			}
		}
		return productName(conn);
	}

	private static String productName(Connection conn) {
		try {
			return conn.getMetaData().getDatabaseProductName();
		} catch (SQLException e) {
			Logger.warn(ConnectionResolver.class, e);
			// "" matches neither isOracle nor isTimesTen.
			return "";
		}
	}
}
