/*
 * Constants naming the keys under which extract list properties such as report options, diff
 * results and spatial copy settings are stored.
 */
package oracle.dbtools.extract.models;

public class ExtractListPropertyKeys {
	public static final String KEY_REPORT_OPTIONS = "REPORT_OPTIONS";
	public static final String KEY_DIFF_DDL = "DIFF_DDL";
	public static final String KEY_DIFF_IS_CHANGED = "DIFF_IS_CHANGED";
	public static final String KEY_SPATIAL_IS_SOURCE_CONN_OWNER = "KEY_SPATIAL_IS_SOURCE_CONN_OWNER";
	public static final String KEY_SPATIAL_SOURCE_SCHEMA = "KEY_SPATIAL_SOURCE_SCHEMA";
	public static final String KEY_SPATIAL_SOURCE_TABLE = "KEY_SPATIAL_SOURCE_TABLE";
	public static final String KEY_SPATIAL_DEST_SCHEMA = "KEY_SPATIAL_DEST_SCHEMA";
	public static final String KEY_SPATIAL_DEST_TABLE = "KEY_SPATIAL_DEST_TABLE";
	public static final String KEY_SPATIAL_IS_DEST_CONN_OWNER = "KEY_SPATIAL_IS_DEST_CONN_OWNER";
	/**
	 * From here the string values drop the KEY_ prefix that the spatial keys above keep, so
	 * lookups must use the constants rather than their names.
	 */
	public static final String KEY_SPATIAL_DEST_DELETE = "SPATIAL_DEST_DELETE";
	public static final String KEY_SPATIAL_DEST_INSERT = "SPATIAL_DEST_INSERT";
	public static final String KEY_SPATIAL_SOURCE_SCHEMA_WHERE = "SPATIAL_SOURCE_SCHEMA_WHERE";
}
