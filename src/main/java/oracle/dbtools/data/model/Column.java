package oracle.dbtools.data.model;

/**
 * A table column, and the file field it is loaded from.
 */
public class Column {

	private String _name;
	private String _sourceColumnName;
	private int _sourceColID;
	private String _type;
	private int _precision;
	private int _scale;
	private String _default;
	private String _format;
	private String _comment;
	private boolean _nullable = true;
	private boolean _editable = true;

	public Column() {
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public String getSourceColumnName() {
		return _sourceColumnName;
	}

	public void setSourceColumnName(String name) {
		_sourceColumnName = name;
	}

	public int getSourceColID() {
		return _sourceColID;
	}

	public void setSourceColID(int id) {
		_sourceColID = id;
	}

	/** @return the Oracle type name, e.g. VARCHAR2, NUMBER, DATE */
	public String getType() {
		return _type;
	}

	public void setType(String type) {
		_type = type;
	}

	/** @return the length of a character type or the precision of a number; 0 if unspecified */
	public int getPrecision() {
		return _precision;
	}

	public void setPrecision(int precision) {
		_precision = precision;
	}

	public int getScale() {
		return _scale;
	}

	public void setScale(int scale) {
		_scale = scale;
	}

	public String getDefault() {
		return _default;
	}

	public void setDefault(String value) {
		_default = value;
	}

	/** @return the date or number mask of the data */
	public String getFormat() {
		return _format;
	}

	public void setFormat(String format) {
		_format = format;
	}

	public String getComment() {
		return _comment;
	}

	public void setComment(String comment) {
		_comment = comment;
	}

	public boolean isNullable() {
		return _nullable;
	}

	public void setNullable(boolean nullable) {
		_nullable = nullable;
	}

	public boolean isEditable() {
		return _editable;
	}

	public void setEditable(boolean editable) {
		_editable = editable;
	}
}
