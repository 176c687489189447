/*
 * Runs LOAD, and the SET LOADFORMAT, SET LOAD, UNLOAD and cloud storage commands around it,
 * through SqlShell.run against an in-memory H2 database registered with ConnectionResolver under
 * the type "Oracle", then checks both the console text and the table contents. One connection is
 * shared by all tests. Each test gets a new ScriptRunnerContext whose _PWD is a temp directory
 * holding emp.csv, and System.out is redirected into a buffer that run() resets and reads back.
 * After each test, System.out and the objectstore.dir property are restored and the four emp
 * tables are dropped, so no test depends on another's leftovers.
 */
package oracle.dbtools.cmdline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.commands.CloudStorageCommand;
import oracle.dbtools.db.ConnectionResolver;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.SqlShell;
import oracle.dbtools.raptor.newscriptrunner.commands.CommandsHelp;
import oracle.dbtools.raptor.newscriptrunner.commands.Messages;
import oracle.dbtools.standin.StandInDatabase;

/** LOAD through the shell, a line at a time, with the shell's ScriptRunnerContext */
public class LoadCommandTest {

	/**
	 * A header plus three rows that cover a quoted field holding a comma, doubled quotes inside
	 * quotes, an empty last field (loaded as null) and a negative decimal.
	 */
	private static final String CSV = "ID,Full Name,Salary,Hired,Note\n" + "1,\"Smith, John\",1234.5,2020-01-15,\"He said \"\"hi\"\"\"\n"
			+ "2,Jane Doe,99,2021-12-31,\n" + "3,\"O'Brien, Pat\",-7.25,2019-06-01,plain\n";
	private static final String EMP = "(id number, full_name varchar2(40), salary number(10,2), hired date, note varchar2(40))";

	private static Connection _conn;
	@TempDir
	Path _dir;
	private PrintStream _stdout;
	private ByteArrayOutputStream _buf = new ByteArrayOutputStream();
	private ScriptRunnerContext _ctx;

	@BeforeAll
	static void connect() throws SQLException {
		// The user LC is the schema that the expected DDL and error messages name, as in
		// "LC"."EMP3" and LC.NOSUCH.
		_conn = StandInDatabase.connect("jdbc:h2:mem:loadcmd", "LC", "");
		ConnectionResolver.register("loadcmd", _conn, "Oracle", null);
	}

	@AfterAll
	static void close() throws SQLException {
		_conn.close();
	}

	@BeforeEach
	void context() throws Exception {
		_stdout = System.out;
		System.setOut(new PrintStream(_buf, true, "UTF-8")); // the context writes to System.out, as in the shell
		_ctx = new ScriptRunnerContext();
		_ctx.setCurrentConnection(_conn);
		// Bare file names in the commands are resolved against _PWD; the missing-file message, for
		// example, shows _dir.resolve("none.csv").
		_ctx.getMap().put("_PWD", _dir.toString());
		Files.write(_dir.resolve("emp.csv"), CSV.getBytes(StandardCharsets.UTF_8));
	}

	@AfterEach
	void restore() throws SQLException {
		System.setOut(_stdout);
		System.clearProperty("objectstore.dir");
		// Dropping every table here lets later tests use "new" and create_ddl without hitting
		// LOAD_TABLE_EXISTS.
		sql("drop table if exists emp, emp2, emp3, emp4");
	}

	@Test
	void loadsFileGzAndZipIntoExistingTable() throws Exception {
		sql("create table emp " + EMP);
		// The try block closes both streams before any load, which writes the gzip trailer and the
		// zip directory; without that the archives would be incomplete.
		try (OutputStream gz = new GZIPOutputStream(new FileOutputStream(_dir.resolve("emp.csv.gz").toFile()));
				ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(_dir.resolve("emp.zip").toFile()))) {
			gz.write(CSV.getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(new ZipEntry("emp.csv"));
			zip.write(CSV.getBytes(StandardCharsets.UTF_8));
		}
		for (String file : new String[] { "emp.csv", "emp.csv.gz", "emp.zip" }) {
			// The table is emptied on each pass, so the expected three rows come from this file
			// alone and not from the files before it.
			sql("delete from emp");
			String out = run("load emp " + file);
			assertTrue(out.contains("Rows processed: 3") && out.contains("Rows in error: 0"), out);
			// The dates come back from H2 as timestamps at midnight, and row 2's empty note comes
			// back as null.
			assertEquals("1|Smith, John|1234.5|2020-01-15 00:00:00|He said \"hi\";2|Jane Doe|99|2021-12-31 00:00:00|null;"
					+ "3|O'Brien, Pat|-7.25|2019-06-01 00:00:00|plain;", query("select * from emp order by id"));
		}
	}

	@Test
	void newCreatesTableWithFittingTypesAndLoads() throws Exception {
		String out = run("load table emp2 emp.csv new");
		assertTrue(out.contains("Rows processed: 3"), out);
		// Each expected item is name|type|precision or length|scale for one column of the table
		// that LOAD built from the data.
		assertEquals("ID|NUMERIC|8|0;FULL_NAME|CHARACTER VARYING|32|null;SALARY|NUMERIC|10|2;HIRED|TIMESTAMP|null|null;NOTE|CHARACTER VARYING|32|null;",
				query("select column_name, data_type, coalesce(numeric_precision, character_maximum_length), numeric_scale"
						+ " from information_schema.columns where table_name = 'EMP2' order by ordinal_position"));
		assertEquals("3;", query("select count(*) from emp2"));
	}

	@Test
	void showPrintsDdlAndChangesNothing() throws Exception {
		String out = run("load emp3 emp.csv show");
		// Show prints Oracle-style DDL with quoted, schema-qualified names, and the next check
		// proves that it created no table.
		assertTrue(out.contains("CREATE TABLE \"LC\".\"EMP3\"") && out.contains("\"SALARY\" NUMBER(10,2)"), out);
		assertEquals("0;", query("select count(*) from information_schema.tables where table_name = 'EMP3'"));
	}

	@Test
	void createMakesEmptyTable() throws Exception {
		String out = run("load emp4 emp.csv create_ddl");
		assertTrue(out.contains("CREATE TABLE"), out);
		assertEquals("0;", query("select count(*) from emp4"));
	}

	@Test
	void loadsObjectOfCloudStorage() throws Exception {
		System.setProperty("objectstore.dir", _dir.toString());
		Files.createDirectories(_dir.resolve("ns/bkt"));
		Files.copy(_dir.resolve("emp.csv"), _dir.resolve("ns/bkt/emp.csv"));
		sql("create table emp " + EMP);
		CloudStorageCommand.handle(_ctx, "https://objectstorage.example.com/n/ns/b/bkt/o/");
		String out = run("load emp cs emp.csv");
		assertTrue(out.contains("Rows processed: 3"), out);
		assertEquals("3;", query("select count(*) from emp"));
	}

	@Test
	void helpAndInputErrors() throws Exception {
		sql("create table emp " + EMP);
		// LOAD with no arguments prints exactly the LOAD help text.
		assertEquals(CommandsHelp.getString("LOAD"), run("load"));
		assertTrue(run("load emp none.csv").contains(MessageFormat.format(Messages.getString("LOAD_FILE_ERR"), _dir.resolve("none.csv"))));
		assertTrue(run("load emp emp.csv new").contains(MessageFormat.format(Messages.getString("LOAD_TABLE_EXISTS"), "LC.EMP")));
		assertTrue(run("load nosuch emp.csv").contains(MessageFormat.format(Messages.getString("LOAD_TABLE_NOT_EXISTS"), "LC.NOSUCH")));
		_buf.reset();
		// A null connection must give LOAD_TABLE_CONN_ERR. This call bypasses run(), so the buffer
		// is reset by hand first.
		SqlShell.run(null, _ctx, null, "load emp emp.csv");
		assertTrue(_buf.toString("UTF-8").contains(Messages.getString("LOAD_TABLE_CONN_ERR")));
		// None of the failed commands above may have loaded rows.
		assertEquals("0;", query("select count(*) from emp"));
	}

	/** SET LOADFORMAT and SET LOAD: their options reach UNLOAD and LOAD; a bad one changes nothing */
	@Test
	void loadFormatAndLoadOptionsTakeEffect() throws Exception {
		sql("create table emp " + EMP);
		run("load emp emp.csv");
		// This sets a pipe delimiter, no header line and single-quote enclosures; the unload below
		// must reflect all three.
		run("set loadformat csv delimiter | column_names off enclosures '");
		assertTrue(run("set loadformat delimiter ; skip_rows x").contains(MessageFormat.format(Messages.getString("LOADBADVALUE"), "skip_rows x")));
		assertTrue(run("set loadformat xml").contains(MessageFormat.format(Messages.getString("LOADFORMAT_NOT_SUPPORTED"), "xml")));
		String out = run("unload emp");
		assertTrue(out.contains(MessageFormat.format(Messages.getString("LOADFORMAT_HEADER_UNLOAD"), Messages.getString("LOAD_OFF"))), out);
		assertEquals("1|'Smith, John'|1234.5|2020-01-15 00:00:00|'He said \"hi\"'", Files.readAllLines(_dir.resolve("EMP_DATA_TABLE.csv")).get(0));
		// Loading the unloaded file with the same format settings must reproduce emp exactly in
		// emp2.
		assertTrue(run("load emp2 EMP_DATA_TABLE.csv new").contains("Rows processed: 3"));
		assertEquals(query("select * from emp order by id"), query("select * from emp2 order by 1"));

		run("set load batch_rows 2 errors 1");
		// Rows 4, 5 and 7 carry non-numeric salaries. With errors 1, row 4 is the first error and
		// row 5 the second, which exceeds the limit and stops the load.
		Files.writeString(_dir.resolve("bad.csv"), "4|a|x|2020-01-01|\n5|b|y|2020-01-01|\n6|c|1|2020-01-01|\n7|d|z|2020-01-01|\n");
		out = run("load emp bad.csv");
		assertTrue(out.contains(MessageFormat.format(Messages.getString("LOAD_BATCH_ROWS"), "2")), out);
		assertTrue(out.contains("Load stopped: more than 1 rows in error."), out);
	}

	/**
	 * The buffer is reset first, so the result holds only this command's output, decoded as UTF-8.
	 */
	private String run(String line) throws Exception {
		_buf.reset();
		SqlShell.run(_conn, _ctx, null, line);
		return _buf.toString("UTF-8");
	}

	private static void sql(String sql) throws SQLException {
		try (Statement st = _conn.createStatement()) {
			st.execute(sql);
		}
	}

	/**
	 * Columns are joined by '|' and each row ends with ';'. Because getString is used, a SQL null
	 * appears as "null", e.g. "2|Jane Doe|99|2021-12-31 00:00:00|null;".
	 */
	private static String query(String sql) throws SQLException {
		StringBuilder sb = new StringBuilder();
		try (Statement st = _conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			while (rs.next()) {
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					sb.append(i > 1 ? "|" : "").append(rs.getString(i));
				}
				sb.append(';');
			}
		}
		return sb.toString();
	}
}
