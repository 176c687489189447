/*
 * Holds the operation log's message keys and formats them through one shared instance, bound to
 * its own bundle and class loader.
 */
package oracle.dbtools.raptor.utils;

/**
 * Messages of the operation log (ToolLogger).
 */
public class ToolLoggerResources extends MessagesBase {

	public static final String TIMINGELAPSEDTOTAL = "TIMINGELAPSEDTOTAL";
	public static final String TIMINGELAPSED = "TIMINGELAPSED";
	public static final String TOOL_START = "TOOL_START";
	public static final String TOOL_END = "TOOL_END";
	public static final String ERROR = "ERROR";

	private static final String BUNDLE_NAME = "oracle.dbtools.raptor.utils.ToolLoggerResources"; //$NON-NLS-1$
	private static final ToolLoggerResources INSTANCE = new ToolLoggerResources();

	private ToolLoggerResources() {
		super(BUNDLE_NAME, ToolLoggerResources.class.getClassLoader());
	}

	/**
	 * A key missing from the bundle is used as the pattern itself, so format(ERROR, x) returns
	 * "ERROR" when the bundle lacks that key.
	 */
	public static String format(String key, Object... arguments) {
		return INSTANCE.formatImpl(key, arguments);
	}
}
