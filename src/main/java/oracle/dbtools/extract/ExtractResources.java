/*
 * Gives the extract package one localized resource bundle, read through static lookups of strings,
 * formatted messages, images, icons and integers. Each static method passes its key to the one
 * shared instance, and the inherited MessagesBase implementation methods do the actual lookup, so
 * callers never create this class. The string constants name keys in that bundle. The bundle is
 * found by a fully qualified base name, through this class's own class loader, when the class is
 * initialized.
 */
package oracle.dbtools.extract;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * A singleton: the private constructor and the eagerly built INSTANCE mean every caller shares one
 * bundle through the static methods.
 */
public class ExtractResources extends MessagesBase {
    /**
     * Every key constant except one holds its own identifier as its value, so passing the constant
     * is the same as passing the literal. Renaming a constant but keeping its value leaves lookups
     * working. Changing a value points that constant at a different bundle entry.
     */
    public static final String TYPE_OBJECT_SCRIPT_NAME = "TYPE_OBJECT_SCRIPT_NAME";
    public static final String ENCLOSURE_RIGHT = "ENCLOSURE_RIGHT";
    public static final String FORMAT = "FORMAT";
    public static final String EO_ALL_OBJS = "EO_ALL_OBJS";
    public static final String EXCEPTION_CHECK_LOG = "EXCEPTION_CHECK_LOG";
    public static final String BEFORE_CREATE_SCRIPT = "BEFORE_CREATE_SCRIPT";
    public static final String LOG_FILE_CREATION_ERROR = "LOG_FILE_CREATION_ERROR";
    public static final String INITIAL_TIP = "INITIAL_TIP";
    public static final String VERSION_TIP = "VERSION_TIP";
    public static final String AFTER_LOAD = "AFTER_LOAD";
    public static final String AFTER_LOAD_SCRIPT = "AFTER_LOAD_SCRIPT";
    public static final String ERROR = "ERROR";
    public static final String EXTRACT_TOOL = "EXTRACT_TOOL";
    public static final String DEPLOY_EXIT_WARNING = "DEPLOY_EXIT_WARNING";
    public static final String EXISTS_PROGRESS = "EXISTS_PROGRESS";
    public static final String DEPLOY_EXIT_SEVERE = "DEPLOY_EXIT_SEVERE";
    public static final String OPERATION_BUILD = "OPERATION_BUILD";
    public static final String CONNECTIONS = "CONNECTIONS";
    public static final String TYPE_SPATIAL_META_NEW_NAME = "TYPE_SPATIAL_META_NEW_NAME";
    public static final String EXTRACT_DATA_PROCESS = "EXTRACT_DATA_PROCESS";
    public static final String EO_COLUMNS_TIP = "EO_COLUMNS_TIP";
    public static final String TYPE_CREATE_NAME = "TYPE_CREATE_NAME";
    public static final String EO_DEFAULT_EXPORT_NAME = "EO_DEFAULT_EXPORT_NAME";
    public static final String ENCLOSURES = "ENCLOSURES";
    public static final String EO_WHERE = "EO_WHERE";
    public static final String SOURCE = "SOURCE";
    public static final String ENCLOSURE_LEFT = "ENCLOSURE_LEFT";
    public static final String DEPLOY_EXIT_SUCCESS = "DEPLOY_EXIT_SUCCESS";
    public static final String EXCEPTION = "EXCEPTION";
    public static final String BEFORE_LOAD_TIP = "BEFORE_LOAD_TIP";
    public static final String HEADER = "HEADER";
    public static final String FINAL_TIP = "FINAL_TIP";
    public static final String FOR_ALL_FOLDER = "FOR_ALL_FOLDER";
    public static final String LOCK_CONN_ERR = "LOCK_CONN_ERR";
    public static final String SCRIPT_FILE = "SCRIPT_FILE";
    public static final String BEFORE_CREATE = "BEFORE_CREATE";
    public static final String EO_PRED_SAMPLE = "EO_PRED_SAMPLE";
    public static final String EXTRACT_MESSAGE_TOOLTIP = "EXTRACT_MESSAGE_TOOLTIP";
    public static final String AFTER_CREATE_TIP = "AFTER_CREATE_TIP";
    public static final String QUERY_NAME = "QUERY_NAME";
    public static final String WORKSHEET_NAME = "WORKSHEET_NAME";
    public static final String TYPE_PRE_SCRIPT_NAME = "TYPE_PRE_SCRIPT_NAME";
    public static final String AFTER_CREATE = "AFTER_CREATE";
    public static final String BEFORE_LOAD_SCRIPT = "BEFORE_LOAD_SCRIPT";
    public static final String EO_TITLE_WHERE = "EO_TITLE_WHERE";
    public static final String TYPE_CREATE_PRE_DATA_NAME = "TYPE_CREATE_PRE_DATA_NAME";
    public static final String EO_PRED_GO = "EO_PRED_GO";
    public static final String DATA_OPTIONS = "DATA_OPTIONS";
    public static final String BEFORE_LOAD = "BEFORE_LOAD";
    public static final String DATA_OBJECTS = "DATA_OBJECTS";
    public static final String FOR_FOLDER = "FOR_FOLDER";
    public static final String EO_TITLE_SCRIPTS = "EO_TITLE_SCRIPTS";
    public static final String AFTER_LOAD_TIP = "AFTER_LOAD_TIP";
    public static final String EO_URL = "EO_URL";
    public static final String AFTER_CREATE_SCRIPT = "AFTER_CREATE_SCRIPT";
    public static final String DDL_OBJECTS = "DDL_OBJECTS";
    public static final String ALL = "ALL";
    public static final String NO_COL_ERROR = "NO_COL_ERROR";
    public static final String EXTRACT_MESSAGE_PAGE = "EXTRACT_MESSAGE_PAGE";
    public static final String RECORD_TERMINATOR = "RECORD_TERMINATOR";
    public static final String TYPE_POST_SCRIPT_NAME = "TYPE_POST_SCRIPT_NAME";
    public static final String FINAL_SCRIPT = "FINAL_SCRIPT";
    public static final String TYPE_TRUNCATE_NAME = "TYPE_TRUNCATE_NAME";
    public static final String OPERATION_DDL = "OPERATION_DDL";
    public static final String EXTRACT_MESSAGE_TITLE = "EXTRACT_MESSAGE_TITLE";
    public static final String FOLDER = "FOLDER";
    /**
     * This is the one constant whose value is not its identifier: it holds the two-character
     * string "--", and a lookup uses that literal as the key.
     */
    public static final String __ = "--";
    public static final String TYPE_OBJECT_NAME = "TYPE_OBJECT_NAME";
    public static final String TYPE_SPATIAL_META_NEW_CONS_NAME = "TYPE_SPATIAL_META_NEW_CONS_NAME";
    public static final String BEFORE_CREATE_TIP = "BEFORE_CREATE_TIP";
    public static final String FOR = "FOR";
    public static final String FINAL = "FINAL";
    public static final String INITIAL_SCRIPT = "INITIAL_SCRIPT";
    public static final String BAD_FILE_PREVIEW = "BAD_FILE_PREVIEW";
    public static final String DEST = "DEST";
    public static final String EO_URL_TIP = "EO_URL_TIP";
    public static final String TYPE_SPATIAL_META_ALL_CONS_NAME = "TYPE_SPATIAL_META_ALL_CONS_NAME";
    public static final String EO_COLUMNS = "EO_COLUMNS";
    public static final String INITIAL = "INITIAL";
    public static final String TYPE_CREATE_POST_DATA_NAME = "TYPE_CREATE_POST_DATA_NAME";
    public static final String DELIMITER = "DELIMITER";
    public static final String CONNECTION_ICON = "CONNECTION_ICON";
    public static final String TYPE_DATA_NAME = "TYPE_DATA_NAME";
    public static final String EXPANDING_PROGRESS = "EXPANDING_PROGRESS";
    public static final String EO_PRED_OBJ_WHERE = "EO_PRED_OBJ_WHERE";
    public static final String DEPLOY_EXIT_ERROR = "DEPLOY_EXIT_ERROR";
    public static final String EO_TITLE_COLUMNS = "EO_TITLE_COLUMNS";
    public static final String SEPARATE_DATA_FILE = "SEPARATE_DATA_FILE";
    public static final String TYPE_DISABLE_CONSTRAINTS_NAME = "TYPE_DISABLE_CONSTRAINTS_NAME";
    public static final String TYPE_SPATIAL_META_ALL_NAME = "TYPE_SPATIAL_META_ALL_NAME";
    public static final String RECONCILE_PROGRESS = "RECONCILE_PROGRESS";
    public static final String EO_PRED_GLOBAL_WHERE = "EO_PRED_GLOBAL_WHERE";
    public static final String EO_WHERE_TIP = "EO_WHERE_TIP";
    public static final String TYPE_DROP_NAME = "TYPE_DROP_NAME";
    public static final String OPERATION_DATA = "OPERATION_DATA";
    public static final String WHERE_ERROR_TITLE = "WHERE_ERROR_TITLE";
    public static final String EO_PRED_AND = "EO_PRED_AND";
    public static final String TYPE_ENABLE_CONSTRAINTS_NAME = "TYPE_ENABLE_CONSTRAINTS_NAME";
    public static final String SAVE_QUERY = "SAVE_QUERY";
    /**
     * The base name is the same as this class's qualified name. The bundle must be findable under
     * it by the class loader given to the superclass constructor.
     */
    private static final String BUNDLE_NAME = "oracle.dbtools.extract.ExtractResources";
    /**
     * Built during class initialization, before any static method can run, so each accessor always
     * finds a constructed instance.
     */
    private static final ExtractResources INSTANCE = new ExtractResources();
    /**
     * Private, so INSTANCE stays the only object. The superclass gets this class's own class
     * loader, so the bundle is located relative to where this class was loaded.
     */
    private ExtractResources() {
        super(BUNDLE_NAME, ExtractResources.class.getClassLoader());
    }
    /**
     * Returns the bundle object held by the shared instance, for callers that need the
     * ResourceBundle itself rather than one value from it.
     */
    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }
    /**
     * Passes the key straight to the inherited string lookup. What comes back for an absent key is
     * decided by that implementation, not here.
     */
    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }
    /**
     * Alias for getString: for any key it returns exactly what getString returns, since it adds no
     * logic of its own.
     */
    public static String get(String key) {
        return getString(key);
    }
    /**
     * Passes the key to the inherited image lookup on the shared instance. The image is resolved
     * from whatever the bundle entry under that key holds.
     */
    public static Image getImage(String key) {
        return INSTANCE.getImageImpl(key);
    }
    /**
     * The varargs are handed on as one array. For example, format(EXCEPTION, msg) passes a
     * one-element array, and format(ERROR) with no extra arguments passes an empty array, not
     * null.
     */
    public static String format(String key, Object... arguments) {
        return INSTANCE.formatImpl(key, arguments);
    }
    /**
     * Same delegation as getImage, but it returns a Swing Icon built by the inherited icon lookup.
     */
    public static Icon getIcon(String key) {
        return INSTANCE.getIconImpl(key);
    }
    /**
     * Returns a boxed Integer from the inherited integer lookup. Callers that unbox it should
     * allow for whatever that lookup returns when the entry is absent or not numeric.
     */
    public static Integer getInteger(String key) {
        return INSTANCE.getIntegerImpl(key);
    }
}
