package oracle.dbtools.db;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.util.Logger;

/**
 * Runs SQL on one connection. SQL uses named binds (:NAME), taken from a map keyed by the upper case name: they
 * are rewritten to '?' and bound by position, so a name may repeat; names missing from the map are bound as NULL.
 * Errors are not thrown: the call returns null (or false) and the error is kept for getLastException().
 */
public class DBUtil {

	private static final Set<String> RESERVED = new HashSet<String>(Arrays.asList(("ACCESS ADD ALL ALTER AND ANY AS ASC "
			+ "AUDIT BETWEEN BY CHAR CHECK CLUSTER COLUMN COMMENT COMPRESS CONNECT CREATE CURRENT DATE DECIMAL DEFAULT "
			+ "DELETE DESC DISTINCT DROP ELSE EXCLUSIVE EXISTS FILE FLOAT FOR FROM GRANT GROUP HAVING IDENTIFIED IMMEDIATE "
			+ "IN INCREMENT INDEX INITIAL INSERT INTEGER INTERSECT INTO IS LEVEL LIKE LOCK LONG MAXEXTENTS MINUS MLSLABEL "
			+ "MODE MODIFY NOAUDIT NOCOMPRESS NOT NOWAIT NULL NUMBER OF OFFLINE ON ONLINE OPTION OR ORDER PCTFREE PRIOR "
			+ "PUBLIC RAW RENAME RESOURCE REVOKE ROW ROWID ROWNUM ROWS SELECT SESSION SET SHARE SIZE SMALLINT START "
			+ "SUCCESSFUL SYNONYM SYSDATE TABLE THEN TO TRIGGER UID UNION UNIQUE UPDATE USER VALIDATE VALUES VARCHAR "
			+ "VARCHAR2 VIEW WHENEVER WHERE WITH").split(" ")));

	private final Connection _conn;
	private boolean _raiseError = true;
	private SQLException _lastException;

	private DBUtil(Connection conn) {
		_conn = conn;
	}

	public static DBUtil getInstance(Connection conn) {
		return new DBUtil(conn);
	}

	/**
	 * @param connName a name registered with ConnectionResolver
	 */
	public static DBUtil getInstance(String connName) {
		return new DBUtil(ConnectionResolver.getConnection(connName));
	}

	/**
	 * @param raiseError false: fail silently; true (the default): also log the error
	 */
	public void setRaiseError(boolean raiseError) {
		_raiseError = raiseError;
	}

	/**
	 * @return the error of the last call, or null
	 */
	public SQLException getLastException() {
		return _lastException;
	}

	/**
	 * Runs a query. The result set stays open with its statement until closeResultSet.
	 * @return the result set, or null on error
	 */
	public ResultSet executeQuery(String sql, Map<String, ?> binds) {
		_lastException = null;
		PreparedStatement ps = null;
		try {
			ps = prepare(sql, binds);
			return ps.executeQuery();
		} catch (SQLException e) {
			close(ps);
			error(e, sql);
			return null;
		}
	}

	/**
	 * @return column 1 of row 1 as text (a CLOB in full), or null if there is no row or on error
	 */
	public String executeReturnOneCol(String sql) {
		return executeReturnOneCol(sql, null);
	}

	public String executeReturnOneCol(String sql, Map<String, ?> binds) {
		ResultSet rs = executeQuery(sql, binds);
		if (rs == null) {
			return null;
		}
		try {
			if (!rs.next()) {
				return null;
			}
			Object value = rs.getObject(1);
			if (value instanceof Clob) {
				Clob clob = (Clob) value;
				return clob.getSubString(1, (int) clob.length());
			}
			return rs.getString(1);
		} catch (SQLException e) {
			error(e, sql);
			return null;
		} finally {
			closeResultSet(rs);
		}
	}

	/**
	 * Runs a DML statement or PL/SQL block.
	 * @return true if it ran, false on error
	 */
	public boolean execute(String sql, Map<String, ?> binds) {
		_lastException = null;
		PreparedStatement ps = null;
		try {
			ps = prepare(sql, binds);
			ps.execute();
			return true;
		} catch (SQLException e) {
			error(e, sql);
			return false;
		} finally {
			close(ps);
		}
	}

	private PreparedStatement prepare(String sql, Map<String, ?> binds) throws SQLException {
		if (_conn == null) {
			throw new SQLException("No connection");
		}
		List<String> names = new ArrayList<String>();
		PreparedStatement ps = _conn.prepareStatement(parse(sql, names));
		try {
			for (int i = 0; i < names.size(); i++) {
				bindValue(ps, i + 1, lookup(binds, names.get(i)));
			}
		} catch (SQLException e) {
			close(ps);
			throw e;
		}
		return ps;
	}

	private void error(SQLException e, String sql) {
		_lastException = e;
		if (_raiseError) {
			Logger.warn(DBUtil.class, e.getMessage() + "\n" + sql);
		}
	}

	/**
	 * For drivers without named binds: the :NAME placeholders found in the map are replaced by SQL literals.
	 */
	public ParsedSql prepareNonOracleSql(String sql, Map<String, ?> binds) {
		List<String> names = new ArrayList<String>();
		List<int[]> spans = new ArrayList<int[]>();
		scan(sql, names, spans);
		StringBuilder sb = new StringBuilder();
		int last = 0;
		for (int i = 0; i < names.size(); i++) {
			if (binds != null && (binds.containsKey(names.get(i)) || binds.containsKey(names.get(i).toUpperCase()))) {
				sb.append(sql, last, spans.get(i)[0]).append(toLiteral(lookup(binds, names.get(i))));
				last = spans.get(i)[1];
			}
		}
		return new ParsedSql(sb.append(sql.substring(last)).toString());
	}

	/**
	 * @return the SQL with its :NAME and :1 placeholders rewritten to '?'
	 */
	public String prepareNonOracleSql(String sql) {
		return parse(sql, new ArrayList<String>());
	}

	/**
	 * Binds the values by position.
	 */
	public static void bind(PreparedStatement ps, List<?> values) throws SQLException {
		for (int i = 0; i < values.size(); i++) {
			bindValue(ps, i + 1, values.get(i));
		}
	}

	/**
	 * Closes the result set and its statement; null-safe, never throws.
	 */
	public static void closeResultSet(ResultSet rs) {
		if (rs == null) {
			return;
		}
		Statement stmt = null;
		try {
			stmt = rs.getStatement();
			rs.close();
		} catch (SQLException e) {
			Logger.warn(DBUtil.class, e);
		}
		close(stmt);
	}

	private static void close(Statement stmt) {
		try {
			if (stmt != null) {
				stmt.close();
			}
		} catch (SQLException e) {
			Logger.warn(DBUtil.class, e);
		}
	}

	/**
	 * Oracle identifier quoting: a name already quoted, or a legal upper case identifier that is not a reserved
	 * word, is returned unchanged; any other name is returned in double quotes.
	 */
	public static String addDoubleQuote(String name) {
		if (name == null || name.length() == 0) {
			return name;
		}
		if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")) {
			return name;
		}
		if (name.matches("[A-Z][A-Z0-9_$#]*") && !RESERVED.contains(name)) {
			return name;
		}
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	/**
	 * Quotes a name with the connection's identifier quote.
	 */
	public String addDbQuotes(String name) {
		if (name == null) {
			return null;
		}
		String quote = "\"";
		try {
			quote = _conn == null ? quote : _conn.getMetaData().getIdentifierQuoteString();
		} catch (SQLException e) {
			Logger.warn(DBUtil.class, e);
		}
		if (quote == null || quote.trim().length() == 0) {
			return name;
		}
		return quote + name.replace(quote, quote + quote) + quote;
	}

	private static Object lookup(Map<String, ?> binds, String name) {
		if (binds == null) {
			return null;
		}
		return binds.containsKey(name) ? binds.get(name) : binds.get(name.toUpperCase());
	}

	private static void bindValue(PreparedStatement ps, int index, Object value) throws SQLException {
		if (value == null) {
			ps.setNull(index, Types.VARCHAR);
		} else if (value instanceof String) {
			ps.setString(index, (String) value);
		} else if (value instanceof Boolean) {
			ps.setInt(index, ((Boolean) value) ? 1 : 0);
		} else {
			ps.setObject(index, value);
		}
	}

	private static String toLiteral(Object value) {
		if (value == null) {
			return "NULL";
		} else if (value instanceof Boolean) {
			return ((Boolean) value) ? "1" : "0";
		} else if (value instanceof Number) {
			return value.toString();
		}
		return "'" + value.toString().replace("'", "''") + "'";
	}

	/**
	 * Rewrites each :NAME placeholder to '?', adding the names in order.
	 */
	private static String parse(String sql, List<String> names) {
		List<int[]> spans = new ArrayList<int[]>();
		scan(sql, names, spans);
		StringBuilder sb = new StringBuilder();
		int last = 0;
		for (int[] span : spans) {
			sb.append(sql, last, span[0]).append('?');
			last = span[1];
		}
		return sb.append(sql.substring(last)).toString();
	}

	/**
	 * Finds the :NAME placeholders outside literals, quoted identifiers and comments; ':=' and '::' are skipped.
	 */
	private static void scan(String sql, List<String> names, List<int[]> spans) {
		int n = sql.length();
		int i = 0;
		while (i < n) {
			char c = sql.charAt(i);
			char next = i + 1 < n ? sql.charAt(i + 1) : 0;
			if (c == '\'' || c == '"') {
				int end = sql.indexOf(c, i + 1);
				i = end < 0 ? n : end + 1;
			} else if (c == '-' && next == '-') {
				int end = sql.indexOf('\n', i);
				i = end < 0 ? n : end + 1;
			} else if (c == '/' && next == '*') {
				int end = sql.indexOf("*/", i + 2);
				i = end < 0 ? n : end + 2;
			} else if (c == ':' && (next == '=' || next == ':')) {
				i += 2;
			} else if (c == ':' && (Character.isLetterOrDigit(next) || next == '_')) {
				int j = i + 1;
				while (j < n && (Character.isLetterOrDigit(sql.charAt(j)) || "_$#".indexOf(sql.charAt(j)) >= 0)) {
					j++;
				}
				names.add(sql.substring(i + 1, j));
				spans.add(new int[] { i, j });
				i = j;
			} else {
				i++;
			}
		}
	}

	/**
	 * SQL whose binds have been replaced by literals.
	 */
	public static class ParsedSql {

		private final String _sql;

		ParsedSql(String sql) {
			_sql = sql;
		}

		public String getSQL() {
			return _sql;
		}
	}
}
