package oracle.dbtools.extract;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.dbtools.standin.StandInDatabase;

/** The foundation the jobs rest on, reached as the first commit calls it: DBUtil's :NAME binds, MessagesBase formats. */
class ExtractReconcilerTest {

	private static Connection s_conn;

	@BeforeAll
	static void open() throws Exception {
		s_conn = StandInDatabase.connect("jdbc:h2:mem:reconcilertest", "FND", "");
		try (Statement st = s_conn.createStatement()) {
			st.execute("create table \"T:X\" (id number)");
			st.execute("create view v as select id from \"T:X\"");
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
		assertFalse(ExtractReconciler.isExistsObject(s_conn, "FND", "T", "TABLE"));
		// :USER is a bind, not the USER function
		assertTrue(ExtractReconciler.isExistsSchema(s_conn, "FND"));
		assertFalse(ExtractReconciler.isExistsSchema(s_conn, "NOPE"));
	}
}
