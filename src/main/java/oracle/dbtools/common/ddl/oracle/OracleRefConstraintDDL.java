/*
 * Produces a table's referential constraints through the OracleObjectDDL hooks, with a sub-header
 * under the table name and queries from RefConstraintSql.xml.
 */
package oracle.dbtools.common.ddl.oracle;

import java.util.Map;

import oracle.dbtools.common.utils.BasicDBObject;

public class OracleRefConstraintDDL extends OracleObjectDDL {
	@Override
	protected String getDDLHeader(BasicDBObject obj) {
		return getSubHeader("Table",obj.getObjectName(),"Ref Constraints");
	}

	@Override
	protected String getQueryFile(){
		return "META-INF/ddl/oracle/RefConstraintSql.xml";
	}

	@Override
	protected Map<String,String> getObjectBinds(String schema,String type){
		// Starts from the inherited binds, then overwrites TYPE with TABLE whatever type was
		// passed, so the queries always bind the owning table's type.
		final Map<String,String> binds=super.getObjectBinds(schema,type);

		// overwriting TYPE
		binds.put("TYPE","TABLE");
		return binds;
	}

	@Override
	protected String getQueryKey(String key) {
		return DDL_KEY.equals(key)?"refconstraint_ddl":key;
	}

	@Override
	public String getGrantsDDL(BasicDBObject basicDBObject) throws Exception{
		return "";
	}

}
