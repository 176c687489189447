/*
 * Generates Oracle DDL, script and grant text for one database object by loading a named SQL query
 * from an XML resource, running it with OWNER and NAME binds while holding the connection lock,
 * and joining the first column of every row. Subclasses choose the resource file, map ddl_key to
 * their own query id, supply a header, and can fill the output in generateOldWay when a DDL or
 * script query gives no result set or fails. Each DDL entry point first calls getTerm so the line
 * terminator is cached, then builds an OracleMetaSetup for the action before the query runs. When
 * the format leaves out schemas, quoted owner prefixes are removed from DDL and script output.
 */
package oracle.dbtools.common.ddl.oracle;

import java.io.Writer;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.common.config.IEnvironmentConfig;
import oracle.dbtools.common.ddl.DDLFormat;
import oracle.dbtools.common.ddl.DDLGenerator;
import oracle.dbtools.common.ddl.IObjectDDL;
import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.common.utils.DBURLUtil;
import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.db.ConnectionResolver;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.LockManager;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.query.QueryXMLSupport;
import oracle.dbtools.util.Logger;

public abstract class OracleObjectDDL implements IObjectDDL
{
	protected static final String LIST_OBJECTS="list_objects";
	protected static final String GRANT_SQL="grant_sql";
	protected static final String SCRIPT_DDL="script_ddl";
	protected static final String DDL_KEY="ddl_key";
	public Writer _out=DDLGenerator.getInstance().getWriter();
	/**
	 * doGetDDL and doGetDDLScript call getSchema on this directly, so it must be non-null there;
	 * addVersionBind alone allows null.
	 */
	public DDLFormat _format=DDLGenerator.getInstance().getFormating();
	private String _filter;
	/**
	 * Set lazily by getTerm; doGetDDL and getGrantsDDL append it directly, so getTerm must have
	 * run first, which the public entry points ensure.
	 */
	protected String _EOL;

	/**
	 * Builds a three-line banner with MessageFormat slots; for example getHeader("Sequence","S1")
	 * gives a line break, a dashed rule, "--  DDL for Sequence S1", then another dashed rule.
	 */
	private String getHeaderFmt(){
		String eol=getTerm();

		StringBuilder sb=new StringBuilder();
		sb.append(eol+"--------------------------------------------------------"+eol);
		sb.append("--  {0} for {1} {2}"+eol);
		sb.append("--------------------------------------------------------"+eol);
		return sb.toString();
	}

	protected final String getHeader(String type,String name){
		return MessageFormat.format(getHeaderFmt(),new Object[]{"DDL",type,name});
	}

	protected final String getSubHeader(String type,String name,String subtype){
		return MessageFormat.format(getHeaderFmt(),new Object[]{subtype,type,name});
	}

	protected String getDDLHeader(BasicDBObject obj){
		return "";
	}

	/**
	 * By default ddl_key maps to script_ddl, so doGetDDL and doGetDDLScript run the same query
	 * unless a subclass overrides this; other keys pass through unchanged.
	 */
	protected String getQueryKey(String key){
		return DDL_KEY.equals(key)?SCRIPT_DDL:key;
	}

	protected String getQueryFile(){
		return getDefaultQueryFile();
	}

	private String getDefaultQueryFile(){
		return "META-INF/ddl/oracle/ObjectSql.xml";
	}

	/**
	 * The id is looked up in the subclass file first, then in ObjectSql.xml; it must exist in one
	 * of them, because q is dereferenced without a check.
	 */
	protected final String getQuery(Connection conn,String id){
		Query q=getQueryFromFile(conn,id,getQueryFile());
		if(q==null){
			q=getQueryFromFile(conn,id,getDefaultQueryFile());
		}
		return q.getSql();
	}

	private Query getQueryFromFile(Connection conn,String id,String file){
		final QueryXMLSupport xml=QueryXMLSupport.getQueryXMLSupport(new MetaResource(getClass().getClassLoader(),file));
		return xml.getQuery(id,conn);
	}

	protected String doGetDDL(BasicDBObject basicDBObject){
		final String sql=getQuery(basicDBObject.getConnection(),getQueryKey(DDL_KEY));

		StringBuilder sb=new StringBuilder();

		final Map<String,String> binds=new HashMap<String,String>();
		binds.clear();
		binds.put("OWNER",basicDBObject.getSchemaName());
		binds.put("NAME",basicDBObject.getObjectName());
		ResultSet rset=null;
		final Connection conn=basicDBObject.getConnection();
		// If the lock cannot be taken, no query runs and the result is an empty string.
		if(LockManager.lock(conn)){
			try{
				DBUtil util=DBUtil.getInstance(conn);
				util.setRaiseError(false);
				rset=util.executeQuery(sql,binds);
				// A null result set is treated like a failed query and falls back to
				// generateOldWay.
				if(rset!=null){
					while(rset.next()){
						sb.append(rset.getString(1)+_EOL);
					}
				}else{
					generateOldWay(basicDBObject,sb);
				}
			}catch(SQLException e){
				// Rows already appended are discarded so the fallback output does not mix with
				// partial query output.
				sb=new StringBuilder();
				generateOldWay(basicDBObject,sb);
			}finally{
				DBUtil.closeResultSet(rset);
				// Unlocking in finally releases the lock even when a runtime exception escapes the
				// loop.
				LockManager.unlock(conn);
			}
		}
		String ret=sb.toString();
		if(!_format.getSchema()){
			// With schema HR, "HR"."EMP" becomes "EMP"; an unquoted HR.EMP prefix is left as is.
			ret=ret.replace("\""+basicDBObject.getSchemaName()+"\".","");
		}
		return ret;
	}

	/**
	 * Default hook leaves the builder empty, so failures yield an empty string.
	 */
	protected void generateOldWay(BasicDBObject basicDBObject,StringBuilder sb){
		// to be overriden
	}

	@Override
	public String getDDL(BasicDBObject basicDBObject)throws Exception{
		return getDDL(basicDBObject,DDL);
	}

	@Override
	public String getDDL(BasicDBObject basicDBObject,final String action) throws Exception
	{
		this.getTerm();
        // The OracleMetaSetup instance is not kept; it is built only for its effect on the
        // connection with this action.
        new OracleMetaSetup(basicDBObject.getConnection(),action);
        return doGetDDL(basicDBObject);
	}

	protected String doGetDDLScript(BasicDBObject basicDBObject){
		final String sql=getQuery(basicDBObject.getConnection(),getQueryKey(SCRIPT_DDL));

		Map<String,String> binds=new HashMap<String,String>();
		binds.clear();
		binds.put("OWNER",basicDBObject.getSchemaName());
		binds.put("NAME",basicDBObject.getObjectName());
		// Unlike doGetDDL, the script query also gets a VERSION bind.
		addVersionBind(binds);

		StringBuilder sb=new StringBuilder();

		ResultSet rset=null;
		final Connection conn=basicDBObject.getConnection();
		if(LockManager.lock(conn)){
			try{
				DBUtil util=DBUtil.getInstance(conn);
				util.setRaiseError(false);
				rset=util.executeQuery(sql,binds);
				if(rset!=null){
					// The header is added only when at least one row exists, so an empty result
					// gives an empty string.
					if(rset.next()){
						sb.append(getDDLHeader(basicDBObject));
						do{
							sb.append(rset.getString(1)+this.getTerm());
						}while(rset.next());
					}
				}else{
					generateOldWay(basicDBObject,sb);
				}
			}catch(SQLException e){
				sb=new StringBuilder();
				generateOldWay(basicDBObject,sb);
			}finally{
				DBUtil.closeResultSet(rset);
				LockManager.unlock(conn);
			}
		}
		String ret=sb.toString();
		if(!_format.getSchema()){
			ret=ret.replace("\""+basicDBObject.getSchemaName()+"\".","");
		}
		return ret;
	}

	@Override
	public String getCopyDDL(BasicDBObject basicDBObject) throws Exception
	{
		getTerm();
        new OracleMetaSetup(basicDBObject.getConnection(),COPY);
		return doGetDDLScript(basicDBObject);
	}

	@Override
	public String getScriptDDL(BasicDBObject basicDBObject)throws Exception {
		this.getTerm();
        new OracleMetaSetup(basicDBObject.getConnection(),SCRIPT);
		return doGetDDLScript(basicDBObject);
	}

	@Override
	public String getGrantsDDL(BasicDBObject basicDBObject) throws Exception
	{
		this.getTerm();
       // Grants reuse the SCRIPT action setup.
       new OracleMetaSetup(basicDBObject.getConnection(),SCRIPT);
		StringBuilder sb=new StringBuilder();
		final String sql=getQuery(basicDBObject.getConnection(),getQueryKey(GRANT_SQL));

		HashMap<String,String> binds=new HashMap<String,String>();
		binds.put("OWNER",basicDBObject.getSchemaName());
		binds.put("NAME",basicDBObject.getObjectName());
		addVersionBind(binds);

		ResultSet rset;
		final Connection conn=basicDBObject.getConnection();
		if(LockManager.lock(conn)){
			DBUtil util=DBUtil.getInstance(conn);
			util.setRaiseError(false);
			rset=util.executeQuery(sql,binds);
			try{
				if(rset!=null){
					while(rset.next()){
						sb.append(rset.getString(1)+_EOL);
					}
				}else{
					sb.append(""); // no error
				}
			}catch(Exception e){
				sb.append("");// no error
			}finally{
				DBUtil.closeResultSet(rset);
			}
			LockManager.unlock(conn);
		}
		return sb.toString();
	}

	protected Map<String,String> getObjectBinds(String schema,String type){
		Map<String,String> binds=new HashMap<String,String>();
		binds.put("OWNER",schema);
		binds.put("TYPE",type);
		return binds;
	}

	/**
	 * Uses the format's version, or DDLFormat.COMPATIBLE when there is no format.
	 */
	private void addVersionBind(Map<String,String> binds){
		if(_format!=null){
			binds.put("VERSION",_format.getVersion());
		}else{
			binds.put("VERSION",DDLFormat.COMPATIBLE);
		}
	}

	@Override
	public final ArrayList<BasicDBObject> getSchemaObjects(Connection conn,String schema,String type){

		final String sql=getQuery(conn,getQueryKey(LIST_OBJECTS));
		ArrayList<BasicDBObject> objects=new ArrayList<BasicDBObject>();
		URL url=null;
		ResultSet rset=null;

		final Map<String,String> binds=getObjectBinds(schema,type);

		// No lock is taken here; a null result set throws in the loop below, which is logged and
		// returns an empty list.
		rset=DBUtil.getInstance(conn).executeQuery(sql,binds);

		String dbName=ConnectionResolver.getConnectionName(conn);

		try
		{
			while(rset.next()){
				// The first column is the object name, combined with connection name, schema and
				// type into a navigation URL per row.
				url=DBURLUtil.getURL("sqldev.nav",dbName,null,schema,type,rset.getString(1));
				objects.add(new BasicDBObject(url));
			}
		}catch(Exception e){
			Logger.warn(getClass(),e);
			// Returns the objects collected before the failure.
			return objects;
		}finally{
			DBUtil.closeResultSet(rset);
		}
		return objects;
	}

	/**
	 * @return Returns the _EOL.
	 */
	final public String getTerm(){
		// Read once from the environment config and cached for later calls.
		if(_EOL == null) {
			_EOL = IEnvironmentConfig.Storage.getInstance().getString("ENV_LINE_TERMINATOR");
		}
		return _EOL;
	}

	@Override
	public void setFilter(String filter){
		_filter=filter;
	}

	public String getFilter(){
		return _filter;
	}

	public DDLFormat getFormat(){
		return _format;
	}
}
