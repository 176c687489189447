package oracle.dbtools.data.formattors;

import java.util.Locale;

import oracle.dbtools.data.model.Column;

/**
 * Formats the columns of one kind of data type: their definition in a CREATE TABLE,
 * and their values as SQL literals or as values to bind.
 */
public interface ITypeFormattor {

	public void setLocale(Locale locale);

	/** @param value whether column names are double-quoted (the names of an existing table) */
	public void isAddDoubleQuote(boolean value);

	/** @return the column's definition, e.g. <code>NAME VARCHAR2(20) DEFAULT 'x' NOT NULL</code> */
	public String formatColumn(Column c);

	/** @return the value as a SQL literal, "NULL" for null */
	public String formatData(Object data, Column c);
}
