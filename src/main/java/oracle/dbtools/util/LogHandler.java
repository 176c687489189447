package oracle.dbtools.util;

import java.io.PrintStream;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

/**
 * A log handler that prints formatted log records to a stream (the console by default).
 */
public class LogHandler extends Handler {

	private PrintStream _out;

	public LogHandler() {
		_out = System.err;
		setFormatter(new SimpleFormatter());
	}

	@Override
	public void publish(LogRecord record) {
		if (_out != null && isLoggable(record)) {
			_out.print(getFormatter().format(record));
		}
	}

	@Override
	public void flush() {
		if (_out != null) {
			_out.flush();
		}
	}

	@Override
	public void close() {
		flush();
		_out = null;
	}
}
