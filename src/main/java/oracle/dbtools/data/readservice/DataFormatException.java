package oracle.dbtools.data.readservice;

/**
 * A record of a data file that does not split into fields as its format says.
 */
public class DataFormatException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int _offset;
	private final String _line;
	private final String[] _columns;

	/**
	 * @param message the error
	 * @param offset 1-based position of the error in line
	 * @param line the record read
	 * @param columns the fields split before the error
	 */
	public DataFormatException(String message, int offset, String line, String[] columns) {
		super(message);
		_offset = offset;
		_line = line;
		_columns = columns;
	}

	public String getLine() {
		return _line;
	}

	public String[] getColumns() {
		return _columns;
	}
}
