/*
 * Holds the state and the row loop shared by every data format. The export sets, through the
 * setters, the target (a writer, or a zip handler that takes precedence), the row provider, the
 * options and the names. startExport resets the per-export state; print then drives the subclass
 * hooks start, startRow, printColumn for each column, endRow and end; finishExport closes and
 * drops the provider. write routes text to the zip entry or the writer, and getText and isText
 * give all formats one text form per value. Every option getter defaults to unsupported or an
 * empty key until a subclass overrides it.
 */
package oracle.dbtools.raptor.format;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.dbtools.util.ZipOutputHandler;

/**
 * Base of the data formatters. The export hands it a row source, a target (a writer
 * or a zip entry) and the format options; {@link #print()} writes the rows through the
 * hooks {@link #start()}, {@link #startRow()}, {@link #printColumn(Object, int, int)},
 * {@link #endRow()} and {@link #end()}.
 */
public abstract class ResultsFormatter implements IResultFormatter, IExportFormatOptions {

    /** Rows between two checks for a cancelled task */
    private static final int CHECK_EVERY_N_ROWS = 100;

    private String _type;
    private String _ext;

    protected Writer _out;
    protected OutputStream _outputStream;
    protected ZipOutputHandler _zipper;

    protected IResultsFormatterWrapper _provider;
    protected IRaptorTaskProgressUpdater _updater;
    protected BasicDBObject _dbObject;
    protected String _tableName;
    protected String _fileName;
    protected String _dataName;
    protected String _queryName;
    protected boolean _isQuerySaved;
    protected String _encode;

    protected boolean _isHeader;
    protected String _delimiter = ",";
    protected boolean _isEnclosed;
    protected String _enclosureLeft = "";
    protected String _enclosureRight = "";
    protected boolean _isEnclosureRightDouble;
    /**
     * Starts as the platform line separator; setLineTerminator returns to it when given null or an
     * empty string.
     */
    protected String _lineTerminator = FormatRegistry.getLineTerminator();
    protected String _lineTerminatorString;
    protected boolean _isSeparateDataFile;
    protected boolean _isDeployCloud;
    protected boolean _isCommit;
    protected int _commitRows;

    /**
     * print increments this after each endRow, so inside endRow it counts only the rows finished
     * before the current one; InsertFormatter relies on that for its commit spacing.
     */
    protected long _rowsWritten;
    /**
     * Names of extra files written next to the data, such as LoaderFormatter's control file;
     * startExport replaces it with a new list.
     */
    private ArrayList<String> _addToControllingFile = new ArrayList<String>();

    public ResultsFormatter(String type, String description, String ext) {
        _type = type;
        _ext = ext;
    }

    /*
     * Hooks
     */
    public abstract void start() throws IOException;

    public abstract void startRow() throws IOException;

    public abstract void printColumn(Object col, int viewIndex, int modelIndex) throws IOException;

    public abstract void endRow() throws IOException;

    public abstract void end() throws IOException;

    /**
     * Writes all rows of the data provider.
     * @return 0 when all rows were written, 2 when the task was cancelled
     */
    public int print() throws Exception {
        // start runs even with no provider, so a format still writes its header or preamble, and
        // end still runs, for an empty export.
        start();
        if (_provider != null) {
            // The column count is read once; each row prints columns 0 to cols - 1 and passes the
            // same index as both view and model index.
            int cols = _provider.getColumnCount();
            while (_provider.next()) {
                // Cancellation is checked only when the provider's row count is a multiple of 100,
                // for example at rows 100 and 200; with no updater the loop never stops early.
                if (_updater != null && _provider.getRowNum() % CHECK_EVERY_N_ROWS == 0) {
                    try {
                        _updater.checkCanProceed();
                    } catch (ExecutionException e) {
                        end();
                        return 2;
                    }
                }
                startRow();
                for (int i = 0; i < cols; i++) {
                    printColumn(_provider.getValue(i), i, i);
                }
                endRow();
                _rowsWritten++;
            }
        }
        end();
        return 0;
    }

    public void doPrint(IRaptorTaskProgressUpdater updater) throws Exception {
        // The updater is kept in the field because print reads it for the cancellation checks.
        _updater = updater;
        print();
    }

    /*
     * Lifecycle
     */
    public void startExport() {
        // Resets the row count and the file list so one formatter can serve successive exports.
        _rowsWritten = 0;
        _addToControllingFile = new ArrayList<String>();
    }

    public void finishExport() {
        try {
            close();
        } catch (Exception e) {
            // the provider is released either way
        }
        // With the provider cleared, a later print writes only what start and end produce.
        _provider = null;
        _updater = null;
    }

    public void close() throws Exception {
        if (_provider != null) {
            _provider.close();
        }
    }

    /*
     * Output
     */
    public void write(String s) throws IOException {
        // A zip handler takes precedence, so the text goes into its current entry; otherwise _out
        // must have been set.
        if (_zipper != null) {
            _zipper.writeEntryText(s);
        } else {
            _out.write(s);
        }
    }

    protected void flush() throws IOException {
        // Only the writer is flushed here; text written to a zip entry is left to the zip handler.
        if (_zipper == null && _out != null) {
            _out.flush();
        }
    }

    public boolean isStreamHandler() {
        return false;
    }

    public void closeStream() throws IOException {
        // The raw stream is separate from the writer and zip paths that write uses, so closing it
        // does not end those.
        if (_outputStream != null) {
            _outputStream.flush();
            _outputStream.close();
        }
    }

    public void flushStream() throws IOException {
        if (_outputStream != null) {
            _outputStream.flush();
        }
    }

    /**
     * Text of a column value: numbers plain, dates in ISO order (the form the readers and
     * TO_DATE/TO_TIMESTAMP masks of the formats take), binary as hex.
     * @return null for NULL
     */
    protected String getText(Object value) {
        if (value == null) {
            return null;
        } else if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        } else if (value instanceof Timestamp) {
            Timestamp ts = (Timestamp) value;
            // The pattern stops at seconds and uses the JVM default time zone, since a new
            // SimpleDateFormat is made on each call.
            String text = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(ts);
            if (ts.getNanos() != 0) {
                // %09d pads the nanos to nine digits before the trailing zeros are stripped, so
                // 5000000 gives 005000000 and then .005. Zero nanos were skipped above, so the
                // fraction is never empty.
                String nanos = String.format("%09d", ts.getNanos()).replaceAll("0+$", "");
                text = text + "." + nanos;
            }
            return text;
        } else if (value instanceof TemporalAccessor) {
            // java.time values print with a T between date and time, which is replaced by a space
            // to match the Timestamp form.
            return value.toString().replace('T', ' ');
        } else if (value instanceof byte[]) {
            StringBuilder sb = new StringBuilder();
            for (byte b : (byte[]) value) {
                // Each byte becomes two upper case hex digits, with a negative byte shown as its
                // unsigned value, so the bytes 10 and -1 give 0AFF.
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        }
        return value.toString();
    }

    /**
     * @return true for values written as text (enclosed or quoted), false for numbers and dates
     */
    protected boolean isText(Object value) {
        // java.sql.Date and Timestamp are java.util.Date subclasses, so they count as not text;
        // strings, byte arrays and any other type are text.
        return !(value instanceof Number || value instanceof java.util.Date || value instanceof TemporalAccessor
                || value instanceof Boolean);
    }

    /**
     * @return the enclosure as written between the single quotes of a control file: a quote doubled
     */
    protected String handleSpecialEnclosure(String enclosure) {
        // A null enclosure gives an empty string, and a single quote becomes two, so ' is written
        // as ''.
        return enclosure == null ? "" : enclosure.replace("'", "''");
    }

    /*
     * Settings
     */
    public void isHeader(boolean value) {
        _isHeader = value;
    }

    public void setDelimiter(String value) {
        _delimiter = value;
    }

    public void setEnclosures(boolean enclosed, String left, String right, boolean rightDouble) {
        // Stored as given; CSVFormatter.enclose uses the enclosures only when enclosed is true and
        // at least one of them is non-empty.
        _isEnclosed = enclosed;
        _enclosureLeft = left;
        _enclosureRight = right;
        _isEnclosureRightDouble = rightDouble;
    }

    public void setLineTerminator(String value) {
        _lineTerminator = (value != null && !value.isEmpty()) ? value : FormatRegistry.getLineTerminator();
    }

    public void setLineTerminatorString(String value) {
        _lineTerminatorString = value;
    }

    public void isSeparateDataFile(boolean value) {
        _isSeparateDataFile = value;
    }

    public void setEncode(String value) {
        _encode = value;
    }

    public String getEncode() {
        // With no encoding set, the JVM default charset name is used; LoaderFormatter also takes
        // this value for its control file.
        return _encode != null ? _encode : Charset.defaultCharset().name();
    }

    public void isDeployCloud(boolean value) {
        _isDeployCloud = value;
    }

    public void setDataName(String value) {
        _dataName = value;
    }

    public void isQuerySaved(boolean value) {
        _isQuerySaved = value;
    }

    public void setQueryName(String value) {
        _queryName = value;
    }

    public void isCommit(boolean value) {
        _isCommit = value;
    }

    public void setCommitRows(int value) {
        _commitRows = value;
    }

    public void setOutWriter(Writer out) {
        _out = out;
    }

    public void setOutputStream(OutputStream out) {
        _outputStream = out;
    }

    public void setZipper(ZipOutputHandler zipper) {
        _zipper = zipper;
    }

    public void setDataProvider(IResultsFormatterWrapper provider) {
        _provider = provider;
    }

    public IResultsFormatterWrapper getResultsFormatterWrapper() {
        return _provider;
    }

    public void setDbObject(BasicDBObject dbo) {
        _dbObject = dbo;
    }

    public void setTableName(String value) {
        _tableName = value;
    }

    public void setFileName(String value) {
        _fileName = value;
    }

    public String getFileName() {
        return _fileName;
    }

    public ArrayList<String> getAddToControllingFile() {
        return _addToControllingFile;
    }

    public void addToControllingFile(String fileName) {
        _addToControllingFile.add(fileName);
    }

    /**
     * @return 0 when the options are valid, 1 when not (see getValidationMessage), 2 when cancelled
     */
    public int validateOptions() {
        // The base always reports valid options, with the empty message below.
        return 0;
    }

    public String getValidationMessage() {
        return "";
    }

    /*
     * IResultFormatter
     */
    @Override
    public String getType() {
        return _type;
    }

    @Override
    public String getExt() {
        return _ext;
    }

    @Override
    public boolean isTextEditorReadable() {
        return true;
    }

    @Override
    public boolean isStandardEncodings() {
        return true;
    }

    @Override
    public String[] getEncodings() {
        // Lists every charset the JVM supports, in name order, since availableCharsets returns a
        // sorted map.
        return Charset.availableCharsets().keySet().toArray(new String[0]);
    }

    @Override
    public boolean allowsLobs() {
        return true;
    }

    /*
     * IFormatOptions: no option unless the format says so
     */
    @Override
    public boolean isHeaderOptionSupported() {
        return false;
    }

    @Override
    public String getHeaderConfigKey() {
        return "";
    }

    @Override
    public boolean isDelimiterSupported() {
        return false;
    }

    @Override
    public boolean isDelimiterConfigurable() {
        return false;
    }

    @Override
    public String getDefaultDelimiter() {
        return "";
    }

    @Override
    public String getDelimiterConfigKey() {
        return "";
    }

    @Override
    public boolean isEnclosuresSupported() {
        return false;
    }

    @Override
    public String getEnclosuresConfigKey() {
        return "";
    }

    @Override
    public String getEnclosureLeftConfigKey() {
        return "";
    }

    @Override
    public String getEnclosureRightConfigKey() {
        return "";
    }

    @Override
    public String getEnclosureRightDoubleConfigKey() {
        return "";
    }

    @Override
    public boolean isLineTerminatorSupported() {
        return false;
    }

    @Override
    public String getLineTerminatorConfigKey() {
        return "";
    }

    /*
     * IExportFormatOptions
     */
    @Override
    public boolean isSeparateDataFileSupported() {
        return false;
    }

    @Override
    public String getSeparateDataFileConfigKey() {
        return "";
    }

    @Override
    public boolean isCommitSupported() {
        return false;
    }

    @Override
    public String getCommitConfigKey() {
        return "";
    }

    @Override
    public String getCommitRowsConfigKey() {
        return "";
    }

    @Override
    public boolean isDataNameSupported() {
        return false;
    }

    @Override
    public String getDataNameConfigKey() {
        return "";
    }

    @Override
    public boolean isQuerySupported() {
        return false;
    }

    @Override
    public String getQueryConfigKey() {
        return "";
    }

    @Override
    public String getQueryNameConfigKey() {
        return "";
    }

    @Override
    public boolean isTableNameSupported() {
        return false;
    }
}
