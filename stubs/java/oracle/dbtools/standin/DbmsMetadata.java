// Stand-in for the Oracle database's DBMS_METADATA package (GET_DDL, GET_DEPENDENT_DDL) as H2 Java
// functions: the DDL of what the H2 stand-in holds, read from its dictionary views, in Oracle's form, leaving out only
// the clauses H2 can't run back (storage, ENABLE after constraints, EDITIONABLE, WITH GRANT OPTION...). Statements end with ';'.
// Of the session's transforms (SET_TRANSFORM_PARAM, kept by StandInDatabase's connections as session variables) only
// CONSTRAINTS and REF_CONSTRAINTS are honoured (true when never set): when false, a table's DDL leaves out its inline
// constraints, resp. foreign keys.
package oracle.dbtools.standin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DbmsMetadata {
	private static final String NL = "\n";

	public static String getDdl(Connection conn, String type, String name, String schema) throws SQLException {
		return getDdl(conn, type, name, schema, null);
	}

	/** DBMS_METADATA.GET_DDL(object_type, name, schema, version): ORA-31603 when there is no such object. */
	public static String getDdl(Connection conn, String type, String name, String schema, String version) throws SQLException {
		// The version argument is ignored here, while Oracle uses it to shape the DDL for an older
		// release. Types other than the six handled below (for example PACKAGE or FUNCTION) end as
		// ORA-31603 here, although Oracle returns their DDL.
		String owner = schema == null ? conn.getSchema() : schema;
		String ddl = null;
		switch (type) {
		case "TABLE":
			ddl = tableDdl(conn, owner, name);
			break;
		case "VIEW":
			ddl = viewDdl(conn, owner, name);
			break;
		case "INDEX":
			ddl = indexDdl(conn, owner, name);
			break;
		case "SEQUENCE":
			ddl = sequenceDdl(conn, owner, name);
			break;
		case "SYNONYM":
			ddl = synonymDdl(conn, owner, name);
			break;
		case "TRIGGER":
			ddl = triggerDdl(conn, owner, name);
			break;
		default:
			break;
		}
		if (ddl == null) {
			throw new SQLException("ORA-31603: object \"" + name + "\" of type " + type + " not found in schema \"" + owner + "\"", "72000", 31603);
		}
		return ddl;
	}

	public static String getDependentDdl(Connection conn, String type, String baseName, String baseSchema) throws SQLException {
		return getDependentDdl(conn, type, baseName, baseSchema, null);
	}

	/**
	 * DBMS_METADATA.GET_DEPENDENT_DDL(object_type, base_object_name, base_object_schema, version) for CONSTRAINT,
	 * REF_CONSTRAINT, OBJECT_GRANT and COMMENT: ORA-31608 when there is none.
	 */
	public static String getDependentDdl(Connection conn, String type, String baseName, String baseSchema, String version) throws SQLException {
		// The version is ignored here as well. Dependent types other than these four, such as
		// INDEX or TRIGGER, which Oracle accepts, always give ORA-31608 here.
		String owner = baseSchema == null ? conn.getSchema() : baseSchema;
		StringBuilder sb = new StringBuilder();
		switch (type) {
		case "CONSTRAINT":
		case "REF_CONSTRAINT":
			for (String[] c : rows(conn, "select constraint_name, constraint_type from SYS.ALL_CONSTRAINTS where owner = ? and table_name = ? and constraint_type "
					+ (type.equals("CONSTRAINT") ? "<> 'R'" : "= 'R'") + " order by decode(constraint_type, 'P', 1, 'U', 2, 'C', 3, 4), constraint_name", owner, baseName)) {
				sb.append(alterAddConstraint(conn, owner, baseName, c[0], c[1]));
			}
			break;
		case "OBJECT_GRANT":
			for (String[] g : rows(conn, "select privilege_type, grantee from INFORMATION_SCHEMA.TABLE_PRIVILEGES where table_schema = ? and table_name = ? and grantee <> ? order by grantee, privilege_type", owner, baseName, owner)) {
				sb.append(NL + "  GRANT " + g[0] + " ON " + q(owner, baseName) + " TO " + q(g[1]) + ";" + NL);
			}
			break;
		case "COMMENT":
			for (String[] r : rows(conn, "select remarks from INFORMATION_SCHEMA.TABLES where table_schema = ? and table_name = ? and remarks is not null", owner, baseName)) {
				sb.append(NL + "   COMMENT ON TABLE " + q(owner, baseName) + " IS " + literal(r[0]) + ";" + NL);
			}
			for (String[] r : rows(conn, "select column_name, remarks from INFORMATION_SCHEMA.COLUMNS where table_schema = ? and table_name = ? and remarks is not null order by ordinal_position", owner, baseName)) {
				sb.append(NL + "   COMMENT ON COLUMN " + q(owner, baseName) + "." + q(r[0]) + " IS " + literal(r[1]) + ";" + NL);
			}
			break;
		default:
			break;
		}
		if (sb.length() == 0) {
			throw new SQLException("ORA-31608: specified object of type " + type + " not found", "72000", 31608);
		}
		return sb.toString();
	}

	private static String tableDdl(Connection conn, String owner, String name) throws SQLException {
		List<String[]> cols = rows(conn, "select column_name, data_type, data_length, data_precision, data_scale, nullable, data_default, virtual_column, identity_column, generation_type"
				+ " from SYS.ALL_TAB_COLS where owner = ? and table_name = ? and hidden_column = 'NO' order by column_id", owner, name);
		if (cols.isEmpty() || rows(conn, "select 1 from SYS.ALL_TABLES where owner = ? and table_name = ?", owner, name).isEmpty()) {
			return null;
		}
		List<String> items = new ArrayList<String>();
		for (String[] c : cols) {
			StringBuilder col = new StringBuilder(q(c[0]) + " " + typeOf(c[1], c[2], c[3], c[4]));
			if ("YES".equals(c[7])) {
				col.append(" GENERATED ALWAYS AS (" + c[6] + ")");
			} else if ("YES".equals(c[8])) {
				col.append(" GENERATED " + c[9] + " AS IDENTITY");
			} else if (c[6] != null) {
				col.append(" DEFAULT " + c[6]);
			}
			if ("N".equals(c[5]) && !"YES".equals(c[8])) {
				col.append(" NOT NULL ENABLE");
			}
			items.add(col.toString());
		}
		boolean constraints = transform(conn, "CONSTRAINTS"), refConstraints = transform(conn, "REF_CONSTRAINTS");
		for (String[] c : rows(conn, "select constraint_name, constraint_type from SYS.ALL_CONSTRAINTS where owner = ? and table_name = ?"
				+ " order by decode(constraint_type, 'P', 1, 'U', 2, 'C', 3, 4), constraint_name", owner, name)) {
			if ("R".equals(c[1]) ? refConstraints : constraints) {
				items.add(" CONSTRAINT " + q(c[0]) + " " + constraintBody(conn, owner, c[0], c[1]));
			}
		}
		return NL + "  CREATE TABLE " + q(owner, name) + NL + "   (\t" + String.join(", " + NL + "\t", items) + NL + "   ) ;" + NL;
	}

	/** The session's transform {@code name}: true when never set. */
	private static boolean transform(Connection conn, String name) throws SQLException {
		String value = rows(conn, "select @" + name).get(0)[0];
		return value == null || Boolean.parseBoolean(value);
	}

	private static String typeOf(String type, String length, String precision, String scale) {
		switch (type) {
		case "VARCHAR2":
		case "CHAR":
			return type + "(" + length + " BYTE)";
		case "RAW":
			return type + "(" + length + ")";
		case "NUMBER":
			return precision == null ? type : type + "(" + precision + "," + (scale == null ? "0" : scale) + ")";
		default:
			return type;
		}
	}

	private static String constraintBody(Connection conn, String owner, String name, String type) throws SQLException {
		List<String[]> cons = rows(conn, "select search_condition, r_owner, r_constraint_name, delete_rule from SYS.ALL_CONSTRAINTS where owner = ? and constraint_name = ?", owner, name);
		String[] c = cons.get(0);
		switch (type) {
		case "P":
			return "PRIMARY KEY (" + columns(conn, owner, name) + ")";
		case "U":
			return "UNIQUE (" + columns(conn, owner, name) + ")";
		case "R":
			String refTable = rows(conn, "select table_name from SYS.ALL_CONSTRAINTS where owner = ? and constraint_name = ?", c[1], c[2]).get(0)[0];
			return "FOREIGN KEY (" + columns(conn, owner, name) + ")" + NL + "\t  REFERENCES " + q(c[1], refTable) + " (" + columns(conn, c[1], c[2]) + ")"
					+ ("CASCADE".equals(c[3]) || "SET NULL".equals(c[3]) ? " ON DELETE " + c[3] : "");
		default:
			return "CHECK (" + c[0] + ")";
		}
	}

	private static String alterAddConstraint(Connection conn, String owner, String table, String name, String type) throws SQLException {
		return NL + "  ALTER TABLE " + q(owner, table) + " ADD CONSTRAINT " + q(name) + " " + constraintBody(conn, owner, name, type) + ";" + NL;
	}

	private static String columns(Connection conn, String owner, String constraint) throws SQLException {
		List<String> cols = new ArrayList<String>();
		for (String[] r : rows(conn, "select column_name from SYS.ALL_CONS_COLUMNS where owner = ? and constraint_name = ? order by position", owner, constraint)) {
			cols.add(q(r[0]));
		}
		return String.join(", ", cols);
	}

	private static String viewDdl(Connection conn, String owner, String name) throws SQLException {
		List<String[]> v = rows(conn, "select text from SYS.ALL_VIEWS where owner = ? and view_name = ?", owner, name);
		if (v.isEmpty()) {
			return null;
		}
		List<String> cols = new ArrayList<String>();
		for (String[] r : rows(conn, "select column_name from SYS.ALL_TAB_COLS where owner = ? and table_name = ? order by column_id", owner, name)) {
			cols.add(q(r[0]));
		}
		return NL + "  CREATE OR REPLACE FORCE VIEW " + q(owner, name) + " (" + String.join(", ", cols) + ") AS " + NL + "  " + v.get(0)[0] + ";" + NL;
	}

	private static String indexDdl(Connection conn, String owner, String name) throws SQLException {
		List<String[]> ix = rows(conn, "select table_owner, table_name, uniqueness from SYS.ALL_INDEXES where owner = ? and index_name = ?", owner, name);
		if (ix.isEmpty()) {
			return null;
		}
		List<String> cols = new ArrayList<String>();
		for (String[] r : rows(conn, "select column_name, descend from SYS.ALL_IND_COLUMNS where index_owner = ? and index_name = ? order by column_position", owner, name)) {
			cols.add(q(r[0]) + ("DESC".equals(r[1]) ? " DESC" : ""));
		}
		String[] i = ix.get(0);
		return NL + "  CREATE " + ("UNIQUE".equals(i[2]) ? "UNIQUE " : "") + "INDEX " + q(owner, name) + " ON " + q(i[0], i[1]) + " (" + String.join(", ", cols) + ");" + NL;
	}

	private static String sequenceDdl(Connection conn, String owner, String name) throws SQLException {
		List<String[]> s = rows(conn, "select min_value, max_value, increment_by, last_number, cache_size, cycle_flag from SYS.ALL_SEQUENCES where sequence_owner = ? and sequence_name = ?", owner, name);
		if (s.isEmpty()) {
			return null;
		}
		String[] r = s.get(0);
		return NL + "   CREATE SEQUENCE  " + q(owner, name) + "  MINVALUE " + r[0] + " MAXVALUE " + r[1] + " INCREMENT BY " + r[2] + " START WITH " + r[3]
				+ (Long.parseLong(r[4]) > 1 ? " CACHE " + r[4] : " NOCACHE") + ("Y".equals(r[5]) ? " CYCLE" : " NOCYCLE") + " ;" + NL;
	}

	private static String synonymDdl(Connection conn, String owner, String name) throws SQLException {
		List<String[]> s = rows(conn, "select table_owner, table_name from SYS.ALL_SYNONYMS where owner = ? and synonym_name = ?", owner, name);
		if (s.isEmpty()) {
			return null;
		}
		return NL + "  CREATE OR REPLACE SYNONYM " + q(owner, name) + " FOR " + q(s.get(0)[0], s.get(0)[1]) + ";" + NL;
	}

	private static String triggerDdl(Connection conn, String owner, String name) throws SQLException {
		List<String[]> s = rows(conn, "select action_timing, event_manipulation, event_object_schema, event_object_table, action_orientation, java_class"
				+ " from INFORMATION_SCHEMA.TRIGGERS where trigger_schema = ? and trigger_name = ? order by event_manipulation", owner, name);
		// Only triggers that call a Java class are produced. Any other trigger counts as not
		// found, unlike Oracle, which returns the DDL of PL/SQL triggers.
		if (s.isEmpty() || s.get(0)[5] == null) {
			return null;
		}
		String[] t = s.get(0);
		List<String> events = new ArrayList<String>();
		for (String[] r : s) {
			events.add(r[1]);
		}
		return NL + "  CREATE TRIGGER " + q(owner, name) + " " + t[0] + " " + String.join(", ", events) + " ON " + q(t[2], t[3])
				+ ("ROW".equals(t[4]) ? " FOR EACH ROW" : "") + " CALL " + literal(t[5]) + ";" + NL;
	}

	private static List<String[]> rows(Connection conn, String sql, String... binds) throws SQLException {
		List<String[]> rows = new ArrayList<String[]>();
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < binds.length; i++) {
				ps.setString(i + 1, binds[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				int n = rs.getMetaData().getColumnCount();
				while (rs.next()) {
					String[] row = new String[n];
					for (int i = 0; i < n; i++) {
						row[i] = rs.getString(i + 1);
					}
					rows.add(row);
				}
			}
		}
		return rows;
	}

	private static String q(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	private static String q(String owner, String name) {
		return q(owner) + "." + q(name);
	}

	private static String literal(String s) {
		return "'" + s.replace("'", "''") + "'";
	}
}
