// Stand-in for the SQL command line host (SQLcl): one statement as the shell read it.
package oracle.dbtools.raptor.newscriptrunner;

public interface ISQLCommand {

	/** @return the statement, runs of white space collapsed to one space */
	String getSql();

	/** @return the statement as typed */
	String getSQLOrig();

	/** @return the statement lower-cased with all white space removed */
	String getLoweredTrimmedNoWhitespaceSQL();

	/** @return a property of the statement ("ORIG_LINE": the input line) or null */
	Object getProperty(String key);
}
