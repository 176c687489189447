/*
 * Supplies the table-constraint variant of the Oracle DDL generator: its own query file, a TYPE
 * bind fixed to TABLE, a table sub-header, and no grant DDL.
 */
package oracle.dbtools.common.ddl.oracle;

import java.util.Map;

import oracle.dbtools.common.utils.BasicDBObject;

/**
 * OracleConstraintDDL is the Oracle implementation of the ObjectDDL class
 * for table constraints. 
 *
 */
public class OracleConstraintDDL extends OracleObjectDDL{
    
    @Override
    protected String getQueryFile() {
        return "META-INF/ddl/oracle/ConstraintSql.xml";
    }
    
    @Override
    protected Map<String,String> getObjectBinds (String schema, String type) {
        // Takes the parent's binds and overwrites TYPE with TABLE, whatever type was passed in.
        Map<String,String> binds = super.getObjectBinds(schema, type);
        binds.put("TYPE", "TABLE");
        return binds;
    }

	@Override
	protected String getDDLHeader(BasicDBObject dbObject) {
		return getSubHeader ("Table",dbObject.getObjectName(), "Constraints" );
	}
	/*
	 * no constraint grants
	 */
	@Override
	public String getGrantsDDL(BasicDBObject dbObject) throws Exception {		
		return "";
	}	
    
    @Override
    protected String getQueryKey (String baseKey) {
        String key = baseKey;   
        // Only DDL_KEY is renamed, to constraint_ddl; any other key passes through unchanged.
        if (DDL_KEY.equals(baseKey))
            key = "constraint_ddl";
        return key;
    }
}
