/*
 * Turns each row into one INSERT statement. start builds the shared "Insert into table (columns)
 * values (" prefix once and writes a SET DEFINE OFF line. Each row then copies that prefix into a
 * fresh buffer, appends one SQL literal per column, and endRow closes and writes it. With commits
 * on, endRow adds a commit every _commitRows rows, and end adds a last one unless the final row
 * just had one.
 */
package oracle.dbtools.raptor.format;

import java.io.IOException;
import java.sql.Timestamp;

import oracle.dbtools.db.DBUtil;

/**
 * INSERT statements, one a row, with an optional COMMIT every n rows and at the end.
 */
public class InsertFormatter extends ResultsFormatter {

    private static final String COMMIT = "commit;";

    private String _insertInto;
    private StringBuilder _values;

    public InsertFormatter() {
        super("INSERT", "Insert Statements", "sql");
    }

    @Override
    public void start() throws IOException {
        StringBuilder cols = new StringBuilder();
        try {
            int n = _provider != null ? _provider.getColumnCount() : 0;
            for (int i = 0; i < n; i++) {
                cols.append(i > 0 ? "," : "").append(DBUtil.addDoubleQuote(_provider.getColumnName(i)));
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        _insertInto = "Insert into " + _tableName + " (" + cols + ") values (";
        write("-- INSERTING into " + _tableName + _lineTerminator);
        write("SET DEFINE OFF;" + _lineTerminator);
    }

    @Override
    public void startRow() throws IOException {
        _values = new StringBuilder(_insertInto);
    }

    @Override
    public void printColumn(Object col, int viewIndex, int modelIndex) throws IOException {
        if (viewIndex > 0) {
            _values.append(",");
        }
        _values.append(getLiteral(col));
    }

    @Override
    public void endRow() throws IOException {
        write(_values.append(");").append(_lineTerminator).toString());
        // print counts _rowsWritten only after endRow returns, so the current row is number
        // _rowsWritten + 1; with _commitRows 100, commits follow rows 100, 200 and so on.
        if (_isCommit && _commitRows > 0 && (_rowsWritten + 1) % _commitRows == 0) {
            write(COMMIT + _lineTerminator);
        }
    }

    @Override
    public void end() throws IOException {
        // With 250 rows and _commitRows 100, 250 % 100 is 50, so a final commit is added; with 200
        // rows the commit after row 200 is enough. A _commitRows of zero or less means a single
        // commit at the end.
        if (_isCommit && (_commitRows <= 0 || _rowsWritten % _commitRows != 0)) {
            write(COMMIT + _lineTerminator);
        }
        flush();
    }

    /**
     * @return the SQL literal of a value
     */
    private String getLiteral(Object value) {
        String text = getText(value);
        if (text == null) {
            return "NULL";
        } else if (value instanceof Number) {
            return text;
        } else if (value instanceof Timestamp) {
            // Without fractional seconds to_date is enough; with nanos the text carries a
            // fraction, which needs to_timestamp and the FF mask.
            return ((Timestamp) value).getNanos() == 0 ? "to_date('" + text + "','YYYY-MM-DD HH24:MI:SS')"
                    : "to_timestamp('" + text + "','YYYY-MM-DD HH24:MI:SS.FF')";
        } else if (value instanceof java.sql.Date) {
            return "to_date('" + text + "','YYYY-MM-DD')";
        } else if (value instanceof byte[]) {
            return "hextoraw('" + text + "')";
        }
        // Any other value is quoted with its inner quotes doubled, so it's becomes 'it''s'.
        return "'" + text.replace("'", "''") + "'";
    }

    @Override
    public boolean allowsLobs() {
        return false;
    }

    @Override
    public boolean isLineTerminatorSupported() {
        return true;
    }

    @Override
    public String getLineTerminatorConfigKey() {
        return "EXPORT_INS_REC_TERM";
    }

    @Override
    public boolean isCommitSupported() {
        return true;
    }

    @Override
    public String getCommitConfigKey() {
        return "COMMIT";
    }

    @Override
    public String getCommitRowsConfigKey() {
        return "COMMIT_ROWS";
    }

    @Override
    public boolean isTableNameSupported() {
        return true;
    }
}
