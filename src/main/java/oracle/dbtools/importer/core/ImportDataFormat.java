package oracle.dbtools.importer.core;

import java.util.Vector;

import oracle.dbtools.common.config.ICommonConfig;
import oracle.dbtools.common.config.IStorage;
import oracle.dbtools.datatools.BaseDataFormat;
import oracle.dbtools.importer.BaseResources;
import oracle.dbtools.importer.ImportResources;
import oracle.dbtools.importer.readers.IImportFormatOptions;

public class ImportDataFormat extends BaseDataFormat {

	static {
		ImportDataFormatConfig.DefaultInitializer.init();
	}

	
	public static final int HEADER_AFTER_SKIP = 0;
	public static final int HEADER_BEFORE_SKIP = 1;
	
	public static final int METHOD_INSERT_EXEC = 0;
	public static final int METHOD_INSERT_SCRIPT = 1;
	public static final int METHOD_EXTERNAL_TABLE = 2;
	public static final int METHOD_STAGING_EXTERNAL_TABLE = 3;
	public static final int METHOD_SQLLDR = 4;
	public static final int METHOD_CLOUD_LOAD = 5;
	
	public static String METHOD_INSERT_EXEC_NAME = ImportResources
			.getString("METHOD_INSERT_EXEC");
	public static String METHOD_INSERT_SCRIPT_NAME = ImportResources.getString("METHOD_INSERT_SCRIPT");
	
	public static String METHOD_EXTERNAL_TABLE_NAME = ImportResources
			.getString("METHOD_EXTERNAL_TABLE");
	public static String METHOD_STAGING_EXTERNAL_TABLE_NAME = ImportResources.getString("METHOD_STAGING_EXTERNAL_TABLE");
	public static String METHOD_SQLLDR_NAME = ImportResources.getString("METHOD_SQLLDR");
	public static String METHOD_CLOUD_LOAD_NAME = ImportResources.getString("METHOD_CLOUD_LOAD");


	/**
	 * The arrays hold the name strings read at class load. Reassigning a METHOD_*_NAME field later
	 * does not change them. Existing tables omit the external table method.
	 */
	public static String[] NEW_METHODS = {METHOD_INSERT_EXEC_NAME,METHOD_INSERT_SCRIPT_NAME,METHOD_EXTERNAL_TABLE_NAME,METHOD_STAGING_EXTERNAL_TABLE_NAME,METHOD_SQLLDR_NAME};
	public static String[] EXISTING_METHODS = {METHOD_INSERT_EXEC_NAME,METHOD_INSERT_SCRIPT_NAME,METHOD_STAGING_EXTERNAL_TABLE_NAME,METHOD_SQLLDR_NAME};
	public static String[] CLOUD_METHODS = {METHOD_SQLLDR_NAME};	

	public static String LINE_TERMINATOR = "STANDARD";
	private int _pageId = 0;
	private boolean _isFileFragment = false;

	public static String TRUE = ": true";
	public static String FALSE = ": false";

	//
	// General
	//
	private boolean _usePreviewLimit;
	private int     _previewLimit;
	private boolean _useLoadLimit;
	private int     _loadLimit;

	private int     _skipRows;

	private boolean _useMaxLength;		
	private int     _maxLength;
	private boolean _useNlsNumeric;	
	
	private String _worksheet;

	
	public ImportDataFormat(int usage, String format) {
		super(usage, format);

	}
	

	

	/**
	 * Set the format
	 * 
	 * @param value
	 */
	public void setFormat(String value) {
		super.setFormat(value);
		// This overload always reads from the global storage instance. The other overloads take
		// the storage from the caller.
		initConfigFormatOptions(ICommonConfig.Storage.getInstance());
	}
	public void setFormat(String value, boolean initFormat, IStorage config) {
		super.setFormat(value);
		if(initFormat){
			initConfigFormatOptions(config);
		}
	}
	public void setFormat(String value, IStorage config) {
		super.setFormat(value);
		initConfigFormatOptions(config);
	}

	/**
	 * The list is rebuilt on every call. The current terminator is appended once, after the five
	 * standard entries, only when it is not already one of them, so the active value is always
	 * selectable.
	 */
	public Vector<String> getRecordTerminators() {
		_recordTerminators =new Vector<String>();
		_recordTerminators.add(BaseResources.getString("STANDARD"));
		_recordTerminators.add(BaseResources.getString("LF"));
        _recordTerminators.add(BaseResources.getString("CRLF"));        
		_recordTerminators.add(BaseResources.getString("CR"));		
		_recordTerminators.add(BaseResources.getString("TERM_OTHER"));
		if(_recordTerminators.contains(_recTerm)){
			return	_recordTerminators;		
		}
		_recordTerminators.add(_recTerm);
		return	_recordTerminators;	
	}	

	public String getWorksheet() {
		return _worksheet;
	}
	public void setWorksheet(String value){
		_worksheet = value;
	}
	public int getPageId() {
		return _pageId;
	}
	public void setPageId(int value){
		_pageId = value;
	}	

	public boolean isPreviewLimitSupported() {
		// The options must implement IImportFormatOptions, or this cast throws ClassCastException.
		// The same applies to the header and skip accessors.
		return ((IImportFormatOptions)_options).isPreviewLimitSupported();
	}

	public boolean getUsePreviewLimit() {
		return _usePreviewLimit;
	}

	public void setUsePreviewLimit(boolean value) {
		_usePreviewLimit = value;
	}

	public int getPreviewLimit() {
		return _previewLimit;
	}

	public void setPreviewLimit(int value) {
		_previewLimit = value;
	}
	public boolean getUseLoadLimit() {
		return _useLoadLimit;
	}

	public void setUseLoadLimit(boolean value) {
		_useLoadLimit = value;
	}
	
	public boolean getIsFileFragment() {
		return _isFileFragment;
	}

	public void setIsFileFragment(boolean value) {
		_isFileFragment = value;
	}

	public int getLoadLimit() {
		return _loadLimit;
	}

	public void setLoadLimit(int value) {
		_loadLimit = value;
	}

	public boolean getUseMaxLength() {
		return _useMaxLength;
	}

	public void setUseMaxLength(boolean value) {
		_useMaxLength = value;
	}

	public int getMaxLength() {
		return _maxLength;
	}

	public void setMaxLength(int value) {
		_maxLength = value;
	}

	/**
	 * This shares _maxLength with getMaxLength and setMaxLength, so setting either limit changes
	 * both.
	 */
	public int getPreviewCharactersLimit() {
		return _maxLength;
	}

	public void setPreviewCharactersLimit(int value) {
		_maxLength = value;
	}

	public boolean getUseNlsNumeric() {
		return _useNlsNumeric;
	}

	public void setUseNlsNumeric(boolean value) {
		_useNlsNumeric = value;
	}

	public boolean isHeaderLocationSupported() {
		return ((IImportFormatOptions)_options).isHeaderLocationSupported();
	}

	public String[] getHeaderLocations() {
		// The order matches the constants: index 0 is HEADER_AFTER_SKIP and index 1 is
		// HEADER_BEFORE_SKIP.
		String[] headerLocations = {BaseResources.getString("AFTER"),BaseResources.getString("BEFORE")};
		return headerLocations;
	}
	
	public int getHeaderLocation() {
		return ((IImportFormatOptions)_options).getHeaderLocation();	
	}
	
	public boolean isHeaderAfter() {
		return ((IImportFormatOptions)_options).getHeaderLocation() == HEADER_AFTER_SKIP;
	}
	
	/**
	 * Despite its name, this is a setter: true stores HEADER_AFTER_SKIP and false stores
	 * HEADER_BEFORE_SKIP.
	 */
	public void isHeaderAfter(boolean value) {
		((IImportFormatOptions)_options).setHeaderLocation(value ? HEADER_AFTER_SKIP : HEADER_BEFORE_SKIP);
	}
	
	public void setHeaderLocation(int value) {
		((IImportFormatOptions)_options).setHeaderLocation(value);
	}

	public boolean isSkipSupported() {
		return ((IImportFormatOptions)_options).isSkipSupported();
	}

	public int getSkipRows() {
		return _skipRows;
	}

	public void setSkipRows(int value) {
		_skipRows = value;
	}
	
	/**
	 * Matching is by the localized display name, not a key. Any name not listed, including one
	 * from another locale, maps to METHOD_SQLLDR. A null name throws NullPointerException.
	 */
	public static int getLoadMethodType(String loadMethodName) {
		if (loadMethodName.equals(METHOD_INSERT_EXEC_NAME)) {
			return METHOD_INSERT_EXEC;
		}
		if (loadMethodName.equals(METHOD_INSERT_SCRIPT_NAME)) {
			return METHOD_INSERT_SCRIPT;
		}
		if (loadMethodName.equals(METHOD_EXTERNAL_TABLE_NAME)) {
			return METHOD_EXTERNAL_TABLE;
		}
		if (loadMethodName.equals(METHOD_STAGING_EXTERNAL_TABLE_NAME)) {
			return METHOD_STAGING_EXTERNAL_TABLE;
		}
		if (loadMethodName.equals(METHOD_CLOUD_LOAD_NAME)) {
			return METHOD_CLOUD_LOAD;
		}
		// any other name is treated as SQL*Loader
		return METHOD_SQLLDR;
	}

	/**
	 * Any type outside 0 to 3 and 5 returns the SQL*Loader name.
	 */
	public static String getLoadMethodName(int loadMethodType) {
		if (loadMethodType == METHOD_INSERT_EXEC) {
			return METHOD_INSERT_EXEC_NAME;
		}
		if (loadMethodType == METHOD_INSERT_SCRIPT) {
			return METHOD_INSERT_SCRIPT_NAME;
		}
		if (loadMethodType == METHOD_EXTERNAL_TABLE) {
			return METHOD_EXTERNAL_TABLE_NAME;
		}
		if (loadMethodType == METHOD_STAGING_EXTERNAL_TABLE) {
			return METHOD_STAGING_EXTERNAL_TABLE_NAME;
		}
		if (loadMethodType == METHOD_CLOUD_LOAD) {
			return METHOD_CLOUD_LOAD_NAME;
		}
		// any other type is treated as SQL*Loader
		return METHOD_SQLLDR_NAME;
	}
	/**
	 * Get the default load method for new table
	 * @param isOracleLoaderReadable If the format is readable by Oracle Loader
	 * @return The default load method to use (Insert by default)
	 */
	public static int getDefaultNewLoadMethod(boolean isOracleLoaderReadable) {
		// The stored type is accepted only if its display name is offered for a new table. For
		// example, a stored 5 (cloud load) is not in NEW_METHODS, so this returns
		// METHOD_INSERT_EXEC (0).
		int defaultMethod = ICommonConfig.Storage.getInstance().getInt(
				"IMPORT_NEW_MODE");
		String defaultMethodName = getLoadMethodName(defaultMethod);
		
		String[] newMethods = getNewLoadMethods(isOracleLoaderReadable);
		
		for(String newMethod : newMethods){
			if(newMethod.equals(defaultMethodName)){
				return defaultMethod;
			}
		}
		return METHOD_INSERT_EXEC;
		
	}
	
	/**
	 * Get the default load method for existing table
	 * @param isOracleLoaderReadable If the format is readable by Oracle Loader
	 * @return The default load method to use (Insert by default)
	 */	
	public static int getDefaultExistingLoadMethod(boolean isOracleLoaderReadable) {
		// Same check against the existing-table list. A stored 2 (external table) is absent from
		// EXISTING_METHODS, so this falls back to 0.
		int defaultMethod = ICommonConfig.Storage.getInstance().getInt(
				"IMPORT_EXISTING_MODE");
		String defaultMethodName = getLoadMethodName(defaultMethod);
		
		String[] existingMethods = getExistingLoadMethods(isOracleLoaderReadable);
		
		for(String existingMethod : existingMethods){
			if(existingMethod.equals(defaultMethodName)){
				return defaultMethod;
			}
		}
		return METHOD_INSERT_EXEC;
		
	}

	/**
	 * Get the default cloud load method
	 * @param isOracleLoaderReadable If the format is readable by Oracle Loader
	 * @return the default load method to use (always cloud load)
	 */	
	public static int getDefaultCloudMethod(boolean isOracleLoaderReadable) {
		// The argument is ignored, and the result is always METHOD_CLOUD_LOAD.
		return METHOD_CLOUD_LOAD;
	}
	
	/**
	 * Get the default load method for new table
	 * @param isOSS If the source is in object storage
	 * @return The default load method to use (Insert by default)
	 */
	public static int getDefaultDwcsNewMethod(boolean isOSS) {
		if (isOSS) {
			return METHOD_CLOUD_LOAD;
		} else
			return METHOD_INSERT_EXEC;

	}

	/**
	 * Get the default load method for existing table
	 * @param isOSS If the source is in object storage
	 * @return The default load method to use (Insert by default)
	 */
	public static int getDefaultDwcsExistingMethod(boolean isOSS) {
		if (isOSS) {
			return METHOD_CLOUD_LOAD;
		} else
			return METHOD_INSERT_EXEC;
	}
	
	/**
	 * Get the available new table load methods
	 * @param isOracleLoaderReadable If the format is readable by Oracle Loader
	 * @return
	 */
	public static String[] getNewLoadMethods(boolean isOracleLoaderReadable){
		if(isOracleLoaderReadable){
			// This returns the shared static array, not a copy, so changes made by a caller are
			// seen by every later call.
			return NEW_METHODS;
		}
		else
			return new String[]{METHOD_INSERT_EXEC_NAME,METHOD_INSERT_SCRIPT_NAME};
	}
	
	/**
	 * Get the available existing table load methods
	 * @param isOracleLoaderReadable If the format is readable by Oracle Loader
	 * @return
	 */
	public static String[] getExistingLoadMethods(boolean isOracleLoaderReadable){
		if(isOracleLoaderReadable){
			// This returns the shared EXISTING_METHODS array itself.
			return EXISTING_METHODS;
		}
		else
			return new String[]{METHOD_INSERT_EXEC_NAME,METHOD_INSERT_SCRIPT_NAME};
	}	

	/**
	 * Get the available cloud load methods
	 * @param isOracleLoaderReadable If the format is readable by Oracle Loader
	 * @return
	 */
	public static String[] getCloudLoadMethods(boolean isOracleLoaderReadable){
		// The argument is ignored. A new array holding only the SQL*Loader name is returned on
		// each call.
		return new String[]{METHOD_SQLLDR_NAME};
	}
	
	/**
	 * Get the available new table load methods
	 * @param isOSS If the source is in object storage
	 * @return
	 */
	public static String[] getDwcsNewLoadMethods(boolean isOSS){
		if(isOSS){
			// Object storage sources offer cloud load and external table for new tables, but only
			// cloud load for existing tables.
			return new String[]{METHOD_CLOUD_LOAD_NAME, METHOD_EXTERNAL_TABLE_NAME};
		}
		else{
			return new String[]{METHOD_INSERT_EXEC_NAME,METHOD_INSERT_SCRIPT_NAME,METHOD_SQLLDR_NAME};
		}
	}

	/**
	 * Get the available existing table load methods
	 * @param isOSS If the source is in object storage
	 * @return
	 */
	public static String[] getDwcsExistingLoadMethods(boolean isOSS){
		if(isOSS){
			return new String[]{METHOD_CLOUD_LOAD_NAME};
		}
		else{
			return new String[]{METHOD_INSERT_EXEC_NAME,METHOD_INSERT_SCRIPT_NAME,METHOD_SQLLDR_NAME};
		}
	}

	protected void initFormat( ) {
		initConfigOptions(ICommonConfig.Storage.getInstance());
	}	
	
	protected void initConfigOptions( IStorage config) {

		// The import-specific preferences load only for the import wizard. Other usages keep the
		// field defaults, such as 0 and false.
		if (_usage == BaseDataFormat.IMPORT_WIZARD) {
			this._encoding = config.getString( "IMP_ENCODING");

			_useNlsNumeric = config.getBoolean( "IMPORT_USE_NLS_NUMERIC");

			_usePreviewLimit = config.getBoolean( "IMPORT_USE_PREVIEW_LIMIT");
			_previewLimit = config.getInt( "IMPORT_PREVIEW_LIMIT");
  
			
			_useLoadLimit = config.getBoolean( "IMPORT_USE_LOAD_LIMIT");
			_loadLimit = config.getInt( "IMPORT_LOAD_LIMIT");
			
			_maxLength = config.getInt( "IMPORT_MAX_LENGTH");

			_useMaxLength = config.getBoolean( "IMPORT_USE_MAX_LENGTH");

		}
		super.initConfigOptions(config);
	}
	
	/**
	 * This runs only the base initialisation, so changing the format keeps the wizard's encoding,
	 * limits and NLS setting.
	 */
	protected void initConfigFormatOptions( IStorage config) {
		super.initConfigOptions(config);
	}

	/**
	 * The keys must match those read in initConfigOptions, or saved values will not be restored.
	 */
	public void saveFormatPreferences(IStorage config) {

		if (_usage == BaseDataFormat.IMPORT_WIZARD) {
			config.putString( "IMP_ENCODING", _encoding);
			config.putBoolean( "IMPORT_USE_NLS_NUMERIC", _useNlsNumeric);

			config.putBoolean( "IMPORT_USE_PREVIEW_LIMIT", _usePreviewLimit);
			config.putInt( "IMPORT_PREVIEW_LIMIT", _previewLimit);

			config.putBoolean( "IMPORT_USE_LOAD_LIMIT", _useLoadLimit);
			config.putInt( "IMPORT_LOAD_LIMIT", _loadLimit);
			
			config.putInt( "IMPORT_MAX_LENGTH", _maxLength);
			config.putBoolean( "IMPORT_USE_MAX_LENGTH", _useMaxLength);

		}
		super.saveFormatPreferences(config);
	}
}
