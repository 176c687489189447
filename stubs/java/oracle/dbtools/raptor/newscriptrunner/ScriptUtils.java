// Stand-in for the SQL command line host (SQLcl): the WHENEVER handling after a failed command.
package oracle.dbtools.raptor.newscriptrunner;

import java.sql.Connection;

public final class ScriptUtils {

	/** Property recording that a command of the session failed */
	public static final String ERROR_ANY = "sqldev.error.any.in";

	private ScriptUtils() {
	}

	/**
	 * Apply the WHENEVER action after a failed command; the shell has no WHENEVER setting, so the failure is
	 * recorded in the context ("sqldev.error.any.in") and the session goes on.
	 * @param isOsError true for an OS error, false for an SQL error
	 */
	public static void doWhenever(ScriptRunnerContext ctx, ISQLCommand cmd, Connection conn, boolean isOsError) {
		ctx.putProperty(ERROR_ANY, Boolean.TRUE);
		java.util.logging.Logger.getLogger(ScriptUtils.class.getName())
				.fine((isOsError ? "OSERROR: " : "SQLERROR: ") + cmd.getSQLOrig());
	}
}
