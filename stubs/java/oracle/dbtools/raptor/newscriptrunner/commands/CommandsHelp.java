// Stand-in for the SQL command line host (SQLcl): the commands' help texts (in stubs/resources).
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class CommandsHelp {

	private static final String BUNDLE_NAME = "oracle.dbtools.raptor.newscriptrunner.commands.CommandsHelp";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private CommandsHelp() {
	}

	/** @return the help of a command (LOAD, UNLOAD); the key itself when it has no text */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
