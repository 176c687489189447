/*
 * Loads a CSV object from cloud storage into a new or existing table. The object's sample goes to
 * a temporary file, and the CSV reader previews it to build the load file's fields. Each field is
 * then mapped to a column: by name for an existing table, or typed from the sample for a new one.
 * The fields, columns and options are gathered into ImportProperties for ImportAPI, which either
 * test-loads 100 rows or runs the full load and prints its log. start() must precede both test()
 * and process().
 */
package oracle.dbtools.example;

import java.io.File;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import oracle.dbtools.cmdline.ExportToolRunModeCL;
import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.common.utils.DBURLUtil;
import oracle.dbtools.data.model.Column;
import oracle.dbtools.data.model.GenericTable;
import oracle.dbtools.data.model.LoadField;
import oracle.dbtools.data.model.LoadFile;
import oracle.dbtools.datatools.BaseDataFormat;
import oracle.dbtools.db.ConnectionResolver;
import oracle.dbtools.importer.IImportTester;
import oracle.dbtools.importer.core.CloudStorageUtils;
import oracle.dbtools.importer.core.DataType;
import oracle.dbtools.importer.core.ImportDataFormat;
import oracle.dbtools.importer.core.ImportKeys;
import oracle.dbtools.importer.core.ImportProperties;
import oracle.dbtools.importer.core.ImportSummaryWriter;
import oracle.dbtools.importer.readers.DataReaderRegistry;
import oracle.dbtools.importer.readers.IDataReadable;
import oracle.dbtools.importer.writers.ImportAPI;
import oracle.dbtools.importer.writers.ImportWriteStream;

/**
 * The import sub-command of {@link DataToolsExample}: the import wizard for a CSV object of cloud storage (header
 * row, comma, double quotes), loaded with DBMS_CLOUD.
 * <pre>import &lt;object url&gt; &lt;schema.table&gt; [new|existing] [copy|external] [worksheet] [test]</pre>
 */
class ImportExample {
	/**
	 * Read once when the class loads; the same credential serves the sample read and the load.
	 */
	private static final String CREDENTIAL = System.getProperty("credential", "OBJ_STORE_CRED");

	static void run(String connName, String[] args) throws Exception {
		// Needs at least two arguments, or subList throws. Options match as exact lower-case words
		// in any order after the table name.
		List<String> opts = Arrays.asList(args).subList(2, args.length);
		boolean isExisting = opts.contains("existing");
		if (isExisting && opts.contains("external")) { // the wizard offers no external table for an existing table
			System.out.println("external: a new table only");
			return;
		}
		Connection conn = ConnectionResolver.getConnection(connName);
		// The split limit of 2 turns "hr.emp" into schema HR and table EMP. A bare "emp" takes the
		// connection's current schema, and "a.b.c" gives schema A and table "B.C".
		String[] name = args[1].toUpperCase().split("\\.", 2);
		String schema = name.length > 1 ? name[0] : conn.getSchema();
		String table = name[name.length - 1];

		// file page: a sample of the object, previewed as CSV with a header
		String sample = CloudStorageUtils.getSample(connName, args[0], CREDENTIAL);
		// A null sample ends the command without printing anything.
		if (sample == null) {
			return;
		}
		// The reader takes a file name, so the sample is written to a temporary file that is
		// deleted when the JVM exits.
		File sampleFile = File.createTempFile("import", ".csv");
		sampleFile.deleteOnExit();
		Files.write(sampleFile.toPath(), sample.getBytes(StandardCharsets.UTF_8));
		ImportDataFormat format = new ImportDataFormat(BaseDataFormat.IMPORT_WIZARD, BaseDataFormat.CSV);
		format.isHeader(true);
		format.setDelimiter(",");
		format.setEnclosureLeft("\"");
		format.setEnclosureRight("\"");
		format.setEncoding("UTF-8");
		IDataReadable reader = DataReaderRegistry.getReaderUsingFormat(BaseDataFormat.CSV);
		reader.setDataFormat(format);
		reader.showPreviewMessages(false);
		reader.setFileName(sampleFile.getPath());
		reader.refreshPreview(true);
		LoadFile file = new LoadFile(args[0]);
		// The reader's format, file and preview are set before createFields fills the load file's
		// fields.
		reader.createFields(file);

		// table and column pages: the fields mapped to the table's columns, by name; new columns typed from the sample
		GenericTable genTable = isExisting ? new GenericTable(conn, schema, table, true) : new GenericTable();
		List<Column> cols = new ArrayList<Column>();
		// Stays null if no field is typed DATE; any DATE field sets the one mask used for the
		// whole load.
		String dateMask = null;
		for (int i = 0; i < file.getFieldCount(); i++) {
			LoadField field = file.getFields().get(i);
			if (reader.getType(i).equals(DataType.DATE.toString())) {
				dateMask = "DD/MM/YYYY"; // the reader's DATE is dd/MM/yyyy
			}
			Column c = isExisting ? genTable.getTable().getColumnByName(field.getName()) : new Column();
			// For an existing table, a field with no column of the same name is skipped and is not
			// loaded.
			if (c == null) {
				continue;
			}
			if (!isExisting) {
				// Upper-cases the name and replaces other characters, so "order date" becomes
				// ORDER_DATE.
				c.setName(field.getName().toUpperCase().replaceAll("[^A-Z0-9_$#]", "_"));
				c.setType(reader.getType(i));
				// Character columns get twice the field length with a floor of 16: length 5 gives
				// 16, length 20 gives 40. Other types get 0.
				c.setPrecision(c.getType().contains("CHAR") ? Math.max(field.getLength() * 2, 16) : 0);
				c.setNullable(true);
			}
			c.setSourceColumnName(field.getName());
			// Source column ids are 1-based, while i is 0-based.
			c.setSourceColID(i + 1);
			field.setColumn(c);
			cols.add(c);
		}
		// Closed only after the loop, because getType(i) is called inside it.
		reader.closeFile();
		genTable.setTableName(table);
		if (!isExisting) {
			// An existing table keeps its own column list; only a new table takes the built
			// columns.
			genTable.setColumns(cols.toArray(new Column[0]));
		}

		// options and summary pages
		ImportProperties iProps = new ImportProperties();
		iProps.put(ImportKeys.CONNECTION_NAME, connName);
		iProps.put(ImportKeys.DBOBJECT, new BasicDBObject(DBURLUtil.getURL("sqldev.nav", connName, null, schema, "TABLE", table)));
		iProps.put(ImportKeys.TABLE, genTable);
		iProps.put(ImportKeys.TABLE_NAME, table);
		iProps.put(ImportKeys.SELECTED_COLUMNS, cols.toArray(new Column[0]));
		iProps.put(ImportKeys.SELECTABLE_COLUMNS, new Column[0]);
		iProps.put(ImportKeys.LOAD_FILE, file);
		iProps.put(ImportKeys.IMPORT_DATA_FORMAT, format);
		iProps.put(ImportKeys.LOCALE, Locale.getDefault());
		iProps.put(ImportKeys.IS_EXISTING_TABLE, isExisting);
		// External tables only reach here for a new table, because of the early return above.
		iProps.put(ImportKeys.LOAD_METHOD, opts.contains("external") ? ImportDataFormat.METHOD_EXTERNAL_TABLE : ImportDataFormat.METHOD_CLOUD_LOAD);
		iProps.put(ImportKeys.IS_SOURCE_OSS, true);
		iProps.put(ImportKeys.OSS_PATH, args[0]);
		iProps.put(ImportKeys.OSS_CREDENTIAL, CREDENTIAL);
		// The staging table is named after the target, e.g. EMP_STAGE.
		iProps.put(ImportKeys.STAGING_TABLE_NAME, table + "_STAGE");
		iProps.put(ImportKeys.SEND_TO_WORKSHEET, opts.contains("worksheet"));
		iProps.put(ImportKeys.USE_LOAD_LIMIT, false);
		iProps.put(ImportKeys.USE_VALIDATE, true);
		iProps.put(ImportKeys.DATE_MASK_DATE, dateMask);
		iProps.put(ImportKeys.USELOGFILE, false); // DBMS_CLOUD logs to the operation's tables, not to a directory
		iProps.put(ImportKeys.USEBADFILE, false);
		iProps.put(ImportKeys.USEDISCARDFILE, false);
		iProps.put(ImportKeys.IS_COPY_LOG, true);
		iProps.put(ImportKeys.IS_COPY_BAD, true);
		iProps.put(ImportKeys.IS_BATCH, false);
		ImportWriteStream stream = new ImportWriteStream(table, "UTF-8", System.getProperty("java.io.tmpdir"), ".log");
		iProps.put(ImportKeys.IMPORT_WRITE_STREAM, stream);
		ImportSummaryWriter.showConfig(new PrintWriter(System.out), iProps);

		ImportAPI api = new ImportAPI(iProps, new ExportToolRunModeCL());
		// Test mode loads 100 rows, prints the test log and status, then cleans up, and never
		// calls process().
		if (opts.contains("test")) {
			IImportTester tester = (IImportTester) api.getService();
			api.start();
			tester.test(new BigDecimal(100));
			System.out.print(tester.getLogFromTest());
			System.out.println(api.getService().getStatusMsg());
			tester.cleanUpTest();
			return;
		}
		api.start();
		api.process();
		// The stream is finished before its log file is read back and printed.
		stream.finished();
		System.out.print(new String(Files.readAllBytes(new File(stream.getLogName()).toPath()), StandardCharsets.UTF_8));
		// When the load goes to a worksheet, no status message is printed.
		if (!opts.contains("worksheet")) {
			System.out.println(api.getService().getStatusMsg());
		}
	}
}
