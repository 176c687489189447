/*
 * Gives the DDL code one place to look up localized text, images, icons and integers from the
 * resource bundle named in BUNDLE_NAME. Every public constant is a lookup key whose value is
 * exactly its own field name, so callers pass TABLE_FOLDER_LABEL to getString or TABLE_FOLDER_ICON
 * to getIcon instead of typing the literal. One private instance, built once, holds the bundle
 * state, and each public static method forwards in one line to a matching instance method
 * inherited from MessagesBase. No call order is needed: the first use of any static member
 * initializes the class, and that builds the instance before the method body runs.
 */
package oracle.dbtools.common.ddl;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * This is resource class for oracle/dbtools/common/ddl/DDLResources.properties.
 *
 */
public class DDLResources extends MessagesBase {
    /**
     * "PACKAGE_SPEC_FOLDER_ICON"
     */
    public static final String PACKAGE_SPEC_FOLDER_ICON = "PACKAGE_SPEC_FOLDER_ICON";
    /**
     * "FILE_OPEN_ERR"
     */
    public static final String FILE_OPEN_ERR = "FILE_OPEN_ERR";
    /**
     * "QUEUE_TABLE_FOLDER_LABEL"
     */
    public static final String QUEUE_TABLE_FOLDER_LABEL = "QUEUE_TABLE_FOLDER_LABEL";
    /**
     * "OVERWRITE_DIR"
     */
    public static final String OVERWRITE_DIR = "OVERWRITE_DIR";
    /**
     * "APEX_FOLDER_ICON"
     */
    public static final String APEX_FOLDER_ICON = "APEX_FOLDER_ICON";
    /**
     * "INDEX_FOLDER_ICON"
     */
    public static final String INDEX_FOLDER_ICON = "INDEX_FOLDER_ICON";
    /**
     * "PACKAGE_SPEC_FOLDER_LABEL"
     */
    public static final String PACKAGE_SPEC_FOLDER_LABEL = "PACKAGE_SPEC_FOLDER_LABEL";
    /**
     * "DIR_LABEL"
     */
    public static final String DIR_LABEL = "DIR_LABEL";
    /**
     * "CONSTRAINT_FOLDER_LABEL"
     */
    public static final String CONSTRAINT_FOLDER_LABEL = "CONSTRAINT_FOLDER_LABEL";
    /**
     * "PROCEDURE_FOLDER_LABEL"
     */
    public static final String PROCEDURE_FOLDER_LABEL = "PROCEDURE_FOLDER_LABEL";
    /**
     * "ANALYTIC_VIEW_FOLDER_ICON"
     */
    public static final String ANALYTIC_VIEW_FOLDER_ICON = "ANALYTIC_VIEW_FOLDER_ICON";
    /**
     * "REF_CON"
     */
    public static final String REF_CON = "REF_CON";
    /**
     * "BYTE"
     */
    public static final String BYTE = "BYTE";
    /**
     * "GEN_SQL_TERM"
     */
    public static final String GEN_SQL_TERM = "GEN_SQL_TERM";
    /**
     * "SEQUENCE_FOLDER_LABEL"
     */
    public static final String SEQUENCE_FOLDER_LABEL = "SEQUENCE_FOLDER_LABEL";
    /**
     * "SAVE_AS_MULTIPLE_FILES"
     */
    public static final String SAVE_AS_MULTIPLE_FILES = "SAVE_AS_MULTIPLE_FILES";
    /**
     * "GEN_CON_IDX"
     */
    public static final String GEN_CON_IDX = "GEN_CON_IDX";
    /**
     * "TYPE"
     */
    public static final String TYPE = "TYPE";
    /**
     * "HIERARCHY_FOLDER_ICON"
     */
    public static final String HIERARCHY_FOLDER_ICON = "HIERARCHY_FOLDER_ICON";
    /**
     * "STORAGE"
     */
    public static final String STORAGE = "STORAGE";
    /**
     * "ATTRIBUTE_DIMENSION_FOLDER_ICON"
     */
    public static final String ATTRIBUTE_DIMENSION_FOLDER_ICON = "ATTRIBUTE_DIMENSION_FOLDER_ICON";
    /**
     * "INDEX_FOLDER_LABEL"
     */
    public static final String INDEX_FOLDER_LABEL = "INDEX_FOLDER_LABEL";
    /**
     * "LOG_COMPARE"
     */
    public static final String LOG_COMPARE = "LOG_COMPARE";
    /**
     * "DATABASE_LINK_FOLDER_ICON"
     */
    public static final String DATABASE_LINK_FOLDER_ICON = "DATABASE_LINK_FOLDER_ICON";
    /**
     * "DATA_FOLDER_LABEL"
     */
    public static final String DATA_FOLDER_LABEL = "DATA_FOLDER_LABEL";
    /**
     * "FUNCTION_FOLDER_LABEL"
     */
    public static final String FUNCTION_FOLDER_LABEL = "FUNCTION_FOLDER_LABEL";
    /**
     * "CONS"
     */
    public static final String CONS = "CONS";
    /**
     * "SAVE_AS_BY_TYPE"
     */
    public static final String SAVE_AS_BY_TYPE = "SAVE_AS_BY_TYPE";
    /**
     * "DIR_FOUND"
     */
    public static final String DIR_FOUND = "DIR_FOUND";
    /**
     * "PACKAGE_FOLDER_LABEL"
     */
    public static final String PACKAGE_FOLDER_LABEL = "PACKAGE_FOLDER_LABEL";
    /**
     * "DEFAULT_EXPORT"
     */
    public static final String DEFAULT_EXPORT = "DEFAULT_EXPORT";
    /**
     * "FORCE"
     */
    public static final String FORCE = "FORCE";
    /**
     * "MATERIALIZED_VIEW_FOLDER_ICON"
     */
    public static final String MATERIALIZED_VIEW_FOLDER_ICON = "MATERIALIZED_VIEW_FOLDER_ICON";
    /**
     * "SEQUENCE_FOLDER_ICON"
     */
    public static final String SEQUENCE_FOLDER_ICON = "SEQUENCE_FOLDER_ICON";
    /**
     * "TRIGGER_FOLDER_ICON"
     */
    public static final String TRIGGER_FOLDER_ICON = "TRIGGER_FOLDER_ICON";
    /**
     * "TRIG"
     */
    public static final String TRIG = "TRIG";
    /**
     * "GEN_PASS"
     */
    public static final String GEN_PASS = "GEN_PASS";
    /**
     * "SYNONYM_FOLDER_LABEL"
     */
    public static final String SYNONYM_FOLDER_LABEL = "SYNONYM_FOLDER_LABEL";
    /**
     * "REFCONSTRAINT_FOLDER_ICON"
     */
    public static final String REFCONSTRAINT_FOLDER_ICON = "REFCONSTRAINT_FOLDER_ICON";
    /**
     * "PACK"
     */
    public static final String PACK = "PACK";
    /**
     * "QUEUE_TABLE"
     */
    public static final String QUEUE_TABLE = "QUEUE_TABLE";
    /**
     * "DB_LINK"
     */
    public static final String DB_LINK = "DB_LINK";
    /**
     * "SEQ"
     */
    public static final String SEQ = "SEQ";
    /**
     * "ALTER"
     */
    public static final String ALTER = "ALTER";
    /**
     * "DIFF_DDL_GEN_OPTIONS"
     */
    public static final String DIFF_DDL_GEN_OPTIONS = "DIFF_DDL_GEN_OPTIONS";
    /**
     * "DATABASE_LINK_FOLDER_LABEL"
     */
    public static final String DATABASE_LINK_FOLDER_LABEL = "DATABASE_LINK_FOLDER_LABEL";
    /**
     * "SAVE_AS_TYPE_NA"
     */
    public static final String SAVE_AS_TYPE_NA = "SAVE_AS_TYPE_NA";
    /**
     * "FILE_FOUND"
     */
    public static final String FILE_FOUND = "FILE_FOUND";
    /**
     * "MATCH_CONS_BY_DEF"
     */
    public static final String MATCH_CONS_BY_DEF = "MATCH_CONS_BY_DEF";
    /**
     * "SAVE_AS_CLIPBOARD"
     */
    public static final String SAVE_AS_CLIPBOARD = "SAVE_AS_CLIPBOARD";
    /**
     * "IGN_SEG_ATTR"
     */
    public static final String IGN_SEG_ATTR = "IGN_SEG_ATTR";
    /**
     * "CASCADE"
     */
    public static final String CASCADE = "CASCADE";
    /**
     * "DEFAULT_CART_FILENAME"
     */
    public static final String DEFAULT_CART_FILENAME = "DEFAULT_CART_FILENAME";
    /**
     * "LOCATION_LABEL"
     */
    public static final String LOCATION_LABEL = "LOCATION_LABEL";
    /**
     * "CREATE_DIRS"
     */
    public static final String CREATE_DIRS = "CREATE_DIRS";
    /**
     * "TERM"
     */
    public static final String TERM = "TERM";
    /**
     * "APEX_PAGE_FOLDER_ICON"
     */
    public static final String APEX_PAGE_FOLDER_ICON = "APEX_PAGE_FOLDER_ICON";
    /**
     * "QUEUE_FOLDER_LABEL"
     */
    public static final String QUEUE_FOLDER_LABEL = "QUEUE_FOLDER_LABEL";
    /**
     * "IGN_TABLESPACE"
     */
    public static final String IGN_TABLESPACE = "IGN_TABLESPACE";
    /**
     * "RPT_CONS_NAME_DIFF"
     */
    public static final String RPT_CONS_NAME_DIFF = "RPT_CONS_NAME_DIFF";
    /**
     * "DDL_NOT_AVAIL"
     */
    public static final String DDL_NOT_AVAIL = "DDL_NOT_AVAIL";
    /**
     * "GEN_COMMENTS"
     */
    public static final String GEN_COMMENTS = "GEN_COMMENTS";
    /**
     * "TARGET_OPTIONS"
     */
    public static final String TARGET_OPTIONS = "TARGET_OPTIONS";
    /**
     * "PRETTY"
     */
    public static final String PRETTY = "PRETTY";
    /**
     * "MAINTAIN_SCHEMA"
     */
    public static final String MAINTAIN_SCHEMA = "MAINTAIN_SCHEMA";
    /**
     * "MAT_VIEW_LOG"
     */
    public static final String MAT_VIEW_LOG = "MAT_VIEW_LOG";
    /**
     * "IGN_TBL_COL_POS"
     */
    public static final String IGN_TBL_COL_POS = "IGN_TBL_COL_POS";
    /**
     * "SAVE_AS"
     */
    public static final String SAVE_AS = "SAVE_AS";
    /**
     * "DEPS"
     */
    public static final String DEPS = "DEPS";
    /**
     * "DIRECTORY_FOLDER_ICON"
     */
    public static final String DIRECTORY_FOLDER_ICON = "DIRECTORY_FOLDER_ICON";
    /**
     * "PACKAGE_BODY_FOLDER_LABEL"
     */
    public static final String PACKAGE_BODY_FOLDER_LABEL = "PACKAGE_BODY_FOLDER_LABEL";
    /**
     * "FUN"
     */
    public static final String FUN = "FUN";
    /**
     * "CONNECTION_FOLDER_ICON"
     */
    public static final String CONNECTION_FOLDER_ICON = "CONNECTION_FOLDER_ICON";
    /**
     * "SAVE_AS_SEP_DIRS"
     */
    public static final String SAVE_AS_SEP_DIRS = "SAVE_AS_SEP_DIRS";
    /**
     * "CON"
     */
    public static final String CON = "CON";
    /**
     * "SAVE_AS_WORKSHEET"
     */
    public static final String SAVE_AS_WORKSHEET = "SAVE_AS_WORKSHEET";
    /**
     * "GENERAL_GROUP"
     */
    public static final String GENERAL_GROUP = "GENERAL_GROUP";
    /**
     * "VIEW_FOLDER_ICON"
     */
    public static final String VIEW_FOLDER_ICON = "VIEW_FOLDER_ICON";
    /**
     * "OPER"
     */
    public static final String OPER = "OPER";
    /**
     * "PHYSICAL_GROUP"
     */
    public static final String PHYSICAL_GROUP = "PHYSICAL_GROUP";
    /**
     * "NOT_WRITABLE"
     */
    public static final String NOT_WRITABLE = "NOT_WRITABLE";
    /**
     * "QUEUE"
     */
    public static final String QUEUE = "QUEUE";
    /**
     * "UNABLE_TO_DELETE_FILE"
     */
    public static final String UNABLE_TO_DELETE_FILE = "UNABLE_TO_DELETE_FILE";
    /**
     * "NO_DIR"
     */
    public static final String NO_DIR = "NO_DIR";
    /**
     * "IGN_STG"
     */
    public static final String IGN_STG = "IGN_STG";
    /**
     * "FILE_NOT_FOUND"
     */
    public static final String FILE_NOT_FOUND = "FILE_NOT_FOUND";
    /**
     * "APEX_FOLDER_LABEL"
     */
    public static final String APEX_FOLDER_LABEL = "APEX_FOLDER_LABEL";
    /**
     * "PROC"
     */
    public static final String PROC = "PROC";
    /**
     * "TAB"
     */
    public static final String TAB = "TAB";
    /**
     * "VERSION"
     */
    public static final String VERSION = "VERSION";
    /**
     * "TYPE_FOLDER_ICON"
     */
    public static final String TYPE_FOLDER_ICON = "TYPE_FOLDER_ICON";
    /**
     * "CONFIRM_OVERWRITE"
     */
    public static final String CONFIRM_OVERWRITE = "CONFIRM_OVERWRITE";
    /**
     * "OPERATOR_FOLDER_ICON"
     */
    public static final String OPERATOR_FOLDER_ICON = "OPERATOR_FOLDER_ICON";
    /**
     * "FILE_TYPE"
     */
    public static final String FILE_TYPE = "FILE_TYPE";
    /**
     * "INVALID_DEFAULT_DIR"
     */
    public static final String INVALID_DEFAULT_DIR = "INVALID_DEFAULT_DIR";
    /**
     * "TRUNCATE"
     */
    public static final String TRUNCATE = "TRUNCATE";
    /**
     * "PACKAGE_BODY_FOLDER_ICON"
     */
    public static final String PACKAGE_BODY_FOLDER_ICON = "PACKAGE_BODY_FOLDER_ICON";
    /**
     * "DDL_OPTIONS"
     */
    public static final String DDL_OPTIONS = "DDL_OPTIONS";
    /**
     * "TABLE_FOLDER_ICON"
     */
    public static final String TABLE_FOLDER_ICON = "TABLE_FOLDER_ICON";
    /**
     * "QUEUE_FOLDER_ICON"
     */
    public static final String QUEUE_FOLDER_ICON = "QUEUE_FOLDER_ICON";
    /**
     * "CONSTRAINT_FOLDER_ICON"
     */
    public static final String CONSTRAINT_FOLDER_ICON = "CONSTRAINT_FOLDER_ICON";
    /**
     * "DDL_GEN_OPTIONS"
     */
    public static final String DDL_GEN_OPTIONS = "DDL_GEN_OPTIONS";
    /**
     * "OVERWRITE_FILE"
     */
    public static final String OVERWRITE_FILE = "OVERWRITE_FILE";
    /**
     * "SAVE_AS_CSTORAGE_MULTIPLE_FILES"
     */
    public static final String SAVE_AS_CSTORAGE_MULTIPLE_FILES = "SAVE_AS_CSTORAGE_MULTIPLE_FILES";
    /**
     * "REF_CONS"
     */
    public static final String REF_CONS = "REF_CONS";
    /**
     * "MATERIALIZED_VIEW_LOG_FOLDER_ICON"
     */
    public static final String MATERIALIZED_VIEW_LOG_FOLDER_ICON = "MATERIALIZED_VIEW_LOG_FOLDER_ICON";
    /**
     * "IGN_PHYS"
     */
    public static final String IGN_PHYS = "IGN_PHYS";
    /**
     * "VIEW"
     */
    public static final String VIEW = "VIEW";
    /**
     * "PACKAGE_FOLDER_ICON"
     */
    public static final String PACKAGE_FOLDER_ICON = "PACKAGE_FOLDER_ICON";
    /**
     * "CONFIRM_CREATE_DIR"
     */
    public static final String CONFIRM_CREATE_DIR = "CONFIRM_CREATE_DIR";
    /**
     * "DEPLOY_OPT_TITLE_PREF"
     */
    public static final String DEPLOY_OPT_TITLE_PREF = "DEPLOY_OPT_TITLE_PREF";
    /**
     * "INVALID_DIR"
     */
    public static final String INVALID_DIR = "INVALID_DIR";
    /**
     * "TABLE_FOLDER_LABEL"
     */
    public static final String TABLE_FOLDER_LABEL = "TABLE_FOLDER_LABEL";
    /**
     * "MATCH_CONS_GROUP"
     */
    public static final String MATCH_CONS_GROUP = "MATCH_CONS_GROUP";
    /**
     * "NO_DEFAULT_DIR"
     */
    public static final String NO_DEFAULT_DIR = "NO_DEFAULT_DIR";
    /**
     * "GEN_REF_CON"
     */
    public static final String GEN_REF_CON = "GEN_REF_CON";
    /**
     * "IGN_PARTITIONING"
     */
    public static final String IGN_PARTITIONING = "IGN_PARTITIONING";
    /**
     * "PROCEDURE_FOLDER_ICON"
     */
    public static final String PROCEDURE_FOLDER_ICON = "PROCEDURE_FOLDER_ICON";
    /**
     * "DIRECTORY_FOLDER_LABEL"
     */
    public static final String DIRECTORY_FOLDER_LABEL = "DIRECTORY_FOLDER_LABEL";
    /**
     * "MATCH_CONS_BY_NAME"
     */
    public static final String MATCH_CONS_BY_NAME = "MATCH_CONS_BY_NAME";
    /**
     * "SYN"
     */
    public static final String SYN = "SYN";
    /**
     * "SCHEMA_GROUP"
     */
    public static final String SCHEMA_GROUP = "SCHEMA_GROUP";
    /**
     * "CONSOLIDATE_SCHEMA"
     */
    public static final String CONSOLIDATE_SCHEMA = "CONSOLIDATE_SCHEMA";
    /**
     * "TRIGGER_FOLDER_LABEL"
     */
    public static final String TRIGGER_FOLDER_LABEL = "TRIGGER_FOLDER_LABEL";
    /**
     * "GEN_DATE"
     */
    public static final String GEN_DATE = "GEN_DATE";
    /**
     * "INVALID_FILE"
     */
    public static final String INVALID_FILE = "INVALID_FILE";
    /**
     * "MAT_VIEW"
     */
    public static final String MAT_VIEW = "MAT_VIEW";
    /**
     * "TABLESPACE"
     */
    public static final String TABLESPACE = "TABLESPACE";
    /**
     * "OPEN_FILE"
     */
    public static final String OPEN_FILE = "OPEN_FILE";
    /**
     * "ALL_DEP"
     */
    public static final String ALL_DEP = "ALL_DEP";
    /**
     * "ANALYTIC_VIEW_FOLDER_LABEL"
     */
    public static final String ANALYTIC_VIEW_FOLDER_LABEL = "ANALYTIC_VIEW_FOLDER_LABEL";
    /**
     * "DATA"
     */
    public static final String DATA = "DATA";
    /**
     * "DEFAULT_EXPORT_FILENAME"
     */
    public static final String DEFAULT_EXPORT_FILENAME = "DEFAULT_EXPORT_FILENAME";
    /**
     * "DEFAULT_DIR_NOT_WRITABLE"
     */
    public static final String DEFAULT_DIR_NOT_WRITABLE = "DEFAULT_DIR_NOT_WRITABLE";
    /**
     * "OPERATOR_FOLDER_LABEL"
     */
    public static final String OPERATOR_FOLDER_LABEL = "OPERATOR_FOLDER_LABEL";
    /**
     * "FILE_LABEL"
     */
    public static final String FILE_LABEL = "FILE_LABEL";
    /**
     * "DIR_REQUIRED"
     */
    public static final String DIR_REQUIRED = "DIR_REQUIRED";
    /**
     * "DEFAULT_DEPLOY_FILENAME"
     */
    public static final String DEFAULT_DEPLOY_FILENAME = "DEFAULT_DEPLOY_FILENAME";
    /**
     * "CONFIRM_DEFAULT_DIR"
     */
    public static final String CONFIRM_DEFAULT_DIR = "CONFIRM_DEFAULT_DIR";
    /**
     * "IND"
     */
    public static final String IND = "IND";
    /**
     * "GEN_SCHEMA"
     */
    public static final String GEN_SCHEMA = "GEN_SCHEMA";
    /**
     * "GEN_CON"
     */
    public static final String GEN_CON = "GEN_CON";
    /**
     * "STATS"
     */
    public static final String STATS = "STATS";
    /**
     * "ATTRIBUTE_DIMENSION_FOLDER_LABEL"
     */
    public static final String ATTRIBUTE_DIMENSION_FOLDER_LABEL = "ATTRIBUTE_DIMENSION_FOLDER_LABEL";
    /**
     * "MATERIALIZED_VIEW_FOLDER_LABEL"
     */
    public static final String MATERIALIZED_VIEW_FOLDER_LABEL = "MATERIALIZED_VIEW_FOLDER_LABEL";
    /**
     * "FILE_REQUIRED"
     */
    public static final String FILE_REQUIRED = "FILE_REQUIRED";
    /**
     * "PACKB"
     */
    public static final String PACKB = "PACKB";
    /**
     * "NO_SAVE_AS"
     */
    public static final String NO_SAVE_AS = "NO_SAVE_AS";
    /**
     * "TYPE_FOLDER_LABEL"
     */
    public static final String TYPE_FOLDER_LABEL = "TYPE_FOLDER_LABEL";
    /**
     * "COMPARISON_OPTIONS"
     */
    public static final String COMPARISON_OPTIONS = "COMPARISON_OPTIONS";
    /**
     * "DROP"
     */
    public static final String DROP = "DROP";
    /**
     * "MATERIALIZED_VIEW_LOG_FOLDER_LABEL"
     */
    public static final String MATERIALIZED_VIEW_LOG_FOLDER_LABEL = "MATERIALIZED_VIEW_LOG_FOLDER_LABEL";
    /**
     * "DB_LINK_FOLDER_ICON"
     */
    public static final String DB_LINK_FOLDER_ICON = "DB_LINK_FOLDER_ICON";
    /**
     * "HIERARCHY_FOLDER_LABEL"
     */
    public static final String HIERARCHY_FOLDER_LABEL = "HIERARCHY_FOLDER_LABEL";
    /**
     * "SCHEMA"
     */
    public static final String SCHEMA = "SCHEMA";
    /**
     * "PARTITIONING"
     */
    public static final String PARTITIONING = "PARTITIONING";
    /**
     * "VIEW_FOLDER_LABEL"
     */
    public static final String VIEW_FOLDER_LABEL = "VIEW_FOLDER_LABEL";
    /**
     * "FUNCTION_FOLDER_ICON"
     */
    public static final String FUNCTION_FOLDER_ICON = "FUNCTION_FOLDER_ICON";
    /**
     * "PACKS"
     */
    public static final String PACKS = "PACKS";
    /**
     * "DB_LINK_FOLDER_LABEL"
     */
    public static final String DB_LINK_FOLDER_LABEL = "DB_LINK_FOLDER_LABEL";
    /**
     * "REFCONSTRAINT_FOLDER_LABEL"
     */
    public static final String REFCONSTRAINT_FOLDER_LABEL = "REFCONSTRAINT_FOLDER_LABEL";
    /**
     * "COMPRESSION"
     */
    public static final String COMPRESSION = "COMPRESSION";
    /**
     * "DEP"
     */
    public static final String DEP = "DEP";
    /**
     * "GEN_SCRIPT"
     */
    public static final String GEN_SCRIPT = "GEN_SCRIPT";
    /**
     * "SAVE_AS_SINGLE"
     */
    public static final String SAVE_AS_SINGLE = "SAVE_AS_SINGLE";
    /**
     * "GRANT"
     */
    public static final String GRANT = "GRANT";
    /**
     * "INVALID_FILE_EXISTS"
     */
    public static final String INVALID_FILE_EXISTS = "INVALID_FILE_EXISTS";
    /**
     * "DIRECTORY"
     */
    public static final String DIRECTORY = "DIRECTORY";
    /**
     * "ENCODING"
     */
    public static final String ENCODING = "ENCODING";
    /**
     * "SYNONYM_FOLDER_ICON"
     */
    public static final String SYNONYM_FOLDER_ICON = "SYNONYM_FOLDER_ICON";
    /**
     * "IGN_HIGH_VALUES"
     */
    public static final String IGN_HIGH_VALUES = "IGN_HIGH_VALUES";
    /**
     * "APEX_PAGE_FOLDER_LABEL"
     */
    public static final String APEX_PAGE_FOLDER_LABEL = "APEX_PAGE_FOLDER_LABEL";
    /**
     * "QUEUE_TABLE_FOLDER_ICON"
     */
    public static final String QUEUE_TABLE_FOLDER_ICON = "QUEUE_TABLE_FOLDER_ICON";

    /**
     * Base name of the bundle in dotted class-path form, handed to MessagesBase with this class's
     * loader. It is a compile-time constant string, so it is already set when INSTANCE is built on
     * the next line. If it were ever computed at run time instead, it would have to stay declared
     * above INSTANCE, or the constructor would read null during static initialization.
     */
    private static final String BUNDLE_NAME = "oracle.dbtools.common.ddl.DDLResources";
    /**
     * Created once, during class initialization. The JVM runs that step under its own lock, so
     * every thread sees this same fully built object without extra synchronization. Every static
     * method below reads from it.
     */
    private static final DDLResources INSTANCE = new DDLResources();

    /**
     * Private, so INSTANCE is the only object of this class and all lookups go through the static
     * methods.
     */
    private DDLResources() {
        // Passes the bundle base name and the loader that loaded DDLResources, so the bundle can
        // be resolved against that loader no matter which class calls the static methods. Renaming
        // or moving the properties file means this base name must change with it.
        super(BUNDLE_NAME, DDLResources.class.getClassLoader());
    }

    /**
     * Exposes the ResourceBundle that INSTANCE holds, for code that works with a ResourceBundle
     * object directly instead of asking for one key at a time.
     */
    public static ResourceBundle getBundle() {
        // The bundle comes from the inherited getResourceBundle, so this and the key-based methods
        // below share the same underlying bundle.
        return INSTANCE.getResourceBundle();
    }

    /**
     * Main text lookup. Pass one of the constants above: getString(DIR_LABEL) looks up the key
     * "DIR_LABEL", because each constant's value equals its name. What comes back for a key the
     * bundle does not contain is decided by getStringImpl in MessagesBase, not here.
     */
    public static String getString(String key) {
        // Static wrapper over the inherited instance method, so callers never need a reference to
        // INSTANCE.
        return INSTANCE.getStringImpl(key);
    }

    /**
     * Shorter alias for getString. For the same key, get(k) and getString(k) return the same
     * result, because this method only forwards the call. Any change to text lookup belongs in
     * getString, so the two can never drift apart.
     */
    public static String get(String key) {
        // Goes through getString rather than calling getStringImpl directly, so there is only one
        // path to the instance lookup.
        return getString(key);
    }

    /**
     * Returns a java.awt.Image, while getIcon returns a javax.swing.Icon. Choose the one that
     * matches the API that will draw it rather than converting between them.
     */
    public static Image getImage(String key) {
        // Image loading and any caching are handled by getImageImpl in MessagesBase. This method
        // adds nothing beyond the forward.
        return INSTANCE.getImageImpl(key);
    }

    /**
     * Looks up the pattern stored under key and fills it with arguments through formatImpl.
     * Because the parameter is varargs, the call shape matters. format(KEY) passes an empty array.
     * format(KEY, a, b) passes a two-element array. An Object[] passed on its own is used as the
     * argument array itself, not as one argument. To pass an array as a single argument, cast it
     * to Object.
     */
    public static String format(String key, Object... arguments) {
        // The arguments array reaches formatImpl exactly as Java built it at the call site. No
        // copying or checking happens in this method.
        return INSTANCE.formatImpl(key, arguments);
    }

    /**
     * Icon lookup counterpart of getImage, served by getIconImpl on the same shared instance.
     */
    public static Icon getIcon(String key) {
        // Each call goes to the same INSTANCE, so icons and images come from the same bundle and
        // class loader set up in the constructor.
        return INSTANCE.getIconImpl(key);
    }

    /**
     * Returns a boxed Integer. Assigning the result to an int auto-unboxes it, which throws
     * NullPointerException if getIntegerImpl ever returns null. Keep the Integer type wherever a
     * null result is possible.
     */
    public static Integer getInteger(String key) {
        // Parsing the bundle value into a number is done in getIntegerImpl. This wrapper only
        // exposes it statically, like the other lookups.
        return INSTANCE.getIntegerImpl(key);
    }

}
