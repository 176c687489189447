/*
 * Holds the query state for one extract object: SQL text in raw, final, LOB and no-LOB forms, bind
 * values as a list or a map, the column names excluded from each of the two variants, a ResultSet
 * reference and a set of boolean flags. Apart from the constructor, the excluded-column setters
 * and getExcludedColumns, every member simply stores or returns its field. The excluded-column
 * setters turn suggested items into name lists, and getExcludedColumns joins one of those lists
 * into a comma-separated string.
 */
package oracle.dbtools.extract.models;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.insight.BasicSuggestedItem;

public class ExtractObjectSqlModel {

	private ExtractObject _extractObject;
	private boolean _isDataPrepared;
	private boolean _isExtractOwnedRS;
	private boolean _isLobsEmptySelect;
	private boolean _isNoLobsEmptySelect;
	private boolean _isLobsExcludedColumns;
	private boolean _isNoLobsExcludedColumns;
	/**
	 * Only these two flags start with explicit values, vertical off and SQL extendable on; the
	 * rest start false.
	 */
	private boolean _isVertical = false;
	private boolean _isSqlExtendable = true;
	private String _columns;
	private List<?> _bindList;
	private Map<String, ?> _bindMap;
	private String _rawSql;
	private String _sql;
	private String _sqlLobs;
	private String _sqlNoLobs;
	private List<String> _excludedLobs;
	private List<String> _excludedNoLobs;
    /**
     * Holds only the reference it is given; this class never reads, advances or closes the
     * ResultSet.
     */
    private ResultSet _clonedRS;

	public ExtractObjectSqlModel(ExtractObject extractObject) {
		_extractObject = extractObject;
	}

	public ExtractObject getExtractObject() {
		return _extractObject;
	}

	public boolean isDataPrepared() {
		return _isDataPrepared;
	}

	public void isDataPrepared(boolean isDataPrepared) {
		_isDataPrepared = isDataPrepared;
	}

	public boolean isExtractOwnedRS() {
		return _isExtractOwnedRS;
	}
	
	public void isExtractOwnedRS(boolean value) {
		_isExtractOwnedRS = value;
	}
	
	public boolean isLobsEmptySelect() {
		return _isLobsEmptySelect;
	}

	public void isLobsEmptySelect(boolean isLobsEmptySelect) {
		_isLobsEmptySelect = isLobsEmptySelect;
	}

	public boolean isNoLobsEmptySelect() {
		return _isNoLobsEmptySelect;
	}

	public void isNoLobsEmptySelect(boolean isNoLobsEmptySelect) {
		_isNoLobsEmptySelect = isNoLobsEmptySelect;
	}

	public boolean isLobsExcludedColumns() {
		return _isLobsExcludedColumns;
	}

	public void isLobsExcludedColumns(boolean isLobsExcludedColumns) {
		_isLobsExcludedColumns = isLobsExcludedColumns;
	}

	public boolean isNoLobsExcludedColumns() {
		return _isNoLobsExcludedColumns;
	}

	public void isNoLobsExcludedColumns(boolean isNoLobsExcludedColumns) {
		_isNoLobsExcludedColumns = isNoLobsExcludedColumns;
	}

	public boolean isVertical() {
		return _isVertical;
	}
	
	public void isVertical(boolean isVertical) {
		_isVertical = isVertical;
	}

	public boolean isSqlExtendable() {
		return _isSqlExtendable;
	}
	
	public void isSqlExtendable(boolean isSqlExtendable) {
		_isSqlExtendable = isSqlExtendable;
	}
	
	public String getColumns() {
		return _columns;
	}

	public void setColumns(String columns) {
		_columns = columns;
	}

	public List<?> getBindList() {
		return _bindList;
	}

	public void setBindList(List<?> bindList) {
		_bindList = bindList;
	}

	public Map<String, ?> getBindMap() {
		return _bindMap;
	}
	
	public void setBindMap(Map<String, ?> bindMap) {
		_bindMap = bindMap;
	}

	public String getRawSql() {
		return _rawSql;
	}

	public void setRawSql(String rawSql) {
		_rawSql = rawSql;
	}

	public String getSql() {
		return _sql;
	}

	public void setSql(String sql) {
		_sql = sql;
	}

	public String getSqlLobs() {
		return _sqlLobs;
	}

	public void setSqlLobs(String sqlLobs) {
		_sqlLobs = sqlLobs;
	}

	public String getSqlNoLobs() {
		return _sqlNoLobs;
	}

	public void setSqlNoLobs(String sqlNoLobs) {
		_sqlNoLobs = sqlNoLobs;
	}

	public ResultSet getClonedRS() {
		return _clonedRS;
	}

	public void setClonedRS(ResultSet rs) {
		_clonedRS = rs;
	}
	
	public List<String> getExcludedLobs() {
		return _excludedLobs;
	}
	
	/**
	 * Replaces any earlier list with the names of the given items, in the set's iteration order;
	 * an empty set leaves an empty list, and the LOB and no-LOB lists are kept apart.
	 */
	public void setExcludedLobs(Set<BasicSuggestedItem> excludedColumns) {
		_excludedLobs = new ArrayList<String>();
		for (BasicSuggestedItem si : excludedColumns) {
			_excludedLobs.add(si.getName());
		}
	}

	public List<String> getExcludedNoLobs() {
		return _excludedNoLobs;
	}
	
	public void setExcludedNoLobs(Set<BasicSuggestedItem> excludedColumns) {
		_excludedNoLobs = new ArrayList<String>();
		for (BasicSuggestedItem si : excludedColumns) {
			_excludedNoLobs.add(si.getName());
		}
	}
	
	/**
	 * Needs the matching setter called first, since the chosen list is iterated directly and
	 * starts null. Names are joined by commas with no spaces or quoting: excluded names A and B
	 * give A,B, and an empty list gives an empty string.
	 */
	public String getExcludedColumns(boolean isLobs) {
		StringBuffer xCols = new StringBuffer();
		String sep = "";
		for (String col : isLobs ? _excludedLobs : _excludedNoLobs) {
			// sep is empty for the first name and a comma afterwards, so the result has no leading
			// or trailing comma.
			xCols.append(sep+col);
			sep = ",";
		}
		return xCols.toString();
	}
}
