// Stand-in for the IDE's GUI (SQL Developer), headless: a message goes to the log, a confirmation takes its default answer.
package oracle.dbtools.raptor.utils;

import java.awt.Component;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MessageHandler {

	private static final Logger LOGGER = Logger.getLogger(MessageHandler.class.getName());

	public static void error(Component parent, String msg, String title, String helpTopic) {
		LOGGER.log(Level.SEVERE, text(msg, title));
	}

	public static void error(Component parent, String msg, String title, String helpTopic, String details) {
		LOGGER.log(Level.SEVERE, text(msg, title) + (details != null ? "\n" + details : ""));
	}

	public static void information(Component parent, String msg, String title, String helpTopic) {
		LOGGER.log(Level.INFO, text(msg, title));
	}

	/** @return the default answer: no */
	public static boolean confirm(Component parent, String msg, String title, String helpTopic) {
		LOGGER.log(Level.INFO, text(msg, title) + " [no]");
		return false;
	}

	/** @return the default answer: 0, no (1 is yes) */
	public static int confirmOrCancel(Component parent, String msg, String title, String helpTopic) {
		LOGGER.log(Level.INFO, text(msg, title) + " [no]");
		return 0;
	}

	private static String text(String msg, String title) {
		return title != null ? title + ": " + msg : msg;
	}
}
