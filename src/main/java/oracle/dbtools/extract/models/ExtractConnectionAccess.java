/*
 * Wraps a database object's connection, catalog and schema for extraction, working out in the
 * constructor which user the connection logs in as and whether that user owns the schema. Whether
 * the schema is spatial is found lazily from MDSYS geometry metadata on first read, unless a
 * caller sets it first.
 */
package oracle.dbtools.extract.models;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.db.ConnectionResolver;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.LockManager;
import oracle.dbtools.util.Logger;

public class ExtractConnectionAccess {	
	String _connName = null;
	String _connDisplayName = null;
	String _connUser = null;
	String _dbName = null;
	String _schemaName = null;
	Connection _conn = null;
	boolean _isConnOwner = false;
	boolean _isSpatial = false;
	boolean _isSpatialSet = false;

	public ExtractConnectionAccess(BasicDBObject dbo) {

		_connName = dbo.getConnectionName();
		_connDisplayName = ConnectionResolver.getDisplayName(_connName);
		_dbName = dbo.getCatalog();
		if (_dbName == null) {
			_dbName = "";
		}
		_schemaName = dbo.getSchemaName();
		_conn = dbo.getConnection();
		
		try {
			 _connUser = getConnUser(_conn);
		} catch (Exception e) {
			Logger.warn(ExtractConnectionAccess.class,e);
		}
		// A quoted user name must match exactly once its outer quotes are removed, while an
		// unquoted one matches ignoring case. With no user found, the schema name is used as the
		// user and ownership stays false.
		if (_connUser != null && !_connUser.isEmpty()) {
			if (!_connUser.startsWith("\"")) {
				_isConnOwner = _connUser.equalsIgnoreCase(_schemaName);
			} else {
				_isConnOwner = _schemaName.equals(_connUser.substring(1, _connUser.length()-1));
			}
		} else {
			_connUser = _schemaName;
		}
	}

	public static String getConnUser(Connection conn) throws SQLException {
		String user = "";
		if (conn != null) {
			// Use Oracle connection user if available
			if (ConnectionResolver.isOracle(conn)) {
			    DBUtil dbutil = DBUtil.getInstance(conn);
			    dbutil.setRaiseError(false);
				// Errors are not raised, so a failed query gives null and falls through to the
				// JDBC metadata, which is read only while the connection lock is held.
				String ret = dbutil.executeReturnOneCol("select USER from dual");
				if (ret != null) {
					return ret;
				}
			}
			// Try metadata as last resort 
			if (LockManager.lock(conn, true)) {
				try {
					user = conn.getMetaData().getUserName();
				} finally {
					LockManager.unlock(conn);
				}
			}
		}
		return user;
	}
	
	public String getConnectionName() {
		return _connName;
	}

	public String getConnectionDisplayName() {
		return _connDisplayName;
	}

	public String getConnectionUser() {
		return _connUser;
	}
	
	public String getDbName() {
		return _dbName;
	}

	public String getSchemaName() {
		return _schemaName;
	}

	public Connection getConnection() {
		return _conn;
	}
	
	public boolean isConnOwner() {
		return _isConnOwner;
	}
	
	/**
	 * Marking the flag as set makes isSchemaSpatial skip the query.
	 */
	public void isSchemaSpatial(boolean isSpatial) {
		_isSpatial = isSpatial;
		_isSpatialSet = true;
	}

	public boolean isSchemaSpatial() {
		if (!_isSpatialSet) setSchemaSpatial();
		return _isSpatial;
	}
	
	public String getKey() {
		// Connection "c" with schema "S" gives "c_S" for an empty catalog and "c_d_S" for catalog
		// "d".
		return _connName + (_dbName.isEmpty() ? "" : "_") + _dbName + "_" + _schemaName;
	}
	
	@Override
	public String toString() {
		return _connName;
	}
	
	public void setSchemaSpatial() {
		if (!_isSpatialSet) {
			// Set before querying, so a failing query is never retried. On error the schema counts
			// as non-spatial, and any nonzero count counts as spatial.
			_isSpatialSet = true;
			DBUtil util = DBUtil.getInstance(_conn);
			// Quotes in the schema name are doubled to keep the literal intact
			String sql = "select count(*) from MDSYS.all_sdo_geom_metadata where OWNER = '" + String.valueOf(_schemaName).replace("'", "''") + "'";
			String result = util.executeReturnOneCol(sql);
			SQLException ex = util.getLastException();
			if (ex != null) {
				Logger.warn(ExtractConnectionAccess.class,ex);
				_isSpatial = false;
			} else {
				_isSpatial = !result.equals("0");
			}
		}
	}
}
