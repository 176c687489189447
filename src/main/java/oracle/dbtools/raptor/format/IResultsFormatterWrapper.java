package oracle.dbtools.raptor.format;

/**
 * The rows a formatter writes. Columns are numbered from 0 in view order.
 */
public interface IResultsFormatterWrapper {

    int getColumnCount() throws Exception;

    String getColumnName(int column) throws Exception;

    /**
     * Moves to the next row.
     * @return false when there is none
     */
    boolean next() throws Exception;

    Object getValue(int column) throws Exception;

    /**
     * @return the number of rows delivered so far
     */
    long getRowNum();

    void close() throws Exception;
}
