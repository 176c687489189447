/*
 * Produces sequence DDL from SequenceSql.xml and its seq_ddl query under a "Sequence" header, and
 * removes a NOPARTITION keyword from script output when it comes after the sequence name.
 */
package oracle.dbtools.common.ddl.oracle;

import oracle.dbtools.common.utils.BasicDBObject;

public class OracleSequenceDDL extends OracleObjectDDL {
  @Override
  protected String getDDLHeader(BasicDBObject obj){
    return getHeader("Sequence", obj.getObjectName());
  }

  @Override
  protected String getQueryFile(){
    return "META-INF/ddl/oracle/SequenceSql.xml";
  }

  @Override
  protected String getQueryKey(String key){
    return DDL_KEY.equals(key) ? "seq_ddl" : key;
  }

    /**
     * Removes an incorrect partition directive from sequence code.
     */
    @Override
    protected String doGetDDLScript(BasicDBObject basicDBObject) {

        String ret = super.doGetDDLScript(basicDBObject);
        int idx = ret.lastIndexOf("NOPARTITION");
        // incorrectly added into ddl
        if (idx != -1)
    {
      // Search starts 10 characters past "SEQUENCE " (9 characters long), so idx2 is the first
      // space after the start of the name.
      int idx2 = ret.indexOf(" ", ret.indexOf("SEQUENCE ")+10);
      // Only the last NOPARTITION past that space is removed; 11 is its length.
      if(idx>idx2)
      {
        // replace string - replace only one instance
        return ret.substring(0, idx)+ret.substring(idx+11,ret.length());
      }
      return ret;
    }
      return ret;
    }
    

}
