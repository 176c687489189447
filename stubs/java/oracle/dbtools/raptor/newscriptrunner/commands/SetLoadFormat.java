// Stand-in for the SQL command line host (SQLcl): SET LOADFORMAT, here the display of its settings.
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.text.MessageFormat;

import oracle.dbtools.data.readservice.ReadParmsDelimitedAPI;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class SetLoadFormat {

	private static final String NL = "\n";

	/** Print the format options LOAD reads its file with */
	public static void showParms(ScriptRunnerContext ctx, ReadParmsDelimitedAPI parms) {
		show(ctx, parms, "LOADFORMAT_HEADER_LOAD");
		ctx.write(line("LOADFORMAT_DOUBLE", Messages.getString(parms.isEnclosureRightDouble() ? "LOAD_ON" : "LOAD_OFF"))
				+ line("LOADFORMAT_SKIP_ROWS", String.valueOf(parms.getSkipRows())));
	}

	/** Print the format options UNLOAD writes its files with */
	public static void showParmsUnload(ScriptRunnerContext ctx, ReadParmsDelimitedAPI parms) {
		show(ctx, parms, "LOADFORMAT_HEADER_UNLOAD");
	}

	private static void show(ScriptRunnerContext ctx, ReadParmsDelimitedAPI parms, String headerKey) {
		String format = (String) ctx.getProperty("load.format");
		ctx.write(line("LOADFORMAT_FORMAT", format != null ? format : "csv")
				+ line(headerKey, Messages.getString(parms.isHeader() ? "LOAD_ON" : "LOAD_OFF"))
				+ line("LOADFORMAT_DELIMITER", parms.getDelimiter())
				+ line("LOADFORMAT_ENCLOSURES", parms.getEnclosureLeft(), parms.getEnclosureRight())
				+ line("LOADFORMAT_ENCODING", parms.getEncoding())
				+ line("LOADFORMAT_TERMINATOR", parms.getTerminator() != null ? parms.getTerminator() : Messages.getString("LOAD_DEFAULT")));
	}

	private static String line(String key, Object... args) {
		return MessageFormat.format(Messages.getString(key), args) + NL;
	}
}
