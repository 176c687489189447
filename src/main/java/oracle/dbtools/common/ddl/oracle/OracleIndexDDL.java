/*
 * Supplies the index variant of the Oracle DDL generator, pairing an Index header with queries
 * read from IndexSql.xml.
 */
package oracle.dbtools.common.ddl.oracle;

import oracle.dbtools.common.utils.BasicDBObject;

public class OracleIndexDDL extends OracleObjectDDL {
    
	@Override
	protected String getDDLHeader(BasicDBObject dbObject) {
		return getHeader ("Index", dbObject.getObjectName() );
	}

    
    @Override
    protected String getQueryFile() {
        return "META-INF/ddl/oracle/IndexSql.xml";
    }
    
    @Override
    protected String getQueryKey (String baseKey) {
        String key = baseKey;   
        // Only DDL_KEY maps to index_ddl; other keys pass through unchanged.
        if (DDL_KEY.equals(baseKey))
            key = "index_ddl";
        return key;
    }
}
