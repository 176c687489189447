/*
 * Builds, saves and checks an import configuration for loading a CSV file into an existing table;
 * the arguments are schema.table, the CSV path and the .sdimp path. A saved configuration is
 * written only when the .sdimp file is missing; that new file or an existing one is then parsed,
 * reconciled against the live table and file, and printed. wizard() reads the file's fields
 * through the CSV reader and matches each one by name to a table column, so the saved column lists
 * reflect the table and file at save time. Reconciliation then reports whether they still agree.
 */
package oracle.dbtools.example;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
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
import oracle.dbtools.importer.core.ImportDataFormat;
import oracle.dbtools.importer.core.ImportKeys;
import oracle.dbtools.importer.core.ImportProperties;
import oracle.dbtools.importer.core.ImportSummaryWriter;
import oracle.dbtools.importer.core.ImportXMLUtil;
import oracle.dbtools.importer.readers.DataReaderRegistry;
import oracle.dbtools.importer.readers.IDataReadable;

/**
 * The config sub-command of {@link DataToolsExample}: the import wizard's settings for an existing table and a
 * .csv file, saved to a .sdimp file (unless it exists: then it is the saved configuration to check), read back,
 * and reconciled against the table and the file as they are now.
 */
class ConfigExample {

	static void run(String connName, String[] args) throws Exception {
		// The table argument must have the form schema.table; it is upper-cased before the split,
		// so "hr.emps" gives ["HR", "EMPS"]. Without a dot, name[1] does not exist and the next
		// lines throw.
		String[] name = args[0].toUpperCase().split("\\.");
		// The CSV path is made absolute once, so the saved FILE_PATH and the path given to
		// reconcileConfig have the same form.
		String csv = new File(args[1]).getAbsolutePath();
		File sdimp = new File(args[2]);
		// A null catalog is encoded as an empty URL part.
		BasicDBObject dbo = new BasicDBObject(DBURLUtil.getURL("sqldev.nav", connName, null, name[0], "TABLE", name[1]));
		// An existing .sdimp file is never overwritten; it is treated as the saved configuration
		// to check.
		if (!sdimp.exists()) {
			new ImportXMLUtil().saveConfigOptions(sdimp, wizard(connName, dbo, csv), "UTF-8");
			System.out.println("saved " + sdimp);
		}
		ImportXMLUtil xml = new ImportXMLUtil();
		// The stream is closed before the reconcile calls, which take only the file's path.
		try (InputStream in = new FileInputStream(sdimp)) {
			xml.parseXML(in, true);
		}
		xml.reconcileConfigForShow(sdimp.getPath());
		// Any exit code other than EXIT_SUCCESS is reported as differences; the details come from
		// the code's message on the next line.
		ExitCode exitCode = xml.reconcileConfig(sdimp.getPath(), true, connName, dbo, csv);
		System.out.println("reconcile: " + (exitCode == ExitCode.EXIT_SUCCESS ? "match" : "differences"));
		System.out.print(exitCode.getMessage());
		ImportSummaryWriter.showConfig(new PrintWriter(System.out), xml.getProperties());
	}

	/** The properties the import wizard builds for loading a delimited file into an existing table. */
	private static ImportProperties wizard(String connName, BasicDBObject dbo, String csv) throws Exception {
		ImportDataFormat format = new ImportDataFormat(BaseDataFormat.IMPORT_WIZARD, BaseDataFormat.CSV);
		IDataReadable reader = DataReaderRegistry.getReaderUsingFormat(format.getFormat());
		reader.setDataFormat(format);
		reader.setFileName(csv);
		LoadFile loadFile = new LoadFile(csv);
		// createFields fills loadFile with one LoadField per column of the file; the loop below
		// relies on these fields.
		reader.createFields(loadFile);

		GenericTable table = new GenericTable(ConnectionResolver.getConnection(connName), dbo.getSchemaName(), dbo.getObjectName(), true);
		List<Column> fileCols = new ArrayList<Column>(), selected = new ArrayList<Column>(), selectable = new ArrayList<Column>();
		// Each file field becomes a Column with its position as source id. If a table column has
		// the same name (exact match, e.g. field "ID" and column ID), the Column takes that
		// column's name and type and goes to selected. Otherwise, e.g. field "NOTE", its name is
		// "" and its type is the reader's type for position i, and it goes to selectable. Together
		// the two lists partition fileCols.
		for (int i = 0; i < loadFile.getFieldCount(); i++) {
			LoadField field = loadFile.getFields().get(i);
			Column tableCol = table.getTable().getColumnByName(field.getName());
			Column col = new Column();
			col.setSourceColumnName(field.getName());
			col.setSourceColID(i);
			col.setName(tableCol != null ? tableCol.getName() : "");
			col.setType(tableCol != null ? tableCol.getType() : reader.getType(i));
			col.setPrecision(field.getLength());
			field.setColumn(col);
			fileCols.add(col);
			(tableCol != null ? selected : selectable).add(col);
		}
		// The reader is closed only after the loop, because reader.getType(i) is called inside it.
		reader.closeFile();

		ImportProperties iProps = new ImportProperties();
		iProps.put(ImportKeys.CONNECTION_NAME, connName);
		iProps.put(ImportKeys.DBOBJECT, dbo);
		iProps.put(ImportKeys.IS_EXISTING_TABLE, true);
		iProps.put(ImportKeys.TABLE_NAME, dbo.getObjectName());
		iProps.put(ImportKeys.TABLE, table);
		iProps.put(ImportKeys.FILE_PATH, csv);
		iProps.put(ImportKeys.LOAD_FILE, loadFile);
		iProps.put(ImportKeys.IMPORT_DATA_FORMAT, format);
		iProps.put(ImportKeys.LOCALE, Locale.getDefault());
		iProps.put(ImportKeys.FILE_COLUMNS, fileCols.toArray(new Column[0]));
		iProps.put(ImportKeys.SELECTED_COLUMNS, selected.toArray(new Column[0]));
		iProps.put(ImportKeys.SELECTABLE_COLUMNS, selectable.toArray(new Column[0]));
		// The default load method for an existing table depends on whether the reader is readable
		// by the Oracle loader.
		iProps.put(ImportKeys.LOAD_METHOD, ImportDataFormat.getDefaultExistingLoadMethod(reader.isOracleLoaderReadable()));
		iProps.put(ImportKeys.USE_LOAD_LIMIT, format.getUseLoadLimit());
		iProps.put(ImportKeys.LOAD_LIMIT, format.getLoadLimit());
		iProps.put(ImportKeys.SEND_TO_WORKSHEET, false);
		return iProps;
	}
}
