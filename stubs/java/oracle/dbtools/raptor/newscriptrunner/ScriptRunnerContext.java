// Stand-in for the SQL command line host (SQLcl): the session state (output, settings, DEFINE variables).
package oracle.dbtools.raptor.newscriptrunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ScriptRunnerContext {

	/** The substitution variables the shell keeps for itself */
	public enum SqlplusVariable {
		_PWD
	}

	private static final String OUTPUT_ENCODING = "UTF-8";

	private final Map<String, Object> _properties = new HashMap<String, Object>();
	private final Map<String, String> _map = new HashMap<String, String>();
	private OutputStream _out = System.out;
	private Connection _conn;

	public ScriptRunnerContext() {
		_map.put(SqlplusVariable._PWD.toString(), System.getProperty("user.dir"));
	}

	/** @return the charset the shell writes its output in */
	public static String getOutputEncoding() {
		return OUTPUT_ENCODING;
	}

	/** Write the text as it is to the output */
	public void write(String s) {
		try {
			_out.write(s.getBytes(OUTPUT_ENCODING));
			_out.flush();
		} catch (IOException e) {
			Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getLocalizedMessage());
		}
	}

	public OutputStream getOutputStream() {
		return _out;
	}

	public String getEncoding() {
		return OUTPUT_ENCODING;
	}

	public Object getProperty(String key) {
		return _properties.get(key);
	}

	public void putProperty(String key, Object value) {
		_properties.put(key, value);
	}

	/** @return the substitution (DEFINE) variables */
	public Map<String, String> getMap() {
		return _map;
	}

	/** @return the path resolved against the current directory (_PWD) */
	public String prependCD(String path) {
		File f = new File(path);
		if (f.isAbsolute()) {
			return path;
		}
		return new File(_map.get(SqlplusVariable._PWD.toString()), path).getPath();
	}

	/** @return the SET TIMING flag: the shell has no SET TIMING, so it is off */
	public boolean getTiming() {
		return false;
	}

	public Connection getCurrentConnection() {
		return _conn;
	}

	public void setCurrentConnection(Connection conn) {
		_conn = conn;
	}
}
