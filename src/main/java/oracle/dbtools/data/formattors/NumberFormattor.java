package oracle.dbtools.data.formattors;

import java.sql.Connection;

import oracle.dbtools.data.model.Column;

/**
 * Formattor of the numeric types: NUMBER(p,s), INTEGER, FLOAT(p).
 */
public class NumberFormattor extends TypeFormattor {

	private boolean _scaleImported;
	private Connection _conn;

	/** @return whether the decimals of the data are kept even for a column without scale */
	public boolean isScaleImported() {
		return _scaleImported;
	}

	/** @return the connection whose NLS settings apply to the values, or null */
	public Connection getConnection() {
		return _conn;
	}

	@Override
	String formatType(Column c) {
		String type = c.getType().toUpperCase();
		int p = c.getPrecision();
		int s = c.getScale();
		if (type.equals("NUMBER")) {
			// Example: p 10, s 2 gives NUMBER(10,2); p 0, s 2 gives NUMBER(*,2); p 10, s 0 gives
			// NUMBER(10); neither gives NUMBER. A scale of 0 or less is left out.
			return s > 0 ? "NUMBER(" + (p > 0 ? p : "*") + "," + s + ")" : p > 0 ? "NUMBER(" + p + ")" : type;
		}
		if (type.equals("FLOAT") && p > 0) {
			return "FLOAT(" + p + ")";
		}
		return type;
	}

	public String formatData(Object data, Column c) {
		// Null or blank gives the word NULL, anything else the trimmed text: " 1,5 " gives "1,5".
		return data == null || data.toString().trim().length() == 0 ? "NULL" : data.toString().trim();
	}

	/** @return the value to bind for the column, null for a null or blank value */
	public Object formatDataForJava(Object data, Column c) throws Exception {
		// Null here, not the text NULL, so a bind sets SQL null.
		return data == null || data.toString().trim().length() == 0 ? null : formatData(data, c);
	}
}
