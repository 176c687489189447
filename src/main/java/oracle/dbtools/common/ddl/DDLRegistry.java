/*
 * Maps keys built from a connection type and an object type to IObjectDDL handler classes, and a
 * static block fills the map with the Oracle handlers. Callers such as DDLGenerator pass a key and
 * get back a freshly created handler, or null. Every method is static and synchronized on the
 * class, so registration and lookup share one map safely across threads.
 */
package oracle.dbtools.common.ddl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.common.ddl.oracle.OracleConstraintDDL;
import oracle.dbtools.common.ddl.oracle.OracleDbLinkDDL;
import oracle.dbtools.common.ddl.oracle.OracleFunctionDDL;
import oracle.dbtools.common.ddl.oracle.OracleIndexDDL;
import oracle.dbtools.common.ddl.oracle.OracleMatViewDDL;
import oracle.dbtools.common.ddl.oracle.OracleOperatorDDL;
import oracle.dbtools.common.ddl.oracle.OraclePackageBodyDDL;
import oracle.dbtools.common.ddl.oracle.OraclePackageDDL;
import oracle.dbtools.common.ddl.oracle.OracleProcedureDDL;
import oracle.dbtools.common.ddl.oracle.OracleQueueDDL;
import oracle.dbtools.common.ddl.oracle.OracleQueueTableDDL;
import oracle.dbtools.common.ddl.oracle.OracleRefConstraintDDL;
import oracle.dbtools.common.ddl.oracle.OracleSequenceDDL;
import oracle.dbtools.common.ddl.oracle.OracleSynonymnDDL;
import oracle.dbtools.common.ddl.oracle.OracleTableDDL;
import oracle.dbtools.common.ddl.oracle.OracleTriggerDDL;
import oracle.dbtools.common.ddl.oracle.OracleTypeDDL;
import oracle.dbtools.common.ddl.oracle.OracleViewDDL;
import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.util.Logger;

/**
 * MetaData Generator Registry <br>
 * This is used to register the different {@link IObjectDDL} instances
 * 
 */
public class DDLRegistry {
	private static Map<String, Class<? extends IObjectDDL>> _registry = new HashMap<String, Class<? extends IObjectDDL>>();
	static {
		registerHandler("Oracle", "TABLE", OracleTableDDL.class);
		registerHandler("Oracle", "CONSTRAINT", OracleConstraintDDL.class);
		registerHandler("Oracle", "REFCONSTRAINT", OracleRefConstraintDDL.class);
		registerHandler("Oracle", "INDEX", OracleIndexDDL.class);
		registerHandler("Oracle", "TRIGGER", OracleTriggerDDL.class);
		registerHandler("Oracle", "MATERIALIZED_VIEW", OracleMatViewDDL.class);
		registerHandler("Oracle", "VIEW", OracleViewDDL.class);
		registerHandler("Oracle", "FUNCTION", OracleFunctionDDL.class);
		registerHandler("Oracle", "OPERATOR", OracleOperatorDDL.class);
		registerHandler("Oracle", "PACKAGE", OraclePackageDDL.class);
		registerHandler("Oracle", "PACKAGE_BODY", OraclePackageBodyDDL.class);
		// Both the space and underscore spellings point to the same class, so either key form hits
		// directly without needing the fallback in getInstanceFor.
		registerHandler("Oracle", "PACKAGE BODY", OraclePackageBodyDDL.class);
		registerHandler("Oracle", "PROCEDURE", OracleProcedureDDL.class);
		registerHandler("Oracle", "DATABASE_LINK", OracleDbLinkDDL.class);
		registerHandler("Oracle", "SEQUENCE", OracleSequenceDDL.class);
		registerHandler("Oracle", "TYPE", OracleTypeDDL.class);
		registerHandler("Oracle", "SYNONYM", OracleSynonymnDDL.class);
		registerHandler("Oracle", "QUEUE_TABLE", OracleQueueTableDDL.class);
		registerHandler("Oracle", "QUEUE", OracleQueueDDL.class);
	}

	/**
	 * 
	 * @return ArrayList<String> the list of supported types
	 */
	public static synchronized ArrayList<String> getTypes() {
		// Order follows HashMap iteration and is unspecified. Both package-body spellings, and the
		// same object type under different connection types, appear as separate entries.
		ArrayList<String> types = new ArrayList<String>();
		for (String key : _registry.keySet()) {
			// Takes the segment after the first '#'; a registered key without '#' would throw
			// ArrayIndexOutOfBoundsException here.
			String[] type = key.split("#");
			types.add(type[1]);
		}
		return types;
	}

	/**
	 * 
	 * @param connType
	 * @param objType
	 * @param clazz
	 * 
	 * Sets a new object DDL handler
	 */
	public static synchronized void registerHandler(String connType, String objType, Class<? extends IObjectDDL> clazz) {
		// The generic bound already enforces this at compile time. This check rejects classes
		// passed through raw or unchecked calls before they reach the map.
		if (IObjectDDL.class.isAssignableFrom(clazz)) {
			// A later registration under the same key replaces the earlier class.
			_registry.put(BasicDBObject.getKey(connType, objType), clazz);
		} else {
			throw new IllegalArgumentException("Class must be instance of IDdlGenerator");
		}
	}

	/**
	 * 
	 * @param key
	 * 
	 * Remove a register handler
	 */
	public static synchronized void unregisterHandler(String key) {
		// Expects the combined key, not the bare object type; unknown keys are ignored.
		_registry.remove(key);
	}

	/**
	 * 
	 * @param key
	 * @return IObjectDDL
	 * 
	 * Gets a registered generator
	 */
	public static synchronized IObjectDDL getInstanceFor(String key) {
		// A miss is retried with spaces turned into underscores, so "MATERIALIZED VIEW" can still
		// find the MATERIALIZED_VIEW handler.
		if (_registry.get(key) == null) {
			key = key.replace(" ", "_");
		}
		if (_registry.get(key) != null) {
			try {
				// Each call builds a new handler by reflection, which needs an accessible
				// no-argument constructor; any failure is logged and yields null.
				return _registry.get(key).newInstance();
			} catch (Exception e) {
				Logger.warn(DDLRegistry.class, e);
				return null;
			}
		}
		return null;
	}

	/**
	 * 
	 * @param key
	 * @return true if there is an MetaData generator handler for the given key
	 */
	public static synchronized boolean isSupported(String key) {
		// Uses the same fallback as getInstanceFor but does not instantiate, so true here can
		// still pair with null there if construction fails.
		if (_registry.get(key) != null) {
			return true;
		} else {
			String tempKey = key.replace(" ", "_");
			if (_registry.get(tempKey) != null) {
				return true;
			}

		}
		return false;
	}
}
