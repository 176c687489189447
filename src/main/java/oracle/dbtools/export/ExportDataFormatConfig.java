/*
 * Declares the configuration key names for data export in delimited, CSV, fixed-width, HTML,
 * INSERT, loader, text, spreadsheet and XML formats, plus PDF metadata, and registers a default
 * for every one of them in the shared ICommonConfig.Defaults map. The constants name the keys.
 * DefaultInitializer.init writes all the defaults in one pass. A static flag turns each later call
 * into a plain return of that flag, so the map is filled at most once per loaded class.
 */
package oracle.dbtools.export;

import oracle.dbtools.common.config.ICommonConfig;
import oracle.dbtools.datatools.BaseDataFormat;
import oracle.dbtools.extract.models.ExtractDataFormat;
import oracle.dbtools.util.Logger;

public interface ExportDataFormatConfig extends ICommonConfig {
	/**
	 * Each constant's value is the literal key stored in the map, and it matches the constant's
	 * name except for the COMMIT, COMMIT_ROWS and SEPARATE_DATA_FILE keys below. Always use the
	 * constant rather than retyping the string.
	 */
	final static String EXPORT_DATA_ENABLED = "EXPORT_DATA_ENABLED";
	final static String EXPORT_DATA_FORMAT = "EXPORT_DATA_FORMAT";

	final static String EXPORT_DLM_HEADER = "EXPORT_DLM_HEADER";
	final static String EXPORT_DLM_DELIMITER = "EXPORT_DLM_DELIMITER";
	final static String EXPORT_DLM_ENCLOSURES = "EXPORT_DLM_ENCLOSURES";
	final static String EXPORT_DLM_ENCL_LEFT = "EXPORT_DLM_ENCL_LEFT";
	final static String EXPORT_DLM_ENCL_RIGHT = "EXPORT_DLM_ENCL_RIGHT";
	final static String EXPORT_DLM_ENCL_RIGHT_DOUBLE = "EXPORT_DLM_ENCL_RIGHT_DOUBLE";
	final static String EXPORT_DLM_REC_TERM = "EXPORT_DLM_REC_TERM";

	final static String EXPORT_CSV_HEADER = "EXPORT_CSV_HEADER";
	final static String EXPORT_CSV_ENCLOSURES = "EXPORT_CSV_ENCLOSURES";
	final static String EXPORT_CSV_ENCL_LEFT = "EXPORT_CSV_ENCL_LEFT";
	final static String EXPORT_CSV_ENCL_RIGHT = "EXPORT_CSV_ENCL_RIGHT";
	final static String EXPORT_CSV_ENCL_RIGHT_DOUBLE = "EXPORT_CSV_ENCL_RIGHT_DOUBLE";
	final static String EXPORT_CSV_REC_TERM = "EXPORT_CSV_REC_TERM";

	final static String EXPORT_FIX_REC_TERM = "EXPORT_FIX_REC_TERM";

	final static String EXPORT_HTM_REC_TERM = "EXPORT_HTM_REC_TERM";

	final static String EXPORT_INS_REC_TERM = "EXPORT_INS_REC_TERM";
	/**
	 * The stored keys here are "COMMIT" and "COMMIT_ROWS", without the EXPORT_INS_ prefix that the
	 * constant names carry.
	 */
	final static String EXPORT_INS_COMMIT = "COMMIT";
	final static String EXPORT_INS_COMMIT_ROWS = "COMMIT_ROWS";

	final static String EXPORT_TXT_HEADER = "EXPORT_TXT_HEADER";
	final static String EXPORT_TXT_ENCLOSURES = "EXPORT_TXT_ENCLOSURES";
	final static String EXPORT_TXT_ENCL_LEFT = "EXPORT_TXT_ENCL_LEFT";
	final static String EXPORT_TXT_ENCL_RIGHT = "EXPORT_TXT_ENCL_RIGHT";
	final static String EXPORT_TXT_ENCL_RIGHT_DOUBLE = "EXPORT_TXT_ENCL_RIGHT_DOUBLE";
	final static String EXPORT_TXT_REC_TERM = "EXPORT_TXT_REC_TERM";

	final static String EXPORT_XLS_HEADER = "EXPORT_XLS_HEADER";
	final static String EXPORT_XLS_SAVE_QUERY = "EXPORT_XLS_SAVE_QUERY";
	final static String EXPORT_XLS_QUERY_WS_NAME = "EXPORT_XLS_QUERY_WS_NAME";
	final static String EXPORT_XLS_WS_NAME = "EXPORT_XLS_WS_NAME";

	final static String EXPORT_XML_REC_TERM = "EXPORT_XML_REC_TERM";

	/**
	 * The stored key is "SEPARATE_DATA_FILE", without the EXPORT_LDR_ prefix used by the other
	 * loader keys.
	 */
	final static String EXPORT_LDR_SEPARATE_DATA_FILE = "SEPARATE_DATA_FILE";
	final static String EXPORT_LDR_DELIMITER = "EXPORT_LDR_DELIMITER";
	final static String EXPORT_LDR_ENCLOSURES = "EXPORT_LDR_ENCLOSURES";
	final static String EXPORT_LDR_ENCL_LEFT = "EXPORT_LDR_ENCL_LEFT";
	final static String EXPORT_LDR_ENCL_RIGHT = "EXPORT_LDR_ENCL_RIGHT";
	final static String EXPORT_LDR_ENCL_RIGHT_DOUBLE = "EXPORT_LDR_ENCL_RIGHT_DOUBLE";
	final static String EXPORT_LDR_REC_TERM = "EXPORT_LDR_REC_TERM";
	final static String EXPORT_LDR_LOG_FILE = "EXPORT_LDR_LOG_FILE";
	final static String EXPORT_LDR_LOG_DIR = "EXPORT_LDR_LOG_DIR";
	final static String EXPORT_LDR_BAD_FILE = "EXPORT_LDR_BAD_FILE";
	final static String EXPORT_LDR_BAD_DIR = "EXPORT_LDR_BAD_DIR";
	final static String EXPORT_LDR_DISC_FILE = "EXPORT_LDR_DISC_FILE";
	final static String EXPORT_LDR_DISC_DIR = "EXPORT_LDR_DISC_DIR";

	final static String EXPORT_FIX_HEADER = "EXPORT_FIX_HEADER";

	// PDF Metadata
	final static String PDF_KEYWORDS = "PDF_KEYWORDS";
	final static String PDF_SUBJECT = "PDF_SUBJECT";
	final static String PDF_TITLE = "PDF_TITLE";

	/**
	 * A class nested in an interface is implicitly public and static, so init can be called as
	 * ExportDataFormatConfig.DefaultInitializer.init() without an instance.
	 */
	public class DefaultInitializer {
		/**
		 * The flag is static, so once set it stays true for as long as this class stays loaded.
		 */
		private static boolean defaultsInitialized = false;

		public static boolean init() {
			if (!defaultsInitialized) {
				try {
					// The flag is set before any put runs. If a put throws partway through, the
					// flag is already true, so later calls skip the remaining puts and the
					// defaults written so far stay as they are.
					defaultsInitialized = true; // prevent re-execution of
												// initialization
					Logger.info(ExportDataFormatConfig.class, "ExportDataFormatConfig.init");
					// Plain boolean and int literals are autoboxed to Boolean and Integer when
					// stored as map values.
					ICommonConfig.Defaults.put(EXPORT_DATA_ENABLED, true);
					// The default export format is INSERT, so a caller that never sets
					// EXPORT_DATA_FORMAT gets the BaseDataFormat.INSERT constant.
					ICommonConfig.Defaults.put(EXPORT_DATA_FORMAT, BaseDataFormat.INSERT);
					ICommonConfig.Defaults.put(EXPORT_DLM_HEADER, true);
					ICommonConfig.Defaults.put(EXPORT_DLM_DELIMITER, BaseDataFormat.DELIMITER);
					ICommonConfig.Defaults.put(EXPORT_DLM_ENCLOSURES, true);
					ICommonConfig.Defaults.put(EXPORT_DLM_ENCL_LEFT, BaseDataFormat.ENCLOSURE_LEFT);
					ICommonConfig.Defaults.put(EXPORT_DLM_ENCL_RIGHT, BaseDataFormat.ENCLOSURE_RIGHT);
					ICommonConfig.Defaults.put(EXPORT_DLM_ENCL_RIGHT_DOUBLE, true);
					ICommonConfig.Defaults.put(EXPORT_DLM_REC_TERM, BaseDataFormat.LINE_TERMINATOR);

					ICommonConfig.Defaults.put(EXPORT_CSV_HEADER, true);
					ICommonConfig.Defaults.put(EXPORT_CSV_ENCLOSURES, true);
					ICommonConfig.Defaults.put(EXPORT_CSV_ENCL_LEFT, BaseDataFormat.ENCLOSURE_LEFT);
					ICommonConfig.Defaults.put(EXPORT_CSV_ENCL_RIGHT, BaseDataFormat.ENCLOSURE_RIGHT);
					ICommonConfig.Defaults.put(EXPORT_CSV_ENCL_RIGHT_DOUBLE, true);
					ICommonConfig.Defaults.put(EXPORT_CSV_REC_TERM, BaseDataFormat.LINE_TERMINATOR);

					// The fixed-width header flag is defined in the constants after the LDR group,
					// but it is registered here beside the other fixed-width key.
					ICommonConfig.Defaults.put(EXPORT_FIX_HEADER, true); // default
																			// selected
					ICommonConfig.Defaults.put(EXPORT_FIX_REC_TERM, BaseDataFormat.LINE_TERMINATOR);

					ICommonConfig.Defaults.put(EXPORT_HTM_REC_TERM, BaseDataFormat.LINE_TERMINATOR);

					ICommonConfig.Defaults.put(EXPORT_INS_REC_TERM, BaseDataFormat.LINE_TERMINATOR);
					// Commits default to off. The row count of 100 is still registered, so it is
					// present when COMMIT is switched on.
					ICommonConfig.Defaults.put(EXPORT_INS_COMMIT, false);
					ICommonConfig.Defaults.put(EXPORT_INS_COMMIT_ROWS, 100);

					ICommonConfig.Defaults.put(EXPORT_LDR_SEPARATE_DATA_FILE, true);
					// Only the loader format takes its delimiter from ExtractDataFormat; the DLM
					// group uses BaseDataFormat.DELIMITER.
					ICommonConfig.Defaults.put(EXPORT_LDR_DELIMITER, ExtractDataFormat.LDR_DEFAULT_DELIMITER);
					ICommonConfig.Defaults.put(EXPORT_LDR_ENCLOSURES, true);
					ICommonConfig.Defaults.put(EXPORT_LDR_ENCL_LEFT, BaseDataFormat.ENCLOSURE_LEFT);
					ICommonConfig.Defaults.put(EXPORT_LDR_ENCL_RIGHT, BaseDataFormat.ENCLOSURE_RIGHT);
					ICommonConfig.Defaults.put(EXPORT_LDR_ENCL_RIGHT_DOUBLE, true);
					// Unlike every other record-terminator key, the loader terminator defaults to
					// the string "TERM_OTHER" rather than BaseDataFormat.LINE_TERMINATOR.
					ICommonConfig.Defaults.put(EXPORT_LDR_REC_TERM, "TERM_OTHER");
					ICommonConfig.Defaults.put(EXPORT_LDR_LOG_FILE, true);
					// The directory keys are registered explicitly with null rather than left out,
					// while their paired file flags default to true.
					ICommonConfig.Defaults.put(EXPORT_LDR_LOG_DIR, null);
					ICommonConfig.Defaults.put(EXPORT_LDR_BAD_FILE, true);
					ICommonConfig.Defaults.put(EXPORT_LDR_BAD_DIR, null);
					ICommonConfig.Defaults.put(EXPORT_LDR_DISC_FILE, true);
					ICommonConfig.Defaults.put(EXPORT_LDR_DISC_DIR, null);

					ICommonConfig.Defaults.put(EXPORT_TXT_HEADER, true);
					ICommonConfig.Defaults.put(EXPORT_TXT_ENCLOSURES, true);
					ICommonConfig.Defaults.put(EXPORT_TXT_ENCL_LEFT, BaseDataFormat.ENCLOSURE_LEFT);
					ICommonConfig.Defaults.put(EXPORT_TXT_ENCL_RIGHT, BaseDataFormat.ENCLOSURE_RIGHT);
					ICommonConfig.Defaults.put(EXPORT_TXT_ENCL_RIGHT_DOUBLE, true);
					ICommonConfig.Defaults.put(EXPORT_TXT_REC_TERM, BaseDataFormat.LINE_TERMINATOR);

					ICommonConfig.Defaults.put(EXPORT_XLS_HEADER, true);
					ICommonConfig.Defaults.put(EXPORT_XLS_SAVE_QUERY, true);
					// Both worksheet-name keys default to null, while saving the query defaults to
					// true.
					ICommonConfig.Defaults.put(EXPORT_XLS_QUERY_WS_NAME, null);
					ICommonConfig.Defaults.put(EXPORT_XLS_WS_NAME, null);

					ICommonConfig.Defaults.put(EXPORT_XML_REC_TERM, BaseDataFormat.LINE_TERMINATOR);

					// PDF Metadata
					ICommonConfig.Defaults.put(PDF_KEYWORDS, null);
					ICommonConfig.Defaults.put(PDF_SUBJECT, null);
					ICommonConfig.Defaults.put(PDF_TITLE, null);
				} catch (Throwable t) {
					Logger.severe(ExportDataFormatConfig.class, t);
					t.printStackTrace();
				}
			}

			// After the first call this is always true, whether or not every put succeeded.
			return defaultsInitialized;
		}
	}
}
