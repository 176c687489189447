/*
 * Supplies the importer's localized strings, images, icons and integers from one resource bundle
 * through a single shared instance. The public String constants are the lookup keys callers pass
 * in, and every one holds its own field name as its value apart from __ImportGenerator_1. Each
 * static accessor forwards its key to the matching Impl method inherited from MessagesBase on the
 * one private instance. That instance is built when the class initializes, with the bundle base
 * name and this class's own loader, so no setup call is needed before any accessor is used.
 */
package oracle.dbtools.importer;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Holds no lookup logic of its own: MessagesBase performs the bundle access, and this subclass
 * only fixes which bundle and class loader are used and exposes the results as static methods.
 */
public class ImportResources extends MessagesBase {
    /**
     * Declaration order carries no meaning; the numbered CONFIG_OPEN_ERROR keys cover 0 through 32
     * but are scattered through the list, so search by name before adding one to avoid declaring a
     * number twice. A new key needs a matching entry in the bundle, because the string value, not
     * the field name, is what gets looked up.
     */
    public static final String CONFIG_OPEN_ERROR29 = "CONFIG_OPEN_ERROR29";
    public static final String CONFIG_OPEN_ERROR28 = "CONFIG_OPEN_ERROR28";
    public static final String USE_BAD = "USE_BAD";
    public static final String CONFIG_OPEN_ERROR27 = "CONFIG_OPEN_ERROR27";
    public static final String CONFIG_OPEN_ERROR26 = "CONFIG_OPEN_ERROR26";
    public static final String CONFIG_OPEN_ERROR25 = "CONFIG_OPEN_ERROR25";
    public static final String INFO_TO_WS = "INFO_TO_WS";
    public static final String CONFIG_OPEN_ERROR24 = "CONFIG_OPEN_ERROR24";
    public static final String DATA_FORMAT_EXCEPTION_LINE = "DATA_FORMAT_EXCEPTION_LINE";
    public static final String CONFIG_OPEN_ERROR23 = "CONFIG_OPEN_ERROR23";
    public static final String CONFIG_OPEN_ERROR22 = "CONFIG_OPEN_ERROR22";
    public static final String LOG_FILE_DIR = "LOG_FILE_DIR";
    public static final String TABLE = "TABLE";
    public static final String CONFIG_OPEN_ERROR21 = "CONFIG_OPEN_ERROR21";
    public static final String CONFIG_OPEN_ERROR20 = "CONFIG_OPEN_ERROR20";
    /**
     * The mixed case in this value is part of the key, so the bundle entry must match it exactly,
     * since lookups compare key strings as written.
     */
    public static final String DDL_FOR_Table = "DDL_FOR_Table";
    public static final String FILE_CHARSET = "FILE_CHARSET";
    public static final String EXIT_SEVERE_LABEL = "EXIT_SEVERE_LABEL";
    public static final String METHOD_SQLLDR = "METHOD_SQLLDR";
    public static final String XML_FILE_NO_KEY = "XML_FILE_NO_KEY";
    public static final String VAL_XTAB_LOG = "VAL_XTAB_LOG";
    public static final String PREREQ_TEST_FAIL = "PREREQ_TEST_FAIL";
    public static final String OPEN_CONFIG_ERROR = "OPEN_CONFIG_ERROR";
    public static final String OPEN_CONFIG_ERROR_TITLE = "OPEN_CONFIG_ERROR_TITLE";
    public static final String FIELDS = "FIELDS";
    public static final String PREREQ_VERIFY_INFO = "PREREQ_VERIFY_INFO";
    public static final String PREREQ_TEST_NO_DATA = "PREREQ_TEST_NO_DATA";
    public static final String VAL_XTAB_BAD_COUNT = "VAL_XTAB_BAD_COUNT";
    public static final String SOURCE_FILE = "SOURCE_FILE";
    public static final String NOT_SEL_FIELDS = "NOT_SEL_FIELDS";
    public static final String GEN_FILE_CHARSET = "GEN_FILE_CHARSET";
    public static final String NUMBER_OF_CHARACTERS = "NUMBER_OF_CHARACTERS";
    public static final String FIELD = "FIELD";
    public static final String TEST_NOT_SUPPORTED = "TEST_NOT_SUPPORTED";
    public static final String SIZE = "SIZE";
    public static final String OPEN_FILE_CRED_ERROR = "OPEN_FILE_CRED_ERROR";
    public static final String CONN = "CONN";
    public static final String CSVREADER_FILE_NOT_FOUND = "CSVREADER_FILE_NOT_FOUND";
    public static final String PREREQ_TEST_LOG_NO_ROWS = "PREREQ_TEST_LOG_NO_ROWS";
    public static final String CONFIG_OPEN_ERROR32 = "CONFIG_OPEN_ERROR32";
    public static final String CONFIG_OPEN_ERROR31 = "CONFIG_OPEN_ERROR31";
    public static final String CONFIG_OPEN_ERROR30 = "CONFIG_OPEN_ERROR30";
    public static final String OPEN_FILE_NO_DATA = "OPEN_FILE_NO_DATA";
    public static final String PREVIEW_ERROR = "PREVIEW_ERROR";
    public static final String METHOD_DROP_STAGING = "METHOD_DROP_STAGING";
    public static final String RECORD_TERM_TITLE = "RECORD_TERM_TITLE";
    public static final String TASK_SHORT_NAME = "TASK_SHORT_NAME";
    public static final String USE_LOG = "USE_LOG";
    public static final String TASK_FAILED_ROLLBACK = "TASK_FAILED_ROLLBACK";
    public static final String VAL_FAILED = "VAL_FAILED";
    public static final String TASK_FAILED = "TASK_FAILED";
    public static final String MAX_SIZE_NOT_SET = "MAX_SIZE_NOT_SET";
    public static final String TASK_PROGRESS_CREATE_TABLE = "TASK_PROGRESS_CREATE_TABLE";
    public static final String STATEMENT_FAILED = "STATEMENT_FAILED";
    public static final String FILE_PROPERTIES = "FILE_PROPERTIES";
    public static final String DATA_FORMAT_EXCEPTION_SUMMARY = "DATA_FORMAT_EXCEPTION_SUMMARY";
    public static final String LOCK_CONN_ERR = "LOCK_CONN_ERR";
    public static final String PREREQ_TEST_WARN = "PREREQ_TEST_WARN";
    public static final String DATA_FORMAT_EXCEPTION = "DATA_FORMAT_EXCEPTION";
    public static final String IMPORT_TOOL = "IMPORT_TOOL";
    public static final String SKIP = "SKIP";
    public static final String SHOW_LOAD_LIMIT = "SHOW_LOAD_LIMIT";
    public static final String TASK_SUCCEEDED = "TASK_SUCCEEDED";
    /**
     * Unlike the other keys, this value differs from the field name because a Java identifier
     * cannot contain the leading dashes or the dot. The field can be renamed freely, but changing
     * the string means changing the bundle entry to match.
     */
    public static final String __ImportGenerator_1 = "--ImportGenerator.1";
    public static final String FILE = "FILE";
    public static final String DISCARD_FILE_DIR = "DISCARD_FILE_DIR";
    public static final String SAVE_IN_GEN_DIR = "SAVE_IN_GEN_DIR";
    public static final String OPEN_FILE_ERR = "OPEN_FILE_ERR";
    public static final String FILE_EXISTS_OVERWRITE = "FILE_EXISTS_OVERWRITE";
    public static final String PREREQ_ROWS_PREVIOUS_RESULTS = "PREREQ_ROWS_PREVIOUS_RESULTS";
    public static final String PREREQ_CHECK_HEADING_STATUS = "PREREQ_CHECK_HEADING_STATUS";
    public static final String SHOW_LOAD_METHOD = "SHOW_LOAD_METHOD";
    public static final String STATEMENT_SUCCEEDED = "STATEMENT_SUCCEEDED";
    public static final String PREREQ_TEST_SUCCESS = "PREREQ_TEST_SUCCESS";
    public static final String PREREQ_VERIFY_BUTTON = "PREREQ_VERIFY_BUTTON";
    public static final String PREREQ_ROWS_INITIAL_STATUS = "PREREQ_ROWS_INITIAL_STATUS";
    public static final String TASK_PROGRESS_RESULTS = "TASK_PROGRESS_RESULTS";
    public static final String METHOD_OPTIONS = "METHOD_OPTIONS";
    public static final String SEL_FIELDS = "SEL_FIELDS";
    public static final String TASK_PROGRESS_VAL_XTABLE = "TASK_PROGRESS_VAL_XTABLE";
    public static final String PREREQ_TEST_BAD_ROWS = "PREREQ_TEST_BAD_ROWS";
    public static final String ORACLE_DIRECTORY_NAME = "ORACLE_DIRECTORY_NAME";
    public static final String CONFIG_OPEN_ERROR_LABEL = "CONFIG_OPEN_ERROR_LABEL";
    public static final String IMPORT_ELOG = "IMPORT_ELOG";
    public static final String TASK_SUCCEEDED_AND_COMMITTED = "TASK_SUCCEEDED_AND_COMMITTED";
    public static final String COLUMN = "COLUMN";
    public static final String DATA_FORMAT_TITLE = "DATA_FORMAT_TITLE";
    public static final String USE_DISCARD = "USE_DISCARD";
    public static final String METHOD_STAGING_EXTERNAL_TABLE = "METHOD_STAGING_EXTERNAL_TABLE";
    public static final String CONFIG_OPEN_ERROR8 = "CONFIG_OPEN_ERROR8";
    public static final String DATA_FORMAT_EXCEPTION_FILE = "DATA_FORMAT_EXCEPTION_FILE";
    public static final String CONFIG_OPEN_ERROR9 = "CONFIG_OPEN_ERROR9";
    public static final String TASK_CANCELLED = "TASK_CANCELLED";
    public static final String LIMIT_ROWS = "LIMIT_ROWS";
    public static final String CONFIG_OPEN_ERROR0 = "CONFIG_OPEN_ERROR0";
    public static final String CONFIG_OPEN_ERROR1 = "CONFIG_OPEN_ERROR1";
    public static final String OPEN_FILE_ERROR = "OPEN_FILE_ERROR";
    public static final String CONFIG_OPEN_ERROR2 = "CONFIG_OPEN_ERROR2";
    public static final String GENERIC_OPTIONS = "GENERIC_OPTIONS";
    public static final String CONFIG_OPEN_ERROR3 = "CONFIG_OPEN_ERROR3";
    public static final String CONFIG_OPEN_ERROR4 = "CONFIG_OPEN_ERROR4";
    public static final String SERVER_SIDE_PATH = "SERVER_SIDE_PATH";
    public static final String DEST_CONN = "DEST_CONN";
    public static final String CONFIG_OPEN_ERROR5 = "CONFIG_OPEN_ERROR5";
    public static final String TASK_FAILED_AND_COMMITTED = "TASK_FAILED_AND_COMMITTED";
    public static final String CONFIG_OPEN_ERROR6 = "CONFIG_OPEN_ERROR6";
    public static final String CONFIG_OPEN_ERROR7 = "CONFIG_OPEN_ERROR7";
    public static final String CSVREADER_IO = "CSVREADER_IO";
    public static final String METHOD_STAGING_SUFFIX = "METHOD_STAGING_SUFFIX";
    public static final String METHOD_SEND_TO_WORKSHEET = "METHOD_SEND_TO_WORKSHEET";
    public static final String METHOD_INSERT_EXEC = "METHOD_INSERT_EXEC";
    public static final String OPEN_CONFIG_FILE = "OPEN_CONFIG_FILE";
    public static final String GEN_TO_WORKSHEET = "GEN_TO_WORKSHEET";
    public static final String CONFIG_WARN_TITLE = "CONFIG_WARN_TITLE";
    public static final String VAL_NOT_AVAILABLE = "VAL_NOT_AVAILABLE";
    public static final String EXIT_WARNING_LABEL = "EXIT_WARNING_LABEL";
    public static final String ENCODING_ERROR = "ENCODING_ERROR";
    public static final String EXTERNAL_TABLE_OPTIONS = "EXTERNAL_TABLE_OPTIONS";
    public static final String TASK_PROGRESS_COPY_BAD = "TASK_PROGRESS_COPY_BAD";
    public static final String IMPORT_LOAD_METHOD = "IMPORT_LOAD_METHOD";
    public static final String AFTER_SKIP = "AFTER_SKIP";
    public static final String PREREQ_TEST_STARTED = "PREREQ_TEST_STARTED";
    public static final String EXIT_ERROR_LABEL = "EXIT_ERROR_LABEL";
    public static final String EXIT_SUCCESS_LABEL = "EXIT_SUCCESS_LABEL";
    public static final String PREREQ_CHECK_HEADING_STATUS2 = "PREREQ_CHECK_HEADING_STATUS2";
    public static final String VAL_XTAB_COUNT = "VAL_XTAB_COUNT";
    public static final String MAX_SIZE_SET = "MAX_SIZE_SET";
    public static final String TASK_FULL_NAME = "TASK_FULL_NAME";
    public static final String XML_FILE_COMPATIBILITY = "XML_FILE_COMPATIBILITY";
    public static final String METHOD_CLOUD_LOAD = "METHOD_CLOUD_LOAD";
    public static final String METHOD_INSERT_SCRIPT = "METHOD_INSERT_SCRIPT";
    public static final String XML_FILE_ERROR_TITLE = "XML_FILE_ERROR_TITLE";
    public static final String GEN_START = "GEN_START";
    public static final String RECORD_TERM_INFO = "RECORD_TERM_INFO";
    public static final String OPEN_FILE_ERROR_TITLE = "OPEN_FILE_ERROR_TITLE";
    public static final String VAL_XTAB_BAD = "VAL_XTAB_BAD";
    public static final String GENERATED_FILE_NEWLINE = "GENERATED_FILE_NEWLINE";
    public static final String PREREQ_CHECK_HEADING_INFORMATION = "PREREQ_CHECK_HEADING_INFORMATION";
    public static final String TASK_PROGRESS_COPY_DATA = "TASK_PROGRESS_COPY_DATA";
    public static final String TASK_PROGRESS_CREATE_XTABLE = "TASK_PROGRESS_CREATE_XTABLE";
    public static final String CONFIG_OPEN_ERROR18 = "CONFIG_OPEN_ERROR18";
    public static final String CONFIG_OPEN_ERROR17 = "CONFIG_OPEN_ERROR17";
    public static final String CONFIG_OPEN_ERROR16 = "CONFIG_OPEN_ERROR16";
    public static final String WORKSHEET = "WORKSHEET";
    public static final String CONFIG_OPEN_ERROR15 = "CONFIG_OPEN_ERROR15";
    public static final String BAD_FILE_DIR = "BAD_FILE_DIR";
    public static final String CONFIG_OPEN_ERROR14 = "CONFIG_OPEN_ERROR14";
    public static final String CONFIG_OPEN_ERROR13 = "CONFIG_OPEN_ERROR13";
    public static final String STAGING_TABLE_NAME_LABEL = "STAGING_TABLE_NAME_LABEL";
    public static final String SQLLDR_OPTIONS = "SQLLDR_OPTIONS";
    public static final String CONFIG_OPEN_ERROR12 = "CONFIG_OPEN_ERROR12";
    public static final String CONFIG_OPEN_ERROR11 = "CONFIG_OPEN_ERROR11";
    public static final String TASK_CANCELLED_ROLLBACK = "TASK_CANCELLED_ROLLBACK";
    public static final String TASK_WARNING_AND_COMMITTED = "TASK_WARNING_AND_COMMITTED";
    public static final String BEFORE_SKIP = "BEFORE_SKIP";
    public static final String CONFIG_OPEN_ERROR19 = "CONFIG_OPEN_ERROR19";
    public static final String PREREQ_TEST_LOG_FAILED = "PREREQ_TEST_LOG_FAILED";
    public static final String PREREQ_CHECK_HEADING_TESTNAME = "PREREQ_CHECK_HEADING_TESTNAME";
    public static final String PREREQ_TEST_VAL_FAILED = "PREREQ_TEST_VAL_FAILED";
    public static final String OPEN_CONFIG_TIP = "OPEN_CONFIG_TIP";
    public static final String DEFAULT_COLUMN_PREFIX = "DEFAULT_COLUMN_PREFIX";
    public static final String OPEN_FILE_TYPE_ERROR = "OPEN_FILE_TYPE_ERROR";
    public static final String TASK_PROGRESS_COPY_LOG = "TASK_PROGRESS_COPY_LOG";
    public static final String CONFIG_OPEN_ERROR10 = "CONFIG_OPEN_ERROR10";
    
    public static final String TASK_PROGRESS_DROP_BAD_AND_LOG = "TASK_PROGRESS_DROP_BAD_AND_LOG";
    
    public static final String XML_FILE_ERROR_MESSAGE = "XML_FILE_ERROR_MESSAGE";
    /**
     * Same pattern as the keys above: the value repeats the field name, and this exact string is
     * what the bundle must define.
     */
    public static final String SAVE_IN_IMPORT="SAVE_IN_IMPORT";
    public static final String METHOD_EXTERNAL_TABLE = "METHOD_EXTERNAL_TABLE";

	/**
	 * The base name equals this class's own fully qualified name, so the bundle is located under
	 * this package. Being a compile-time constant, it is already usable when INSTANCE is
	 * constructed on the next line, so field order causes no initialization problem.
	 */
	private static final String BUNDLE_NAME = "oracle.dbtools.importer.ImportResources";

	/**
	 * Created eagerly during class initialization, so all static accessors share this one object
	 * and never see it null. If the constructor throws, class initialization fails and every later
	 * use of this class fails with it.
	 */
	private static final ImportResources INSTANCE = new ImportResources();

	/**
	 * Private, so INSTANCE is the only object of this class. The loader that loaded this class is
	 * handed to MessagesBase, so the bundle is searched for through that loader.
	 */
	private ImportResources() {
		super(BUNDLE_NAME, ImportResources.class.getClassLoader());
	}

	/**
	 * Exposes the underlying ResourceBundle for callers that need its own API, such as enumerating
	 * keys, rather than single-key lookups.
	 */
	public static java.util.ResourceBundle getBundle() {
		return INSTANCE.getResourceBundle();
	}

	/**
	 * Pass one of the key constants above; the result, and what happens for a key the bundle
	 * lacks, come from getStringImpl.
	 */
	public static String getString(String key) {
		return INSTANCE.getStringImpl(key);
	}

	/**
	 * Shorter alias that returns exactly what getString returns for the same key.
	 */
	public static String get(String key) {
		return getString(key);
	}

	/**
	 * Resolves the key to an image through getImageImpl on the shared instance; the key names a
	 * bundle entry, not a file path.
	 */
	public static java.awt.Image getImage(String key) {
		return INSTANCE.getImageImpl(key);
	}

	/**
	 * Looks up the text for the key and fills in the given arguments through formatImpl. Calling
	 * it with no arguments passes an empty array, so the varargs parameter itself is not null in
	 * that case.
	 */
	public static String format(String key, Object... arguments) {
		return INSTANCE.formatImpl(key, arguments);
	}
	
	/**
	 * Same key-based lookup as getImage, but the result comes back as a Swing Icon from
	 * getIconImpl.
	 */
	public static javax.swing.Icon getIcon(String key) {
        return INSTANCE.getIconImpl(key);
    }

    /**
     * Returns the bundle value for the key as an Integer object through getIntegerImpl; it is a
     * wrapper, so callers unboxing it should check for null.
     */
    public static Integer getInteger(String key) {
        return INSTANCE.getIntegerImpl(key);
    }

}
