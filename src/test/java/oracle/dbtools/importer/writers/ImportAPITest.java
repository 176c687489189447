/*
 * Runs ImportAPI imports from object storage into tables through DBMS_CLOUD, using an in-memory H2
 * database and objects kept as files under the temporary folder. The store/ns/bkt folder matches
 * the n/ns/b/bkt part of the object URLs. Each test builds import-wizard properties with props and
 * runs start, then process; run does both and checks start. Results are checked in the target
 * table through rows and in the import log through log. All tests share one connection and the
 * tables created once in setUp, so each test loads a table name no other test loads.
 */
package oracle.dbtools.importer.writers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fasterxml.jackson.jr.ob.JSON;

import oracle.dbtools.cmdline.ExportToolRunModeCL;
import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.common.utils.DBURLUtil;
import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.data.model.Column;
import oracle.dbtools.data.model.GenericTable;
import oracle.dbtools.data.model.LoadField;
import oracle.dbtools.data.model.LoadFile;
import oracle.dbtools.datatools.BaseDataFormat;
import oracle.dbtools.db.ConnectionResolver;
import oracle.dbtools.db.LockManager;
import oracle.dbtools.importer.ImportResources;
import oracle.dbtools.importer.core.ImportDataFormat;
import oracle.dbtools.importer.core.ImportKeys;
import oracle.dbtools.importer.core.ImportProperties;
import oracle.dbtools.raptor.deployment.DbmsCloudAPI;
import oracle.dbtools.standin.StandInDatabase;

/** A file of cloud storage imported into a table with DBMS_CLOUD through ImportAPI. */
class ImportAPITest {
	/**
	 * The name the connection is registered under; props and the DbmsCloudAPI tests find the
	 * connection by it.
	 */
	private static final String CONN = "importapitest";
	/**
	 * Namespace ns and bucket bkt, the same as the store/ns/bkt folder that setUp fills.
	 */
	private static final String OBJECTS = "https://objectstorage.example.com/n/ns/b/bkt/o/";
	@TempDir
	static Path dir;
	private static Connection conn;

	@BeforeAll
	static void setUp() throws Exception {
		// Both properties are set before the database is opened and any object is read, and
		// tearDown clears them so they do not reach later tests in the same JVM.
		System.setProperty("objectstore.dir", dir.resolve("store").toString());
		System.setProperty("standin.directories", dir.resolve("dirs").toString());
		// User HR is also the schema that props puts in every DBOBJECT URL.
		conn = StandInDatabase.connect("jdbc:h2:mem:importapitest", "HR", "");
		// Registered as "Oracle", which theClonedSessionIsTheRegisteredOne checks on the session
		// DbmsCloudAPI works with.
		ConnectionResolver.register(CONN, conn, "Oracle", null);
		Path bucket = Files.createDirectories(dir.resolve("store/ns/bkt"));
		// emp.csv has an enclosed name holding a comma, bad.csv has the row x,Bad whose ID is no
		// number, and note.csv carries an extra NOTE field between ID and NAME.
		Files.writeString(bucket.resolve("emp.csv"), "ID,NAME\n1,\"Smith, J\"\n2,Jones\n");
		Files.writeString(bucket.resolve("bad.csv"), "ID,NAME\n1,Ann\nx,Bad\n3,Cy\n");
		Files.writeString(bucket.resolve("note.csv"), "ID,NOTE,NAME\n1,n1,Ann\n2,n2,Bo\n");
		try (Statement st = conn.createStatement()) {
			// Target tables for the tests that load an existing table; every other test names a
			// table that does not exist yet.
			st.execute("CREATE TABLE T_OLD (ID NUMBER, NAME VARCHAR2(20))");
			st.execute("CREATE TABLE T_TEST (ID NUMBER, NAME VARCHAR2(20))");
			st.execute("CREATE TABLE T_COPY (ID NUMBER, NAME VARCHAR2(20))");
			st.execute("CREATE TABLE T_MORE (ID NUMBER, NAME VARCHAR2(20))");
		}
	}

	@AfterAll
	static void tearDown() throws Exception {
		System.clearProperty("objectstore.dir");
		System.clearProperty("standin.directories");
		conn.close();
	}

	@Test
	void copyDataCreatesAndFillsNewTable() throws Exception {
		// The table does not exist, so props defines it in memory as ID NUMBER, NAME VARCHAR2(30).
		ImportProperties p = props("EMP", "emp.csv", false, 5);
		ImportAPI api = new ImportAPI(p, new ExportToolRunModeCL());
		assertEquals(ExitCode.EXIT_SUCCESS, api.start(true));
		api.process();
		assertEquals(ExitCode.EXIT_SUCCESS, api.getModel().getExitCode());
		// "Smith, J" coming back whole shows that the enclosure was passed on to the copy.
		assertEquals(List.of("1|Smith, J", "2|Jones"), rows("SELECT ID || '|' || NAME FROM EMP ORDER BY ID"));
		assertEquals(ImportResources.getString("TASK_SUCCEEDED_AND_COMMITTED"), api.getService().getStatusMsg());
		assertTrue(log(p).contains("Rows loaded: 2"), log(p));
	}

	@Test
	void theClonedSessionIsTheRegisteredOne() throws Exception {
		DbmsCloudAPI cloud = new DbmsCloudAPI(null);
		// Starting the service by name must give back a session that is still seen as Oracle and
		// still maps to CONN.
		assertEquals(ExitCode.EXIT_SUCCESS, cloud.startService(CONN, true));
		assertTrue(ConnectionResolver.isOracle(cloud.getConnection()));
		assertEquals(CONN, ConnectionResolver.getConnectionName(cloud.getConnection()));
	}

	@Test
	void badRowsAreLoggedCopiedAndReported() throws Exception {
		ImportProperties p = props("T_OLD", "bad.csv", true, 5);
		ImportAPI api = run(p);
		// The row x,Bad is rejected while the rows around it load.
		assertEquals(List.of("1|Ann", "3|Cy"), rows("SELECT ID || '|' || NAME FROM T_OLD ORDER BY ID"));
		String log = log(p);
		assertTrue(log.contains("Rows rejected: 1") && log.contains("\nx,Bad\n"), log);
		// The copied bad and log files are named COPY$<operation id>_1 in the bucket, so the id is
		// read from the service.
		String id = ((ImportGenDbmsCloud) api.getService()).getOperationId().toString();
		assertTrue(Files.exists(dir.resolve("store/ns/bkt/COPY$" + id + "_1.bad")));
		assertTrue(Files.exists(dir.resolve("store/ns/bkt/COPY$" + id + "_1.log")));
		// A rejected row turns the end status into the warning message, though the loaded rows are
		// committed.
		assertTrue(api.getService().getStatusMsg().startsWith(ImportResources.getString("TASK_WARNING_AND_COMMITTED")));
	}

	@Test
	void externalTableIsCreatedAndValidated() throws Exception {
		ImportAPI api = run(props("EMP_XT", "emp.csv", false, 2));
		assertEquals(List.of("1|Smith, J", "2|Jones"), rows("SELECT ID || '|' || NAME FROM EMP_XT ORDER BY ID"));
		// Besides loading, a VALIDATE operation for the table is recorded with status COMPLETED.
		assertEquals(List.of("VALIDATE|COMPLETED"), rows("SELECT TYPE || '|' || STATUS FROM USER_LOAD_OPERATIONS WHERE TABLE_NAME = 'EMP_XT'"));
		assertEquals(ImportResources.getString("TASK_SUCCEEDED_AND_COMMITTED"), api.getService().getStatusMsg());
	}

	@Test
	void worksheetGetsTheScriptAndNothingChanges() throws Exception {
		ImportProperties p = props("EMP_WS", "emp.csv", false, 5);
		// With SEND_TO_WORKSHEET the script goes to the log stream; the final count of 0 shows the
		// table was never created.
		p.put(ImportKeys.SEND_TO_WORKSHEET, true);
		ImportAPI api = run(p);
		assertFalse(api.getModel().isCancel());
		String script = log(p);
		// The column list comes from props, so NAME is VARCHAR2(30).
		assertTrue(script.startsWith("SET DEFINE OFF\nCREATE TABLE EMP_WS\n(\n   ID NUMBER,\n   NAME VARCHAR2(30)\n);\n"), script);
		assertTrue(script.contains("BEGIN\n DBMS_CLOUD.COPY_DATA(\n    table_name => 'EMP_WS',\n    credential_name => 'CRED',\n    file_uri_list => '"
				+ OBJECTS + "emp.csv',\n    schema_name => 'HR',\n    format => json_object('delimiter' value ','"), script);
		assertTrue(script.contains(")\n );\nEND;\n/\n"), script);
		assertEquals(List.of("0"), rows("SELECT COUNT(*) FROM ALL_TABLES WHERE TABLE_NAME = 'EMP_WS'"));
	}

	@Test
	void formatJsonCarriesTheOptions() throws Exception {
		ImportProperties p = props("T_OLD", "emp.csv", true, 5);
		((ImportDataFormat) p.get(ImportKeys.IMPORT_DATA_FORMAT)).setDelimiter("\t");
		p.put(ImportKeys.DATE_MASK_DATE, "YYYY-MM-DD");
		p.put(ImportKeys.USE_REJECT_LIMIT, true);
		p.put(ImportKeys.REJECT_LIMIT, 5);
		p.put(ImportKeys.TRIM, 3);
		p.put(ImportKeys.CONVERSION_ERRORS, 0);
		ImportAPI api = new ImportAPI(p, new ExportToolRunModeCL());
		api.start();
		// The expected string pairs each setting with its option: header gives skipheaders 1,
		// USE_REJECT_LIMIT with 5 gives rejectlimit 5, TRIM 3 gives lrtrim, and CONVERSION_ERRORS
		// 0 gives store_null.
		String format = ((ImportGenDbmsCloud) api.getService()).getFormat();
		// the stand-in reports 19c: escapes are single (an 18c+ DBMS_CLOUD reads \t, \n)
		assertEquals("json_object('delimiter' value '\\t', 'recorddelimiter' value '''\\n''', 'skipheaders' value '1', 'dateformat' value 'YYYY-MM-DD',"
				+ " 'quote' value '\\\"', 'rejectlimit' value '5', 'trimspaces' value 'lrtrim', 'ignoreblanklines' value 'false',"
				+ " 'conversionerrors' value 'store_null')", format);
		// Selecting the expression from DUAL checks that it is valid SQL and yields JSON whose
		// values keep the backslash escapes as text.
		Map<String, Object> json = JSON.std.mapFrom(rows("SELECT " + format + " FROM DUAL").get(0));
		assertEquals("\\t", json.get("delimiter"));
		assertEquals("'\\n'", json.get("recorddelimiter"));
		assertEquals("5", json.get("rejectlimit"));
	}

	@Test
	void testValidatesASampleAndCleansUp() throws Exception {
		ImportProperties p = props("T_TEST", "bad.csv", true, 5);
		ImportAPI api = new ImportAPI(p, new ExportToolRunModeCL());
		api.start();
		ImportGenDbmsCloud tester = (ImportGenDbmsCloud) api.getService();
		// test validates bad.csv without loading T_TEST: the result has data, log and bad rows,
		// and its log shows the rejected x,Bad line.
		assertTrue(tester.test(new BigDecimal(10)));
		assertTrue(tester.isDataRows() && tester.isLogRows() && tester.isBadRows());
		assertTrue(tester.getLogFromTest().toString().contains("\nx,Bad\n"));
		// cleanUpTest must drop the staging table, the VALIDATE$<id>_BAD table and the operation's
		// row, as the query then checks, and T_TEST stays empty.
		tester.cleanUpTest();
		assertEquals(List.of("0", "0"), rows("SELECT COUNT(*) FROM ALL_TABLES WHERE TABLE_NAME IN ('T_TEST_STAGE', 'VALIDATE$"
				+ tester.getOperationId() + "_BAD') UNION ALL SELECT COUNT(*) FROM USER_LOAD_OPERATIONS WHERE ID = " + tester.getOperationId()));
		assertEquals(List.of("0"), rows("SELECT COUNT(*) FROM T_TEST"));
	}

	@Test
	void failedCopyGivesItsOwnOperationOrNone() throws Exception {
		DbmsCloudAPI cloud = new DbmsCloudAPI(null);
		cloud.startService(CONN, false);
		String format = "json_object('skipheaders' value '1', 'quote' value '\"')";
		// A good copy runs first, so the failure that follows must record an operation of its own.
		cloud.doCopy(cloud.getCopyDataProcedure("T_COPY", "CRED", OBJECTS + "emp.csv", "HR", null, format));
		assertThrows(SQLException.class, () -> cloud.doCopy(cloud.getCopyDataProcedure("NOSUCH", "CRED", OBJECTS + "emp.csv", "HR", null, format)));
		// The copy into a missing table throws, yet getLastOperationId names its operation,
		// recorded as NOSUCH FAILED.
		assertEquals(List.of("NOSUCH FAILED"), rows("SELECT TABLE_NAME || ' ' || STATUS FROM USER_LOAD_OPERATIONS WHERE ID = " + cloud.getLastOperationId()));
		// a call that fails before its operation is recorded has none
		assertThrows(SQLException.class, () -> cloud.doCopy(cloud.getCopyDataProcedure("T_COPY", "CRED", OBJECTS + "emp.csv", "HR", null, "'{'")));
		assertNull(cloud.getLastOperationId());
	}

	@Test
	void existingTableTakesAFileWithAFieldMore() throws Exception {
		// a file field that no column takes, before the last column's field
		ImportProperties p = props("T_MORE", "note.csv", true, 5);
		LoadField note = new LoadField();
		note.setName("NOTE");
		((LoadFile) p.get(ImportKeys.LOAD_FILE)).getFields().add(1, note);
		run(p);
		// NOTE is not loaded, and NAME still receives the third field.
		assertEquals(List.of("1|Ann", "2|Bo"), rows("SELECT ID || '|' || NAME FROM T_MORE ORDER BY ID"));
	}

	@Test
	void failedCommitFailsTheImportAndRollsItBack() throws Exception {
		List<PreparedStatement> prepared = new ArrayList<PreparedStatement>();
		// Every call but commit goes through to the shared connection; commit throws. An
		// InvocationTargetException is unwrapped so callers see the original SQLException.
		// Statements prepared for CREATE TABLE are kept so that their closing can be checked.
		Connection failing = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Connection.class }, (proxy, m, args) -> {
			if (m.getName().equals("commit")) {
				throw new SQLException("ORA-02091: transaction rolled back");
			}
			try {
				Object o = m.invoke(conn, args);
				if (m.getName().equals("prepareStatement") && ((String) args[0]).startsWith("CREATE TABLE")) {
					prepared.add((PreparedStatement) o);
				}
				return o;
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		});
		ConnectionResolver.register("failing", failing, "Oracle", null);
		ImportProperties p = props("EMP_NC", "emp.csv", false, 5);
		// Only DBOBJECT is switched to "failing"; CONNECTION_NAME still holds CONN.
		p.put(ImportKeys.DBOBJECT, new BasicDBObject(DBURLUtil.getURL("sqldev.nav", "failing", null, "HR", "TABLE", "EMP_NC")));
		ImportAPI api = new ImportAPI(p, new ExportToolRunModeCL());
		api.start();
		// The failed commit makes process return EXIT_ERROR, EMP_NC must not exist afterwards, and
		// the CREATE TABLE statement must be closed.
		assertEquals(ExitCode.EXIT_ERROR, api.process());
		assertEquals(List.of("0"), rows("SELECT COUNT(*) FROM ALL_TABLES WHERE TABLE_NAME = 'EMP_NC'"));
		assertTrue(prepared.get(0).isClosed());
	}

	@Test
	void cancelledImportIsRolledBack() throws Exception {
		ImportProperties p = props("EMP_CX", "emp.csv", false, 5);
		// An array lets the anonymous stream reach the ImportAPI, which is created after the
		// stream.
		ImportAPI[] api = new ImportAPI[1];
		p.put(ImportKeys.IMPORT_WRITE_STREAM, new ImportWriteStream("EMP_CX", "UTF-8", dir.toString(), ".log") {
			@Override
			public void println(String toPrint) throws IOException {
				super.println(toPrint);
				// The cancel is requested once the CREATE TABLE line is printed, in the middle of
				// the run; the table must not exist afterwards.
				if (toPrint.startsWith("CREATE TABLE")) {
					api[0].getModel().requestCancel(); // the user cancels the task
				}
			}
		});
		api[0] = new ImportAPI(p, new ExportToolRunModeCL());
		api[0].start();
		api[0].process();
		assertEquals(List.of("0"), rows("SELECT COUNT(*) FROM ALL_TABLES WHERE TABLE_NAME = 'EMP_CX'"));
	}

	@Test
	void helpersGiveTheCallerTheSchemaTheAutoCommitAndUnixLines() throws Exception {
		ImportProperties p = props("T_OLD", "emp.csv", true, 5);
		p.put(ImportKeys.OBJECT_SCHEMA, "TGT");
		// OBJECT_SCHEMA overrides the HR schema of the DBOBJECT URL.
		assertEquals("TGT", ImportGenHelper.getSchema(p));
		assertEquals("a\nb\n", new ImportGenModel(p).nix("a\r\nb\n"));
		boolean[] autoCommit = { false };
		ExitCode[] exitCode = { ExitCode.EXIT_SUCCESS };
		// The lock stores the earlier auto-commit value (true here) in autoCommit[0] and turns
		// auto-commit off on the connection.
		assertTrue(ImportGenHelper.lockConnectionForImport(conn, autoCommit, exitCode));
		assertTrue(autoCommit[0] && !conn.getAutoCommit());
		// Auto-commit is restored and the lock released, so later tests get the connection as
		// before.
		conn.setAutoCommit(autoCommit[0]);
		LockManager.unlock(conn);
		Connection closed = DriverManager.getConnection("jdbc:h2:mem:");
		closed.close();
		// A closed connection cannot be locked: the call returns false and sets EXIT_SEVERE.
		assertFalse(ImportGenHelper.lockConnectionForImport(closed, autoCommit, exitCode));
		assertEquals(ExitCode.EXIT_SEVERE, exitCode[0]);
	}

	/** The import wizard's properties for a CSV object (header, comma, double quotes): ID NUMBER, NAME VARCHAR2(30). */
	private static ImportProperties props(String table, String object, boolean isExisting, int method) throws Exception {
		// An existing table's columns are read from the database for schema HR; a new one is
		// defined here as ID NUMBER, NAME VARCHAR2(30).
		GenericTable genTable = isExisting ? new GenericTable(conn, "HR", table, true) : new GenericTable();
		if (!isExisting) {
			genTable.setTableName(table);
			genTable.addColumn(column("ID", "NUMBER", 0));
			genTable.addColumn(column("NAME", "VARCHAR2", 30));
		}
		LoadFile file = new LoadFile(OBJECTS + object);
		// Each column gets a file field of the same name, in column order, with source column ids
		// counted from 1.
		int i = 1;
		for (Column c : genTable.getColumns()) {
			c.setSourceColumnName(c.getName());
			c.setSourceColID(i++);
			LoadField f = new LoadField();
			f.setName(c.getName());
			f.setColumn(c);
			file.addField(f);
		}
		ImportDataFormat format = new ImportDataFormat(BaseDataFormat.IMPORT_WIZARD, BaseDataFormat.CSV);
		format.isHeader(true);
		format.setDelimiter(",");
		format.setEnclosureLeft("\"");
		format.setEnclosureRight("\"");
		ImportProperties p = new ImportProperties();
		p.put(ImportKeys.CONNECTION_NAME, CONN);
		p.put(ImportKeys.DBOBJECT, new BasicDBObject(DBURLUtil.getURL("sqldev.nav", CONN, null, "HR", "TABLE", table)));
		p.put(ImportKeys.TABLE, genTable);
		p.put(ImportKeys.TABLE_NAME, table);
		p.put(ImportKeys.SELECTED_COLUMNS, genTable.getColumns());
		p.put(ImportKeys.LOAD_FILE, file);
		p.put(ImportKeys.IMPORT_DATA_FORMAT, format);
		p.put(ImportKeys.LOCALE, Locale.US);
		p.put(ImportKeys.IS_EXISTING_TABLE, isExisting);
		p.put(ImportKeys.LOAD_METHOD, method);
		p.put(ImportKeys.IS_SOURCE_OSS, true);
		p.put(ImportKeys.OSS_PATH, OBJECTS + object);
		p.put(ImportKeys.OSS_CREDENTIAL, "CRED");
		// The staging table is <table>_STAGE, which testValidatesASampleAndCleansUp expects
		// dropped.
		p.put(ImportKeys.STAGING_TABLE_NAME, table + "_STAGE");
		p.put(ImportKeys.USE_VALIDATE, true);
		p.put(ImportKeys.IS_COPY_LOG, true);
		p.put(ImportKeys.IS_COPY_BAD, true);
		p.put(ImportKeys.IS_BATCH, true);
		// The stream writes <table>.log in the temporary folder, and log reads it back.
		p.put(ImportKeys.IMPORT_WRITE_STREAM, new ImportWriteStream(table, "UTF-8", dir.toString(), ".log"));
		return p;
	}

	private static Column column(String name, String type, int precision) {
		Column c = new Column();
		c.setName(name);
		c.setType(type);
		c.setPrecision(precision);
		c.setNullable(true);
		return c;
	}

	/**
	 * Only start is checked here; the exit code of process is left to each test.
	 */
	private static ImportAPI run(ImportProperties p) {
		ImportAPI api = new ImportAPI(p, new ExportToolRunModeCL());
		assertEquals(ExitCode.EXIT_SUCCESS, api.start());
		api.process();
		return api;
	}

	private static String log(ImportProperties p) throws Exception {
		// Carriage returns are removed, so the assertions can use "\n" on any platform.
		return Files.readString(Path.of(((ImportWriteStream) p.get(ImportKeys.IMPORT_WRITE_STREAM)).getLogName())).replace("\r", "");
	}

	/**
	 * Collects the first column of every row as a string, in the order the query returns them.
	 */
	private static List<String> rows(String sql) throws Exception {
		List<String> rows = new ArrayList<String>();
		try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			while (rs.next()) {
				rows.add(rs.getString(1));
			}
		}
		return rows;
	}
}
