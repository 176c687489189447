package oracle.dbtools.data.formattors;

import java.util.Locale;

import oracle.dbtools.data.model.Column;
import oracle.dbtools.db.DBUtil;

/**
 * The column definition common to the formattors: name, type (formatType), DEFAULT, NOT NULL.
 */
abstract class TypeFormattor implements ITypeFormattor {

	protected Locale _l;
	private boolean _addDoubleQuote;

	public void setLocale(Locale locale) {
		_l = locale;
	}

	public void isAddDoubleQuote(boolean value) {
		_addDoubleQuote = value;
	}

	public String formatColumn(Column c) {
		StringBuilder sb = new StringBuilder(_addDoubleQuote ? DBUtil.addDoubleQuote(c.getName()) : c.getName());
		sb.append(' ').append(formatType(c));
		if (c.getDefault() != null && c.getDefault().trim().length() > 0) {
			sb.append(" DEFAULT ").append(c.getDefault().trim());
		}
		if (!c.isNullable()) {
			sb.append(" NOT NULL");
		}
		return sb.toString();
	}

	/** @return the column's type with its size, e.g. NUMBER(10,2) */
	abstract String formatType(Column c);
}
