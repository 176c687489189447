package oracle.dbtools.data.formattors;

import oracle.dbtools.data.model.Column;

/**
 * Formattor of the types whose values are written as text: VARCHAR2(n), CHAR(n),
 * their N variants, and types without a size (DATE, TIMESTAMP..., CLOB).
 */
public class CharFormattor extends TypeFormattor {

	/** The size of a VARCHAR2 column whose length is unknown. */
	private static final int DEFAULT_VARCHAR_SIZE = 4000;

	@Override
	String formatType(Column c) {
		String type = c.getType().toUpperCase();
		int p = c.getPrecision();
		if (type.endsWith("VARCHAR2")) {
			return type + "(" + (p > 0 ? p : DEFAULT_VARCHAR_SIZE) + ")";
		}
		if (type.endsWith("CHAR") && p > 0) {
			return type + "(" + p + ")";
		}
		return type;
	}

	public String formatData(Object data, Column c) {
		return data == null ? "NULL" : "'" + data.toString().replace("'", "''") + "'";
	}
}
