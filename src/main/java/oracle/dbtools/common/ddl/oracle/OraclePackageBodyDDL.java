/*
 * Overrides the OracleObjectDDL hooks for package bodies: a Package Body header, the
 * PackageBodySql.xml query resource, and a mapped DDL key.
 */
package oracle.dbtools.common.ddl.oracle;

import oracle.dbtools.common.utils.BasicDBObject;

public class OraclePackageBodyDDL extends OracleObjectDDL {
  @Override
  protected String getDDLHeader(BasicDBObject obj){
    return getHeader("Package Body", obj.getObjectName());
  }

  @Override
  protected String getQueryFile(){
    return "META-INF/ddl/oracle/PackageBodySql.xml";
  }

  @Override
  protected String getQueryKey(String key){
    // DDL_KEY maps to package_ddl, the same key OraclePackageDDL uses, but it is looked up in a
    // different query file.
    return DDL_KEY.equals(key) ? "package_ddl" : key;
  }
}
