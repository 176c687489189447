/*
 * Specializes the delimited reader for comma-separated files by returning fixed name, type and
 * format strings and the preference keys under which CSV header, record terminator and enclosure
 * settings are stored. The static block runs the import format config's default initializer when
 * the class loads, before any instance exists.
 */
package oracle.dbtools.importer.readers;

import oracle.dbtools.datatools.BaseDataFormat;
import oracle.dbtools.importer.core.ImportDataFormatConfig;

public class CSVReader extends DelimitedReader {

    static {
        // ensure the initializer is executed
        ImportDataFormatConfig.DefaultInitializer.init();
    }

    /**
     * NAME, EXT and FORMAT back getName, getType and getFormat respectively.
     */
    public static final String NAME = "CSV";
	public static final String FORMAT = BaseDataFormat.CSV;
    public static final String EXT = "csv";
    public static final String DEFAULT_DELIMITER = ",";
	
	// key for config preferences
    public static final String KEY_HEADER = "IMPORT_CSV_HEADER";
    /**
     * Each key carries an IMPORT_CSV_ prefix, which keeps these stored settings apart from those
     * of other formats.
     */
    public static final String KEY_REC_TERM = "IMPORT_CSV_REC_TERM";
    public static final String KEY_ENCL_LEFT = "IMPORT_CSV_ENCL_LEFT";
    public static final String KEY_ENCL_RIGHT = "IMPORT_CSV_ENCL_RIGHT";
    public static final String KEY_ENCL_RIGHT_DOUBLE = "IMPORT_CSV_ENCL_RIGHT_DOUBLE";
	
	@Override
	public String getName()
	{
		return NAME;
	}
	
	@Override
	public String getType()
	{
		return EXT;
	}

	@Override
	public String getFormat()
	{
		return FORMAT;
	}

    /**
     * Returning false fixes the delimiter at the comma from getDefaultDelimiter.
     */
    @Override
    public boolean isDelimiterConfigurable() { return false; }

    @Override
	public String getDefaultDelimiter()
	{
		return DEFAULT_DELIMITER;
	}
	
	/**
	 * The config-key getters let the shared delimited logic read CSV settings without knowing
	 * these key strings.
	 */
	@Override
    public String getHeaderConfigKey() {
        return KEY_HEADER;
	}

    @Override
    public String getLineTerminatorConfigKey() {
        return KEY_REC_TERM;
    }

    @Override
    public String getEnclosureLeftConfigKey() {
        return KEY_ENCL_LEFT;
    }

    @Override
    public String getEnclosureRightConfigKey() {
        return KEY_ENCL_RIGHT;
    }

    @Override
    public String getEnclosureRightDoubleConfigKey() {
        return KEY_ENCL_RIGHT_DOUBLE;
    }

}
