// Stand-in for the SQL command line host (SQLcl): runs a SQL*Plus-style script on a connection.
package oracle.dbtools.raptor.newscriptrunner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.regex.Pattern;

/**
 * Runs a script statement by statement: a statement ends with a line ending in ';', or with a line
 * holding only '/' (the only end of a PL/SQL block). Comment lines and SQL*Plus SET lines are skipped.
 * Sets "sqldev.error.any.in" in the context to whether any statement failed.
 */
public class ScriptExecutor implements Runnable {

	private static final Pattern PLSQL = Pattern.compile(
			"(BEGIN|DECLARE|CREATE\\s+(OR\\s+REPLACE\\s+)?((NON)?EDITIONABLE\\s+)?(FUNCTION|PROCEDURE|PACKAGE|TRIGGER|TYPE|LIBRARY))\\b.*",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern SQLPLUS = Pattern.compile("SET\\s.*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	private final Reader _script;
	private final Connection _conn;
	private ScriptRunnerContext _ctx = new ScriptRunnerContext();
	private OutputStream _out = System.out;

	public ScriptExecutor(Reader script, Connection conn) {
		_script = script;
		_conn = conn;
	}

	public void setScriptRunnerContext(ScriptRunnerContext ctx) {
		_ctx = ctx;
	}

	public void setOut(OutputStream out) {
		_out = out;
	}

	public void run() {
		PrintWriter out = new PrintWriter(new OutputStreamWriter(_out, java.nio.charset.Charset.forName(ScriptRunnerContext.getOutputEncoding())));
		boolean failed = false;
		StringBuilder buf = new StringBuilder();
		int lineNo = 0;
		int start = 0;
		try (BufferedReader rdr = new BufferedReader(_script)) {
			String line;
			while ((line = rdr.readLine()) != null) {
				lineNo++;
				String t = line.trim();
				if (buf.length() == 0) {
					if (t.isEmpty() || t.startsWith("--") || t.equals("/")) {
						continue;
					}
					if (SQLPLUS.matcher(t).matches()) {
						continue;
					}
					start = lineNo;
				}
				boolean plsql = PLSQL.matcher(buf.length() == 0 ? t : buf.toString().trim()).matches();
				if (t.equals("/")) {
					failed |= !execute(buf.toString().trim(), start, out);
					buf.setLength(0);
				} else {
					buf.append(line).append('\n');
					if (!plsql && t.endsWith(";")) {
						String sql = buf.toString().trim();
						failed |= !execute(sql.substring(0, sql.length() - 1), start, out);
						buf.setLength(0);
					}
				}
			}
			if (buf.toString().trim().length() > 0) {
				failed |= !execute(buf.toString().trim(), start, out);
			}
		} catch (IOException e) {
			out.println(e.getLocalizedMessage());
			failed = true;
		}
		out.flush();
		_ctx.putProperty(ScriptUtils.ERROR_ANY, failed);
	}

	private boolean execute(String sql, int line, PrintWriter out) {
		if (sql.trim().isEmpty()) {
			return true;
		}
		try {
			execute(_conn, sql, out);
			return true;
		} catch (SQLException e) {
			out.println("Error at line " + line + ": " + e.getMessage());
			return false;
		}
	}

	/**
	 * Run one statement and print its outcome: a query's rows, or the count of rows changed
	 */
	public static void execute(Connection conn, String sql, PrintWriter out) throws SQLException {
		try (Statement stmt = conn.createStatement()) {
			if (stmt.execute(sql)) {
				try (ResultSet rs = stmt.getResultSet()) {
					ResultSetMetaData md = rs.getMetaData();
					StringBuilder sb = new StringBuilder();
					for (int i = 1; i <= md.getColumnCount(); i++) {
						sb.append(i > 1 ? " | " : "").append(md.getColumnLabel(i));
					}
					out.println(sb);
					int rows = 0;
					while (rs.next()) {
						sb.setLength(0);
						for (int i = 1; i <= md.getColumnCount(); i++) {
							sb.append(i > 1 ? " | " : "").append(rs.getObject(i) instanceof java.math.BigDecimal ? rs.getBigDecimal(i).toPlainString() : rs.getString(i));
						}
						out.println(sb);
						rows++;
					}
					out.println(rows + (rows == 1 ? " row selected." : " rows selected."));
				}
			} else {
				int n = stmt.getUpdateCount();
				out.println(n > 0 ? n + (n == 1 ? " row" : " rows") + " affected." : "Statement processed.");
			}
			out.flush();
		}
	}
}
