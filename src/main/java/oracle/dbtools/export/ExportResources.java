/*
 * Gives the export code static access to its message bundle in the same way as the datatools
 * resources class: every static method forwards to a single private instance built with this
 * package's bundle name and class loader. The public constants are key names, loosely grouped by
 * prefixes and suffixes such as EXIT_, FTP_ and _FOLDER, which callers hand to getString or
 * format. The class holds no state beyond that instance.
 */
package oracle.dbtools.export;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Message Bundle for oracle.dbtools.export classes.
 */
public class ExportResources extends MessagesBase {

	/**
	 * As with every key constant here, the value repeats the name, so a lookup succeeds only for a
	 * bundle entry of that exact spelling.
	 */
	public static final String EXIT_ERROR_UNLOAD = "EXIT_ERROR_UNLOAD";
	public static final String INDEX_FOLDER = "INDEX_FOLDER";
	public static final String INFO = "INFO";
	public static final String NO_FORMAT = "NO_FORMAT";
	public static final String FILE_NAME = "FILE_NAME";
	public static final String STAT_ELAPSED_TIME = "STAT_ELAPSED_TIME";
	public static final String EXPORTED_ROWS = "EXPORTED_ROWS";
	public static final String FTP_RETRY_MSG = "FTP_RETRY_MSG";
	public static final String TYPE_FOLDER = "TYPE_FOLDER";
	public static final String FUNCTION_FOLDER = "FUNCTION_FOLDER";
	public static final String OPERATION_DDL = "OPERATION_DDL";
	public static final String ERROR = "ERROR";
	public static final String REFCONSTRAINT_FOLDER = "REFCONSTRAINT_FOLDER";
	public static final String DROP_FOLDER = "DROP_FOLDER";
	public static final String EXIT_WARNING = "EXIT_WARNING";
	public static final String EXTRACT_PROGRESS = "EXTRACT_PROGRESS";
	public static final String EXIT_ERROR = "EXIT_ERROR";
	public static final String OPERATION_BUILD = "OPERATION_BUILD";
	public static final String NO_DATA = "NO_DATA";
	public static final String PACKSPEC_FOLDER = "PACKSPEC_FOLDER";
	public static final String EXPORT_CANCEL = "EXPORT_CANCEL";
	public static final String NO_TYPE = "NO_TYPE";
	public static final String CONSTRAINT_FOLDER = "CONSTRAINT_FOLDER";
	public static final String TABLE_FOLDER = "TABLE_FOLDER";
	public static final String SCRIPT_FOLDER = "SCRIPT_FOLDER";
	public static final String FILE_CREATED = "FILE_CREATED";
	public static final String EXIT_SUCCESS = "EXIT_SUCCESS";
	public static final String DBLINK_FOLDER = "DBLINK_FOLDER";
	public static final String SYNONYM_FOLDER = "SYNONYM_FOLDER";
	public static final String LOADER_FILE = "LOADER_FILE";
	public static final String SINGLE_FILE_NOT_SUPPORTED = "SINGLE_FILE_NOT_SUPPORTED";
	/**
	 * UNLOADING and UNLOADING2 are separate keys, so each needs its own bundle entry; any shared
	 * text between them has to be repeated in the properties resource.
	 */
	public static final String UNLOADING2 = "UNLOADING2";
	public static final String EXPORT_FAILED = "EXPORT_FAILED";
	public static final String EXPORT_COMPLETED = "EXPORT_COMPLETED";
	public static final String QUEUE_FOLDER = "QUEUE_FOLDER";
	public static final String EXPORT_CANCELLED = "EXPORT_CANCELLED";
	public static final String EXCLUDED_COLS = "EXCLUDED_COLS";
	public static final String EXIT_WARNING_UNLOAD = "EXIT_WARNING_UNLOAD";
	public static final String EXPORT_SERVICE_NOT_AVAIL = "EXPORT_SERVICE_NOT_AVAIL";
	public static final String TRIGGER_FOLDER = "TRIGGER_FOLDER";
	public static final String DIRECTORY_FOLDER = "DIRECTORY_FOLDER";
	public static final String UNLOADING = "UNLOADING";
	public static final String VIEW_FOLDER = "VIEW_FOLDER";
	public static final String MATVIEWLOG_FOLDER = "MATVIEWLOG_FOLDER";
	public static final String EXIT_SEVERE_UNLOAD = "EXIT_SEVERE_UNLOAD";
	public static final String SEPARATE_DATA_FILE = "SEPARATE_DATA_FILE";
	public static final String PACKBODY_FOLDER = "PACKBODY_FOLDER";
	/**
	 * This key and SAVE_AS_NOT_SUPPORTED_FOR_FMT are distinct entries; nothing in this class
	 * chooses between them, so the caller decides which message applies.
	 */
	public static final String SAVE_AS_NOT_SUPPORTED_FOR_FMT_WITH_OPT = "SAVE_AS_NOT_SUPPORTED_FOR_FMT_WITH_OPT";
	public static final String PROCEDURE_FOLDER = "PROCEDURE_FOLDER";
	public static final String QUEUETABLE_FOLDER = "QUEUETABLE_FOLDER";
	public static final String DEPLOY_TOOL = "DEPLOY_TOOL";
	public static final String FTP_DONE_MSG = "FTP_DONE_MSG";
	public static final String COMPRESSED = "COMPRESSED";
	public static final String EXIT_SEVERE = "EXIT_SEVERE";
	public static final String EXPORT_START = "EXPORT_START";
	public static final String START_SCRIPT = "START_SCRIPT";
	public static final String NO_FILE = "NO_FILE";
	public static final String MATVIEW_FOLDER = "MATVIEW_FOLDER";
	public static final String FTP_ERROR_MSG = "FTP_ERROR_MSG";
	public static final String SAVE_AS_NOT_SUPPORTED_FOR_FMT = "SAVE_AS_NOT_SUPPORTED_FOR_FMT";
	public static final String CONTROL_PREFIX = "CONTROL_PREFIX";
	public static final String EXPORT_INSTANTIATE_ERR = "EXPORT_INSTANTIATE_ERR";
	public static final String EXPORT_START_ERROR = "EXPORT_START_ERROR";
	public static final String OPERATION_DATA = "OPERATION_DATA";
	public static final String FTP_DONE_TITLE = "FTP_DONE_TITLE";
	public static final String SEQUENCE_FOLDER = "SEQUENCE_FOLDER";
	public static final String FTP_ERROR_TITLE = "FTP_ERROR_TITLE";
	public static final String EXPORT_TOOL = "EXPORT_TOOL";
	public static final String FTP_SIZE_ERROR_MSG = "FTP_SIZE_ERROR_MSG";
	public static final String FTP_ERROR_WRITE_DEPLOY = "FTP_ERROR_WRITE_DEPLOY";

    /**
     * A compile-time constant, so its value is inlined into the constructor call and is available
     * even though INSTANCE is declared after the constructor.
     */
    private static final String BUNDLE_NAME = "oracle.dbtools.export.ExportResources"; //$NON-NLS-1$

    /**
     * Private so that INSTANCE stays the only object of this class; all callers go through the
     * static methods.
     */
    private ExportResources() {
        super(BUNDLE_NAME, ExportResources.class.getClassLoader());
    }

    /**
     * Built during class initialization, so the first use of any static method here triggers the
     * constructor and its super call.
     */
    private static final ExportResources INSTANCE = new ExportResources();

    /**
     * Returns the bundle held by the shared instance rather than loading one per call.
     */
    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    /**
     * Alias that routes through getString, so both names give the same result for the same key.
     */
    public static String get(String key) {
        return getString(key);
    }

    public static Image getImage(String key) {
        return INSTANCE.getImageImpl(key);
    }

    /**
     * The varargs array is handed on unchanged to formatImpl; a call with no arguments passes an
     * empty array, not null.
     */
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
