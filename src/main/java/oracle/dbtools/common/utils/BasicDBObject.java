package oracle.dbtools.common.utils;

import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.db.ConnectionResolver;
import oracle.dbtools.util.Logger;

/**
 * A database object, or a folder of a schema's objects of one type, named by a
 * <code>sqldev.nav</code> URL (see {@link DBURLUtil}).
 */
public class BasicDBObject {

	private final URL _url;
	private String _connectionName;
	private String _catalog = "";
	private String _schemaName;
	private String _objectType;
	private String _objectName;
	private final Map<String, Object> _dictionary = new HashMap<String, Object>();
	private Connection _connection;

	public BasicDBObject(URL url) {
		_url = url;
		if (url == null) {
			return;
		}
		String[] parts = url.getPath().split("/", -1);
		_connectionName = part(parts, 0);
		_catalog = parts.length > 1 ? part(parts, 1) : "";
		_schemaName = part(parts, 2);
		_objectType = part(parts, 3);
		_objectName = part(parts, 4);
	}

	private static String part(String[] parts, int i) {
		return i < parts.length ? URLDecoder.decode(parts[i], StandardCharsets.UTF_8) : null;
	}

	public static String getKey(String connType, String objType) {
		return connType + "#" + objType;
	}

	public String getKey() {
		return getKey(getConnectionType(), getObjectType());
	}

	public URL getURL() {
		return _url;
	}

	public String getConnectionName() {
		return _connectionName;
	}

	public String getCatalog() {
		return _catalog;
	}

	public String getSchemaName() {
		return _schemaName;
	}

	public String getObjectType() {
		return _objectType;
	}

	public String getObjectName() {
		return _objectName;
	}

	/** @return true if the URL names a folder of a schema's objects (it has no object name) */
	public boolean isObjectFolderType() {
		return (_objectName == null || _objectName.isEmpty()) && _objectType != null && !_objectType.isEmpty();
	}

	/** @return the type of the objects of a folder, or of this object */
	public String getObjectFolderType() {
		return _objectType != null ? _objectType : "";
	}

	public Map<String, Object> getDictionary() {
		return _dictionary;
	}

	public void setConnection(Connection conn) {
		_connection = conn;
	}

	/** @return the connection set, or else the connection registered under the connection name */
	public Connection getConnection() {
		return _connection != null ? _connection : ConnectionResolver.getConnection(_connectionName);
	}

	/** @return "Oracle" for an Oracle connection, else the database product name ("" if unknown) */
	public String getConnectionType() {
		Connection conn = getConnection();
		if (conn == null) {
			return "";
		}
		if (ConnectionResolver.isOracle(conn)) {
			return "Oracle";
		}
		try {
			return conn.getMetaData().getDatabaseProductName();
		} catch (Exception e) {
			Logger.warn(getClass(), e);
			return "";
		}
	}
}
