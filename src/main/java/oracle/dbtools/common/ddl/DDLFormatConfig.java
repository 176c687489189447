/*
 * Defines the string keys under which DDL export, schema diff and deploy-to-database options are
 * stored, and registers a default value for each key in the shared ICommonConfig.Defaults table.
 * The constants fall into three groups: general DDL generation, diff generation and ignore
 * options, and deploy options. DefaultInitializer.init does the registration once per class load,
 * so callers run it before they look these keys up.
 */
package oracle.dbtools.common.ddl;

import oracle.dbtools.common.config.ICommonConfig;
import oracle.dbtools.util.Logger;

/**
 * Class used to persist specific data used as the standard for the 
 * definition of parameters of generated DDL.
 *
 */
public interface DDLFormatConfig  extends ICommonConfig {
	/**
	 * The string value, not the constant name, is the key that init passes to
	 * ICommonConfig.Defaults, so any change to a string here changes which entry the option reads
	 * and writes.
	 */
	public static final String EXPORT_DDL_ENABLED = "EXPORT_DDL_ENABLED";
	public static final String DDL_SEGMENTS = "DDL_SEGMENTS";
    /**
     * Constant name and key differ here: DDL_PARTITIONING is stored as "EXPORT_PARTITIONING", and
     * the tablespace, drop, cascade, grant and dependency keys likewise use an EXPORT_ prefix.
     */
    public static final String DDL_PARTITIONING = "EXPORT_PARTITIONING";
	public static final String DDL_TABLESPACE = "EXPORT_TABLESPACE";
	public static final String DDL_TERMINATOR = "DDL_TERMINATOR";
	public static final String DDL_PRETTY = "DDL_PRETTY";
	public static final String DDL_BYTE = "DDL_BYTE";
	public static final String DDL_FORCE = "DDL_FORCE";
	public static final String DDL_ALTER = "DDL_ALTER";
	public static final String DDL_SCHEMA = "DDL_SCHEMA";
	public static final String DDL_VERSION = "DDL_VERSION";
	//Generate the drop statement(s) before the create statement
	public static final String DDL_DROP = "EXPORT_DROP";
	public static final String DDL_CASCADE = "EXPORT_CASCADE";
	public static final String DDL_GRANT = "EXPORT_GRANT";
	public static final String DDL_DEP = "EXPORT_DEP";
	
	/* -------------------------
	 * Oracle Diff DDL preferences 
	 * -------------------------
	 */
	public static final String DIFF_GEN_SCHEMA = "DIFF_GEN_SCHEMA";
	public static final String DIFF_GEN_CONSTRAINT = "DIFF_GEN_CONSTRAINT";
	public static final String DIFF_GEN_CONSTRAINT_INDEXES = "DIFF_GEN_CONSTRAINT_INDEXES";
	public static final String DIFF_GEN_REF_CONSTRAINTS = "DIFF_GEN_REF_CONSTRAINTS";
	public static final String DIFF_GEN_PASS_VALUE = "DIFF_GEN_PASS_VALUE";
	public static final String DIFF_GEN_SQL_TERM = "DIFF_GEN_SQL_TERM";
	public static final String DIFF_GEN_COMMENTS = "DIFF_GEN_COMMENTS";
	
	/**
	 * The diff ignore keys split in init: physical, schema, segment, storage, column position and
	 * tablespace ignores default to true, while partitioning and high-value ignores default to
	 * false.
	 */
	public static final String DIFF_IGN_PHYSICAL = "DIFF_IGN_PHYSICAL";
	public static final String DIFF_IGN_SCHEMA = "DIFF_IGN_SCHEMA";
	public static final String DIFF_IGN_SEGMENTS = "DIFF_IGN_SEGMENTS";
	public static final String DIFF_IGN_STORAGE = "DIFF_IGN_STORAGE";
	public static final String DIFF_IGN_TBL_COL_POS = "DIFF_IGN_TBL_COL_POS";
	public static final String DIFF_IGN_TABLESPACE = "DIFF_IGN_TABLESPACE";
	public static final String DIFF_MATCH_CONSTRAINTS_NAME = "DIFF_MATCH_CONSTRAINTS_NAME";
	public static final String DIFF_RPT_CONSTRAINT_NAME = "DIFF_RPT_CONSTRAINT_NAME";
	public static final String DIFF_STATISTICS = "DIFF_STATISTICS";
	public static final String DIFF_IGN_PARTITIONING = "DIFF_IGN_PARTITIONING";
	public static final String DIFF_IGN_HIGH_VALUES = "DIFF_IGN_HIGH_VALUES";
	public static final String DIFF_LOG_COMPARE = "DIFF_LOG_COMPARE";
	/*-----------------------------
	 * Deploy to DB specific preferences
	 * ----------------------------
	 */
	public static final String DEPLOY_DDL_SEGMENTS = "DEPLOY_DDL_SEGMENTS";
    /**
     * Deploy keys repeat most of the export set with a DEPLOY_ prefix on both name and value, so
     * DEPLOY_DDL_DROP is stored as "DEPLOY_EXPORT_DROP". Constraint, reference constraint, trigger
     * and truncate keys exist only here, and DDL_ALTER has no deploy counterpart.
     */
    public static final String DEPLOY_DDL_PARTITIONING = "DEPLOY_DDL_PARTITIONING";
	public static final String DEPLOY_DDL_TABLESPACE = "DEPLOY_DDL_TABLESPACE";
	public static final String DEPLOY_DDL_TERMINATOR = "DEPLOY_DDL_TERMINATOR";
	public static final String DEPLOY_DDL_PRETTY = "DEPLOY_DDL_PRETTY";
	public static final String DEPLOY_DDL_BYTE = "DEPLOY_DDL_BYTE";
	public static final String DEPLOY_DDL_FORCE = "DEPLOY_DDL_FORCE";
	public static final String DEPLOY_DDL_SCHEMA = "DEPLOY_DDL_SCHEMA";
	public static final String DEPLOY_DDL_VERSION = "DEPLOY_DDL_VERSION";
	//Generate the drop statement(s) before the create statement
	public static final String DEPLOY_DDL_DROP = "DEPLOY_EXPORT_DROP";
	public static final String DEPLOY_DDL_CASCADE = "DEPLOY_EXPORT_CASCADE";
	public static final String DEPLOY_DDL_GRANT = "DEPLOY_EXPORT_GRANT";
	public static final String DEPLOY_DDL_DEP = "DEPLOY_EXPORT_DEP";
	public static final String DEPLOY_DDL_CONSTS = "DEPLOY_EXPORT_CONSTS";
	public static final String DEPLOY_DDL_REF_CONSTS = "DEPLOY_EXPORT_REF_CONSTS";
	public static final String DEPLOY_DDL_TRIGGERS = "DEPLOY_EXPORT_TRIGGERS";
	public static final String DEPLOY_DDL_TRUNCATE = "DEPLOY_EXPORT_TRUNCATE";
	/**
	 * Declared inside an interface, so it is implicitly public and static and is called as
	 * DDLFormatConfig.DefaultInitializer.init() without an instance.
	 */
	public class DefaultInitializer {
		/**
		 * One static guard for the whole class; once it is true, later calls to init skip every
		 * put.
		 */
		private static boolean defaultsInitialized = false;
		public static boolean init(){
	    	if(!defaultsInitialized){
	    		// The flag is set before any put, so if a put throws, the keys after it stay
	    		// unregistered and later calls do not retry.
	    		defaultsInitialized = true;
	    		try{
		    		Logger.info(DDLFormatConfig.class, "DDLFormatConfig.init");
		    		ICommonConfig.Defaults.put(EXPORT_DDL_ENABLED, Boolean.TRUE);		    		
		    		ICommonConfig.Defaults.put(DDL_SEGMENTS, Boolean.TRUE);
		            ICommonConfig.Defaults.put(DDL_PARTITIONING, Boolean.TRUE);
		    		ICommonConfig.Defaults.put(DDL_TABLESPACE, Boolean.TRUE);		    		
		    		ICommonConfig.Defaults.put(DDL_TERMINATOR, Boolean.TRUE);		
		    		ICommonConfig.Defaults.put(DDL_PRETTY, Boolean.TRUE);		
		    		ICommonConfig.Defaults.put(DDL_BYTE, Boolean.TRUE);		    		
		    		ICommonConfig.Defaults.put(DDL_FORCE, Boolean.TRUE);	
		    		ICommonConfig.Defaults.put(DDL_ALTER, Boolean.FALSE);		    		
		    		ICommonConfig.Defaults.put(DDL_SCHEMA, Boolean.TRUE);		    		
		    		// Version keys take the string "COMPATIBLE" rather than a Boolean, here and
		    		// for DEPLOY_DDL_VERSION, so readers of these two keys must expect a String.
		    		ICommonConfig.Defaults.put(DDL_VERSION, "COMPATIBLE");		    		
		    		ICommonConfig.Defaults.put(DDL_DROP, Boolean.FALSE);		    		
		    		ICommonConfig.Defaults.put(DDL_CASCADE, Boolean.FALSE);		    		
		    		ICommonConfig.Defaults.put(DDL_GRANT, Boolean.TRUE);		    		
		    		ICommonConfig.Defaults.put(DDL_DEP, Boolean.FALSE);		    
		    		
		    		ICommonConfig.Defaults.put(DIFF_GEN_SCHEMA, Boolean.TRUE);
		    		ICommonConfig.Defaults.put(DIFF_GEN_CONSTRAINT, Boolean.TRUE);
		    		ICommonConfig.Defaults.put(DIFF_GEN_CONSTRAINT_INDEXES, Boolean.TRUE);
		    		ICommonConfig.Defaults.put(DIFF_GEN_REF_CONSTRAINTS, Boolean.TRUE);
		    		ICommonConfig.Defaults.put(DIFF_GEN_PASS_VALUE, Boolean.TRUE);
		    		ICommonConfig.Defaults.put(DIFF_GEN_SQL_TERM, Boolean.TRUE);		    		
		    		ICommonConfig.Defaults.put(DIFF_GEN_COMMENTS, Boolean.FALSE);
		    	
		    		ICommonConfig.Defaults.put(DIFF_IGN_PHYSICAL, Boolean.TRUE);
		    		ICommonConfig.Defaults.put(DIFF_IGN_SCHEMA, Boolean.TRUE);
		    		ICommonConfig.Defaults.put(DIFF_IGN_SEGMENTS, Boolean.TRUE);
		    		ICommonConfig.Defaults.put(DIFF_IGN_STORAGE, Boolean.TRUE);
		    		ICommonConfig.Defaults.put(DIFF_IGN_TBL_COL_POS, Boolean.TRUE);
		    		ICommonConfig.Defaults.put(DIFF_IGN_TABLESPACE, Boolean.TRUE);
		    		// Constraint name matching, name reporting and statistics start off, unlike
		    		// the generation options above, which start on except for comments.
		    		ICommonConfig.Defaults.put(DIFF_MATCH_CONSTRAINTS_NAME, Boolean.FALSE);
		    		ICommonConfig.Defaults.put(DIFF_RPT_CONSTRAINT_NAME, Boolean.FALSE);
		    		ICommonConfig.Defaults.put(DIFF_STATISTICS, Boolean.FALSE);
		    		ICommonConfig.Defaults.put(DIFF_IGN_PARTITIONING, Boolean.FALSE);
		    		ICommonConfig.Defaults.put(DIFF_IGN_HIGH_VALUES, Boolean.FALSE);
		    		ICommonConfig.Defaults.put(DIFF_LOG_COMPARE, Boolean.TRUE);
		    		
		    		/*-----------------------------
		    		 * Deploy to DB specific preferences
		    		 * ----------------------------
		    		 */
		    		ICommonConfig.Defaults.put(DEPLOY_DDL_SEGMENTS, Boolean.TRUE);	
		    		ICommonConfig.Defaults.put(DEPLOY_DDL_PARTITIONING, Boolean.TRUE);
		    		ICommonConfig.Defaults.put(DEPLOY_DDL_TABLESPACE, Boolean.TRUE);
		    		ICommonConfig.Defaults.put(DEPLOY_DDL_TERMINATOR, Boolean.TRUE);
		    		ICommonConfig.Defaults.put(DEPLOY_DDL_PRETTY, Boolean.TRUE);
		    		// Deploy defaults mostly follow the export ones, but byte and grant are off
		    		// here while DDL_BYTE and DDL_GRANT default to true.
		    		ICommonConfig.Defaults.put(DEPLOY_DDL_BYTE, Boolean.FALSE);
		    		ICommonConfig.Defaults.put(DEPLOY_DDL_FORCE, Boolean.TRUE);
		    		ICommonConfig.Defaults.put(DEPLOY_DDL_SCHEMA, Boolean.TRUE);
		    		ICommonConfig.Defaults.put(DEPLOY_DDL_VERSION, "COMPATIBLE");
		    		ICommonConfig.Defaults.put(DEPLOY_DDL_DROP, Boolean.FALSE);
		    		ICommonConfig.Defaults.put(DEPLOY_DDL_CASCADE, Boolean.FALSE);
		    		ICommonConfig.Defaults.put(DEPLOY_DDL_GRANT, Boolean.FALSE);
		    		ICommonConfig.Defaults.put(DEPLOY_DDL_DEP, Boolean.FALSE);
		    		ICommonConfig.Defaults.put(DEPLOY_DDL_CONSTS, Boolean.FALSE);
		    		ICommonConfig.Defaults.put(DEPLOY_DDL_REF_CONSTS, Boolean.FALSE);
		    		ICommonConfig.Defaults.put(DEPLOY_DDL_TRIGGERS, Boolean.FALSE);
		    		ICommonConfig.Defaults.put(DEPLOY_DDL_TRUNCATE, Boolean.FALSE);
	    		}catch(Throwable t){
	    			Logger.severe(DDLFormatConfig.class,t);
	    			t.printStackTrace();
	    		}
	    	}
	    	// Returns true on every call, including the first and one whose puts failed, so the
	    	// result does not report whether registration succeeded.
	    	return defaultsInitialized;			
		}
	}
}
