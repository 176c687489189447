/*
 * Overrides the OracleObjectDDL hooks for queue tables: a Queue Table header, the
 * QueueTableSql.xml query resource, and DDL_KEY mapped to queueTable_ddl.
 */
package oracle.dbtools.common.ddl.oracle;

import oracle.dbtools.common.utils.BasicDBObject;

public class OracleQueueTableDDL extends OracleObjectDDL {
  @Override
  protected String getDDLHeader(BasicDBObject obj){
    return getHeader("Queue Table", obj.getObjectName());
  }

  @Override
  protected String getQueryFile(){
    return "META-INF/ddl/oracle/QueueTableSql.xml";
  }

  @Override
  protected String getQueryKey(String key){
    return DDL_KEY.equals(key) ? "queueTable_ddl" : key;
  }
}
