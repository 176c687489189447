/*
 * Keeps the CSV writing and its default comma unchanged. It differs only in type, extension and
 * its own EXPORT_DLM config keys, and it makes the delimiter configurable.
 */
package oracle.dbtools.raptor.format;

/**
 * Delimiter separated values: the CSV layout with a delimiter of the user's choice.
 */
public class DelimitedFormatter extends CSVFormatter {

    public DelimitedFormatter() {
        super("DELIMITED", "Delimited", "dsv");
    }

    @Override
    public String getHeaderConfigKey() {
        return "EXPORT_DLM_HEADER";
    }

    /**
     * Unlike CSV, the delimiter here can be chosen, and its stored value lives under the key
     * below, so setDelimiter may replace the comma.
     */
    @Override
    public boolean isDelimiterConfigurable() {
        return true;
    }

    @Override
    public String getDelimiterConfigKey() {
        return "EXPORT_DLM_DELIMITER";
    }

    @Override
    public String getEnclosuresConfigKey() {
        return "EXPORT_DLM_ENCLOSURES";
    }

    @Override
    public String getEnclosureLeftConfigKey() {
        return "EXPORT_DLM_ENCL_LEFT";
    }

    @Override
    public String getEnclosureRightConfigKey() {
        return "EXPORT_DLM_ENCL_RIGHT";
    }

    @Override
    public String getEnclosureRightDoubleConfigKey() {
        return "EXPORT_DLM_ENCL_RIGHT_DOUBLE";
    }

    @Override
    public String getLineTerminatorConfigKey() {
        return "EXPORT_DLM_REC_TERM";
    }
}
