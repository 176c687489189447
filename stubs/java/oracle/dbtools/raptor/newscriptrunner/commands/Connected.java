// Stand-in for the SQL command line host (SQLcl): a command that needs a database connection.
package oracle.dbtools.raptor.newscriptrunner.commands;

public interface Connected {

	boolean needsConnection();
}
