/*
 * Describes the target of a DDL request: either one database object, with its schema and type
 * taken from that object, or every object of a type in a schema reached through a connection,
 * which isAll reports.
 */
package oracle.dbtools.common.ddl;

import java.sql.Connection;

import oracle.dbtools.common.utils.BasicDBObject;

class DDLMetaObject {
	BasicDBObject _object;
	String _schema;
	String _type;
	Connection _conn;
	boolean _all;

	public DDLMetaObject(BasicDBObject basicDBObject) {
		_object = basicDBObject;
		_schema = basicDBObject.getSchemaName();
		_type = basicDBObject.getObjectType();
		_all = false;
	}

	public DDLMetaObject(Connection conn, String schema, String type) {
		_object = null;
		_conn = conn;
		_schema = schema;
		_type = type;
		_all = true;
	}

	/**
	 * In the all-objects form no object is held, so the name is null, and getConn is null for the
	 * single-object form.
	 */
	public String getName() {
		if (_object == null) {
			return null;
		} else {
			return _object.getObjectName();
		}
	}

	public String getSchema() {
		return _schema;
	}

	public String getType() {
		return _type;
	}

	public Connection getConn() {
		return _conn;
	}

	public BasicDBObject getDbObject() {
		return _object;
	}

	public boolean isAll() {
		return _all;
	}
}
