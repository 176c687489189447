package oracle.dbtools.extract.models;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import oracle.dbtools.extract.ExtractResources;
import oracle.dbtools.util.Logger;

public class ExtractScript {
    /**
     * These six codes are tied to the TYPE_ strings, XML_IDS, getName and getType. Adding a code
     * means updating all four, or it falls through to the empty-string branches.
     */
    public static final int EXEC_BEFORE_CREATE = 110;
    public static final int EXEC_AFTER_CREATE = 111;
    public static final int EXEC_BEFORE_LOAD = 112;
    public static final int EXEC_AFTER_LOAD = 113;
    public static final int EXEC_INITIAL = 114;
    public static final int EXEC_FINAL = 115;
    
    public static final String TYPE_BEFORE_CREATE = "BEFORE_CREATE"; //$NON-NLS-1$
    public static final String TYPE_AFTER_CREATE = "AFTER_CREATE"; //$NON-NLS-1$
    public static final String TYPE_BEFORE_LOAD = "BEFORE_LOAD"; //$NON-NLS-1$
    public static final String TYPE_AFTER_LOAD = "AFTER_LOAD"; //$NON-NLS-1$
    public static final String TYPE_INITIAL = "INITIAL"; //$NON-NLS-1$
    public static final String TYPE_FINAL = "FINAL"; //$NON-NLS-1$
    
    /**
     * Maps each type string written as <execWhen> back to its EXEC_ code. It is the inverse of
     * getType.
     */
    private static final HashMap<String, Integer> XML_IDS = new HashMap<String, Integer>(4);

	public enum xmlIds {
		xmlIdPreCreate, xmlIdPostCreate, xmlIdPreLoad, xmlIdPostLoad
	}
	
    static {
        XML_IDS.put(TYPE_BEFORE_CREATE, EXEC_BEFORE_CREATE);
        XML_IDS.put(TYPE_AFTER_CREATE, EXEC_AFTER_CREATE);
        XML_IDS.put(TYPE_BEFORE_LOAD, EXEC_BEFORE_LOAD);
        XML_IDS.put(TYPE_AFTER_LOAD, EXEC_AFTER_LOAD);
        XML_IDS.put(TYPE_INITIAL, EXEC_INITIAL);
        XML_IDS.put(TYPE_FINAL, EXEC_FINAL);
    }

    /**
     * These names are looked up once, when the class is initialized, and stay fixed after that.
     */
    public static final String BEFORE_CREATE_NAME = ExtractResources.getString("BEFORE_CREATE_SCRIPT"); //$NON-NLS-1$
    public static final String AFTER_CREATE_NAME = ExtractResources.getString("AFTER_CREATE_SCRIPT"); //$NON-NLS-1$
    public static final String BEFORE_LOAD_NAME = ExtractResources.getString("BEFORE_LOAD_SCRIPT"); //$NON-NLS-1$
    public static final String AFTER_LOAD_NAME = ExtractResources.getString("AFTER_LOAD_SCRIPT"); //$NON-NLS-1$
    public static final String INITIAL_NAME = ExtractResources.getString("INITIAL_SCRIPT"); //$NON-NLS-1$
    public static final String FINAL_NAME = ExtractResources.getString("FINAL_SCRIPT"); //$NON-NLS-1$

    private int _executeWhen = EXEC_BEFORE_CREATE;
    private String _path;
    private String _encoding;
    private boolean _isSelectedFile = false;

    /**
     * Create a new Script with the specified path, encoding and executeWhen
     * @param path
     * @param encoding
     * @param executeWhen
     * @param isSelectedFile
     *            whether it's a selected file or predefined one.
     */
    public ExtractScript(String path, String encoding, int executeWhen, boolean isSelectedFile) {
        // No check is made that executeWhen is one of the EXEC_ codes.
        _path = path;
        _encoding = encoding;
        _executeWhen = executeWhen;
        _isSelectedFile = isSelectedFile;
    }

    /**
     * Set the "execute when" property
     *
     * @see ExtractScript#EXEC_BEFORE_CREATE
     * @see ExtractScript#EXEC_AFTER_CREATE
     * @see ExtractScript#EXEC_BEFORE_LOAD
     * @see ExtractScript#EXEC_AFTER_LOAD
     */
    public void setExecuteWhen(int executeWhen) {
        _executeWhen = executeWhen;
    }

    /**
     * Get the "execute when" property
     *
     * @see ExtractScript#EXEC_BEFORE_CREATE
     * @see ExtractScript#EXEC_AFTER_CREATE
     * @see ExtractScript#EXEC_BEFORE_LOAD
     * @see ExtractScript#EXEC_AFTER_LOAD
     * @return int
     */
    public int getExecuteWhen() {
        return _executeWhen;
    }

    /**
     * set whether it is a selected script or not.
     * @see ExtractScript#isSelectedFile
     * @param isSelectedFile
     */
    public void isSelectedFile(boolean isSelectedFile) {
        this._isSelectedFile = isSelectedFile;
    }

    /**
     * Determine whether it is a predefined script or a selected script.
     * @return boolean
     */
    public boolean isSelectedFile() {
        return _isSelectedFile ;
    }

    /**
     * Get's the custom file, encoding pair's filename
     *
     * @return String
     */
    public String getPath() {
        return _path;
    }

    public void setPath(String value){
    	_path = value;
    }
    public URL getUrl(){
    	URL retval = null;
    	try {
			// File.toURI makes a relative path absolute against the working directory. A null
			// _path throws here rather than being caught.
			retval = new File(_path).toURI().toURL();
		} catch (MalformedURLException e) {
			// On failure this only logs a warning, so callers get null.
			Logger.warn(this.getClass(), e);
		}
    	return retval;
    }
    /**
     * Get's the custom file's defined encoding
     *
     * @return String
     */
    public String getEncoding() {
        return _encoding;
    }
    
    public void setEncoding(String value){
    	_encoding = value;
    }

    /**
     * Create an independent duplicate of this object
     *
     * @return ExtractScript
     */
    @Override
    public ExtractScript clone() {
        // Builds a new instance instead of calling super.clone, so the class does not need
        // Cloneable. The strings are shared, which is harmless because they are immutable.
        return new ExtractScript(_path, _encoding, _executeWhen, _isSelectedFile);
    }

    /**
     * Returns idx tab characters; for example, getIndent(2) returns "\t\t". A negative idx throws
     * NegativeArraySizeException.
     */
    public String getIndent(int idx) {
        char[] indent = new char[idx];
        for (int i = 0; i < idx; i++) {
            indent[i] = '\t';
        }
        return new String(indent);
    }
    
    public String toXML(int indent) {
        return toXML(new StringBuffer(), indent).toString();
    }
    
    /**
     * Appends to the caller's buffer and returns that same buffer for chaining. Child elements are
     * indented one tab deeper than <script>.
     */
    public StringBuffer toXML(StringBuffer sb, int indent) {
    	sb.append(getIndent(indent) + "<script"); //$NON-NLS-1$
        sb.append(">\n"); //$NON-NLS-1$
        // An unknown _executeWhen writes an empty type, which getExecuteWhen(String) cannot map
        // back.
        sb.append(getIndent(indent+1) + "<execWhen><![CDATA[" + getType()+ "]]></execWhen>\n"); //$NON-NLS-1$ //$NON-NLS-2$
        // String concatenation turns a null URL or null encoding into the literal text "null".
        sb.append(getIndent(indent+1) + "<fileurl><![CDATA[" + this.getUrl() + "]]></fileurl>\n"); //$NON-NLS-1$ //$NON-NLS-2$
        sb.append(getIndent(indent+1) + "<encoding><![CDATA[" + this._encoding + "]]></encoding>\n"); //$NON-NLS-1$ //$NON-NLS-2$
        if (this.isSelectedFile()) {
            sb.append(getIndent(indent+1) + "<includefile><![CDATA[" + "true" + "]]></includefile>\n"); //$NON-NLS-1$ //$NON-NLS-2$            
        } else {
            sb.append(getIndent(indent+1) + "<includefile><![CDATA[" + "false" + "]]></includefile>\n"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    	sb.append(getIndent(indent) + "</script>\n"); //$NON-NLS-1$
    	return sb;
    }

    /**
     * Get the name of this script based on the executeWhen value
     */
    public String getName() {
        // Unknown codes yield an empty name rather than an exception.
        switch (this._executeWhen) {
            case EXEC_BEFORE_CREATE :
                return BEFORE_CREATE_NAME;
            case EXEC_AFTER_CREATE :
                return AFTER_CREATE_NAME;
            case EXEC_BEFORE_LOAD :
                return BEFORE_LOAD_NAME;
            case EXEC_AFTER_LOAD :
                return AFTER_LOAD_NAME;
            case EXEC_INITIAL :
                return INITIAL_NAME;
            case EXEC_FINAL :
                return FINAL_NAME;
        }
        return "";
    }

    /**
     * Get the type of this script based on the executeWhen value
     */
    public String getType() {
        switch (this._executeWhen) {
            case EXEC_BEFORE_CREATE :
                return TYPE_BEFORE_CREATE;
            case EXEC_AFTER_CREATE :
                return TYPE_AFTER_CREATE;
            case EXEC_BEFORE_LOAD :
                return TYPE_BEFORE_LOAD;
            case EXEC_AFTER_LOAD :
                return TYPE_AFTER_LOAD;
            case EXEC_INITIAL :
                return TYPE_INITIAL;
            case EXEC_FINAL :
                return TYPE_FINAL;
        }
        return "";
    }
    
    /**
     * Any id that is not one of the six TYPE_ strings, including null, gets null from the map.
     * Unboxing that null to int throws NullPointerException.
     */
    public static int getExecuteWhen(String id) {
        return XML_IDS.get(id);
    }
    
}
