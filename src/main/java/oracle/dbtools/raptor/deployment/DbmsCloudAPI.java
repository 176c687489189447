package oracle.dbtools.raptor.deployment;

import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;

import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.db.ConnectionResolver;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.LockManager;
import oracle.dbtools.raptor.utils.ToolLogger;
import oracle.dbtools.util.Logger;

/**
 * The calls of the database's DBMS_CLOUD package, through JDBC: loading objects of cloud
 * storage into tables (COPY_DATA, external tables), putting and deleting objects, and
 * reading the log and bad rows of a load operation.
 */
public class DbmsCloudAPI {

    /** Database directory the log and bad files of a load are in */
    private static final String DIRECTORY = "DATA_PUMP_DIR";
    private static final String NL = "\n";

    private ToolLogger _tLogger;
    protected String _connName;
    protected Connection _conn;
    protected String _connUser;
    private String _schema;
    private String _sqlSpacing = "";
    private boolean _isConnLocked;
    protected ExitCode _exitCode = ExitCode.EXIT_SUCCESS;
    private BigDecimal _lastOperationId;
    /** the table of the COPY_DATA call last built, whose operation {@link #doCopy(String)} reads */
    private String _copyTableName;

    public DbmsCloudAPI(ToolLogger tLogger) {
        _tLogger = tLogger;
    }

    /**
     * Opens the connection: when isConnClone, one for the caller to close (ConnectionResolver
     * hands the shared session behind a wrapper whose close() does nothing), else the shared one.
     */
    public ExitCode startService(String connName, boolean isConnClone) {
        _connName = connName;
        // Reset so that a failure of an earlier session does not carry over.
        _exitCode = ExitCode.EXIT_SUCCESS;
        try {
            _conn = isConnClone ? ConnectionResolver.getUniqueConnection(connName) : ConnectionResolver.getConnection(connName);
            if (_conn == null) {
                // Routes a missing connection through the same catch, which gives EXIT_SEVERE with
                // the connection error message.
                throw new SQLException(connName);
            }
            _connUser = _conn.getMetaData().getUserName();
        } catch (Exception e) {
            Logger.warn(DbmsCloudAPI.class, e);
            return setExitCode(ExitCode.EXIT_SEVERE, DbmsCloudResources.getString("DBMS_CLOUD_CONNECTION_ERROR"), e);
        }
        return _exitCode;
    }

    public ExitCode restartService(boolean isConnClone) {
        return startService(_connName, isConnClone);
    }

    public Connection getConnection() {
        return _conn;
    }

    public String getConnectionUser() {
        return _connUser;
    }

    /*
     * Statement texts
     */

    /**
     * @return the COPY_DATA call as a script for the worksheet
     */
    public String getCopyDataStatement(String tableName, String credential, String fileUri, String schema, String fields, String format) {
        // Script form for the worksheet: the trailing "/" line runs the block. field_list is left
        // out when empty.
        StringBuilder sql = new StringBuilder("BEGIN" + NL + " DBMS_CLOUD.COPY_DATA(" + NL);
        sql.append("    table_name => ").append(literal(tableName)).append("," + NL);
        sql.append("    credential_name => ").append(literal(credential)).append("," + NL);
        sql.append("    file_uri_list => ").append(literal(fileUri)).append("," + NL);
        sql.append("    schema_name => ").append(literal(schema)).append("," + NL);
        if (fields != null && !fields.isEmpty()) {
            sql.append("    field_list => ").append(literal(fields)).append("," + NL);
        }
        // format is inserted as it is, not quoted: the caller passes SQL text for it.
        sql.append("    format => ").append(format).append(NL);
        sql.append(" );" + NL + "END;" + NL + "/" + NL);
        return sql.toString();
    }

    /**
     * @return the COPY_DATA call run by {@link #doCopy(String)}
     */
    public String getCopyDataProcedure(String tableName, String credential, String fileUri, String schema, String fields, String format)
            throws SQLException {
        // doCopy finds the operation through this table name, so this must be called before
        // doCopy.
        _copyTableName = tableName;
        return "{call DBMS_CLOUD.COPY_DATA(" + literal(tableName) + ", " + literal(credential) + ", " + literal(fileUri) + ", "
                + literal(schema) + ", " + literal(fields != null && !fields.isEmpty() ? fields : null) + ", " + format + ")}";
    }

    /**
     * @return the CREATE_EXTERNAL_TABLE call run by {@link #createExternalTable(String)}
     */
    public String getExtCreateTableStatement(String tableName, String credential, String fileUri, String schema, String columns,
            String format) {
        return "{call DBMS_CLOUD.CREATE_EXTERNAL_TABLE(" + literal(qualify(schema, tableName)) + ", " + literal(credential) + ", "
                + literal(fileUri) + ", " + literal(columns) + ", NULL, " + format + ")}";
    }

    /*
     * Calls
     */

    /**
     * Runs a COPY_DATA call.
     * @return the operation id, also when the call fails ({@link #getLastOperationId()})
     */
    public BigDecimal doCopy(String sql) throws SQLException {
        // The newest id before the call is taken first, so only an operation newer than that is
        // reported, not an earlier load into the same table. The second read is in finally so the
        // id is known even when the call fails.
        BigDecimal before = getLastOperation("COPY", _copyTableName, null);
        try {
            execute(sql);
        } finally {
            _lastOperationId = getLastOperation("COPY", _copyTableName, before);
        }
        return _lastOperationId;
    }

    public void createExternalTable(String sql) throws SQLException {
        execute(sql);
    }

    /**
     * Runs a call whose text holds its arguments.
     */
    private void execute(String sql) throws SQLException {
        lock();
        try (CallableStatement cs = _conn.prepareCall(sql)) {
            logSql(sql);
            cs.execute();
        } catch (SQLException e) {
            // failed() logs the error, sets EXIT_ERROR and hands back the same exception.
            throw failed(e);
        } finally {
            unlock();
        }
    }

    /**
     * Validates the rows of an external table, all of them when rowLimit is null.
     * @return the operation id, also when the call fails ({@link #getLastOperationId()})
     */
    public BigDecimal validateExternalTable(String tableName, String schema, BigDecimal rowLimit) throws SQLException {
        BigDecimal before = getLastOperation("VALIDATE", tableName, null);
        try {
            // A null rowLimit is bound as SQL NULL.
            call("{call DBMS_CLOUD.VALIDATE_EXTERNAL_TABLE(?, ?, ?)}", tableName, schema, rowLimit);
        } finally {
            _lastOperationId = getLastOperation("VALIDATE", tableName, before);
        }
        return _lastOperationId;
    }

    public void deleteOperation(BigDecimal operationId) throws SQLException {
        call("{call DBMS_CLOUD.DELETE_OPERATION(?)}", operationId);
    }

    /**
     * Puts the stream's bytes into the object.
     */
    public void putObject(String credential, String objectUri, InputStream contents) throws SQLException {
        lock();
        try (CallableStatement cs = _conn.prepareCall("{call DBMS_CLOUD.PUT_OBJECT(?, ?, ?)}")) {
            // The log shows a placeholder, not the bytes.
            logSql("DBMS_CLOUD.PUT_OBJECT(" + literal(credential) + ", " + literal(objectUri) + ", <contents>)");
            cs.setString(1, credential);
            cs.setString(2, objectUri);
            // The stream is read during execute and is not closed here.
            cs.setBinaryStream(3, contents);
            cs.execute();
        } catch (SQLException e) {
            throw failed(e);
        } finally {
            unlock();
        }
    }

    /**
     * Puts files of the database directory, under their names, into the folder of a location
     * (a folder ending with "/", or an object: its folder).
     * @return the object locations, comma separated
     */
    public String putObject(String credential, String location, ArrayList<String> fileNames, boolean logAdvice) throws SQLException {
        StringBuilder locations = new StringBuilder();
        // Everything up to and including the last '/', e.g. "a/b/c.csv" gives "a/b/". A location
        // without '/' gives "", so objects take the bare file names.
        String bucket = location.substring(0, location.lastIndexOf('/') + 1);
        try {
            for (String fileName : fileNames) {
                // This form reads the file named fileName from the database directory.
                call("{call DBMS_CLOUD.PUT_OBJECT(?, ?, ?, ?)}", credential, bucket + fileName, DIRECTORY, fileName);
                locations.append(locations.length() > 0 ? "," : "").append(bucket).append(fileName);
            }
        } catch (SQLException e) {
            // Logs the directory and all file names so the user can find the files, then rethrows.
            if (logAdvice) {
                log(_sqlSpacing + DIRECTORY + ": " + String.join(", ", fileNames));
            }
            throw e;
        }
        return locations.toString();
    }

    public void deleteObject(String credential, String objectUri) throws SQLException {
        call("{call DBMS_CLOUD.DELETE_OBJECT(?, ?)}", credential, objectUri);
    }

    /**
     * Deletes objects put by {@link #putObject(String, String, ArrayList, boolean)} from the folder of the location.
     */
    public void deleteObject(String credential, String location, ArrayList<String> names) throws SQLException {
        // Same folder rule as putObject, so the object names match the ones put.
        String bucket = location.substring(0, location.lastIndexOf('/') + 1);
        for (String name : names) {
            deleteObject(credential, bucket + name);
        }
    }

    /*
     * Operation results
     */

    public boolean logXTabLog(String xTabLog, ArrayList<String> badFileNames, ArrayList<String> logFileNames) {
        try {
            return logXTabLog(_schema, xTabLog, badFileNames, logFileNames);
        } catch (SQLException e) {
            Logger.warn(DbmsCloudAPI.class, e);
            return false;
        }
    }

    /**
     * Logs the rows of an operation's log table, and adds the log and bad files the rows name
     * ("Log File: name", "Bad File: name"; they are in the database directory).
     * @return true when the log has rows
     */
    public boolean logXTabLog(String schema, String xTabLog, ArrayList<String> badFileNames, ArrayList<String> logFileNames)
            throws SQLException {
        ArrayList<String> records = logRecords(qualify(schema, xTabLog));
        for (String record : records) {
            // A null record is treated as an empty line.
            String r = record == null ? "" : record.trim();
            if (r.startsWith("Log File:")) {
                // "Log File:" and "Bad File:" are both 9 characters, so substring(9) starts just
                // after the colon.
                logFileNames.add(r.substring(9).trim());
            } else if (r.startsWith("Bad File:")) {
                badFileNames.add(r.substring(9).trim());
            }
        }
        // True for any rows, whether or not they named a file.
        return !records.isEmpty();
    }

    /**
     * Logs the rows of an operation's bad table.
     * @return true when there are bad rows
     */
    public boolean logXTabBad(String xTabBad) {
        try {
            return !logRecords(qualify(_schema, xTabBad)).isEmpty();
        } catch (SQLException e) {
            Logger.warn(DbmsCloudAPI.class, e);
            return false;
        }
    }

    public String getCountCloudTab(String tableName) throws SQLException {
        lock();
        try (Statement stmt = _conn.createStatement(); ResultSet rs = stmt.executeQuery("SELECT COUNT(*) FROM " + qualify(_schema, tableName))) {
            // COUNT(*) always returns exactly one row.
            rs.next();
            return rs.getString(1);
        } finally {
            unlock();
        }
    }

    public boolean isDataRows(String tableName) {
        lock();
        try (Statement stmt = _conn.createStatement();
                ResultSet rs = stmt.executeQuery("SELECT 1 FROM " + qualify(_schema, tableName) + " WHERE ROWNUM < 2")) {
            return rs.next();
        } catch (SQLException e) {
            Logger.warn(DbmsCloudAPI.class, e);
            return false;
        } finally {
            unlock();
        }
    }

    /**
     * Drops an external or staging table.
     * @return true when dropped
     */
    public boolean dropTable(String tableName, String type, boolean log) {
        String sql = "DROP TABLE " + qualify(_schema, tableName);
        lock();
        try (Statement stmt = _conn.createStatement()) {
            if (log) {
                logSql(sql);
            }
            stmt.execute(sql);
            return true;
        } catch (SQLException e) {
            Logger.warn(DbmsCloudAPI.class, e);
            if (log) {
                log(_sqlSpacing + e.getLocalizedMessage());
            }
            return false;
        } finally {
            unlock();
        }
    }

    /*
     * Helpers
     */

    /**
     * Logs the records of a log or bad table.
     * @return the records
     */
    private ArrayList<String> logRecords(String table) throws SQLException {
        ArrayList<String> records = new ArrayList<String>();
        lock();
        // Each record is logged as it is read and also returned.
        try (Statement stmt = _conn.createStatement(); ResultSet rs = stmt.executeQuery("SELECT RECORD FROM " + table)) {
            while (rs.next()) {
                records.add(rs.getString(1));
                log(_sqlSpacing + rs.getString(1));
            }
        } finally {
            unlock();
        }
        return records;
    }

    private void call(String sql, Object... binds) throws SQLException {
        lock();
        try (CallableStatement cs = _conn.prepareCall(sql)) {
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < binds.length; i++) {
                // Strings are logged as quoted literals, other values as String.valueOf, so null
                // is logged as "null".
                text.append(i > 0 ? ", " : "").append(binds[i] instanceof String ? literal((String) binds[i]) : String.valueOf(binds[i]));
                if (binds[i] == null) {
                    // setObject cannot tell the type of a null, so nulls are bound as VARCHAR
                    // nulls.
                    cs.setNull(i + 1, Types.VARCHAR);
                } else {
                    cs.setObject(i + 1, binds[i]);
                }
            }
            // The logged name is the text between "call " and the first '(': "{call
            // DBMS_CLOUD.DELETE_OPERATION(?)}" logs "DBMS_CLOUD.DELETE_OPERATION(...)" with the
            // bound values.
            logSql(sql.substring(sql.indexOf("call ") + 5, sql.indexOf('(')) + "(" + text + ")");
            cs.execute();
        } catch (SQLException e) {
            throw failed(e);
        } finally {
            unlock();
        }
    }

    /**
     * @return the id of the user's last load operation of the type into the table (a name as
     * the calls take it, maybe qualified or quoted) newer than the operation after, or null
     */
    private BigDecimal getLastOperation(String type, String tableName, BigDecimal after) {
        // A name ending in a quote yields the text between its last two quotes, with case kept:
        // "S"."My Tab" gives My Tab. Otherwise the part after the last '.' is upper-cased: s.tab
        // gives TAB. The search for the opening quote starts before the closing one.
        String name = tableName.endsWith("\"") ? tableName.substring(tableName.lastIndexOf('"', tableName.length() - 2) + 1, tableName.length() - 1)
                : tableName.substring(tableName.lastIndexOf('.') + 1).toUpperCase();
        lock();
        try (PreparedStatement stmt = _conn.prepareStatement("SELECT MAX(ID) FROM USER_LOAD_OPERATIONS WHERE TYPE = ? AND TABLE_NAME = ? AND ID > ?")) {
            stmt.setString(1, type);
            stmt.setString(2, name);
            // With no earlier id, every operation with an ID above -1 counts.
            stmt.setBigDecimal(3, after == null ? BigDecimal.ONE.negate() : after);
            try (ResultSet rs = stmt.executeQuery()) {
                // MAX over no rows still gives one row, holding NULL, so the result is null when
                // there is no newer operation.
                return rs.next() ? rs.getBigDecimal(1) : null;
            }
        } catch (SQLException e) {
            Logger.warn(DbmsCloudAPI.class, e);
            // Returns null instead of throwing. This runs in doCopy's finally, where a throw would
            // replace the call's own exception.
            return null;
        } finally {
            unlock();
        }
    }

    private static String literal(String value) {
        // Doubles embedded quotes: it's becomes 'it''s'. Null becomes the bare keyword NULL.
        return value == null ? "NULL" : "'" + value.replace("'", "''") + "'";
    }

    private static String qualify(String schema, String tableName) {
        // A name containing '.' is taken as already qualified. The schema is double-quoted so its
        // case is kept; the table name goes in as it is.
        if (schema == null || schema.isEmpty() || tableName.contains(".")) {
            return tableName;
        }
        return DBUtil.addDoubleQuote(schema) + "." + tableName;
    }

    protected SQLException failed(SQLException e) {
        Logger.warn(DbmsCloudAPI.class, e);
        log(_sqlSpacing + e.getLocalizedMessage());
        setExitCode(ExitCode.EXIT_ERROR, e.getLocalizedMessage(), e);
        return e;
    }

    private ExitCode setExitCode(ExitCode exitCode, String shortMessage, Exception e) {
        _exitCode = exitCode;
        _exitCode.setShortMessage(shortMessage);
        // Falls back to toString() when the exception has no localized message.
        _exitCode.setMessage(e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString());
        return _exitCode;
    }

    protected void lock() {
        // Skipped when the caller says it already holds the connection's lock, so this object
        // never locks or unlocks on the caller's behalf.
        if (!_isConnLocked) {
            LockManager.lock(_conn);
        }
    }

    protected void unlock() {
        if (!_isConnLocked) {
            LockManager.unlock(_conn);
        }
    }

    private void logSql(String sql) {
        log(_sqlSpacing + sql);
    }

    protected void log(String msg) {
        if (_tLogger != null) {
            _tLogger.log(msg);
        }
    }

    /**
     * @param spacing indentation of the SQL written to the log
     */
    public void setSqlSpacing(String spacing) {
        _sqlSpacing = spacing;
    }

    /**
     * @param schema the schema the tables are in
     */
    public void setSchema(String schema) {
        _schema = schema;
    }

    /**
     * @param value true when the caller holds the connection's lock
     */
    public void isConnLocked(boolean value) {
        _isConnLocked = value;
    }

    public void setTLogger(ToolLogger tLogger) {
        _tLogger = tLogger;
    }

    public ExitCode getExitCode() {
        return _exitCode;
    }

    public BigDecimal getLastOperationId() {
        return _lastOperationId;
    }
}
