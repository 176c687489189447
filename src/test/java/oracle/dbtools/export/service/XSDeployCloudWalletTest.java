/*
 * Runs the cart deploy through DBMS_CLOUD end to end against an in-memory H2 connection. setUp
 * creates DEPT and EMP in SRC and the target schemas TGT and TGT2. Each test then either builds a
 * cart zip with ExportAPI through deploy, or writes one by hand through deployZip, and runs it
 * with DeployPdbAPI. Results are checked in the zip entries, the target tables and the log tables
 * sd_deploy, sd_deploy_operation and user_load_operations, read through the one static connection
 * by query and operations. The system properties and connection set up in setUp serve every test
 * and are released in tearDown.
 */
package oracle.dbtools.export.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fasterxml.jackson.jr.ob.JSON;

import oracle.dbtools.cmdline.ExportToolRunModeCL;
import oracle.dbtools.common.ddl.DDLFormat;
import oracle.dbtools.common.ddl.DDLTypes;
import oracle.dbtools.common.ddl.TargetFormat;
import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.common.utils.DBURLUtil;
import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.datatools.BaseDataFormat;
import oracle.dbtools.db.ConnectionResolver;
import oracle.dbtools.extract.DeployPdbAPI;
import oracle.dbtools.extract.models.ExtractDataFormat;
import oracle.dbtools.extract.models.ExtractListModel;
import oracle.dbtools.raptor.deployment.DbmsCloudResources;
import oracle.dbtools.raptor.utils.IToolRunMode;
import oracle.dbtools.raptor.utils.ToolLogger;
import oracle.dbtools.standin.StandInDatabase;

/** A cart of two tables, built and deployed into another schema through DBMS_CLOUD */
public class XSDeployCloudWalletTest {

	/**
	 * Name under which the H2 connection is registered; both the source table URLs and the
	 * destination in parms use it, so export and deploy run against the same database.
	 */
	private static final String CONN = "xsdeploy";
	/**
	 * Cloud staging location for the carts; the first test expects the object store folder
	 * objectstore/ns/cart, which matches the ns and cart segments of this URI.
	 */
	private static final String BUCKET = "https://objectstorage.local/n/ns/b/cart/o/";

	/**
	 * Static so that setUp and every test share one folder for the zips, the object store root and
	 * the directory root.
	 */
	@TempDir
	static Path _dir;
	/**
	 * Shared by setUp, tearDown, the helpers and the deploys, so every test sees the tables and
	 * log rows the others leave behind.
	 */
	private static Connection _conn;

	@BeforeAll
	static void setUp() throws SQLException {
		// The object store and directory roots are placed under the temp folder before the
		// connection opens, so uploaded data and log files land there.
		System.setProperty("objectstore.dir", _dir.resolve("objectstore").toString());
		System.setProperty("standin.directories", _dir.resolve("directories").toString());
		// Connects as SRC, so the unqualified tables below are created in SRC, the schema the
		// export reads from.
		_conn = StandInDatabase.connect("jdbc:h2:mem:xsdeploy", "SRC", "");
		// Registering under CONN as an Oracle connection lets the sqldev.nav URLs and the
		// destination connection name resolve to this connection.
		ConnectionResolver.register(CONN, _conn, "Oracle", null);
		sql("create table dept (deptno number(2) primary key, dname varchar2(14))");
		sql("insert into dept values (10, 'ACCOUNTING'), (20, 'RESEARCH')");
		sql("create table emp (empno number(4) primary key, ename varchar2(10), hiredate date, sal number(7,2), deptno number(2))");
		// SMITH and CLARK have five letters and KING four; only KING fits the VARCHAR2(4) ENAME of
		// tgt2.emp, which the partial-load test relies on.
		sql("insert into emp values (7369, 'SMITH', DATE '1980-12-17', 800, 20), (7782, 'CLARK', DATE '1981-06-09', 2450.5, 10),"
				+ " (7839, 'KING', DATE '1981-11-17', 5000, 10)");
		sql("create schema tgt");
		sql("create schema tgt2");
		// EMP already exists in TGT2 with a narrower ENAME, so its create script fails and two of
		// the three rows are rejected on load.
		sql("create table tgt2.emp (empno number(4), ename varchar2(4), hiredate date, sal number(7,2), deptno number(2))");
	}

	@AfterAll
	static void tearDown() throws SQLException {
		// Cleared so the properties do not leak into later test classes in the same JVM.
		System.clearProperty("objectstore.dir");
		System.clearProperty("standin.directories");
		_conn.close();
	}

	@Test
	void deploysCartIntoEmptySchema() throws Exception {
		Path zip = _dir.resolve("cart.zip");
		assertEquals(ExitCode.EXIT_SUCCESS, deploy(zip, "TGT"));

		try (ZipFile zf = new ZipFile(zip.toFile())) {
			// The manifest lists the DDL scripts before the loader control files, and within each
			// kind DEPT before EMP, the order the tables are given in deploy.
			assertEquals("SQL DEPT.sql\nSQL EMP.sql\nLDR DEPT_DATA_TABLE.ctl\nLDR EMP_DATA_TABLE.ctl\n", entry(zf, "deploy.sqldev"));
			assertTrue(entry(zf, "EMP.sql").contains("CREATE TABLE \"EMP\""));
			assertEquals("10,\"ACCOUNTING\"\n20,\"RESEARCH\"\n", entry(zf, "DEPT_DATA_TABLE.csv"));
			// Each control file is a JSON object whose keys are the DeployPdbAPI constants.
			Map<String, Object> ctl = JSON.std.mapFrom(entry(zf, "EMP_DATA_TABLE.ctl"));
			assertEquals("EMP_DATA_TABLE.csv", ctl.get(DeployPdbAPI.DATA_FILE_NAME));
			assertEquals("TGT", ctl.get(DeployPdbAPI.TARGET_SCHEMA));
			assertEquals("true", ctl.get(DeployPdbAPI.ACTION_COPY_DATA));
		}
		for (String t : new String[] { "dept", "emp" }) {
			// Two MINUS queries, one in each direction; "0 0" means the target table holds exactly
			// the source rows.
			assertEquals("0 0", query("select (select count(*) from (select * from src." + t + " minus select * from tgt." + t + ")) || ' ' ||"
					+ " (select count(*) from (select * from tgt." + t + " minus select * from src." + t + ")) from dual").get(0));
		}
		// One sd_deploy row for the cart, whose zip_size must equal the size of the zip on disk.
		assertEquals(List.of("Success TGT " + Files.size(zip)), query("select status || ' ' || schema_name || ' ' || zip_size from sd_deploy where cart_name = 'cart.zip'"));
		// Operation 1 is the build, then one per manifest line in manifest order; only the load
		// steps carry an object type and name.
		assertEquals(List.of("1 BUILD cart.zip Success", "2 SQL DEPT.sql Success", "3 SQL EMP.sql Success",
				"4 LDR DEPT_DATA_TABLE.ctl Success TABLE DEPT", "5 LDR EMP_DATA_TABLE.ctl Success TABLE EMP"), operations("cart.zip"));
		// each copy step records its own operation
		assertEquals(List.of("DEPT", "EMP"), query("select o.object_name from sd_deploy_operation o join user_load_operations l on l.id = o.operation_id"
				+ " and l.table_name = o.object_name where o.cart_name = 'cart.zip' order by 1"));
		// the data went through the bucket, and was dropped from it after the copy
		for (String uri : query("select file_uri_list from user_load_operations where owner_name = 'TGT'")) {
			// Each recorded load read its file from the staging bucket rather than from the local
			// zip.
			assertTrue(uri.startsWith(BUCKET), uri);
		}
		try (var files = Files.list(_dir.resolve("objectstore/ns/cart"))) {
			// The copy removes each uploaded data file, so the bucket folder ends empty.
			assertEquals(0, files.count());
		}
	}

	@Test
	void rowsThatDoNotFitAreLoggedAndPreviewed() throws Exception {
		// The exit code is an error because EMP.sql fails on the existing table, even though the
		// load runs afterwards.
		assertEquals(ExitCode.EXIT_ERROR, deploy(_dir.resolve("cart2.zip"), "TGT2"));

		assertEquals(List.of("KING"), query("select ename from tgt2.emp"));
		List<String> ops = operations("cart2.zip");
		assertEquals("3 SQL EMP.sql Error", ops.get(2)); // the table is there already
		// A load that keeps some rows ends in Warning rather than Error.
		assertEquals("5 LDR EMP_DATA_TABLE.ctl Warning TABLE EMP", ops.get(4));
		String preview = query("select preview from sd_deploy_operation where cart_name = 'cart2.zip' and operation_no = 5").get(0);
		// The preview shows the rejected rows, SMITH and CLARK, and not the loaded KING.
		assertTrue(preview.contains("7369,\"SMITH\"") && preview.contains("7782,\"CLARK\"") && !preview.contains("KING"), preview);
		String log = Files.readString(Path.of(query("select log_file_name from sd_deploy_operation where cart_name = 'cart2.zip' and operation_no = 5").get(0)));
		assertTrue(log.contains("SMITH") && log.contains(DbmsCloudResources.getString("DBMS_CLOUD_DEPLOY_EXIT_WARNING")), log);
		// The log names a COPY$<n>_BAD table holding the 2 rejected rows.
		assertTrue(log.matches("(?s).*COPY\\$\\d+_BAD: 2.*"), log);
	}

	@Test
	void refusesZipThatIsMissingOrWritesOutsideItsFolder() throws Exception {
		Path evil = _dir.resolve("evil.zip");
		// A zip whose only entry's name climbs out of the extraction folder with "../".
		try (ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(evil))) {
			zos.putNextEntry(new ZipEntry("../escaped.sql"));
			zos.write("select 1 from dual;".getBytes());
			zos.closeEntry();
		}
		// A null zip path is tried as well; for both, startDeploy succeeds and the failure only
		// shows in executeDeploy.
		for (String zip : new String[] { evil.toString(), null }) {
			DeployPdbAPI api = new DeployPdbAPI(parms(null, "TGT"), new ToolLogger(new ByteArrayOutputStream()));
			assertEquals(ExitCode.EXIT_SUCCESS, api.startDeploy("bad", zip, "TGT", BUCKET, "CRED", null));
			ExitCode exitCode = api.executeDeploy();
			api.finish();
			assertEquals(ExitCode.EXIT_ERROR, exitCode);
			// The message ends with the no-zip text for null, and with the unzip text naming the
			// path for the other zip.
			assertTrue(exitCode.getMessage().endsWith(zip == null ? DbmsCloudResources.getString("DBMS_CLOUD_START_ERR_DEPLOY_NO_ZIP")
					: DbmsCloudResources.format("DBMS_CLOUD_START_ERR_DEPLOY_UNZIP", zip)), exitCode.getMessage());
		}
		// The refused entry was not written one level up either.
		assertFalse(Files.exists(Path.of(System.getProperty("java.io.tmpdir"), "escaped.sql")));
	}

	@Test
	void stepsThatFailAreErrorsAndExternalTableWithoutValidationIsNot() throws Exception {
		// a cart without its control file, and one whose SQL step has no script, deploy with errors
		assertEquals(ExitCode.EXIT_ERROR, deployZip("noctl", "T.sql", "select 1 from dual;"));
		// The noctl zip holds only T.sql, with no deploy.sqldev manifest, and the whole deploy is
		// recorded as an Error.
		assertEquals(List.of("Error"), query("select status from sd_deploy where cart_name = 'noctl'"));
		assertEquals(ExitCode.EXIT_ERROR, deployZip("nosql", "deploy.sqldev", "SQL missing.sql\n"));
		// Only one row: a zip written by hand gets no BUILD operation, yet its first step is still
		// numbered 2.
		assertEquals(List.of("2 SQL missing.sql Error"), operations("nosql"));
		// an external table that the control file does not validate is made and filled
		String ctl = "{\"isSourceDBO\":\"true\", \"dataFileName\":\"XT.csv\", \"dataFileCredential\":\"CRED\", \"targetStorageLocation\":\"" + BUCKET + "\","
				+ " \"targetCredential\":\"CRED\", \"targetSchema\":\"TGT\", \"targetTable\":\"XT\", \"actionUploadPutData\":\"true\", \"actionExternalTable\":\"true\","
				+ " \"TargetColumns\":\"ID NUMBER, NAME VARCHAR2(10)\", \"dataCloudFormat\":\"json_object('delimiter' value ',')\", \"actionDropData\":\"true\","
				+ " \"displayFileFormat\":{\"fmtDelimiter\":\",\"}}";
		// The manifest has one load step, whose control file asks for an external table over
		// XT.csv in the bucket, with the column list and delimiter given inline.
		assertEquals(ExitCode.EXIT_SUCCESS, deployZip("xt", "deploy.sqldev", "LDR XT.ctl\n", "XT.ctl", ctl, "XT.csv", "1,a\n2,b\n"));
		assertEquals(List.of("2 LDR XT.ctl Success TABLE XT"), operations("xt"));
		// The external table is queryable in TGT with both CSV rows.
		assertEquals(List.of("1 a", "2 b"), query("select id || ' ' || name from tgt.xt order by id"));
	}

	/** Writes a cart zip of the given entries (name, text, ...) and deploys it into TGT as DeployPdbAPI's callers do */
	private static ExitCode deployZip(String cart, String... entries) throws Exception {
		Path zip = _dir.resolve(cart + ".zip");
		try (ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(zip))) {
			// Entries alternate name and text, so an odd count fails on entries[i + 1].
			for (int i = 0; i < entries.length; i += 2) {
				zos.putNextEntry(new ZipEntry(entries[i]));
				zos.write(entries[i + 1].getBytes("UTF-8"));
				zos.closeEntry();
			}
		}
		DeployPdbAPI api = new DeployPdbAPI(parms(null, "TGT"), new ToolLogger(new ByteArrayOutputStream()));
		// The result of startDeploy is not checked here; failures are taken from executeDeploy.
		api.startDeploy(cart, zip.toString(), "TGT", BUCKET, "CRED", null);
		ExitCode exitCode = api.executeDeploy();
		// finish runs after executeDeploy, the order used in every deploy in this class.
		api.finish();
		return exitCode;
	}

	/** Builds the parameters the cart deploy wizard builds, and runs the export */
	private static ExitCode deploy(Path zip, String schema) {
		List<BasicDBObject> tables = new ArrayList<>();
		for (String t : new String[] { "DEPT", "EMP" }) {
			// Each table is named by a sqldev.nav URL of connection, schema SRC, type and name,
			// and bound to the open connection.
			BasicDBObject dbo = new BasicDBObject(DBURLUtil.getURL("sqldev.nav", CONN, null, "SRC", "TABLE", t));
			dbo.setConnection(_conn);
			tables.add(dbo);
		}
		ExportParms parms = parms(zip, schema);
		DDLFormat ddlFormat = new DDLFormat(DDLFormat.DEPLOY);
		// Without the schema in the DDL, EMP.sql holds CREATE TABLE "EMP", as the first test
		// expects, so the scripts run into whichever schema is the target.
		ddlFormat.setSchema(false);
		DDLTypes ddlTypes = new DDLTypes();
		// The DDL types take their constraint, referential constraint and trigger choices from the
		// deploy format.
		ddlTypes.setConstraint(ddlFormat.getConstraint());
		ddlTypes.setRefConstraint(ddlFormat.getRefConstraint());
		ddlTypes.setTrigger(ddlFormat.getTrigger());
		ExtractDataFormat dataFormat = new ExtractDataFormat(BaseDataFormat.EXPORT_WIZARD);
		// Data is exported as CSV, which produces the DEPT_DATA_TABLE.csv and EMP_DATA_TABLE.csv
		// entries the first test reads.
		dataFormat.setFormat(BaseDataFormat.CSV);
		dataFormat.initConfigFormatOptions();
		dataFormat.isExportEnabled(true);
		ExtractListModel listModel = new ExtractListModel(tables);
		listModel.setDDLFormat(ddlFormat);
		listModel.setDDLTypes(ddlTypes);
		listModel.setDataFormat(dataFormat);
		parms.setListModel(listModel);
		parms.setDDLFormat(ddlFormat);
		parms.setDataFormat(dataFormat);
		// The export builds the zip and, for this service type, deploys it into the destination
		// schema; its exit code is what the tests assert.
		return new ExportAPI(parms, parms.getToolRunMode()).run();
	}

	private static ExportParms parms(Path zip, String schema) {
		ExportParms parms = new ExportParms();
		IToolRunMode runMode = new ExportToolRunModeCL();
		runMode.setEncoding("UTF-8");
		runMode.setToolLogger(new ToolLogger(new ByteArrayOutputStream()));
		runMode.setParms(parms);
		parms.setToolRunMode(runMode);
		// DEPLOY_CLOUD_WALLET makes ExportAPI deploy the built cart instead of only writing it.
		parms.setServiceType(ExportServiceType.DEPLOY_CLOUD_WALLET);
		// A null zip is passed by the DeployPdbAPI callers, which give the zip path to startDeploy
		// and need only the destination, bucket and credential.
		if (zip != null) {
			parms.setName(zip.getFileName().toString());
			TargetFormat targetFormat = new TargetFormat(6, 1);
			// The export writes the cart to this path, and the cart name recorded in the log
			// tables is its file name, as set above.
			targetFormat.setSaveAs(zip.toString());
			parms.setTargetFormat(targetFormat);
		}
		parms.setDestConnName(CONN);
		parms.setDestSchema(schema);
		parms.setCloudStgLocation(BUCKET);
		parms.setCredential("CRED");
		return parms;
	}

	private static List<String> operations(String cart) throws SQLException {
		// One line per operation in operation_no order; nvl2 appends the object type and name only
		// when object_type is set, for example "4 LDR DEPT_DATA_TABLE.ctl Success TABLE DEPT".
		return query("select operation_no || ' ' || operation_type || ' ' || file_name || ' ' || status || nvl2(object_type, ' ' || object_type || ' ' || object_name, '')"
				+ " from sd_deploy_operation where cart_name = '" + cart + "' order by operation_no");
	}

	private static String entry(ZipFile zf, String name) throws Exception {
		// The whole entry is read and decoded as UTF-8.
		return new String(zf.getInputStream(zf.getEntry(name)).readAllBytes(), "UTF-8");
	}

	private static void sql(String sql) throws SQLException {
		try (Statement st = _conn.createStatement()) {
			st.execute(sql);
		}
	}

	/**
	 * Returns the first column of each row as a string, in result order; an empty result gives an
	 * empty list.
	 */
	private static List<String> query(String sql) throws SQLException {
		List<String> rows = new ArrayList<>();
		try (Statement st = _conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			while (rs.next()) {
				rows.add(rs.getString(1));
			}
		}
		return rows;
	}
}
