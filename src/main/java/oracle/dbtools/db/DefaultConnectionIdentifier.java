/*
 * Wraps a connection so that two wrappers are equal only when they hold the very same connection
 * object, with the hash taken from that object's identity; VersionTracker keys its version cache
 * on it.
 */
package oracle.dbtools.db;

import java.sql.Connection;

/**
 * Identifies a connection (by identity), e.g. as a cache key.
 */
public class DefaultConnectionIdentifier {

	private final Connection _conn;

	private DefaultConnectionIdentifier(Connection conn) {
		_conn = conn;
	}

	public static DefaultConnectionIdentifier createIdentifier(Connection conn) {
		return new DefaultConnectionIdentifier(conn);
	}

	public Connection getConnection() {
		return _conn;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DefaultConnectionIdentifier && ((DefaultConnectionIdentifier) o)._conn == _conn;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(_conn);
	}
}
