/*
 * Holds one data-file field: its name, length and format mask, the column it maps to, and three
 * flags.
 */
package oracle.dbtools.data.model;

/**
 * A field of a data file, and the column it loads into (null if none).
 */
public class LoadField {

	private String _name;
	private int _length;
	private String _format;
	/**
	 * Null when the field loads into no column.
	 */
	private Column _column;
	private boolean _load;
	private boolean _compatible;
	private boolean _checked;

	public LoadField() {
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public int getLength() {
		return _length;
	}

	public void setLength(int length) {
		_length = length;
	}

	public void setFormat(String format) {
		_format = format;
	}

	public Column getColumn() {
		return _column;
	}

	public void setColumn(Column column) {
		_column = column;
	}

	/**
	 * These is-prefixed methods set a flag and return nothing.
	 */
	public void isLoad(boolean value) {
		_load = value;
	}

	public void isCompatible(boolean value) {
		_compatible = value;
	}

	public void isChecked(boolean value) {
		_checked = value;
	}
}
