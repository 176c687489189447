package oracle.dbtools.data.loadservice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.ResolverStyle;
import java.time.temporal.ChronoField;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.data.formattors.CharFormattor;
import oracle.dbtools.data.formattors.ITypeFormattor;
import oracle.dbtools.data.model.Column;
import oracle.dbtools.data.model.GenericTable;
import oracle.dbtools.data.readservice.DataFormatException;
import oracle.dbtools.data.readservice.ReadParmsDelimitedAPI;
import oracle.dbtools.datatools.BaseDataFormat;
import oracle.dbtools.db.LockManager;
import oracle.dbtools.importer.ImportResources;
import oracle.dbtools.importer.core.DataType;
import oracle.dbtools.importer.core.ImportDataFormat;
import oracle.dbtools.importer.core.ImportKeys;
import oracle.dbtools.importer.core.ImportProperties;
import oracle.dbtools.importer.formattors.DataTypeFormatterRegistry;
import oracle.dbtools.importer.readers.DataReaderException;
import oracle.dbtools.importer.readers.DataReaderRegistry;
import oracle.dbtools.importer.readers.IDataReadable;
import oracle.dbtools.importer.writers.ImportGenModel;

/**
 * The core of LOAD: reads a delimited file through the importer's readers and inserts its rows into a table with
 * JDBC batches. scan() works out the table a file implies (and shows or creates it), load() inserts the rows,
 * finish() commits or rolls back and releases everything. All that is reported for the user goes to the output stream.
 */
public class LoadAPI {
	/**
	 * 4 MiB; a longer input is previewed as a fragment.
	 */
	private static final int SCAN_BYTES = 1 << 22; // file prefix read by a scan
	/**
	 * The widest value in bytes above which a text column becomes a CLOB.
	 */
	private static final int MAX_VARCHAR = 4000;
	private static final String CLOB = "CLOB";
	// masks tried on the data, in order: the importer's masks, and after the DATE ones DATE with time (as UNLOAD writes it)
	private static final String[][] MASKS = masks();

	private final Connection _conn;
	private final String _schema;
	private final String _table;
	private final InputStream _in;
	private final PrintWriter _out;
	private final LoadParmsAPI _loadParms;
	private final ReadParmsDelimitedAPI _readParms;
	private final Logger _logger;
	private final Locale _locale;
	private final ITypeFormattor _numFmt;

	private boolean _isScanned;
	private boolean _isCreated;
	private boolean _isLocked;
	private boolean _isStop;
	private Boolean _autoCommit;
	private Column[] _columns; // target columns; getSourceColID() is the 1-based field of the file
	private List<File> _tmpFiles = new ArrayList<File>();
	private IDataReadable _reader;
	private PreparedStatement _pstmt;
	private List<Object[]> _batch = new ArrayList<Object[]>(); // {row number, raw record, values}
	private long _rows;
	private long _errors;
	private long _lastCommitted;
	private int _batches;
	private ExitCode _exitCode = ExitCode.EXIT_SUCCESS;

	private LoadAPI(Builder b) {
		_conn = b._conn;
		_schema = b._schema;
		_table = b._table;
		_in = b._in;
		// Output uses the platform's default charset; every public method flushes it before
		// returning.
		_out = new PrintWriter(new OutputStreamWriter(b._out));
		_loadParms = b._loadParms;
		_readParms = b._readParms;
		_logger = b._logger != null ? b._logger : Logger.getLogger(LoadAPI.class.getName());
		_locale = _loadParms.getLocale() != null ? _loadParms.getLocale() : Locale.getDefault();
		_numFmt = DataTypeFormatterRegistry.getInstance().getFormattor(DataType.NUMBER.toString());
		_numFmt.setLocale(_locale);
	}

	public static class Builder {
		private Connection _conn;
		private String _schema;
		private String _table;
		private InputStream _in;
		private OutputStream _out;
		private LoadParmsAPI _loadParms;
		private ReadParmsDelimitedAPI _readParms;
		private Logger _logger;

		public Builder(Connection conn, String schema, String table, InputStream in, OutputStream out) {
			_conn = conn;
			_schema = schema;
			_table = table;
			_in = in;
			_out = out;
		}

		public Builder loadParms(LoadParmsAPI loadParms) {
			_loadParms = loadParms;
			return this;
		}

		public Builder readParms(ReadParmsDelimitedAPI readParms) {
			_readParms = readParms;
			return this;
		}

		public Builder logger(Logger logger) {
			_logger = logger;
			return this;
		}

		public LoadAPI build() {
			return new LoadAPI(this);
		}
	}

	/**
	 * For DDL option SHOW or CREATE, read the first rows of the input and work out the table they imply; show its DDL
	 * and, for CREATE, create it. An existing table is matched to the file by load().
	 */
	public ExitCode scan() throws IOException {
		try {
			LoadParmsAPI.DDL_OPTION opt = _loadParms.getDdlOption();
			// With no DDL option nothing is read and the Builder's stream is left untouched.
			if (opt == null || opt == LoadParmsAPI.DDL_OPTION.NONE) {
				return ExitCode.EXIT_SUCCESS;
			}
			_isScanned = true;
			File f = tmpFile();
			// Only the prefix is spooled; isFragment tells the reader the last record may be cut
			// short.
			boolean isFragment = spool(_in, f, SCAN_BYTES);
			List<Object[]> rows = preview(f, isFragment);
			_columns = newColumns(rows);
			if (_columns.length == 0) {
				return severe(LoadResources.getString("NO_DATA_TO_SCAN"));
			}
			String ddl = createTable(_columns);
			_out.println(ddl);
			_out.println();
			if (opt == LoadParmsAPI.DDL_OPTION.CREATE) {
				Statement stmt = _conn.createStatement();
				try {
					// The printed DDL may end with a semicolon; it is removed before execution.
					stmt.execute(ddl.trim().replaceAll(";$", ""));
				} finally {
					stmt.close();
				}
				// Marks the table as this load's, so finish() drops it after a severe error.
				_isCreated = true;
				_out.println(LoadResources.format("TABLE_CREATED", tableSql()));
			}
			return ExitCode.EXIT_SUCCESS;
		} catch (Exception e) {
			// Every exception is reported and becomes EXIT_SEVERE, which makes finish() roll back
			// and drop a created table.
			return severe(e);
		} finally {
			_out.flush();
		}
	}

	/** @return true when scan() read from the stream given to the Builder, which must then be opened again */
	public boolean checkScanned() {
		return _isScanned;
	}

	/**
	 * Insert every record of in, in batches, committing as the load parameters say, and report the result. Without
	 * columns from scan() (isScanned false: an existing table), the file is matched to the table's columns first.
	 * With process DDL_ONLY nothing is inserted.
	 */
	public ExitCode load(InputStream in, boolean isScanned) throws IOException {
		// DDL_ONLY returns the code scan() left, which may be severe.
		if (_loadParms.getProcess() == LoadParmsAPI.PROCESS.DDL_ONLY) {
			return _exitCode;
		}
		try {
			File f = tmpFile();
			spool(in, f, -1);
			// _columns is null only when scan() did not run, that is for an existing table.
			if (_columns == null) {
				mapColumns(preview(f, false));
			}
			_isLocked = LockManager.lock(_conn);
			// A failed lock leaves _isLocked false, so finish() does not unlock.
			if (!_isLocked) {
				return severe(LoadResources.getString("CONNECTION_IN_USE"));
			}
			// The original auto-commit is saved for finish() to restore; a non-null value also
			// tells finish() a transaction may need rolling back.
			_autoCommit = _conn.getAutoCommit();
			_conn.setAutoCommit(false);
			_pstmt = _conn.prepareStatement(insertSql());
			_reader = reader(f, false);
			_reader.start();
			// Header and skipped rows are counted only on non-empty lines, since the empty check
			// comes before skip--. Example: skipRows 2 with a header skips the first 3 non-empty
			// lines.
			int skip = Math.max(0, _readParms.getSkipRows()) + (_readParms.isHeader() ? 1 : 0);
			int batchRows = Math.max(1, _loadParms.getBatchRows());
			while (!_isStop && _reader.hasMoreRows()) {
				String line = _reader.readCurrentLine();
				if (line == null || line.isEmpty() || skip-- > 0) {
					continue;
				}
				// _rows counts data lines, those in error included, and gives the row number
				// reported.
				_rows++;
				try {
					Object[] values = _reader.readline();
					bind(values);
					// The raw line and values are kept so a rejected row can be reported and bound
					// again.
					_batch.add(new Object[] { _rows, line, values });
				} catch (DataFormatException e) {
					// A record the reader cannot parse is counted and reported but not batched.
					error(_rows, e.getMessage(), e.getLine());
				}
				if (_batch.size() >= batchRows) {
					executeBatch();
				}
			}
			// Runs the last partial batch; the commit below covers rows past the last
			// batchesPerCommit boundary.
			executeBatch();
			if (_loadParms.isDoCommit()) {
				_conn.commit();
				_lastCommitted = _rows;
			}
			// Reaching the error limit gives EXIT_ERROR; any row in error gives EXIT_WARNING.
			_exitCode = _isStop ? ExitCode.EXIT_ERROR : _errors > 0 ? ExitCode.EXIT_WARNING : ExitCode.EXIT_SUCCESS;
		} catch (Exception e) {
			severe(e);
		}
		_out.println();
		_out.println(LoadResources.format("ROWS_PROCESSED", String.valueOf(_rows)));
		_out.println(LoadResources.format("ROWS_IN_ERROR", String.valueOf(_errors)));
		if (_loadParms.isDoCommit()) {
			_out.println(LoadResources.format("LAST_ROW_COMMITTED", String.valueOf(_lastCommitted)));
		}
		_out.println(LoadResources.format("STATUS", _exitCode.toStringTranslated()));
		_out.flush();
		return _exitCode;
	}

	/** Roll back after a fatal error (dropping a table this load created), release the connection, close and delete */
	public ExitCode finish() {
		try {
			// Rollback happens only if load() changed auto-commit; rows committed by earlier
			// batches stay.
			if (_exitCode == ExitCode.EXIT_SEVERE && _autoCommit != null) {
				_conn.rollback();
			}
			if (_exitCode == ExitCode.EXIT_SEVERE && _isCreated) {
				Statement stmt = _conn.createStatement();
				try {
					stmt.execute(model(_columns).getDropTableStatementForPrepare());
					_out.println(LoadResources.format("TABLE_DROPPED", tableSql()));
				} finally {
					stmt.close();
				}
			}
		} catch (Exception e) {
			_logger.log(Level.WARNING, e.getLocalizedMessage(), e);
			_out.println(e.getLocalizedMessage());
		}
		// A separate try, so a failed rollback or drop does not skip closing the statement and
		// restoring auto-commit.
		try {
			if (_pstmt != null) {
				_pstmt.close();
			}
			if (_autoCommit != null) {
				_conn.setAutoCommit(_autoCommit);
			}
		} catch (SQLException e) {
			_logger.log(Level.WARNING, e.getLocalizedMessage(), e);
		}
		if (_isLocked) {
			LockManager.unlock(_conn);
			_isLocked = false;
		}
		if (_reader != null) {
			_reader.closeFile();
		}
		for (File f : _tmpFiles) {
			f.delete();
		}
		_out.flush();
		return _exitCode;
	}

	// ---- reading

	private File tmpFile() throws IOException {
		File f = File.createTempFile("sqlcl_load", ".dat");
		f.deleteOnExit();
		_tmpFiles.add(f);
		return f;
	}

	/** Copy in to f, at most limit bytes (all when limit < 0); @return true when in holds more than was copied */
	private static boolean spool(InputStream in, File f, int limit) throws IOException {
		byte[] buf = new byte[65536];
		long total = 0;
		try (OutputStream os = new FileOutputStream(f)) {
			int n;
			// Each read asks for no more than the bytes left, so at most limit bytes are written;
			// SCAN_BYTES is 64 reads of 64 KiB. A read returning 0 also ends the copy.
			while ((limit < 0 || total < limit) && (n = in.read(buf, 0, limit < 0 ? buf.length : (int) Math.min(buf.length, limit - total))) > 0) {
				os.write(buf, 0, n);
				total += n;
			}
		}
		// One extra byte is read to tell an input of exactly limit bytes from a longer one. That
		// byte is consumed, so the stream cannot be reread, which is what checkScanned() reports.
		return limit >= 0 && total >= limit && in.read() != -1;
	}

	private IDataReadable reader(File f, boolean isFragment) throws IOException {
		boolean isHeader = _readParms.isHeader();
		int skip = Math.max(0, _readParms.getSkipRows());
		ImportDataFormat fmt = new ImportDataFormat(BaseDataFormat.IMPORT_WIZARD, BaseDataFormat.CSV);
		fmt.setDelimiter(_readParms.getDelimiter());
		fmt.setEnclosureLeft(_readParms.getEnclosureLeft());
		fmt.setEnclosureRight(_readParms.getEnclosureRight());
		fmt.isEnclosureRightDouble(_readParms.isEnclosureRightDouble());
		fmt.setEncoding(_readParms.getEncoding());
		fmt.isHeader(isHeader);
		fmt.setRecordTerminator(_readParms.getTerminator() != null ? _readParms.getTerminator() : ImportDataFormat.LINE_TERMINATOR);
		fmt.setSkipRows(skip);
		fmt.setUsePreviewLimit(true);
		// the reader counts the header in the preview limit when no rows are skipped
		fmt.setPreviewLimit(Math.max(1, _loadParms.getScanRows()) + (isHeader && skip == 0 ? 1 : 0));
		fmt.setUseMaxLength(false);
		fmt.setIsFileFragment(isFragment);
		IDataReadable r = DataReaderRegistry.getReaderUsingFormat(BaseDataFormat.CSV);
		r.setDataFormat(fmt); // before the file: opening it needs the encoding
		r.showPreviewMessages(false);
		try {
			r.setFileName(f.getPath());
		} catch (DataReaderException e) {
			throw new IOException(e.getMessage(), e);
		}
		return r;
	}

	/** @return the first rows of f, after a row of column names: the header's (made unique by the reader) or default ones */
	private List<Object[]> preview(File f, boolean isFragment) throws IOException {
		IDataReadable r = reader(f, isFragment);
		try {
			r.refreshPreview(true);
			List<Object[]> rows = new ArrayList<Object[]>(r.getPreviewRows());
			// Row 0 is always a row of names and data start at index 1; names() and infer() rely
			// on this.
			if (!_readParms.isHeader() || rows.isEmpty()) {
				rows.add(0, r.getDefaultColumnNames());
			} else {
				rows.set(0, r.getColumnNames());
			}
			return rows;
		} finally {
			r.closeFile();
		}
	}

	// ---- the table a file implies

	private Column[] newColumns(List<Object[]> rows) {
		String[] header = names(rows);
		boolean isClean = _loadParms.getCleanNames() == LoadParmsAPI.CLEAN_NAMES.TRANSFORM;
		Set<String> used = new HashSet<String>();
		Column[] cols = new Column[header.length];
		for (int i = 0; i < header.length; i++) {
			// Without TRANSFORM the header text is kept as a quoted identifier with inner quotes
			// doubled: a"b becomes "a""b".
			String name = isClean ? quote(cleanName(header[i], used)) : "\"" + header[i].replace("\"", "\"\"") + "\"";
			cols[i] = infer(rows, i);
			cols[i].setName(name);
			cols[i].setSourceColumnName(header[i]);
			cols[i].setSourceColID(i + 1);
			cols[i].setNullable(true);
		}
		return cols;
	}

	/** @return the header of the rows, widened with default names to the widest row */
	private static String[] names(List<Object[]> rows) {
		int n = 0;
		for (Object[] row : rows) {
			n = Math.max(n, row.length);
		}
		String[] names = new String[n];
		for (int i = 0; i < n; i++) {
			// A blank or missing header cell gets the default prefix and its 1-based position.
			Object h = i < rows.get(0).length ? rows.get(0)[i] : null;
			names[i] = h == null || h.toString().trim().isEmpty() ? ImportResources.getString("DEFAULT_COLUMN_PREFIX").toUpperCase() + (i + 1)
					: h.toString().trim();
		}
		return names;
	}

	/**
	 * CLEAN_NAMES TRANSFORM: an upper-case Oracle identifier of at most 128 characters, starting with a letter, of
	 * letters, digits, _, $ and #, not yet used. (Names are quoted in the SQL, so words the database reserves do no harm.)
	 */
	private static String cleanName(String name, Set<String> used) {
		// Example: "1st name" becomes 1ST_NAME and then X_1ST_NAME. charAt(0) needs a non-empty
		// name, which names() always gives.
		String n = name.toUpperCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}_$#]", "_");
		if (!Character.isLetter(n.charAt(0))) {
			n = "X_" + n;
		}
		n = n.length() > 128 ? n.substring(0, 128) : n;
		String base = n;
		// A name already used gets _2, _3 and so on; the base is cut to 120 characters so the
		// suffix still fits in 128. Example: NAME, NAME gives NAME, NAME_2.
		for (int k = 2; !used.add(n); k++) {
			n = (base.length() > 120 ? base.substring(0, 120) : base) + "_" + k;
		}
		return n;
	}

	/** The type the values of field i imply: NUMBER, a DATE or TIMESTAMP mask that fits them all, else VARCHAR2 or CLOB */
	private Column infer(List<Object[]> rows, int i) {
		Column c = new Column();
		List<String> values = new ArrayList<String>();
		int width = 1;
		for (Object[] row : rows.subList(1, rows.size())) {
			if (i < row.length && row[i] != null && !row[i].toString().isEmpty()) {
				values.add(row[i].toString().trim());
				// Width is in UTF-8 bytes of the untrimmed value, while the values tested are
				// trimmed.
				width = Math.max(width, row[i].toString().getBytes(StandardCharsets.UTF_8).length);
			}
		}
		int intDigits = 0;
		int scale = 0;
		// A field with no values is not a number; it ends up VARCHAR2(8), as roundUp(1) is 8.
		boolean isNumber = !values.isEmpty();
		for (String v : values) {
			BigDecimal d = number(v, c);
			if (d == null) {
				isNumber = false;
				break;
			}
			scale = Math.max(scale, d.scale());
			// Digits before the point, kept at least 0: 0.05 has precision 1 and scale 2.
			intDigits = Math.max(intDigits, d.precision() - d.scale());
		}
		if (isNumber) {
			c.setType(DataType.NUMBER.toString());
			// Example: values 123.45 and 7 give intDigits 3 and scale 2, so roundUp(3) is 8 and
			// the type NUMBER(10,2). Above 38 digits the column is plain NUMBER.
			int precision = roundUp(intDigits) + scale;
			c.setPrecision(precision > 38 ? 0 : precision);
			c.setScale(precision > 38 ? 0 : scale);
			return c;
		}
		// The first mask that parses every value wins, so the order of MASKS decides between DATE
		// and TIMESTAMP. A field with no values skips the masks.
		for (String[] mask : values.isEmpty() ? new String[0][] : MASKS) {
			DateTimeFormatter f = javaFormat(mask[1]);
			boolean isMatch = true;
			for (String v : values) {
				try {
					// STRICT resolving rejects an impossible day rather than adjusting it; any
					// parse error means the mask does not fit.
					f.parse(v);
				} catch (RuntimeException e) {
					isMatch = false;
					break;
				}
			}
			if (isMatch) {
				c.setType(mask[0]);
				c.setFormat(mask[1]);
				return c;
			}
		}
		c.setType(width > MAX_VARCHAR ? CLOB : DataType.VARCHAR2.toString());
		// Example: a widest value of 300 bytes gives VARCHAR2(1024), 2500 bytes gives
		// VARCHAR2(4000); over 4000 bytes the column is a CLOB.
		c.setPrecision(width > MAX_VARCHAR ? 0 : Math.min(MAX_VARCHAR, roundUp(width)));
		return c;
	}

	/** Room for values longer than the scanned ones: the power of two at or above twice n, at least 8 */
	private static int roundUp(int n) {
		// Example: n 3 gives 8, n 5 gives 16, n 9 gives 32; n below 1 counts as 1.
		return Math.max(8, Integer.highestOneBit(Math.max(1, n) * 4 - 1));
	}

	/** @return v read as a number in the load's locale, or null */
	private BigDecimal number(String v, Column c) {
		try {
			return new BigDecimal(_numFmt.formatData(v, c));
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static String[][] masks() {
		List<String[]> masks = new ArrayList<String[]>();
		for (DataType t : new DataType[] { DataType.DATE, DataType.TIMESTAMP, DataType.TIMESTAMPTZ }) {
			for (String m : t.getMasksAsArray()) {
				masks.add(new String[] { t.toString(), m });
			}
			if (t == DataType.DATE) {
				// DATE with time comes right after the importer's DATE masks, so it is tried
				// before any TIMESTAMP mask.
				masks.add(new String[] { t.toString(), "YYYY-MM-DD HH24:MI:SS" });
			}
		}
		return masks.toArray(new String[masks.size()][]);
	}

	/** A strict Java form of an Oracle date mask, for testing values against it */
	private static DateTimeFormatter javaFormat(String mask) {
		DateTimeFormatterBuilder b = new DateTimeFormatterBuilder().parseCaseInsensitive();
		// Longer tokens come first so RRRR and YYYY are not read as RR or YY. Years map to uuuu
		// because STRICT resolving of yyyy needs an era. Anything else is a literal: DD/MM/YYYY
		// HH24:MI:SS becomes dd/MM/uuuu HH:mm:ss.
		String[][] tokens = { { "RRRR", "uuuu" }, { "YYYY", "uuuu" }, { "HH24", "HH" }, { "TZH:TZM", "xxx" }, { "TZR", "VV" }, { "MON", "MMM" },
				{ "RR", "uu" }, { "YY", "uu" }, { "MM", "MM" }, { "DD", "dd" }, { "MI", "mm" }, { "SS", "ss" } };
		next: for (int i = 0; i < mask.length();) {
			if (mask.startsWith("FF", i)) {
				// FF takes 1 to 9 digits with no decimal point of its own; the '.' before FF in
				// the mask is a literal.
				b.appendFraction(ChronoField.NANO_OF_SECOND, 1, 9, false);
				i += 2;
				continue;
			}
			for (String[] t : tokens) {
				if (mask.startsWith(t[0], i)) {
					b.appendPattern(t[1]);
					i += t[0].length();
					continue next;
				}
			}
			b.appendLiteral(mask.charAt(i++));
		}
		// MON matches English month names, ignoring case.
		return b.toFormatter(Locale.ENGLISH).withResolverStyle(ResolverStyle.STRICT);
	}

	/** The CREATE TABLE for cols, from the importer's template */
	private String createTable(Column[] cols) {
		boolean isClob = false;
		for (Column c : cols) {
			isClob |= CLOB.equals(c.getType());
		}
		if (isClob) {
			// The CLOB formattor is registered only while the template runs and removed in
			// finally, even when generation fails.
			DataTypeFormatterRegistry.getInstance().registerFormattor(CLOB, CharFormattor.class, false, false, false);
		}
		try {
			return model(cols).getCreateTableStatement();
		} finally {
			if (isClob) {
				DataTypeFormatterRegistry.getInstance().unregisterFormattor(CLOB);
			}
		}
	}

	private ImportGenModel model(Column[] cols) {
		ImportProperties props = new ImportProperties();
		props.put(ImportKeys.TABLE_NAME, tableSql());
		props.put(ImportKeys.SELECTED_COLUMNS, cols);
		props.put(ImportKeys.LOCALE, _locale);
		props.put(ImportKeys.IS_EXISTING_TABLE, Boolean.FALSE);
		props.put(ImportKeys.IS_BATCH, Boolean.TRUE);
		return new ImportGenModel(props);
	}

	// ---- an existing table

	/** Match the fields of the file to the table's columns: by name with a header, else by position */
	private void mapColumns(List<Object[]> rows) throws Exception {
		GenericTable table = new GenericTable(_conn, _schema, _table, true);
		if (table.getTable() == null) {
			throw new SQLException(LoadResources.format("TABLE_NOT_FOUND", tableSql()));
		}
		Column[] tableCols = table.getColumns();
		String[] names = names(rows);
		Set<String> used = new HashSet<String>();
		List<Column> cols = new ArrayList<Column>();
		for (int i = 0; i < names.length; i++) {
			Column c = null;
			// By position field i goes to the i-th table column; fields past the last column are
			// skipped.
			if (!_readParms.isHeader()) {
				c = i < tableCols.length ? tableCols[i] : null;
			} else {
				// Cleaning with the used set gives a repeated header the same suffix as
				// newColumns(), so a second NAME can match NAME_2. The first table column equal
				// ignoring case, or equal to the cleaned name, is taken.
				String clean = cleanName(names[i], used);
				for (Column t : tableCols) {
					c = c == null && (t.getName().equalsIgnoreCase(names[i]) || t.getName().equals(clean)) ? t : c;
				}
			}
			// A field with no column, or with one already taken, is reported and left out.
			if (c == null || cols.contains(c)) {
				_out.println(LoadResources.format("COLUMN_SKIPPED", names[i]));
				continue;
			}
			// This sets the source field on the table's own Column objects.
			c.setSourceColID(i + 1);
			Column found = infer(rows, i);
			String type = c.getType().toUpperCase();
			boolean isDate = DataType.DATE.toString().equals(found.getType()) || found.getType().startsWith(DataType.TIMESTAMP.toString());
			// A mask is kept only when the data look like a DATE or TIMESTAMP and the column is a
			// TIMESTAMP or of the type found; otherwise the value is bound as it is.
			c.setFormat(isDate && (type.startsWith(DataType.TIMESTAMP.toString()) || type.equals(found.getType())) ? found.getFormat() : null);
			cols.add(c);
		}
		if (cols.isEmpty()) {
			throw new SQLException(LoadResources.format("NO_COLUMN_MATCHES", tableSql()));
		}
		_columns = cols.toArray(new Column[cols.size()]);
	}

	// ---- inserting

	private String insertSql() {
		StringBuilder names = new StringBuilder();
		StringBuilder binds = new StringBuilder();
		for (Column c : _columns) {
			String type = c.getType().toUpperCase();
			String bind = "?";
			if (c.getFormat() != null) {
				// Example: INSERT INTO "HR"."EMP" ("ID", "HIRED") VALUES (?, TO_DATE(?,
				// 'YYYY-MM-DD')). A type with TIME ZONE takes TO_TIMESTAMP_TZ, another TIMESTAMP
				// takes TO_TIMESTAMP.
				String fn = type.contains("TIME ZONE") ? "TO_TIMESTAMP_TZ" : type.startsWith(DataType.TIMESTAMP.toString()) ? "TO_TIMESTAMP" : "TO_DATE";
				bind = fn + "(?, '" + c.getFormat() + "')";
			}
			names.append(names.length() > 0 ? ", " : "").append(quote(c.getName()));
			binds.append(binds.length() > 0 ? ", " : "").append(bind);
		}
		return "INSERT INTO " + tableSql() + " (" + names + ") VALUES (" + binds + ")";
	}

	private void bind(Object[] values) throws SQLException {
		for (int i = 0; i < _columns.length; i++) {
			Column c = _columns[i];
			int field = c.getSourceColID() - 1;
			// A field missing from a short record is bound as NULL.
			String v = field < values.length && values[field] != null ? values[field].toString() : "";
			boolean isNumber = c.getFormat() == null && isNumeric(c.getType());
			if (v.isEmpty()) {
				_pstmt.setNull(i + 1, isNumber ? Types.NUMERIC : Types.VARCHAR);
			} else if (isNumber && number(v.trim(), c) != null) {
				_pstmt.setBigDecimal(i + 1, number(v.trim(), c));
			} else {
				_pstmt.setString(i + 1, v);
			}
		}
		_pstmt.addBatch();
	}

	private static boolean isNumeric(String type) {
		String t = type.toUpperCase();
		return t.startsWith("NUMBER") || t.equals("INTEGER") || t.equals("FLOAT") || t.startsWith("DECIMAL") || t.startsWith("NUMERIC")
				|| t.equals("SMALLINT") || t.startsWith("BINARY_");
	}

	/** Run the pending batch; report each row the database rejects; commit every batchesPerCommit batches */
	private void executeBatch() throws SQLException {
		while (!_batch.isEmpty()) {
			// The pending list is swapped out before executing, so rows rerun after a failure
			// collect in a fresh list and the loop goes round again for them.
			List<Object[]> batch = _batch;
			_batch = new ArrayList<Object[]>();
			try {
				_pstmt.executeBatch();
			} catch (BatchUpdateException e) {
				int[] counts = e.getUpdateCounts();
				SQLException next = e.getNextException();
				// A driver may return fewer counts than rows when it stops at the first failure;
				// the row at index counts.length is then the one that failed. Each failed row
				// takes the next chained exception for its message, falling back to e.
				for (int i = 0; i < batch.size() && i <= counts.length; i++) {
					if (i == counts.length || counts[i] == Statement.EXECUTE_FAILED) {
						error((Long) batch.get(i)[0], (next != null ? next : e).getMessage(), (String) batch.get(i)[1]);
						next = next != null ? next.getNextException() : null;
					}
				}
				// a driver that stops at the first failure leaves the rows after it: run them again, unless the load stops
				for (Object[] row : counts.length < batch.size() && !_isStop ? batch.subList(counts.length + 1, batch.size()) : new ArrayList<Object[]>()) {
					// Each rerun row is bound again from its kept values; its row number and raw
					// line stay the same for reporting.
					bind((Object[]) row[2]);
					_batch.add(row);
				}
			}
			// _batches counts executions, reruns included, so a failure can bring the next commit
			// forward.
			_batches++;
		}
		int perCommit = Math.max(1, _loadParms.getBatchesPerCommit());
		// Example: batchRows 50 and batchesPerCommit 10 commit about every 500 rows.
		// _lastCommitted takes the row count, rows in error included.
		if (_loadParms.isDoCommit() && _batches >= perCommit) {
			_conn.commit();
			_lastCommitted = _rows;
			_batches = 0;
		}
	}

	private void error(long row, String msg, String line) {
		_errors++;
		// Only the first line of the message is shown, with the raw record indented below it.
		_out.println(LoadResources.format("ROW_IN_ERROR", String.valueOf(row), msg == null ? "" : msg.split("\n")[0]));
		_out.println("  " + line);
		int limit = _loadParms.getErrors();
		// A negative limit never stops the load. Past the limit no new rows are read; rows already
		// batched still run, except those left after a driver stopped at a failure.
		if (limit >= 0 && _errors > limit && !_isStop) {
			_isStop = true;
			_out.println(LoadResources.format("LOAD_STOPPED", String.valueOf(limit)));
		}
	}

	private ExitCode severe(Object problem) {
		String msg = problem instanceof Throwable ? ((Throwable) problem).getLocalizedMessage() : problem.toString();
		_logger.log(Level.SEVERE, msg);
		_out.println(msg);
		_exitCode = ExitCode.EXIT_SEVERE;
		_exitCode.setMessage(msg);
		return _exitCode;
	}

	// ---- names

	private String tableSql() {
		// Without a schema the table name stands alone: "EMP" rather than "HR"."EMP".
		return (_schema != null && !_schema.isEmpty() ? quote(_schema) + "." : "") + quote(_table);
	}

	private static String quote(String name) {
		// A name that already starts with a quote is used as it is; others are wrapped without
		// escaping.
		return name.startsWith("\"") ? name : "\"" + name + "\"";
	}
}
