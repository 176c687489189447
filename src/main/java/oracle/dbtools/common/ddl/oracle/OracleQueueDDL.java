/*
 * Overrides the OracleObjectDDL hooks for queues: a Queue header, the QueueSql.xml query resource,
 * and DDL_KEY mapped to queue_ddl; other keys pass through.
 */
package oracle.dbtools.common.ddl.oracle;

import oracle.dbtools.common.utils.BasicDBObject;

public class OracleQueueDDL extends OracleObjectDDL {
  @Override
  protected String getDDLHeader(BasicDBObject obj){
    return getHeader("Queue", obj.getObjectName());
  }

  @Override
  protected String getQueryFile(){
    return "META-INF/ddl/oracle/QueueSql.xml";
  }

  @Override
  protected String getQueryKey(String key){
    return DDL_KEY.equals(key) ? "queue_ddl" : key;
  }
}
