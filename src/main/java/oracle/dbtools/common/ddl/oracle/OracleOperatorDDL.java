/*
 * Overrides the OracleObjectDDL hooks for operators: a header titled Operator with the object
 * name, the OperatorSql.xml query resource, and DDL_KEY mapped to operator_ddl.
 */
package oracle.dbtools.common.ddl.oracle;

import oracle.dbtools.common.utils.BasicDBObject;

public class OracleOperatorDDL extends OracleObjectDDL {
  @Override
  protected String getDDLHeader(BasicDBObject obj){
    return getHeader("Operator", obj.getObjectName());
  }

  @Override
  protected String getQueryFile(){
    return "META-INF/ddl/oracle/OperatorSql.xml";
  }

  @Override
  protected String getQueryKey(String key){
    return DDL_KEY.equals(key) ? "operator_ddl" : key;
  }
}
