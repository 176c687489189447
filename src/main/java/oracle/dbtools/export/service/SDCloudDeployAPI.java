/*
 * Records cart deployments in two tables: one row per deployment and one row per step, keyed by
 * the deploy ID plus the step number. startService binds the connection and creates missing
 * tables; insertSdDeploy then allocates the deploy ID that every later insert and update filters
 * on, so it has to run before the operation calls. Each write takes the inherited lock around its
 * statement and turns an SQLException into what failed returns. Updates also match the cart name,
 * so a differing name updates no row.
 */
package oracle.dbtools.export.service;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;

import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.raptor.deployment.DbmsCloudAPI;
import oracle.dbtools.raptor.utils.ToolLogger;

/**
 * Records cart deployments in the target database: a row a deployment in SD_DEPLOY and
 * a row a step in SD_DEPLOY_OPERATION. The tables are created in the connection's schema
 * when missing. The caller commits. The connection, its lock, the log and the exit code are
 * those of {@link DbmsCloudAPI}.
 */
public class SDCloudDeployAPI extends DbmsCloudAPI {

    /**
     * STATUS and END_TIME stay null until updateSdDeploy, and ZIP_SIZE may start null and be
     * filled there.
     */
    private static final String CREATE_DEPLOY = "CREATE TABLE SD_DEPLOY (" //
            + "DEPLOY_ID NUMBER NOT NULL PRIMARY KEY, CART_NAME VARCHAR2(256), ZIP_FILE VARCHAR2(4000), OPERATION VARCHAR2(30), "
            + "ZIP_SIZE NUMBER, SCHEMA_NAME VARCHAR2(128), CLOUD_LOCATION VARCHAR2(4000), CREDENTIAL_NAME VARCHAR2(128), "
            + "STATUS VARCHAR2(100), CREATED_BY VARCHAR2(128), START_TIME TIMESTAMP, END_TIME TIMESTAMP)";
    /**
     * PREVIEW is a CLOB so a preview sample is not held to the 4000 limit of the VARCHAR2 columns;
     * the composite key allows the same step numbers under each deploy ID.
     */
    private static final String CREATE_OPERATION = "CREATE TABLE SD_DEPLOY_OPERATION (" //
            + "DEPLOY_ID NUMBER NOT NULL, OPERATION_NO NUMBER NOT NULL, CART_NAME VARCHAR2(256), FILE_NAME VARCHAR2(4000), "
            + "OPERATION_TYPE VARCHAR2(30), STATUS VARCHAR2(100), LOG_FILE_NAME VARCHAR2(4000), OPERATION_ID NUMBER, "
            + "DISPLAY_FILE_FORMAT VARCHAR2(4000), OBJECT_TYPE VARCHAR2(128), OBJECT_NAME VARCHAR2(128), LOG_FILES VARCHAR2(4000), "
            + "BAD_FILES VARCHAR2(4000), PREVIEW CLOB, START_TIME TIMESTAMP, END_TIME TIMESTAMP, "
            + "PRIMARY KEY (DEPLOY_ID, OPERATION_NO))";

    /** the deployment rows are written for */
    private BigDecimal _deployId;
    /** the zip of the deployment */
    private String _zipFile;

    public SDCloudDeployAPI(ToolLogger tLogger) {
        super(tLogger);
    }

    /**
     * Binds to the connection and creates the deploy tables when missing.
     */
    public void startService(String connName, Connection conn, String connUser, String schema) throws SQLException {
        // restartService runs first and resets the exit code to success; the lock is held only
        // around the two table checks.
        restartService(connName, conn, connUser, schema);
        lock();
        try {
            createTableIfMissing("SD_DEPLOY", CREATE_DEPLOY);
            createTableIfMissing("SD_DEPLOY_OPERATION", CREATE_OPERATION);
        } catch (SQLException e) {
            // An error from either the probe's fallback CREATE or the log is passed through failed
            // and that result is thrown; the lock is released in every case.
            throw failed(e);
        } finally {
            unlock();
        }
    }

    /**
     * Binds to the (new) connection of the same deployment.
     */
    public void restartService(String connName, Connection conn, String connUser, String schema) {
        // _deployId and _zipFile are left as they are, so updates after a reconnect still target
        // the same deploy row.
        _connName = connName;
        _conn = conn;
        _connUser = connUser;
        _exitCode = ExitCode.EXIT_SUCCESS;
    }

    private void createTableIfMissing(String table, String ddl) throws SQLException {
        try (Statement stmt = _conn.createStatement()) {
            try {
                // The false predicate makes the probe return no rows; any SQLException is taken to
                // mean the table is missing, and if the cause was something else the CREATE then
                // fails and its exception propagates.
                stmt.executeQuery("SELECT COUNT(*) FROM " + table + " WHERE 1 = 0").close();
            } catch (SQLException missing) {
                stmt.execute(ddl);
                log(table + " created for " + _connUser + " (" + _connName + ")");
            }
        }
    }

    public void insertSdDeploy(String cartName, String zipFile, String operation, BigDecimal zipSize, String schema, String cloudLocation,
            String credential) throws SQLException {
        lock();
        try {
            // The new ID is one more than the largest stored: with IDs 1 to 7 present it becomes
            // 8, and on an empty table MAX returns null so it starts at 1.
            try (Statement stmt = _conn.createStatement(); ResultSet rs = stmt.executeQuery("SELECT MAX(DEPLOY_ID) FROM SD_DEPLOY")) {
                rs.next();
                BigDecimal max = rs.getBigDecimal(1);
                _deployId = max == null ? BigDecimal.ONE : max.add(BigDecimal.ONE);
            }
            // The zip path is kept so updateSdDeploy can measure the file once the cart has been
            // built.
            _zipFile = zipFile;
            executeUpdate("INSERT INTO SD_DEPLOY (DEPLOY_ID, CART_NAME, ZIP_FILE, OPERATION, ZIP_SIZE, SCHEMA_NAME, CLOUD_LOCATION, "
                    + "CREDENTIAL_NAME, CREATED_BY, START_TIME) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", _deployId, cartName, zipFile, operation,
                    zipSize, schema, cloudLocation, credential, _connUser, now());
        } finally {
            unlock();
        }
    }

    /**
     * Ends the deployment with its status. A cart is built after its deploy row is inserted:
     * a size not known then is the zip's size now.
     */
    public void updateSdDeploy(String cartName, String status) throws SQLException {
        File zip = _zipFile == null ? null : new File(_zipFile);
        // COALESCE keeps a size given at insert: with null at insert and a 2048-byte zip now,
        // ZIP_SIZE becomes 2048; when the path is not a file, null is bound and the column stays
        // null.
        executeLocked("UPDATE SD_DEPLOY SET STATUS = ?, END_TIME = ?, ZIP_SIZE = COALESCE(ZIP_SIZE, ?) WHERE DEPLOY_ID = ? AND CART_NAME = ?",
                status, now(), zip != null && zip.isFile() ? new BigDecimal(zip.length()) : null, _deployId, cartName);
    }

    public void insertSdDeployOperation(String cartName, int operationNo, String fileName, String operationType) throws SQLException {
        // Before insertSdDeploy has run, _deployId is null and is bound as NULL into the NOT NULL
        // DEPLOY_ID column, so this insert fails.
        executeLocked("INSERT INTO SD_DEPLOY_OPERATION (DEPLOY_ID, OPERATION_NO, CART_NAME, FILE_NAME, OPERATION_TYPE, START_TIME) "
                + "VALUES (?, ?, ?, ?, ?, ?)", _deployId, operationNo, cartName, fileName, operationType, now());
    }

    public void updateSdDeployOperation(String cartName, int operationNo, String status, String logFileName, BigDecimal operationId,
            String displayFileFormat, String objectType, String objectName) throws SQLException {
        executeLocked("UPDATE SD_DEPLOY_OPERATION SET STATUS = ?, LOG_FILE_NAME = ?, OPERATION_ID = ?, DISPLAY_FILE_FORMAT = ?, "
                + "OBJECT_TYPE = ?, OBJECT_NAME = ?, END_TIME = ? WHERE DEPLOY_ID = ? AND OPERATION_NO = ? AND CART_NAME = ?", status,
                logFileName, operationId, displayFileFormat, objectType, objectName, now(), _deployId, operationNo, cartName);
    }

    public void updateSdDeployOperationLogFiles(String cartName, int operationNo, String locations) throws SQLException {
        updateOperationColumn("LOG_FILES", cartName, operationNo, locations);
    }

    public void updateSdDeployOperationBadFiles(String cartName, int operationNo, String locations) throws SQLException {
        updateOperationColumn("BAD_FILES", cartName, operationNo, locations);
    }

    public void updateSdDeployOperationPreview(String cartName, int operationNo, String sample) throws SQLException {
        updateOperationColumn("PREVIEW", cartName, operationNo, sample);
    }

    private void updateOperationColumn(String column, String cartName, int operationNo, String value) throws SQLException {
        // The column name is pasted into the SQL text rather than bound; the three callers above
        // pass fixed column names.
        executeLocked("UPDATE SD_DEPLOY_OPERATION SET " + column + " = ? WHERE DEPLOY_ID = ? AND OPERATION_NO = ? AND CART_NAME = ?", value,
                _deployId, operationNo, cartName);
    }

    private void executeLocked(String sql, Object... binds) throws SQLException {
        lock();
        try {
            executeUpdate(sql, binds);
        } finally {
            unlock();
        }
    }

    /**
     * Nulls are bound as VARCHAR and every other value through setObject, so an int step number
     * arrives boxed as an Integer; failures in prepare or execute go through failed.
     */
    private void executeUpdate(String sql, Object... binds) throws SQLException {
        try (PreparedStatement stmt = _conn.prepareStatement(sql)) {
            for (int i = 0; i < binds.length; i++) {
                if (binds[i] == null) {
                    stmt.setNull(i + 1, Types.VARCHAR);
                } else {
                    stmt.setObject(i + 1, binds[i]);
                }
            }
            stmt.executeUpdate();
        } catch (SQLException e) {
            throw failed(e);
        }
    }

    private static Timestamp now() {
        // The time comes from the client's clock, not the database's.
        return new Timestamp(System.currentTimeMillis());
    }

    /**
     * @param value true when the caller holds the connection's lock
     */
    public void setConnLocked(boolean value) {
        isConnLocked(value);
    }
}
