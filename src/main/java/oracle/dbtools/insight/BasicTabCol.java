package oracle.dbtools.insight;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import oracle.dbtools.db.ConnectionResolver;
import oracle.dbtools.db.DBUtil;

/**
 * Describes the columns of a query and rewrites it with an explicit column list, leaving out the columns whose
 * name or type is to be excluded.
 */
public class BasicTabCol {

	public List<String> colTypesToExclude = new ArrayList<String>();
	public List<String> colNamesToExclude = new ArrayList<String>();
	/** the columns left out by the last disambiguate */
	public Set<BasicSuggestedItem> excludedColumns = new LinkedHashSet<BasicSuggestedItem>();

	private final String _connName;
	private String _sql;
	private boolean _emptySelect;

	public BasicTabCol(String connName) {
		_connName = connName;
	}

	/**
	 * Describes the result columns of sql (its :NAME binds are not needed), and remembers the query.
	 * @param execute not used: the query is only described
	 */
	public ArrayList<Column> fetchColumns(String sql, boolean execute) throws SQLException {
		_sql = sql;
		Connection conn = ConnectionResolver.getConnection(_connName);
		DBUtil util = DBUtil.getInstance(conn);
		ArrayList<Column> cols = new ArrayList<Column>();
		try (PreparedStatement ps = conn.prepareStatement(util.prepareNonOracleSql(sql))) {
			ResultSetMetaData md = ps.getMetaData();
			for (int i = 1; i <= md.getColumnCount(); i++) {
				int type = md.getColumnType(i);
				String typeName = type == Types.BLOB ? "BLOB" : type == Types.CLOB ? "CLOB" : type == Types.NCLOB ? "NCLOB"
						: md.getColumnTypeName(i);
				cols.add(new Column(md.getColumnLabel(i), typeName));
			}
		}
		return cols;
	}

	/**
	 * @return SELECT "C1","C2",... from (query), without the columns named in colNamesToExclude or typed in
	 *         colTypesToExclude (these are recorded in excludedColumns)
	 */
	public String disambiguate(List<Column> cols) {
		excludedColumns = new LinkedHashSet<BasicSuggestedItem>();
		StringBuilder list = new StringBuilder();
		for (Column col : cols) {
			if (colNamesToExclude.contains(col._name) || colTypesToExclude.contains(col._type)) {
				excludedColumns.add(new BasicSuggestedItem(col._name));
			} else {
				list.append(list.length() == 0 ? "" : ",").append('"').append(col._name.replace("\"", "\"\"")).append('"');
			}
		}
		_emptySelect = list.length() == 0;
		return "SELECT " + list + " from (" + _sql + ")";
	}

	/**
	 * @return true if the last disambiguate left out a column
	 */
	public boolean excludedColumns() {
		return !excludedColumns.isEmpty();
	}

	/**
	 * @return true if the last disambiguate left no column
	 */
	public boolean isEmptySelect() {
		return _emptySelect;
	}

	/**
	 * A result column: its name and type name.
	 */
	public static class Column {

		private final String _name;
		private final String _type;

		public Column(String name, String type) {
			_name = name;
			_type = type;
		}
	}
}
