package oracle.dbtools.data.readservice;

/**
 * How a delimited file is read (LOAD) or written (UNLOAD): delimiter, enclosures, header,
 * encoding and record terminator. Built by {@link Builder}, which SET LOADFORMAT keeps.
 */
public class ReadParmsDelimitedAPI {

	private final String _delimiter;
	private final String _enclosureLeft;
	private final String _enclosureRight;
	private final boolean _isEnclosureRightDouble;
	private final String _encoding;
	private final boolean _isHeader;
	private final int _skipRows;
	private final String _terminator;

	private ReadParmsDelimitedAPI(Builder b) {
		_delimiter = b._delimiter;
		_enclosureLeft = b._enclosureLeft;
		_enclosureRight = b._enclosureRight;
		_isEnclosureRightDouble = b._isEnclosureRightDouble;
		_encoding = b._encoding;
		_isHeader = b._isHeader;
		_skipRows = b._skipRows;
		_terminator = b._terminator;
	}

	public String getDelimiter() {
		return _delimiter;
	}

	public String getEnclosureLeft() {
		return _enclosureLeft;
	}

	public String getEnclosureRight() {
		return _enclosureRight;
	}

	/**
	 * @return true when a doubled right enclosure inside a value stands for one
	 */
	public boolean isEnclosureRightDouble() {
		return _isEnclosureRightDouble;
	}

	public String getEncoding() {
		return _encoding;
	}

	/**
	 * @return true when the first record holds the column names
	 */
	public boolean isHeader() {
		return _isHeader;
	}

	/**
	 * @return records skipped before the header or the data
	 */
	public int getSkipRows() {
		return _skipRows;
	}

	/**
	 * @return the record terminator, or null for the standard one
	 */
	public String getTerminator() {
		return _terminator;
	}

	public static class Builder {

		private String _delimiter = ",";
		private String _enclosureLeft = "\"";
		private String _enclosureRight = "\"";
		private boolean _isEnclosureRightDouble;
		private String _encoding = "UTF-8";
		private boolean _isHeader = true;
		private int _skipRows = 0;
		private String _terminator;

		public Builder enclosureRightDouble(boolean value) {
			_isEnclosureRightDouble = value;
			return this;
		}

		public Builder delimiter(String value) {
			_delimiter = value;
			return this;
		}

		public Builder enclosures(String left, String right) {
			_enclosureLeft = left;
			_enclosureRight = right;
			return this;
		}

		public Builder encoding(String value) {
			_encoding = value;
			return this;
		}

		public Builder header(boolean value) {
			_isHeader = value;
			return this;
		}

		public Builder skipRows(int value) {
			_skipRows = value;
			return this;
		}

		public Builder terminator(String value) {
			_terminator = value;
			return this;
		}

		/**
		 * @return the parameters as they are set now
		 */
		public ReadParmsDelimitedAPI build() {
			return new ReadParmsDelimitedAPI(this);
		}
	}
}
