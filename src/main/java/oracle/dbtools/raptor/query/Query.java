package oracle.dbtools.raptor.query;

/**
 * A query read from a query XML file: its SQL and the lowest database major version it is meant for.
 */
public class Query {

	private final String _sql;
	private final int _minVersion;

	public Query(String sql, int minVersion) {
		_sql = sql;
		_minVersion = minVersion;
	}

	public String getSql() {
		return _sql;
	}

	public int getMinVersion() {
		return _minVersion;
	}
}
