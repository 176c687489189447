package oracle.dbtools.importer.writers;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutionException;

import oracle.dbtools.common.config.IEnvironmentConfig;
import oracle.dbtools.common.utils.Version;
import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.data.model.GenericTable;
import oracle.dbtools.data.model.LoadFile;
import oracle.dbtools.datatools.BaseDataFormat;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.DefaultConnectionIdentifier;
import oracle.dbtools.db.VersionTracker;
import oracle.dbtools.importer.IImportTester;
import oracle.dbtools.importer.ImportResources;
import oracle.dbtools.importer.core.ImportDataFormat;
import oracle.dbtools.importer.core.ImportKeys;
import oracle.dbtools.importer.core.ImportProperties;
import oracle.dbtools.raptor.deployment.DbmsCloudAPI;
import oracle.dbtools.raptor.deployment.DbmsCloudResources;
import oracle.dbtools.raptor.utils.IToolRunMode;
import oracle.dbtools.util.Logger;

/**
 * Generate Import Statement using DBMS_CLOUD.
 *
 * This class generates the ImportGenDbmsCloud object and implements the load to the cloud
 * service.
 *
 */
public class ImportGenDbmsCloud implements IImportTester, IImportGenerator {
    /**
     * Name of this format.
     */
    public final static String NAME = ImportDataFormat.METHOD_CLOUD_LOAD_NAME;
    /**
     * Type of this object.
     */
    public final static int TYPE = ImportDataFormat.METHOD_CLOUD_LOAD;
    /**
     * String constants used to generate the script.
     */
    private final static String AND = " AND ";
    private final static String CLOSEP = ")";
    private final static String COMMA = ",";
    private final static String CREDENTIAL_NAME = "credential_name => ";
    private final static String TAB = "\\t";
    private final static String FILE_URI_LIST = "file_uri_list => ";
    private final static String NL = "\n";
    private final static String SINGLEQ = "'";
    private final static String SPACE = " ";
    private final static String VALUE = " value ";
    private final static Version VERSION18 = new Version("18.0"); 
    /**
     * Reference to ImportProperties which holds the properties.
     */
    private ImportProperties _iProps;
    /**
     * Reference to ImportGenModel
     */
    private ImportGenModel _iGenModel;
    /**
     * Flag to test if the input parameters are valid.
     */
    private boolean _isValid = false;
    /**
     * Flag to indicate that the generated script should be placed in the worksheet.
     */
    private boolean _isSendToWorksheet = false;
    /**
     * The actual table name.
     */
    private String _tableName;
    /**
     * The staging table name.
     */
    private String _stagingTableName;
    /**
     * The external table name.
     */
    private String _xTableName;
    /**
     * The operation id from the most recent execution
     */
    private BigDecimal _operationId;
    /**
     * Version of database
     */
    private Version _destVersion;
    /**
     * Flag to indicate if the external table has bad rows
     */
    private boolean _isBadRows = false;
    /**
     * Flag to indicate if the external table has log rows
     */
    private boolean _isLogRows = false;
    /**
     * Flag to indicate if the external table has any rows including log and bad
     */
    private boolean _isDataRows = false;
    /**
     * Names of the bad files reported in the log external table
     */
    private ArrayList<String> _badFileNames;
    /**
     * Name of the bad external table
     */
    private String _xTabBad;
    /**
     * Name of the log external table
     */
    private String _xTabLog;
    /**
     * The load method (3 and 5 load through a staging table, 5 is the cloud copy).
     */
    private int _loadMethod;
    /**
     * DBMS_CLOUD API.
     */
    private DbmsCloudAPI _cloudAPI;
    /**
     * DBMS_CLOUD Create External Table.
     */
    public static final String dbms_cloudCreateExternalTablePrefix = "{call ";
    public static final String dbms_cloudCreateExternalTableSuffix = " }";
    /**
     * DBMS_CLOUD Get the Count of the Log and Bad files.
     */
    public final static String dbms_cloudGetXTabCountPrefix = "select count(*) from ";
    public final static String dbms_cloudGetXTabCountSuffix = " where rownum = ";

    /**
     * Constructor for ImportGenDbmsCloud.
     * 
     */
    public ImportGenDbmsCloud() {
        super();
    }
    /**
     * Provides the short name for this format.
     * 
     * @return String
     */
    @Override
    public String getName() {
        return NAME;
    }
    /**
     * Provides the output type for this format.
     * 
     * @return Integer
     */
    @Override
    public Integer getType() {
        return TYPE;
    }

    /**
     * Get the ImportGenModel reference for this model.
     * 
     * @return ImportGenModel
     */
    @Override
    public ImportGenModel getGenModel() {
        return (_iGenModel);
    }

    /**
     * Set the ImportGenModel reference for this model.
     * 
     * @param iGenModel The model.
     * @return void
     */
    @Override
    public void setGenModel(ImportGenModel iGenModel) {
        _iGenModel = iGenModel;
    }

    /**
     * Get the run mode.
     * 
     * @return IToolRunMode
     */
    @Override
    public IToolRunMode getRunMode() {
        return _iGenModel.getRunMode();
    }

    /**
     * Set the run mode.
     * 
     * @param iRunMode The run mode.
     * @return void
     */
    @Override
    public void setRunMode(IToolRunMode iRunMode) {
        _iGenModel.setRunMode(iRunMode);
    }

    /**
     * Get the cancel flag.
     * 
     * @return boolean
     */
    public boolean isCancel() {
        return _iGenModel.isCancel();
    }

    /**
     * Set the cancel flag.
     * 
     * @param value The cancel flag.
     * @return void
     */
    public void isCancel(boolean value) {
        _iGenModel.isCancel(value);
    }


    /**
     * Start generation of the import statement.
     *
     * This will establish the connection and process the parameters.
     * 
     * @param iProps The names and values of properties used to drive PRISM Import.
     * @param iGenModel The interface for routines that call the database.
     * @return boolean
     */
    @Override
    public boolean start(ImportProperties iProps, ImportGenModel iGenModel) {
        return start(iProps, iGenModel, false);
    }

    /**
     * Start generation of the import statement.
     *
     * This will establish the connection and process the parameters.
     * 
     * @param iProps The names and values of properties used to drive PRISM Import.
     * @param iGenModel The interface for routines that call the database.
     * @param isConnClone Flag to indicate if the connection to be used is a clone
     * @return boolean
     */
    @Override
    public boolean start(
            ImportProperties iProps, ImportGenModel iGenModel, boolean isConnClone) {

        /*
         * Check for necessary properties.
         */
        if (iProps == null || iGenModel == null) {
            return false;
        }

        _iProps = iProps;
        _iGenModel = iGenModel;
        _tableName = _iGenModel.getTableName();        
        _stagingTableName = (String)_iProps.get(ImportKeys.STAGING_TABLE_NAME);
   
        _loadMethod = _iProps.getValueInteger(ImportKeys.LOAD_METHOD);
        // For load methods 3 and 5 the staging name is used as is. For all other methods the
        // target table name is double-quoted before the user is added. getExtCreateTableStatement
        // repeats this choice and must stay in step with it.
        _xTableName = ((_loadMethod == ImportDataFormat.METHOD_STAGING_EXTERNAL_TABLE) ||
                       (_loadMethod == ImportDataFormat.METHOD_CLOUD_LOAD)) ? 
            _iGenModel.addUser(_stagingTableName) : 
            _iGenModel.addUser(_iGenModel.addDoubleQuote(_tableName)); 
        
        _isSendToWorksheet = _iProps.getValueBoolean(ImportKeys.SEND_TO_WORKSHEET);
        
        // The result flags and operation id are cleared on every start. This stops a status or
        // cleanup from reporting on an earlier run.
        _isDataRows = false;
        _isLogRows = false;
        _isBadRows = false;
        _operationId = null;

        // Validity follows the model's current exit code, so a failure recorded before start makes
        // process() return false at once.
        _isValid = _iGenModel.isExitCodeSuccess();
        return _isValid;
    }

    /**
     * Generate the SQL Import Statement and execute it.
     * 
     * @return boolean
     */
    @Override
    public boolean process() {
        if (!_isValid) {
            return false;
        }

        // doImport returns the cancel state, which is stored in the model. The result of process()
        // is the exit code, not that flag.
        _iGenModel.isCancel(doImport());
        String msg = _iGenModel.getTaskFullName() + ". "; 
        if (_iGenModel.isExitCodeSuccess() && !_iGenModel.isCancel())
        {
            msg += ImportResources.getString("TASK_SUCCEEDED_AND_COMMITTED");            
        }
        else       
        {
            msg += ImportResources.getString("TASK_CANCELLED_ROLLBACK");            
            msg += " "+_iGenModel.getExitCode().getShortMessage()+" "+_iGenModel.getExitCode().getMessage();
        }
        return _iGenModel.isExitCodeSuccess();
    }

  /**
   * Do the import.
   * 
   * Once the properties are assigned via the start method, based on the action determined by
   * the isSendToWorkSheet flag, this method will call
   * either the generateScript or generateExec methods.
   * 
   * @return boolean
   */
  public boolean doImport() {
    boolean cancelled = false;
    // Batch runs skip setting up the error logger stream.
    if (_iProps.getValueBoolean(ImportKeys.IS_BATCH) == false) {
      _iGenModel.initELogger(); // initialize output stream -- log error messages
      _iGenModel.eLogImportMessages();
    }
    try {
        if (_isSendToWorksheet) {
            cancelled = generateScript();
        } else {
            cancelled = generateExec();
        }
    } catch (Exception e) {
      // Any other exception is logged and swallowed. The method then returns false, so the failure
      // shows only through the model's exit code.
      Logger.warn(getClass(), e);
    }
    return cancelled;
  }

    /**
     * Do the part of the import to generate_only
     * 
     * @return boolean
     */
    private boolean generateScript() {
        StringBuffer sql = new StringBuffer();
        // This keeps '&' in paths, masks or credentials from being read as a substitution variable
        // when the script runs.
        sql.append("SET DEFINE OFF\n");
        // create table if valid but not exists
        if ( !_iGenModel.isExistingTable() && (_loadMethod == ImportDataFormat.METHOD_STAGING_EXTERNAL_TABLE 
                       || (_loadMethod == ImportDataFormat.METHOD_CLOUD_LOAD))) {
            sql.append(_iGenModel.getCreateTableStatementWithComments()+ "\n");
        }

        if (_loadMethod == ImportDataFormat.METHOD_CLOUD_LOAD) {
            sql.append(getCloudAPI().getCopyDataStatement(_tableName,
                    (String) _iProps.get(ImportKeys.OSS_CREDENTIAL),
                    (String) _iProps.get(ImportKeys.OSS_PATH),
                    _iGenModel.getSchemaName(),getFields(),getFormat()));
        }

        String output = sql.toString();
        // All carriage returns are removed, so the script has plain "\n" line endings.
        output = output.replaceAll("\\r", ""); // strip carriage returns

        _iGenModel.streamPrintln(output);
        Logger.info(getClass(), ImportResources.getString("INFO_TO_WS"));

        // A true result means the script step failed, following the same cancel convention as
        // generateExec.
        return !_iGenModel.isExitCodeSuccess();
    }

  /**
   * Do the part of the import to execute
   * 
   * @return boolean
   */
  private boolean generateExec() {
    boolean isCancelled = false;

    try {
          /*
           * Assign all the properties to local variables.
           */
          boolean isStaging = _loadMethod == ImportDataFormat.METHOD_STAGING_EXTERNAL_TABLE || (_loadMethod == ImportDataFormat.METHOD_CLOUD_LOAD);
          boolean useValidate = _iProps.getValueBoolean(ImportKeys.USE_VALIDATE);
          boolean useValidateLimit = _iProps.getValueBoolean(ImportKeys.USE_VALIDATE_LIMIT);
          BigDecimal validateLimit = null;
          if (useValidateLimit) {
              validateLimit = new BigDecimal(_iProps.getValueInteger(ImportKeys.VALIDATE_LIMIT).intValue());
          }
          _iProps.getValueBoolean(ImportKeys.DROP_STAGING_TABLE);
          boolean isCopyLog = _iProps.getValueBoolean(ImportKeys.IS_COPY_LOG);
          boolean isCopyBad = _iProps.getValueBoolean(ImportKeys.IS_COPY_BAD);
          boolean isDropBadAndLog = _iProps.getValueBoolean(ImportKeys.IS_DROP_BAD_AND_LOG);
          _operationId = null;
          String operationPrefix = null;

          if ( !_iGenModel.isExistingTable() && isStaging) {
              /*
               * Create the Table for STAGING
               */
              _iGenModel.setProgress(ImportResources.getString("TASK_PROGRESS_CREATE_TABLE"));
              if (!_iGenModel.doCreateTable()) {
                  return true;
              }
              _iGenModel.checkCanProceed();
          }
          
          if (_loadMethod == ImportDataFormat.METHOD_CLOUD_LOAD)
          {
              /*
               * Copy Data
               */
              operationPrefix = "COPY$";
              _iGenModel.setProgress(ImportResources.getString("TASK_PROGRESS_COPY_DATA"));
              try
              {
                  String copyData = getCloudAPI().getCopyDataProcedure(_tableName,
                          (String) _iProps.get(ImportKeys.OSS_CREDENTIAL),
                          (String) _iProps.get(ImportKeys.OSS_PATH),
                          _iGenModel.getSchemaName(),getFields(),getFormat());

                  // The copy loads straight into _tableName. The table therefore has to be created
                  // above before this step runs.
                  _operationId = getCloudAPI().doCopy(copyData);
                  _iGenModel.checkCanProceed();
              }
              catch (SQLException e)
              {
                  // On a failed copy, the service exit code is kept, and so is the last operation
                  // id when there is one. Its log and bad tables can then still be reported below.
                  // The run is not treated as cancelled.
                  _iGenModel.setExitCode(_cloudAPI.getExitCode());
                  _operationId = _cloudAPI.getLastOperationId();
                  isCancelled = false;
              }

              _isDataRows = getCloudAPI().isDataRows(_tableName);
              _iGenModel.checkCanProceed();
          }
          else
          {
              operationPrefix = "VALIDATE$";
              // setup external table and validate 
              _iGenModel.setProgress(ImportResources.getString("TASK_PROGRESS_CREATE_XTABLE"));
              String createXTab = getExtCreateTableStatement();
              try
              {
                  createExternalTable(createXTab);
                  _isDataRows = getCloudAPI().isDataRows(_xTableName);
                  _iGenModel.checkCanProceed();
              }
              catch (SQLException e)
              {
                  // A failed external table creation is reported but does not stop validation.
                  // _isDataRows then keeps its cleared value of false.
                  _iGenModel.streamPrintln(ImportResources.format("VAL_FAILED",e.getMessage()));
                  _iGenModel.setExitCode(_cloudAPI.getExitCode());
                  isCancelled = false;
              }
              if (useValidate)
              {
                  _iGenModel.setProgress(ImportResources.getString("TASK_PROGRESS_VAL_XTABLE"));
                  try
                  {
                      _operationId = 
                          validateExternalTable(_xTableName, _iGenModel.getSchemaName(),validateLimit);
                      _iGenModel.checkCanProceed();
                  }
                  catch (SQLException e)
                  {
                      _iGenModel.setExitCode(_cloudAPI.getExitCode());
                      _operationId = _cloudAPI.getLastOperationId();
                      isCancelled = false;
                  }
              }
          }
          
                        
                // report bad and log line totals
                if (_operationId != null)
                {
                    _iGenModel.setProgress(ImportResources.getString("TASK_PROGRESS_RESULTS"));
                    // The result tables are named from the prefix and the operation id. For
                    // example, copy operation 42 gives COPY$42_LOG and COPY$42_BAD, and validate
                    // operation 42 gives VALIDATE$42_LOG and VALIDATE$42_BAD.
                    _xTabLog = operationPrefix + _operationId.toString() + "_LOG";
                    _xTabBad = operationPrefix + _operationId.toString() + "_BAD";
                    _badFileNames = new ArrayList<String>();
                    ArrayList<String> logFileNames = new ArrayList<String>();
                    String source = (String) _iProps.get(ImportKeys.OSS_PATH);
                    // The log table must be read first, because it fills _badFileNames. The
                    // bad-file copy below depends on that list.
                    _isLogRows = logXTabLog(_xTabLog,_badFileNames,logFileNames);
                    _iGenModel.checkCanProceed();
                    _isBadRows = logXTabBad(_xTabBad);
                    _iGenModel.checkCanProceed();
                    // Bad files are copied only when bad rows exist, copying is requested and the
                    // log named at least one bad file. A failed copy is ignored and does not mark
                    // the run cancelled.
                    if (_isBadRows && isCopyBad && !_badFileNames.isEmpty())
                    {
                        _iGenModel.setProgress(ImportResources.getString("TASK_PROGRESS_COPY_BAD"));
                        try
                        {
                            putObject((String) _iProps.get(ImportKeys.OSS_CREDENTIAL), source, _badFileNames,true);
                            _iGenModel.checkCanProceed();
                        }
                        catch (SQLException e)
                        {
                            isCancelled = false;
                        }
                    }
                    if (isCopyLog)
                    {
                        _iGenModel.setProgress(ImportResources.getString("TASK_PROGRESS_COPY_LOG"));
                        try
                        {
                            putObject((String) _iProps.get(ImportKeys.OSS_CREDENTIAL), source, logFileNames,false);
                            _iGenModel.checkCanProceed();
                        }
                        catch (SQLException e)
                        {
                            isCancelled = false;
                        }
                    }
                }
                else{
                    // No operation id means no log or bad tables exist to inspect. This happens,
                    // for example, when the copy failed before an id was assigned.
                    _iGenModel.streamPrintln(ImportResources.getString("VAL_NOT_AVAILABLE"));
                }
                logIsDataRows(_tableName);
                if (_operationId != null)
                {
                    _iGenModel.streamPrintln(" ");
                    // The table names are printed only when they are kept. When
                    // IS_DROP_BAD_AND_LOG is set they are not shown.
                    if (!isDropBadAndLog)
                    {
                        _iGenModel.streamPrintln(ImportResources.format("VAL_XTAB_LOG",_xTabLog));
                    }
                    if (!isDropBadAndLog)
                    {
                        _iGenModel.streamPrintln(ImportResources.format("VAL_XTAB_BAD",_xTabBad));
                    }
                }
            }
    catch (ExecutionException ee) {        
        // A checked ExecutionException from any step ends the run and is reported as cancelled.
        // SQL failures handled above are not.
        isCancelled = true;
    }
    return isCancelled;
  }
  
    /**
     * Get the external table create statement.
     * 
     * @return String
     */
    private String getExtCreateTableStatement() {
        ArrayList<String> columns = getColumns();
    
        // Listing columns and optional type like: {"ID NUMBER, "COMMENT VARCHAR2(50)"}
        StringBuffer cols = new StringBuffer();
        String separator = "\n";
        // Each column starts on a new line, with no trailing comma. For example, ID NUMBER and
        // NAME VARCHAR2(50) become "\nID NUMBER,\nNAME VARCHAR2(50)".
        for (String col : columns) {
            cols.append(separator + col);
            separator = ",\n";
        }
        String xTableName = (_loadMethod == ImportDataFormat.METHOD_STAGING_EXTERNAL_TABLE) ||
            (_loadMethod == ImportDataFormat.METHOD_CLOUD_LOAD)  ? 
            _iGenModel.addUser(_stagingTableName) : 
                _iGenModel.addUser(_iGenModel.addDoubleQuote(_tableName)); 
    
        return getCloudAPI().getExtCreateTableStatement(xTableName,
                (String) _iProps.get(ImportKeys.OSS_CREDENTIAL),
                (String) _iProps.get(ImportKeys.OSS_PATH),
                _iGenModel.getSchemaName(),cols.toString(),getFormat());
    }
    
    /**
     * Get the column collection concatenated into a string/
     * 
     * @return String
     */
    public String getColumnsAsString() {
        ArrayList<String> columns = getColumns();
        StringBuffer cols = new StringBuffer();
        String separator = "";
        // The columns are joined with ", " and have no leading separator, for example "A NUMBER, B
        // DATE".
        for (String col : columns) {
            cols.append(separator + col);
            separator = ", ";
        }
        return cols.toString();
    }
    
    /**
     * Get the column collection.
     * 
     * @return ArrayList<String>
     */
    private ArrayList<String> getColumns() {
        String[] colList = ImportGenHelper.formatTableColumns(_iProps,
            (_loadMethod==ImportDataFormat.METHOD_STAGING_EXTERNAL_TABLE) && _iGenModel.isExistingTable());
        ArrayList<String> columns = new ArrayList<String>();

        for (String c : colList) {
            // Every "NOT NULL" in the text is removed, wherever it appears. For example, "ID
            // NUMBER NOT NULL" becomes "ID NUMBER " with the trailing space kept.
            columns.add(c.replaceAll("NOT NULL", ""));
        }
        return columns;
    }
    
    /**
     * Append the credential_name parameter.
     * 
     * @param sql The StringBuffer used to build the script for execution.
     * @return void
     */
    private void appendCredential(StringBuffer sql) {
        _iProps.get(ImportKeys.OSS_CREDENTIAL);
        sql.append(CREDENTIAL_NAME);
        // The credential is placed between single quotes exactly as stored, and a comma follows
        // for the next parameter.
        sql.append(SINGLEQ + _iProps.get(ImportKeys.OSS_CREDENTIAL) + SINGLEQ);
        sql.append(COMMA);
    }
    
    /**
     * Append the file_uri_list parameter.
     * 
     * @param sql The StringBuffer used to build the script for execution.
     * @return void
     */
    private void appendFileUri(StringBuffer sql) {
        sql.append(FILE_URI_LIST);
        // The path is placed between single quotes exactly as stored, and a comma follows for the
        // next parameter.
        sql.append(SINGLEQ + _iProps.get(ImportKeys.OSS_PATH) + SINGLEQ);
        sql.append(COMMA);
    }
    
    /**
     * Get the fields.
     * 
     * This is used by internal and external formatting.
     * 
     * @return String
     */
    public String getFields() {
        return getFields("\n");
    }

    /**
     * Get the fields using the spacing provided.
     * 
     * This is used by internal and external formatting.
     * 
     * @param spacing The string used to space out the columns when displayed.
     * @return String
     */
    public String getFields(String spacing) {
        return getFields(spacing,false);
    }

    /**
     * Get the fields using the spacing provided.
     * 
     * This is used by internal and external formatting.
     * 
     * @param spacing The string used to space out the columns when displayed.
     * @param force Force the display of fields even if the table does not exist.
     * @return String
     */
    public String getFields(String spacing, boolean force) {
        return (getFields(spacing, force, false));
    }
    

    /**
     * Get the fields using the spacing provided.
     * 
     * This is used by internal and external formatting.
     * 
     * @param spacing The string used to space out the columns when displayed.
     * @param force Force the display of fields even if the table does not exist.
     * @param isDbmsCloud Flag to indicate if this is DBMS_CLOUD processsing.
     * @return String
     */
    public String getFields(String spacing, 
        boolean force, boolean isDbmsCloud) {
        StringBuffer sql = new StringBuffer();
        appendFields(sql,spacing, force, isDbmsCloud);
        return (sql.toString());
    }

    /**
     * Append the fields using the spacing provided.
     * 
     * This appends the fields to the StringBuffer sql and is used by internal and external formatting.
     * 
     * @param sql The StringBuffer used to build the script for execution.
     * @param spacing The string used to space out the columns when displayed.
     * @return void
     */
    private void appendFields(StringBuffer sql, String spacing, 
        boolean force, boolean isDbmsCloud) {
        // With force set but no existing table, no fields are generated, so the result is empty.
        if (force || _iGenModel.isExistingTable()) {
            String separator = spacing;
            
            ArrayList<String> fields = new ArrayList<String>();

            if (_iGenModel.isExistingTable()) {
                ImportGenHelper.genFieldsFromLoadFile(fields, _iProps, _iGenModel.isExistingTable(), isDbmsCloud);
            }
            
            if ((!fields.isEmpty())) {
                // The first field is preceded by the spacing alone and each later one by a comma
                // and the spacing. With "\n", A and B become "\nA,\nB".
                for (String col : fields) {
                    sql.append(separator + col);
                    separator = COMMA + spacing;
                }
            }
        }
        return;
    }

    /**
     * Append the format parameter.
     * 
     * @param sql The StringBuffer used to build the script for execution.
     * @return void
     */
    private void appendFormat(StringBuffer sql) {
        sql.append("format => ");
        sql.append(getFormat());
    }

    /**
     * Get the format parameter
     * 
     * @return String
     */
    public String getFormat() {

        // This looks up the connection version on every call and stores it in _destVersion as a
        // side effect. The backslash rules below depend on it, so the connection must be set
        // before any script or statement is built.
        _destVersion = VersionTracker.getDbVersion(DefaultConnectionIdentifier.createIdentifier(_iGenModel.getConn()));
        StringBuffer sql = new StringBuffer();
        sql.append("json_object(");
        
        sql.append("\'delimiter\'");
        ImportDataFormat dataFormat = _iGenModel.getDataFormat();
        String fieldDelimiter = BaseDataFormat.getDelimiterString(dataFormat.getDelimiter());
        if (fieldDelimiter == null || fieldDelimiter.equals("")) {
            fieldDelimiter = "\',\'";
        } else {
            if (fieldDelimiter.equals("X'09'")) {
                // The tab delimiter is written as the Java text '\\t', a quote, two backslashes, t
                // and a quote. For destinations at 18.0 or later, the replace below reduces it to
                // '\t'. Older versions keep the doubled backslash.
                fieldDelimiter = "\'\\\\t\'";
            } else {
                fieldDelimiter = "\'" + fieldDelimiter + "\'";
            }
        }
        // VERSION18.compareTo(_destVersion) <= 0 holds when the destination is 18.0 or later. Only
        // then are doubled backslashes collapsed to single ones. The record terminator gets the
        // same treatment below, so both options must follow the same rule.
        if (VERSION18.compareTo(_destVersion) <= 0) {
        	fieldDelimiter = fieldDelimiter.replace("\\\\","\\");
        } 
        sql.append(VALUE + fieldDelimiter);
        
        /*
         * Must be single quoted 3 times
         */
        String recTerm = formatString(BaseDataFormat
            .getRecordTerminatorString(dataFormat.getRecordTerminator()));
        if (VERSION18.compareTo(_destVersion) <= 0) {
        	recTerm = recTerm.replace("\\\\","\\");
        } 
        String newline = BaseDataFormat
            .singleQuote(BaseDataFormat.singleQuote(BaseDataFormat.singleQuote(recTerm)));
        sql.append(", ");        
        sql.append("\'recorddelimiter\'");
        sql.append(VALUE);
        sql.append(newline);

        // A header line counts as one extra skipped row. For example, header on with 2 skip rows
        // gives 'skipheaders' value '3'. With no header and 0 skip rows, the option is left out.
        Integer skipRows = (_iGenModel.getDataFormat().isHeader()
            ? dataFormat.getSkipRows() + 1 : dataFormat.getSkipRows());
        if (skipRows != 0) {
            sql.append(", ");        
            sql.append("\'skipheaders\'");
            sql.append(VALUE);
            sql.append("\'" + skipRows.toString()  + "\'");
        }
        
        String mask = (String) _iProps.get(ImportKeys.DATE_MASK_DATE);
        if (mask != null && !mask.isEmpty()) {
            sql.append(", ");        
            sql.append("\'dateformat\'");
            sql.append(VALUE);
            sql.append("\'" + mask + "\'");
        }
        
        mask = (String) _iProps.get(ImportKeys.DATE_MASK_TIMESTAMP);
        if (mask != null && !mask.isEmpty()) {
            sql.append(", ");        
            sql.append("\'timestampformat\'");
            sql.append(VALUE);
            sql.append("\'" + mask + "\'");
        }
        mask = (String) _iProps.get(ImportKeys.DATE_MASK_TIMESTAMPTZ);
        if (mask != null && !mask.isEmpty()) {
            sql.append(", ");        
            sql.append("\'timestamptzformat\'");
            sql.append(VALUE);
            sql.append("\'" + mask + "\'");
        }
        mask = (String) _iProps.get(ImportKeys.DATE_MASK_TIMESTAMPLTZ);
        if (mask != null && !mask.isEmpty()) {
            sql.append(", ");        
            sql.append("\'timestampltzformat\'");
            sql.append(VALUE);
            sql.append("\'" + mask + "\'");
        }
        String enclLeft = dataFormat.getEnclosureLeftValue(); 
        String enclRight = dataFormat.getEnclosureRightValue();
        String formattedEncl =  formatString(enclLeft);
        if (formattedEncl.length() != 0) {
            sql.append(", ");        
            sql.append("\'quote\'");
            sql.append(VALUE);
            // When the left and right enclosures differ, the value is emitted as '''L'' AND
            // ''R''', three quotes outside and two inside. When they are equal, a single quoted
            // character is emitted. An empty left enclosure adds no quote option at all, whatever
            // the right one is.
            if (!enclRight.equals(enclLeft))
            {
                sql.append("\'\'\'" + formattedEncl + "\'\'");
                sql.append(AND + "\'\'" + formatString(enclRight) + "\'\'\'");
            }
            else
            {
                sql.append("\'" + formattedEncl  + "\'");
            }
        }
        
        // add reject row limit or unlimited       
        if (_iProps.getValueBoolean(ImportKeys.USE_REJECT_LIMIT)) {
            sql.append(", ");        
            sql.append("\'rejectlimit\'");
            sql.append(VALUE);
            sql.append("\'" + _iProps.getValueInteger(ImportKeys.REJECT_LIMIT).toString() + "\'");
            
        } else {
            sql.append(", ");        
            sql.append("\'rejectlimit\'");
            sql.append(VALUE);
            // With no explicit reject limit, TEST_ROWS decides between 'UNLIMITED' and a fixed row
            // count. test() sets TEST_ROWS only while it builds its external table statement. The
            // fraction is dropped, so 100.7 becomes '100'.
            if (_iProps.get(ImportKeys.TEST_ROWS) == null) {
                sql.append("\'UNLIMITED\'");
            } else {
                BigDecimal testRows = (BigDecimal) _iProps.get(ImportKeys.TEST_ROWS);
                sql.append("\'" + testRows.toBigInteger().toString() + "\'");
            }
        }
        
        Integer trim = _iProps.getValueInteger(ImportKeys.TRIM);            
        String trimValue = null;
        if (trim != null) {
            // Only the codes 0 to 3 map to a trimspaces value. Any other code leaves the option
            // out, so the service default applies.
            switch (trim.intValue()) {
                case 0:
                    trimValue = "notrim";
                    break;
                case 1:
                    trimValue = "ltrim";
                    break;
                case 2:
                    trimValue = "rtrim";
                    break;
                case 3:
                    trimValue = "lrtrim";
                    break;
                default:
                    break;
            }
            if (trimValue != null) {
                sql.append(", ");        
                sql.append("\'trimspaces\'");
                sql.append(VALUE);
                sql.append("\'" + trimValue + "\'");
            }
        }
        Integer nullRows = _iProps.getValueInteger(ImportKeys.NULL_ROWS);
        sql.append(", ");        
        sql.append("\'ignoreblanklines\'");
        sql.append(VALUE);
        // A NULL_ROWS value of 0 means blank lines are ignored. Any other value emits 'false'.
        if (nullRows == 0) {
            sql.append("\'true\'");
        } else {
            sql.append("\'false\'");
        }
        
        Integer conversionErrors = _iProps.getValueInteger(ImportKeys.CONVERSION_ERRORS);
        // Each of these options is written only when its setting is 0. For any other value the
        // option is omitted rather than written as false.
        if (conversionErrors == 0) {
            sql.append(", ");        
            sql.append("\'conversionerrors\'");
            sql.append(VALUE);
            sql.append("\'store_null\'");
        }
        
        Integer missingFields = _iProps.getValueInteger(ImportKeys.MISSING_FIELDS);
        if (missingFields == 0) {
            sql.append(", ");        
            sql.append("\'ignoremissingcolumns\'");
            sql.append(VALUE);
            sql.append("\'true\'");
        }
        
        boolean blank = _iProps.getValueBoolean(ImportKeys.IS_BLANK_COLS);
        if (blank) {
            sql.append(", ");        
            sql.append("\'blankasnull\'");
            sql.append(VALUE);
            sql.append("\'true\'");
        }
        
        boolean truncate = _iProps.getValueBoolean(ImportKeys.IS_TRUNCATE_COLS);
        if (truncate) {
            sql.append(", ");        
            sql.append("\'truncatecol\'");
            sql.append(VALUE);
            sql.append("\'true\'");
        }

        boolean isCharset = _iProps.getValueBoolean(ImportKeys.IS_GENERATE_CHARSET);
        String charsetval = (String) _iProps.get(ImportKeys.CHARSETVAL);
        // The characterset option needs both the flag and a non-empty value. A flag with an empty
        // value emits nothing.
        if (isCharset && charsetval != null && !charsetval.equals("")) {
            sql.append(", ");        
            sql.append("\'characterset\'");
            sql.append(VALUE);
            sql.append("\'" + charsetval + "\'");
        }

        // Each option after 'delimiter' begins with ", ". This keeps the json_object argument list
        // well formed whichever options are skipped.
        sql.append(CLOSEP);
        
        return (sql.toString());
    }

    /**
     * format a string prepending a backslash for special characters
     * 
     * @param str The string to be formatted
     * @return String
     */
    private String formatString(String str) {
        StringBuffer newStr = new StringBuffer();
        // Each quote, double quote and backslash gets a backslash in front. For example, it's
        // becomes it\'s and a\b becomes a\\b.
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c == '\"' || c == '\\' || c == '\'') {
                newStr.append("\\");
            }
            newStr.append(c);
        }
        return newStr.toString();
    }

  /**
   * Execute None Query
   * @param sql Statement to execute
   * @return void
   * @throws SQLException
   */
  private void createExternalTable(String sql) throws SQLException {
    getCloudAPI().createExternalTable(sql);
  }

    /**
     * Execute DBMS_CLOUD Validate
     * 
     * @param tableName The path on which the validate is run.
     * @param schemaName The schema name under which the table is CREATED.
     * @param rowCount The row limit for the validate.
     * @return BigDecimal return the Operation ID
     * @throws SQLException
     */
    public BigDecimal validateExternalTable(String tableName, String schemaName,BigDecimal rowCount)
        throws SQLException {
        return getCloudAPI().validateExternalTable(tableName,schemaName,rowCount);
    }

    /**
     * Validate External Log
     * 
     * Simply check for any log rows.
     * 
     * @param xTabLogName The name of the log external table.
     * @param logFileNames Filenames from xtab results to copy to cloud.
     * @param badFileNames Filenames from xtab results to copy to cloud.
     * @return boolean
     */
    public boolean logXTabLog(String xTabLogName, ArrayList<String> badFileNames,
            ArrayList<String> logFileNames) {
        return getCloudAPI().logXTabLog(xTabLogName,badFileNames,logFileNames);
    }
    
    /**
     * Validate the External Bad.
     * 
     * Simply check for any Bad rows.
     * 
     * @param xTabBadName The name of the bad rows external table.
     * @return boolean
     */
    public boolean logXTabBad(String xTabBadName) {
        return getCloudAPI().logXTabBad(xTabBadName);
    }
    
    /**
     * Check for the top 1 row on the table.
     * 
     * @param xTabName The name of the external table.
     * @param rowLimit The maximum number of rows to return.
     * @return String 
     */
    public String getCountXTab(String xTabName, String rowLimit) {
        String count = null;
        try{
            if (_iGenModel.lockConnection()){
                // The query is "select count(*) from X where rownum = N". With "1" it returns "1"
                // when the table has a row and "0" otherwise. If the lock is not obtained, the
                // result is null.
                count = DBUtil.getInstance(_iGenModel.getConn())
                        .executeReturnOneCol(dbms_cloudGetXTabCountPrefix+xTabName+dbms_cloudGetXTabCountSuffix+rowLimit ,Collections.EMPTY_MAP);
            }
        }finally {
            // The unlock runs even when lockConnection returned false.
            _iGenModel.unlockConnection();
        }
        return (count);
    }
    /**
     * Report whether the table has any data rows.
     * 
     * @param tabName The name of the table checked.
     * @return void
     */
    public void logIsDataRows(String tabName) {
        String msg = DbmsCloudResources.getString("DBMS_CLOUD_SUCCESS");
        _iGenModel.streamPrintln(DbmsCloudResources.format("DBMS_CLOUD_STEP_START",new Object[]{DbmsCloudResources.format("DBMS_CLOUD_STEP_IS_DATA_ROWS",new Object[]{tabName})}));
 
        if (_isDataRows)
        {
            _iGenModel.streamPrintln(DbmsCloudResources.getString("DBMS_CLOUD_STEP_DATA_ROWS"));
        }
        else
        {
            _iGenModel.streamPrintln(DbmsCloudResources.getString("DBMS_CLOUD_STEP_NO_DATA_ROWS"));
        
        }
        _iGenModel.streamPrintln(msg);
        _iGenModel.streamPrintln(DbmsCloudResources.format("DBMS_CLOUD_STEP_END",new Object[]{DbmsCloudResources.format("DBMS_CLOUD_STEP_IS_DATA_ROWS",new Object[]{tabName})+"\n"}));
    }

    /**
     * Put the xTabLog to Cloud.
     * 
     * @param credentialName The name of the credential.
     * @param source The cloud location to receive the file(s).
     * @param putFileNames The names of the files to be retrieved.
     * @returns void
     * @throws SQLException
     */
    private void putObject(String credentialName, String source, 
          ArrayList<String> putFileNames, boolean logAdvice) throws SQLException {
        getCloudAPI().putObject(credentialName, source, putFileNames, logAdvice);
    }

    /**
     * Delete the put files from Cloud (Exception).
     * 
     * @param credentialName The name of the credential.
     * @param source The cloud location to receive the file(s).
     * @param putFileNames The names of the files to be retrieved.
     * @returns void
     * @throws SQLException
     */
    public void deleteObject(String credentialName, String source, 
          ArrayList<String> putFileNames) throws SQLException {
         getCloudAPI().deleteObject(credentialName, source, putFileNames);
    }

    /**
     * Delete the put file from Cloud (Exception).
     * 
     * @param credentialName The name of the credential.
     * @param object The full name of the cloud location.
     * @returns void
     * @throws SQLException
     */
    public void deleteObject(String credentialName, String object)
                    throws SQLException {
         getCloudAPI().deleteObject(credentialName, object);
    }


  /**
   * Drop External Table
   * 
   * @param tableName
   * @param type the table type
   * @param log flag to log the drop.
   * @return boolean
   */
    private boolean dropTable(String tableName, String type, boolean log) {
      return getCloudAPI().dropTable(tableName,type,log);
     }

    /**
     * Delete an operation in the cloud service.
     * 
     * @param operationId The id of the operation to delete.
     * @throws SQLException
     */
    private void deleteOperation(BigDecimal operationId) throws SQLException
    {
        getCloudAPI().deleteOperation(operationId);
    }

    /**
     * Put the contents to the specified cloud location.
     * 
     * @param dest The complete uri of the file to create...
     * @param contents The contents of the file to be created.
     * @throws SQLException
     */
    public void putObject(String credentialName, 
            String dest, FileInputStream contents) throws SQLException 
    {
        getCloudAPI().putObject(credentialName, dest, contents);
    }

    /**
     * Provide the right message depended on whether there are data rows, log or bad.
     * 
     * @return String
     */
    @Override
    public String getStatusMsg() {
      StringBuffer statusMsg = new StringBuffer();
      boolean isDataRows = isDataRows();
      boolean isOperationId = getOperationId() != null;
      // The checks run in a fixed order. No data rows comes first, then no operation id, then no
      // log rows, then bad rows as a warning. Success is reached only when all of them pass.
      if (!isDataRows) {
            statusMsg.append(ImportResources.getString("TASK_FAILED_AND_COMMITTED")+"\n");
            statusMsg.append(ImportResources.format("PREREQ_TEST_FAIL",ImportResources.getString("PREREQ_TEST_NO_DATA")));
            if (isBadRows()) {
                statusMsg.append("; "+ImportResources.getString("PREREQ_TEST_BAD_ROWS"));
            }
        }
        else
        {
            if (!isOperationId)
            {
                statusMsg.append(ImportResources.getString("TASK_FAILED_AND_COMMITTED")+"\n");
                statusMsg.append(ImportResources.format("PREREQ_TEST_FAIL",ImportResources.getString("PREREQ_TEST_VAL_FAILED")));
            }
            else
            {
                if (!isLogRows())
                {
                    statusMsg.append(ImportResources.getString("TASK_FAILED_AND_COMMITTED")+"\n");
                    statusMsg.append(ImportResources.format("PREREQ_TEST_FAIL",ImportResources.getString("PREREQ_TEST_LOG_FAILED")));                    
                    if (isBadRows()) {
                        statusMsg.append("; "+ImportResources.getString("PREREQ_TEST_BAD_ROWS"));
                    }
                }
                else
                {
                    if (isBadRows()) {
                        statusMsg.append(ImportResources.getString("TASK_WARNING_AND_COMMITTED")+"\n");
                        statusMsg.append(ImportResources.format("PREREQ_TEST_WARN", ImportResources.getString("PREREQ_TEST_BAD_ROWS")));
                    }
                    else
                    {
                        statusMsg.append(ImportResources.getString("TASK_SUCCEEDED_AND_COMMITTED"));
                    }
                }
            }
        }
      return statusMsg.toString();
  }

  /**
   * Get Object if required to interact with cloud
   */
    private DbmsCloudAPI getCloudAPI()
    {
        // The API is created once and reused. Its startService exit code is written into the model
        // only on this first creation. The catch blocks use _cloudAPI directly, which relies on
        // getCloudAPI() having been called earlier in the same try.
        if (_cloudAPI == null)
        {
            _cloudAPI = new DbmsCloudAPI(this._iGenModel.getStream());
            _cloudAPI.setSchema(ImportGenHelper.getSchema(_iProps));
            // The connection lock is held by this class around its own calls, so the API is told
            // not to take it again.
            _cloudAPI.isConnLocked(true);
            _iGenModel.setExitCode(_cloudAPI.startService(_iGenModel.getConnName(),false));
        }
        return _cloudAPI;
    }

    /**
     * Test Import sends out a Validate Using DBMS_CLOUD.Validate
     * and then the VALIDATE$N_BAD and VALIDATE$N_LOG are checked for rows.
     * 
     * @param validateLimit The number of rows to validate
     */
    @Override
    public boolean test(BigDecimal validateLimit) {

        // Testing applies only to object storage sources. Any other source passes without running
        // anything.
        if (!_iProps.getValueBoolean(ImportKeys.IS_SOURCE_OSS).booleanValue()) {
           return true; // Only cloud->cloud use DBMS_CLOUD
        }
        start(_iProps,_iGenModel);
        if (!_isValid) {
           return false;
       }

       LoadFile loadFile = (LoadFile) _iProps.get(ImportKeys.LOAD_FILE);
       String inputFileName = _iProps.getValueBoolean(ImportKeys.IS_SOURCE_OSS)
           .booleanValue() ? (String) _iProps.get(ImportKeys.OSS_PATH) : loadFile.getName();
       GenericTable table = (GenericTable) _iProps.get(ImportKeys.TABLE);
       int loc;
       if ((loc = inputFileName.lastIndexOf("/")) > 0) {
           inputFileName = inputFileName.substring(loc + 1);
       }    
       table.getTable().getTablename();
       try {
           if (_iGenModel.lockConnectionForImport()) {
               _iGenModel.setExitCode(ExitCode.EXIT_SUCCESS);
               if ( !_iProps.getValueBoolean(ImportKeys.IS_SOURCE_OSS)) {
                   _iGenModel.streamPrintln(ImportResources.getString("TEST_NOT_SUPPORTED"));
                   return (false);
               } else {
               boolean isStaging = _loadMethod == ImportDataFormat.METHOD_STAGING_EXTERNAL_TABLE || _loadMethod == ImportDataFormat.METHOD_CLOUD_LOAD;
               _operationId = null;
               String operationPrefix = null;

                 if ( !_iGenModel.isExistingTable() && isStaging) {
                     // create the staging table
                    if (!_iGenModel.doCreateTable()) {
                        return false;
                    }
                    // drop the table just created
                    dropTable((String) _iProps.get(ImportKeys.TABLE_NAME), null,false);
                }
                
                // CREATE EXTERNAL TABLE 
                operationPrefix = "VALIDATE$";
                // For this statement only, the reject limit comes from validateLimit through
                // TEST_ROWS. The user's setting is restored right after, and TEST_ROWS is cleared
                // so later real imports use 'UNLIMITED' or their own limit.
                boolean useRejectLimitSave = _iProps.getValueBoolean(ImportKeys.USE_REJECT_LIMIT);
                _iProps.put(ImportKeys.USE_REJECT_LIMIT, false);
                _iProps.put(ImportKeys.TEST_ROWS, validateLimit);
                String createXTab = getExtCreateTableStatement();
                _iProps.put(ImportKeys.USE_REJECT_LIMIT, useRejectLimitSave);
                _iProps.put(ImportKeys.TEST_ROWS, null);
                try
                {
                    createExternalTable(createXTab);
                    _isDataRows = getCloudAPI().isDataRows(_xTableName);
                }
                catch (SQLException e)
                {
                    return (false);
                }
                // VALIDATE EXTERNAL TABLE 
                try
                { 
                    _operationId = validateExternalTable(_xTableName, _iGenModel.getSchemaName(),validateLimit);
                }
                catch (SQLException e)
                {
                    return (false);
                }
             
                if (_operationId != null)
                {
                    String xTabLog = operationPrefix + _operationId.toString() + "_LOG";
                    String xTabBad = operationPrefix + _operationId.toString() + "_BAD";
                    _iGenModel.streamPrintln(" ");
                    // Unlike doImport, the test always prints both table names, because
                    // cleanUpTest handles them separately.
                    _iGenModel.streamPrintln(ImportResources.format("VAL_XTAB_LOG",xTabLog));
                    _iGenModel.streamPrintln(ImportResources.format("VAL_XTAB_BAD",xTabBad));
                    _badFileNames = new ArrayList<String>();
                    ArrayList<String> logFileNames = new ArrayList<String>();
                    _isLogRows = logXTabLog(xTabLog,_badFileNames,logFileNames);
                    _isBadRows = logXTabBad(xTabBad);
                    logIsDataRows(_xTableName);
                    return (true);
                }
                else{
                    _iGenModel.streamPrintln(ImportResources.getString("VAL_NOT_AVAILABLE"));
                    return (false);
                }
                }
               }
           return (true);
        } finally {
            _iGenModel.unlockConnectionForImport();
        }
    }
    /**
     * Get Flag Whether a non-empty Log File Exists
     * 
     * @return boolean
     */
    @Override
    public boolean isLogRows() {
        return _isLogRows;
    }

    /**
     * Get Flag Whether a non-empty Bad File Exists
     * 
     * @return boolean
     */
    @Override
    public boolean isBadRows() {
        return _isBadRows;
    }

    /**
     * Get Flag if there are any Data Row Whether empty or not
     * 
     * @return boolean
     */
    @Override
    public boolean isDataRows() {
        return _isDataRows;
    }
    
    /**
     * Get the log for display to the user.
     * 
     * @return StringBuffer
     */
    @Override
    public StringBuffer getLogFromTest()
    {
        StringBuffer sb = new StringBuffer();
        BufferedReader reader = null;
        if (_iGenModel.getStream()!= null)
        {
            // The stream is finished before its log file is read. It is cleared in finally, even
            // after a read error, so a second call returns an empty buffer.
            _iGenModel.getStream().finished();
            FileInputStream fis = null;
            try
            {
                fis = new FileInputStream(_iGenModel.getStream().getLogName());
                String encoding = IEnvironmentConfig.Storage.getInstance().getString("ENV_ENCODING");
                // The log is decoded with the configured ENV_ENCODING rather than the platform
                // default.
                InputStreamReader isr = new InputStreamReader(fis, encoding);
                reader = new BufferedReader(isr);

                String line = null;

                while ((line = reader.readLine()) != null) {
                    sb.append(line+ "\n");
                }
                
            } catch (IOException e) {
                Logger.warn(getClass(), e);
            }
            finally {
                if (reader != null) {
                    try {
                        reader.close();
                    }
                    catch (IOException e) {
                        Logger.warn(getClass(), e);
                    }
                }
                _iGenModel.setStream(null);
            }
        }
        return sb;
    }
    
    @Override
    public void cleanUpTest()
    {
        // The external table is dropped first. A failure to delete the operation is only logged
        // and does not stop cleanup.
        dropTable(_xTableName,null,false);
        if (_operationId != null)
        {
            try{
                deleteOperation(_operationId);
            }
            catch (Exception e){
                Logger.warn(getClass(), e);
            }
        }
    }

    @Override
    public String handleBadFileTest()
    {
        // Only the first bad file is copied. Its name is returned, or null when nothing was copied
        // or the copy failed.
        if (_isBadRows && _isBadRows  && !_badFileNames.isEmpty())
        {
            ArrayList<String> badFileNames = new ArrayList<String>();
            badFileNames.add(_badFileNames.get(0));
            String source = (String) _iProps.get(ImportKeys.OSS_PATH);
            try
            {
                putObject((String) _iProps.get(ImportKeys.OSS_CREDENTIAL), source, badFileNames,false);
            }
            catch (SQLException e)
            {
                return (null);
            }
            return badFileNames.get(0);
        }
        return (null);
    }

    @Override
    public void cleanupBadFileTest()
    {
        // This removes the same first bad file that handleBadFileTest copied. A failed delete is
        // ignored.
        if (_isBadRows && _isBadRows && !_badFileNames.isEmpty())
        {
            ArrayList<String> badFileNames = new ArrayList<String>();
            badFileNames.add(_badFileNames.get(0));
            String source = (String) _iProps.get(ImportKeys.OSS_PATH);
            try
            {
                deleteObject((String) _iProps.get(ImportKeys.OSS_CREDENTIAL), source, badFileNames);
            }
            catch (SQLException e)
            {}
        }
    }

    /**
     * Get the operation id for views and other tools
     * @return BigDecimal
     */
    @Override
    public BigDecimal getOperationId(){
        return _operationId;
    }
    /**
     * Get the name of the BAD external table
     * @return String
     */
    public String getXTabBad(){
        return _xTabBad;
    }
    /**
     * Get the name of the LOG external table
     * @return String
     */    
    public String getXTabLog(){
        return _xTabLog;
    }
}
