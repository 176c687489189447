// Stand-in for the SQL command line host (SQLcl): a command the shell offers each statement to.
package oracle.dbtools.raptor.newscriptrunner;

import java.sql.Connection;

public abstract class CommandListener {

	/** @return true when the listener has consumed the statement */
	public abstract boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd);

	public abstract void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd);

	public abstract void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd);
}
