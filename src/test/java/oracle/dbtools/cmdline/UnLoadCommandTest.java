package oracle.dbtools.cmdline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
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

/** UNLOAD through the shell, a line at a time, with the shell's context. */
class UnLoadCommandTest {

	/**
	 * Expected CSV for EMP is a quoted header row, then one row per inserted record. The comma
	 * inside "Bob, Jr" keeps that value enclosed, while numbers are written bare.
	 */
	private static final List<String> EMP_CSV = List.of("\"ID\",\"NAME\"", "1,\"Ann\"", "2,\"Bob, Jr\"");

	private static Connection s_conn;

	@TempDir
	Path _dir;

	private ScriptRunnerContext _ctx;

	/**
	 * Receives everything the context prints, because context() builds the context while
	 * System.out points here; unload() resets it before each line.
	 */
	private final ByteArrayOutputStream _out = new ByteArrayOutputStream();

	@BeforeAll
	static void open() throws Exception {
		// The user UNL is the schema that table names are qualified with, as in UNL.NOSUCH in the
		// error test.
		s_conn = StandInDatabase.connect("jdbc:h2:mem:unloadcmdtest", "UNL", "");
		// Registered under the same name that context() puts in cli.conn.name, which links the
		// shell's context to this connection.
		ConnectionResolver.register("unloadcmdtest", s_conn, "Oracle", null);
		try (Statement st = s_conn.createStatement()) {
			st.execute("create table emp (id number, name varchar2(20))");
			// The second name holds a comma, so the CSV written for it must keep the value
			// enclosed.
			st.execute("insert into emp values (1, 'Ann'), (2, 'Bob, Jr')");
			st.execute("create table dept (id number, dname varchar2(20))");
			st.execute("insert into dept values (10, 'Sales')");
		}
	}

	@AfterAll
	static void close() throws Exception {
		s_conn.close();
	}

	@BeforeEach
	void context() {
		PrintStream sysOut = System.out;
		// System.out is swapped only around the constructor, because the context takes the stream
		// it finds when built; restoring it at once keeps test-runner output on the console.
		System.setOut(new PrintStream(_out, true)); // the context writes to the System.out it finds
		_ctx = new ScriptRunnerContext();
		System.setOut(sysOut);
		_ctx.setCurrentConnection(s_conn);
		_ctx.putProperty("cli.conn.name", "unloadcmdtest");
		// With _PWD set to the temp directory, "unload emp" without DIR writes into _dir.
		_ctx.getMap().put(ScriptRunnerContext.SqlplusVariable._PWD.toString(), _dir.toString()); // the current directory
	}

	@Test
	void unloadsTableToCurrentOrGivenDir() throws Exception {
		unload("unload emp");
		// The output file is named from the table plus _DATA_TABLE and the format's extension.
		assertEquals(EMP_CSV, Files.readAllLines(_dir.resolve("EMP_DATA_TABLE.csv")));
		Path sub = Files.createDirectory(_dir.resolve("sub"));
		// A lowercase, schema-qualified name still reaches UNL.EMP, and DIR overrides the current
		// directory.
		unload("unload table unl.emp dir " + sub);
		assertEquals(EMP_CSV, Files.readAllLines(sub.resolve("EMP_DATA_TABLE.csv")));
	}

	@Test
	void unloadsEveryTableOfSchema() throws Exception {
		unload("UNLOAD $$SCHEMA DIR " + _dir);
		assertEquals(EMP_CSV, Files.readAllLines(_dir.resolve("EMP_DATA_TABLE.csv")));
		assertEquals(List.of("\"ID\",\"DNAME\"", "10,\"Sales\""), Files.readAllLines(_dir.resolve("DEPT_DATA_TABLE.csv")));
		// An unknown schema name is reported as a bad value that quotes both words as typed.
		assertTrue(unload("unload $$schema nosuch").contains(msg("LOADBADVALUE", "$$schema nosuch")));
		// a quoted schema name is taken as written
		try (Statement st = s_conn.createStatement()) {
			st.execute("create schema \"Mix\"");
			st.execute("create table \"Mix\".t (a number)");
			st.execute("insert into \"Mix\".t values (7)");
		}
		Path mix = Files.createDirectory(_dir.resolve("mix"));
		// The quoted name keeps its case, so the table created as t (stored as T) is found in
		// schema Mix.
		unload("unload $$schema \"Mix\" dir " + mix);
		assertEquals(List.of("\"A\"", "7"), Files.readAllLines(mix.resolve("T_DATA_TABLE.csv")));
	}

	@Test
	void unloadsToCloudStorage() throws Exception {
		// Points the object store at a local folder, so a bucket URL maps to the directories
		// namespace/bucket; it is cleared in finally so later tests don't inherit it.
		System.setProperty("objectstore.dir", _dir.resolve("os").toString());
		try {
			Path bucket = Files.createDirectories(_dir.resolve("os/ns1/bk1"));
			// Until a cloud storage URL has been set on the context, the cs option fails with
			// CS_NO_OBJECT.
			assertTrue(unload("unload emp cs").contains(Messages.getString("CS_NO_OBJECT"))); // no CS set
			CloudStorageCommand.handle(_ctx, "https://objectstorage.example.com/n/ns1/b/bk1/o/");
			// "pre/" is prepended to the object name, so the file lands at pre/EMP_DATA_TABLE.csv
			// inside the bucket.
			unload("unload emp cs pre/");
			assertEquals(EMP_CSV, Files.readAllLines(bucket.resolve("pre/EMP_DATA_TABLE.csv")));

			_ctx.putProperty("load.format", "loader");
			// The loader format is refused for a cloud storage target.
			assertTrue(unload("unload emp cs").contains(msg("CS_FORMAT_NS", "loader")));
			_ctx.putProperty("load.format", "csv");
			// A bucket with no matching directory makes the target invalid; the next check
			// confirms nothing was written to the earlier bucket's root.
			CloudStorageCommand.handle(_ctx, "https://objectstorage.example.com/n/ns1/b/nobucket/o/");
			assertTrue(unload("unload emp cs").contains(msg("CS_INVALID_CS", "")));
			assertFalse(Files.exists(bucket.resolve("EMP_DATA_TABLE.csv")));
		} finally {
			System.clearProperty("objectstore.dir");
		}
	}

	@Test
	void loaderControlFileNamesTheCharsetAsTheLoaderDoes() throws Exception {
		// unload() runs any shell line, so the SET that switches the format goes through it too.
		unload("set loadformat loader encoding UTF-8");
		unload("unload emp");
		// The Java charset name UTF-8 appears in the control file as "UTF8".
		assertTrue(Files.readString(_dir.resolve("EMP_DATA_TABLE.ctl")).startsWith("LOAD DATA CHARACTERSET \"UTF8\" LENGTH CHAR"));
	}

	@Test
	void printsHelpAndInputErrors() throws Exception {
		// A bare unload prints exactly the help text and nothing else.
		assertEquals(CommandsHelp.getString("UNLOAD"), unload("unload"));
		assertTrue(unload("unload nosuch").contains(msg("UNLOAD_TABLE_NOT_EXISTS", "TABLE", "UNL.NOSUCH")));
		assertTrue(unload("unload emp foo").contains(msg("LOADBADVALUE", "foo")));
		assertTrue(unload("unload table").contains(msg("LOADMISSINGVALUE", "table")));
		assertTrue(unload("unload emp dir").contains(msg("LOADMISSINGVALUE", "dir")));
		// None of the failing lines above leaves a file in the current directory.
		try (var files = Files.list(_dir)) {
			assertEquals(0, files.count());
		}
	}

	/**
	 * Formats the command's own resource text with MessageFormat, so assertions follow the message
	 * wording rather than copying it.
	 */
	private static String msg(String key, Object... args) {
		return MessageFormat.format(Messages.getString(key), args);
	}

	/** Runs the line in the shell; returns what it printed */
	private String unload(String line) {
		_out.reset();
		SqlShell.run(s_conn, _ctx, null, line);
		return _out.toString(StandardCharsets.UTF_8);
	}
}
