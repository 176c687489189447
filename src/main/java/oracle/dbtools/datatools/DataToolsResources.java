/*
 * Exposes the datatools message bundle through static methods, each of which forwards to one
 * private shared instance of this MessagesBase subclass. The string constants name keys in that
 * bundle, and callers pass them to getString, format, getImage, getIcon or getInteger.
 */
package oracle.dbtools.datatools;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Message Bundle for oracle.dbtools.datatools classes.
 */
public class DataToolsResources extends MessagesBase {

	/**
	 * Each key constant's value is spelled exactly like its name, so a lookup matches only a
	 * bundle entry with that same spelling; changing a value without changing the bundle entry
	 * breaks that lookup.
	 */
	public static final String IMPORT_FILE = "IMPORT_FILE";

	public static final String AFTER = "AFTER";

	public static final String HEADER = "HEADER";

	public static final String PLATFORM_DEFAULT = "PLATFORM_DEFAULT";

	public static final String CR = "CR";

	public static final String SPACE = "SPACE";

	public static final String BEFORE = "BEFORE";

	public static final String TAB = "TAB";

	public static final String TERM_OTHER = "TERM_OTHER";

	public static final String FILE_FORMAT_DEFAULT = "FILE_FORMAT_DEFAULT";

	public static final String WHITESPACE = "WHITESPACE";

	public static final String CRLF = "CRLF";

	public static final String LF = "LF";

	public static final String NONE = "NONE";

	public static final String DEFAULT_EXPORT_NAME = "DEFAULT_EXPORT_NAME";

	public static final String DEFAULT = "DEFAULT";

	public static final String STANDARD = "STANDARD";

	public static final String ENV_DEFAULT = "ENV_DEFAULT";

	private static final String BUNDLE_NAME = "oracle.dbtools.datatools.DataToolsResources"; //$NON-NLS-1$

	/**
	 * Created once during class initialization, after BUNDLE_NAME, so the name is ready when the
	 * constructor runs.
	 */
	private static final DataToolsResources INSTANCE = new DataToolsResources();

	private DataToolsResources() {
		// The base name is this class's own qualified name, and this class's loader is passed, so
		// the bundle resources have to be reachable through that same loader.
		super(BUNDLE_NAME, DataToolsResources.class.getClassLoader());
	}

	/**
	 * @return the resource bundle
	 */
	public static ResourceBundle getBundle() {
		return INSTANCE.getResourceBundle();
	}

	public static String getString(String key) {
		return INSTANCE.getStringImpl(key);
	}

	/**
	 * Alias that routes through getString, so both names end in the same getStringImpl call.
	 */
	public static String get(String key) {
		return getString(key);
	}

	public static Image getImage(String key) {
		return INSTANCE.getImageImpl(key);
	}

	public static String format(String key, Object... arguments) {
		return INSTANCE.formatImpl(key, arguments);
	}

	public static Icon getIcon(String key) {
		return INSTANCE.getIconImpl(key);
	}

	public static Integer getInteger(String key) {
		return INSTANCE.getIntegerImpl(key);
	}

}
