/*
 * Writes rows as delimited text through the hooks that ResultsFormatter.print calls: start writes
 * the optional header, printColumn writes each value after a delimiter, endRow ends the record and
 * end flushes. Text values pass through enclose, while numbers, dates and booleans go out bare and
 * a NULL leaves its field empty. Subclasses keep this writing and override only config keys and
 * defaults.
 */
package oracle.dbtools.raptor.format;

import java.io.IOException;

/**
 * Comma separated values: an optional header line of column names, values separated by
 * the delimiter, text values between the enclosures (a right enclosure inside a value
 * doubled when asked), numbers and dates plain, NULL an empty field, every record
 * followed by the record terminator.
 */
public class CSVFormatter extends ResultsFormatter {

    public CSVFormatter() {
        this("CSV", "Comma Separated Values", "csv");
    }

    protected CSVFormatter(String type, String description, String ext) {
        super(type, description, ext);
    }

    @Override
    public void start() throws IOException {
        // A header needs the provider to name the columns, so with no provider, or with the option
        // off, start writes nothing.
        if (_isHeader && isHeaderOptionSupported() && _provider != null) {
            try {
                int cols = _provider.getColumnCount();
                for (int i = 0; i < cols; i++) {
                    if (i > 0) {
                        write(_delimiter);
                    }
                    write(enclose(_provider.getColumnName(i)));
                }
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException(e);
            }
            write(_lineTerminator);
        }
    }

    @Override
    public void startRow() throws IOException {
    }

    @Override
    public void printColumn(Object col, int viewIndex, int modelIndex) throws IOException {
        // The delimiter precedes every column but the first, so three values give a,b,c with no
        // trailing delimiter.
        if (viewIndex > 0) {
            write(_delimiter);
        }
        String text = getText(col);
        // A null text stands for NULL, so only the delimiter is written and the field stays empty.
        if (text != null) {
            write(isText(col) ? enclose(text) : text);
        }
    }

    @Override
    public void endRow() throws IOException {
        write(_lineTerminator);
    }

    @Override
    public void end() throws IOException {
        flush();
    }

    /**
     * @return the text between the enclosures, when they are on
     */
    protected String enclose(String text) {
        // With both enclosures empty there is nothing to wrap, so the text comes back unchanged
        // even when enclosing is on.
        if (!_isEnclosed || (_enclosureLeft.isEmpty() && _enclosureRight.isEmpty())) {
            return text;
        }
        // Doubling happens before wrapping, so with " on both sides the value a"b is written as
        // "a""b".
        if (_isEnclosureRightDouble && !_enclosureRight.isEmpty()) {
            text = text.replace(_enclosureRight, _enclosureRight + _enclosureRight);
        }
        return _enclosureLeft + text + _enclosureRight;
    }

    @Override
    public boolean isHeaderOptionSupported() {
        return true;
    }

    @Override
    public String getHeaderConfigKey() {
        return "EXPORT_CSV_HEADER";
    }

    @Override
    public boolean isDelimiterSupported() {
        return true;
    }

    @Override
    public String getDefaultDelimiter() {
        return ",";
    }

    @Override
    public boolean isEnclosuresSupported() {
        return true;
    }

    @Override
    public String getEnclosuresConfigKey() {
        return "EXPORT_CSV_ENCLOSURES";
    }

    @Override
    public String getEnclosureLeftConfigKey() {
        return "EXPORT_CSV_ENCL_LEFT";
    }

    @Override
    public String getEnclosureRightConfigKey() {
        return "EXPORT_CSV_ENCL_RIGHT";
    }

    @Override
    public String getEnclosureRightDoubleConfigKey() {
        return "EXPORT_CSV_ENCL_RIGHT_DOUBLE";
    }

    @Override
    public boolean isLineTerminatorSupported() {
        return true;
    }

    @Override
    public String getLineTerminatorConfigKey() {
        return "EXPORT_CSV_REC_TERM";
    }
}
