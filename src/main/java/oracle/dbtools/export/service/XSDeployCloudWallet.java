/*
 * Sets up a cloud deployment before running the normal cart export, then writes a CSV data entry
 * and a JSON control entry into the export zip for each listed data object. start stores the
 * parameters and zip path, export calls startDeploy, and the cart export runs only if setup ends
 * in success or a warning. exportDataList and getControl fill the zip through the generated
 * output's zipper, using the cart import generator to derive fields and format. finish relies on
 * the DeployPdbAPI that startDeploy created: it restarts the deployment, updates the BUILD record
 * with the outcome and log name, then executes the deployment.
 */
package oracle.dbtools.export.service;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.sql.Connection;
import java.util.Collections;
import java.util.List;

import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.common.utils.DBURLUtil;
import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.data.model.Column;
import oracle.dbtools.data.model.GenericTable;
import oracle.dbtools.data.model.LoadField;
import oracle.dbtools.data.model.LoadFile;
import oracle.dbtools.datatools.BaseDataFormat;
import oracle.dbtools.db.ConnectionResolver;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.LockManager;
import oracle.dbtools.export.ExportResources;
import oracle.dbtools.extract.DeployJson;
import oracle.dbtools.extract.DeployPdbAPI;
import oracle.dbtools.extract.ExtractResources;
import oracle.dbtools.extract.models.ExtractListModel;
import oracle.dbtools.extract.models.ExtractObject;
import oracle.dbtools.extract.models.ExtractScript;
import oracle.dbtools.importer.core.ImportDataFormat;
import oracle.dbtools.importer.core.ImportKeys;
import oracle.dbtools.importer.core.ImportProperties;
import oracle.dbtools.importer.writers.ImportGenDbmsCloud;
import oracle.dbtools.importer.writers.ImportGenModel;
import oracle.dbtools.raptor.deployment.DbmsCloudResources;
import oracle.dbtools.raptor.format.CSVFormatter;
import oracle.dbtools.raptor.utils.IToolRunMode;
import oracle.dbtools.raptor.utils.MessageHandler;
import oracle.dbtools.util.Logger;
import oracle.dbtools.util.ZipOutputHandler;

public class XSDeployCloudWallet extends XSCart{
    
    private static final String SPACE = " ";

	/**
	 * Stored by start; startDeploy and getControl read the destination connection, schema,
	 * credential and storage location from it.
	 */
	private ExportParms _eParms;
    /**
     * Null until startDeploy runs; finish and the cancel and fail handlers use the instance it
     * creates.
     */
    private DeployPdbAPI _deployPdbAPI;
    /**
     * CSV format without a header, rebuilt on each exportDataList run from the export's data
     * format; getControl attaches it to database-object sources.
     */
    private ImportDataFormat _dboImportDataFormat;
    /**
     * Holds the model from the latest cart launcher run in getDDL or getControl; each run replaces
     * it.
     */
    private ImportGenModel _iGenModel;
    /**
     * Zip of the generated output; exportDataList and doDataFile open and close its entries for
     * each object.
     */
    private ZipOutputHandler _zipper;
    /**
     * Save-as path of the target format; startDeploy records its file name in the BUILD entry.
     */
    private String _zipFilePath;

    /**
     * Derived from the current data file name by getControlFileName, for example "EMP.csv" gives
     * "EMP.ctl".
     */
    private String _controlFileName;

    /**
     * Current output file name captured right after startObject; a database-object control file
     * refers to it as dataFileName.
     */
    private String _dataFileName;

    /**
     * Rebuilt for each object in exportDataList and passed to initDataExport by doDataFile.
     */
    private CSVFormatter _pdbFormatter;
    
    public static final String countRowsPrefix =   "select count(*) from ";
    public static final String countRowsSuffix =  " where rownum < INSERT_LIMIT";
    
    /* (non-Javadoc)
     * @see oracle.dbtools.export.service.ExportService#start(oracle.dbtools.export.service.ExportParms, oracle.dbtools.raptor.utils.IToolRunMode)
     */
    @Override
    public ExitCode start(ExportParms eParms,IToolRunMode tRunMode) {
        // Saved before the base start so export can reach them later in startDeploy.
        _eParms = eParms;
        _zipFilePath = eParms.getTargetFormat().getSaveAs();
        return super.start(eParms, tRunMode);
	}

    /* (non-Javadoc)
     * @see oracle.dbtools.export.service.ExportService#validate()
     */
    @Override
    public ExitCode validate() {
        return super.validate();
    }

    /* (non-Javadoc)
     * @see oracle.dbtools.export.service.ExportService#export()
     */
    @Override
    public void export() throws Exception {
        // Deployment setup runs before any output is written; a severe or error code skips the
        // whole cart export.
        ExitCode exitCode = startDeploy();      
        if ( (exitCode==ExitCode.EXIT_SUCCESS)||(exitCode==ExitCode.EXIT_WARNING) ) {
            super.export();
        }
    }
    
    /* (non-Javadoc)
     * @see oracle.dbtools.export.service.ExportService#initApex(java.lang.String)
     */
    @Override
    public void initApex(String objectType) throws IOException {
        // Only the APEX and APEX_PAGE types write the APEX init SQL; every other type writes
        // nothing here.
        if (objectType.equals("APEX")||objectType.equals("APEX_PAGE")) {
            writeGenOutput(INIT_APEX_SQL());
        }
    }

    /* (non-Javadoc)
     * @see oracle.dbtools.export.service.ExportService#getToolName()
     */
    @Override
    public String getToolName() {
        return ExportResources.getString("DEPLOY_TOOL");
    }
    
    /**
     * Creates the deploy utility with the process monitor, starts it, and on a non-severe result
     * records a BUILD operation for the zip's file name before finishing the utility. Errors are
     * shown with the utility's log text and also written to the export log.
     */
    protected ExitCode startDeploy() {        
        ExitCode exitCode = ExitCode.EXIT_SUCCESS;
        // Create utility
        _deployPdbAPI = new DeployPdbAPI(_eParms,getELogger());
        _deployPdbAPI.setMonitor(getRunMode().getProcessMonitor());
        exitCode = _deployPdbAPI.startDeploy(_eParms.getName(),_zipFilePath, 
                _eParms.getDestSchema(), 
                _eParms.getCloudStgLocation(),
                _eParms.getCredential(),
                getTargetFormat().getLocationTestInfo());
        // Both success and warning reach the BUILD record step; only EXIT_SEVERE takes the error
        // branch.
        if (exitCode != ExitCode.EXIT_SEVERE) {
            // Save build info
            if (!_deployPdbAPI.insertDeployOperationMeta(1, new File(_zipFilePath).getName(), "BUILD")) {
                // log error
                String msg = DbmsCloudResources.getString("DBMS_CLOUD_INSTALL_ERROR") + "\n" + exitCode.getShortMessage() + "\n" + exitCode.getMessage();
                // Reached when the BUILD record cannot be inserted; the utility's own exit code is
                // returned and finish is not called.
                MessageHandler.error(null, msg, null, null, _deployPdbAPI.getLogAsText());
                getELogger().logError(msg);
                getELogger().log(_deployPdbAPI.getLogAsText());
                return _deployPdbAPI.getExitCode();
            }
            
            // close utility
            _deployPdbAPI.finish();
            // The result comes from the utility, not from the startDeploy call above.
            return _deployPdbAPI.getExitCode();
        } else {
            // log error
            String msg = DbmsCloudResources.getString("DBMS_CLOUD_INSTALL_ERROR") + "\n" + exitCode.getShortMessage() + "\n" + exitCode.getMessage();
            // Severe path: the error is shown and logged, then the utility is marked failed before
            // the start code is returned.
            MessageHandler.error(null, msg, null, null, _deployPdbAPI.getLogAsText());
            getELogger().logError(msg);
            getELogger().log(_deployPdbAPI.getLogAsText());
            if (_deployPdbAPI != null) {
                _deployPdbAPI.failed();
            }
            return exitCode;
        }

    }    
    
    /**
     * After a cancel it returns EXIT_ERROR and does nothing else. Otherwise a failed restart is
     * logged but does not stop the run: the BUILD record is updated, the deployment executes and
     * its code becomes the result.
     */
    @Override
    public ExitCode finish() {
        
        ExitCode deployExitCode = ExitCode.EXIT_ERROR;
        if (!isCancel()) {
            ExitCode exitCode = _deployPdbAPI.restartDeploy();
            if (exitCode != ExitCode.EXIT_SUCCESS) {
                // log error
                String msg = DbmsCloudResources.getString("DBMS_CLOUD_CONNECTION_ERROR") + "\n" + exitCode.getShortMessage() + "\n" + exitCode.getMessage();
                MessageHandler.error(null, msg, null, null, _deployPdbAPI.getLogAsText());
                getELogger().logError(msg);
                getELogger().log(_deployPdbAPI.getLogAsText());
            }
            // The progress updater is set before executeDeploy so the deployment reports to the
            // task.
            _deployPdbAPI.setProgressUpdater(getRunMode().getTaskProgressUpdater());
            try {
                getELogger().finished();
                // The outcome label's resource key is "DBMS_CLOUD_DEPLOY_" followed by the
                // utility's deploy exit code; the export log is finished first so its name can be
                // recorded.
                _deployPdbAPI.updateDeployOperationMeta(1, "BUILD", DbmsCloudResources.getString("DBMS_CLOUD_DEPLOY_"+_deployPdbAPI.getDeployExitCode()), getELogger().getLogName(),
                     null, null);
            } catch (Exception e) {
                // A failed BUILD update is only logged; the deployment still executes.
                Logger.warn(ExportAPI.class, e);
                eLogException(e);
            }
            deployExitCode = _deployPdbAPI.executeDeploy();
            _deployPdbAPI.finish();
        }
        return deployExitCode;
    }

    /**
     * Marks the deployment cancelled, only if startDeploy has already created the utility.
     */
    protected void taskCancelledProcess() {
        if (_deployPdbAPI != null) {
            _deployPdbAPI.cancelled();
        }
    }

    /**
     * Marks the deployment failed, only if startDeploy has already created the utility.
     */
    protected void taskFailedProcess() {
        if (_deployPdbAPI != null) {
            _deployPdbAPI.failed();
        }
    }

    
    /**
     * Get the DDL. No DDL for external table data files
     * 
     * @param eo
     * @param type - 2 for DDL
     * @return
     */
    @Override
    public String getDDL(ExtractObject eo, int type) {
        // Only the pre-data create step for data-file objects is handled here; every other case
        // uses the base DDL.
        if (type == ExtractListModel.TYPE_CREATE_PRE_DATA) {
            // Datafile DDL except external tables
            if (eo.isTypeDataFile()) {
                if (eo.isTypeDataFileExternalTable()) {
                    // External-table data files give an empty DDL string.
                    return "";
                } else {

                    // Generate the create table DDL for local files and DBO
                    // using the CART import service
                    ImportProperties iProps = eo.getImportProperties();
                    // These flags make the cart generator treat the file as a non-DBO source
                    // loading into an existing table.
                    iProps.put(ImportKeys.IS_CART, true);
                    iProps.put(ImportKeys.IS_SOURCE_DBO, false);
                    iProps.put(ImportKeys.IS_EXISTING_TABLE, true);

                    ImportGenLauncherCart launcher = new ImportGenLauncherCart();
                    launcher.start(iProps, getRunMode());
                    _iGenModel = launcher.getGenModel();
                    // The trimmed create statement, with comments, for the object's table name.
                    return _iGenModel.getCreateTableStatementWithComments(eo.getTableName()).trim();
                }
            }
        }
        
        return super.getDDL(eo, type);
    }
    
    /**
     * Writes the data file and the control file of each listed object into the zip
     * @param type
     */
    @Override
    public void exportDataList(int type) {

        // Every entry for every object goes into this one zip.
        _zipper = getGenOutput().getZipper();

        // Format used in the tables that associate format and table/attributes for bad file loading
        _dboImportDataFormat = new ImportDataFormat(BaseDataFormat.CART, BaseDataFormat.CSV);
        // Delimiter, enclosures and terminator come from the export's data format, and encoding
        // from the run mode.
        _dboImportDataFormat.setDelimiter(getDataFormat().getDelimiter());
        _dboImportDataFormat.setEnclosureLeft(getDataFormat().getEnclosureLeft());
        _dboImportDataFormat.setEnclosureRight(getDataFormat().getEnclosureRight());
        _dboImportDataFormat.setRecordTerminator(getDataFormat().getRecordTerminator());
        _dboImportDataFormat.setEncoding(getRunMode().getEncoding());
        _dboImportDataFormat.isHeader(false);

        List<ExtractObject> eolist = getListModel().getList(type);
        for (ExtractObject eo: eolist) {

            try {

                String msg = ExtractResources.getString("OPERATION_BUILD") + SPACE + ExtractListModel.getListTypeName(type) + SPACE + eo.getTableName();
                // Progress is reported before the cancel check, so the last message can name an
                // object that is never built.
                taskProgress(msg);

                // stop when the task is cancelled
                if(isCancel())
                    break;

                BasicDBObject dbo = eo.getDBObject();

                String objectName = eo.getExternalTableName();
                // Data files always count as TABLE; other objects use their database type, giving
                // kinds such as "DATA_TABLE".
                String objectType = eo.isTypeDataFile() ? "TABLE" : dbo.getObjectType();

                // A before-load script passes its type and path to startObject; without one the
                // plain form is used.
                ExtractScript es = eo.getScript(ExtractScript.EXEC_BEFORE_LOAD);
                // The csv extension is set before startObject, and the control name later replaces
                // whatever extension the current file name has.
                getTargetFormat().setDataFormatExtension("csv");
                if (es==null) {
                    getGenOutput().startObject(objectName,"DATA_"+objectType);
                } else {
                    getGenOutput().startObject(objectName,"DATA_"+objectType,es.getType(),es.getPath());
                }

                // The data file is added to the queue for output with startObject call above
                _dataFileName = getGenOutput().getCurrentFileName();
                _controlFileName = getControlFileName();

                // The formatter remembers whether any row was written; end closes the zip entry
                // only then, so an empty result leaves the entry open.
                _pdbFormatter = new CSVFormatter() {

                    // Whether any row was written
                    boolean rowWritten = false;

                    @Override
                    public void start() throws IOException {

                        super.start();

                        // Reset on each start so a count from earlier output does not carry over.
                        rowWritten = false;

                    }                       

                    @Override
                    public void endRow() throws IOException {
                        super.endRow();
                        rowWritten = true;
                    }

                    @Override
                    public void end() throws IOException {
                        super.end();

                        if (!rowWritten) {
                            return;
                        }

                        _zipper.closeEntry();

                    }
                };


                // Only database objects with a non-empty selection get a data file in the zip;
                // local and cloud file sources get only a control file.
                if(eo.isTypeDBO() && !eo.isEmptySelect())
                    doDataFile(eo);

                // The control entry is always written; if getControl fails it returns "", which
                // gives an empty entry.
                _zipper.openEntry(_controlFileName);

                writeGenOutput(getControl(eo));

                // Close the control file entry
                _zipper.closeEntry();

                // After-load scripts follow the control file.
                exportScript(eo,ExtractScript.EXEC_AFTER_LOAD);
            } catch (Exception e) {
                // A failure on one object is logged and the loop moves on to the next.
                Logger.warn(ExportAPI.class, e);
                eLogException(e);
            }

        }
        
        // After the loop, finishExport runs once more on the last formatter that was built.
        if (eolist.size() > 0 && _pdbFormatter != null) {
            _pdbFormatter.finishExport();
        }

    }

    /**
     * initDataExport binds the object to the current formatter, the rows are written and the data
     * entry is closed, then the export is finished. IOExceptions are logged and not rethrown;
     * other exceptions reach exportDataList's handler.
     */
    public void doDataFile(ExtractObject eo) throws Exception {

        taskProgress();
        try {
            taskProgress();
            eo.getDBObject();
            eo.getExternalTableName();

            initDataExport(eo,_pdbFormatter);
            if(!eo.isEmptySelect()) {
                writeDataUsingFormatter(eo);
                // Close the data file entry
                _zipper.closeEntry();
            }

            // Finish the export
            _pdbFormatter.finishExport();
        } catch (IOException e) {
            Logger.warn(ExportAPI.class, e);
            eLogException(e);
        }

    }
    
    /**
     * Builds the JSON control content used to load the associated data file
     * 
     * @param eo
     * @return
     */
    protected String getControl(ExtractObject eo) {

        // Builds the control JSON by setting up import properties, running the cart generator to
        // get fields and format, then writing source, target and action keys. Any exception is
        // logged and gives "".
        ImportProperties iProps = null;
        ImportGenDbmsCloud gen = null;

        String whereClause = null;

        try {

            BasicDBObject dbo = eo.getDBObject();

            whereClause = eo.getFinalWhere();

            taskProgress(ExportResources.getString("EXTRACT_PROGRESS")+SPACE+eo.getExternalTableName());

            // For database objects only isDbo is true; for other objects isOss comes from the
            // properties and isLocal is its negation.
            Boolean isOss = false;
            Boolean isLocal = false;
            Boolean isDbo = false;

            if(eo.isTypeDBO()) {

                iProps = new ImportProperties();
                iProps.put(ImportKeys.IS_SOURCE_DBO, true);
                iProps.put(ImportKeys.TABLE_NAME, dbo.getObjectName());
                isDbo = true;
            } else  {

                iProps = eo.getImportProperties();
                iProps.put(ImportKeys.IS_SOURCE_DBO, false);
                iProps.put(ImportKeys.TABLE_NAME, eo.getExternalTableName());

                isOss = iProps.getValueBoolean(ImportKeys.IS_SOURCE_OSS);
                isLocal = !isOss;

            }

            // Common stuff
            iProps.put(ImportKeys.CONNECTION_NAME, _eParms.getDestConnName());
            iProps.put(ImportKeys.OBJECT_SCHEMA,_eParms.getDestSchema());
            iProps.put(ImportKeys.IS_EXISTING_TABLE, true);

            GenericTable genTable = null;

            if(isDbo) {
                // Database objects are forced to cloud load, and their columns are read through
                // the source connection for the field name list.
                iProps.put(ImportKeys.LOAD_METHOD, ImportDataFormat.METHOD_CLOUD_LOAD);
                genTable = new GenericTable(ConnectionResolver.getConnection(dbo.getConnectionName()), dbo.getSchemaName(), dbo.getObjectName(),true);
            } else {
                // File sources need only the table name; their field names come from the load
                // file.
                genTable = new GenericTable();
                genTable.setTableName((String) iProps.get(ImportKeys.TABLE_NAME));
            }

            // The DBOBJECT property points the generator at the target table in the destination
            // connection and schema.
            URL url = DBURLUtil.getURL("sqldev.nav", _eParms.getDestConnName(), null, _eParms.getDestSchema(), "TABLE", eo.getExternalTableName());

            BasicDBObject o = new BasicDBObject(url);

            iProps.put(ImportKeys.DBOBJECT, o);

            // Set for every source after isOss was read, so the generator always takes the cloud
            // file path while the JSON still reports the real source kind.
            iProps.put(ImportKeys.IS_SOURCE_OSS, true);

            if(eo.isTypeDBO()) {
                // Database objects use the shared CSV format and allow zero missing fields.
                iProps.put(ImportKeys.IMPORT_DATA_FORMAT, _dboImportDataFormat);
                iProps.put(ImportKeys.MISSING_FIELDS, 0);
            }

            // Validation is off with a limit of 0 and the staging table is kept; the
            // external-table branch below writes these values.
            iProps.put(ImportKeys.USE_VALIDATE, false);
            iProps.put(ImportKeys.USE_VALIDATE_LIMIT, false);
            iProps.put(ImportKeys.VALIDATE_LIMIT, 0);
            iProps.put(ImportKeys.DROP_STAGING_TABLE, false);

            // Keep the log/bad settings for the control file and turn them off for the generator
            Boolean isCopyLog = iProps.getValueBoolean(ImportKeys.IS_COPY_LOG);
            Boolean isCopyBad = iProps.getValueBoolean(ImportKeys.IS_COPY_BAD);
            Boolean isDropBadAndLog = iProps.getValueBoolean(ImportKeys.IS_DROP_BAD_AND_LOG);
            iProps.put(ImportKeys.IS_COPY_LOG, false);
            iProps.put(ImportKeys.IS_COPY_BAD, false);
            iProps.put(ImportKeys.IS_DROP_BAD_AND_LOG, false);

            ImportGenLauncherCart launcher = new ImportGenLauncherCart();
            launcher.start(iProps, getRunMode());
            // The service is used as ImportGenDbmsCloud for the column, field and format strings
            // below.
            gen = (ImportGenDbmsCloud) launcher.getService();
            _iGenModel = launcher.getGenModel();

            _iGenModel.start(true);

            // Control info common to all types of table load
            DeployJson ctl = new DeployJson();
            ctl.start();

            // Flags are stored as the strings "true" or "false".
            ctl.addString("isSourceDBO", isDbo.toString());
            ctl.addString("isSourceCloudFile", isOss.toString());
            ctl.addString("isSourceLocalFile", isLocal.toString());

            if(isDbo) {
                // For database objects this is the data entry name captured in exportDataList, so
                // the control file points at its own CSV.
                ctl.addString("dataFileName", isDbo ? _dataFileName : ((LoadFile) iProps.get(ImportKeys.LOAD_FILE)).getName());
                ctl.addString("dataFileCredential", _eParms.getCredential());
            } else if(isLocal) {
                LoadFile loadFile = (LoadFile) iProps.get(ImportKeys.LOAD_FILE);
                ctl.addString("dataFileName", loadFile.getShortName());
                String path = loadFile.getName();
                // Backslashes are doubled so the path stays valid inside the JSON text, for
                // example C:\data\a.csv becomes C:\\data\\a.csv.
                path=path.replace("\\", "\\\\");
                ctl.addString("dataFilePath", path);
                ctl.addString("dataFileCredential", _eParms.getCredential());
            } else {
                // Cloud file sources use their own path and credential instead of the export
                // credential.
                ctl.addString("dataFilePath", (String) iProps.get(ImportKeys.OSS_PATH));
                ctl.addString("dataFileCredential", (String) iProps.get(ImportKeys.OSS_CREDENTIAL));
            }

            // Storage location and credential keys are left out when their values are null.
            if(_eParms.getCloudStgLocation()!=null) {
                ctl.addString("targetStorageLocation", _eParms.getCloudStgLocation());
            }

            if(_eParms.getCredential()!=null) {
                ctl.addString("targetCredential", _eParms.getCredential());
            }

            ctl.addString("targetConnection", ConnectionResolver.getDisplayName(_eParms.getDestConnName()));
            ctl.addString("targetSchema", _eParms.getDestSchema());

            // Always upload if the source is a database object or a local file
            Boolean isUpLoad = isDbo || isLocal;

            // Upload and drop both follow isUpLoad, so only cloud file sources skip both.
            ctl.addString("actionUploadPutData", isUpLoad.toString());

            int loadMethodOperation = iProps.getValueInteger(ImportKeys.LOAD_METHOD);

            // -1 defaults to copy data (5)
            if (loadMethodOperation == -1) {
                loadMethodOperation = ImportDataFormat.METHOD_CLOUD_LOAD;
            }

            // Each known load method adds its own action key; any other value adds none.
            if (loadMethodOperation == ImportDataFormat.METHOD_CLOUD_LOAD) {

                ctl.addString("actionCopyData", Boolean.TRUE.toString());

            } else if (loadMethodOperation == ImportDataFormat.METHOD_EXTERNAL_TABLE) {

                ctl.addString("actionExternalTable", Boolean.TRUE.toString());
                ctl.addString("actionValidateData", Boolean.TRUE.toString());

                // Set the string used in the generation of the external table
                String columns = gen.getColumnsAsString();
                // Besides the column list, the validate keys come out as "false" and "0", because
                // the properties were set that way above.
                ctl.addString("TargetColumns", columns);

                ctl.addString("isValidateLimit", iProps.getValueBoolean(ImportKeys.USE_VALIDATE_LIMIT).toString());
                ctl.addString("validateLimit", iProps.getValueInteger(ImportKeys.VALIDATE_LIMIT).toString());

            } else if (loadMethodOperation == ImportDataFormat.METHOD_INSERT_EXEC) {
                ctl.addString("actionInsert", Boolean.TRUE.toString());
            }

            // Fields are joined by a space.
            ctl.addString("dataFields", gen.getFields(SPACE, false, true));       
            ctl.addString("dataCloudFormat", gen.getFormat());    

            ctl.addString("targetTable", (String) iProps.get(ImportKeys.TABLE_NAME));

            ctl.addString("actionDropData", isUpLoad.toString());        
            ctl.addString("actionCopyLog", isCopyLog.toString());
            ctl.addString("actionCopyBad", isCopyBad.toString());
            ctl.addString("actionDropBadAndLog", isDropBadAndLog.toString());

            // For database objects this reads the shared CSV format set above.
            ctl.addString("dataFileFormat", ((ImportDataFormat) iProps.get(ImportKeys.IMPORT_DATA_FORMAT)).getFormat());

            // Names are joined with commas and the separator starts empty, so ID and NAME give
            // "ID,NAME".
            String fieldNames = "";
            String sep = "";
            if (isDbo) {
                for (Column column : genTable.getColumns()) {
                    fieldNames = fieldNames+sep+column.getName();
                    sep = ",";
                }
            } else {
                LoadFile loadFile = (LoadFile) iProps.get(ImportKeys.LOAD_FILE);
                for (LoadField loadField : loadFile.getFields()) {
                    fieldNames = fieldNames+sep+loadField.getName();
                    sep = ",";
                }
            }

            // Nested as an object, not as a string, under displayFileFormat.
            ctl.addObject("displayFileFormat", getDataFormatForBad((ImportDataFormat) iProps.get(ImportKeys.IMPORT_DATA_FORMAT), fieldNames));

            // Close the export model connection
            _iGenModel.closeConnClone();

            // The cloned generator connection is closed before the JSON is returned, and also on
            // failure below.
            return ctl.end();

        } catch (Exception e) {
            Logger.warn(ExportAPI.class, e);
            eLogException(e);
            if (_iGenModel != null) {
                _iGenModel.closeConnClone();
            }
        }

        return "";

    }

    /**
     * Get the data format used for loading bad and log files
     * @param dataFormat
     * @param fields
     * @return
     */
    private String getDataFormatForBad(ImportDataFormat dataFormat, String fields) {

        // A separate JSON object with the field list and the format's settings for bad and log
        // files.
        DeployJson ctl = new DeployJson();
        ctl.start();
        ctl.addString("fmtFields", fields);

        ctl.addString("dataFileFormat", dataFormat.getFormat());
        ctl.addString("fmtDelimiter", dataFormat.getDelimiter());
        // Double quotes in the enclosures are escaped, so " is written as \" inside the JSON text.
        ctl.addString("fmtEnclosureLeft", dataFormat.getEnclosureLeft().replace("\"", "\\\""));
        ctl.addString("fmtEnclosureRight", dataFormat.getEnclosureRight().replace("\"", "\\\""));
        ctl.addString("fmtEncoding", dataFormat.getEncoding());
        ctl.addString("fmtTerminator", dataFormat.getRecordTerminator());

        return ctl.end();

    }

    /**
     * Get the control file name based on current file name
     * @return
     */
    private String getControlFileName() {

        // Only the last extension is replaced: "a.b.csv" gives "a.b.ctl", a name without a dot
        // gives "name.ctl", and a null name gives "".
        String fileName = getGenOutput().getCurrentFileName();

        if(fileName==null)
            return "";

        int extIndex = fileName.lastIndexOf(".");

        String baseFileName = extIndex != -1 ? fileName.substring(0, extIndex) : fileName;

        return baseFileName+".ctl";

    }

    /**
     * Returns the row count as a relative size: 0 when the lock is not acquired or the query
     * returns null.
     */
    public int getRelativeSize(BasicDBObject dbo, String whereClause) {

        // Relative size is the number of rows
        String count = "0";

        String schema = dbo.getSchemaName();
        // A non-empty schema becomes a quoted prefix ending in a dot; a null or empty schema adds
        // no prefix.
        if(schema==null)
            schema="";
        else if (!schema.isEmpty())
            schema = DBUtil.addDoubleQuote(schema)+".";

        // The where clause follows a space, so schema HR, object EMP and "where x=1" give a count
        // over the quoted HR.EMP followed by where x=1.
        String sql = "select count(*) from "+schema+DBUtil.addDoubleQuote(dbo.getObjectName())+SPACE+whereClause;

        Connection conn = dbo.getConnection();

        try {
            // The query runs only while the connection lock is held; the finally block unlocks
            // whenever the connection is non-null.
            if (LockManager.lock(conn)) {
                count = DBUtil.getInstance(conn).executeReturnOneCol(sql, Collections.EMPTY_MAP);
            }
        } finally {
            if (conn != null) {
                LockManager.unlock(conn);
            }
        }

        return count!=null ? Integer.valueOf(count) : 0;

    }
    
}
