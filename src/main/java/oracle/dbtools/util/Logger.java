/*
 * Each public method passes a level to log. That method looks up the java.util.logging logger by
 * the class name on every call, falling back to this class's name for a null class, and skips
 * disabled levels before building the message.
 */
package oracle.dbtools.util;

import java.util.logging.Level;

/**
 * Static logging facade over java.util.logging: each message goes to the logger named after the caller's class.
 */
public final class Logger {

	private Logger() {
	}

	public static void info(Class<?> c, String msg) {
		log(c, Level.INFO, msg, null);
	}

	public static void warn(Class<?> c, String msg) {
		log(c, Level.WARNING, msg, null);
	}

	public static void warn(Class<?> c, Throwable t) {
		log(c, Level.WARNING, null, t);
	}

	public static void severe(Class<?> c, String msg) {
		log(c, Level.SEVERE, msg, null);
	}

	public static void severe(Class<?> c, Throwable t) {
		log(c, Level.SEVERE, null, t);
	}

	public static void severe(Class<?> c, String msg, Throwable t) {
		log(c, Level.SEVERE, msg, t);
	}

	private static void log(Class<?> c, Level level, String msg, Throwable t) {
		java.util.logging.Logger l = java.util.logging.Logger.getLogger(c == null ? Logger.class.getName() : c.getName());
		if (!l.isLoggable(level)) {
			return;
		}
		// With only a throwable, its message is used, or toString when there is none: a bare
		// NullPointerException logs "java.lang.NullPointerException".
		if (msg == null && t != null) {
			msg = t.getMessage() != null ? t.getMessage() : t.toString();
		}
		l.log(level, msg, t);
	}
}
