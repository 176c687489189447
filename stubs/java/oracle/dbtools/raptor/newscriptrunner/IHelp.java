// Stand-in for the SQL command line host (SQLcl): the help a command gives the shell's HELP.
package oracle.dbtools.raptor.newscriptrunner;

public interface IHelp {

	String getCommand();

	String getHelp();

	/** @return true when the command is also a SQL*Plus command */
	boolean isSqlPlus();
}
