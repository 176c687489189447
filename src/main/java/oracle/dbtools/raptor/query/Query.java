package oracle.dbtools.raptor.query;

/**
 * A query read from a query XML file.
 */
public class Query {

	private final String _sql;

	public Query(String sql) {
		_sql = sql;
	}

	public String getSql() {
		return _sql;
	}
}
