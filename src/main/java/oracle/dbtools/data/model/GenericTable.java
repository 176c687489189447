package oracle.dbtools.data.model;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A table and its columns: built in memory, or read from the database's dictionary.
 */
public class GenericTable {

	private static final String COLUMNS_SQL = "SELECT COLUMN_NAME, DATA_TYPE, DATA_LENGTH, DATA_PRECISION, DATA_SCALE, NULLABLE"
			+ " FROM ALL_TAB_COLUMNS WHERE OWNER = ? AND TABLE_NAME = ? ORDER BY COLUMN_ID";

	/** The table's name and columns. */
	public static class Table {
		private String _tablename;
		private final List<Column> _columns = new ArrayList<Column>();

		public String getTablename() {
			return _tablename;
		}

		/** @return the column of that name (an exact match first, else ignoring case), or null */
		public Column getColumnByName(String name) {
			for (Column c : _columns) {
				if (c.getName() != null && c.getName().equals(name)) {
					return c;
				}
			}
			for (Column c : _columns) {
				if (c.getName() != null && c.getName().equalsIgnoreCase(name)) {
					return c;
				}
			}
			return null;
		}
	}

	private Table _table;

	public GenericTable() {
	}

	/**
	 * Reads an existing table from ALL_TAB_COLUMNS; getTable() is null if it does not exist.
	 * @param schema the owner (the connection's schema if null or empty)
	 * @param loadColumns whether to read the columns, or only whether the table exists
	 */
	public GenericTable(Connection conn, String schema, String table, boolean loadColumns) throws SQLException {
		try (PreparedStatement stmt = conn.prepareStatement(COLUMNS_SQL)) {
			stmt.setString(1, schema == null || schema.isEmpty() ? conn.getSchema() : schema);
			stmt.setString(2, table);
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					setTableName(table);
					if (!loadColumns) {
						break;
					}
					Column c = new Column();
					String type = rs.getString(2);
					c.setName(rs.getString(1));
					c.setType(type == null ? null : type.replaceAll("\\(\\d+\\)", ""));
					int precision = rs.getInt(4);
					c.setPrecision(rs.wasNull() && type != null && type.contains("CHAR") ? rs.getInt(3) : precision);
					c.setScale(rs.getInt(5));
					c.setNullable(!"N".equals(rs.getString(6)));
					addColumn(c);
				}
			}
		}
	}

	/** @return the table, or null if it has neither a name nor columns (or was not found) */
	public Table getTable() {
		return _table;
	}

	private Table table() {
		if (_table == null) {
			_table = new Table();
		}
		return _table;
	}

	public void setTableName(String name) {
		table()._tablename = name;
	}

	public void addColumn(Column column) {
		if (column != null) {
			table()._columns.add(column);
		}
	}

	public void setColumns(Column[] columns) {
		table()._columns.clear();
		for (Column c : columns) {
			addColumn(c);
		}
	}

	public Column[] getColumns() {
		return _table == null ? new Column[0] : _table._columns.toArray(new Column[0]);
	}
}
