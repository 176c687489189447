/*
 * Holds the settings for exporting data alongside an extract: the formatter in use, whether export
 * is on, and per-format options such as separate data file, commit batching, data and query names,
 * loader log and bad-file settings and PDF metadata. Values are loaded from an IStorage by
 * initConfigFormatOptions, which the setFormat variants and initFormat reach, and are written back
 * by saveBasicPreferences and saveFormatPreferences. Most format-specific getters report a stored
 * value only when _options exists and declares support for that option, and the matching setters
 * drop writes while _options is null.
 */
package oracle.dbtools.extract.models;

import oracle.dbtools.common.config.ICommonConfig;
import oracle.dbtools.common.config.IStorage;
import oracle.dbtools.datatools.BaseDataFormat;
import oracle.dbtools.export.ExportDataFormatConfig;
import oracle.dbtools.raptor.format.FormatRegistry;
import oracle.dbtools.raptor.format.IExportFormatOptions;
import oracle.dbtools.raptor.format.IResultFormatter;

public class ExtractDataFormat extends BaseDataFormat {

    public static final String KEY_DATAFORMAT = "DATAFORMAT";

    public static String LDR_DEFAULT_DELIMITER;
    public static String SCHEMA;
    
	private boolean _exportEnabled;
	private String _tableName;
    private boolean _isTableNameVisible;
	private boolean _saveQuery;
	private String _queryName;
	private String _dataName;
	private boolean _isTruncate = false;
	private boolean _isDisableConstraints = false;
	private boolean _commit;
	private int _commitRows;    
    private boolean _separateDataFile;
    /**
     * The loader log file defaults on and the bad file off; initConfigFormatOptions replaces
     * either only when its key yields a non-null Boolean.
     */
    private boolean _ldrLogFile = true;
    private String _ldrLogDir;
    private boolean _ldrBadFile = false;
    private String _ldrBadDir;
    private String _title;
    private String _subject;
    private String _keywords;
    private boolean _useConfigOptions = true;
    private int _variableLengthMax = -1;

    static {
		// Runs once when the class loads, before any instance exists, so the export format
		// defaults are initialized before a constructor or initFormat reads configuration.
		ExportDataFormatConfig.DefaultInitializer.init();
		LDR_DEFAULT_DELIMITER = "|";
		SCHEMA = "SCHEMA";
	}

	public ExtractDataFormat(int usage, String format) {
		super(usage, format);
	}
	
	public ExtractDataFormat(int usage) {
		super(usage);
	}
	
	public boolean isExportEnabled() {
		return _exportEnabled;
	}

	public void isExportEnabled(boolean value) {
		_exportEnabled = value;
	}

	public IResultFormatter getFormatter() {
		return _formatter;
	}

	public boolean getHeader() {
		// Falls back to false whenever _options is null or the format lacks a header option,
		// regardless of what setHeader stored.
		return _options != null && _options.isHeaderOptionSupported() ? _header : false;
	}

	public void setHeader(boolean value) {
		// Writes are dropped while _options is null, so a value set before options exist is lost
		// rather than kept for later.
		if (_options == null) return;
		_header = value;
	}
    

	public boolean isSeparateDataFile() {
		return _options != null && ((IExportFormatOptions)_options).isSeparateDataFileSupported()
			? _separateDataFile : false;
	}

	public void isSeparateDataFile(boolean value) {
		if (_options == null) return;
		_separateDataFile = value;
	}

	public boolean isCommit() {
		return _options != null && ((IExportFormatOptions)_options).isCommitSupported()
			? _commit : false;
	}

	public void isCommit(boolean value) {
		if (_options == null) return;
		_commit = value;
	}
	
	/**
	 * Returns 0 instead of the stored count when commit is unsupported, matching isCommit
	 * returning false.
	 */
	public int getCommitRows() {
		return _options != null && ((IExportFormatOptions)_options).isCommitSupported()
			? _commitRows : 0;
	}

	public void setCommitRows(int value) {
		if (_options == null) return;
		_commitRows = value;
	}

	public boolean isTableNameVisible() {
		return _isTableNameVisible;
	}

	public void isTableNameVisible(boolean value) {
		_isTableNameVisible = value;
	}

	public String getTableName() {
		return _options != null && ((IExportFormatOptions)_options).isTableNameSupported()
			? _tableName : "";
	}

	public void setTableName(String value) {
		if (_options == null) return;
		_tableName = value;
	}

	public boolean isQuerySaved() {
		return _saveQuery;
	}
	
	public void isQuerySaved(boolean value) {
		_saveQuery = value;
	}

	public String getQueryName() {
		// Null becomes an empty string so callers can compare or concatenate without a check;
		// getDataName does the same.
		return _queryName != null ? _queryName : "";
	}
	
	public void setQueryName(String value) {
		_queryName = value;
	}

	public String getDataName() {
		return _dataName != null ? _dataName : "";
	}
	
	public void setDataName(String value) {
		_dataName = value;
	}
	
	public int getVariableLengthMax() {
		return _variableLengthMax;
	}
	
	public void setVariableLengthMax(int value) {
		_variableLengthMax = value;
	}
	
    public void setTitle(String title) {
        _title = title;
    }

	public String getTitle() {
		return _title;
	}
	
    public void setSubject(String subject) {
        _subject = subject;
    }

	public String getSubject() {
		return _subject;
	}
	
    public void setKeywords(String keywords) {
        _keywords = keywords;
    }

	public String getKeywords() {
		return _keywords;
	}
    
	/**
	 * The initFormat flag lets a caller switch formats without reloading options from storage; the
	 * one-argument override always reloads from the shared ICommonConfig storage.
	 */
	public void setFormat(String value, boolean initFormat) {
		super.setFormat(value);
		if (initFormat) {
			initConfigFormatOptions();
		}
	}
	
	@Override
	public void setFormat(String value) {
		super.setFormat(value);
		initConfigFormatOptions();
	}
	
	public void setFormat(String value, boolean initFormat, IStorage config) {
		super.setFormat(value);
		if (initFormat) {
			initConfigFormatOptions(config);
		}
	}
	
	public void setFormat(String value, IStorage config) {
		super.setFormat(value);
		initConfigFormatOptions(config);
	}
	
	public String getFileExtension() {
		// Without export enabled or a formatter the extension defaults to sql, and the three
		// methods below likewise fall back to false or null.
		if (_exportEnabled && _formatter != null) {
			return _formatter.getExt();	
		}
		return "sql";
	}
	
	public boolean isTextEditorReadable() {
		if (_exportEnabled && _formatter != null) {
			return _formatter.isTextEditorReadable();
		}
		return false;
	}
	
	public boolean isStandardEncodings() {
		if (_exportEnabled && _formatter != null) {
			return _formatter.isStandardEncodings();
		}
		return false;	
	}
	
	public String[] getEncodings() {
		if (_exportEnabled && _formatter != null) {
			return _formatter.getEncodings();
		}
		return null;	
	}
	
	public boolean isTruncate() {
		return _isTruncate;
	}
	
	public void isTruncate(boolean value) {
		_isTruncate = value;
	}
	
	public boolean isDisableConstraints() {
		return _isDisableConstraints;
	}
	
	public void isDisableConstraints(boolean value) {
		_isDisableConstraints = value;
	}
	
	@Override
	protected void initFormat() {
		IStorage config = ICommonConfig.Storage.getInstance();
		// The stored format replaces the current one when the wizard is in use or no format is set
		// yet; the call goes to super.setFormat so options are not loaded twice, since
		// initExportConfigOptions loads them next.
		if (_usage == EXPORT_WIZARD || _format == null || _format.length() == 0) {
			super.setFormat(config.getString("EXPORT_DATA_FORMAT"));
		}
		initExportConfigOptions();
	}
	
	protected void initExportConfigOptions() {
		IStorage config = ICommonConfig.Storage.getInstance();
		initExportConfigOptions(config);
	}
	
	protected void initExportConfigOptions(IStorage config) {
		// A missing key yields null here and leaves _exportEnabled unchanged, which is false for a
		// new instance.
		Boolean x = config.getBoolean("EXPORT_DATA_ENABLED");
		if (x != null) {
			_exportEnabled = x;
		}
		initConfigFormatOptions(config);
	}
	
	public void initConfigFormatOptions() {
		IStorage config = ICommonConfig.Storage.getInstance();
		initConfigFormatOptions(config);
	}
	
	/**
	 * Expects _options to hold an IExportFormatOptions, since it is cast and queried without a
	 * check after the base options load; each option group is read only when the format declares
	 * support for it.
	 */
	public void initConfigFormatOptions(IStorage config) {
		// Need to init super for basic options for UI
		super.initConfigOptions(config);
		
		// Extract specific options
		IExportFormatOptions exportOptions = (IExportFormatOptions)_options; 
		if (exportOptions.isSeparateDataFileSupported()) {
			Boolean x = config.getBoolean(exportOptions.getSeparateDataFileConfigKey());
			if (x != null) {
				_separateDataFile = x;
			}
		}
		if (exportOptions.isCommitSupported()) {
			Boolean x = config.getBoolean(exportOptions.getCommitConfigKey());
			if (x != null) {
				_commit = x;
			}	
			// Unlike the boolean keys, the row count is assigned from getInt directly, with no
			// missing-key guard.
			_commitRows = config.getInt(exportOptions.getCommitRowsConfigKey());
		}
		if (exportOptions.isDataNameSupported()) {
			_dataName = config.getString(exportOptions.getDataNameConfigKey());
		}
		if (exportOptions.isQuerySupported()) {
			Boolean x = config.getBoolean(exportOptions.getQueryConfigKey());
			if (x != null) {
				_saveQuery = x;
			}
			_queryName = config.getString(exportOptions.getQueryNameConfigKey());
		}


        // Loader log and bad-file settings are read for every format, not gated on any supported
        // flag.
        Boolean x = config.getBoolean("EXPORT_LDR_LOG_FILE");
        if (x != null) {
        	_ldrLogFile = x;
        }
        _ldrLogDir = config.getString("EXPORT_LDR_LOG_DIR");
        x = config.getBoolean("EXPORT_LDR_BAD_FILE");
        if (x != null) {
        	_ldrBadFile = x;
        }
        _ldrBadDir = config.getString("EXPORT_LDR_BAD_DIR");
		
        String format = getFormat();
        String PDF = "PDF";
        String PDF_EXT = "pdf";
        // PDF metadata is loaded only when the format name is exactly PDF or pdf, the registry has
        // a formatter for it, and _useConfigOptions is true; otherwise title, subject and keywords
        // keep their current values.
        if (format != null &&
                (format.equals(PDF) ||
                format.equals(PDF_EXT))) {
            IResultFormatter formatter = FormatRegistry.getFormatter(format);
            if (formatter != null) {
                if (_useConfigOptions) {
                    this.setTitle(config.getString("PDF_TITLE"));
                    this.setSubject(config.getString("PDF_SUBJECT"));
                    this.setKeywords(config.getString("PDF_KEYWORDS"));
                }
            }

        }
	}

	/**
	 * Writes the two keys that initFormat and initExportConfigOptions read back,
	 * EXPORT_DATA_FORMAT and EXPORT_DATA_ENABLED.
	 */
	public void saveBasicPreferences(IStorage config ) {
		config.putBoolean("EXPORT_DATA_ENABLED", isExportEnabled());
		config.putString("EXPORT_DATA_FORMAT", _format);	
	}
	
	@Override
	public void saveFormatPreferences(IStorage config) {
		super.saveFormatPreferences(config);
		
		// Writes back the same capability-gated keys that initConfigFormatOptions reads; loader
		// and PDF settings are not written here.
		IExportFormatOptions exportOptions = (IExportFormatOptions)_options;
		if (exportOptions.isSeparateDataFileSupported()) {
			config.putBoolean(exportOptions.getSeparateDataFileConfigKey(), _separateDataFile);
		}
		if (exportOptions.isCommitSupported()) {
			config.putBoolean(exportOptions.getCommitConfigKey(), _commit);
			config.putInt(exportOptions.getCommitRowsConfigKey(), _commitRows);
		}
		if (exportOptions.isDataNameSupported()) {
			config.putString(exportOptions.getDataNameConfigKey(), _dataName);
		}
		if (exportOptions.isQuerySupported()) {
			config.putBoolean(exportOptions.getQueryConfigKey(), _saveQuery);
			config.putString(exportOptions.getQueryNameConfigKey(), _queryName);
		}	
	}

	/**
	 * Set false before a format is initialized to keep title, subject and keywords from being
	 * overwritten by the PDF_ values in storage.
	 */
	public void setUseConfigOptions(boolean useConfig) {
		_useConfigOptions = useConfig;
	}
	
	public boolean useConfigOptions() {
		return _useConfigOptions;
	}

}
