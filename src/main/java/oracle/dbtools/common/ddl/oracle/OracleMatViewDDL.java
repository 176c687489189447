/*
 * Supplies the materialized view variant of the Oracle DDL generator, pairing a Materialized View
 * header with queries read from MatViewSql.xml.
 */
package oracle.dbtools.common.ddl.oracle;

import oracle.dbtools.common.utils.BasicDBObject;

public class OracleMatViewDDL extends OracleObjectDDL {
    
	@Override
	protected String getDDLHeader(BasicDBObject dbObject) {
		return getHeader ("Materialized View", dbObject.getObjectName() );
	}

    
    @Override
    protected String getQueryFile() {
        return "META-INF/ddl/oracle/MatViewSql.xml";
    }
    
    @Override
    protected String getQueryKey (String baseKey) {
        String key = baseKey;   
        // Only DDL_KEY maps to matview_ddl; other keys pass through unchanged.
        if (DDL_KEY.equals(baseKey))
            key = "matview_ddl";
        return key;
    }
}
