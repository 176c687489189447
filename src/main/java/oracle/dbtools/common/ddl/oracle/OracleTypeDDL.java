/*
 * Overrides the OracleObjectDDL hooks for types: a Type header, the TypeSql.xml query resource,
 * and DDL_KEY mapped to type_ddl; other keys pass through.
 */
package oracle.dbtools.common.ddl.oracle;

import oracle.dbtools.common.utils.BasicDBObject;

public class OracleTypeDDL extends OracleObjectDDL {

	@Override
	protected String getDDLHeader(BasicDBObject obj) {
		return getHeader("Type",obj.getObjectName());
	}

	@Override
	protected String getQueryFile(){
		return "META-INF/ddl/oracle/TypeSql.xml";
	}

	@Override
	protected String getQueryKey(String key){
		return DDL_KEY.equals(key)?"type_ddl":key;
	}

}
