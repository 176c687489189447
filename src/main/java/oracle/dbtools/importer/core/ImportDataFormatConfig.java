package oracle.dbtools.importer.core;

import oracle.dbtools.common.config.ICommonConfig;
import oracle.dbtools.datatools.BaseDataFormat;
import oracle.dbtools.importer.ImportResources;
import oracle.dbtools.util.Logger;

public  interface ImportDataFormatConfig extends ICommonConfig {
	

	/**constant used for property get and put to  identify IMPORT_DELIMITER parameter*/
	public static final String IMPORT_DELIMITER						= "IMPORT_DELIMITER";
	/**constant used for property get and put to  identify IMPORT_DLM_HEADER parameter*/
	public static final String IMPORT_DLM_HEADER 					= "IMPORT_DLM_HEADER";
	/**constant used for property get and put to identify IMPORT_DLM_DELIMITER parameter*/
	public static final String IMPORT_DLM_DELIMITER  				= "IMPORT_DLM_DELIMITER";
	/**constant used for property get and put to  identify IMPORT_DLM_ENCL_LEFT parameter*/
	public static final String IMPORT_DLM_ENCL_LEFT  				= "IMPORT_DLM_ENCL_LEFT";
	/**constant used for property get and put to  identify IMPORT_DLM_ENCL_RIGHT parameter*/
	public static final String IMPORT_DLM_ENCL_RIGHT 				= "IMPORT_DLM_ENCL_RIGHT";
	/**constant used for property get and put to  identify IMPORT_DLM_ENCL_RIGHT_DOUBLE parameter*/
	public static final String IMPORT_DLM_ENCL_RIGHT_DOUBLE 		= "IMPORT_DLM_ENCL_RIGHT_DOUBLE";
	/**constant used for property get and put to  identify IMPORT_DLM_REC_TERM parameter*/
	public static final String IMPORT_DLM_REC_TERM 					= "IMPORT_DLM_REC_TERM";
	/**constant used for property get and put to  identify CSV_DATE_FORMAT parameter*/
	public static final String CSV_DATE_FORMAT						= "CSV_DATE_FORMAT";
	/**constant used for property get and put to  identify IMPORT_CSV_HEADER parameter*/
	public static final String IMPORT_CSV_HEADER					= "IMPORT_CSV_HEADER";
	/**constant used for property get and put to  identify IMPORT_CSV_ENCL_LEFT parameter*/
	public static final String IMPORT_CSV_ENCL_LEFT  				= "IMPORT_CSV_ENCL_LEFT";
	/**constant used for property get and put to  identify IMPORT_CSV_ENCL_RIGHT parameter*/
	public static final String IMPORT_CSV_ENCL_RIGHT 				= "IMPORT_CSV_ENCL_RIGHT";
	/**constant used for property get and put to  identify IMPORT_CSV_ENCL_RIGHT_DOUBLE parameter*/
	public static final String IMPORT_CSV_ENCL_RIGHT_DOUBLE 		= "IMPORT_CSV_ENCL_RIGHT_DOUBLE";
	/**constant used for property get and put to  identify IMPORT_CSV_REC_TERM parameter*/
	public static final String IMPORT_CSV_REC_TERM 					= "IMPORT_CSV_REC_TERM";
	/**keys passed to template*/
	public static final String KEY_HEADER 							= "IMPORT_TXT_HEADER";
	public static final String KEY_REC_TERM 						= "IMPORT_TXT_REC_TERM";
	public static final String KEY_ENCL_LEFT  						= "IMPORT_TXT_ENCL_LEFT";
	public static final String KEY_ENCL_RIGHT 						= "IMPORT_TXT_ENCL_RIGHT";
	public static final String KEY_ENCL_RIGHT_DOUBLE 				= "IMPORT_TXT_ENCL_RIGHT_DOUBLE";
	/** keys internal to importer*/
	/**constant used for property get and put to  identify IMPORT_TXT_HEADER parameter*/
	public static final String IMPORT_TXT_HEADER 					= "IMPORT_TXT_HEADER";
	/**constant used for property get and put to  identify IMPORT_TXT_ENCL_LEFT parameter*/
	public static final String IMPORT_TXT_ENCL_LEFT  				= "IMPORT_TXT_ENCL_LEFT";
	/**constant used for property get and put to  identify IMPORT_TXT_ENCL_RIGHT parameter*/
	public static final String IMPORT_TXT_ENCL_RIGHT 				= "IMPORT_TXT_ENCL_RIGHT";
	/**constant used for property get and put to  identify IMPORT_TXT_ENCL_RIGHT_DOUBLE parameter*/
	public static final String IMPORT_TXT_ENCL_RIGHT_DOUBLE 		= "IMPORT_TXT_ENCL_RIGHT_DOUBLE";
	/**constant used for property get and put to  identify IMPORT_TXT_REC_TERM parameter*/
	public static final String IMPORT_TXT_REC_TERM 					= "IMPORT_TXT_REC_TERM";
	/**constant used for property get and put to  identify IMPORT_HSV_HEADER parameter*/
	public static final String IMPORT_HSV_HEADER 					= "IMPORT_HSV_HEADER";
	/**constant used for property get and put to  identify IMPORT_HSV_DELIMITER parameter*/
	public static final String IMPORT_HSV_DELIMITER  				= "IMPORT_HSV_DELIMITER";
	/**constant used for property get and put to  identify IMPORT_HSV_ENCL_LEFT parameter*/
	public static final String IMPORT_HSV_ENCL_LEFT  				= "IMPORT_HSV_ENCL_LEFT"; 		
	/**constant used for property get and put to  identify IMPORT_HSV_ENCL_RIGHT parameter*/
	public static final String IMPORT_HSV_ENCL_RIGHT 				= "IMPORT_HSV_ENCL_RIGHT";
	/**constant used for property get and put to  identify IMPORT_HSV_ENCL_RIGHT_DOUBLE parameter*/
	public static final String IMPORT_HSV_ENCL_RIGHT_DOUBLE 		= "IMPORT_HSV_ENCL_RIGHT_DOUBLE";
	/**constant used for property get and put to  identify IMPORT_HSV_REC_TERM parameter*/
	public static final String IMPORT_HSV_REC_TERM 					= "IMPORT_HSV_REC_TERM";


	public static final String IMPORT_SQLGEN_CASE_SENSITIVITY        = "IMPORT_SQLGEN_CASE_SENSITIVITY";
	/** the following are defaults located in preferences**/
	public static final String IMPORTDIR 							= "IMPORTDIR";
	public static final String IMPORTOSS 							= "IMPORTOSS";

	/**constant used for property get and put to  identify IMPORT_INS_GEN_DIR parameter*/
	public static final String IMPORT_INS_GEN_DIR 					= "IMPORT_INS_GEN_DIR";
	/**constant used for property get and put to  identify IMPORT_INS_GEN_TEMP parameter*/
	public static final String IMPORT_INS_GEN_TEMP 					= "IMPORT_INS_GEN_TEMP";
	/**constant used for property get and put to  identify IMPORT_LDR_GEN_DIR parameter*/
	public static final String IMPORT_LDR_GEN_DIR 					= "IMPORT_LDR_GEN_DIR";
	/**constant used for property get and put to  identify IMPORT_LDR_LOG_DIR parameter*/
	public static final String IMPORT_LDR_LOG_DIR					= "IMPORT_LDR_LOG_DIR";
	/**constant used for property get and put to  identify IMPORT_LDR_DISCARD_DIR parameter*/
	public static final String IMPORT_LDR_DISCARD_DIR				= "IMPORT_LDR_DISCARDGEN_DIR";
	/**constant used for property get and put to  identify IMPORT_LDR_BAD_DIR parameter*/
	public static final String IMPORT_LDR_BAD_DIR 					= "IMPORT_LDR_BAD_DIR";
	/**constant used for property get and put to  identify IMPORT_LDR_USE_LOG_DIR parameter*/
	public static final String IMPORT_LDR_USE_LOG_DIR				= "IMPORT_LDR_USE_LOG_DIR";
	/**constant used for property get and put to  identify IMPORT_LDR_USE_BAD_DIR parameter*/
	public static final String IMPORT_LDR_USE_BAD_DIR				= "IMPORT_LDR_USE_BAD_DIR";
	/**constant used for property get and put to  identify IMPORT_LDR_USE_DISCARD_DIR parameter*/
	public static final String IMPORT_LDR_USE_DISCARD_DIR			= "IMPORT_LDR_USE_DISCARD";
	/**constant used for property get and put to  identify IMPORT_ORA_DIR parameter*/
	public static final String IMPORT_ORA_DIR 						= "IMPORT_ORA_DIR";
	/**constant used for property get and put to  identify IMPORT_ORA_BAD_DIR parameter*/
	public static final String IMPORT_ORA_BAD_DIR 					= "IMPORT_ORA_BAD_DIR";
	/**constant used for property get and put to  identify IMPORT_ORA_LOG_DIR parameter*/
	public static final String IMPORT_ORA_LOG_DIR					= "IMPORT_ORA_LOG_DIR";
	/**constant used for property get and put to  identify IMPORT_ORA_DISCARD_DIR parameter*/
	public static final String IMPORT_ORA_DISCARD_DIR				= "IMPORT_ORA_DISCARD_DIR";
	 /**constant used for property get and put to  identify IMPORT_ORA_USE_LOG_DIR parameter*/
	public static final String IMPORT_ORA_USE_LOG_DIR				= "IMPORT_ORA_USE_LOG_DIR";
	/**constant used for property get and put to  identify IMPORT_ORA_USE_BAD_DIR parameter*/
	public static final String IMPORT_ORA_USE_BAD_DIR				= "IMPORT_ORA_USE_BAD_DIR";
	/**constant used for property get and put to  identify IMPORT_ORA_USE_DISCARD_DIR parameter*/
	public static final String IMPORT_ORA_USE_DISCARD_DIR			= "IMPORT_ORA_USE_DISCARD";
	/**constant used for property get and put to  identify IMPORT_ORA_STAGE_SUFFIX parameter*/
	public static final String IMPORT_ORA_STAGE_SUFFIX				= "IMPORT_ORA_STAGE_SUFFIX";
	/**constant used for property get and put to  identify IMPORT_ORA_STAGE_DROP parameter*/
	public static final String IMPORT_ORA_STAGE_DROP				= "IMPORT_ORA_STAGE_DROP";
	/**constant used for property get and put to  identify IMPORT_LDR_GEN_TERM parameter*/
	public static final String IMPORT_LDR_GEN_TERM 					= "IMPORT_LDR_GEN_TERM";
	/**constant used for property get and put to  identify IMPORT_INS_GEN_TERM parameter*/
	public static final String IMPORT_INS_GEN_TERM					= "IMPORT_INS_GEN_TERM";
	/**constant used for property get and put to  identify IMPORT_LDR_GEN_ENCODING parameter*/
	public static final String IMPORT_LDR_GEN_ENCODING 				= "IMPORT_LDR_GEN_ENCODING";
	public static final String IMPORT_INS_GEN_ENCODING				= "IMPORT_INS_GEN_ENCODING";
	/**constant used for property get and put to  identify IMPORT_USE_ENV_ENCODING parameter*/
	public static final String IMPORT_USE_ENV_ENCODING  			= "IMP_USE_ENV_ENCODING";
	/**constant used for property get and put to  identify IMPORT_ENCODING parameter*/
	public static final String IMPORT_ENCODING   			        = "IMP_ENCODING";
	/**constant used for property get and put to  identify IMPORT_USE_NLS_NUMERIC parameter*/
	public static final String IMPORT_USE_NLS_NUMERIC 				= "IMPORT_USE_NLS_NUMERIC";
	/**constant used for property get and put to  identify IMPORT_USE_PREVIEW_LIMIT parameter*/
	public static final String IMPORT_USE_PREVIEW_LIMIT 			= "IMPORT_USE_PREVIEW_LIMIT";
	/**constant used for property get and put to  identify IMPORT_PREVIEW_LIMIT parameter*/
	public static final String IMPORT_PREVIEW_LIMIT 				= "IMPORT_PREVIEW_LIMIT";
	/**constant used for property get and put to  identify IMPORT_USE_LOAD_LIMIT parameter*/
	public static final String IMPORT_USE_LOAD_LIMIT 				= "IMPORT_USE_LOAD_LIMIT";
	/**constant used for property get and put to  identify IMPORT_LOAD_LIMIT parameter*/
	public static final String IMPORT_LOAD_LIMIT 					= "IMPORT_LOAD_LIMIT";
	/**constant used for property get and put to  identify IMPORT_MAX_LENGTH parameter*/
	public static final String IMPORT_MAX_LENGTH 					= "IMPORT_MAX_LENGTH";
	/**constant used for property get and put to  identify IMPORT_USE_MAX_LENGTH parameter*/
	public static final String IMPORT_USE_MAX_LENGTH 				= "IMPORT_USE_MAX_LENGTH";
	/**constant used for property get and put to  identify IMPORT_INSERT_BATCH_SIZE parameter*/
	public static final String IMPORT_INSERT_BATCH_SIZE 			= "IMPORT_INSERT_BATCH_SIZE";
	/**what type of data the input resource is**/
	public static final String IMPORT_DATA_FORMAT 					= "IMPORT_DATA_FORMAT";
	/**what to do if the table is new**/
	public static final String IMPORT_NEW_MODE 						= "IMPORT_NEW_MODE";
	/**what to do if the table exists**/
	public static final String IMPORT_EXISTING_MODE 				= "IMPORT_EXISTING_MODE";
	/**constant used for property get and put to  identify IMPORT_XLS_HEADER parameter*/
	public static final String IMPORT_XLS_HEADER 					= "IMPORT_XLS_HEADER";
	/**data delivered via importer*/
	public static final String DATA_IMPORT_TRUE 					= "DATA_IMPORT_TRUE";
	public static final String DATA_IMPORT_FALSE 					= "DATA_IMPORT_FALSE";
	public static final String DATA_IMPORT_DATE_FORMAT 				= "DATA_IMPORT_DATE_FORMAT";

	
	public static class DefaultInitializer{
		
		private static boolean defaultsInitialized = false;
		
		public static boolean init() {
			if (!defaultsInitialized) {
				defaultsInitialized = true;
				try {
					Logger.info(ImportDataFormatConfig.class,"ImportDataFormatConfig.init");

					Defaults.put(IMPORTDIR,null);
					Defaults.put(IMPORT_INS_GEN_DIR,null);
					Defaults.put(IMPORT_INS_GEN_TEMP, true);
					Defaults.put(IMPORT_LDR_GEN_DIR,null);
					Defaults.put(IMPORT_LDR_BAD_DIR,null);
					Defaults.put(IMPORT_LDR_LOG_DIR,null);
					Defaults.put(IMPORT_LDR_DISCARD_DIR,null);
					Defaults.put(IMPORT_ORA_DIR,null);
					Defaults.put(IMPORT_ORA_BAD_DIR,null);
					Defaults.put(IMPORT_ORA_LOG_DIR,null);
					Defaults.put(IMPORT_ORA_DISCARD_DIR,null);
					Defaults.put(IMPORT_LDR_GEN_TERM, null);
					Defaults.put(IMPORT_INS_GEN_TERM, null);
					Defaults.put(IMPORT_LDR_GEN_ENCODING, null);
					Defaults.put(IMPORT_INS_GEN_ENCODING, null);
					Defaults.put(IMPORT_LDR_USE_LOG_DIR, true);
					Defaults.put(IMPORT_LDR_USE_BAD_DIR, true);
					Defaults.put(IMPORT_LDR_USE_DISCARD_DIR, false);
					Defaults.put(IMPORT_ORA_USE_LOG_DIR, true);
					Defaults.put(IMPORT_ORA_USE_BAD_DIR, true);
					Defaults.put(IMPORT_ORA_USE_DISCARD_DIR, false);
					Defaults.put(IMPORT_ORA_STAGE_SUFFIX, ImportResources.getString("METHOD_STAGING_SUFFIX"));
					Defaults.put(IMPORT_ORA_STAGE_DROP, true);
					Defaults.put(IMPORT_USE_NLS_NUMERIC, true);
					Defaults.put(IMPORT_USE_ENV_ENCODING, true);
					Defaults.put(IMPORT_ENCODING, null);
					Defaults.put(IMPORT_USE_PREVIEW_LIMIT, true);
					Defaults.put(IMPORT_PREVIEW_LIMIT, 100);
					Defaults.put(IMPORT_USE_LOAD_LIMIT, false);
					Defaults.put(IMPORT_LOAD_LIMIT, 100);
					Defaults.put(IMPORT_MAX_LENGTH, 1000000);
					Defaults.put(IMPORT_USE_MAX_LENGTH, true);
					Defaults.put(IMPORT_INSERT_BATCH_SIZE, 1000);
					Defaults.put(IMPORT_DATA_FORMAT, "Delimited".toLowerCase());
					Defaults.put(IMPORT_NEW_MODE, 0);
					Defaults.put(IMPORT_EXISTING_MODE, 0);

					Defaults.put(IMPORT_DELIMITER, ",");
					Defaults.put(IMPORT_DLM_HEADER, true);
					Defaults.put(IMPORT_DLM_DELIMITER,BaseDataFormat.DELIMITER);
					Defaults.put(IMPORT_DLM_ENCL_LEFT, BaseDataFormat.ENCLOSURE_LEFT);
					Defaults.put(IMPORT_DLM_ENCL_RIGHT, BaseDataFormat.ENCLOSURE_RIGHT);
					Defaults.put(IMPORT_DLM_ENCL_RIGHT_DOUBLE, true);
					Defaults.put(IMPORT_DLM_REC_TERM, ImportDataFormat.LINE_TERMINATOR);

					Defaults.put(IMPORT_CSV_HEADER, true);
					Defaults.put(IMPORT_CSV_ENCL_LEFT, BaseDataFormat.ENCLOSURE_LEFT);
					Defaults.put(IMPORT_CSV_ENCL_RIGHT, BaseDataFormat.ENCLOSURE_RIGHT);
					Defaults.put(IMPORT_CSV_ENCL_RIGHT_DOUBLE, true);
					Defaults.put(IMPORT_CSV_REC_TERM, ImportDataFormat.LINE_TERMINATOR);

					Defaults.put(IMPORT_TXT_HEADER, true);
					Defaults.put(IMPORT_TXT_ENCL_LEFT, BaseDataFormat.ENCLOSURE_LEFT);
					Defaults.put(IMPORT_TXT_ENCL_RIGHT, BaseDataFormat.ENCLOSURE_RIGHT);
					Defaults.put(IMPORT_TXT_ENCL_RIGHT_DOUBLE, true);
					Defaults.put(IMPORT_TXT_REC_TERM, ImportDataFormat.LINE_TERMINATOR);

					Defaults.put(IMPORT_HSV_HEADER, true);
					Defaults.put(IMPORT_HSV_DELIMITER, BaseDataFormat.DELIMITER);
					Defaults.put(IMPORT_HSV_ENCL_LEFT, BaseDataFormat.ENCLOSURE_LEFT);
					Defaults.put(IMPORT_HSV_ENCL_RIGHT, BaseDataFormat.ENCLOSURE_RIGHT);
					Defaults.put(IMPORT_HSV_ENCL_RIGHT_DOUBLE, true);
					Defaults.put(IMPORT_HSV_REC_TERM, ImportDataFormat.LINE_TERMINATOR);

					Defaults.put(IMPORT_XLS_HEADER, true);

					Defaults.put(IMPORT_SQLGEN_CASE_SENSITIVITY, Boolean.FALSE);
					
					
					Defaults.put(DATA_IMPORT_TRUE, "True");
					Defaults.put(DATA_IMPORT_FALSE, "False");


				} catch (Throwable t) {
					Logger.severe(ImportDataFormatConfig.class, t);
					t.printStackTrace();
				}
			}
			return defaultsInitialized;
		}		
	}	
}
