package oracle.dbtools.raptor.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URI;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import oracle.dbtools.util.Logger;

/**
 * The operation log of a tool (export, import, deploy): lines written to a file or to a stream.
 */
public class ToolLogger {

	private static final String EOL = System.getProperty("line.separator");

	private Writer _writer;
	private boolean _ownsWriter = true;
	private File _file;
	private String _encoding;
	/**
	 * Fixed when the logger is made; it names the temporary file and is returned by getStartTime.
	 */
	private final String _startTime = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

	/**
	 * Logs to a new temporary file, read back later through getLogName().
	 */
	public ToolLogger(String encoding) {
		_encoding = encoding;
		try {
			_file = File.createTempFile("log_" + _startTime + "_", ".log");
			// The temporary file is removed when the JVM exits.
			_file.deleteOnExit();
			_writer = newWriter(new FileOutputStream(_file), encoding);
		} catch (IOException e) {
			// On failure _writer stays null, so every log call does nothing.
			Logger.warn(getClass(), e);
		}
	}

	/**
	 * Logs to a stream owned by the caller (the console): it is flushed, never closed.
	 */
	public ToolLogger(OutputStream out) {
		// Uses the platform's default encoding. Not owned, so finished() only flushes it.
		_writer = new OutputStreamWriter(out);
		_ownsWriter = false;
	}

	public ToolLogger(OutputStreamWriter writer) throws IOException {
		_writer = writer;
	}

	public ToolLogger(FileOutputStream out) throws IOException {
		_writer = new OutputStreamWriter(out);
	}

	public ToolLogger(File file) throws IOException {
		this(file, null);
	}

	public ToolLogger(File file, String encoding) throws IOException {
		_file = file;
		_encoding = encoding;
		_writer = newWriter(new FileOutputStream(file), encoding);
	}

	/**
	 * For a subclass that names its file (getFileName()) and opens it by setWriter(); only the encoding is kept here.
	 */
	public ToolLogger(String name, String encoding, String extension, String dir) throws IOException {
		// _writer stays null until setWriter, so lines logged before then are dropped.
		_encoding = encoding;
	}

	private static Writer newWriter(OutputStream out, String encoding) throws IOException {
		try {
			return encoding == null ? new OutputStreamWriter(out) : new OutputStreamWriter(out, encoding);
		} catch (IOException e) {
			// An unsupported encoding is an IOException. The stream is closed so the file opened
			// for it is not left open.
			out.close();
			throw e;
		}
	}

	/**
	 * @return the path of the log file opened by setWriter(): the current one here; subclasses choose their own
	 */
	public String getFileName() {
		return getLogName();
	}

	/**
	 * Opens the log on the file named by getFileName().
	 */
	protected void setWriter() throws IOException {
		// Closes the current writer first. The file is opened without append, so an existing file
		// starts empty.
		finished();
		_file = new File(getFileName());
		_writer = newWriter(new FileOutputStream(_file), _encoding);
		_ownsWriter = true;
	}

	/**
	 * @return the start time, in a form usable in file names (yyyyMMdd_HHmmss)
	 */
	public String getStartTime() {
		return _startTime;
	}

	public File getFile() {
		return _file;
	}

	/**
	 * @return the path of the log file, or null when logging to a stream
	 */
	public String getLogName() {
		return _file == null ? null : _file.getPath();
	}

	public synchronized void log(String msg) {
		if (_writer == null) {
			return;
		}
		try {
			// A null message writes an empty line. Every line is flushed so the file stays
			// current.
			_writer.write((msg == null ? "" : msg) + EOL);
			_writer.flush();
		} catch (IOException e) {
			// Write failures are only warned about; logging never throws.
			Logger.warn(getClass(), e);
		}
	}

	public void logError(String msg) {
		log(ToolLoggerResources.format(ToolLoggerResources.ERROR, msg));
	}

	public void logException(Throwable t) {
		logError(t.getMessage() != null ? t.getMessage() : t.toString());
	}

	/**
	 * Logs a link to an output or bad file: its path for a local file, else the URL.
	 */
	public void logHref(URL url) {
		if (url != null) {
			log("file".equals(url.getProtocol()) ? new File(URI.create(url.toString())).getPath() : url.toString());
		}
	}

	public void logToolStart(String toolName) {
		log(ToolLoggerResources.format(ToolLoggerResources.TOOL_START, toolName, now()));
	}

	public void logToolEnd() {
		log(ToolLoggerResources.format(ToolLoggerResources.TOOL_END, now()));
	}

	public void logElapsedTime(long start) {
		log(ToolLoggerResources.format(ToolLoggerResources.TIMINGELAPSED, getElapsedTime(start)));
	}

	public void logElapsedTotalTime(long start) {
		log(ToolLoggerResources.format(ToolLoggerResources.TIMINGELAPSEDTOTAL, getElapsedTime(start)));
	}

	private static String now() {
		return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(new Date());
	}

	/**
	 * @return the time since start (milliseconds) as HH:MM:SS.mmm
	 */
	public static String getElapsedTime(long start) {
		long ms = Math.max(0, System.currentTimeMillis() - start);
		// Negative times show as zero. Hours do not wrap: 3,723,004 ms gives 01:02:03.004, and 100
		// hours shows as 100.
		return String.format("%02d:%02d:%02d.%03d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000);
	}

	public synchronized void flushLog() {
		try {
			if (_writer != null) {
				_writer.flush();
			}
		} catch (IOException e) {
			Logger.warn(getClass(), e);
		}
	}

	/**
	 * Flushes and closes the log (a stream owned by the caller is only flushed). May be called more than once.
	 */
	public synchronized void finished() {
		flushLog();
		try {
			if (_writer != null && _ownsWriter) {
				_writer.close();
			}
		} catch (IOException e) {
			Logger.warn(getClass(), e);
		}
		// After this, log calls do nothing and a second call is harmless.
		_writer = null;
	}

	/**
	 * Deletes the log file if nothing was written to it.
	 */
	public void deleteEmptyFile() {
		// Only an empty file is deleted.
		if (_file != null && _file.exists() && _file.length() == 0) {
			_file.delete();
		}
	}
}
