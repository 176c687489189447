/*
 * Adapts one SQL query to the results-formatter interface. Every column and row call except
 * getValue goes through getResultSet, which on its first call resolves the named connection, locks
 * it, runs the SQL and caches the result set with its metadata. Callers number columns from 0, and
 * the code shifts them to JDBC's 1-based numbering. getValue reads the cached result set directly,
 * so next must be called before it. CLOB and BLOB values are read whole into a String or a byte
 * array.
 */
package oracle.dbtools.raptor.format;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Map;

import oracle.dbtools.db.ConnectionResolver;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.LockManager;

/**
 * Rows of a query on a named connection. The query runs on first use, under the
 * connection's lock; {@link #close()} releases the result set and the lock.
 */
public class SQLFormatterWrapper implements IResultsFormatterWrapper {

    private String _connName;
    private String _sql;
    private Map<String, ?> _binds;
    private Connection _conn;
    private boolean _locked;
    private ResultSet _rs;
    private ResultSetMetaData _meta;
    private long _rowNum = 0;

    public SQLFormatterWrapper(String connName, String sql) {
        this(connName, sql, null);
    }

    public SQLFormatterWrapper(String connName, String sql, Map<String, ?> binds) {
        _connName = connName;
        _sql = sql;
        _binds = binds;
    }

    private ResultSet getResultSet() throws SQLException {
        if (_rs == null) {
            _conn = ConnectionResolver.getConnection(_connName);
            if (_conn == null) {
                throw new SQLException("No connection " + _connName);
            }
            // The lock outcome is kept so that close unlocks only a connection this wrapper
            // actually locked.
            _locked = LockManager.lock(_conn);
            DBUtil dbUtil = DBUtil.getInstance(_conn);
            // Null binds become an empty map, so a query without bind variables still runs.
            _rs = dbUtil.executeQuery(_sql, _binds != null ? _binds : Collections.<String, Object>emptyMap());
            if (_rs == null) {
                SQLException e = dbUtil.getLastException();
                // At this point _rs is still null, so close only releases the lock taken above
                // before the error is rethrown.
                close();
                throw e != null ? e : new SQLException(_sql);
            }
            _meta = _rs.getMetaData();
        }
        return _rs;
    }

    @Override
    public int getColumnCount() throws SQLException {
        getResultSet();
        return _meta.getColumnCount();
    }

    @Override
    public String getColumnName(int column) throws SQLException {
        getResultSet();
        // The label is used, so a column alias wins over the column name; caller column 0 reads
        // JDBC column 1.
        return _meta.getColumnLabel(column + 1);
    }

    @Override
    public boolean next() throws SQLException {
        boolean isRow = getResultSet().next();
        if (isRow) {
            // Counts the rows returned so far: after the first successful next the count is 1, and
            // it stays unchanged at the end of the data.
            _rowNum++;
        }
        return isRow;
    }

    @Override
    public Object getValue(int column) throws SQLException {
        Object value = _rs.getObject(column + 1);
        if (value instanceof Clob) {
            Clob clob = (Clob) value;
            value = clob.getSubString(1, (int) clob.length());
        } else if (value instanceof Blob) {
            Blob blob = (Blob) value;
            value = blob.getBytes(1, (int) blob.length());
        }
        return value;
    }

    @Override
    public long getRowNum() {
        return _rowNum;
    }

    @Override
    public void close() {
        if (_rs != null) {
            DBUtil.closeResultSet(_rs);
            _rs = null;
        }
        // Repeated calls do nothing. After close a new call to getResultSet sees _rs null and runs
        // the query and takes the lock again.
        if (_locked) {
            LockManager.unlock(_conn);
            _locked = false;
        }
    }
}
