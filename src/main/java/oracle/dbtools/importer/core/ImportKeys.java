package oracle.dbtools.importer.core;

public enum ImportKeys {

	/**
	 * key for name of badfile directory
	 */
	BADDIRNAME,
	/**
	 * key for how often picklist / DWCS offers number of grid characters option
	 */
	CHARNUMCHARACTERS,
	/**
	 * key for number of charaters in grid cel
	 */
	CHARSETVAL,
	/**
	 * key for how often picklist / DWCS offers commit options
	 */
	COMMMIT_ROWS_INTERVAL,
	/**
	 * key for config URL (how most files are specified)
	 */
	CONFIG_URL,
	/**
	 * key for name of connection
	 */
	CONNECTION_NAME,
	/**
	 * key for connection user
	 */
	CONNECTION_USER,
	/**
	 * key for conversion error subfolder
	 */
	CONVERSION_ERRORS,
	/**
	 * key for country
	 */
	COUNTRY,
	/**
	 * key for data data format ( xls / delimited / csv / txt / hsv)
	 */
	DATA_FORMAT,
	/**
	 * key for columns that have data
	 */
	DATA_POPULATED_COLUMNS,
	/**
	 * key for data reader
	 */
	DATA_READER,
	/**
	 * key for date format for data/time coulmns
	 */
	DATE_MASK_DATE,
	/**
	 * key for timersamp format for a timestamp column
	 */
	DATE_MASK_TIMESTAMP,
	/**
	 * key for timersamp format for a timestamptz column
	 */
	DATE_MASK_TIMESTAMPTZ,
	/**
	 * key for timersamp format for a timestampltz column
	 */
	DATE_MASK_TIMESTAMPLTZ,
	/**
	 *  Date mask for column preview
	 */
	DATE_MASKS,
	/**
	 * key for db object
	 */
	DBOBJECT,
	/**
	 * key for default staging suffix
	 */
	DEFAULT_STAGING_SUFFIX,
	/**
	 * key for delimiter
	 */
	DELIMITER,
	/**
	 * key for dir name for oss
	 */
	DIRPATH,
	/**
	 * key for discard name
	 */
	DISCARDDIRNAME,
	/**
	 * key for dropping staging table *
	 */
	DROP_STAGING_TABLE,
	/**
	 * key for left enclosure
	 */
	ENCLOSURE_LEFT,
	/**
	 * key for right enclosure
	 */
	ENCLOSURE_RIGHT,
	/**
	 * key for database encoding
	 */
	ENCODING,
	/**
	 * key for max number of errors to be accepted
	 */
	ERROR_LIMIT,
	/**
	 * key for extract to object
	 */
	EXTRACT_OBJECT,
	/**
	 * key for separator e.g. | or ;
	 */
	FIELDSEPARATOR,
	/**
	 * key for number of columns in file *
	 */
	FILE_COLUMNS,
	/**
	 * key for data filename with path
	 */
	FILE_PATH,
	/**
	 * key for character for newline for file out
	 */
	FILEOUTNEWLINE,
	/**
	 * key for character for newline for file input comes from LINE_TERMINATOR
	 */
	FILEINNEWLINE,
	/**
	 * key for where to put generated files (control files, logfiles, badfiles, discardfiles) if they are allowed to be specifed
	 */
	GENDIR,
	/**
	 * key for whetere the dialog should be a gizmo or dialog
	 */
	GIZMO,
	/**
	 * key for location od column headers if they exist
	 */
	HEADER_LOCATION,
	/**
	 * key for data_format ( delimited, xlsm etc)
	 */
	IMPORT_DATA_FORMAT,
	/**
	 * key for reference to function to pipe chars in
	 */
	IMPORT_WRITE_STREAM,
	/**
	 * key for a given testcase nam use in test scripts
	 */
	IMPORT_TESTER,
	/**
	 * key for original config URL where substitutions have been made
	 */
	INITIAL_CONFIG_URL,
	/**
	 * key for initial file url where substitutions have been made
	 */
	INITIAL_FILE_URL,
	/**
	 * key for columns eligible to insert into
	 */
	INSERTABLE_COLUMNS,
	/**
	 * key for whether this is a batch
	 */
	IS_BATCH,
	/**
	 * key for whether this columns are to be named with blanks
	 */
	IS_BLANK_COLS,
	/**
	 * key for whether we are using the data in the cart
	 */
	IS_CART,
	/**
	 * key for whether clean up can occur so that data can be validated
	 */
	IS_CLEANUP_TEST_NEEDED,
	/**
	 * key for whether set up from Configfile
	 */
	IS_CONFIGFILE,

	/**
	 * key for whether to copy log file back to local area
	 */
	IS_COPY_LOG,
	/**
	 * key for whether to copy bad file back to local area
	 */
	IS_COPY_BAD,
	/**
	 * key for whether to drop bad and log
	 */
	IS_DROP,
	/**
	 * key for whether to truncate or drop columns before loading
	 */
	IS_DROP_BAD_AND_LOG,
	/**
	 * key for whether the dialog is displayed on DWCS
	 */
	IS_DWCS,
	/**
	 * key for encslosure_right is double
	 */
	IS_ENCLOSURE_RIGHT_DOUBLE,
	/**
	 * key for whether the finish button is enabled
	 */
	IS_FINISH_ENABLED,
	/**
	 * key for generating conversion charactersets
	 */
	IS_GENERATE_CHARSET,
	/**
	 * key for if existing table - new vs existing table selection
	 */
	IS_EXISTING_TABLE,
	/**
	 * key for whetehr the file has a header
	 */
	IS_HEADER,
	/**
	 * key for whether the data source is a database object
	 */
	IS_SOURCE_DBO,
	/**
	 * key for whether data source is OSS
	 */
	IS_SOURCE_OSS,
	/*
	 * key for if we are to truncate the columns
	 */
	IS_TRUNCATE_COLS,
	/**
	 * key for language *
	 */
	LANGUAGE,
	/**
	 * key for where data source is
	 */
	LOAD_FILE,
	/**
	 * key for limit of number of lines to load
	 */
	LOAD_LIMIT,
	/**
	 * key for INSERT or LOAD method
	 */
	LOAD_METHOD,
	/**
	 * key for locale *
	 */
	LOCALE,
	/**
	 * key for log name
	 */
	LOGDIRNAME,
	/**
	 * key for mapping file ( CONFIG URL mentality)
	 */
	MAPPING_FILE,
	/**
	 * key for whether to  match table columns by type to the data
	 */
	MATCH_BY_TYPE,
	/**
	 * *key for maximum number of errors before we stop *
	 */
	MAX_ERRORS,
	/**
	 * key for maxnumum length of one value
	 */
	MAX_LENGTH,
	/**
	 * key for missing field procedures
	 */
	MISSING_FIELDS,
	/**
	 * key for NLS setting for decimal separator ( usually , or . though potentially antyhing)
	 */
	NLS_DECIMAL_SEPARATOR,
	/**
	 * key for nls setting
	 */
	NLSVAL,
	/**
	 * key for whether to load null rows or not
	 */
	NULL_ROWS,
	/**
	 * key for object action - create existing (insert) or create or replace etc  e.g. create vs create or replace
	 */
	OBJECTACTION,
	/**
	 * key for connection for object
	 */
	OBJECT_CONNECTION,
	/**
	 * key for schema for object *
	 */
	OBJECT_SCHEMA,
	/**
	 * key for name of object *
	 */
	OBJECT_NAME,
	/**
	 * key for type of object *
	 */
	OBJECT_TYPE,
	/**
	 * key for Oracle directory name
	 */
	ORADIRNAME,
	/**
	 * key for bad name in SQL*Loader
	 */
	ORABADDIRNAME,
	/**
	 * key for log name in SQL*Loader
	 */
	ORALOGDIRNAME,
	/**
	 * key for discard name in SQL*Loader
	 */
	ORADISCARDDIRNAME,
	/**
	 * key forOSS credential for cloud *
	 */
	OSS_CREDENTIAL,
	/**
	 * key for path for OSS *
	 */
	OSS_PATH,
	/**
	 * key for progess dialog
	 */
	PAGEID,
	/**
	 * key for number of lines for preview pane of dialog
	 */
	PREVIEW_LIMIT,
	/**
	 * key for character for newline LINE_TERMINATOR,'\n','\r\n' etc for SQL*Loader
	 */
	RECORD_TERMINATOR,
	/**
	 * key for how to name bad file
	 */
	REJECTED_RECORD_FILENAME,
	/**
	 * key for whether ro replace generated files
	 */
	REPLACE_GEN_FILES,
	/**
	 * key for max number of rows to be accepted *
	 */
	REJECT_LIMIT,
	/*
	 * key for columns that have data and are selected
	 */
	SELECTED_COLUMNS,
	/**
	 * key for  SELECTABLE COLUMNS
	 */
	SELECTABLE_COLUMNS,
	/**
	 * key for name of worksheet
	 */
	SEND_TO_WORKSHEET,
	/**
	 * key for numbers of rows to skip before starting to load
	 */
	SKIP_ROWS,
	/**
	 * key for generated staging table name
	 */
	STAGING_TABLE_NAME,
	/**
	 * key for main table for ref name in SQL*Loader - can be less than fully qualified but subject to ambiguity
	 */
	TABLE,
	/**
	 * key for table columns
	 */
	TABLE_COLUMNS,
	/**
	 * key for indexes/constraints *
	 */
	TABLE_NAME,
	/**
	 * key for  number of rows to load
	 */
	TEST_ROWS,
	/**
	 * key for timestamp masks
	 */
	TIMESTAMP_MASKS,
	/**
	 * key for timestamptz masks
	 */
	TIMESTAMPTZ_MASKS,
	/**
	 * key for trimming
	 */
	TRIM,
	/**
	 * url for auto open url (could be location json) same directory for comparison
	 */
	URL_FOR_AUTO_OPEN,
	/**
	 * key for use existing column mapping file
	 */
	USE_EXISTING_COLUMN_MAP,
	/**
	 * key for whether to use any badfile directory (globally)
	 */
	USEBADFILE,
	/**
	 * key for whether to use discard file
	 */
	USEDISCARDFILE,
	/**
	 * key for whether to use generation directory for ancillary files (control  files, logfiles whatever )
	 */
	USEGENDIR,
	/**
	 * key for whether to use load limit or not
	 */
	USE_LOAD_LIMIT,
	/**
	 * key for whether to use log file
	 */
	USELOGFILE,
	/**
	 * *key for whether to error out if data is bigger than column
	 */
	USE_MAX_LENGTH,
	/**
	 * key for whether to use NLS settings from calling environment
	 */
	USE_NLS_NUMERIC,
	/**
	 * key for whether to use preview limit
	 */
	USE_PREVIEW_LIMIT,
	/**
	 * key for whether to use reject limit
	 */
	USE_REJECT_LIMIT,
	/**
	 * key for whether to validate data
	 */
	USE_VALIDATE,
	/**
	 * key for whether data validation limit applies *
	 */
	USE_VALIDATE_LIMIT,
	/**
	 * key for whether data before and after load have been validated *
	 */
	VALIDATED,
	/**
	 * key for maximum number of errors for validation *
	 */
	VALIDATE_LIMIT,
	/**
	 * *key for XML validator class *
	 */
	VALIDATORS,
	/**
	 * key for technology used *
	 */
	VARIANT,
	/**
	 * key for name of worksheet
	 */
	WORKSHEET_NAME;

}
