/*
 * Overrides the OracleObjectDDL hooks for synonyms: a Synonymn header, the SynonymnSql.xml query
 * resource, and DDL_KEY mapped to syn_ddl; other keys pass through.
 */
package oracle.dbtools.common.ddl.oracle;

import oracle.dbtools.common.utils.BasicDBObject;

public class OracleSynonymnDDL extends OracleObjectDDL {
  @Override
  protected String getDDLHeader(BasicDBObject obj){
    return getHeader("Synonymn", obj.getObjectName());
  }

  @Override
  protected String getQueryFile(){
    return "META-INF/ddl/oracle/SynonymnSql.xml";
  }

  @Override
  protected String getQueryKey(String key){
    return DDL_KEY.equals(key) ? "syn_ddl" : key;
  }
}
