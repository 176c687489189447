// Stand-in for the SQL command line host (SQLcl): the shell, start of the program. It reads one statement a line.
package oracle.dbtools.raptor.newscriptrunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;

import oracle.dbtools.cmdline.LoadCommand;
import oracle.dbtools.cmdline.UnLoadCommand;
import oracle.dbtools.commands.CloudStorageCommand;
import oracle.dbtools.db.ConnectionResolver;
import oracle.dbtools.raptor.newscriptrunner.commands.SetLoad;
import oracle.dbtools.raptor.newscriptrunner.commands.SetLoadFormat;
import oracle.dbtools.standin.StandInDatabase;

/**
 * SqlShell [&lt;jdbc-url&gt; &lt;user&gt; [password]]: with no arguments, user DEMO on the stand-in database.
 * Lines: load ..., unload ..., cs &lt;bucket url&gt;, set loadformat ..., set load ..., exit;
 * any other line is run as SQL (a trailing ';' dropped) and a query's rows printed.
 */
public class SqlShell {

	private static final String DEFAULT_USER = "DEMO";

	public static void main(String[] args) throws Exception {
		String user = args.length > 1 ? args[1] : DEFAULT_USER;
		Connection conn = args.length > 0 ? StandInDatabase.connect(args[0], user, args.length > 2 ? args[2] : "")
				: StandInDatabase.connect(user);
		ConnectionResolver.register(user, conn, "Oracle", null);
		ScriptRunnerContext ctx = new ScriptRunnerContext();
		ctx.setCurrentConnection(conn);
		PrintWriter out = new PrintWriter(new OutputStreamWriter(ctx.getOutputStream(), ctx.getEncoding()));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, ctx.getEncoding()));
		String line;
		while ((line = in.readLine()) != null && run(conn, ctx, out, line)) {
		}
		conn.close();
	}

	/** Runs one line of input: false when it is exit */
	public static boolean run(Connection conn, ScriptRunnerContext ctx, PrintWriter out, String line) {
		Command cmd = new Command(line);
		String[] w = cmd.getSql().split(" ");
		String verb = w[0].toLowerCase();
		if (verb.isEmpty()) {
			return true;
		} else if (verb.equals("exit")) {
			return false;
		} else if (verb.equals("load") || verb.equals("unload")) {
			CommandListener listener = verb.equals("load") ? new LoadCommand() : new UnLoadCommand();
			listener.beginEvent(conn, ctx, cmd);
			listener.handleEvent(conn, ctx, cmd);
			listener.endEvent(conn, ctx, cmd);
		} else if (verb.equals("cs")) {
			CloudStorageCommand.handle(ctx, w.length > 1 ? w[1] : null);
		} else if (verb.equals("set") && w.length > 1 && w[1].equalsIgnoreCase("loadformat")) {
			SetLoadFormat.handle(ctx, Arrays.copyOfRange(w, 2, w.length));
		} else if (verb.equals("set") && w.length > 1 && w[1].equalsIgnoreCase("load")) {
			SetLoad.handle(ctx, Arrays.copyOfRange(w, 2, w.length));
		} else {
			try {
				ScriptExecutor.execute(conn, cmd.getSQLOrig(), out);
			} catch (SQLException e) {
				ctx.write(e.getMessage() + "\n");
			}
		}
		return true;
	}

	/** A line of input as a statement */
	private static class Command implements ISQLCommand {
		private final String _orig;
		private final String _sql;

		Command(String line) {
			_orig = line.trim().replaceFirst("\\s*;$", "");
			_sql = _orig.replaceAll("\\s+", " ");
		}

		public String getSql() {
			return _sql;
		}

		public String getSQLOrig() {
			return _orig;
		}

		public String getLoweredTrimmedNoWhitespaceSQL() {
			return _sql.replace(" ", "").toLowerCase();
		}

		public Object getProperty(String key) {
			return key.equals("ORIG_LINE") ? _orig : null;
		}
	}
}
