/*
 * Overrides the OracleObjectDDL hooks for triggers: a Trigger header, the TriggerSql.xml query
 * resource, and DDL_KEY mapped to trigger_ddl; other keys pass through.
 */
package oracle.dbtools.common.ddl.oracle;

import oracle.dbtools.common.utils.BasicDBObject;

public class OracleTriggerDDL extends OracleObjectDDL {
  @Override
  protected String getDDLHeader(BasicDBObject obj){
    return getHeader("Trigger", obj.getObjectName());
  }

  @Override
  protected String getQueryFile(){
    return "META-INF/ddl/oracle/TriggerSql.xml";
  }

  @Override
  protected String getQueryKey(String key){
    return DDL_KEY.equals(key) ? "trigger_ddl" : key;
  }

}
