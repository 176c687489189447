package oracle.dbtools.datatools;

import java.util.Vector;

import oracle.dbtools.common.config.IEnvironmentConfig;
import oracle.dbtools.common.config.IStorage;
import oracle.dbtools.importer.readers.DataReaderRegistry;
import oracle.dbtools.raptor.format.FormatRegistry;
import oracle.dbtools.raptor.format.IFormatOptions;
import oracle.dbtools.raptor.format.IResultFormatter;

/**
 * The options of a data format (csv, delimited, insert, loader, ...) for an export or an import:
 * header, delimiter, enclosures, record terminator and encoding.
 * <p>
 * The options object of the format (the export formatter, or the import data reader) tells
 * which options apply and the preference keys of their defaults. Delimiters, enclosures and
 * record terminators are held in their shown form: characters, or a DataToolsResources label
 * (TAB, SPACE, WHITESPACE, NONE, STANDARD, LF, CRLF, CR, TERM_OTHER); the ...Value methods give
 * the characters. Preferences hold the key of such a label instead (...ConfigValue methods).
 */
public abstract class BaseDataFormat {

	public static final int EXPORT_WIZARD = 0;
	public static final int IMPORT_WIZARD = 1;
	public static final int CART = 2;

	public static final String CSV = "csv";
	public static final String DELIMITED = "delimited";
	public static final String TEXT = "text";
	public static final String INSERT = "insert";
	private static final String LOADER = "loader";

	/** default delimiter, enclosures and record terminator (preference values) */
	public static final String DELIMITER = ",";
	public static final String ENCLOSURE_LEFT = "\"";
	public static final String ENCLOSURE_RIGHT = "\"";
	public static final String LINE_TERMINATOR = "STANDARD";

	private static final String[] DELIMITER_KEYS = { DataToolsResources.TAB, DataToolsResources.SPACE, DataToolsResources.WHITESPACE };
	private static final String[] TERMINATOR_KEYS = { DataToolsResources.STANDARD, DataToolsResources.LF, DataToolsResources.CRLF,
			DataToolsResources.CR, DataToolsResources.TERM_OTHER };

	protected int _usage;
	protected String _format;
	protected String _encoding;
	protected boolean _header;
	protected IFormatOptions _options;
	protected IResultFormatter _formatter;
	protected Vector<String> _recordTerminators;
	protected String _recTerm = label(DataToolsResources.STANDARD);

	private String _delimiter = "";
	private boolean _enclosures = true;
	private String _enclosureLeft = "";
	private String _enclosureRight = "";
	private boolean _enclosureRightDouble;
	private boolean _showSchema = false;
	private boolean _schema = true;

	public BaseDataFormat(int usage, String format) {
		_usage = usage;
		initOptions(format);
		initFormat();
	}

	public BaseDataFormat(int usage) {
		this(usage, null);
	}

	/** Loads the options from the preferences once the format is known. */
	protected abstract void initFormat();

	private void initOptions(String format) {
		_format = format;
		_formatter = null;
		_options = null;
		if (format == null || format.isEmpty()) {
			return;
		}
		if (_usage == EXPORT_WIZARD) {
			_formatter = FormatRegistry.getFormatter(format);
			if (_formatter instanceof IFormatOptions) {
				_options = (IFormatOptions) _formatter;
			}
		} else {
			_options = DataReaderRegistry.getReaderUsingFormat(format);
		}
	}

	/** Sets the format and its options object; the options keep their values. */
	public void setFormat(String format) {
		initOptions(format);
	}

	public String getFormat() {
		return _format;
	}

	public IFormatOptions getOptions() {
		return _options;
	}

	/** Loads the options that apply to the format from config. */
	protected void initConfigOptions(IStorage config) {
		if (_options == null) {
			return;
		}
		if (_options.isHeaderOptionSupported()) {
			Boolean b = config.getBoolean(_options.getHeaderConfigKey());
			if (b != null) {
				_header = b;
			}
		}
		String delimiter = _options.isDelimiterConfigurable()
				? getDelimiterFromConfigValue(config.getString(_options.getDelimiterConfigKey())) : null;
		_delimiter = delimiter != null && delimiter.length() > 0 ? delimiter : _options.getDefaultDelimiter();
		if (_options.isEnclosuresSupported()) {
			String key = _options.getEnclosuresConfigKey();
			Boolean b = isEmpty(key) ? null : config.getBoolean(key);
			_enclosures = b == null || b;
			_enclosureLeft = getEnclosureFromConfigValue(config.getString(_options.getEnclosureLeftConfigKey()));
			_enclosureRight = getEnclosureFromConfigValue(config.getString(_options.getEnclosureRightConfigKey()));
			b = config.getBoolean(_options.getEnclosureRightDoubleConfigKey());
			if (b != null) {
				_enclosureRightDouble = b;
			}
		}
		if (_options.isLineTerminatorSupported()) {
			_recTerm = getRecordTerminatorFromConfigValue(config.getString(_options.getLineTerminatorConfigKey()));
		}
	}

	/** Saves the options that apply to the format to config. */
	public void saveFormatPreferences(IStorage config) {
		if (_options == null) {
			return;
		}
		if (_options.isHeaderOptionSupported() && !isEmpty(_options.getHeaderConfigKey())) {
			config.putBoolean(_options.getHeaderConfigKey(), _header);
		}
		if (_options.isDelimiterConfigurable() && !isEmpty(_options.getDelimiterConfigKey())) {
			config.putString(_options.getDelimiterConfigKey(), getDelimiterForConfigValue(_delimiter));
		}
		if (_options.isEnclosuresSupported()) {
			if (!isEmpty(_options.getEnclosuresConfigKey())) {
				config.putBoolean(_options.getEnclosuresConfigKey(), _enclosures);
			}
			if (!isEmpty(_options.getEnclosureLeftConfigKey())) {
				config.putString(_options.getEnclosureLeftConfigKey(), getEnclosureForConfigValue(getEnclosureLeftValue()));
			}
			if (!isEmpty(_options.getEnclosureRightConfigKey())) {
				config.putString(_options.getEnclosureRightConfigKey(), getEnclosureForConfigValue(getEnclosureRightValue()));
			}
			if (!isEmpty(_options.getEnclosureRightDoubleConfigKey())) {
				config.putBoolean(_options.getEnclosureRightDoubleConfigKey(), _enclosureRightDouble);
			}
		}
		if (_options.isLineTerminatorSupported() && !isEmpty(_options.getLineTerminatorConfigKey())) {
			config.putString(_options.getLineTerminatorConfigKey(), getRecordTerminatorForConfigValue(_recTerm));
		}
	}

	public boolean isHeaderOptionSupported() {
		return _options != null && _options.isHeaderOptionSupported();
	}

	public boolean isHeader() {
		return _header;
	}

	public void isHeader(boolean value) {
		_header = value;
	}

	public String getDelimiter() {
		return _delimiter;
	}

	public void setDelimiter(String value) {
		_delimiter = value;
	}

	/** @return the delimiter's characters; "WHITESPACE" for white space; "" for none */
	public String getDelimiterValue() {
		if (isEmpty(_delimiter)) {
			return "";
		}
		if (is(_delimiter, DataToolsResources.TAB)) {
			return "\t";
		}
		if (is(_delimiter, DataToolsResources.SPACE)) {
			return " ";
		}
		return is(_delimiter, DataToolsResources.WHITESPACE) ? DataToolsResources.WHITESPACE : _delimiter;
	}

	/** @return whether values are enclosed: the format supports it, it is on, and there is a left enclosure */
	public boolean getEnclosures() {
		return _options != null && _options.isEnclosuresSupported() && _enclosures && getEnclosureLeftValue().length() > 0;
	}

	public String getEnclosureLeft() {
		return _enclosureLeft != null ? _enclosureLeft : "";
	}

	public void setEnclosureLeft(String value) {
		_enclosureLeft = value;
	}

	public String getEnclosureRight() {
		return _enclosureRight != null ? _enclosureRight : "";
	}

	public void setEnclosureRight(String value) {
		_enclosureRight = value;
	}

	public String getEnclosureLeftValue() {
		return isEmpty(_enclosureLeft) || is(_enclosureLeft, DataToolsResources.NONE) ? "" : _enclosureLeft;
	}

	public String getEnclosureRightValue() {
		return isEmpty(_enclosureRight) || is(_enclosureRight, DataToolsResources.NONE) ? "" : _enclosureRight;
	}

	/** @return whether a doubled right enclosure inside an enclosed value stands for one */
	public boolean isEnclosureRightDouble() {
		return _enclosureRightDouble;
	}

	public void isEnclosureRightDouble(boolean value) {
		_enclosureRightDouble = value;
	}

	/** @return the encoding set, else the environment's */
	public String getEncoding() {
		return isEmpty(_encoding) ? IEnvironmentConfig.Storage.getInstance().getString("ENV_ENCODING") : _encoding;
	}

	public void setEncoding(String value) {
		_encoding = value;
	}

	public String getRecordTerminator() {
		return _recTerm;
	}

	/** @param value a label (STANDARD, LF, CRLF, CR) or the terminator, possibly with escapes (\n, \r, \t, \13) */
	public void setRecordTerminator(String value) {
		_recTerm = isEmpty(value) ? label(DataToolsResources.STANDARD) : value;
	}

	public String getRecordTerminatorValue() {
		return getRecordTerminatorValue(_recTerm);
	}

	public boolean allowsLobs() {
		return _formatter != null && _formatter.allowsLobs();
	}

	/** @return whether the choice to qualify object names with the schema is offered */
	public boolean getShowSchema() {
		return _showSchema;
	}

	/** @return whether object names are qualified with the schema */
	public boolean getSchema() {
		return _schema;
	}

	//
	// Format names
	//
	public static boolean isInsert(String format) {
		return INSERT.equalsIgnoreCase(format);
	}

	public static boolean isLoader(String format) {
		return LOADER.equalsIgnoreCase(format);
	}

	//
	// Labels, values and preference values
	//
	private static String label(String key) {
		return DataToolsResources.getString(key);
	}

	/** @return whether value is the key or its label */
	private static boolean is(String value, String key) {
		return value != null && (value.equals(key) || value.equals(label(key)));
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	public static boolean isDelimiterWhiteSpace(String delimiter) {
		return is(delimiter, DataToolsResources.WHITESPACE);
	}

	public static boolean isRecordTerminatorStandard(String recTerm) {
		return is(recTerm, DataToolsResources.STANDARD);
	}

	/** @return whether the terminator is "the same as the import file's" */
	public static boolean isRecordTerminatorImportFile(String recTerm) {
		return is(recTerm, DataToolsResources.IMPORT_FILE);
	}

	/**
	 * @param recTerm a label or the terminator, possibly with escapes
	 * @return the terminator's characters (STANDARD and an unset TERM_OTHER: the environment's line
	 *         terminator); the IMPORT_FILE label as is; null for null or ""
	 */
	public static String getRecordTerminatorValue(String recTerm) {
		if (isEmpty(recTerm)) {
			return null;
		}
		if (is(recTerm, DataToolsResources.STANDARD) || is(recTerm, DataToolsResources.TERM_OTHER)) {
			return IEnvironmentConfig.Storage.getInstance().getString("ENV_LINE_TERMINATOR");
		}
		if (is(recTerm, DataToolsResources.LF)) {
			return "\n";
		}
		if (is(recTerm, DataToolsResources.CRLF)) {
			return "\r\n";
		}
		if (is(recTerm, DataToolsResources.CR)) {
			return "\r";
		}
		return isRecordTerminatorImportFile(recTerm) ? recTerm : unescape(recTerm);
	}

	private static String unescape(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			char n = i + 1 < s.length() ? s.charAt(i + 1) : 0;
			if (c != '\\' || n == 0) {
				sb.append(c);
			} else if (Character.isDigit(n)) {
				int end = i + 1;
				while (end < s.length() && Character.isDigit(s.charAt(end))) {
					end++;
				}
				sb.append((char) Integer.parseInt(s.substring(i + 1, end)));
				i = end - 1;
			} else {
				sb.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n == 't' ? '\t' : n);
				i++;
			}
		}
		return sb.toString();
	}

	/**
	 * @param recTerm a label or the terminator
	 * @return the terminator as text for SQL*Loader or DBMS_CLOUD: CR as \r, LF as \n, TAB as \t
	 */
	public static String getRecordTerminatorString(String recTerm) {
		String value = getRecordTerminatorValue(recTerm);
		return value == null ? "" : value.replace("\r", "\\r").replace("\n", "\\n").replace("\t", "\\t");
	}

	/** @return the delimiter for SQL*Loader or DBMS_CLOUD: X'09' for a tab, WHITESPACE, the characters; null for none */
	public static String getDelimiterString(String delimiter) {
		if (isEmpty(delimiter)) {
			return null;
		}
		if (delimiter.equals("\t") || is(delimiter, DataToolsResources.TAB)) {
			return "X'09'";
		}
		if (is(delimiter, DataToolsResources.SPACE)) {
			return " ";
		}
		return isDelimiterWhiteSpace(delimiter) ? DataToolsResources.WHITESPACE : delimiter;
	}

	/** @return s in single quotes (a hex literal such as X'09' as is); null for null */
	public static String singleQuote(String s) {
		if (s == null || s.matches("[Xx]'[0-9A-Fa-f]+'")) {
			return s;
		}
		return "'" + s + "'";
	}

	/** @return the delimiter of a preference value (TAB, SPACE, WHITESPACE or characters) */
	public static String getDelimiterFromConfigValue(String value) {
		for (String key : DELIMITER_KEYS) {
			if (is(value, key)) {
				return label(key);
			}
		}
		return value;
	}

	public static String getDelimiterForConfigValue(String delimiter) {
		for (String key : DELIMITER_KEYS) {
			if (is(delimiter, key)) {
				return key;
			}
		}
		return delimiter;
	}

	/** @return the enclosure of a preference value (NONE or characters) */
	public static String getEnclosureFromConfigValue(String value) {
		return isEmpty(value) || is(value, DataToolsResources.NONE) ? label(DataToolsResources.NONE) : value;
	}

	/** @param enclosure characters, "" or the NONE label */
	public static String getEnclosureForConfigValue(String enclosure) {
		return isEmpty(enclosure) || is(enclosure, DataToolsResources.NONE) ? DataToolsResources.NONE : enclosure;
	}

	/** @return the record terminator of a preference value (STANDARD, LF, CRLF, CR, TERM_OTHER or text) */
	public static String getRecordTerminatorFromConfigValue(String value) {
		if (isEmpty(value)) {
			return label(DataToolsResources.STANDARD);
		}
		for (String key : TERMINATOR_KEYS) {
			if (is(value, key)) {
				return label(key);
			}
		}
		return value;
	}

	public static String getRecordTerminatorForConfigValue(String recTerm) {
		if (isEmpty(recTerm)) {
			return DataToolsResources.STANDARD;
		}
		for (String key : TERMINATOR_KEYS) {
			if (is(recTerm, key)) {
				return key;
			}
		}
		return recTerm;
	}
}
