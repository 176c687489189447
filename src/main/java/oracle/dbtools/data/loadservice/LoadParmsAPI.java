package oracle.dbtools.data.loadservice;

import java.util.Locale;

/**
 * How LOAD inserts the rows: method, commit, batches, error limit, name cleaning and
 * what to do with the table's DDL. Built by {@link Builder}, which a session keeps and
 * builds again for each LOAD.
 */
public class LoadParmsAPI {

	public enum SERVICE_METHOD {
		/** JDBC batch inserts */
		JDBC_BATCH
	}

	public enum CLEAN_NAMES {
		/** header names turned into valid Oracle identifiers (without it: used as they are) */
		TRANSFORM
	}

	public enum PROCESS {
		/** load the rows (after the DDL option) */
		LOAD,
		/** only the DDL option */
		DDL_ONLY
	}

	public enum DDL_OPTION {
		/** the table exists */
		NONE,
		/** show the CREATE TABLE the data implies */
		SHOW,
		/** create the table the data implies */
		CREATE
	}

	private final Locale _locale;
	private final CLEAN_NAMES _cleanNames;
	private final boolean _isDoCommit;
	private final PROCESS _process;
	private final DDL_OPTION _ddlOption;
	private final int _batchRows;
	private final int _batchesPerCommit;
	private final int _errors;
	private final int _scanRows;

	/**
	 * Copies every value, so later calls on the builder do not change parameters already built.
	 */
	private LoadParmsAPI(Builder b) {
		_locale = b._locale;
		_cleanNames = b._cleanNames;
		_isDoCommit = b._isDoCommit;
		_process = b._process;
		_ddlOption = b._ddlOption;
		_batchRows = b._batchRows;
		_batchesPerCommit = b._batchesPerCommit;
		_errors = b._errors;
		_scanRows = b._scanRows;
	}

	/**
	 * @return the locale of the data (number and date texts), or null for the session's
	 */
	public Locale getLocale() {
		return _locale;
	}

	public CLEAN_NAMES getCleanNames() {
		return _cleanNames;
	}

	public boolean isDoCommit() {
		return _isDoCommit;
	}

	public PROCESS getProcess() {
		return _process;
	}

	public DDL_OPTION getDdlOption() {
		return _ddlOption;
	}

	/**
	 * @return rows a batch insert
	 */
	public int getBatchRows() {
		return _batchRows;
	}

	/**
	 * @return batches between commits
	 */
	public int getBatchesPerCommit() {
		return _batchesPerCommit;
	}

	/**
	 * @return rows in error before the load stops; -1 for no limit
	 */
	public int getErrors() {
		return _errors;
	}

	/**
	 * @return rows scanned to work out the column types of a new table
	 */
	public int getScanRows() {
		return _scanRows;
	}

	public static class Builder {

		private SERVICE_METHOD _method;
		private Locale _locale;
		/**
		 * Null by default: header names are used as they are.
		 */
		private CLEAN_NAMES _cleanNames;
		/**
		 * Defaults: 1000 rows a batch and a commit every 10 batches, so a commit every 10,000
		 * rows; the load stops after 50 rows in error; 100 rows are scanned for column types.
		 */
		private boolean _isDoCommit = true;
		private PROCESS _process = PROCESS.LOAD;
		private DDL_OPTION _ddlOption = DDL_OPTION.NONE;
		private int _batchRows = 1000;
		private int _batchesPerCommit = 10;
		private int _errors = 50;
		private int _scanRows = 100;

		public Builder(SERVICE_METHOD method) {
			_method = method;
		}

		public Builder locale(Locale locale) {
			_locale = locale;
			return this;
		}

		public Builder cleanNames(CLEAN_NAMES cleanNames) {
			_cleanNames = cleanNames;
			return this;
		}

		public Builder doCommit(boolean doCommit) {
			_isDoCommit = doCommit;
			return this;
		}

		public Builder process(PROCESS process) {
			_process = process;
			return this;
		}

		public Builder ddlOption(DDL_OPTION ddlOption) {
			_ddlOption = ddlOption;
			return this;
		}

		public Builder batchRows(int batchRows) {
			_batchRows = batchRows;
			return this;
		}

		public Builder batchesPerCommit(int batchesPerCommit) {
			_batchesPerCommit = batchesPerCommit;
			return this;
		}

		/** @param errors rows in error before the load stops; -1 for no limit */
		public Builder errors(int errors) {
			// Stored as given; no range is checked here.
			_errors = errors;
			return this;
		}

		public Builder scanRows(int scanRows) {
			_scanRows = scanRows;
			return this;
		}

		/**
		 * @return the parameters as they are set now
		 */
		public LoadParmsAPI build() {
			// May be called again after further settings; each call takes the values set at that
			// moment.
			return new LoadParmsAPI(this);
		}
	}
}
