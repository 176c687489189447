package oracle.dbtools.common.ddl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import oracle.dbtools.common.config.IEnvironmentConfig;
import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.common.utils.DBURLUtil;
import oracle.dbtools.db.ConnectionResolver;
import oracle.dbtools.standin.StandInDatabase;

/** DDL generation through DDLGenerator, the Oracle*DDL classes and the *Sql.xml queries, on the stand-in. */
class DDLGeneratorTest {

	private static final String URL = "jdbc:h2:mem:ddlgentest";

	private static Connection s_conn;

	private static DDLFormat s_saved;

	/**
	 * This is the same instance open() and close() reach through getInstance(), so format changes
	 * here affect every user of the singleton until close() restores the saved one.
	 */
	private final DDLGenerator _gen = DDLGenerator.getInstance();

	private DDLFormat _format;

	/** The stand-in's triggers call a Java class. */
	public static class NoopTrigger implements org.h2.api.Trigger {
		@Override
		public void fire(Connection conn, Object[] oldRow, Object[] newRow) {
		}
	}

	@BeforeAll
	static void open() throws Exception {
		// Created as OTHER over the same URL, so DDLT's synonym other_t and its grant have another
		// schema's objects to name.
		try (Connection other = StandInDatabase.connect(URL, "OTHER", ""); Statement st = other.createStatement()) {
			st.execute("create table t (x number)");
		}
		s_conn = StandInDatabase.connect(URL, "DDLT", "");
		ConnectionResolver.register("ddlgentest", s_conn, "Oracle", null);
		try (Statement st = s_conn.createStatement()) {
			st.execute("create table dept (id number(4) primary key, dname varchar2(30) not null)");
			st.execute("create table emp (id number(6) constraint emp_pk primary key,"
					+ " dept_id number(4) constraint emp_dept_fk references dept (id), ename varchar2(40))");
			st.execute("comment on table emp is 'Staff'");
			st.execute("create index emp_name_ix on emp (ename)");
			st.execute("create view emp_v as select id, ename from emp");
			st.execute("create sequence emp_seq start with 10");
			st.execute("create synonym emps for emp");
			st.execute("create synonym other_t for other.t");
			st.execute("create trigger emp_trg before insert on emp for each row call '" + NoopTrigger.class.getName() + "'");
			st.execute("grant select on emp to other");
		}
		// Captured after setup, so close() can put back whatever formatting the singleton held
		// before these tests.
		s_saved = DDLGenerator.getInstance().getFormating();
	}

	@AfterAll
	static void close() throws Exception {
		DDLGenerator.getInstance().setFormating(s_saved);
		s_conn.close();
	}

	@BeforeEach
	void format() {
		_format = new DDLFormat();
		// A new DDLFormat per test stops setSchema(false) or setTerminiator(false) from carrying
		// into other tests.
		_gen.setFormating(_format);
	}

	private static BasicDBObject dbo(String type, String name) {
		// The URL carries the connection name registered in open(), the schema DDLT, the object
		// type and the name; the generator finds the connection through it.
		return new BasicDBObject(DBURLUtil.getURL("sqldev.nav", "ddlgentest", null, "DDLT", type, name));
	}

	@Test
	void generatesEachObjectsDdlAndListsTheSchema() throws Exception {
		String table = _gen.getDDL(dbo("TABLE", "EMP"));
		assertTrue(table.contains("CREATE TABLE \"DDLT\".\"EMP\""), table);
		assertTrue(table.contains("CONSTRAINT \"EMP_PK\" PRIMARY KEY (\"ID\")"), table);
		assertTrue(table.contains("CONSTRAINT \"EMP_DEPT_FK\" FOREIGN KEY (\"DEPT_ID\")"), table);
		assertTrue(table.contains("REFERENCES \"DDLT\".\"DEPT\" (\"ID\")"), table);
		assertTrue(_gen.getDDL(dbo("INDEX", "EMP_NAME_IX")).contains("CREATE INDEX \"DDLT\".\"EMP_NAME_IX\" ON \"DDLT\".\"EMP\" (\"ENAME\")"));
		assertTrue(_gen.getDDL(dbo("VIEW", "EMP_V")).contains("CREATE OR REPLACE FORCE VIEW \"DDLT\".\"EMP_V\" (\"ID\", \"ENAME\") AS"));
		// The two spaces after SEQUENCE are part of the expected text.
		assertTrue(_gen.getDDL(dbo("SEQUENCE", "EMP_SEQ")).contains("CREATE SEQUENCE  \"DDLT\".\"EMP_SEQ\""));
		assertTrue(_gen.getDDL(dbo("SYNONYM", "EMPS")).contains("CREATE OR REPLACE SYNONYM \"DDLT\".\"EMPS\" FOR \"DDLT\".\"EMP\";"));
		assertTrue(_gen.getDDL(dbo("TRIGGER", "EMP_TRG")).contains("CREATE TRIGGER \"DDLT\".\"EMP_TRG\" BEFORE INSERT ON \"DDLT\".\"EMP\" FOR EACH ROW"));
		assertTrue(_gen.getGrants(dbo("TABLE", "EMP")).contains("GRANT SELECT ON \"DDLT\".\"EMP\" TO \"OTHER\";"));

		List<String> names = new ArrayList<String>();
		// The last argument is the registry key, of the form "Oracle#TABLE"; names come back as
		// DEPT then EMP.
		for (BasicDBObject o : _gen.getSchemaObjects(s_conn, "DDLT", "TABLE", "Oracle#TABLE")) {
			names.add(o.getObjectName());
		}
		assertEquals(List.of("DEPT", "EMP"), names);
		// a two-word type's key, which the registry supports, lists its objects too
		String key = BasicDBObject.getKey("Oracle", "MATERIALIZED VIEW");
		assertTrue(DDLRegistry.isSupported(key));
		assertEquals(List.of(), _gen.getSchemaObjects(s_conn, "DDLT", "MATERIALIZED VIEW", key));

		// no such object: nothing; a type nothing handles: the code's message
		assertEquals("", _gen.getDDL(dbo("TABLE", "NOPE")));
		assertEquals("-- DDL not available for DIRECTORY DDLT.D (connection ddlgentest)", _gen.getDDL(dbo("DIRECTORY", "D")));
	}

	@Test
	void withoutTheSchemaTheDdlRunsInAnotherSchema() throws Exception {
		// Turning the schema off removes the DDLT qualifier from names and references alike.
		_format.setSchema(false);
		// DDL mode: the table with its constraints
		String dept = _gen.getDDL(dbo("TABLE", "DEPT"));
		String emp = _gen.getDDL(dbo("TABLE", "EMP"));
		assertFalse(emp.contains("\"DDLT\"."), emp);
		assertTrue(emp.contains("REFERENCES \"DEPT\" (\"ID\")"), emp);
		// only the object's own schema goes
		assertTrue(_gen.getDDL(dbo("SYNONYM", "OTHER_T")).contains("CREATE OR REPLACE SYNONYM \"OTHER_T\" FOR \"OTHER\".\"T\";"));
		// DDLCOPY is a new user on the same database. DEPT's DDL runs before EMP's, so EMP's
		// foreign key finds DDLCOPY's own DEPT.
		try (Connection copy = StandInDatabase.connect(URL, "DDLCOPY", ""); Statement st = copy.createStatement()) {
			for (String ddl : new String[] { dept, emp }) {
				for (String sql : ddl.split(";")) {
					// Pieces between semicolons are run only if something remains after removing
					// whole-line "--" comments, which skips banner-only and trailing pieces.
					if (!sql.replaceAll("(?m)^--.*$", "").isBlank()) {
						st.execute(sql);
					}
				}
			}
			try (ResultSet rs = st.executeQuery("select count(*) from all_constraints where owner = 'DDLCOPY' and table_name = 'EMP'")) {
				rs.next();
				// Two constraints, EMP_PK and EMP_DEPT_FK, were recreated under DDLCOPY.
				assertEquals(2, rs.getInt(1));
			}
		}
	}

	@Test
	void terminatorsAndDependentDdl() throws Exception {
		// The line terminator is a global environment setting; finally resets it to the platform
		// separator so other tests see the default.
		IEnvironmentConfig.Storage.getInstance().putString("ENV_LINE_TERMINATOR", "\r\n");
		try {
			String view = _gen.getScriptDDL(dbo("VIEW", "EMP_V"));
			// The script form wraps the DDL in banner comment lines that use the configured
			// terminator, and ends with a ";" on its own line.
			assertTrue(view.startsWith("\r\n---"), view);
			assertTrue(view.contains("--  DDL for View EMP_V\r\n"), view);
			assertTrue(view.endsWith("\r\n;\r\n"), view);
			_format.setTerminiator(false);
			// With the terminator turned off, that trailing ";" line is gone.
			assertFalse(_gen.getScriptDDL(dbo("VIEW", "EMP_V")).contains("\r\n;"));

			// the script has the table and its comments; the table with dependents adds its index and trigger
			String script = _gen.getScriptDDL(dbo("TABLE", "EMP"));
			assertTrue(script.contains("COMMENT ON TABLE \"DDLT\".\"EMP\" IS 'Staff';"), script);
			assertFalse(script.contains("CREATE INDEX"), script);
			// DEP asks for the dependents as well. The ordering check requires the table first,
			// then its comment, index and trigger; t >= 0 together with the strict chain means all
			// four were found.
			String dep = _gen.getDDL(dbo("TABLE", "EMP"), IObjectDDL.DEP);
			int t = dep.indexOf("CREATE TABLE"), c = dep.indexOf("COMMENT ON TABLE"), i = dep.indexOf("CREATE INDEX \"DDLT\".\"EMP_NAME_IX\""),
					g = dep.indexOf("CREATE TRIGGER \"DDLT\".\"EMP_TRG\"");
			assertTrue(t >= 0 && t < c && c < i && i < g, dep);
		} finally {
			IEnvironmentConfig.Storage.getInstance().putString("ENV_LINE_TERMINATOR", System.lineSeparator());
		}
	}
}
