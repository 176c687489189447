// Stand-in for the SQL command line host (SQLcl): a command that also answers SHOW <alias>.
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public interface IShowCommand {

	String[] getShowAliases();

	boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd);

	boolean needsDatabase();

	boolean inShowAll();
}
