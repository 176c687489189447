// Stand-in for the SQL command line host (SQLcl): SET LOAD, which keeps the load options, and the display of them.
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;

import oracle.dbtools.data.loadservice.LoadParmsAPI;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class SetLoad {

	private static final String NL = "\n";

	/**
	 * SET LOAD [&lt;option&gt; &lt;value&gt;]...: sets the options of the builder kept in "load.method.insert". An
	 * unknown option or a bad value prints a message and changes nothing.
	 */
	public static void handle(ScriptRunnerContext ctx, String[] words) {
		LoadParmsAPI.Builder parms = (LoadParmsAPI.Builder) ctx.getProperty("load.method.insert");
		if (parms == null) {
			parms = new LoadParmsAPI.Builder(LoadParmsAPI.SERVICE_METHOD.JDBC_BATCH);
		}
		if (setOptions(ctx, words, 0, new LoadParmsAPI.Builder(LoadParmsAPI.SERVICE_METHOD.JDBC_BATCH), parms, SetLoad::set)) {
			ctx.putProperty("load.method.insert", parms);
		}
	}

	/** Sets an option on a builder: false when the option is unknown or the value bad */
	interface Option<B> {
		boolean set(B parms, String option, String value);
	}

	/**
	 * Sets the option-value pairs of words, from index from, on a scratch builder first, then on parms, so that a
	 * bad option changes nothing: false, with a message, when a value is missing or an option or value is bad.
	 */
	static <B> boolean setOptions(ScriptRunnerContext ctx, String[] words, int from, B scratch, B parms, Option<B> option) {
		for (B b : List.of(scratch, parms)) {
			for (int i = from; i < words.length; i += 2) {
				if (i + 1 == words.length) {
					ctx.write(MessageFormat.format(Messages.getString("LOADMISSINGVALUE"), words[i]) + NL);
					return false;
				}
				if (!option.set(b, words[i].toLowerCase(), words[i + 1])) {
					ctx.write(MessageFormat.format(Messages.getString("LOADBADVALUE"), words[i] + " " + words[i + 1]) + NL);
					return false;
				}
			}
		}
		return true;
	}

	private static boolean set(LoadParmsAPI.Builder b, String option, String value) {
		try {
			switch (option) {
			case "batch_rows":
				b.batchRows(Integer.parseInt(value));
				break;
			case "batches_per_commit":
				b.batchesPerCommit(Integer.parseInt(value));
				break;
			case "commit":
				b.doCommit(onOff(value));
				break;
			case "errors":
				b.errors(value.equalsIgnoreCase("unlimited") ? -1 : Integer.parseInt(value));
				break;
			case "scan_rows":
				b.scanRows(Integer.parseInt(value));
				break;
			case "locale": // language[_country]
				String[] parts = value.split("_");
				b.locale(new Locale(parts[0], parts.length > 1 ? parts[1] : ""));
				break;
			case "clean_names":
				b.cleanNames(LoadParmsAPI.CLEAN_NAMES.valueOf(value.toUpperCase()));
				break;
			// Any option not listed above is refused as unknown, so a bad option and an
			// unsupported one give the same message; SQLcl's own SET LOAD accepts more options
			// than these seven, truncate among them.
			default:
				return false;
			}
			return true;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	/** on: true, off: false */
	static boolean onOff(String value) {
		if (!value.equalsIgnoreCase("on") && !value.equalsIgnoreCase("off")) {
			throw new IllegalArgumentException(value);
		}
		return value.equalsIgnoreCase("on");
	}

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
