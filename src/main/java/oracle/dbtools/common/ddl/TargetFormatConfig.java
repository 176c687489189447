package oracle.dbtools.common.ddl;

import oracle.dbtools.common.config.ICommonConfig;
import oracle.dbtools.util.Logger;

public interface TargetFormatConfig extends ICommonConfig {
     public static final String EXPORTDIR = "EXPORTDIR";
     public static final String EXPORT_SAVE_AS_TYPE = "SAVE_AS_TYPE";
     public static final String EXPORT_SAVE_AS = "EXPORT_SAVE_AS";
     public static final String EXPORT_USE_ENV_ENCODING = "EXP_USE_ENV_ENCODING";
     public static final String EXPORT_COMPRESSED = "EXPORT_COMPRESSED";
     public static final String EXPORT_ENCODING = "EXPORT_ENCODING";
     public static final String EXPORT_OPEN_TGT = "EXPORT_OPEN_TGT";
     public static final String EXPORT_GEN_SCRIPT = "EXPORT_GEN_SCRIPT";
     public static final String EXPORT_GEN_DATE = "EXPORT_GEN_DATE";
     
     public static final String DIFFDIR = "DIFFDIR";
     public static final String DIFF_SAVE_AS_TYPE = "DIFF_SAVE_AS_TYPE";
     public static final String DIFF_SAVE_AS = "DIFF_SAVE_AS";
     public static final String DIFF_USE_ENV_ENCODING = "DIFF_USE_ENV_ENCODING";
     public static final String DIFF_ENCODING = "DIFF_ENCODING";
     public static final String DIFF_OPEN_TGT = "DIFF_OPEN_TGT";
     public static final String DIFF_GEN_SCRIPT = "DIFF_GEN_SCRIPT";

     public static final String CARTDIR = "CARTDIR";
     public static final String CART_SAVE_AS_TYPE = "CART_SAVE_AS_TYPE";
     public static final String CART_SAVE_AS = "CART_SAVE_AS";
     public static final String CART_USE_ENV_ENCODING = "CART_USE_ENV_ENCODING";
     public static final String CART_ENCODING = "CART_ENCODING";
     
     public static final String CARTSCRIPTDIR = "CARTSCRIPTDIR";
     public static final String CART_SCRIPT_SAVE_AS_TYPE = "CART_SCRIPT_SAVE_AS_TYPE";
     public static final String CART_SCRIPT_SAVE_AS = "CART_SCRIPT_SAVE_AS";
     public static final String CART_SCRIPT_USE_ENV_ENCODING = "CART_SCRIPT_USE_ENV_ENCODING";
     public static final String CART_SCRIPT_ENCODING = "CART__SCRIPT_ENCODING";

     public static final String DEPLOYDIR = "DEPLOYDIR";
     public static final String DEPLOY_SAVE_AS_TYPE = "DEPLOY_SAVE_AS_TYPE";
     public static final String DEPLOY_SAVE_AS = "DEPLOY_SAVE_AS";
     public static final String DEPLOY_USE_ENV_ENCODING = "DEPLOY_USE_ENV_ENCODING";
     public static final String DEPLOY_ENCODING = "DEPLOY_ENCODING";
     public static final String DEPLOY_OPEN_TGT = "DEPLOY_OPEN_TGT";
     public static final String DEPLOY_GEN_SCRIPT = "DEPLOY_GEN_SCRIPT";
     public static final String DEPLOY_GEN_DATE = "DEPLOY_GEN_DATE";
     
     public static final String DEPLOY_PDB_DIR = "DEPLOY_PDB_DIR";
     public static final String DEPLOY_PDB_SAVE_AS_TYPE = "DEPLOY_PDB_SAVE_AS_TYPE";
     public static final String DEPLOY_PDB_SAVE_AS = "DEPLOY_PDB_SAVE_AS";
     public static final String DEPLOY_PDB_USE_ENV_ENCODING = "DEPLOY_PDB_USE_ENV_ENCODING";
     public static final String DEPLOY_PDB_ENCODING = "DEPLOY_PDB_ENCODING";
     
     class DefaultInitializer {
 		// initialize defaults so appropriate values are available
 		private static boolean defaultsInitialized = false; // set to true to
 															// avoid multiple
 															// calls
 		public static boolean init() {
 			if (!defaultsInitialized) {
 				defaultsInitialized = true; // immediately set true so recursive
 											// calls don't loop
 				try {
 					Logger.info(TargetFormatConfig.class,
 							"TargetFormatConfig.init");
 			         Defaults.put(EXPORTDIR,null); 
 			         
 		             Defaults.put(EXPORT_SAVE_AS_TYPE, 0);      // index in export save as pick list
 		             Defaults.put(EXPORT_SAVE_AS,null);
 		             Defaults.put(EXPORT_USE_ENV_ENCODING,true); // default true so it follows the encoding setting
 		             Defaults.put(EXPORT_ENCODING,null);         // could be "" which means use default meaning no encoding option
 		             Defaults.put(EXPORT_COMPRESSED,false);      
		             Defaults.put(EXPORT_OPEN_TGT,true);      
		             Defaults.put(EXPORT_GEN_SCRIPT,true);      
		             Defaults.put(EXPORT_GEN_DATE,true);      
 		             
 		             
 			         Defaults.put(DIFFDIR,null); 
 		             Defaults.put(DIFF_SAVE_AS_TYPE, 0);      // index in save as pick list
 		             Defaults.put(DIFF_SAVE_AS,null);
 		             Defaults.put(DIFF_USE_ENV_ENCODING,true); // default true so it follows the encoding setting
 		             Defaults.put(DIFF_ENCODING,null);         // could be "" which means use default meaning no encoding option
 		             Defaults.put(DIFF_OPEN_TGT,true);      
 		             Defaults.put(DIFF_GEN_SCRIPT,true);      
 		             
 			         Defaults.put(CARTDIR,null); 
 		             Defaults.put(CART_SAVE_AS_TYPE, 0);      // index in save as pick list
 		             Defaults.put(CART_SAVE_AS,null);
 		             Defaults.put(CART_USE_ENV_ENCODING,true); // default true so it follows the encoding setting
 		             Defaults.put(CART_ENCODING,null);         // could be "" which means use default meaning no encoding option
 		             
 			         Defaults.put(CARTSCRIPTDIR,null); 
 		             Defaults.put(CART_SCRIPT_SAVE_AS_TYPE, 0);      // index in save as pick list
 		             Defaults.put(CART_SCRIPT_SAVE_AS,null);
 		             Defaults.put(CART_SCRIPT_USE_ENV_ENCODING,true); // default true so it follows the encoding setting
 		             Defaults.put(CART_SCRIPT_ENCODING,null);         // could be "" which means use default meaning no encoding option

 		             Defaults.put(DEPLOYDIR,null); 
 		             Defaults.put(DEPLOY_SAVE_AS_TYPE, 0);      // index in save as pick list
 		             Defaults.put(DEPLOY_SAVE_AS,null);
 		             Defaults.put(DEPLOY_USE_ENV_ENCODING,true); // default true so it follows the encoding setting
 		             Defaults.put(DEPLOY_ENCODING,null);         // could be "" which means use default meaning no encoding option
 		             Defaults.put(DEPLOY_OPEN_TGT,true);
 		             Defaults.put(DEPLOY_GEN_SCRIPT,true);
 		             Defaults.put(DEPLOY_GEN_DATE,true);
		             
			         Defaults.put(DEPLOY_PDB_DIR,null); 
		             Defaults.put(DEPLOY_PDB_SAVE_AS_TYPE, 1);      // index in save as pick list
		             Defaults.put(DEPLOY_PDB_SAVE_AS,null);
		             Defaults.put(DEPLOY_PDB_USE_ENV_ENCODING,true); // default true so it follows the encoding setting
		             Defaults.put(DEPLOY_PDB_ENCODING,null);         // could be "" which means use default meaning no encoding option
 		             
 				} catch (Throwable t) {
 					Logger.severe(DDLFormatConfig.class, t);
 					t.printStackTrace();
 				}

 			}
 			return defaultsInitialized;
 		}
 	}


}
