/*
 * Overrides the OracleObjectDDL hooks for packages: a Package header, the PackageSql.xml query
 * resource, and DDL_KEY mapped to package_ddl; other keys pass through.
 */
package oracle.dbtools.common.ddl.oracle;

import oracle.dbtools.common.utils.BasicDBObject;

public class OraclePackageDDL extends OracleObjectDDL {
  @Override
  protected String getDDLHeader(BasicDBObject obj){
    return getHeader("Package", obj.getObjectName());
  }

  @Override
  protected String getQueryFile(){
    return "META-INF/ddl/oracle/PackageSql.xml";
  }

  @Override
  protected String getQueryKey(String key){
    return DDL_KEY.equals(key) ? "package_ddl" : key;
  }
}
