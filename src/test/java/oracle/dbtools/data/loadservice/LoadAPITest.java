package oracle.dbtools.data.loadservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.dbtools.data.loadservice.LoadParmsAPI.CLEAN_NAMES;
import oracle.dbtools.data.loadservice.LoadParmsAPI.DDL_OPTION;
import oracle.dbtools.data.readservice.ReadParmsDelimitedAPI;
import oracle.dbtools.standin.StandInDatabase;

/** The rules LOAD rests on: type inference, name cleaning, batches and commits, error rows */
public class LoadAPITest {

	private static Connection _conn;
	private static Connection _other; // a second session: sees committed rows only

	@BeforeAll
	static void connect() throws SQLException {
		_conn = StandInDatabase.connect("jdbc:h2:mem:loadapi", "LA", "");
		_other = StandInDatabase.connect("jdbc:h2:mem:loadapi", "LA", "");
	}

	@AfterAll
	static void close() throws SQLException {
		_conn.close();
		_other.close();
	}

	@AfterEach
	void drop() throws SQLException {
		// Autocommit is restored first, so a test that switched it off doesn't leave later
		// statements in an open transaction.
		_conn.setAutoCommit(true);
		sql("drop table if exists t");
	}

	@Test
	void insertsInBatchesAndCommits() throws Exception {
		sql("create table t (id number(6), name varchar2(10))");
		// The header order NAME,ID is the reverse of the table's columns.
		StringBuilder csv = new StringBuilder("NAME,ID\n"); // matched by name, not by position
		for (int i = 1; i <= 2500; i++) {
			// Row 1500 gets "bad" in the numeric ID column, making it the only failing row of
			// 2500.
			csv.append("n").append(i).append(',').append(i == 1500 ? "bad" : String.valueOf(i)).append('\n');
		}
		String out = run("T", csv.toString(), CLEAN_NAMES.TRANSFORM, DDL_OPTION.NONE, true);
		// Every row is processed, with one in error, which gives a warning exit code rather than
		// an error; the report shows the failing row's raw text indented by two spaces.
		assertTrue(out.contains("Row 1500: ") && out.contains("  n1500,bad\n") && out.contains("Rows processed: 2500\nRows in error: 1\n")
				&& out.contains("Last row committed: 2500") && out.startsWith("EXIT_WARNING"), out);
		// The other session counts 2499 rows, which proves the good rows were committed.
		assertEquals("2499", queryOther("select count(*) from t"));
		assertEquals("2500", query("select id from t where name = 'n2500'"));
		sql("delete from t");
		// With autocommit off and doCommit false, the row is visible to this session (1) but not
		// the other (0), and the rollback discards it.
		_conn.setAutoCommit(false);
		out = run("T", "ID,NAME\n1,a\n", CLEAN_NAMES.TRANSFORM, DDL_OPTION.NONE, false);
		assertFalse(out.contains("Last row committed"), out);
		assertEquals("1", query("select count(*) from t"));
		assertEquals("0", queryOther("select count(*) from t"));
		_conn.rollback();
	}

	@Test
	void reportsRowsInErrorAndStopsAfterTheLimit() throws Exception {
		// Row 1's enclosure never closes and row 2's 19-character name exceeds varchar2(10); both
		// are reported with their raw text, and only row 3 is stored.
		String csv = "ID,NAME\n1,\"unclosed\n2,way too long a name\n3,ok\n";
		String out = run("T", csv, CLEAN_NAMES.TRANSFORM, DDL_OPTION.NONE, true, "create table t (id number(6), name varchar2(10))");
		assertTrue(out.contains("Row 1: ") && out.contains("  1,\"unclosed\n") && out.contains("Row 2: ") && out.contains("  2,way too long a name\n")
				&& out.contains("Rows in error: 2"), out);
		assertEquals("3", query("select listagg(id) from t"));
		StringBuilder bad = new StringBuilder("ID,NAME\n");
		for (int i = 0; i < 1100; i++) {
			// The first 60 data rows have a non-numeric ID, more than the limit of 50 errors.
			bad.append(i < 60 ? "x,a\n" : i + ",b\n");
		}
		// the limit is passed in the first batch (1000 rows): its rows are run, no more are read
		out = run("T", bad.toString(), CLEAN_NAMES.TRANSFORM, DDL_OPTION.NONE, true);
		assertTrue(out.contains("more than 50 rows in error") && out.contains("Rows processed: 1000\nRows in error: 60") && out.startsWith("EXIT_ERROR"), out);
		// Rows 60 to 999 of the first batch load (940 rows), plus row 3 left from the earlier load
		// in this test, gives 941.
		assertEquals("941", query("select count(*) from t"));
	}

	@Test
	void createsTheHeaderNamesAsTheyAreAndLoadsNothingForDdlOnly() throws Exception {
		// without name cleaning a header with quotes is the column name, quotes and all
		String out = run("T", "\"a\"\"b\",\"\"\"c\"\n1,x\n", null, DDL_OPTION.CREATE, true);
		assertTrue(out.startsWith("EXIT_SUCCESS"), out);
		assertEquals("1x", query("select \"a\"\"b\" || \"\"\"c\" from t"));
		sql("drop table t");
		byte[] data = "ID,NAME\n1,a\n".getBytes(StandardCharsets.UTF_8);
		// DDL_ONLY with CREATE makes the table during scan, and the later load inserts nothing, so
		// the count is 0.
		LoadParmsAPI parms = new LoadParmsAPI.Builder(LoadParmsAPI.SERVICE_METHOD.JDBC_BATCH).ddlOption(DDL_OPTION.CREATE)
				.process(LoadParmsAPI.PROCESS.DDL_ONLY).build();
		LoadAPI api = new LoadAPI.Builder(_conn, "LA", "T", new ByteArrayInputStream(data), new ByteArrayOutputStream()).loadParms(parms)
				.readParms(new ReadParmsDelimitedAPI.Builder().build()).build();
		assertEquals(ExitCode.EXIT_SUCCESS, api.scan());
		api.load(new ByteArrayInputStream(data), api.checkScanned());
		api.finish();
		assertEquals("0", query("select count(*) from t"));
	}

	/** scan (with its DDL option), then load as LoadCommand does; @return the exit code, a line break, then the output */
	private String run(String table, String csv, CLEAN_NAMES clean, DDL_OPTION opt, boolean doCommit, String... ddl) throws Exception {
		for (String s : ddl) {
			sql(s);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] data = csv.getBytes(StandardCharsets.UTF_8);
		LoadParmsAPI parms = new LoadParmsAPI.Builder(LoadParmsAPI.SERVICE_METHOD.JDBC_BATCH).doCommit(doCommit).cleanNames(clean)
				.ddlOption(opt).process(opt == DDL_OPTION.SHOW ? LoadParmsAPI.PROCESS.DDL_ONLY : LoadParmsAPI.PROCESS.LOAD).build();
		LoadAPI api = new LoadAPI.Builder(_conn, "LA", table, new ByteArrayInputStream(data), out).loadParms(parms)
				.readParms(new ReadParmsDelimitedAPI.Builder().enclosureRightDouble(true).build()).build();
		ExitCode rc = api.scan();
		// load runs only after a successful scan; any other scan result is returned as is.
		if (rc == ExitCode.EXIT_SUCCESS && opt != DDL_OPTION.SHOW) {
			rc = api.load(new ByteArrayInputStream(data), api.checkScanned());
		}
		api.finish();
		return rc + "\n" + out.toString();
	}

	private static void sql(String sql) throws SQLException {
		try (Statement st = _conn.createStatement()) {
			st.execute(sql);
		}
	}

	private static String query(String sql) throws SQLException {
		return query(_conn, sql);
	}

	private static String queryOther(String sql) throws SQLException {
		return query(_other, sql);
	}

	/**
	 * Returns the first column of the first row as a string; every query here yields a single
	 * value.
	 */
	private static String query(Connection conn, String sql) throws SQLException {
		try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			rs.next();
			return rs.getString(1);
		}
	}
}
