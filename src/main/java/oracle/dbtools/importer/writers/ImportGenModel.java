/*
 * Holds the state of one import-generation run and turns the import properties into SQL run on a
 * database connection. start() reads the write stream, table, data format and database object from
 * the ImportProperties, resolves a connection (a unique one when cloning) and loads the
 * StringTemplate group. doCreateTable and addComments render DDL from the templates, print each
 * statement to the write stream and run it through pstmtExec, which records a failure in the exit
 * code. lockConnectionForImport saves the auto-commit setting that unlockConnectionForImport later
 * restores. Progress, cancel and event-log calls go through the run mode, which must be set before
 * they are used.
 */
package oracle.dbtools.importer.writers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingUtilities;

import oracle.dbtools.common.config.ICommonConfig;
import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.data.model.Column;
import oracle.dbtools.data.model.GenericTable;
import oracle.dbtools.data.model.LoadFile;
import oracle.dbtools.db.ConnectionResolver;
import oracle.dbtools.db.LockManager;
import oracle.dbtools.importer.ImportResources;
import oracle.dbtools.importer.core.ImportDataFormat;
import oracle.dbtools.importer.core.ImportDataFormatConfig;
import oracle.dbtools.importer.core.ImportKeys;
import oracle.dbtools.importer.core.ImportProperties;
import oracle.dbtools.raptor.deployment.DbmsCloudResources;
import oracle.dbtools.raptor.utils.IToolRunMode;
import oracle.dbtools.raptor.utils.MessageHandler;
import oracle.dbtools.raptor.utils.ToolLogger;
import oracle.dbtools.util.Logger;

import org.stringtemplate.v4.ST;
import org.stringtemplate.v4.STGroup;
import org.stringtemplate.v4.STGroupFile;

public class ImportGenModel {
	private static final String DEFAULT_TEMPLATE_GROUP = "importgen";
	public static final String NL = "\n";
	static {
		ImportDataFormatConfig.DefaultInitializer.init();
	}
	/**
	 * Static, so every instance shares one group; loadTemplates or setTemplateName on any instance
	 * replaces it for all of them.
	 */
	private static STGroup _templateGroup = null;
	private ImportProperties _iProps;
	private IToolRunMode _runMode;
	private IImportGenerator _service;
	private GenericTable _genTable;
	/**
	 * Auto-commit value captured by lockConnectionForImport and put back by
	 * unlockConnectionForImport.
	 */
	private boolean _isAutoCommit = false;
	private boolean _isBatch;
	private boolean _isCancel = false;
	/**
	 * True only when start obtained a unique connection; closeConnClone closes the connection only
	 * in that case.
	 */
	private boolean _isConnClone = false;
	private boolean _isConnLocked = false;
	private boolean _isExistingTable;
	private boolean _isIgnoreAllErrors;
	private boolean _isTableCreated = false;
	private Connection _baseConn;
	private String _baseUser;
	private String _schemaName;
	private String _connName;
	/**
	 * doCreateTable appends to this buffer and never clears it, so a second call adds a second
	 * drop and create script.
	 */
	private StringBuffer _createTableSql = new StringBuffer();
	private ImportDataFormat _dataFormat;
	private ImportWriteStream _stream;
	private ToolLogger _eLogger;
	private ExitCode _exitCode = ExitCode.EXIT_SUCCESS;
	
	public ImportGenModel(ImportProperties iProps) {
		_iProps = iProps;
	}
	
	public IToolRunMode getRunMode() {
		return _runMode;
	}

	public void setRunMode(IToolRunMode iRunMode) {
		_runMode = iRunMode;
	}
	
	public IImportGenerator getService() {
		return _service;
	}

	public void setService(IImportGenerator service) {
		_service = service;
	}
	
	public boolean start() {
		return start(false);
	}
	
	/**
	 * Every failure in this block, including a missing property whose cast or unboxing throws, is
	 * caught and ends with EXIT_SEVERE and false.
	 */
	public boolean start(boolean isConnClone)
	{
		_exitCode = ExitCode.EXIT_SUCCESS;
		_isConnClone = isConnClone;
		// log starting generator
		Logger.info(this.getClass(), ImportResources.getString("GEN_START"));
		try {
			_stream = (ImportWriteStream) _iProps.get(ImportKeys.IMPORT_WRITE_STREAM);
			_isExistingTable = (Boolean) _iProps.get(ImportKeys.IS_EXISTING_TABLE);
			_isBatch = _iProps.getValueBoolean(ImportKeys.IS_BATCH);
			_genTable = (GenericTable) _iProps.get(ImportKeys.TABLE);
			_dataFormat = (ImportDataFormat) _iProps.get(ImportKeys.IMPORT_DATA_FORMAT);
			BasicDBObject dbo = (BasicDBObject) _iProps.get(ImportKeys.DBOBJECT);
        	// Without a database object the connection, user and schema stay null, so getConn
        	// returns null and later SQL steps cannot run.
        	if(dbo != null) {
        		_connName = dbo.getConnectionName();	
        		if (_isConnClone){
        			_baseConn = ConnectionResolver.getUniqueConnection(_connName);
        		} else {
        			_baseConn = ConnectionResolver.getConnection(_connName);
        		}
        		// The user name and schema are written back into the properties so that helpers
        		// reading only the properties can qualify names.
        		_baseUser = _baseConn.getMetaData().getUserName();
        		_iProps.put(ImportKeys.CONNECTION_USER, _baseUser);
        		_schemaName = dbo.getSchemaName();
        		_iProps.put(ImportKeys.OBJECT_SCHEMA, _schemaName);        		
        	}
			loadTemplates();
		} catch (Exception e) {
			// log error
			Logger.warn(this.getClass(), e);
			_exitCode = ExitCode.EXIT_SEVERE;
			_exitCode.setMessage(e.getMessage());
			return false;
		}
		
		// Reset here because nothing in the try block can leave a non-success code on the way to
		// this line.
		_exitCode = ExitCode.EXIT_SUCCESS;
		return true;

	}

	/**
	 * Returns success without closing anything when start used the connection from getConnection
	 * rather than a unique one. A close failure is reported as EXIT_WARNING and also written to
	 * the event logger.
	 */
	public ExitCode closeConnClone() {
		try {
			if (_isConnClone) {
				_baseConn.close();
				_isConnClone = false;
			}
		}
		catch (Exception e) {
			ExitCode exitCode = ExitCode.EXIT_WARNING;
			exitCode.setMessage(e.getMessage());
			eLogException(e);
			return exitCode;
		}
		return ExitCode.EXIT_SUCCESS;
	}
	
	public void putWriteStream(ImportWriteStream stream) {
		_stream = stream;
	}
	
	public boolean isCancel() {
		return _isCancel;
	}

	public void isCancel(boolean value) {
		_isCancel = value;
	}

	public boolean isBatch() {
		return _isBatch;
	}

	public boolean isExistingTable() {
		return _isExistingTable;
	}
	
	public boolean isExitCodeSuccess() {
		return _exitCode == ExitCode.EXIT_SUCCESS;
	}
	
	public boolean isIgnoreAllErrors()
	{
		return _isIgnoreAllErrors;
	}
	
	public void isIgnoreAllErrors(boolean value)
	{
		_isIgnoreAllErrors = value;
	}
	
	public boolean isTableCreated()
	{
		return _isTableCreated;
	}
	
	public void isTableCreated(boolean value)
	{
		_isTableCreated = value;
	}
	
	public Connection getConn() {
		return _baseConn;
	}

	public String getConnName() {
		return _connName;
	}

	public boolean isConnLocked() {
		return _isConnLocked;
	}

	public void isConnLocked(boolean isConnLocked) {
		_isConnLocked = isConnLocked;
	}

	public ExitCode getExitCode() {
		return _exitCode;
	}

	public void setExitCode(ExitCode exitCode) {
		_exitCode = exitCode;
	}

	public ImportProperties getIProps() {
		return _iProps;
	}
	
	public String getUser() {
		return _baseUser;
	}

	public String getSchemaName() {
		return _schemaName;
	}

	public GenericTable getGenTable() {
		return _genTable;
	}

	public ImportDataFormat getDataFormat() {
		return _dataFormat;
	}

	public ImportWriteStream getStream() {
		return _stream;
	}

	public void setStream(ImportWriteStream stream) {
		_stream = stream;
	}

	/**
	 * Returns false without locking when there is no connection; otherwise the lock result is both
	 * stored and returned.
	 */
	public boolean lockConnection(){
		if (getConn() != null){
			return _isConnLocked = LockManager.lock(getConn());
		}
		return false;
	}

	public void unlockConnection() {
    	if(getConn() != null) {
    		LockManager.unlock(getConn());
			_isConnLocked = false;
    	}           		
	}
	
	/**
	 * There is no null check here: a missing connection throws inside the try block and is
	 * reported as EXIT_SEVERE, just as a refused lock is.
	 */
	public final boolean lockConnectionForImport(){
		try {
			_isConnLocked = LockManager.lock(getConn());
			if (!_isConnLocked) {
				Logger.warn(ImportGenHelper.class, ImportResources.getString("LOCK_CONN_ERR"));
				_exitCode = ExitCode.EXIT_SEVERE;
				_exitCode.setShortMessage(ImportResources.getString("LOCK_CONN_ERR"));
				return false; // fast exit
			}

			// Save original auto-commit setting, set auto-commit to false so all of the statements are
			// all executed or all roll back
			_isAutoCommit = getConn().getAutoCommit();

			getConn().setAutoCommit(false);

		}
		catch (Exception e) {
			Logger.warn(ImportGenHelper.class, e);
			_exitCode = ExitCode.EXIT_SEVERE;
			_exitCode.setShortMessage(e.getMessage());
			return false; // fast exit
		}
		return _isConnLocked;
	}
	
	/**
	 * Does nothing unless a lock is recorded, so auto-commit is restored only after
	 * lockConnectionForImport actually saved it.
	 */
	public void unlockConnectionForImport() {
		try {
	    	if(_isConnLocked) {
				LockManager.unlock(getConn());
				getConn().setAutoCommit(_isAutoCommit);
				_isConnLocked = false;
	    	}           		
		} catch(Exception e) {
			// Log the error
			Logger.warn(this.getClass(), e);
		}
	}
	
	public StringBuffer getCreateTableSql() {
		return _createTableSql;
	}
	
	public void setCreateTableSql(StringBuffer value) {
		_createTableSql = value;
	}
	
	/**
	 * For an existing table nothing is printed or executed and the result is true. Otherwise the
	 * buffer gets the drop statement plus the create-with-comments text wrapped in a block
	 * comment, while only the plain create statement runs, followed by one comment statement for
	 * each selected column with a non-blank comment.
	 */
	public boolean doCreateTable() {
		
		if(!isExistingTable())
		{
			streamPrintln(DbmsCloudResources.format("DBMS_CLOUD_STEP_START", new Object[] 
					{ DbmsCloudResources.getString("DBMS_CLOUD_STEP_CREATE_DEST_TAB")}));
			String sql = getCreateTableStatementWithComments();
			// Semicolons are removed and newlines become two spaces, so "CREATE TABLE T (\nA
			// NUMBER);" is run as "CREATE TABLE T (  A NUMBER)" in a single prepared statement.
			sql = sql.replace(";", "");
			sql = sql.replace(NL, "  ");
			_createTableSql.append(this.getDropTableStatement()+ NL);
			_createTableSql.append("/*" + NL);
			_createTableSql.append(sql);
			_createTableSql.append("*/" + NL);
			sql = this.getCreateTableStatement();
			sql = sql.replace(";", "");
			sql = sql.replace(NL, "  ");
			streamPrintln(sql);
	        String msg = DbmsCloudResources.getString("DBMS_CLOUD_SUCCESS");
			boolean isSuccess = pstmtExec(sql);
			if(!isSuccess) { 
				_exitCode = ExitCode.EXIT_ERROR;
				_exitCode.setShortMessage(ImportResources.getString("STATEMENT_FAILED") + " ");
				// The short message is joined to the message that pstmtExec stored, which holds
				// the failing SQL and the database error.
				msg = _exitCode.getShortMessage() + _exitCode.getMessage();
				streamPrintln(msg);
				streamPrintln(DbmsCloudResources.format("DBMS_CLOUD_STEP_END", new Object[] 
						{ DbmsCloudResources.getString("DBMS_CLOUD_STEP_CREATE_DEST_TAB")})+ NL);
				return false;
			} else {
				streamPrintln(DbmsCloudResources.getString("DBMS_CLOUD_SUCCESS"));
				// The column array must be present; a null entry, or a comment that is null or
				// only whitespace, is skipped.
				Column[] cols = (Column[]) _iProps.get(ImportKeys.SELECTED_COLUMNS);
				for(int i=0; i < cols.length; i++) {
					if(cols[i] != null && cols[i].getComment() != null && cols[i].getComment().trim().length() > 0) {
						sql = getCommentStatement(getTableName(), cols[i].getName(), cols[i].getComment());
						sql = sql.replace(";", "");
						streamPrintln(sql);
						isSuccess = pstmtExec(sql);
						if(!isSuccess) {
							// The exit code is already EXIT_ERROR here because pstmtExec set it;
							// only the short message is added.
							_exitCode.setShortMessage(ImportResources.getString("STATEMENT_FAILED") + " ");
 				            msg = _exitCode.getShortMessage() + _exitCode.getMessage();
				            streamPrintln(msg);
							streamPrintln(DbmsCloudResources.format("DBMS_CLOUD_STEP_END", new Object[] 
									{ DbmsCloudResources.getString("DBMS_CLOUD_STEP_CREATE_DEST_TAB")})+ NL);
				            return false;
						} else 
							streamPrintln(DbmsCloudResources.getString("DBMS_CLOUD_SUCCESS"));
							
					}
				}
				// The table counts as created only once the create statement and all column
				// comments have succeeded.
				this.isTableCreated(true);
				streamPrintln(DbmsCloudResources.format("DBMS_CLOUD_STEP_END", new Object[] 
						{ DbmsCloudResources.getString("DBMS_CLOUD_STEP_CREATE_DEST_TAB")})+ NL);
			}
		}
		return true;
	}

	/**
	 * Runs the same column comment loop as doCreateTable as a separate step, and likewise does
	 * nothing and returns true for an existing table.
	 */
	public boolean addComments(){
		if(!isExistingTable())
		{
			streamPrintln(DbmsCloudResources.format("DBMS_CLOUD_STEP_START", new Object[] 
					{ DbmsCloudResources.getString("DBMS_CLOUD_STEP_ADD_COMMENTS")}));
			boolean isSuccess = true;
	        String msg = "";
	        String sql = "";
			Column[] cols = (Column[]) _iProps.get(ImportKeys.SELECTED_COLUMNS);
			for(int i=0; i < cols.length; i++) {
				if(cols[i] != null && cols[i].getComment() != null && cols[i].getComment().trim().length() > 0) {
					sql = getCommentStatement(getTableName(), cols[i].getName(), cols[i].getComment());
					sql = sql.replace(";", "");
					streamPrintln(sql);
					isSuccess = pstmtExec(sql);
					if(!isSuccess) {
						_exitCode.setShortMessage(ImportResources.getString("STATEMENT_FAILED") + " ");
			            msg = _exitCode.getShortMessage() + _exitCode.getMessage();
			            streamPrintln(msg);
						streamPrintln(DbmsCloudResources.format("DBMS_CLOUD_STEP_END", new Object[] 
								{ DbmsCloudResources.getString("DBMS_CLOUD_STEP_ADD_COMMENTS")})+ NL);
			            return false;
					} else 
						streamPrintln(DbmsCloudResources.getString("DBMS_CLOUD_SUCCESS"));
				}
			}
			streamPrintln(DbmsCloudResources.format("DBMS_CLOUD_STEP_END", new Object[] 
					{ DbmsCloudResources.getString("DBMS_CLOUD_STEP_ADD_COMMENTS")})+ NL);

		}
		return true;
	}
	
	/**
	 * try-with-resources closes the statement on both paths. A SQLException sets EXIT_ERROR with
	 * the message "<sql> <error>" and returns false; other exceptions are not caught.
	 */
	public boolean pstmtExec(String sql){
		try (PreparedStatement pstmt = getConn().prepareStatement(sql)) {
			pstmt.execute();
			return true;
		} catch (SQLException e) {
			Logger.warn(this.getClass(), e);
			_exitCode = ExitCode.EXIT_ERROR;
			_exitCode.setMessage(sql + " " + e.getMessage());
			return false;
		}
	}
	
	/**
	 * The table name is qualified with the user through ImportGenHelper before it is passed to the
	 * template.
	 */
	public String getDropTableStatement() {
		ST template = getTemplateGroup().getInstanceOf("DropTableStatement");
		template.add("tableName", addUser(getTableName()));
		return template.render();
	}
	
	public String getDropTableStatementForPrepare() {
		ST template = getTemplateGroup().getInstanceOf("DropTableStatementForPrepare");
		template.add("tableName", addUser(getTableName()));
		return template.render();
	}
	
	public String getCreateTableStatementWithComments() {
		return getCreateTableStatementWithComments(null);
	}
	
 	/**
 	 * A null table name falls back to getTableName. Each statement is followed by a blank line,
 	 * and columns without a non-blank comment are left out.
 	 */
 	public String getCreateTableStatementWithComments(String tableName) {
		StringBuffer sql = new StringBuffer();
		Column[] cols = (Column[]) _iProps.get(ImportKeys.SELECTED_COLUMNS);
		sql.append(getCreateTableStatement(tableName) + NL + NL);
		for(int i=0; i < cols.length; i++) {
			if(cols[i] != null && cols[i].getComment() != null && cols[i].getComment().trim().length() > 0) {
				sql.append(getCommentStatement(tableName != null ? tableName : getTableName(), cols[i].getName(), cols[i].getComment()) + NL + NL);
			}
		}
		return sql.toString();
	}
	
	public String getCreateTableStatement(){
		return getCreateTableStatement(null);
	}
	
	/**
	 * The column list comes from ImportGenHelper.formatTableColumns, reading the same properties,
	 * so the table name is the only thing the caller can override.
	 */
	public String getCreateTableStatement(String tableName) {
		String tName = tableName != null ? tableName : getTableName();
		String[] colList = ImportGenHelper.formatTableColumns(_iProps);
		ST template = getTemplateGroup().getInstanceOf("CreateTableStatement");
		template.add("tableName", addUser(tName));
		template.add("colList", colList);
		return template.render();
	}
	
	public String getComments() {
		return getComments(null);
	}
	
	/**
	 * Builds the same comment statements as getCreateTableStatementWithComments but without the
	 * create statement.
	 */
	public String getComments(String tableName) {
		StringBuffer sql = new StringBuffer();
		Column[] cols = (Column[]) _iProps.get(ImportKeys.SELECTED_COLUMNS);
		for(int i=0; i < cols.length; i++) {
			if(cols[i] != null && cols[i].getComment() != null && cols[i].getComment().trim().length() > 0) {
				sql.append(getCommentStatement(tableName != null ? tableName : getTableName(), cols[i].getName(), cols[i].getComment()) + NL + NL);
			}
		}
		return sql.toString();
	}
	
	/**
	 * The table name is user-qualified and the column name double-quoted, while the comment text
	 * goes into the template unchanged.
	 */
	public String getCommentStatement(String tableName, String colName, String comment) {
		ST template = getTemplateGroup().getInstanceOf("CommentOnColumnStatement");
		template.add("tableName", addUser(tableName));
		template.add("colName", addDoubleQuote(colName));
		template.add("comment", comment);
		return template.render();
	}
	
	/**
	 * The encoding is chosen in this order: the configured IMPORT_LDR_GEN_ENCODING, then the run
	 * mode's encoding, then the platform default. An IOException, including an unknown encoding
	 * name, is logged and not rethrown, so the caller cannot tell whether the file was written.
	 */
	public void writeOutFile(File f, String content) {
		OutputStreamWriter osw = null;
		String genEncoding = ICommonConfig.Storage.getInstance().getString("IMPORT_LDR_GEN_ENCODING");
		try {
			if(genEncoding != null && genEncoding.length() > 0) {
				osw = new OutputStreamWriter(new FileOutputStream(f), genEncoding);
			} else if(_runMode != null && _runMode.getEncoding() != null) {
				osw = new OutputStreamWriter(new FileOutputStream(f), _runMode.getEncoding());
			} else {
				osw = new OutputStreamWriter(new FileOutputStream(f));
			}
			osw.write(content);
		} catch(IOException e) {
			Logger.warn(this.getClass(), e);
		} finally {
			// The writer is flushed and closed in finally, so content already written reaches the
			// file even if the write threw part way.
			if(osw != null) {
				try {
					osw.flush();
					osw.close();
				} catch(IOException e) {
					Logger.warn(this.getClass(), e);
				}
			}
		}
	}
	
	public void loadTemplates(){ 
		this.setTemplateName(DEFAULT_TEMPLATE_GROUP);
	}
	
	/**
	 * The context class loader is swapped so the template file is found through this class's
	 * loader; for example "importgen" resolves to
	 * "oracle/dbtools/importer/templates/importgen.stg". The finally block restores the caller's
	 * loader even if loading throws.
	 */
	public void setTemplateName(String templateName){
	
		ClassLoader ctxCL = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
		
		try {
				this.setTemplateGroup(new STGroupFile("oracle/dbtools/importer/templates/" + templateName + ".stg"));
				
			} finally {
				// restore the context classloader
				Thread.currentThread().setContextClassLoader(ctxCL);
			}
	}
	
	public void setTemplateGroup(STGroup templateGroup){
		_templateGroup = templateGroup;
	}
	
	/**
	 * Loads the default group on first use, so template rendering works even if start was never
	 * called.
	 */
	public STGroup getTemplateGroup(){
		if(_templateGroup == null)
		{
			this.loadTemplates();
		}
		return _templateGroup;
	}
	
	/**
	 * Returns true for a file that does not exist and false for an existing file in batch mode.
	 * Otherwise the user is asked on the Swing event thread; invokeAndWait blocks until the dialog
	 * returns, and only an explicit FALSE answer makes the result false. An interruption or an
	 * error in the dialog is logged and leaves the result true.
	 */
	public boolean isFileWritable(String in)
	{
   	    File inFile = new File(in);
   	    boolean doIWrite = true;
   	    if (inFile.exists())
   	    {
   	    	doIWrite = !_iProps.getValueBoolean(ImportKeys.IS_BATCH);
   	    	if (doIWrite)
   	    	{  AskDelete askDelete=new AskDelete(in); 		
   	    	try {
												if (SwingUtilities.isEventDispatchThread()) {
													askDelete.run();
												} else {
													SwingUtilities.invokeAndWait(askDelete);
												}
												if (askDelete.getDeleted() != null
														&& askDelete.getDeleted().equals(Boolean.FALSE)) {
													doIWrite = false;
												}
											} catch (InterruptedException e) {
												Logger.warn(this.getClass(), e);
											} catch (InvocationTargetException e) {
												Logger.warn(this.getClass(), e);
											}
   	    	}
   	    }
   		return doIWrite;
	}
	
	/**
	 * Any exception, including one from a stream that was never set, is logged and swallowed, so
	 * printing never stops an import step.
	 */
	public void streamPrintln(String output){
		try {
			getStream().println(output);
		} catch (Exception e) {
			Logger.warn(this.getClass(), e);
		}	
	}
	
    /**
     * These logging methods do nothing until initELogger has created the logger.
     */
    public void eLog(String msg) {
        if (_eLogger != null) {
            _eLogger.log(msg);
        }
    }

    public void eLogException(Throwable t) {
        if (t != null && _eLogger != null) {
            _eLogger.logException(t);
        }
    }

    public void eLogHref(URL url) {
        if (url != null && _eLogger != null) {
            _eLogger.logHref(url);
        }
    }

    public void eLogToolEnd() {
        if (_eLogger != null) {
            _eLogger.logToolEnd();
        }
    }

    public void eLogToolFinished() {
        if (_eLogger != null) {
            _eLogger.finished();
        }
    }

    /**
     * Requires the run mode to be set, since the logger is created from it; the tool start entry
     * is written right away.
     */
    public void initELogger() {
    	_eLogger = _runMode.newToolLogger();
    	_eLogger.logToolStart(this.getELoggerName());
    }
    
    public void eLogImportMessages() {
        LoadFile  loadFile = (LoadFile) _iProps.get(ImportKeys.LOAD_FILE);
        // The file name shown is the OSS path when the source is object storage, and the load
        // file's name otherwise.
        String inputFileName = _iProps.getValueBoolean(ImportKeys.IS_SOURCE_OSS) ? (String)_iProps.get(ImportKeys.OSS_PATH) : loadFile.getName();
    	eLog(ImportResources.format("IMPORT_ELOG",
    					inputFileName,
    					ConnectionResolver.getDisplayName((String)_iProps.get(ImportKeys.CONNECTION_NAME)),
    					ImportGenHelper.getSchema(_iProps),
    					this.getTableName()));
    	int loadMethod =_iProps.getValueInteger(ImportKeys.LOAD_METHOD);
    	eLog(ImportResources.format("IMPORT_LOAD_METHOD", ImportDataFormat.getLoadMethodName(loadMethod)));
    }

    public ToolLogger getELogger(){
    	return _eLogger;
    }
    
    public String getELoggerName(){
    	return ImportResources.getString("IMPORT_TOOL");
    }
    
    /**
     * Without a progress updater this returns quietly; otherwise any ExecutionException from the
     * updater reaches the caller.
     */
    public void checkCanProceed() throws ExecutionException {
        if(_runMode.getTaskProgressUpdater() != null) {
            _runMode.getTaskProgressUpdater().checkCanProceed();
        }    	
    }
    
    public void setProgress(String msg) throws ExecutionException {
        if(_runMode.getTaskProgressUpdater() != null) {
            _runMode.getTaskProgressUpdater().getDescriptor().setMessage(msg);
        }        	
    }
    
    /**
     * The local cancel flag is set even when no task exists, in which case the result is false.
     */
    public boolean requestCancel() {
    	_isCancel = true;
        if(_runMode.getTask() != null)
        	return _runMode.getTask().requestCancel();
        return false;
    }
    
    public void setMessage(String msg) {
        if(_runMode.getTask() != null)
        	_runMode.getTask().setMessage(msg);
    }
    
    public String getTableName(){
    	return ImportGenHelper.getTableName(_iProps);
    }
    
    public String addUser(String name) {
    	return ImportGenHelper.addUser(_iProps, name);
    }
     
    public String addDoubleQuote(String name) {
    	return ImportGenHelper.addDoubleQuote(_iProps, name);
    }
    
    public String translateEOL(String content) {
    	return ImportGenHelper.translateEOL(_iProps, content);
    }
    
    public String dos(String content){
    	return ImportGenHelper.dos(content);
    }

    public String nix(String content){
    	return ImportGenHelper.nix(content);
    }
    
    public String getTaskFullName(){
    	return ImportGenHelper.getTaskFullName(_iProps);
    }
    
	/**
	 * Runnable for the overwrite prompt, run on the event dispatch thread by isFileWritable. A
	 * dialog result of 1 deletes the file and records TRUE; any other result records FALSE. The
	 * return value of delete is not checked.
	 */
	static class AskDelete implements Runnable {
		private Boolean deleted = Boolean.FALSE;
		private String in = null;
		private File inFile = null;
		public AskDelete(String val) {
			in = val;
			inFile = new File(in);
		}
        public void run(){ 
            String justFile = in;
            // Only the part after the last separator is shown, so "/tmp/out/load.sql" is displayed
            // as "load.sql" on a system whose separator is "/".
            int toSeperator = in.lastIndexOf(File.separator);
            if (toSeperator != -1) {
            	justFile = in.substring(toSeperator+1);
            }
			switch(MessageHandler.confirmOrCancel(null, ImportResources.getString("FILE_EXISTS_OVERWRITE"), justFile, null)) {
			case 1:
				inFile.delete();
				deleted = Boolean.TRUE;
				break;
			default:
				deleted = Boolean.FALSE;
				break;
			}			
        }
		public Boolean getDeleted() {
			return deleted;
		}
	}
}
