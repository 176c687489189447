// Stand-in for the SQL command line host (SQLcl): SET LOADFORMAT, which keeps the format and its options, and the display of them.
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.List;

import oracle.dbtools.data.readservice.ReadParmsDelimitedAPI;
import oracle.dbtools.raptor.format.FormatRegistry;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class SetLoadFormat {

	private static final String NL = "\n";

	private static final List<String> OPTIONS = List.of("column_names", "delimiter", "enclosures", "double", "encoding", "skip_rows", "term");

	/**
	 * SET LOADFORMAT [&lt;format&gt;] [&lt;option&gt; &lt;value&gt;]...: keeps the format in "load.format" and sets the
	 * options of the builder kept in "load.format.options". A format FormatRegistry doesn't serve, an unknown option
	 * or a bad value prints a message and changes nothing.
	 */
	public static void handle(ScriptRunnerContext ctx, String[] words) {
		String format = words.length > 0 && !OPTIONS.contains(words[0].toLowerCase()) ? words[0].toLowerCase() : null;
		if (format != null && FormatRegistry.getFormatter(format) == null) {
			ctx.write(MessageFormat.format(Messages.getString("LOADFORMAT_NOT_SUPPORTED"), format) + NL);
			return;
		}
		ReadParmsDelimitedAPI.Builder parms = (ReadParmsDelimitedAPI.Builder) ctx.getProperty("load.format.options");
		if (parms == null) {
			parms = new ReadParmsDelimitedAPI.Builder().enclosureRightDouble(true); // LOAD's default
		}
		if (!SetLoad.setOptions(ctx, words, format != null ? 1 : 0, new ReadParmsDelimitedAPI.Builder(), parms, SetLoadFormat::set)) {
			return;
		}
		if (format != null) {
			ctx.putProperty("load.format", format);
		}
		ctx.putProperty("load.format.options", parms);
	}

	private static boolean set(ReadParmsDelimitedAPI.Builder b, String option, String value) {
		try {
			switch (option) {
			case "column_names":
				b.header(SetLoad.onOff(value));
				break;
			case "delimiter":
				b.delimiter(value);
				break;
			case "enclosures": // one or two characters: left, right
				if (value.length() > 2) {
					return false;
				}
				b.enclosures(value.substring(0, 1), value.substring(value.length() - 1));
				break;
			case "double":
				b.enclosureRightDouble(SetLoad.onOff(value));
				break;
			case "encoding":
				b.encoding(Charset.forName(value).name());
				break;
			case "skip_rows":
				b.skipRows(Integer.parseInt(value));
				break;
			case "term":
				b.terminator(value);
				break;
			// Any option not in OPTIONS is refused as unknown; SQLcl's own SET LOADFORMAT accepts
			// more options than these seven.
			default:
				return false;
			}
			return true;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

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
