/*
 * Checks ImportXMLUtil's saved import configurations against an in-memory H2 connection registered
 * as xmlutil. wizard builds ImportProperties from a data file and an existing DEMO table,
 * saveConfigOptions writes them to a .sdimp file, and parse reads them back. reconcileConfig then
 * compares the saved settings with the current table and data file, and returns an ExitCode whose
 * level and message report each mismatch. Each test creates and drops its own table and writes its
 * files under its own temp folder.
 */
package oracle.dbtools.importer.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.common.utils.DBURLUtil;
import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.data.model.Column;
import oracle.dbtools.data.model.GenericTable;
import oracle.dbtools.data.model.LoadField;
import oracle.dbtools.data.model.LoadFile;
import oracle.dbtools.datatools.BaseDataFormat;
import oracle.dbtools.db.ConnectionResolver;
import oracle.dbtools.importer.ImportResources;
import oracle.dbtools.importer.readers.DataReaderRegistry;
import oracle.dbtools.importer.readers.IDataReadable;
import oracle.dbtools.standin.StandInDatabase;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImportXMLUtilTest {

	/**
	 * Connection name stored in the saved configs and passed to reconcileConfig.
	 */
	private static final String CONN = "xmlutil";
	private static Connection s_conn;

	/**
	 * An instance field, so each test gets a fresh folder.
	 */
	@TempDir
	Path _dir;

	@BeforeAll
	static void connect() throws Exception {
		// Connects as DEMO, the schema the tests create their tables in.
		s_conn = StandInDatabase.connect("jdbc:h2:mem:importxmlutil", "DEMO", "");
		ConnectionResolver.register(CONN, s_conn, "Oracle", null);
	}

	@AfterAll
	static void close() throws Exception {
		s_conn.close();
	}

	private static void sql(String sql) throws Exception {
		try (Statement stmt = s_conn.createStatement()) {
			stmt.execute(sql);
		}
	}

	/** The properties the import wizard builds for a data file and an existing table, as ConfigExample does. */
	private static ImportProperties wizard(BasicDBObject dbo, String file, String format) throws Exception {
		// The reader is chosen by format, so CSV and DELIMITED configs read their files through
		// different readers.
		ImportDataFormat dataFormat = new ImportDataFormat(BaseDataFormat.IMPORT_WIZARD, format);
		IDataReadable reader = DataReaderRegistry.getReaderUsingFormat(format);
		reader.setDataFormat(dataFormat);
		reader.setFileName(file);
		LoadFile loadFile = new LoadFile(file);
		// The reader fills the LoadFile's fields from the file header and first rows, and the file
		// is closed before the properties are built.
		reader.createFields(loadFile);
		reader.closeFile();
		GenericTable table = new GenericTable(s_conn, dbo.getSchemaName(), dbo.getObjectName(), true);
		List<Column> cols = new ArrayList<Column>();
		// One Column per field in file order, so setSourceColID is the field's position; each
		// header name must be a column of the table, whose type it takes.
		for (LoadField field : loadFile.getFields()) {
			Column col = new Column();
			col.setSourceColumnName(field.getName());
			col.setSourceColID(cols.size());
			col.setName(field.getName());
			col.setType(table.getTable().getColumnByName(field.getName()).getType());
			// The precision is the longest value the reader saw; for "Apple, red" that is 10,
			// shown later as "Size: 10".
			col.setPrecision(field.getLength());
			cols.add(col);
		}
		ImportProperties iProps = new ImportProperties();
		iProps.put(ImportKeys.CONNECTION_NAME, CONN);
		iProps.put(ImportKeys.DBOBJECT, dbo);
		iProps.put(ImportKeys.IS_EXISTING_TABLE, true);
		iProps.put(ImportKeys.TABLE_NAME, dbo.getObjectName());
		iProps.put(ImportKeys.TABLE, table);
		iProps.put(ImportKeys.LOAD_FILE, loadFile);
		iProps.put(ImportKeys.IMPORT_DATA_FORMAT, dataFormat);
		// A non-default locale, so the first test can check that it survives a save and read back.
		iProps.put(ImportKeys.LOCALE, Locale.GERMANY);
		// File and selected columns are the same columns, and none are left to select.
		iProps.put(ImportKeys.FILE_COLUMNS, cols.toArray(new Column[0]));
		iProps.put(ImportKeys.SELECTED_COLUMNS, cols.toArray(new Column[0]));
		iProps.put(ImportKeys.SELECTABLE_COLUMNS, new Column[0]);
		// The default load method for an existing table depends on whether the reader's format can
		// be read by the Oracle loader.
		iProps.put(ImportKeys.LOAD_METHOD, ImportDataFormat.getDefaultExistingLoadMethod(reader.isOracleLoaderReadable()));
		iProps.put(ImportKeys.USE_LOAD_LIMIT, false);
		iProps.put(ImportKeys.LOAD_LIMIT, 0);
		iProps.put(ImportKeys.SEND_TO_WORKSHEET, false);
		return iProps;
	}

	/**
	 * Opens the saved config and parses it into a new ImportXMLUtil, whose properties
	 * reconcileConfig and getProperties then use.
	 */
	private static ImportXMLUtil parse(File sdimp) throws Exception {
		ImportXMLUtil xml = new ImportXMLUtil();
		try (InputStream in = new FileInputStream(sdimp)) {
			xml.parseXML(in, true);
		}
		return xml;
	}

	@Test
	void savedConfigReadsBackAndReconcilesWithTheTableAndFile() throws Exception {
		sql("CREATE TABLE DEMO.FRUIT (ID NUMBER(5), NAME VARCHAR2(30))");
		BasicDBObject dbo = new BasicDBObject(DBURLUtil.getURL("sqldev.nav", CONN, null, "DEMO", "TABLE", "FRUIT"));
		File csv = _dir.resolve("fruit.csv").toFile();
		// The quoted value holds a comma, so the reader must keep "Apple, red" as one field.
		Files.writeString(csv.toPath(), "ID,NAME\n1,\"Apple, red\"\n2,Pear\n");
		File sdimp = _dir.resolve("fruit.sdimp").toFile();
		new ImportXMLUtil().saveConfigOptions(sdimp, wizard(dbo, csv.getPath(), BaseDataFormat.CSV), "UTF-8");

		ImportXMLUtil xml = parse(sdimp);
		try (InputStreamReader in = new InputStreamReader(new FileInputStream(sdimp), StandardCharsets.UTF_8)) {
			// parseXMLForFile reads only the data file path from the config.
			assertEquals(csv.getPath(), new ImportXMLUtil().parseXMLForFile(in, true));
		}
		assertEquals(ExitCode.EXIT_SUCCESS, xml.reconcileConfigForShow(sdimp.getPath()));
		assertEquals(Locale.GERMANY, xml.getProperties().get(ImportKeys.LOCALE));
		File again = _dir.resolve("again.sdimp").toFile();
		new ImportXMLUtil().saveConfigOptions(again, xml.getProperties(), "UTF-8");
		// Saving the properties read back gives the same file byte for byte, so nothing is lost in
		// the round trip.
		assertEquals(Files.readString(sdimp.toPath()), Files.readString(again.toPath()));

		// The same table and the same file reconcile with no messages.
		ExitCode exitCode = xml.reconcileConfig(sdimp.getPath(), true, CONN, dbo, csv.getPath());
		assertEquals(ExitCode.EXIT_SUCCESS, exitCode, exitCode.getMessage());
		StringWriter summary = new StringWriter();
		ImportSummaryWriter.showConfig(new PrintWriter(summary), xml.getProperties());
		assertTrue(summary.toString().contains("Field: NAME  Size: 10"), summary.toString());

		sql("ALTER TABLE DEMO.FRUIT MODIFY (NAME VARCHAR2(50))");
		// NAME is widened and the file gains a longer value and a QTY column the config does not
		// know.
		Files.writeString(csv.toPath(), "ID,NAME,QTY\n1,\"Apple, red, ripe\",4\n");
		exitCode = parse(sdimp).reconcileConfig(sdimp.getPath(), true, CONN, dbo, csv.getPath());
		assertEquals(ExitCode.EXIT_ERROR, exitCode);
		String msg = exitCode.getMessage();
		assertTrue(msg.contains(ImportResources.format("CONFIG_OPEN_ERROR5", "NAME")), msg);
		assertTrue(msg.contains(ImportResources.format("CONFIG_OPEN_ERROR12", "NAME")), msg);
		// The message holds two entries about NAME and one about QTY.
		assertTrue(msg.contains(ImportResources.format("CONFIG_OPEN_ERROR15", "QTY")), msg);
		sql("DROP TABLE DEMO.FRUIT");
	}

	@Test
	void reconcileRules() throws Exception {
		// a delimited-format config reads its data file with the reader of that format
		sql("CREATE TABLE DEMO.T2 (A NUMBER, B VARCHAR2(9))");
		BasicDBObject dbo = new BasicDBObject(DBURLUtil.getURL("sqldev.nav", CONN, null, "DEMO", "TABLE", "T2"));
		File dsv = _dir.resolve("t2.dsv").toFile();
		Files.writeString(dsv.toPath(), "A,B\n1,x\n");
		File sdimp = _dir.resolve("t2.sdimp").toFile();
		// DELIMITED format, so reconcile reads t2.dsv with the delimited reader rather than the
		// CSV one.
		new ImportXMLUtil().saveConfigOptions(sdimp, wizard(dbo, dsv.getPath(), BaseDataFormat.DELIMITED), "UTF-8");
		ExitCode exitCode = parse(sdimp).reconcileConfig(sdimp.getPath(), true, CONN, dbo, dsv.getPath());
		assertEquals(ExitCode.EXIT_SUCCESS, exitCode, exitCode.getMessage());

		// a config for an existing table does not fit a new table; a dropped table is reported
		exitCode = parse(sdimp).reconcileConfig(sdimp.getPath(), false, CONN, dbo, dsv.getPath());
		// A config saved for an existing table, opened for a new one, is severe and reports only
		// the table name.
		assertEquals(ExitCode.EXIT_SEVERE, exitCode);
		assertEquals(ImportResources.format("CONFIG_OPEN_ERROR1", "DEMO.T2"), exitCode.getMessage());
		sql("DROP TABLE DEMO.T2");
		exitCode = parse(sdimp).reconcileConfig(sdimp.getPath(), true, CONN, dbo, dsv.getPath());
		// Once the table is dropped, the message names both the table and the connection.
		assertTrue(exitCode.getMessage().contains(ImportResources.format("CONFIG_OPEN_ERROR24", "DEMO.T2", CONN)), exitCode.getMessage());

		// another root element is not a config
		Files.writeString(sdimp.toPath(), "<?xml version=\"1.0\"?><EXPORT_TOOL/>");
		// A file whose root element is not IMPORT_TOOL is refused at the severe level, and the
		// message names the root it found.
		exitCode = parse(sdimp).reconcileConfig(sdimp.getPath(), true, CONN, dbo, dsv.getPath());
		assertEquals(ExitCode.EXIT_SEVERE, exitCode);
		assertTrue(exitCode.getMessage().contains("EXPORT_TOOL"), exitCode.getMessage());

		// a config that does not parse is reported, through the reader overload too
		ImportXMLUtil xml = new ImportXMLUtil();
		// The unclosed root does not parse; the Reader overload keeps that failure, and the later
		// reconcile reports it as severe.
		xml.parseXML(new InputStreamReader(new ByteArrayInputStream("<IMPORT_TOOL>".getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8), true, "pkg");
		assertEquals(ExitCode.EXIT_SEVERE, xml.reconcileConfig(sdimp.getPath(), true, CONN, dbo, dsv.getPath()));
	}

	@Test
	void reconcileWithMovedFileNewTableAndFieldsWithoutSavedColumns() throws Exception {
		sql("CREATE TABLE DEMO.T3 (A NUMBER, B VARCHAR2(9))");
		BasicDBObject dbo = new BasicDBObject(DBURLUtil.getURL("sqldev.nav", CONN, null, "DEMO", "TABLE", "T3"));
		File csv = _dir.resolve("t3.csv").toFile();
		Files.writeString(csv.toPath(), "A,B\n1,x\n");
		File sdimp = _dir.resolve("t3.sdimp").toFile();
		ImportProperties iProps = wizard(dbo, csv.getPath(), BaseDataFormat.CSV);
		// Only column A is saved, though the file has A and B, so field B has no saved column.
		Column[] onlyA = { ((Column[]) iProps.get(ImportKeys.FILE_COLUMNS))[0] };
		iProps.put(ImportKeys.FILE_COLUMNS, onlyA);
		iProps.put(ImportKeys.SELECTED_COLUMNS, onlyA);
		new ImportXMLUtil().saveConfigOptions(sdimp, iProps, "UTF-8");

		// the data file moved: the file the user gives is read
		File moved = _dir.resolve("moved.csv").toFile();
		Files.move(csv.toPath(), moved.toPath());
		ExitCode exitCode = parse(sdimp).reconcileConfig(sdimp.getPath(), true, CONN, dbo, moved.getPath());
		// A moved data file is a warning, not an error, and the message names the old and the new
		// path.
		assertEquals(ExitCode.EXIT_WARNING, exitCode, exitCode.getMessage());
		assertTrue(exitCode.getMessage().contains(ImportResources.format("CONFIG_OPEN_ERROR28", csv.getPath(), moved.getPath())), exitCode.getMessage());

		// a config for a new table, imported with no object given
		iProps.put(ImportKeys.IS_EXISTING_TABLE, false);
		new ImportXMLUtil().saveConfigOptions(sdimp, iProps, "UTF-8");
		// With IS_EXISTING_TABLE false, the config reconciles with no table object given, and the
		// result is still a warning.
		exitCode = parse(sdimp).reconcileConfig(sdimp.getPath(), false, CONN, null, moved.getPath());
		assertEquals(ExitCode.EXIT_WARNING, exitCode, exitCode.getMessage());

		// fields with no saved file column, and a new one, keep their place in the file
		Files.writeString(moved.toPath(), "A,B,C\n1,x,2\n");
		ImportXMLUtil xml = parse(sdimp);
		xml.reconcileConfig(sdimp.getPath(), false, CONN, null, moved.getPath());
		Column[] fileCols = (Column[]) xml.getPropertyValueObject(ImportKeys.FILE_COLUMNS);
		// Fields B and C have no saved column, yet they get source IDs 1 and 2, their positions in
		// the file.
		assertEquals(List.of(0, 1, 2), List.of(fileCols[0].getSourceColID(), fileCols[1].getSourceColID(), fileCols[2].getSourceColID()));
		sql("DROP TABLE DEMO.T3");
	}
}
