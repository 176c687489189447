// Stand-in for the SQL command line host (SQLcl): SET LOAD, here the display of its settings.
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.text.MessageFormat;

import oracle.dbtools.data.loadservice.LoadParmsAPI;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class SetLoad {

	private static final String NL = "\n";

	/** Print the load options set with SET LOAD; unset ones show as default */
	public static void showParms(ScriptRunnerContext ctx, LoadParmsAPI parms) {
		String dflt = Messages.getString("LOAD_DEFAULT");
		ctx.write(line("LOAD_BATCH_ROWS", parms.getBatchRows())
				+ line("LOAD_BATCHES_PER_COMMIT", parms.getBatchesPerCommit())
				+ line("LOAD_COMMIT", Messages.getString(parms.isDoCommit() ? "LOAD_ON" : "LOAD_OFF"))
				+ line("LOAD_ERRORS", parms.getErrors() < 0 ? Messages.getString("LOAD_UNLIMITED") : parms.getErrors())
				+ line("LOAD_SCAN_ROWS", parms.getScanRows())
				+ line("LOAD_LOCALE", parms.getLocale() != null ? parms.getLocale() : dflt)
				+ line("LOAD_CLEAN_NAMES", parms.getCleanNames() != null ? parms.getCleanNames() : dflt));
	}

	private static String line(String key, Object arg) {
		return MessageFormat.format(Messages.getString(key), String.valueOf(arg)) + NL;
	}
}
