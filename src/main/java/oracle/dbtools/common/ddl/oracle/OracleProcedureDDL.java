/*
 * Overrides the OracleObjectDDL hooks for procedures: the header, the ProcedureSql.xml query
 * resource, and DDL_KEY mapped to procedure_ddl.
 */
package oracle.dbtools.common.ddl.oracle;

import oracle.dbtools.common.utils.BasicDBObject;

public class OracleProcedureDDL extends OracleObjectDDL {

	public OracleProcedureDDL() {
		super();
	}

	@Override
	protected String getDDLHeader(BasicDBObject obj){
		// The header gains a set define off statement, closed by the terminator from getTerm.
		return getHeader("Procedure",obj.getObjectName())+"set define off;"+this.getTerm();
	}

	@Override
	protected String getQueryFile(){
		return "META-INF/ddl/oracle/ProcedureSql.xml";
	}

	@Override
	protected String getQueryKey(String key){
		return DDL_KEY.equals(key)?"procedure_ddl":key;
	}

}
