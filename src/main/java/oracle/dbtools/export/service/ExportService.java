/*
 * Runs an export job that writes database object DDL, table data and user scripts into one
 * generation output stream. start records the parameters and run mode and takes the formats either
 * from the list model or from the parameters. validate runs checkSetup, and export calls
 * writeExportDBObjects, which walks the list model's lists in a fixed phase order. Each phase
 * writes through the shared _genOutput and, for data, through the per-table _formatter. Callers
 * must set the target format and create the output (setGenOutput or startGenOutput) before export.
 * A failed progress check sets _isCancel, which ends the current loop and skips the later phases.
 */
package oracle.dbtools.export.service;

import java.awt.Component;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.JTable;

import oracle.dbtools.common.ddl.DDLFormat;
import oracle.dbtools.common.ddl.DDLGenerator;
import oracle.dbtools.common.ddl.DDLTypes;
import oracle.dbtools.common.ddl.TargetFormat;
import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.datatools.BaseDataFormat;
import oracle.dbtools.export.ExportResources;
import oracle.dbtools.extract.models.ExtractDataFormat;
import oracle.dbtools.extract.models.ExtractListModel;
import oracle.dbtools.extract.models.ExtractObject;
import oracle.dbtools.extract.models.ExtractObjectSqlModel;
import oracle.dbtools.extract.models.ExtractScript;
import oracle.dbtools.extract.models.ExtractSqlHandler;
import oracle.dbtools.importer.core.ImportDataFormat;
import oracle.dbtools.importer.core.ImportKeys;
import oracle.dbtools.importer.writers.ImportGenFile;
import oracle.dbtools.raptor.format.IResultsFormatterWrapper;
import oracle.dbtools.raptor.format.ResultsFormatter;
import oracle.dbtools.raptor.utils.IToolRunMode;
import oracle.dbtools.raptor.utils.ToolLogger;
import oracle.dbtools.util.Logger;

public abstract class ExportService {  
  
    /**
     * Separator used to join the parts of the progress messages.
     */
    private static String SPACE = " ";
    
    private ExportParms _eParms; // non-GUI export parms
    private ExportService _eService; // this service
    private IToolRunMode _tRunMode;
    /**
     * Set to true by taskProgress when the progress updater refuses to proceed; every export loop
     * and phase checks it before doing more work.
     */
    private boolean _isCancel;
    
    private String _connName;
    private DDLFormat _ddlFormat;
    private DDLTypes _ddlType;
    private ExtractDataFormat _dataFormat;  
    /**
     * Null until setGenOutput or startGenOutput runs; every DDL, data and script write goes
     * through this stream.
     */
    private ExportGenerationOutputStream _genOutput;
    private ExtractListModel _listModel;
    private ToolLogger _eLogger;
    private boolean _isShowELog;
    /**
     * Replaced by initDataExport for each exported table, so it always holds the formatter of the
     * most recent table.
     */
    ResultsFormatter _formatter = null;
    private TargetFormat _targetFormat;

    /**
     * A list model in the parameters wins: connection name, DDL format, data format and DDL types
     * all come from it. Without one, only the two formats come from the parameters, and the DDL
     * types and connection name keep their earlier values. Always reports success.
     */
    public ExitCode start(ExportParms eParms, IToolRunMode tRunMode) {
        _eParms = eParms;
        _tRunMode = tRunMode;
        _eService = this;
  
        if  ( _eParms.getListModel() != null) {
            setExtractListModel(_eParms.getListModel());
        } else {
            _ddlFormat = _eParms.getDDLFormat();
            _dataFormat = _eParms.getDataFormat();    
        }
        return ExitCode.EXIT_SUCCESS;
    }

    /**
     * Success when checkSetup returns null; otherwise EXIT_SEVERE carrying every collected setup
     * problem as its message.
     */
    public ExitCode validate() {
        ExitCode exitCode = ExitCode.EXIT_SUCCESS;
        
        String validation =  checkSetup();
        if  ( validation != null) {
            exitCode = ExitCode.EXIT_SEVERE;
            exitCode.setMessage(validation);
        }
        return exitCode;
    }

    /**
     * Generate the object definitions
     * @throws Exception
     */
    public void export() throws Exception {
        // Needs _genOutput, _targetFormat, _listModel and _ddlFormat to be set beforehand, because
        // the generation dereferences them without checks.
        writeExportDBObjects();
    }

    public ExitCode finish() {
        return ExitCode.EXIT_SUCCESS;
    }

    public ResultsFormatter getFormatter() {
    	return _formatter;
    }
    /**
     * @return the tRunMode
     */
    public IToolRunMode getRunMode() {
        return _tRunMode;
    }

    /**
     * Stubs, overridable by subclasses
     */
    public void taskFinishedServiceProcess() {};
    public void taskCancelledServiceProcess() {};
    public void taskFailedServiceProcess() {};

    /**
     * @return the connName
     */
    public String getConnName() {
        return _connName;
    }

    /**
     * @param connName
     *            the connName to set
     */
    public void setConnName(String connName) {
        _connName = connName;
    }
    
    /**
     * @return the isCancel
     */
    public boolean isCancel() {
        return _isCancel;
    }

    /**
     * @param value
     *            the isCancel value to set
     */
    public void isCancel(boolean value) {
        _isCancel = value;
    }

    /**
     * @return the dataFormat
     */
    public ExtractDataFormat getDataFormat() {
        return _dataFormat;
    }

    /**
     * @param dataFormat
     *            the dataFormat to set
     */
    public void setDataFormat(ExtractDataFormat dataFormat) {
        this._dataFormat = dataFormat;
    }

    /**
     * @return the ddlFormat
     */
    public DDLFormat getDDLFormat() {
        return _ddlFormat;
    }
    /**
     * @param ddlFormat
     *            the ddlFormat to set
     */
    public void setDDLFormat(DDLFormat ddlFormat) {
        this._ddlFormat = ddlFormat;
    }
    
    
    public DDLTypes getDDLType() {
        return _ddlType;
    }
    public void setDDLTypes(DDLTypes ddlType) {
        this._ddlType = ddlType;
    }
    /**
     * @return the _genOutput
     */
    public ExportGenerationOutputStream getGenOutput() {
        return _genOutput;
    }

    /**
     * Creates the generation output for the current target format.
     */
    public void setGenOutput() {
        // Uses whatever target format is current, so setTargetFormat must come first.
        setGenOutput(_targetFormat); 
    }
    
    public void setGenOutput(TargetFormat targetFormat) {
        // Each call builds a new stream and drops the previous one; the connection name is copied
        // at this moment.
        _genOutput = new ExportGenerationOutputStream(targetFormat);
        _genOutput.setConnName(_connName);
    }
    
    public void startGenOutput() throws IOException {
        setGenOutput(_targetFormat);
        
        // The preamble label is the CONTROL_PREFIX resource followed by a fourteen-digit timestamp
        // running from year to second.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        _genOutput.startPreamble(ExportResources.getString("CONTROL_PREFIX") + dateFormat.format(Calendar.getInstance().getTime()));
        _genOutput.endPreamble();
    }
    
    public void writeGenOutput(String data) throws IOException  {
        _genOutput.println(data);
    }

    public ExtractListModel getListModel() {
        return _listModel;
    }
    public void setListModel(ExtractListModel listModel) {
        _listModel = listModel;
    }
    
    /**
     * Unlike setListModel, which only stores the model, this also takes the connection name, DDL
     * format, data format and DDL types from the model. The model must not be null.
     */
    public void setExtractListModel(ExtractListModel listModel) {
        _listModel = listModel;
        setConnName(_listModel.getSourceConnName());
        _ddlFormat = _listModel.getDDLFormat();
        _dataFormat = _listModel.getDataFormat();
        _ddlType = _listModel.getDDLTypes();
    }
    
    public boolean taskProgress() {
        return taskProgress(null);
    }    
 
    /**
     * Returns false only when the progress updater's checkCanProceed throws, and that also marks
     * the job cancelled. A null message leaves the task message untouched. An empty message clears
     * the task message without writing to the log. Any other message is shown and logged. The tool
     * log is flushed on every call that gets past the check.
     */
    public boolean taskProgress(String msg) {
        if ( _tRunMode.getTaskProgressUpdater() != null ) {
            try {
                _tRunMode.getTaskProgressUpdater().checkCanProceed();
            } catch (ExecutionException e) {
                isCancel(true);
                return false;
            }
        }
        
        if ( msg != null ) {
            _tRunMode.getTaskDescriptor().setMessage(msg);
            if ( ! msg.isEmpty() ) {
                eLog(msg);
            } 
        }
        
        if ( _tRunMode.getToolLogger() != null ) {
            _tRunMode.getToolLogger().flushLog();
        }
        return true;
    }

    public void  initELogger(){
        // Needs a tool logger from the run mode and a target format already set.
        _eLogger = _tRunMode.getToolLogger();
        _eLogger.logToolStart(getToolName());
        // Save-as types below 4 log the save-as location; types 4 and above log their type string
        // in its place.
        String unloadTo = (_targetFormat.getSaveAsType() < 4) ? _targetFormat.getSaveAs() : _targetFormat.getSaveAsTypeString();
        String msg = ExportResources.format("UNLOADING2" , _targetFormat.getSaveAsTypeString(), unloadTo );
        _eLogger.log( msg);
    }
    
    public ToolLogger getELogger() {
        return _eLogger;
    }

    /**
     * These logging helpers do nothing until initELogger has set _eLogger, so they may be called
     * at any time.
     */
    public void eLog(String msg) {
        if  ( _eLogger != null ) {
            _eLogger.log( msg);
        }
    }
    
    public void eLogException( Throwable t ) {
        if  (( t != null ) && ( _eLogger != null )) {
            _eLogger.logException( t );
        }
    }

    public void eLogHref(URL url) {
        if  (( url != null ) && ( _eLogger != null )) {
            _eLogger.logHref(url);
        }
    }
    
    public void eLogToolEnd() {
        if  ( _eLogger != null ) {
            _eLogger.logToolEnd();
        }
    }
    
    public void eLogFinish() {
        if  ( _eLogger != null ) {
            _eLogger.finished();
        }
    }
   
    public TargetFormat getTargetFormat() {
        return _targetFormat;
    }

    public void setTargetFormat(TargetFormat tFormat) {
        this._targetFormat = tFormat;
    }

    public String getTerm() {       
       return _tRunMode.getLineTerminator();
    }

    /**
     * Falls back to the EXPORT_TOOL resource when the parameters give a null or empty name.
     */
    public String getToolName() {
        String tName = _eParms.getName();
        if ( (tName == null) || (tName.isEmpty()) ) {
            tName = ExportResources.getString("EXPORT_TOOL");
        }
        return tName;
    }
    
    public boolean isExportDBObjects() {
        // True only for a list model of the DBO type; checkSetup uses this to choose between
        // checking the DDL options and checking the data options.
        return _listModel != null && _listModel.isTypeDBO(); 
    }

    public boolean isDeployPdbCloud() {
        return (_eParms.getServiceType() == ExportServiceType.DEPLOY_CLOUD_WALLET);
    }

    /**
     * Collects every problem, each ending with the line terminator, instead of stopping at the
     * first one; null means the setup is usable.
     */
    private String checkSetup() {

        StringBuilder sb = new StringBuilder();
        boolean isOk = true;
        if (_targetFormat.getSaveAs() == null) {
            sb.append(ExportResources.getString("NO_FILE") + getTerm());
            isOk = false;
        }

        // Side effect: save-as types 4 and 5 always have compression turned off, even when
        // validation then fails.
        if ((_targetFormat.getSaveAsType() == 4) ||
             (_targetFormat.getSaveAsType() == 5)){
            _targetFormat.isCompressed(false);
        } 
        
        if (isExportDBObjects()) {
            if (_ddlFormat == null) {
                sb.append(ExportResources.getString("NO_FORMAT") + getTerm());
                isOk = false;
            }
            if ( _ddlType == null ) {
                sb.append(ExportResources.getString("NO_TYPE") + getTerm());
                isOk = false;
            }
        } else {
            // A data export needs a first data object that has a table behind it.
            if ( (_listModel == null) ||
                 (_listModel.getFirstDataObject() == null) ||
                 (_listModel.getFirstDataObject().getTable() == null) ) {                
                sb.append(ExportResources.getString("NO_DATA") + getTerm());
                isOk = false;
            }
        }
        return isOk ? null : sb.toString();
    }

    /**
     * Static check of the dialog options. It returns null when everything is valid, a non-empty
     * message to show the user on an error, and "" when a check asks to stop without a message.
     * The first three rules reject format combinations before any user-interface validation runs.
     */
    public static String validateOptions(DDLFormat ddlFormat, ExtractDataFormat dataFormat, TargetFormat targetFormat, Object pdfOptions, Component ui, IExportServiceAddendum addendum) {
        int targetAction = 0;
        String msg = "";      
 
		// Save-as type 0 or 4 and above, with both DDL and data export enabled and a data format
		// that is not insert, is rejected as unsupported in a single file.
		if (((targetFormat.getSaveAsType() == 0) || (targetFormat.getSaveAsType() >= 4))
				&& dataFormat.isExportEnabled() && ddlFormat.isExtractEnabled()
				&& !ImportDataFormat.isInsert(dataFormat.getFormat())) {

			Object[] format = { targetFormat.getSaveAsTypeString(), dataFormat.getFormat() };
			return ExportResources.format("SINGLE_FILE_NOT_SUPPORTED", format);
		} else if ((targetFormat.getSaveAsType() == 0) && dataFormat.isExportEnabled()
				&& ImportDataFormat.isLoader(dataFormat.getFormat()) && dataFormat.isSeparateDataFile()) {
			Object[] format = { targetFormat.getSaveAsTypeString(), dataFormat.getFormat(),
					ExportResources.getString("SEPARATE_DATA_FILE") };
			return ExportResources.format("SAVE_AS_NOT_SUPPORTED_FOR_FMT_WITH_OPT", format);
		} else if (targetFormat.isCompressed() && dataFormat.isExportEnabled()
				&& ((ResultsFormatter) dataFormat.getFormatter()).isStreamHandler()) {
			Object[] format = { ExportResources.getString("COMPRESSED"), dataFormat.getFormat() };
			return ExportResources.format("SAVE_AS_NOT_SUPPORTED_FOR_FMT", format);
		} else {
                // Only types below 4 let the target format validate the save-as location with the
                // UI. Action 1 returns its message, and action 2 returns "" to stop quietly.
                if ( targetFormat.getSaveAsType() < 4 ) {
                    targetAction = targetFormat.validateSaveAs(ui);
                    if ( targetAction == 1 )
                        return targetFormat.getValidationMessage();
                    if ( targetAction == 2 )
                        return "";
                } else {
                    // Types 4 and above need a data format a text editor can read whenever data
                    // export is enabled.
                    if ( dataFormat.isExportEnabled() && ( ! dataFormat.isTextEditorReadable()) ) { 
                        Object [] format = {targetFormat.getSaveAsTypeString(), dataFormat.getFormat()};
                        return (ExportResources.format ("SAVE_AS_NOT_SUPPORTED_FOR_FMT", format));
                    }
                }

                ResultsFormatter formatter = (ResultsFormatter)dataFormat.getFormatter();   

                // For a data-only export the target file takes its extension from the formatter.
                if  (( ! ddlFormat.isExtractEnabled() ) && dataFormat.isExportEnabled() ) {
                    targetFormat.setDataFormatExtension(formatter.getExt());
                }

                // An addendum may veto with its own message before the formatter is configured.
                if ( addendum != null ) {
                    String result =  addendum.validateOptions(formatter, pdfOptions);
                    if ( result != null ) {
                        return result;
                    }
                }

                // The query, data name and commit options are copied only where the formatter
                // supports them, and before validateOptions so that they get checked.
                if ( formatter.isQuerySupported() ) {
                    formatter.setQueryName(dataFormat.getQueryName());
                    formatter.isQuerySaved(dataFormat.isQuerySaved());
                }              
                if ( formatter.isDataNameSupported() )
                    formatter.setDataName(dataFormat.getDataName());

                if( formatter.isCommitSupported() ) {
                    formatter.isCommit(dataFormat.isCommit());
                    formatter.setCommitRows(dataFormat.getCommitRows()); 
                }

                int formatterAction = formatter.validateOptions();
                if ( formatterAction != 0 )
                   msg = msg + (msg.length() == 0 ? 
                           formatter.getValidationMessage() : "\n\n" + formatter.getValidationMessage());

                // targetAction stays 0 for types 4 and above. Example: target 0 and formatter 1
                // returns the formatter message; target 0 and formatter 2 returns "".
                if ( targetAction == 0 && formatterAction == 0 )
                    return null;

                if ( targetAction == 1 || formatterAction == 1)
                    return msg;

                return "";
            }
     }

    /**
     * Writes the phases in this order: header, reconcile, top scripts, drops, type consolidation,
     * pre-data creates, disable constraints, truncates, data, post-data creates, enable
     * constraints and bottom scripts. Once the job is cancelled, every later gated phase is
     * skipped.
     */
    public void writeExportDBObjects() throws Exception {

        long start = System.currentTimeMillis();
        // The generator comes from getInstance, and its writer and formatting are set here for
        // this run.
        DDLGenerator gen = DDLGenerator.getInstance();
        gen.setWriter(_genOutput.getWriter());
        gen.setFormating(_ddlFormat);

        // Generate date/time
        if (_targetFormat.isGenDate()) {
            // The header carries the full weekday and month names along with the day and year.
            DateFormat dateFormat = new SimpleDateFormat("EEEE-MMMM-dd-yyyy");
            Date date = new Date();
            String hdrLines = "--------------------------------------------------------" + getTerm() + ExportResources.getString("FILE_CREATED") + dateFormat.format(date) + "   "
                    + getTerm() + "--------------------------------------------------------" + getTerm();

            // Type 0 writes the header inline only when DDL or insert statements go into that
            // file; other types hand it to the controlling file.
            if (_targetFormat.getSaveAsType() == 0) {
                if (_ddlFormat.isExtractEnabled() || ImportDataFormat.isInsert(_dataFormat.getFormat())) {                    
                    writeGenOutput(hdrLines);
                }
            } else
                _genOutput.setControllingFileHeader(hdrLines);
        }

        if (taskProgress() && ! isCancel()) {    
            // Reconciling types and objects uses startProcess and any other reconcile type uses
            // startProcessReconcileObjects; a type of none skips both.
            if ( ! _listModel.getReconcileType().isNone() ) {
                if ( _listModel.getReconcileType().isTypesAndObjects() )
                    _listModel.startProcess(getRunMode().getTaskProgressUpdater());
                else
                    _listModel.startProcessReconcileObjects(getRunMode().getTaskProgressUpdater());
            }
        }

        // Top scripts
        if (taskProgress("") && ! isCancel()) 
            exportScript(ExtractListModel.TYPE_PRE_SCRIPT);
        
        /*
         * Export Drop objects
         */
        if (taskProgress() && ! isCancel() ) {
            // Drops need DDL extraction and the drop option. All drops are appended under a single
            // DROP object instead of one object each.
            if ( _ddlFormat.isExtractEnabled() && _ddlFormat.getDrop()) {
                _genOutput.startObject("DROP", "DROP");
                exportMetaListAppend(ExtractListModel.TYPE_DROP);
            }
        }

        
        /*
         * Consolidate types list from objects list
         */
        if (taskProgress() && ! isCancel()) {
            // With the dependency option, the DDL type set is replaced by every object flagged for
            // metadata extraction.
            if ( _ddlFormat.getDep() )
                _ddlType.setTypes(_listModel.getList(ExtractListModel.TYPE_ALL_OBJECTS, new int[] { ExtractListModel.OPT_EXTRACT_METADATA }));
        }

        /*
         * Export instantially constrainable objects (types, packages, etc.)
         */
        if (taskProgress() && ! isCancel())
            exportMetaList(ExtractListModel.TYPE_CREATE_PRE_DATA);
        
        /*
         * Export disable constraints
         */
        if (taskProgress() && ! isCancel()) {
           // Disabling constraints needs data export, the disable option, DDL extraction and no
           // drop option.
           if (_dataFormat != null
              && _dataFormat.isExportEnabled()
              && _dataFormat.isDisableConstraints() 
              && _ddlFormat.isExtractEnabled() && ! _ddlFormat.getDrop() ) 
              exportMetaList(ExtractListModel.TYPE_DISABLE_CONSTRAINTS);
        }

        
        /*
         * Export truncate
         */
        if (taskProgress() && ! isCancel()) {
            // Truncates follow the same conditions as disabling constraints and are grouped under
            // one TRUNCATE object.
            if (_dataFormat != null
                && _dataFormat.isExportEnabled()
                && _dataFormat.isTruncate()  
                && _ddlFormat.isExtractEnabled() && ! _ddlFormat.getDrop() ) { 
                
                    _genOutput.startObject("TRUNCATE", "TRUNCATE");
                    exportMetaListAppend(ExtractListModel.TYPE_TRUNCATE);
            }
        }

        /*
         * Export data.
         */
        if (taskProgress() && ! isCancel())
            exportDataList(ExtractListModel.TYPE_DATA);

        /*
         * Export noninstantially constrainable objects (tables, indexes, etc.)
         */
        if ( ! isCancel() )
            exportMetaList(ExtractListModel.TYPE_CREATE_POST_DATA);
        
        // This call runs the cancel check and the log flush before the enable phase.
        taskProgress();
    
        /*
         * Export enable constraints
         */
        if (taskProgress() && ! isCancel()) {
           // Unlike disabling constraints, enabling does not require DDL extraction.
           if (_dataFormat != null
              && _dataFormat.isExportEnabled()
              && _dataFormat.isDisableConstraints() 
              && ! _ddlFormat.getDrop() ) 
              exportMetaList(ExtractListModel.TYPE_ENABLE_CONSTRAINTS);
        }

        // Bottom scripts
        if ( taskProgress() && ! isCancel() )
            exportScript(ExtractListModel.TYPE_POST_SCRIPT);
        
        // Timing output needs initELogger to have run, because _eLogger is used here without a
        // null check.
        if ( _eParms.isLogTimings() )
            _eLogger.logElapsedTotalTime( start);
    }
 
    /**
     * Appends every object's DDL into the output object the caller has already started. The cancel
     * check comes after the progress update, and empty DDL writes nothing.
     */
    private void exportMetaListAppend( int type ) throws Exception {
        List<ExtractObject> eolist = _listModel.getList(type);
        
        for ( ExtractObject eo : eolist) {
            String msg = ExportResources.getString("OPERATION_DDL")+ SPACE + eo.getObjectType() + SPACE + eo.getTableName();
            taskProgress(msg);
            
           
            if ( isCancel() )
                break;
                            
            String ddl = getDDL(eo, type);
            if ( ddl.length() > 0 )
                    writeGenOutput(ddl + getTerm());
        }
    }
    
    
    /**
     * Starts a separate output object for each entry and writes its DDL followed by the line
     * terminator. A false progress check or the cancel flag stops the loop before that object.
     */
    private void exportMetaList( int type) throws Exception {
        List<ExtractObject> eolist = _listModel.getList(type);

        for ( ExtractObject eo : eolist) {
            String msg = ExportResources.getString("OPERATION_DDL")+ SPACE + eo.getObjectType() + SPACE + eo.getTableName();

            if (!taskProgress(msg) || isCancel())
                break;
                
            BasicDBObject dbo = eo.getDBObject();
            String objectName = eo.getExternalTableName();
            // Data-file objects are always filed as TABLE; the others use their database object
            // type.
            String objectType = eo.isTypeDataFile() ? "TABLE" : dbo.getObjectType();
             
            // Pre-DDL script
            ExtractScript es = null;
            // Only the pre-data and post-data create lists attach a before-create script to the
            // object and write an after-create script after the DDL; the constraint lists get no
            // scripts.
            if ( (type == ExtractListModel.TYPE_CREATE_PRE_DATA) || 
                 (type == ExtractListModel.TYPE_CREATE_POST_DATA) ) {
                es = eo.getScript(ExtractScript.EXEC_BEFORE_CREATE);
            }
            if (es == null)
                _genOutput.startObject(objectName, objectType);
            else
                _genOutput.startObject(objectName, objectType, es.getType(), es.getPath());

            initApex(objectType);
            
            String ddl = getDDL(eo, type);
            if ( ddl.length() > 0 )
                    writeGenOutput(ddl + getTerm());


            // Post-DDL script
            if ( type ==  ExtractListModel.TYPE_CREATE_PRE_DATA )
                exportScript(eo, ExtractScript.EXEC_AFTER_CREATE);
            else
                if ( type ==  ExtractListModel.TYPE_CREATE_POST_DATA )
                    exportScript(eo, ExtractScript.EXEC_AFTER_CREATE);
        }
    }
    
    /**
     * Hook called before each object's DDL; it does nothing here.
     */
    public void initApex(String objectType) throws Exception {
        
    }
    
    /**
     * For each object it reinitializes the formatter, starts a DATA_-prefixed output object and
     * writes rows only when the select is not empty. The after-load script is written even when no
     * rows are.
     */
    public void exportDataList(int type) throws Exception {
        List<ExtractObject> eolist = _listModel.getList(type);

        for ( ExtractObject eo : eolist) {
            long start = System.currentTimeMillis();
            
            String msg = ExportResources.getString("OPERATION_DATA")+ SPACE + eo.getObjectType() + SPACE + eo.getTableName();
            taskProgress(msg);

            if ( isCancel() ) 
                break;

            BasicDBObject dbo = eo.getDBObject();  
            String objectName = eo.getExternalTableName();
            String objectType = eo.isTypeDataFile() ? "TABLE" : dbo.getObjectType();
            initDataExport(eo);
             
            // Pre-data script
            ExtractScript es = eo.getScript( ExtractScript.EXEC_BEFORE_LOAD );
            if ( es == null)       
                _genOutput.startObject(objectName, "DATA_" + objectType);
            else
                _genOutput.startObject(objectName, "DATA_" + objectType, es.getType(), es.getPath());
        
             
            if ( ! eo.isEmptySelect() ) {
                String cFileName =_genOutput.getCurrentFileName();
                if ( ( cFileName != null ) && ( ! cFileName.isEmpty()) ) {
                    eLog(ExportResources.format("FILE_NAME", cFileName));
                    // For the loader format, the control file name replaces the last three
                    // characters of the data file name, so EMP.ldr is logged as EMP.ctl as well.
                    if (getDataFormat().getFormat().equals("loader") ) {
                        String ctlFileName = cFileName.substring(0, cFileName.length() - 3) + "ctl";
                        eLog(ExportResources.format("FILE_NAME", ctlFileName));
                    }
                }

                writeDataUsingFormatter(eo);
            }
            
            // Post-data script
            exportScript(eo, ExtractScript.EXEC_AFTER_LOAD);
            
            if ( _eParms.isLogTimings() )
                _eLogger.logElapsedTime( start );
        }
        // finishExport runs once, on the last table's formatter, and only when the list had
        // entries.
        if (eolist.size() > 0 && _formatter != null) {
        	_formatter.finishExport();
        	
        }
    }

    
    /**
     * The DDL is trimmed, so DDL made only of whitespace counts as empty and its callers skip it.
     */
    public String getDDL(ExtractObject eo, int type) {
        return eo.getDDL(type).trim();
    }
    
   
    /**
     * The pre-script list writes each object's initial script; any other list writes the final
     * one.
     */
    public void exportScript(int type) throws IOException {
             
        List<ExtractObject> eolist = _listModel.getList(type);
        
        for ( ExtractObject eo : eolist) {
            String msg = ExportResources.getString("OPERATION_BUILD")
                                        + SPACE
                                        + ExtractListModel.getListTypeName(type)
                                        + SPACE
                                        + eo.getTableName();
            
            if (!taskProgress(msg) || isCancel() )
                 break;
            
            // Top list uses the top script, any other list the bottom script
            exportScript (eo, type == ExtractListModel.TYPE_PRE_SCRIPT ? ExtractScript.EXEC_INITIAL : ExtractScript.EXEC_FINAL);
        }   
    }     
    
    /**
     * Does nothing when the object has no script for opt.
     */
    public void exportScript(ExtractObject eo, int opt) throws IOException {
       
        ExtractScript es = eo.getScript(opt );
        
        if ( es == null)        
            return;
        
        String name = "";
 
        BasicDBObject dbo = eo.getDBObject();
        name = eo.getTableName();
        
        // Data-file objects keep their table name, DBO objects use the database object name, and
        // all other objects are named INITIAL for EXEC_INITIAL and FINAL for any other opt.
        if ( ! eo.isTypeDataFile())
            name = eo.getType() == ExtractObject.TYPE_DBO ? eo.getDBObject().getObjectName() : ( ( opt == ExtractScript.EXEC_INITIAL ) ? "INITIAL" : "FINAL");
        _genOutput.writeScript( name, es.getType(), es.getPath() );
    }
    
      
    /**
     * --
     * Data Export
     * --
     **/

    public void initDataExport() {
        initDataExport(null);
    }

    public void initDataExport( ExtractObject EO) {
        initDataExport(EO, null);
    }
    
    /**
     * Reinitializes the formatter for every new table being exported.
     */
    
    public void initDataExport(ExtractObject EO, ResultsFormatter formatter) {
        BaseDataFormat dataFormat = null;

        if (EO != null && EO.isTypeDataFile()) {
            _formatter = (formatter != null) ? formatter : EO.getGenFile();
            dataFormat = (ImportDataFormat) EO.getImportProperties()
                    .get(ImportKeys.IMPORT_DATA_FORMAT);
        } else {
            _formatter = (formatter != null) ? formatter : (ResultsFormatter) _dataFormat
                    .getFormatter();
            dataFormat = _dataFormat;
        }

        // startExport runs before any setting is applied.
        _formatter.startExport();

        _formatter.isHeader(dataFormat.isHeader());
        _formatter.setDelimiter(dataFormat.getDelimiterValue());
        _formatter.setEnclosures(dataFormat.getEnclosures(),
                dataFormat.getEnclosureLeftValue(),
                dataFormat.getEnclosureRightValue(),
                dataFormat.isEnclosureRightDouble());
        _formatter.setLineTerminator(dataFormat.getRecordTerminatorValue());
        String recordTerm = dataFormat.getRecordTerminatorValue();
        _formatter.setLineTerminatorString(BaseDataFormat
                .getRecordTerminatorString(recordTerm));
        // Data always goes to its own file
        _formatter.isSeparateDataFile(true);
        _formatter.setEncode(_targetFormat.getEncoding());
        // Also writes the target encoding back into the shared export data format.
        _dataFormat.setEncoding(_targetFormat.getEncoding());
        _formatter.isDeployCloud(_targetFormat.isDeployCloud());
        // The target's data extension follows the formatter of the current table.
        _targetFormat.setDataFormatExtension(_formatter.getExt());
        _genOutput.setFormatter(_formatter);

        // Formatters of type ImportGenFile get empty data and query names and no saved query.
        if (_formatter instanceof ImportGenFile) {
            _formatter.setDataName("");
            _formatter.isQuerySaved(false);
            _formatter.setQueryName("");
        } else {
            _formatter.setDataName(_dataFormat.getDataName());
            _formatter.isQuerySaved(_dataFormat.isQuerySaved());
            _formatter.setQueryName(_dataFormat.getQueryName());
        }

        IExportServiceAddendum addendum = (IExportServiceAddendum) _tRunMode
                .getAddendum();
        if (addendum != null) {
            // The addendum receives the formatter argument as passed, which may be null, and not
            // the formatter chosen above.
            addendum.initDataExport(EO, formatter, (ExportParms) _tRunMode.getParms());
        }
    }

    /**
     * An uncompressed target gives the formatter the writer and the raw stream; a compressed one
     * gives it only the zipper.
     */
    public void writeDataUsingFormatter(ExtractObject dataObject)throws FileNotFoundException {
        IResultsFormatterWrapper provider = null;

        if (!(this._targetFormat.isCompressed()) ) {
            this._formatter.setOutWriter(getGenOutput().getWriter());
            this._formatter.setOutputStream(getGenOutput().getOutputStream());
        } else {
             this._formatter.setZipper(getGenOutput().getZipper());
        }

        JTable table = (JTable)dataObject.getTable();      
        ExtractObjectSqlModel sqlModel = dataObject.getSqlModel();

        // Exceptions are logged and not rethrown, so the export carries on with the next table.
        try {
            // Only database-backed objects get a data provider, and it may be null when building
            // it failed.
            if (!dataObject.isTypeDataFile()) {
                provider = getDataProvider(dataObject);
                _formatter.setDataProvider(provider);
            }

            _formatter.setDbObject(dataObject.getDBObject());
            _formatter.setTableName( dataObject.getTableName());
            _formatter.setFileName (getGenOutput().getCurrentFileName());

            // Log the columns the formatter leaves out
            if (_formatter.allowsLobs() ? sqlModel.isLobsExcludedColumns() : sqlModel.isNoLobsExcludedColumns()) {
                String xCols = dataObject.getSqlModel().getExcludedColumns(_formatter.allowsLobs());
                eLog( ExportResources.format("EXCLUDED_COLS", _formatter.getType(), xCols) );                 
            }
            
            _formatter.doPrint(_tRunMode.getTaskProgressUpdater());
            
            // The row count is logged only when the formatter has a results wrapper.
            if (_formatter.getResultsFormatterWrapper() != null) {
                long rx = _formatter.getResultsFormatterWrapper().getRowNum();
                eLog(ExportResources.getString("EXPORTED_ROWS") + " " + rx);
            }
            // Any extra files produced by the formatter are registered with the controlling file.
            ArrayList<String> addFiles = _formatter.getAddToControllingFile();
            
            for ( String fileName : addFiles ) {
            	getGenOutput().addToControllingFile(fileName);
            }
            
        } catch (Exception e2) {
            Logger.warn(this.getClass(), e2);
            eLogException(e2);
        } finally  {
            try {
                // The formatter is closed only when a provider was created and the SQL model owns
                // the result set.
                if ( provider != null)
                    if (sqlModel.isExtractOwnedRS() && _formatter != null) 
                        _formatter.close();
            } catch (Exception e2) {
                Logger.warn(this.getClass(), e2);
                eLogException(e2);
            }
        }
    }

    /**
     * Logs a failure and returns null instead of throwing, so the caller sets a null provider.
     */
    public IResultsFormatterWrapper getDataProvider(ExtractObject dataObject) {
        try {
            return ExtractSqlHandler.getDataProvider(dataObject);
        } catch (Exception e) {
            Logger.warn(this.getClass(), e);
            eLogException(e);
            return null;
        }
    }
}
