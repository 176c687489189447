/*
 * Runs a quick or full export from command-line arguments and prints the resulting exit code.
 * run() scans the arguments after the mode and target, collecting options and resolving every
 * other argument to a database object through getObject. Quick mode passes the objects straight to
 * the QUICK service. Full mode wraps them in a list model with default DDL settings and the chosen
 * data format, plus a target format built from the export preferences. Both modes share one
 * command-line run mode and one ExportParms, which refer to each other before ExportAPI runs.
 */
package oracle.dbtools.example;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.common.ddl.DDLFormat;
import oracle.dbtools.common.ddl.DDLTypes;
import oracle.dbtools.common.ddl.TargetFormat;
import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.common.utils.DBURLUtil;
import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.datatools.BaseDataFormat;
import oracle.dbtools.db.ConnectionResolver;
import oracle.dbtools.cmdline.ExportToolRunModeCL;
import oracle.dbtools.export.service.ExportAPI;
import oracle.dbtools.export.service.ExportParms;
import oracle.dbtools.export.service.ExportServiceType;
import oracle.dbtools.extract.ExtractReconciler;
import oracle.dbtools.extract.models.ExtractDataFormat;
import oracle.dbtools.extract.models.ExtractListModel;
import oracle.dbtools.raptor.utils.IToolRunMode;
import oracle.dbtools.raptor.utils.ToolLogger;

/**
 * The export sub-command of {@link DataToolsExample}:
 * <pre>
 * export quick &lt;file&gt; &lt;schema.object&gt;...
 * export full &lt;target&gt; [--format csv|delimited|insert|loader] [--save-as file|separate|zip] &lt;schema.table&gt;...
 * </pre>
 */
class ExportExample {

	static void run(String connName, String[] args) throws Exception {
		// Any mode other than "quick" takes the full export path.
		boolean quick = args[0].equals("quick");
		String format = "insert";
		int saveAsType = 0;
		boolean zip = false;
		List<BasicDBObject> dbos = new ArrayList<BasicDBObject>();
		// Arguments 0 and 1 are the mode and target. Options may appear anywhere among the object
		// names; ++i consumes the option's value, so an option given last without a value throws.
		for (int i = 2; i < args.length; i++) {
			if (args[i].equals("--format")) {
				format = args[++i];
			} else if (args[i].equals("--save-as")) {
				String saveAs = args[++i];
				// "file" gives save-as type 0 (single file); any other value gives 1. "zip" also
				// sets compression, so "--save-as zip" yields type 1 with zip true.
				saveAsType = saveAs.equals("file") ? 0 : 1;
				zip = saveAs.equals("zip");
			} else {
				dbos.add(getObject(connName, args[i]));
			}
		}
		ExportParms eParms = new ExportParms();
		eParms.setName("EXPORT");
		String target = new File(args[1]).getAbsolutePath(); // as the wizard's file chooser gives it
		eParms.setSaveAs(target);
		// The save-as type is set for quick exports too, although only the full path builds a
		// TargetFormat from it.
		eParms.setSaveAsType(saveAsType);
		if (quick) {
			// the navigator's selection
			eParms.setServiceType(ExportServiceType.QUICK);
			eParms.setSourceDBObjectList(dbos);
		} else {
			// the export wizard: DDL and data of the tables
			ExtractListModel listModel = new ExtractListModel(dbos);
			listModel.setReconcileType(ExtractReconciler.ReconcileType.OBJECTS);
			listModel.setDDLFormat(new DDLFormat());
			listModel.setDDLTypes(new DDLTypes());
			ExtractDataFormat dataFormat = new ExtractDataFormat(BaseDataFormat.EXPORT_WIZARD);
			dataFormat.setFormat(format);
			listModel.setDataFormat(dataFormat);
			// Preference 1 loads the export preferences; the save-as type, target and compression
			// given here then replace the stored ones.
			TargetFormat targetFormat = new TargetFormat(1, saveAsType);
			targetFormat.setSaveAs(target);
			targetFormat.isCompressed(zip);
			eParms.setServiceType(ExportServiceType.STANDARD);
			eParms.setListModel(listModel);
			eParms.setTargetFormat(targetFormat);
		}
		IToolRunMode tRunMode = new ExportToolRunModeCL();
		tRunMode.setParms(eParms);
		tRunMode.setToolLogger(new ToolLogger(System.out));
		// The run mode and parameters point at each other; ExportAPI receives both.
		eParms.setToolRunMode(tRunMode);
		ExitCode exitCode = new ExportAPI(eParms, tRunMode).run();
		// The message is appended only when it is non-null.
		System.out.println(exitCode + (exitCode.getMessage() != null ? " " + exitCode.getMessage() : ""));
	}

	/** The object as the navigator names it: its type looked up in the dictionary; a constraint goes by its table. */
	private static BasicDBObject getObject(String connName, String schemaObject) throws Exception {
		// Splits on dots. A double-quoted part loses its first and last characters and keeps its
		// case; other parts are upper-cased, so hr."MyTab" gives ["HR", "MyTab"]. At least two
		// parts are needed because name[1] is bound below.
		String[] name = schemaObject.split("\\.");
		for (int i = 0; i < name.length; i++) {
			name[i] = name[i].startsWith("\"") ? name[i].substring(1, name[i].length() - 1) : name[i].toUpperCase();
		}
		Connection conn = ConnectionResolver.getConnection(connName);
		String type = null;
		try (PreparedStatement ps = conn.prepareStatement("SELECT OBJECT_TYPE, OBJECT_NAME FROM ALL_OBJECTS WHERE OWNER = ? AND OBJECT_NAME = ?"
				+ " UNION ALL SELECT 'CONSTRAINT', TABLE_NAME FROM ALL_CONSTRAINTS WHERE OWNER = ? AND CONSTRAINT_NAME = ?")) {
			// i % 2 binds owner, name, owner, name to the four placeholders of the two queries.
			for (int i = 0; i < 4; i++) {
				ps.setString(i + 1, name[i % 2]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				// Only the first row is used. For a constraint, the type becomes CONSTRAINT and
				// the name becomes its table's. With no row, the type stays null and is encoded as
				// an empty URL part.
				if (rs.next()) {
					type = rs.getString(1);
					name[1] = rs.getString(2);
				}
			}
		}
		BasicDBObject dbo = new BasicDBObject(DBURLUtil.getURL("sqldev.nav", connName, null, name[0], type, name[1]));
		// Setting the connection saves BasicDBObject from resolving it again by name.
		dbo.setConnection(conn);
		return dbo;
	}
}
