package oracle.dbtools.extract;

import com.fasterxml.jackson.jr.ob.JSON;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DeployJson {
	
    
    public static final String TRUE = "true";
    public static final String FALSE = "false";
	private static final String BRACKET_OPEN = "{";
	private static final String BRACKET_CLOSE = "}";
	private static final String COLON = ":";
	private static final String COMMA = ",";
	private static final String NL = "\n";
	private static final String QD = "\"";
	private static final String TAB = "\t";
	StringBuilder _ctl;
	String _separator = "";
	Map<String,Object> _ctlMap;
	
	/**
	 * Starts the json object
	 */
	public void start(){
		_ctl = new StringBuilder();
		_separator = "";
		_ctl.append(BRACKET_OPEN);		
	}
	
	/**
	 * Adds a string value
	 */
	public void addString(String name, String value){
		// Name and value go in unescaped, so callers must escape quotes and backslashes first.
		_ctl.append(_separator+NL+TAB+QD+name+QD+COLON+QD+value+QD);
		// Each entry after the first is preceded by a comma, and start() resets this.
		_separator = COMMA;
	}
	
	/**
	 * Adds an object value
	 */
	public void addObject(String name, String value){
		// The value is written as is and must already be JSON text.
		_ctl.append(_separator+NL+TAB+QD+name+QD+COLON+value);
		_separator = COMMA;
	}
	
	/**
	 * Ends the json object adding the closing brackets
	 */
	public String end(){
		return _ctl.append(NL+BRACKET_CLOSE).toString();
	}
	
	/*
	 * Methods to load and interpret a json ctl.
	 */
	 

    /**
    * Load and converts a json controller
    */
	public Map<String, Object> loadDeployCtl(String fileName) throws Exception {
        byte[] mapData = Files.readAllBytes(Paths.get(fileName));

        _ctlMap = new HashMap<String, Object>();
        _ctlMap = JSON.std.mapFrom(mapData);
        return _ctlMap;
	}
	
    public String getString(String key) {
        return getString(key, "");
    }

    /**
    * Gets a string as a value for the given key, returning a default
    * value if it can't find the key/value.
    */
    public String getString(String key, String defaultValue) {
        String value = null;

        value = (String)_ctlMap.get(key);

        return value != null ? value : defaultValue;
    }
    /**
    * Gets JSON Object as String
    */
    public String getJsonObjectAsString(String key) throws Exception{
        start();
        String val = JSON.std.asString(_ctlMap.get(key));
        Map<String,Object> value = JSON.std.mapFrom(val);
        Set<String> keys = value.keySet();
        for(String k:keys){
            // Every member of the nested object must be a string, or this cast fails.
            String v = (String)value.get(k);
            // Backslashes are doubled before quotes are escaped, because the reverse order would
            // also double the backslash added for each quote. For a"b the result is a\"b.
            v = v.replace("\\", "\\\\");
            v = v.replaceAll("\"","\\\\\"");
            addString(k, v);
        }
        end();
        return _ctl.toString();
    }

}
