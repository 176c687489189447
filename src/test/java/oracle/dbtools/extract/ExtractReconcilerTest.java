package oracle.dbtools.extract;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.common.ddl.DDLFormat;
import oracle.dbtools.common.ddl.DDLTypes;
import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.common.utils.DBURLUtil;
import oracle.dbtools.db.ConnectionResolver;
import oracle.dbtools.extract.models.ExtractListModel;
import oracle.dbtools.extract.models.ExtractObject;
import oracle.dbtools.standin.StandInDatabase;

/** The reconciler's existence checks, bound by name through DBUtil, and the extract list model as the export services use it. */
class ExtractReconcilerTest {

	private static Connection s_conn;

	/** The stand-in's triggers call a Java class. */
	public static class NoopTrigger implements org.h2.api.Trigger {
		@Override
		public void fire(Connection conn, Object[] oldRow, Object[] newRow) {
		}
	}

	@BeforeAll
	static void open() throws Exception {
		s_conn = StandInDatabase.connect("jdbc:h2:mem:reconcilertest", "FND", "");
		ConnectionResolver.register("reconcilertest", s_conn, "Oracle", null);
		try (Statement st = s_conn.createStatement()) {
			// The colon in the table name checks that a colon inside a bound value is not read as
			// a bind.
			st.execute("create table \"T:X\" (id number)");
			st.execute("create view v as select id from \"T:X\"");
			st.execute("create trigger t_trg before insert on \"T:X\" for each row call '" + NoopTrigger.class.getName() + "'");
			// An instead-of trigger gives the view a trigger of its own, so the trigger list
			// includes a view's triggers as well as a table's.
			st.execute("create trigger v_trg instead of insert on v for each row call '" + NoopTrigger.class.getName() + "'");
			// the schema has spatial metadata
			st.execute("create or replace view MDSYS.ALL_SDO_GEOM_METADATA as select 'FND' OWNER, 'T:X' TABLE_NAME, 'ID' COLUMN_NAME,"
					+ " CAST(NULL AS VARCHAR2(4000)) DIMINFO, CAST(NULL AS NUMBER) SRID from dual");
		}
	}

	@AfterAll
	static void close() throws Exception {
		s_conn.close();
	}

	@Test
	void existenceChecksBindByName() {
		// OWNER, TYPE and NAME bound by name, whatever their order; a colon in a value is data
		assertTrue(ExtractReconciler.isExistsObject(s_conn, "FND", "T:X", "TABLE"));
		assertTrue(ExtractReconciler.isExistsObject(s_conn, "FND", "V", "VIEW"));
		assertFalse(ExtractReconciler.isExistsObject(s_conn, "FND", "V", "TABLE"));
		// An exact name is required; T does not match T:X.
		assertFalse(ExtractReconciler.isExistsObject(s_conn, "FND", "T", "TABLE"));
		// :USER is a bind, not the USER function
		assertTrue(ExtractReconciler.isExistsSchema(s_conn, "FND"));
		assertFalse(ExtractReconciler.isExistsSchema(s_conn, "NOPE"));
	}

	/** The lists of a selected table and view, as the export services ask for them */
	@Test
	void listsOfSelectedTableAndView() {
		List<BasicDBObject> dbos = new ArrayList<BasicDBObject>();
		for (String[] o : new String[][] { { "TABLE", "T:X" }, { "VIEW", "V" } }) {
			dbos.add(new BasicDBObject(DBURLUtil.getURL("sqldev.nav", "reconcilertest", null, "FND", o[0], o[1])));
		}
		ExtractListModel model = new ExtractListModel(dbos);
		model.setDDLFormat(new DDLFormat());
		// no DDL types set yet: the default types; no destination set: the spatial metadata kept in the schema
		assertEquals(2, model.getList(ExtractListModel.TYPE_CREATE).size());
		assertEquals(1, model.getList(ExtractListModel.TYPE_SPATIAL_META_ALL).size());

		DDLTypes ddlTypes = new DDLTypes();
		ddlTypes.setEnable(false);
		// Enables are turned off and triggers turned on, so the processed list holds the triggers.
		ddlTypes.setTrigger(true);
		model.setDDLTypes(ddlTypes);
		model.startProcess();
		// the view's trigger as well as the table's
		List<String> triggers = new ArrayList<String>();
		for (ExtractObject eo : model.getList(0)) {
			if (eo.getObjectType().equals("TRIGGER")) {
				triggers.add(eo.getDBObject().getObjectName());
			}
		}
		// The table's trigger comes before the view's.
		assertEquals(List.of("T_TRG", "V_TRG"), triggers);

		// the table mapped to a connection that is gone is not at its source
		ExtractObject table = model.getList(0).get(0);
		// "gone" is never registered, so no connection resolves for it.
		table.mapSourceConnection("gone");
		assertFalse(table.isExistsSource());
	}

	/** A data file for the cart, chosen by its saved import configuration */
	@Test
	void dataFileOfAnImportConfiguration(@TempDir Path dir) throws Exception {
		Path csv = Files.writeString(dir.resolve("d.csv"), "ID\n1\n");
		// The import configuration names the csv as a local file, and the object's URL becomes the
		// csv's URL rather than the configuration's.
		Path sdimp = Files.writeString(dir.resolve("d.sdimp"), "<IMPORT_TOOL><FILE_SETTINGS><IS_SOURCE_OSS>false</IS_SOURCE_OSS>"
				+ "<FILE_PATH>" + csv + "</FILE_PATH></FILE_SETTINGS></IMPORT_TOOL>");
		ExtractObject eo = new ExtractListModel().getOrAddExtractObject(sdimp.toUri().toURL());
		assertEquals(csv.toUri().toURL(), eo.getUrl());
		assertTrue(eo.isTypeDataFile() && eo.isExistsSource() && eo.getImportProperties() != null);
	}
}
