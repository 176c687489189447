package oracle.dbtools.common.ddl.oracle;

import oracle.dbtools.common.utils.BasicDBObject;

public class OracleViewDDL extends OracleObjectDDL {
	@Override
	protected String getDDLHeader(BasicDBObject obj) {
		return getHeader("View", obj.getObjectName());
	}

	@Override
	protected String getQueryFile(){
		return "META-INF/ddl/oracle/ViewSql.xml";
	}

	@Override
	protected String getQueryKey(String key){
		return DDL_KEY.equals(key)?"view_ddl":key;
	}

  // in some case terminator could be on following line separate from end text and we need it on end
  @Override
  protected String doGetDDLScript(BasicDBObject dbObject){
    String ret=super.doGetDDLScript(dbObject);
    if(getFormat().getTerminator()){

      int last=ret.lastIndexOf(";");
      if(last>0){
        ret=ret.substring(0,last)+getTerm()+";"+getTerm();
      }
    }
    return ret;
  }

}
