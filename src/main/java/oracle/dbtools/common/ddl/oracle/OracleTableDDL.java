/*
 * Overrides the OracleObjectDDL hooks for tables: a Table header, the TableSql.xml query resource,
 * and DDL_KEY mapped to table_ddl; other keys pass through.
 */
package oracle.dbtools.common.ddl.oracle;

import oracle.dbtools.common.utils.BasicDBObject;

public class OracleTableDDL extends OracleObjectDDL {
  @Override
  protected String getDDLHeader(BasicDBObject obj){
    return getHeader("Table", obj.getObjectName());
  }

  @Override
  protected String getQueryFile(){
    return "META-INF/ddl/oracle/TableSql.xml";
  }

  @Override
  protected String getQueryKey(String key){
    return DDL_KEY.equals(key) ? "table_ddl" : key;
  }
}
