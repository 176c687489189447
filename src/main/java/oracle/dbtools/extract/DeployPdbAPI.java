/*
 * Deploys a zipped cart into a target schema by running the steps listed in its control file and
 * recording each step's outcome in deployment metadata tables. startDeploy must run first: it
 * opens a connection through DbmsCloudAPI, starts SDCloudDeployAPI on that same connection and
 * inserts the deployment header row. executeDeploy then locks the connection, unzips the cart and
 * reads deploy.sqldev. For each line it either runs a SQL script or runs a load whose steps are
 * switched on by a JSON step file, then stores the step's status. finish restores auto-commit,
 * releases the lock and closes the connection. Exit codes escalate by severity per step and over
 * the whole run.
 */
package oracle.dbtools.extract;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import oracle.dbtools.common.config.IEnvironmentConfig;
import oracle.dbtools.common.config.IStorage;
import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.datatools.BaseDataFormat;
import oracle.dbtools.db.LockManager;
import oracle.dbtools.export.service.ExportParms;
import oracle.dbtools.export.service.SDCloudDeployAPI;
import oracle.dbtools.importer.core.CloudStorageUtils;
import oracle.dbtools.importer.readers.DataReaderUtils;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskDescriptor;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.deployment.DbmsCloudAPI;
import oracle.dbtools.raptor.deployment.DbmsCloudResources;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.utils.IProcessMonitor;
import oracle.dbtools.raptor.utils.IToolRunMode;
import oracle.dbtools.raptor.utils.ToolLogger;
import oracle.dbtools.transfer.location.LocationTestInfo;
import oracle.dbtools.transfer.location.OracleSwiftObjectStorage;
import oracle.dbtools.transfer.utility.SimpleByteProgressMonitor;
import oracle.dbtools.util.Logger;

/**
 * All per-deployment state lives in instance fields, so the load step methods depend on what
 * initLdr and the preceding steps left behind. One instance works on one cart at a time.
 */
public class DeployPdbAPI {
    /**
     * Keys of an LDR step file; a value of "true" enables the matching step in executeLdr, which
     * runs them in its own fixed order regardless of their order in the file.
     */
    public static final String ACTION_COPY_DATA = "actionCopyData";
    public static final String ACTION_COPY_BAD = "actionCopyBad";
    public static final String ACTION_COPY_LOG = "actionCopyLog";
    public static final String ACTION_DROP_DATA = "actionDropData";
    public static final String ACTION_DROP_BAD_AND_LOG = "actionDropBadAndLog";
    public static final String ACTION_EXTERNAL_TABLE = "actionExternalTable";
    public static final String ACTION_INSERT_DATA = "actionInsert";
    public static final String ACTION_UPLOAD_DATA = "actionUploadPutData";
    public static final String ACTION_VALIDATE_DATA = "actionValidateData";

    /**
     * Keys read from the LDR step JSON by initLdr and the individual step methods.
     */
    public static final String DATA_FILE_NAME = "dataFileName";
    public static final String DATA_FILE_CREDENTIAL = "dataFileCredential";
    public static final String DATA_FILE_FORMAT = "dataFileFormat";
    public static final String DATA_FILE_PATH = "dataFilePath";
    public static final String DATA_CLOUD_FORMAT = "dataCloudFormat";
    public static final String DATA_FIELDS = "dataFields";
    public static final String DISPLAY_FILE_FORMAT = "displayFileFormat";
    public static final String FMT_DELIMITER = "fmtDelimiter";
    public static final String FMT_ENCLOSURE_LEFT = "fmtEnclosureLeft";
    public static final String FMT_ENCLOSURE_RIGHT = "fmtEnclosureRight";
    public static final String FMT_ENCODING = "fmtEncoding";
    public static final String FMT_FIELDS = "fmtFields";
    public static final String FMT_TERMINATOR = "fmtTerminator";
    public static final String IS_SOURCE_DBO = "isSourceDBO";
    public static final String IS_SOURCE_LOCAL_FILE = "isSourceLocalFile";
    public static final String IS_SOURCE_CLOUD_FILE = "isSourceCloudFile";
    public static final String TARGET_COLUMNS = "TargetColumns";
    public static final String TARGET_CONNECTION = "targetConnection";
    public static final String TARGET_CREDENTIAL = "targetCredential";
    public static final String TARGET_STORAGE_LOCATION = "targetStorageLocation";
    public static final String TARGET_SCHEMA = "targetSchema";
    public static final String TARGET_TABLE = "targetTable";
    public static final String IS_VALIDATE_LIMIT = "isValidateLimit";
    public static final String VALIDATE_LIMIT = "validateLimit";

    private static final String NL = "\n";
    private static final String SPACE = " ";

    /**
     * First token of each control line. SQL runs a script and LDR runs a load. Any other type,
     * BUILD included, runs neither but still gets its metadata row inserted and updated.
     */
    public static final String OP_TYPE_SQL = "SQL";
    public static final String OP_TYPE_LDR = "LDR";
    public static final String OP_TYPE_BLD = "BUILD";

    String _cartName;

    Connection _conn;

    String _connName;
    String _connUser;
    boolean _isSchemaConnOwner; // Schema and Connection user are the same
    /**
     * Set once DbmsCloudAPI has opened the connection; finish closes _conn only while this is
     * true, then clears it.
     */
    boolean _isConnClone = false;
    boolean _isPConn = false;
    /**
     * lockConnectionLong saves the connection's auto-commit setting here before turning it off,
     * and finish writes it back before unlocking.
     */
    boolean _connLocked;
    boolean _autoCommit;

    /**
     * _exitCode is the most recent code set; _operationExitCode is the worst code within the
     * current control line and is reset for each line; _deployExitCode is the worst code over the
     * whole run and is only ever raised.
     */
    ExitCode _exitCode;
    ExitCode _deployExitCode;
    ExitCode _operationExitCode;

    DbmsCloudAPI _cloudAPI;
    SDCloudDeployAPI _sDDeployAPI;
    DeployJson _deployJson;
    ToolLogger _tLogger;

    IToolRunMode _tRunMode;

    String _zipFile;
    BigDecimal _zipFileSize;
    /**
     * Temporary directory that expandZip fills; every control, script and step file name is
     * resolved against it.
     */
    File _deployDir;
    /**
     * Non-comment lines of deploy.sqldev, each of the form "TYPE fileName". Stays empty if reading
     * the control file fails, so the loop then does nothing.
     */
    ArrayList<String> _deployCtl = new ArrayList<String>();

    String _cloudLocation;
    LocationTestInfo _locationTestInfo;
    /**
     * True means uploads and deletes go through DBMS_CLOUD over the database connection.
     * executeDeploy sets it to false only when a LocationTestInfo was supplied and the bucket URL
     * test passes, so that doPut and doDropData use the object storage client directly.
     */
    boolean _isUploadViaDBMS_CLOUD = true;

    String _cloudCredential;
    String _dataFileCredential;
    String _dataFormat;
    /**
     * Folder URL that initLdr always leaves ending in "/"; log, bad and preview files are put
     * under it.
     */
    String _dataBucketStgLoc;
    /**
     * Full object URL of the data file that copy, external table, upload and delete all work on.
     */
    String _dataFileStgLoc;
    String _dataFileShortName;
    String _dataFilePath;
    String _displayFileFormat;

    ExportParms _eParms;

    String _schema;
    String _targetTable;
    boolean _isSourceDbo;
    boolean _isSourceLocalFile;
    boolean _isSourceCloudFile;

    /**
     * Incremented before each control line, and metadata uses _operation + 1 as the operation
     * number. The first control line is therefore recorded as operation 2.
     */
    private int _operation = 0;
    /**
     * Lets cancelled() and failed() close the current step's metadata only when the loop has not
     * already done so through completeOperation.
     */
    private boolean _isOperationComplete = false;
    private String _operationType = OP_TYPE_BLD;
    /**
     * Set by doCopy or doExternalTable. They decide whether log and bad files are copied and
     * previewed, and bad rows downgrade the step to a warning.
     */
    boolean _isBadRows;
    boolean _isLogRows;

    /**
     * Row count of the bad-rows table as a string; null, empty or "0" all mean no bad rows.
     */
    private String _badRowCount;
    private ArrayList<String> _badFileNames;
    private ArrayList<String> _logFileNames;
    private String _badFileLocations;
    private BigDecimal _operationId;

    /**
     * Names of the tables reported by the copy or validation operation, built as prefix +
     * operation id + suffix. For example, copy operation id 17 gives COPY$17_LOG and COPY$17_BAD.
     */
    private String _xTabLog;
    private String _xTabBad;

    /**
     * Set by executeDeployAsTask and cleared by the listener once the task finishes; setProg
     * writes messages only while it is set.
     */
    private RaptorTask<Void> _task = null;

    private IRaptorTaskProgressUpdater _progressUpdater;
    /**
     * Raised by a task cancel, by a task failure or when checkCanProceed throws. Once set,
     * completeOperation and completeDeployment record the cancelled status instead of one derived
     * from the exit code.
     */
    private boolean _isCancel = false;
    private IProcessMonitor _monitor;

    /**
     * The monitor is optional. It is shown after the deployment header row is committed and
     * refreshed after each metadata commit.
     */
    public void setMonitor(IProcessMonitor aMonitor) {
        _monitor = aMonitor;
    }

    private void showMonitor() {
        if (_monitor != null) {
            _monitor.show();
        }
    }

    private void refreshMonitor() {
        if (_monitor != null) {
            _monitor.refresh();
        }
    }

    /**
     * Shares the caller's logger and takes the destination connection name from the export
     * parameters.
     */
    public DeployPdbAPI(ExportParms eParms, ToolLogger tLogger) {
        _eParms = eParms;
        _tRunMode = _eParms.getToolRunMode();
        _connName = eParms.getDestConnName();
        _tLogger = tLogger;
    }

    /**
     * Creates its own logger, using the run mode's encoding.
     */
    public DeployPdbAPI(ExportParms eParms) {
        _eParms = eParms;
        _tRunMode = _eParms.getToolRunMode();
        _connName = _eParms.getDestConnName();
        _tLogger = new ToolLogger(_tRunMode.getEncoding());
    }

    /**
     * Set task progress updater for a run as task
     *
     * @param progressUpdater progress updater
     */
    public void setProgressUpdater(IRaptorTaskProgressUpdater progressUpdater) {
        _progressUpdater = progressUpdater;
    }

    /**
     * Resets all three exit codes and stores the deployment inputs. It then opens the named
     * connection through DbmsCloudAPI and marks it as a clone so that finish closes it.
     * SDCloudDeployAPI is started on that same connection and user, and the header row is inserted
     * and committed. The method returns the deployment code, or the SDCloudDeployAPI code if the
     * insert throws SQLException. A failure here leaves _exitCode non-success, which makes
     * executeDeploy return at once.
     */
    public ExitCode startDeploy(String cartName, String zipFile, String schema, String cloudLocation, String cloudCredential, LocationTestInfo locationTestInfo) {
        _deployExitCode = ExitCode.EXIT_SUCCESS;
        _operationExitCode = ExitCode.EXIT_SUCCESS;
        setExitCode(ExitCode.EXIT_SUCCESS);

        _schema = schema;
        _cloudLocation = cloudLocation;
        _cloudCredential = cloudCredential;
        _locationTestInfo = locationTestInfo;
        _zipFile = zipFile;
        _cartName = cartName;

        try {
            _cloudAPI = new DbmsCloudAPI(_tLogger);
            setExitCode(_cloudAPI.startService(_connName, true));
            _isConnClone = true;
        } catch (Exception e) {
            Logger.warn(DeployPdbAPI.class, e);
            setExitCode(ExitCode.EXIT_SEVERE);
            getExitCode().setShortMessage(e.getMessage());
        }
        // If the service failed to start, _conn and the helper API are never set, so the method
        // stops before it uses them.
        if (getExitCode() != ExitCode.EXIT_SUCCESS) {
            return getExitCode();
        }
        _cloudAPI.setSqlSpacing("  ");
        _conn = _cloudAPI.getConnection();
        _connUser = _cloudAPI.getConnectionUser();
        // Decides whether executeSql must switch the current schema back to the connection user
        // after each script.
        _isSchemaConnOwner = _connUser.equals(_schema);
        try {
            _sDDeployAPI = new SDCloudDeployAPI(_tLogger);
            _sDDeployAPI.startService(_connName, _conn, _connUser, _schema);
        } catch (Exception e) {
            Logger.warn(DeployPdbAPI.class, e);
            setExitCode(ExitCode.EXIT_SEVERE);
            getExitCode().setShortMessage(e.getMessage());
        }
        try {
            _sDDeployAPI.insertSdDeploy(_cartName, _zipFile, "DEPLOY", _zipFileSize, _schema, _cloudLocation, cloudCredential);
            // Commits so the header row is visible before the monitor is shown; the connection is
            // not yet locked with auto-commit off at this point.
            _conn.commit();
            showMonitor();
        } catch (SQLException e) {
            setExitCode(_sDDeployAPI.getExitCode());
            return _exitCode;
        }
        return getDeployExitCode();
    }

    /**
     * Works only after a successful startDeploy. finish releases the lock and closes the current
     * connection, and then the service reopens a new one. SDCloudDeployAPI is restarted on the new
     * connection with the same user and schema.
     */
    public ExitCode restartDeploy() {
        if (_cloudAPI == null || _sDDeployAPI == null || _conn == null || _connName == null) {
            setExitCode(ExitCode.EXIT_SEVERE);
            getExitCode().setShortMessage("Service cannot be restarted");
            return getExitCode();
        }
        try {
            finish();
            setExitCode(_cloudAPI.restartService(true));
            _isConnClone = true;
            _conn = _cloudAPI.getConnection();
            _sDDeployAPI.restartService(_connName, _conn, _connUser, _schema);
        } catch (Exception e) {
            Logger.warn(DeployPdbAPI.class, e);
            setExitCode(ExitCode.EXIT_SEVERE);
            getExitCode().setShortMessage(e.getMessage());
        }
        return getDeployExitCode();
    }

    /**
     * Runs executeDeploy as a cancellable background task on the IDE status bar. The task's
     * progress updater replaces any set earlier, so the checkCanProceed calls inside executeDeploy
     * can abort the loop.
     */
    public void executeDeployAsTask() {
        IRaptorTaskRunMode mode = IRaptorTaskRunMode.IDE_STATUSBAR;
        String msg = DbmsCloudResources.getString("DBMS_CLOUD_DEPLOY_CART");
        _task = new DatabaseQueryTask<Void>(msg, mode, false, true) {
            @Override
            public Void doWork() {
                executeDeploy();
                return null;
            }

            // Only raises the flag; the deploy loop notices through checkCanProceed, and the
            // status writers read the flag.
            public boolean cancel() {
                _isCancel = true;
                return true;
            }

            public String getConnectionName() {
                return _connName;
            }

            public String getQuery() {
                return "";
            }
        };

        _task.setCancellable(true);
        // taskFinished always runs finish and clears _task, even when finish throws. A cancel or
        // failure first writes the cancelled or failed status through cancelled() or failed().
        _task.getDescriptor().addListener(new RaptorTaskAdapter() {
            @Override
            public void taskFinished(RaptorTaskEvent event) {
                try {
                    DeployPdbAPI.this.finish();
                } finally {
                    _task = null;
                }
            }

            @Override
            public void taskCancelled(RaptorTaskEvent event) {
                cancelled();
                _isCancel = true;
            }

            @Override
            public void taskFailed(RaptorTaskEvent event) {
                failed();
                _isCancel = true;
            }

        });
        _progressUpdater = _task.getRaptorTaskProgressUpdater();
        RaptorTaskManager.getInstance().addTask(_task);
    }

    /**
     * Returns at once if the last recorded code is not success, for example after a failed
     * startDeploy. Otherwise it locks the connection for the whole run, unzips the cart, reads the
     * control list and picks the upload route. Each control line then becomes one recorded
     * operation.
     */
    public ExitCode executeDeploy() {
        if (getExitCode() != ExitCode.EXIT_SUCCESS) {
            return getExitCode();
        }
        _deployExitCode = ExitCode.EXIT_SUCCESS;
        setExitCode(ExitCode.EXIT_SUCCESS);

        if (getExitCode() != ExitCode.EXIT_SUCCESS) {
            return getExitCode();
        }
        // The lock and the disabled auto-commit stay in place across all steps until finish.
        if (!lockConnectionLong()) {
            return getExitCode();
        }

        // Tells both helper APIs that the connection is already locked by this class.
        _cloudAPI.isConnLocked(true);
        _sDDeployAPI.setConnLocked(true);

        // validateDeploy also extracts the zip; a non-empty message means there is nothing to
        // deploy.
        String msg = validateDeploy();
        if (!msg.isEmpty()) {
            ExitCode exitCode = ExitCode.EXIT_ERROR;
            exitCode.setShortMessage(DbmsCloudResources.getString("DBMS_CLOUD_START_ERR_DEPLOY") + " ");
            exitCode.setMessage(getExitCode().getShortMessage() + msg);
            setExitCode(exitCode);
            return exitCode;
        }
        try {
            _deployCtl = getFileAsArray("deploy.sqldev");
        } catch (Exception e) {
            setExitCode(ExitCode.EXIT_ERROR);
            Logger.warn(DeployPdbAPI.class, e);
            eLogException(e);
        }

        // The direct object storage route is used only when a LocationTestInfo was passed and a
        // fresh test of the bucket URL returns PASS.
        _isUploadViaDBMS_CLOUD = true;
        if (_locationTestInfo != null) {
            Logger.info(getClass(), DbmsCloudResources.getString("DBMS_CLOUD_TESTING") + " " + DbmsCloudResources.getString("DBMS_CLOUD_UPLOAD_DB"));
            _locationTestInfo = OracleSwiftObjectStorage.testBucketUrl(_cloudLocation, false);
            Logger.info(getClass(), _locationTestInfo.getResultString());
            if (_locationTestInfo.getResult() == LocationTestInfo.Result.PASS) {
                _tLogger.log(DbmsCloudResources.getString("DBMS_CLOUD_UPLOAD_OPT"));
                _isUploadViaDBMS_CLOUD = false;
            }
        }



        int phase = 0;
        try {
            for (String deployObj : _deployCtl) {
                if (_progressUpdater != null) {
                    // When the task has been cancelled, checkCanProceed throws ExecutionException.
                    // That skips completeDeployment here and leaves completion to the task
                    // listener.
                    _progressUpdater.checkCanProceed();
                }
                _operation++;
                // Each step gets a new logger, so its log file name can be stored with that step's
                // metadata; both helper APIs are pointed at it.
                _tLogger = new ToolLogger(_tRunMode.getEncoding());
                _cloudAPI.setTLogger(_tLogger);
                _sDDeployAPI.setTLogger(_tLogger);
                _displayFileFormat = null;
                _operationId = null;
                // Splits on a single space: cols[0] is the operation type and cols[1] the file
                // name within the deploy directory. For example, "SQL tables.sql" runs tables.sql
                // as a script.
                String[] cols = deployObj.split(SPACE);
                _operationType = cols[0];
                // setExitCode(SUCCESS) clears _exitCode but never lowers the deployment code,
                // because the aggregates only escalate.
                _operationExitCode = ExitCode.EXIT_SUCCESS;
                setExitCode(ExitCode.EXIT_SUCCESS);
                taskProgress(DbmsCloudResources.format("DBMS_CLOUD_DEPLOY_START", new Object[]{cols[1]}));
                // The step runs only after its metadata row is committed. completeOperation still
                // runs for the line if the insert fails.
                if (insertDeployOperationMeta(_operation + 1, cols[1], _operationType)) {
                    _isOperationComplete = false;

                    if (_operationType.equals(OP_TYPE_SQL)) {
                        try {
                            taskProgress(DbmsCloudResources.format("DBMS_CLOUD_DEPLOY_START_SQL", new Object[]{cols[1]}));
                            if (!executeSql(getFileAsString(cols[1]))) {
                                setExitCode(ExitCode.EXIT_ERROR);
                            }
                        } catch (Exception e) {
                            setExitCode(ExitCode.EXIT_ERROR);
                            Logger.warn(DeployPdbAPI.class, e);
                            eLogException(e);
                        }
                    } else {
                        phase = 2;
                    }
                    if (_operationType.equals(OP_TYPE_LDR)) {
                        try {
                            taskProgress(DbmsCloudResources.format("DBMS_CLOUD_DEPLOY_START_LOAD", new Object[]{cols[1]}));
                            executeLdr(cols[1]);
                        } catch (Exception e) {
                            setExitCode(ExitCode.EXIT_ERROR);
                            Logger.warn(DeployPdbAPI.class, e);
                            eLogException(e);
                        }
                    }
                }
                // Runs for every control line and records that line's worst code as its status.
                completeOperation();
            }
            // The deployment's final status reflects the worst code of any step.
            completeDeployment(DbmsCloudResources.getString("DBMS_CLOUD_DEPLOY_FINISH"));
        } catch (ExecutionException e) {
        }
        // After a cancellation this code is returned before completeDeployment has run.
        return getDeployExitCode();
    }

    /**
     * Closes the step's log, then updates the step row with a status and the log name, operation
     * id and display format. The status is either the cancelled text or a resource looked up by
     * appending the operation code's string form to DBMS_CLOUD_DEPLOY_.
     */
    private void completeOperation() {
        _tLogger.finished();
        try {
            final String status = _isCancel ? DbmsCloudResources.getString("DBMS_CLOUD_CANCELLED_STATUS") : DbmsCloudResources.getString("DBMS_CLOUD_DEPLOY_"+getOperationExitCode()); 
            updateDeployOperationMeta(_operation + 1, _operationType, status, _tLogger.getLogName(), _operationId, _displayFileFormat);
        } catch (Exception e) {
            setExitCode(_sDDeployAPI.getExitCode());
        }
        // Set even when the update fails, so cancelled() and failed() do not update the same step
        // again.
        _isOperationComplete = true;
    }

    /**
     * Writes the final deployment status, built the same way from the deployment code, and
     * commits. An exception copies the SDCloudDeployAPI code.
     */
    private void completeDeployment(String progressMsg) {
        try {
            taskProgress(progressMsg);
            final String status = _isCancel ? DbmsCloudResources.getString("DBMS_CLOUD_CANCELLED_STATUS") : DbmsCloudResources.getString("DBMS_CLOUD_DEPLOY_"+getDeployExitCode());
            _sDDeployAPI.updateSdDeploy(_cartName, status);
            _conn.commit();
            refreshMonitor();
        } catch (Exception e) {
            setExitCode(_sDDeployAPI.getExitCode());
        }
    }

    /**
     * Raises the codes to severe with cancelled messages. It closes the step still in progress,
     * writes the deployment's cancelled status and then releases the connection through finish.
     */
    public ExitCode cancelled() {
        _isCancel = true;
        ExitCode exitCode = ExitCode.EXIT_SEVERE;
        exitCode.setShortMessage(DbmsCloudResources.getString("DBMS_CLOUD_CANCELLED_STATUS") + " ");
        exitCode.setMessage(DbmsCloudResources.getString("DBMS_CLOUD_CANCELLED_MSG"));
        setExitCode(exitCode);

        if (! _isOperationComplete) {
            completeOperation();
            refreshMonitor();
        }
        completeDeployment(DbmsCloudResources.getString("DBMS_CLOUD_CANCELLED_MSG"));
        return finish();
    }

    /**
     * Same sequence as cancelled(), with failed messages. _isCancel is not set here, so the
     * statuses come from the now severe codes.
     */
    public ExitCode failed() {
        ExitCode exitCode = ExitCode.EXIT_SEVERE;
        exitCode.setShortMessage(DbmsCloudResources.getString("DBMS_CLOUD_FAILED_STATUS") + " ");
        exitCode.setMessage(DbmsCloudResources.getString("DBMS_CLOUD_FAILED_MSG"));
        setExitCode(exitCode);

        if (! _isOperationComplete) {
            completeOperation();
            refreshMonitor();
        }

        completeDeployment(DbmsCloudResources.getString("DBMS_CLOUD_FAILED_MSG"));
        return finish();
    }

    /**
     * Resets _exitCode first, so the returned code reports only cleanup problems. Auto-commit is
     * restored before unlocking. If that throws, the lock is still released and the code becomes a
     * warning. The finally block always clears the lock flags on both helpers and closes the
     * connection if it is still marked as a clone.
     */
    public ExitCode finish() {
        setExitCode(ExitCode.EXIT_SUCCESS);
        try {
            if (_connLocked) {
                _conn.setAutoCommit(_autoCommit);
                LockManager.unlock(_conn);
            }
        } catch (Exception e) {
            LockManager.unlock(_conn);
            Logger.warn(DeployPdbAPI.class, e);
            setExitCode(ExitCode.EXIT_WARNING);
            getExitCode().setShortMessage(e.getMessage());
            eLogException(e);
        } finally {
            _cloudAPI.isConnLocked(false);
            _sDDeployAPI.setConnLocked(false);
            _connLocked = false;
            try {
                if (_isConnClone) {
                    _conn.close();
                    _isConnClone = false;
                }
            } catch (Exception e) {
                Logger.warn(DeployPdbAPI.class, e);
                setExitCode(ExitCode.EXIT_WARNING);
                getExitCode().setShortMessage(e.getMessage());
                eLogException(e);
            }
        }
        return getExitCode();
    }

    /**
     * Returns true only when LockManager grants the lock and auto-commit was saved and switched
     * off. Each false return leaves a severe code whose message explains why.
     */
    private boolean lockConnectionLong() {
        try {
            _connLocked = LockManager.lock(_conn);
            if (!_connLocked) {
                setExitCode(ExitCode.EXIT_SEVERE);
                getExitCode().setShortMessage(DbmsCloudResources.getString("DBMS_CLOUD_LOCK_CONN_ERR"));
                Logger.warn(DeployPdbAPI.class, getExitCode().getShortMessage());
                return false;
            }
            // With auto-commit off, the metadata methods' explicit commits are what make each row
            // visible.
            _autoCommit = _conn.getAutoCommit();
            _conn.setAutoCommit(false);
        } catch (Exception e) {
            Logger.severe(DeployPdbAPI.class, e);
            setExitCode(ExitCode.EXIT_SEVERE);
            getExitCode().setShortMessage(e.getMessage());
            return false;
        }
        return _connLocked;
    }

    public ExitCode getExitCode() {
        return _exitCode;
    }

    /**
     * Records the latest code and offers it to both aggregates. For example: operation WARNING,
     * then ERROR raises it to ERROR, and a later SUCCESS leaves it at ERROR.
     */
    public void setExitCode(ExitCode exitCode) {
        _exitCode = exitCode;
        setOperationExitCode(_exitCode);
        setDeployExitCode(_exitCode);
    }

    /**
     * Null is ignored, and a code of equal severity does not replace the current one.
     */
    public void setOperationExitCode(ExitCode exitCode) {
        if (exitCode != null) {
            if (_operationExitCode.getSeverity() < exitCode.getSeverity()) {
                _operationExitCode = exitCode;
            }
        }
    }

    public void setDeployExitCode(ExitCode exitCode) {
        if (exitCode != null) {
            if (_deployExitCode.getSeverity() < exitCode.getSeverity()) {
                _deployExitCode = exitCode;
            }
        }
    }

    public ExitCode getOperationExitCode() {
        return _operationExitCode;
    }

    public ExitCode getDeployExitCode() {
        return _deployExitCode;
    }

    /**
     * Reads the file as UTF-8 from the deploy directory and skips every line starting with "--";
     * blank lines are kept.
     */
    private ArrayList<String> getFileAsArray(String fileName) throws Exception {
        ArrayList<String> contents = new ArrayList<String>();
        try (InputStreamReader isr = new InputStreamReader(new FileInputStream(_deployDir + File.separator + fileName), "UTF8");
             BufferedReader br = new BufferedReader(isr);) {
            String line;
            while ((line = br.readLine()) != null) {
                if (!line.startsWith("--")) {
                    contents.add(line);
                }
            }
        }
        return contents;
    }

    /**
     * Each line is rejoined with "\n", whatever line endings the file used.
     */
    private String getFileAsString(String fileName) throws Exception {
        StringBuffer contents = new StringBuffer();
        try (InputStreamReader isr = new InputStreamReader(new FileInputStream(_deployDir + File.separator + fileName), "UTF8");
             BufferedReader br = new BufferedReader(isr);) {
            String line;
            while ((line = br.readLine()) != null) {
                contents.append(line + NL);
            }
        }
        return contents.toString();
    }

    /**
     * Replaces _deployJson with a freshly loaded step file; executeLdr reads the steps through
     * that field rather than through the returned map.
     */
    private Map<String, Object> loadJsonObject(String fileName) throws Exception {
        _deployJson = new DeployJson();
        return _deployJson.loadDeployCtl(fileName);
    }

    /**
     * Loads the step JSON, sets up paths with initLdr, then runs the enabled steps in this order:
     * put, copy, external table, drop data, insert, copy log, copy bad, preview, drop log and bad.
     * A failed upload ends the step with an error. Any other failing step marks an error and the
     * rest still run. Bad rows downgrade the step to a warning. The finally block always logs the
     * status and any bad-row count. The result is false only when the upload fails.
     */
    protected boolean executeLdr(String stepFile) {
        try {
            loadJsonObject(_deployDir + File.separator + stepFile);

            initLdr(_deployJson);
            // Saved with the step's metadata by completeOperation.
            _displayFileFormat = _deployJson.getJsonObjectAsString(DISPLAY_FILE_FORMAT);
            if (_deployJson.getString(ACTION_UPLOAD_DATA, "false").equals("true")) {
                if (!doPut(_deployJson)) {
                    setExitCode(ExitCode.EXIT_ERROR);
                    return false;
                }
            }
            if (_deployJson.getString(ACTION_COPY_DATA, "false").equals("true")) {
                if (!doCopy(_deployJson)) {
                    setExitCode(ExitCode.EXIT_ERROR);
                }
            }
            if (_deployJson.getString(ACTION_EXTERNAL_TABLE, "false").equals("true")) {
                if (!doExternalTable(_deployJson)) {
                    setExitCode(ExitCode.EXIT_ERROR);
                }
            }
            if (_deployJson.getString(ACTION_DROP_DATA, "false").equals("true")) {
                if (!doDropData(_deployJson)) {
                    setExitCode(ExitCode.EXIT_ERROR);
                }
            }
            if (_deployJson.getString(ACTION_INSERT_DATA, "false").equals("true")) {
                if (!doInsert(_deployJson)) {
                    setExitCode(ExitCode.EXIT_ERROR);
                }
            }
            if (_deployJson.getString(ACTION_COPY_LOG, "false").equals("true")) {
                if (!doCopyLog(_deployJson)) {
                    setExitCode(ExitCode.EXIT_ERROR);
                }
            }
            if (_deployJson.getString(ACTION_COPY_BAD, "false").equals("true")) {
                if (!doCopyBad(_deployJson)) {
                    setExitCode(ExitCode.EXIT_ERROR);
                }
            }
            doBadPreview(_deployJson);
            if (_deployJson.getString(ACTION_DROP_BAD_AND_LOG, "false").equals("true")) {
                if (!doDropLogAndBad(_deployJson)) {
                    setExitCode(ExitCode.EXIT_ERROR);
                }
            }
            if (_isBadRows) {
                setExitCode(ExitCode.EXIT_WARNING);
            }
        } catch (Exception e) {
            Logger.warn(DeployPdbAPI.class, e);
            setExitCode(ExitCode.EXIT_ERROR);
            eLogException(e);
            return true;
        } finally {
            eLog(NL);
            eLog(DbmsCloudResources.format("DBMS_CLOUD_DEPLOY_OP_STATUS", new Object[]{DbmsCloudResources.getString("DBMS_CLOUD_DEPLOY_"+getExitCode())} ));
            if (_badRowCount != null) {
                eLog(DbmsCloudResources.format("DBMS_CLOUD_VAL_XTAB_BAD_COUNT", new Object[]{_xTabBad, _badRowCount}));
            }
        }
        return true;
    }

    private boolean initLdr(DeployJson _deployJson) {
        try {
            _isSourceDbo = _deployJson.getString(IS_SOURCE_DBO, "false").equals("true");
            _isSourceLocalFile = _deployJson.getString(IS_SOURCE_LOCAL_FILE, "false").equals("true");
            _isSourceCloudFile = _deployJson.getString(IS_SOURCE_CLOUD_FILE, "false").equals("true");
            if (!_isSourceDbo) {
                _dataFilePath = _deployJson.getString(DATA_FILE_PATH);
            }
            _dataFormat = _deployJson.getString(DATA_FILE_FORMAT, BaseDataFormat.CSV);

            _dataBucketStgLoc = _deployJson.getString(TARGET_STORAGE_LOCATION, "");

            _dataFileShortName = _deployJson.getString(DATA_FILE_NAME, "");                             // component
            // Removes only the last extension, so "emp.v2.csv" yields the prefix "emp.v2"; a name
            // without a dot is used whole.
            int i = _dataFileShortName.lastIndexOf(".");
            String dataFilePrefix = (i == -1) ? _dataFileShortName : _dataFileShortName.substring(0, i);
            String tmpFileName = DataReaderUtils.getTempName(dataFilePrefix) + "." + _dataFormat;

            if (_isSourceCloudFile) {
                _dataFileStgLoc = _dataFilePath;                                                        // data path
                _dataBucketStgLoc = _dataFilePath.substring(0, _dataFilePath.lastIndexOf("/"));         // component
            }
            else {
                _dataFileStgLoc = _dataBucketStgLoc.endsWith("/") ? _dataBucketStgLoc + tmpFileName :
                        _dataBucketStgLoc + "/" + tmpFileName;
            }
            if (!_dataBucketStgLoc.endsWith("/")) {                                                     // data path minus file name
                _dataBucketStgLoc = _dataBucketStgLoc + "/";
            }
            _dataFileCredential = _deployJson.getString(DATA_FILE_CREDENTIAL, "");
            _cloudCredential = _deployJson.getString(TARGET_CREDENTIAL, "");                            // credential
            _schema = _deployJson.getString(TARGET_SCHEMA, "");
            // The cloud API also needs the target schema for the statements it builds.
            _cloudAPI.setSchema(_schema);
            _targetTable = _deployJson.getString(TARGET_TABLE, "");
        } catch (Exception e) {
            setExitCode(ExitCode.EXIT_ERROR);
            Logger.warn(DeployPdbAPI.class, e);
            eLogException(e);
            return false;
        }
        return true;
    }

    /**
     * Uploads the data file to _dataFileStgLoc. A database-object source reads the extract from
     * the unzipped deploy directory, while a file source uses its own path. The route depends on
     * _isUploadViaDBMS_CLOUD.
     */
    public boolean doPut(DeployJson _deployJson) {      // action upload
        String extractFile = _isSourceDbo ? _deployDir.getPath() + File.separator + _dataFileShortName : _dataFilePath;
        if (_isUploadViaDBMS_CLOUD) {
            Logger.info(getClass(), DbmsCloudResources.getString("DBMS_CLOUD_ATTEMPTING") + " " + DbmsCloudResources.getString("DBMS_CLOUD_UPLOAD_DB"));
            try (FileInputStream fis = new FileInputStream(extractFile))
            {
                // The DBMS_CLOUD route uses the target credential.
                _cloudAPI.putObject(_cloudCredential, _dataFileStgLoc, fis);
                fis.close();
            } catch (Exception e) {
                Logger.warn(DeployPdbAPI.class, e);
                eLogException(e);
                return false;
            }
        }
        else {
            String msg = DbmsCloudResources.getString("DBMS_CLOUD_SUCCESS");
            eLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_START", new Object[]{DbmsCloudResources.getString("DBMS_CLOUD_STEP_PUT_DATA")}));
            eLog(DbmsCloudResources.getString("DBMS_CLOUD_UPLOAD_OPT"));

            OracleSwiftObjectStorage storage = null;
            Logger.info(getClass(), DbmsCloudResources.getString("DBMS_CLOUD_ATTEMPTING") + " " + DbmsCloudResources.getString("DBMS_CLOUD_UPLOAD_OPT"));
            try (FileInputStream fis = new FileInputStream(extractFile))
            {
                // A null result from find leads to error messages and false.
                storage = OracleSwiftObjectStorage.find(_dataFileStgLoc);

                if (storage != null) {
                    URL dataFileStgLoc = new URL(_dataFileStgLoc);
                    String path = dataFileStgLoc.getPath();
                    // Object name is the URL path after the first '/' found at index 4 or later.
                    // For example, the path "/a/bc/d/e.csv" gives i = 5 and the target "d/e.csv".
                    int i = path.indexOf('/', 4);
                    String target = path.substring(i + 1);
                    storage.connect();
                    // Overwrites any existing object with the same name.
                    storage.copy(fis, target, new SimpleByteProgressMonitor(), StandardCopyOption.REPLACE_EXISTING);
                } else {
                    eLog(DbmsCloudResources.getString("DBMS_CLOUD_UPLOAD_OSOS_ERROR"));
                    eLog(DbmsCloudResources.getString("DBMS_CLOUD_UPLOAD_OPT_ERROR"));
                    return false;
                }
            } catch (Exception e) {
                eLog(DbmsCloudResources.getString("DBMS_CLOUD_UPLOAD_OPT_ERROR"));
                Logger.warn(DeployPdbAPI.class, e);
                eLogException(e);
                return false;
            } finally {
                if (storage != null) {
                    storage.disconnect();
                }
            }
            eLog(msg);
            eLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_END", new Object[]{DbmsCloudResources.getString("DBMS_CLOUD_STEP_PUT_DATA")}) +  NL);
        }
        return true;
    }

    /**
     * Clears the previous step's result state, then runs the copy procedure. It is built from the
     * data file's credential and location, DATA_FIELDS and the cloud format with its quotes
     * escaped. If the call throws, the last operation id is taken instead. A null or negative id
     * returns false. Otherwise the log is read into the file name lists and bad rows are counted.
     */
    public boolean doCopy(DeployJson _deployJson) throws SQLException {           // action copy
        _isLogRows = false;
        _isBadRows = false;
        _xTabLog = "";
        _xTabBad = "";
        _badFileNames = new ArrayList<String>();
        _logFileNames = new ArrayList<String>();
        try {
            String sql = _cloudAPI.getCopyDataProcedure(_deployJson.getString(TARGET_TABLE), _dataFileCredential, _dataFileStgLoc, _schema,
                    _deployJson.getString(DATA_FIELDS, ""), formatString(_deployJson.getString(DATA_CLOUD_FORMAT)));
            _operationId = _cloudAPI.doCopy(sql);
        } catch (Exception e) {
            setExitCode(_cloudAPI.getExitCode());
            _operationId = _cloudAPI.getLastOperationId();
        }
        if (_operationId == null || _operationId.compareTo(new BigDecimal(0))==-1) {
            return false;
        }

        String operationPrefix = "COPY$";
        _xTabLog = operationPrefix + _operationId +"_LOG";
        _xTabBad = operationPrefix + _operationId +"_BAD";

        _isLogRows = _cloudAPI.logXTabLog(_schema, _xTabLog, _badFileNames, _logFileNames);
        _badRowCount = _cloudAPI.getCountCloudTab(_xTabBad);
        // For example, "0" gives false and "12" gives true.
        _isBadRows = (_badRowCount == null || _badRowCount.isEmpty() || _badRowCount.equals("0")) ? false : true;
        return true;
    }

    /**
     * Creates the external table from TARGET_COLUMNS and the escaped cloud format, and optionally
     * validates it. Validation names its tables VALIDATE$ + id, and their results feed the same
     * log and bad-row fields as doCopy.
     */
    public boolean doExternalTable(DeployJson _deployJson) throws SQLException {       // action external table
        _isLogRows = false;
        _isBadRows = false;
        _xTabLog = "";
        _xTabBad = "";
        _badFileNames = new ArrayList<String>();
        _logFileNames = new ArrayList<String>();
        try {
            String sql = _cloudAPI.getExtCreateTableStatement(_targetTable, _dataFileCredential, _dataFileStgLoc, _schema,
                    _deployJson.getString(TARGET_COLUMNS, ""), formatString(_deployJson.getString(DATA_CLOUD_FORMAT)));
            _cloudAPI.createExternalTable(sql);
        } catch (Exception e) {
            setExitCode(_cloudAPI.getExitCode());
            return false;
        }

        if (_deployJson.getString(ACTION_VALIDATE_DATA, "false").equals("true")) {
            try {
                BigDecimal validateLimit = null;
                // The limit is passed only when IS_VALIDATE_LIMIT is "true". For example, "500"
                // becomes 500; otherwise null is passed.
                if (_deployJson.getString(IS_VALIDATE_LIMIT, "false").equals("true")) {
                    validateLimit = new BigDecimal(_deployJson.getString(VALIDATE_LIMIT, "0"));
                }
                _operationId = _cloudAPI.validateExternalTable(_targetTable, _schema, validateLimit);
            } catch (SQLException e) {
                setExitCode(_cloudAPI.getExitCode());
                _operationId = _cloudAPI.getLastOperationId();
            }
        } else {
            return true;    // created without validation: no operation, no log or bad rows
        }
        if (_operationId == null || _operationId.compareTo(new BigDecimal(0))==-1) {
            return false;
        }

        String operationPrefix = "VALIDATE$";
        _xTabLog = operationPrefix + _operationId +"_LOG";
        _xTabBad = operationPrefix + _operationId +"_BAD";

        _isLogRows = _cloudAPI.logXTabLog(_schema, _xTabLog, _badFileNames, _logFileNames);
        _badRowCount = _cloudAPI.getCountCloudTab(_xTabBad);
        _isBadRows = (_badRowCount == null || _badRowCount.isEmpty() || _badRowCount.equals("0")) ? false : true;
        return true;
    }

    /**
     * Deletes the uploaded data object through the same route doPut used. On the direct route, a
     * missing storage match or an exception is only logged, and the method returns true.
     */
    public boolean doDropData(DeployJson _deployJson) {     // action delete
        if (_isUploadViaDBMS_CLOUD) {
            try {
                _cloudAPI.deleteObject(_cloudCredential, _dataFileStgLoc);
            } catch (Exception e) {
                Logger.warn(DeployPdbAPI.class, e);
                eLogException(e);
                return false;
            }
        }
        else {
            String msg = DbmsCloudResources.getString("DBMS_CLOUD_SUCCESS");
            eLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_START", new Object[]{DbmsCloudResources.getString("DBMS_CLOUD_STEP_DELETE_OBJECT")}));

            OracleSwiftObjectStorage storage = null;
            Logger.info(getClass(), DbmsCloudResources.getString("DBMS_CLOUD_ATTEMPTING") + " " + DbmsCloudResources.getString("DBMS_CLOUD_UPLOAD_OPT"));
            try
            {
                storage = OracleSwiftObjectStorage.find(_dataFileStgLoc);

                if (storage != null) {
                    URL dataFileStgLoc = new URL(_dataFileStgLoc);
                    String path = dataFileStgLoc.getPath();
                    int i = path.indexOf('/', 4);
                    String target = path.substring(i + 1);
                    storage.connect();
                    storage.delete(target);
                } else {
                    eLog(DbmsCloudResources.getString("DBMS_CLOUD_UPLOAD_OSOS_ERROR"));
                }
            } catch (Exception e) {
                eLog(DbmsCloudResources.getString("DBMS_CLOUD_UPLOAD_OPT_ERROR"));
                Logger.warn(DeployPdbAPI.class, e);
                eLogException(e);
            } finally {
                if (storage != null) {
                    storage.disconnect();
                }
            }
            eLog(msg);
            eLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_END", new Object[]{DbmsCloudResources.getString("DBMS_CLOUD_STEP_DELETE_OBJECT")}) +  NL);
        }
        return true;
    }

    protected boolean doInsert(DeployJson _deployJson) {       // action insert
        return true;
    }

    /**
     * Runs only when the copy or validation produced log rows. It puts those log files under the
     * bucket folder and stores the returned locations on operation row _operation + 1.
     */
    protected boolean doCopyLog(DeployJson _deployJson) {      // action copy Log to Object Store
        String logFileLocations;
        if (_isLogRows) {
            try {
                logFileLocations = _cloudAPI.putObject(_dataFileCredential, _dataBucketStgLoc, _logFileNames, false);
            } catch (Exception e) {
                Logger.warn(DeployPdbAPI.class, e);
                eLogException(e);
                return false;
            }
            try {
                _sDDeployAPI.updateSdDeployOperationLogFiles(_cartName, (_operation+1), logFileLocations);
            } catch (Exception e) {
                setExitCode(_sDDeployAPI.getExitCode());
                return false;
            }
        }
        return true;
    }

    /**
     * Same flow as doCopyLog for bad files. The stored locations are reset to empty on each call.
     */
    protected boolean doCopyBad(DeployJson _deployJson) {      // action copy Bad to Object Store
        _badFileLocations = "";
        if (_isBadRows) {
            try {
                _badFileLocations = _cloudAPI.putObject(_dataFileCredential, _dataBucketStgLoc, _badFileNames, false);
            } catch (Exception e) {
                Logger.warn(DeployPdbAPI.class, e);
                eLogException(e);
                return false;
            }
            try {
                _sDDeployAPI.updateSdDeployOperationBadFiles(_cartName, (_operation+1), _badFileLocations);
            } catch (Exception e) {
                setExitCode(_sDDeployAPI.getExitCode());
                return false;
            }
        }
        return true;
    }

    /**
     * Builds a bad-row preview of at most about 20000 characters; each fragment reduces the
     * budget, so a first fragment of 15000 leaves 5000 for the next file. When bad files were
     * copied, it samples them where they were put. Otherwise it puts each file at the data file
     * location, samples it and deletes it again. The sample is stored even when empty.
     */
    protected boolean doBadPreview(DeployJson _deployJson) {      // copy back to Data File Storage Location create PREVIEW, drop file after
        if (_isBadRows) {
            ArrayList<String> previewNames = new ArrayList<String>();
            Integer size = 20000;
            String previewLocation;
            StringBuffer sample = new StringBuffer();
            if (_badFileNames != null) {
                if (_deployJson.getString(ACTION_COPY_BAD, "false").equals("true")) {
                    for (int i=0; i < _badFileNames.size() && size > 0; i++) {
                        previewNames.add(_badFileNames.get(i));
                        String root ="";
                        String location ="";
                        // A cloud source samples next to the original data file. Other sources
                        // sample from the bucket folder that doCopyBad used.
                        if (_isSourceCloudFile) {
                            int j = _dataFilePath.lastIndexOf("/");
                            root = j < 0 ? _dataFilePath: _dataFilePath.substring(0, j);
                            location = root + "/" + _badFileNames.get(i);
                        }
                        else {
                            location = _dataBucketStgLoc + _badFileNames.get(i);
                        }
                        String fragment = CloudStorageUtils.getSample(_connName, location, _dataFileCredential, size);
                        if (fragment != null) {
                            sample.append(fragment);
                            size = size - fragment.length();
                        }
                        previewNames.remove(0);
                    }
                }
                else {
                    for (int i=0; i < _badFileNames.size() && size > 0; i++) {
                        previewNames.add(_badFileNames.get(i));
                        try {
                            // One file at a time: previewNames holds a single name, which is
                            // removed again at the end of each pass.
                            previewLocation = _cloudAPI.putObject(_dataFileCredential, _dataFileStgLoc, previewNames, false);
                        } catch (Exception e) {
                            Logger.warn(DeployPdbAPI.class, e);
                            setExitCode(_cloudAPI.getExitCode());
                            return false;
                        }
                        try {
                            String fragment = CloudStorageUtils.getSample(_connName, previewLocation, _dataFileCredential, size);
                            if (fragment != null) {
                                sample.append(fragment);
                                size = size - fragment.length();
                            }
                            _cloudAPI.deleteObject(_dataFileCredential, _dataFileStgLoc, previewNames);
                        } catch (Exception e) {
                            Logger.warn(DeployPdbAPI.class, e);
                            eLogException(e);
                            return false;
                        }
                        previewNames.remove(0);
                    }
                }
            }
            try {
                _sDDeployAPI.updateSdDeployOperationPreview(_cartName, (_operation+1), sample.toString());
            } catch (Exception e) {
                setExitCode(_sDDeployAPI.getExitCode());
                return false;
            }
        }
        return true;
    }

    protected boolean doDropLogAndBad(DeployJson _deployJson) {     // action Drop Log & Bad files
        return true;
    }

    /**
     * Switches the current schema to the target, appends the terminator and logs the script. It
     * then runs the script with output captured in memory and decoded in the script runner's
     * output encoding. It returns true only if the runner context reports no error. The finally
     * block restores the connection user's schema when that differs from the target schema.
     */
    public boolean executeSql(String script) {
        try {
            try {
                _conn.setSchema(_schema);
            } catch (Exception e) {
                Logger.warn(DeployPdbAPI.class, e);
                eLogException(e);
                return false;
            }
            String finalScript = script + getTerm();
            eLog(finalScript);
            String encoding = ScriptRunnerContext.getOutputEncoding();
            StringReader rdr = new StringReader(finalScript);
            ScriptExecutor runner = new ScriptExecutor(rdr, _conn);
            ScriptRunnerContext ctx = new ScriptRunnerContext();
            ctx.putProperty("script.runner.using.systemout", true);
            runner.setScriptRunnerContext(ctx);
            ByteArrayOutputStream BaS = new ByteArrayOutputStream();
            BufferedOutputStream BoS = new BufferedOutputStream(BaS);
            runner.setOut(BoS);
            runner.run();
            // Flushing first ensures the buffered output reaches the byte array before it is
            // decoded.
            BoS.flush();
            eLog(BaS.toString(encoding));
            return !(Boolean) ctx.getProperty("sqldev.error.any.in");
        } catch (Exception e) {
            Logger.warn(DeployPdbAPI.class, e);
            eLogException(e);
        } finally {
            if (!_isSchemaConnOwner) {
                try {
                    _conn.setSchema(_connUser);
                } catch (Exception e) {
                    Logger.warn(DeployPdbAPI.class, e);
                    eLogException(e);
                }
            }
        }
        return false;
    }

    /**
     * Commits each row at once so the monitor can show the step as started.
     */
    public boolean insertDeployOperationMeta(int operationNumber, String operationFileName, String operationType) {
        try {
            _sDDeployAPI.insertSdDeployOperation(_cartName, operationNumber, operationFileName, operationType);
            _conn.commit();
            refreshMonitor();
        } catch (SQLException e) {
            setExitCode(_sDDeployAPI.getExitCode());
            return false;
        }
        return true;
    }

    /**
     * For LDR steps the row also records the object type "TABLE" and the target table; other types
     * pass null for both.
     */
    public boolean updateDeployOperationMeta(int operationNumber, String operationType, String status, String logFileName, BigDecimal operationId, String displayFileFormat) {
        try {
            _sDDeployAPI.updateSdDeployOperation(_cartName, operationNumber, status, logFileName, operationId, displayFileFormat,
                    operationType.equals(OP_TYPE_LDR) ? "TABLE" : null,
                    operationType.equals(OP_TYPE_LDR) ? _targetTable : null);
            _conn.commit();
            refreshMonitor();
        } catch (Exception e) {
            setExitCode(_sDDeployAPI.getExitCode());
            return false;
        }
        return true;
    }

    /**
     * An empty result means the zip exists and was extracted. It also records the zip size and
     * sets _deployDir.
     */
    private String validateDeploy() {
        String msg = "";
        if (_zipFile != null && !_zipFile.isEmpty()) {
            try {
                File zFile = new File(_zipFile);
                _zipFileSize = new BigDecimal(zFile.length());
                _deployDir = expandZip(zFile);
            } catch (Exception e) {
                Logger.warn(DeployPdbAPI.class, e);
                eLogException(e);
                msg = DbmsCloudResources.format("DBMS_CLOUD_START_ERR_DEPLOY_UNZIP", new Object[]{_zipFile});
            }
        } else {
            msg = DbmsCloudResources.getString("DBMS_CLOUD_START_ERR_DEPLOY_NO_ZIP");
        }
        return msg;
    }

    /**
     * Extracts into a new temporary directory with the prefix "cloudConfig", under the user temp
     * directory from the environment configuration. Directory entries are created with mkdir, and
     * files are copied in 4096-byte chunks.
     */
    private static File expandZip(File zipfile) throws IOException {
        IStorage environmentConfig = IEnvironmentConfig.Storage.getInstance();
        File file = new File(environmentConfig.getString("ENV_USER_TEMP_DIR"));
        Path tmpDirPath = Files.createTempDirectory(file.toPath(), "cloudConfig");
        File tmpDir = tmpDirPath.toFile();
        tmpDir.deleteOnExit();

        String tmpDirCanonical = tmpDir.getCanonicalPath() + File.separator;
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipfile))) {
            ZipEntry entry = zis.getNextEntry();
            while (entry != null) {
                final File dest = new File(tmpDir, entry.getName());
                // Each entry is resolved canonically and must stay inside the target directory.
                // For example, "../x.sql" resolves outside it and the whole extraction fails with
                // IOException.
                if (!dest.getCanonicalPath().startsWith(tmpDirCanonical)) {
                    throw new IOException("Zip entry is outside of the target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    dest.mkdir();
                } else {
                    try (FileOutputStream fos = new FileOutputStream(dest);
                         OutputStream os = new BufferedOutputStream(fos)) {
                        int len = 0;
                        byte[] buf = new byte[4096];
                        while ((len = zis.read(buf, 0, buf.length)) > 0) {
                            os.write(buf, 0, len);
                        }
                    }
                }
                zis.closeEntry();
                entry = zis.getNextEntry();
            }
        }
        return tmpDir;
    }

    /**
     * Puts a backslash before every double quote so the format text can be embedded in the
     * generated SQL. For example, {"a":"b"} becomes {\"a\":\"b\"}.
     */
    private String formatString(String str){
        StringBuffer newStr = new StringBuffer();
        int j = 0;
        for (int i=0; i<str.length(); i++) {
            char c = str.charAt(i);
            if (c == '"') {
                newStr.append("\\");
            }
            newStr.append(c);
        }
        return newStr.toString();
    }

    /**
     * Terminator appended to every script before it runs.
     */
    private String getTerm() {
        return NL;
    }

    /**
     * Has an effect only while a background task exists.
     */
    private void setProg(String msg) {
        RaptorTaskDescriptor desc = null;
        if (_task != null) {
            desc = _task.getDescriptor();
            desc.setMessage(msg);
        }
    }

    private boolean taskProgress() {
        return taskProgress(null);
    }

    /**
     * Check task is alive and has not been cancelled
     * @param msg progress message to show, may be null
     * @return true if task not cancelled false otherwise
     */
    private boolean taskProgress(String msg) {
        // Without a progress updater, as in direct runs, the message goes to the info log instead;
        // a cancellation from checkCanProceed also raises _isCancel.
        if (_progressUpdater != null) {
            try {
                _progressUpdater.checkCanProceed();
            } catch (ExecutionException e) {
                _isCancel = true;
                return false;
            }
            if (msg != null) {
                _progressUpdater.getDescriptor().setMessage(msg);
            }
        }
        else {
            Logger.info(DeployPdbAPI.class, msg);
        }
        return true;
    }

    /**
     * Closes the current logger and reads its file back in the run mode's encoding. Because each
     * step gets its own logger, this text covers only the most recent step.
     */
    public String getLogAsText() {
        StringBuffer sb = new StringBuffer();
        BufferedReader reader = null;
        if (_tLogger != null) {
            _tLogger.finished();
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(_tLogger.getLogName());
                String encoding = _tRunMode.getEncoding();
                InputStreamReader isr = new InputStreamReader(fis, encoding);
                reader = new BufferedReader(isr);
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + NL);
                }

            } catch (IOException e) {
                Logger.warn(DeployPdbAPI.class, e);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Logger.warn(DeployPdbAPI.class, e);
                    }
                }
                _tLogger = null;            // don't allow writing once finished and text retrieved
            }
        }
        return sb.toString();
    }

    /**
     * Does nothing once getLogAsText has cleared the logger.
     */
    protected void eLog(String msg) {
        if (_tLogger != null) {
            _tLogger.log(msg);
        }
    }

    /**
     * Like eLog, silently skipped when no logger is set.
     */
    protected void eLogException(Exception e) {
        if (_tLogger != null) {
            _tLogger.logException(e);
        }
    }
}
