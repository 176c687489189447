/*
 * Builds one connection-access entry per distinct combination of connection name, catalog and
 * schema found among the given extract objects, and answers lookups against that list. The
 * constructor relies on contains to skip a combination already added, so objects from the same
 * schema share one entry. getConnections and isSchemaSpatial walk the same list, and
 * isSchemaSpatial matches with the same three-way comparison as contains.
 */
package oracle.dbtools.extract.models;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.db.ConnectionResolver;

public class ExtractConnectionAccessCatalog {	
	ArrayList<ExtractConnectionAccess> _connAccessCatalog = new ArrayList<ExtractConnectionAccess>();
	
	public ExtractConnectionAccessCatalog(List<ExtractObject> objects) {
		this(objects,true);
	}
	
	/**
	 * When setSpatial is true, each new entry on an Oracle connection also gets setSchemaSpatial;
	 * the one-argument constructor passes true.
	 */
	public ExtractConnectionAccessCatalog(List<ExtractObject> objects, boolean setSpatial) {
		for (ExtractObject EO : objects) {
			BasicDBObject dbo = EO.getDBObject();
			if (!contains(dbo)) {
				ExtractConnectionAccess connAccess = new ExtractConnectionAccess(dbo);
				if (setSpatial) {
    				if (ConnectionResolver.isOracle(connAccess.getConnection())) {
    					connAccess.setSchemaSpatial();
    				}
				}	
				_connAccessCatalog.add(connAccess);
			}
		}
	}

	public Collection<ExtractConnectionAccess> getExtractConnectionAccessCatalog() {
		return _connAccessCatalog; 
	}

    public List<Connection> getConnections() {
    	ArrayList<Connection> conns = new ArrayList<Connection>();
    	for (ExtractConnectionAccess ecs : _connAccessCatalog) {
    		// Several schemas can share one Connection, so each Connection is kept once, in
    		// first-seen order, using the list's equals-based check.
    		if (!conns.contains(ecs.getConnection())) conns.add(ecs.getConnection());
    	}
    	return conns;
    }
	
	public int size() {
		return _connAccessCatalog.size(); 
	}
	
	public boolean contains(BasicDBObject dbo) {
		for (ExtractConnectionAccess connAccess : _connAccessCatalog) {
			if (connAccess.getConnectionName().equals(dbo.getConnectionName()) &&
				connAccess.getDbName().equals(dbo.getCatalog()) &&
				connAccess.getSchemaName().equals(dbo.getSchemaName())) {
				return true;
			}
		}
		return false;
	}
	
	public boolean isSchemaSpatial(BasicDBObject dbo) {
		for (ExtractConnectionAccess connAccess : _connAccessCatalog) {
			if (connAccess.getConnectionName().equals(dbo.getConnectionName()) &&
				connAccess.getDbName().equals(dbo.getCatalog()) &&
				connAccess.getSchemaName().equals(dbo.getSchemaName())) {
				return connAccess.isSchemaSpatial();
			}
		}
		// No entry matches the object's connection, catalog and schema, so the answer is false
		// rather than an error.
		return false;
	}
}
