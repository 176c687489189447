package oracle.dbtools.export.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.cmdline.ExportToolRunModeCL;
import oracle.dbtools.common.ddl.DDLFormat;
import oracle.dbtools.common.ddl.DDLTypes;
import oracle.dbtools.common.ddl.TargetFormat;
import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.common.utils.DBURLUtil;
import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.datatools.BaseDataFormat;
import oracle.dbtools.db.ConnectionResolver;
import oracle.dbtools.export.ExportResources;
import oracle.dbtools.extract.ExtractReconciler;
import oracle.dbtools.extract.models.ExtractDataFormat;
import oracle.dbtools.extract.models.ExtractListModel;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskDescriptor;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptUtils;
import oracle.dbtools.raptor.utils.IToolRunMode;
import oracle.dbtools.standin.StandInDatabase;

/** Quick and full export through ExportAPI, as the IDE's wizards set them up; the full export run back on an empty schema. */
class ExportAPITest {

	private static final String CONN = "exportapitest";

	private static Connection s_conn;
	/**
	 * Incremented on each replay, so every assertRunsBack connects to a new, empty database
	 * (exportback0, exportback1, and so on).
	 */
	private static int s_back;

	@TempDir
	Path _dir;
	/**
	 * An instance field, so under JUnit's default per-test instances the cancel test's replacement
	 * run mode affects only that test.
	 */
	private IToolRunMode _runMode = new ExportToolRunModeCL();

	@BeforeAll
	static void open() throws Exception {
		s_conn = StandInDatabase.connect("jdbc:h2:mem:" + CONN, "XP", "");
		ConnectionResolver.register(CONN, s_conn, "Oracle", null);
		try (Statement st = s_conn.createStatement()) {
			st.execute("create table dept (deptno number(4) primary key, dname varchar2(30))");
			st.execute("insert into dept values (10, 'ACCOUNTING'), (20, null)");
			st.execute("create table emp (id number(10) primary key, name varchar2(40) not null, note varchar2(100), sal number(10,2),"
					+ " hired date, ts timestamp, deptno number(4) references dept)");
			// Row 1 carries a comma, double quotes, a fraction and both date types; row 2 an
			// apostrophe and nulls; row 3 an embedded line feed, delimiter characters and 1e6.
			st.execute("insert into emp values (1, 'Smith, J', 'say \"hi\"', 1234.5, date '2020-01-31', timestamp '2021-02-03 04:05:06.789', 10)");
			st.execute("insert into emp values (2, 'O''Brien', null, -0.25, null, null, null)");
			st.execute("insert into emp values (3, 'two' || chr(10) || 'lines', 'a|b;c', 1e6, date '1999-12-31', timestamp '1999-12-31 23:59:59', 20)");
			// Quoted mixed-case table and column names, including one with a space, exercise
			// quoting in the loader control file.
			st.execute("create table \"Mixed\" (\"Id\" number(5), \"Some Name\" varchar2(20))");
			st.execute("insert into \"Mixed\" values (1, 'x')");
			st.execute("create index emp_ix on emp(name)");
			st.execute("create sequence emp_seq start with 100");
			st.execute("create view emp_v as select id, name from emp");
		}
	}

	@AfterAll
	static void close() throws Exception {
		s_conn.close();
	}

	@Test
	void quickExportWritesEachObjectsDDL() throws Exception {
		ExportParms eParms = new ExportParms();
		eParms.setServiceType(ExportServiceType.QUICK);
		// A quick export takes an explicit list of objects of several types rather than a list
		// model.
		eParms.setSourceDBObjectList(List.of(dbo("TABLE", "EMP"), dbo("INDEX", "EMP_IX"), dbo("SEQUENCE", "EMP_SEQ"), dbo("VIEW", "EMP_V"), dbo("TABLE", "DEPT")));
		Path file = _dir.resolve("quick.sql");
		eParms.setSaveAs(file.toString());
		assertEquals(ExitCode.EXIT_SUCCESS, run(eParms));
		String script = Files.readString(file);
		// The script opens with a dashed banner line and a "File created - " line, separated by
		// the platform line separator.
		assertTrue(script.startsWith("--------------------------------------------------------" + System.lineSeparator() + "--  File created - "), script);
		for (String ddl : new String[] { "CREATE TABLE \"XP\".\"EMP\"", "CREATE INDEX \"XP\".\"EMP_IX\" ON \"XP\".\"EMP\" (\"NAME\")",
				"CREATE SEQUENCE  \"XP\".\"EMP_SEQ\"", "VIEW \"XP\".\"EMP_V\"" }) {
			assertTrue(script.contains(ddl), ddl);
		}
		// With no tables named, the replay only checks that every statement runs without error.
		assertRunsBack(_dir, file);
	}

	@Test
	void insertExportRunsBackFromOneFile() throws Exception {
		// emp before dept, which its foreign key references; a commit after each row
		Path file = _dir.resolve("x.sql");
		// saveAsType 0 writes one file; the hook turns on a commit after every row.
		assertEquals(ExitCode.EXIT_SUCCESS, full("insert", 0, false, file, df -> {
			df.isCommit(true);
			df.setCommitRows(1);
		}, "EMP", "DEPT"));
		assertRunsBack(_dir, file, "EMP", "DEPT");
		List<String> lines = Files.readAllLines(file);
		String ins = "Insert into XP.EMP (ID,NAME,NOTE,SAL,HIRED,TS,DEPTNO) values ";
		// Locates EMP's section; the six lines from there are the heading, SET DEFINE OFF, and
		// rows 1 and 2, each followed by commit;.
		int i = lines.indexOf("-- INSERTING into XP.EMP");
		assertEquals(List.of("-- INSERTING into XP.EMP", "SET DEFINE OFF;",
				ins + "(1,'Smith, J','say \"hi\"',1234.5,to_date('2020-01-31 00:00:00','YYYY-MM-DD HH24:MI:SS'),"
						+ "to_timestamp('2021-02-03 04:05:06.789','YYYY-MM-DD HH24:MI:SS.FF'),10);", "commit;",
				ins + "(2,'O''Brien',NULL,-0.25,NULL,NULL,NULL);", "commit;"), lines.subList(i, i + 6));
	}

	@Test
	void csvExportRunsBackFromSeparateFiles() throws Exception {
		// DDL and csv data can't share one file
		assertEquals(ExitCode.EXIT_SEVERE, full("csv", 0, false, _dir.resolve("one.sql"), null, "EMP"));
		// saveAsType 1 writes separate files into the directory, plus a controlling script whose
		// name starts with "export".
		assertEquals(ExitCode.EXIT_SUCCESS, full("csv", 1, false, _dir, null, "EMP", "DEPT"));
		assertRunsBack(_dir, controllingScript(_dir), "EMP", "DEPT");
		// Embedded quotes are doubled and nulls are empty fields. Row 3's name holds a line feed,
		// so readAllLines splits that record over two lines, and 1e6 is written as 1000000.00.
		assertEquals(List.of("\"ID\",\"NAME\",\"NOTE\",\"SAL\",\"HIRED\",\"TS\",\"DEPTNO\"",
				"1,\"Smith, J\",\"say \"\"hi\"\"\",1234.5,2020-01-31 00:00:00,2021-02-03 04:05:06.789,10",
				"2,\"O'Brien\",,-0.25,,,",
				"3,\"two", "lines\",\"a|b;c\",1000000.00,1999-12-31 00:00:00,1999-12-31 23:59:59,20"), Files.readAllLines(_dir.resolve("EMP_DATA_TABLE.csv")));
	}

	@Test
	void delimitedExportTakesItsOptionsAndTheObjectsWhere() throws Exception {
		// the object's WHERE, with blanks before it
		full("delimited", 1, false, _dir.toString(), df -> {
			df.setDelimiter(";");
			df.isEnclosureRightDouble(false);
			df.setRecordTerminator("CRLF");
			df.isHeader(false);
		}, m -> m.getList(ExtractListModel.TYPE_ALL_OBJECTS).get(0).setWhere("  where ID <> 2"), "EMP");
		assertEquals("1;\"Smith, J\";\"say \"hi\"\";1234.5;2020-01-31 00:00:00;2021-02-03 04:05:06.789;10\r\n"
				+ "3;\"two\nlines\";\"a|b;c\";1000000.00;1999-12-31 00:00:00;1999-12-31 23:59:59;20\r\n", Files.readString(_dir.resolve("EMP_DATA_TABLE.dsv")));
	}

	@Test
	void loaderExportRunsBackFromAZipWithItsControlFiles() throws Exception {
		Path zip = _dir.resolve("x.zip");
		// Separate files, compressed into one zip, for three tables including the mixed-case one.
		assertEquals(ExitCode.EXIT_SUCCESS, full("loader", 1, true, zip, null, "DEPT", "EMP", "Mixed"));
		Path base = unzip(zip);
		// "Mixed" is passed quoted so the select in rows() keeps its case.
		assertRunsBack(base, controllingScript(base), "DEPT", "EMP", "\"Mixed\"");
		String ctl = Files.readString(base.resolve("Mixed_DATA_TABLE.ctl"));
		// The control file keeps the quoted column name with its length as CHAR(20).
		assertTrue(ctl.contains("OPTIONALLY ENCLOSED BY '\"' AND '\"'") && ctl.contains("\"Some Name\" CHAR(20)"), ctl);
	}

	@Test
	void insertExportGoesToOneCloudStorageObject() throws Exception {
		// objectstore.dir maps the object URL to local folders, so x.sql in bucket "bucket" of
		// namespace "ns" lands at os/ns/bucket/x.sql; it is cleared in finally.
		System.setProperty("objectstore.dir", _dir.resolve("os").toString());
		try {
			Files.createDirectories(_dir.resolve("os/ns/bucket"));
			// Because the target starts with "https:", full() marks it as cloud storage; both
			// hooks are null.
			assertEquals(ExitCode.EXIT_SUCCESS, full("insert", 0, false, "https://objectstorage.local/n/ns/b/bucket/o/x.sql", null, null, "EMP", "DEPT"));
			assertRunsBack(_dir, _dir.resolve("os/ns/bucket/x.sql"), "EMP", "DEPT");
		} finally {
			System.clearProperty("objectstore.dir");
		}
	}

	@Test
	void exportWithoutObjectsSaysNoData() {
		ExportParms eParms = new ExportParms();
		// A cart export with no list model has no objects, so it ends severe with the NO_DATA text
		// followed by a line separator.
		eParms.setServiceType(ExportServiceType.CART);
		eParms.setTargetFormat(new TargetFormat(1, 1));
		eParms.getTargetFormat().setSaveAs(_dir.resolve("cart.zip").toString());
		ExitCode exitCode = run(eParms);
		assertEquals(ExitCode.EXIT_SEVERE, exitCode);
		assertEquals(ExportResources.getString("NO_DATA") + System.lineSeparator(), exitCode.getMessage());
	}

	@Test
	void cancelAsTheDataStartsEndsTheExportAsCancelled() {
		// the user cancels just as the export gets to the data
		_runMode = new ExportToolRunModeCL() {
			@Override
			public IRaptorTaskProgressUpdater getTaskProgressUpdater() {
				return new IRaptorTaskProgressUpdater() {
					public void checkCanProceed() throws ExecutionException {
						if (StackWalker.getInstance().walk(s -> s.anyMatch(f -> f.getMethodName().equals("exportDataList")))) {
							throw new ExecutionException("cancelled", null);
						}
					}

					public RaptorTaskDescriptor getDescriptor() {
						// Delegates to the enclosing run mode's descriptor.
						return getTaskDescriptor();
					}
				};
			}
		};
		assertEquals(ExitCode.EXIT_WARNING, full("insert", 0, false, _dir.resolve("x.sql"), null, "DEPT"));
	}

	// the export wizard's set-up
	private ExitCode full(String format, int saveAsType, boolean zip, Path target, Consumer<ExtractDataFormat> options,
			String... tables) {
		// The Path form adds no object hook.
		return full(format, saveAsType, zip, target.toString(), options, null, tables);
	}

	/** @param target a file, a directory or, for a cloud storage target, an object storage URL */
	private ExitCode full(String format, int saveAsType, boolean zip, String target, Consumer<ExtractDataFormat> options,
			Consumer<ExtractListModel> objects, String... tables) {
		List<BasicDBObject> dbos = new ArrayList<BasicDBObject>();
		for (String table : tables) {
			dbos.add(dbo("TABLE", table));
		}
		ExtractListModel listModel = new ExtractListModel(dbos);
		listModel.setReconcileType(ExtractReconciler.ReconcileType.OBJECTS);
		DDLFormat ddlFormat = new DDLFormat();
		// Extraction is enabled on the DDL format, so the table DDL is written alongside the data.
		ddlFormat.isExtractEnabled(true);
		listModel.setDDLFormat(ddlFormat);
		listModel.setDDLTypes(new DDLTypes());
		ExtractDataFormat dataFormat = new ExtractDataFormat(BaseDataFormat.EXPORT_WIZARD);
		dataFormat.setFormat(format);
		if (options != null) {
			options.accept(dataFormat);
		}
		listModel.setDataFormat(dataFormat);
		if (objects != null) {
			objects.accept(listModel);
		}
		// saveAsType decides the layout: 0 puts everything in one file and 1 writes separate
		// files, as the tests above use it.
		TargetFormat targetFormat = new TargetFormat(1, saveAsType);
		targetFormat.setSaveAs(target);
		targetFormat.isCompressed(zip);
		// Cloud storage is chosen purely by the "https:" prefix of the target.
		targetFormat.isCloudStorage(target.startsWith("https:"));
		ExportParms eParms = new ExportParms();
		eParms.setServiceType(ExportServiceType.STANDARD);
		eParms.setListModel(listModel);
		eParms.setTargetFormat(targetFormat);
		return run(eParms);
	}

	private ExitCode run(ExportParms eParms) {
		IToolRunMode tRunMode = _runMode;
		// The run mode and the parms are linked both ways before the API is built from the same
		// pair.
		tRunMode.setParms(eParms);
		eParms.setToolRunMode(tRunMode);
		return new ExportAPI(eParms, tRunMode).run();
	}

	private static BasicDBObject dbo(String type, String name) {
		BasicDBObject dbo = new BasicDBObject(DBURLUtil.getURL("sqldev.nav", CONN, null, "XP", type, name));
		// The connection is also set directly on the object, besides being named in its URL.
		dbo.setConnection(s_conn);
		return dbo;
	}

	private Path unzip(Path zip) throws Exception {
		Path dir = Files.createDirectory(_dir.resolve("unzipped"));
		try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				// Each entry is copied under its own name straight into the "unzipped" folder, so
				// the controlling script and data files end up side by side, as runBack expects.
				Files.copy(in, dir.resolve(e.getName()));
			}
		}
		return dir;
	}

	private static Path controllingScript(Path dir) throws Exception {
		try (var files = Files.list(dir)) {
			// Returns the first file whose name starts with "export"; get() throws if there is
			// none.
			return files.filter(p -> p.getFileName().toString().startsWith("export")).findFirst().get();
		}
	}

	/** Runs the export back into an empty schema: no statement fails, and the tables have the source's rows. */
	private static void assertRunsBack(Path base, Path script, String... tables) throws Exception {
		// Connects as XP, so both XP-qualified and unqualified names in the scripts resolve in the
		// copy.
		try (Connection back = StandInDatabase.connect("jdbc:h2:mem:exportback" + s_back++, "XP", "")) {
			runBack(back, base, script);
			for (String table : tables) {
				assertEquals(rows(s_conn, table), rows(back, table), table);
			}
		}
	}

	/**
	 * Runs the scripts the controlling script names and loads the data files it lists, in its order, failing when a
	 * statement fails: csv and delimited by their header, loader data as its control file says (H2's CSVREAD standing
	 * in for SQL*Loader).
	 */
	private static void runBack(Connection conn, Path base, Path script) throws Exception {
		List<String> lines = Files.readAllLines(script);
		// A one-file export has no "@" lines, so the file itself becomes the only script.
		// Resolving its absolute path against base leaves that path unchanged.
		if (!lines.stream().anyMatch(l -> l.startsWith("@"))) {
			lines = List.of("@" + script);
		}
		try (Statement st = conn.createStatement()) {
			for (String line : lines) {
				if (line.startsWith("@")) {
					// Each named script runs in its own ScriptExecutor with a fresh context.
					// ERROR_ANY must be FALSE afterwards, and the captured output is shown if it
					// isn't.
					ScriptExecutor executor = new ScriptExecutor(Files.newBufferedReader(base.resolve(line.substring(1))), conn);
					ScriptRunnerContext ctx = new ScriptRunnerContext();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					executor.setScriptRunnerContext(ctx);
					executor.setOut(out);
					executor.run();
					assertEquals(Boolean.FALSE, ctx.getProperty(ScriptUtils.ERROR_ANY), out.toString());
				} else if (line.startsWith("--@") && !line.endsWith(".ldr")) {
					Path file = base.resolve(line.substring(3));
					if (!line.endsWith(".ctl")) {
						// The table name is the file name with "_DATA_TABLE" and everything after
						// it removed, so EMP_DATA_TABLE.csv gives EMP.
						String table = file.getFileName().toString().replaceAll("_DATA_TABLE\\..*", "");
						st.execute("insert into " + table + " select * from csvread('" + file + "', null, 'charset=UTF-8')");
						continue;
					}
					String ctl = Files.readString(file);
					// Captures the data file (group 1), the target table (2), a single-character
					// delimiter (3) and the column block inside the NULLCOLS parentheses (4).
					Matcher m = Pattern.compile("INFILE '(.*?)'.*INTO TABLE (\\S+)\\s+FIELDS TERMINATED BY '(.)'.*NULLCOLS \\(\\s*(.*)\\)",
							Pattern.DOTALL).matcher(ctl);
					assertTrue(m.find(), ctl);
					// Each unindented column line is cut to its first token, and commas are
					// dropped; the names are then joined with the delimiter. For example, lines "A
					// X," and "B Y" with delimiter "," give "A,B".
					String cols = String.join(m.group(3), m.group(4).replaceAll("(?m)^(\\S+).*$", "$1").replace(",", "").split("\\s+"));
					// The column list is passed to CSVREAD because the loader data file is read
					// without a header row.
					st.execute("insert into " + m.group(2) + " select * from csvread('" + base.resolve(m.group(1)) + "', '" + cols
							+ "', 'charset=UTF-8 fieldSeparator=" + m.group(3) + "')");
				}
			}
		}
	}

	private static List<String> rows(Connection conn, String table) throws Exception {
		List<String> rows = new ArrayList<String>();
		// Ordering by the first column lets source and copy compare row by row. Each row becomes
		// its column strings, each followed by '|', with SQL nulls appearing as "null".
		try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("select * from " + table + " order by 1")) {
			while (rs.next()) {
				StringBuilder sb = new StringBuilder();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					sb.append(rs.getString(i)).append('|');
				}
				rows.add(sb.toString());
			}
		}
		return rows;
	}
}
