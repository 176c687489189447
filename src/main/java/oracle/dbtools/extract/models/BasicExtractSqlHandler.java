/*
 * Builds the SELECT statements used to export a database object's rows and returns a formatter
 * wrapper that runs them. dataPrepare calls initSqlForDBO to put a wrapped "select *" query and a
 * bind map on the object's SQL model. It then calls scrubColList, which derives a variant that
 * keeps LOB columns and one that drops them, and picks one by the list model's allow-LOBs setting.
 * Oracle sources get their column lists from BasicTabCol; other non-Hive sources run the query
 * under a connection lock and read the result-set metadata. getDataProvider then wraps the chosen
 * SQL plus the final where clause.
 */
package oracle.dbtools.extract.models;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.db.ConnectionResolver;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.LockManager;
import oracle.dbtools.extract.ExtractResources;
import oracle.dbtools.insight.BasicTabCol;
import oracle.dbtools.raptor.format.IResultsFormatterWrapper;
import oracle.dbtools.raptor.format.SQLFormatterWrapper;
import oracle.dbtools.util.Logger;

public class BasicExtractSqlHandler implements IExtractSqlHandler{
	private static IExtractSqlHandler handler;
	public static void setHandler(IExtractSqlHandler my_handler) {
		handler = my_handler;
	}
	
	@Override
	public String getInternalTableName(ExtractObject eo) {		
		return ExtractResources.getString(ExtractResources.EO_DEFAULT_EXPORT_NAME);
	}

	@Override
	public boolean isTableDirty(ExtractObject eo) {
		// Always reports the table as clean.
		return false;
	}

	@Override
	public IResultsFormatterWrapper getDataProvider(ExtractObject dataObject) throws Exception {
		ExtractObjectSqlModel sqlModel = dataObject.getSqlModel();
		// The owned-result-set flag is cleared first and set again only when a wrapper may be
		// built; data-file and TimesTen objects get a null wrapper.
		sqlModel.isExtractOwnedRS(false);
		SQLFormatterWrapper wrapper  = null;
		
		if(!dataObject.isTypeDataFile() && !dataObject.isSourceConnTimesTen()){
			sqlModel.isExtractOwnedRS(true);
			if(dataObject.getDBObject()!=null){
				// Extendable SQL uses the visible-column query and passes the bind map; otherwise
				// the plain SQL runs without binds.
				if(dataObject.isSqlExtendable()){
				    wrapper = new SQLFormatterWrapper(dataObject.getDBObject().getConnectionName(), dataObject.getSqlForVisibleCols() + dataObject.getFinalWhere(), dataObject.getBindMap()); 
				}else{
				    wrapper = new SQLFormatterWrapper(dataObject.getDBObject().getConnectionName(), dataObject.getSql() + dataObject.getFinalWhere()); 
				}
			}
		}
		
		return wrapper;
	}
	
	@Override
	public void dataPrepare(ExtractObject eo) {
		initSqlForDBO(eo);
		// Must run after initSqlForDBO, because scrubbing fetches columns from the SQL that call
		// sets on the model.
		scrubColList(eo);
		//export all columns
		eo.getSqlModel().setColumns("*");

	}

	protected void initSqlForDBO(ExtractObject eo) {
		ExtractObjectSqlModel model = eo.getSqlModel();
		BasicDBObject dbo = eo.getDBObject();
		String tName;
		
		// Hive gets an empty bind map and an unquoted object name; other sources quote the name
		// through the connection's DBUtil.
		if(!eo.isSourceConnHive()){
			model.setBindMap( dbo.getDictionary() );			
			tName = DBUtil.getInstance(eo.getSourceConnName()).addDbQuotes(dbo.getObjectName());			
		}else{
			model.setBindMap(new HashMap<String, Object>());//get dictionary not a good option for hive.
			tName = eo.getDBObject().getObjectName();
		}				
		
		// Oracle and TimesTen wrap the query as an unaliased inline view, while other databases
		// add "as t". For schema S and table T this gives select * from (select * from S.T) as t.
		if(eo.isSourceConnOracle() || eo.isSourceConnTimesTen()){			
			model.setSql("select * from ("+"select * from " + getSchema(eo) + "." + tName + ")");				
		}else{//non-oracle
			if(getSchema(eo)!=null){
				// Sybase and SQL Server qualify the table as catalog.schema.table when a catalog
				// is set.
				if(eo.getDBObject().getConnectionType().equals("Sybase") || dbo.getConnectionType().equals("Microsoft SQL Server")){
					String catalog = getCatalog(eo);
					if(catalog == null)
						model.setSql("select * from ("+"select * from " + getSchema(eo) + "." + tName + ") as t");
					else
						model.setSql("select * from ("+"select * from " + catalog + "." +getSchema(eo) + "." + tName + ") as t");
				}else
					model.setSql("select * from ("+"select * from " + getSchema(eo) + "." + tName + ") as t");
			}else{
				// With no schema the name is double-quoted by DBUtil.addDoubleQuote rather than by
				// connection-specific quoting.
				model.setSql("select * from ("+"select * from " + DBUtil.addDoubleQuote(dbo.getObjectName()) + ") as t");
			}
		}
		// The unscrubbed query is kept so the LOB-free variant can fall back to it when an empty
		// select excluded nothing.
		model.setRawSql(model.getSql());
		
		if(eo.isSourceConnTimesTen()){
			model.isSqlExtendable(false);
		}		
	}

	/**
	 * returns the quoted schema name
	 */
	protected String getSchema(ExtractObject eo){
		BasicDBObject dbo = eo.getDBObject();
		// Returns null for a null or empty schema, which callers test to choose an unqualified
		// name; Hive names stay unquoted.
		return (dbo.getSchemaName() != null && !dbo.getSchemaName().equals("")) ? 
		        !eo.isSourceConnHive() ? 
                        DBUtil.getInstance(eo.getSourceConnName()).addDbQuotes(dbo.getSchemaName()) : dbo.getSchemaName() : null;
	}
	
	/**
	 * returns the quoted catalog name
	 */
	protected String getCatalog(ExtractObject eo){
		BasicDBObject dbo = eo.getDBObject();
		String catalog = dbo.getCatalog();
		// Same rule as getSchema: null or empty gives null, and only non-Hive names are quoted.
		return (catalog != null && !catalog.equals(""))? 
		        !eo.isSourceConnHive() ? DBUtil.getInstance(eo.getSourceConnName()).addDbQuotes(catalog) : catalog		
				: null;
	}
	
	protected void scrubColList(ExtractObject eo){
		scrubColList(eo, null);		
	}
	
	protected void scrubColList(ExtractObject eo, BasicTabCol tabCol){
		eo.getDBObject();
		ExtractObjectSqlModel model = eo.getSqlModel();
		
		if(tabCol == null)
			tabCol = new BasicTabCol(eo.getSourceConnName());
		
		if(eo.isSourceConnOracle() && !eo.isSourceConnTimesTen()){
			try{
				// Columns are fetched once and disambiguated twice: first excluding only
				// ORA_ROWSCN and ROWID by name, then also the BLOB, CLOB and NCLOB types. The
				// excluded list and flags are read after each pass.
				ArrayList<BasicTabCol.Column> cols = tabCol.fetchColumns(model.getSql(),false);
				tabCol.colTypesToExclude= new ArrayList<String>();
				tabCol.colNamesToExclude = new ArrayList<String>();
				tabCol.colNamesToExclude.add("ORA_ROWSCN");
				tabCol.colNamesToExclude.add("ROWID");
				
				tabCol.colTypesToExclude= new ArrayList<String>();
				String colsOut = tabCol.disambiguate(cols);
				model.setSqlLobs(colsOut);
				model.setExcludedLobs(tabCol.excludedColumns);
				model.isLobsEmptySelect(tabCol.isEmptySelect());
				model.isLobsExcludedColumns(tabCol.excludedColumns());
				
				tabCol.colTypesToExclude.add("BLOB");
				tabCol.colTypesToExclude.add("CLOB");
				tabCol.colTypesToExclude.add("NCLOB");
				
				model.setSqlNoLobs(tabCol.disambiguate(cols));
				model.setExcludedNoLobs(tabCol.excludedColumns);
				model.isNoLobsEmptySelect(tabCol.isEmptySelect());
				model.isNoLobsExcludedColumns(tabCol.excludedColumns());
				
				// When the LOB-free select has no columns, the raw SQL is used if nothing was
				// excluded; otherwise the LOB-free SQL becomes empty.
				if(tabCol.isEmptySelect()){
					if(!tabCol.excludedColumns()){
						model.setSqlNoLobs(model.getRawSql());
					}else{
						model.setSqlNoLobs("");
					}
				}
				model.setSql(eo.getListModel().isAllowLobs()?model.getSqlLobs():model.getSqlNoLobs());		
			}catch(Exception e){
				// On failure the model keeps whatever SQL was set before the exception.
				Logger.warn(this.getClass(), e);
			}
		}else{//non-oracle
			boolean lockAcquired = false;
			String sourceConnName = eo.getSourceConnName();
			// Hive sources skip scrubbing, so their SQL stays as initSqlForDBO set it.
			if(!eo.isSourceConnHive()){
				//not supported in hive.
				boolean reUsed = false;
				PreparedStatement  pstmt = null;
				 ResultSet rset = null;
				try{
					// The source connection is locked while the statement is prepared and
					// executed; the finally block unlocks only if this lock succeeded.
					lockAcquired = LockManager.lock(eo.getSourceConn());
					DBUtil dbUtil = DBUtil.getInstance(sourceConnName); 
					reUsed = true;
					
					// A non-empty bind map takes precedence over the bind list; only the list path
					// binds values explicitly.
					if (model.getBindMap() != null && !model.getBindMap().isEmpty()) {
			            model.setSql(dbUtil.prepareNonOracleSql(model.getSql(), model.getBindMap()).getSQL());
						pstmt = ConnectionResolver.getConnection(sourceConnName).prepareStatement(model.getSql());
					}
					else if(model.getBindList() != null && !model.getBindList().isEmpty()) {
					    model.setSql(dbUtil.prepareNonOracleSql(model.getSql()));
					    pstmt = ConnectionResolver.getConnection(sourceConnName).prepareStatement(model.getSql());
					    DBUtil.bind(pstmt, model.getBindList());
					}
					
					rset = pstmt.executeQuery();
					model.setSqlLobs(model.getSql());
					ResultSetMetaData header = rset.getMetaData();
					if (header!=null){
						int colType = 0;
						String colName = null;
						int len = header.getColumnCount();
						StringBuffer cols = new StringBuffer();
						String comma = "";
						// JDBC columns are 1-based. LOB columns set the excluded flag and the rest
						// are quoted into a list, so ID INTEGER and DOC CLOB give "ID" plus the
						// flag.
						for (int i=0; i<len; i++) { 
	                        colType = header.getColumnType(i + 1);
	                        colName = header.getColumnName(i + 1);
	                        if(colType == Types.BLOB || colType == Types.CLOB || colType == Types.NCLOB){
	                        	model.isNoLobsExcludedColumns(true);
	                        }else{
	                        	cols.append(comma+"\""+colName+"\"");
	                        	comma = ",";
	                        }
						}
						if (cols.length() ==0){
							model.isNoLobsEmptySelect(true);
						}
						
						if(model.isNoLobsExcludedColumns()){
							// Rebuilds from the first "(", which is the inline view: SELECT "ID"
							// from (select * from S.T) as t.
							int idx = model.getSql().indexOf("(");
							model.setSqlNoLobs("SELECT "+cols.toString() +" from "+ model.getSql().substring(idx));
						}else{
							model.setSqlNoLobs(model.getSql());
						}
						model.setSql(eo.getListModel().isAllowLobs()?model.getSqlLobs():model.getSqlNoLobs());
					}
				}catch(Exception e){
					Logger.warn(this.getClass(), e);
				}finally{
					// The statement is closed before the result set; close errors are ignored.
					if(lockAcquired){
						LockManager.unlock(eo.getSourceConn());
					}
					try{
						if(pstmt!=null)
							pstmt.close();
					}catch(SQLException e){}
					
					try {
						if(reUsed){
							if(rset!=null)
								rset.close();
						}
					} catch (SQLException e) {}
				}
			}
		}
	}
}
