/*
 * Supplies the function variant of the Oracle DDL generator, pairing a Function header with
 * queries read from FunctionSql.xml.
 */
package oracle.dbtools.common.ddl.oracle;

import oracle.dbtools.common.utils.BasicDBObject;

public class OracleFunctionDDL extends OracleObjectDDL {
    
	@Override
	protected String getDDLHeader(BasicDBObject dbObject) {
		return getHeader ("Function", dbObject.getObjectName() );
	}

    
    @Override
    protected String getQueryFile() {
        return "META-INF/ddl/oracle/FunctionSql.xml";
    }
    
    @Override
    protected String getQueryKey (String baseKey) {
        String key = baseKey;   
        // Only DDL_KEY maps to function_ddl; other keys pass through unchanged.
        if (DDL_KEY.equals(baseKey))
            key = "function_ddl";
        return key;
    }
}
