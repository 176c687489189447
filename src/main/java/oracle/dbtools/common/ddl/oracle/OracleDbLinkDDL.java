/*
 * Supplies the database link variant of the Oracle DDL generator, pairing a DB Link header with
 * queries read from DbLinkSql.xml.
 */
package oracle.dbtools.common.ddl.oracle;

import oracle.dbtools.common.utils.BasicDBObject;

public class OracleDbLinkDDL extends OracleObjectDDL {
    
	@Override
	protected String getDDLHeader(BasicDBObject dbObject) {
		return getHeader ("DB Link", dbObject.getObjectName() );
	}

    
    @Override
    protected String getQueryFile() {
        return "META-INF/ddl/oracle/DbLinkSql.xml";
    }
    
    @Override
    protected String getQueryKey (String baseKey) {
        String key = baseKey;   
        // Only DDL_KEY maps to dblink_ddl; other keys pass through unchanged.
        if (DDL_KEY.equals(baseKey))
            key = "dblink_ddl";
        return key;
    }
}
