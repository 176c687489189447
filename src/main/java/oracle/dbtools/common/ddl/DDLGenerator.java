package oracle.dbtools.common.ddl;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.sql.Connection;
import java.util.ArrayList;

import oracle.dbtools.common.config.IEnvironmentConfig;
import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.db.ConnectionResolver;
import oracle.dbtools.db.LockManager;
import oracle.dbtools.util.Logger;

/**
 * This object is used to generate the DDL SQLS
 * 
 */
public class DDLGenerator {
	private static final Object LOCK = new Object();
	private static DDLGenerator _generator;
	DDLFormat _format;
	
	Writer _out = null;
	String _file = null;
	String _enc = null;
    
	ArrayList<DDLMetaObject> _objects = new ArrayList<DDLMetaObject>();
    
	/**
	 * Private constructor as part of singleton implementation
	 */
	private DDLGenerator() {
	}

	/**
	 * 
	 * @return DDLGenerator instance
	 * 
	 * Get an instance for the DDLGenerator
	 */
	public static DDLGenerator getInstance() {
		// Creation happens under LOCK so concurrent first calls build only one instance; every
		// caller then shares the same format, file and writer state.
		synchronized (LOCK) {
			if (_generator == null) {
				_generator = new DDLGenerator();
			}
		}
		return _generator;
	}
	
	/**
	 * Set user format
	 * @param format
	 */
	public void setFormating(DDLFormat format){
		_format = format;
	}
	
	/**
	 * 
	 * @return DDLFormat
	 * 
	 * Gets the current user format
	 */
	public DDLFormat getFormating(){
		return _format;
	}

	/**
	 * 
	 * @param file
	 * @param enc
	 * 
	 * Sets the file where the generator is going to write the contents
	 */
	public void setFile(String file, String enc){
		_file = file;
		if(enc != null) {
			_enc = enc;
		} else {
			// A null encoding falls back to the configured ENV_ENCODING value, and openFile
			// refuses to open while the encoding is still null.
			_enc = IEnvironmentConfig.Storage.getInstance().getString("ENV_ENCODING"); //default encoding
		}
	}
	
	/**
	 * 
	 * @return boolean true if the file was opened
	 * @throws Exception
	 * 
	 * Opens the file defined on setFile
	 */
	public boolean openFile() throws Exception{
		// Both a file name and an encoding are required; otherwise this only logs a warning,
		// returns false and leaves the current writer untouched.
		if(_file != null  && _enc != null){
		// FileOutputStream creates the file or truncates an existing one before the encoding is
		// checked.
		OutputStream fout = new FileOutputStream(_file);
        OutputStream bout = new BufferedOutputStream(fout);
        try {
        	_out = new OutputStreamWriter(bout, _enc);
        } catch (IOException e) {
        	// An unknown encoding name throws UnsupportedEncodingException, an IOException, so the
        	// raw stream is closed here rather than left open.
        	fout.close();
        	throw e;
        }
        return true;
		} else {
			Logger.warn(getClass(), DDLResources.getString("FILE_OPEN_ERR"));
		}
        return false;
	}
	
	/**
	 * 
	 * @throws IOException
	 * 
	 * Closes the current file
	 */
	public void closeFile() throws IOException{
		// Close runs in finally, so the file is released even when the flush fails.
		try {
			_out.flush();
		} finally {
			_out.close();
		}
	}
	
	/**
	 * Supplies a default DDLFormat on the first DDL request when none was set.
	 */
	private void checkFormat(){
		if(_format == null){
			_format = new DDLFormat();
		}		
	}
	
	/**
	 * 
	 * @param out
	 * 
	 * Sets an Output stream where the contents of the generated DDL are going to be written
	 */
	public void setWriter(Writer out){
		_out = out;
	}
	
	/**
	 * 
	 * @return Writer user defined in setWriter
	 * 
	 * * Gets the Writer user defined in setWriter
	 */
	public Writer getWriter(){
		return _out ;
	}
	
	/**
	 * 
	 * @param conn
	 * @param schema
	 * @param type
	 * @param key
	 * 
	 * Returns the schema objects of the given type, or null if they could not be read
	 */
	public ArrayList<BasicDBObject> getSchemaObjects(Connection conn, String schema, String type, String key) {
		// Returns null without querying when the connection lock cannot be taken; unlock runs only
		// after a successful lock.
		if (!LockManager.lock(conn)) {
			return null;
		}
		try {
			return DDLRegistry.getInstanceFor(key).getSchemaObjects(conn, schema, type);
		} catch (Exception e) {
			// Read failures and keys with no registered handler also end here, so callers cannot
			// tell these cases from a lock failure.
			return null;
		} finally {
			LockManager.unlock(conn);
		}
	}
	
	/**
	 * 
	 * @param basicDBObject object to be described
	 * 
	 * Gets the grants DDL of a {@link BasicDBObject}
	 * @throws Exception 
	 */
	public String getGrants(BasicDBObject basicDBObject) throws Exception{
		try{
			checkFormat();
			IObjectDDL handler  = getHandler(basicDBObject);
			// An unregistered type yields a "not available" message, not null; exceptions are
			// logged and rethrown unchanged.
			return ( handler != null)? handler.getGrantsDDL(basicDBObject):getDDLNotAvailable(basicDBObject);
		}catch(Exception e){
			Logger.warn(getClass(), "getGrantsDDL - "+e.getMessage());
			throw e;
		}
	}
	
	/**
	 * 
	 * @param basicDBObject object to be described
	 * 
	 * Describes a {@link BasicDBObject}
	 * @throws Exception 
	 */
	public String getDDL(BasicDBObject basicDBObject) throws Exception{
		try{
			checkFormat();
			IObjectDDL handler  = getHandler(basicDBObject);
			return ( handler != null)? handler.getDDL(basicDBObject):getDDLNotAvailable(basicDBObject);
		}catch(Exception e){
			Logger.warn(getClass(), "getDDL - "+e.getMessage());
			throw e;
		}
	}
	
	/**
	 * 
	 * @param basicDBObject object to be described
	 * @param action
	 * 
	 * Describes a {@link BasicDBObject}
	 * @throws Exception 
	 */
	public String getDDL(BasicDBObject basicDBObject, String action) throws Exception{
		try{
			checkFormat();
			IObjectDDL handler  = getHandler(basicDBObject);
			return ( handler != null)? handler.getDDL(basicDBObject, action):getDDLNotAvailable(basicDBObject);
		}catch(Exception e){
			Logger.warn(getClass(), "getDDL - "+e.getMessage());
			throw e;
		}
	}

	private IObjectDDL getHandler(BasicDBObject basicDBObject) {
		String key = getKey(basicDBObject);
		return DDLRegistry.getInstanceFor(key);
	}

	private String getDDLNotAvailable(BasicDBObject basicDBObject) {
		return DDLResources.format("DDL_NOT_AVAIL", ConnectionResolver.getDisplayName(basicDBObject.getConnectionName()),
				basicDBObject.getSchemaName(), basicDBObject.getObjectType(), basicDBObject.getObjectName());
	}

	/**
	 * Spaces become underscores, and public synonyms and links share the private handlers, e.g.
	 * "Oracle#PUBLIC SYNONYM" becomes "Oracle#SYNONYM".
	 */
	private String getKey(BasicDBObject basicDBObject) {
		String key = basicDBObject.getKey().replace(" ", "_");
		if("Oracle#PUBLIC_SYNONYM".equals(key)){
			key = "Oracle#SYNONYM";
		}else if("Oracle#PUBLIC_DATABASE_LINK".equals(key)){
			key = "Oracle#DATABASE_LINK";
		}
		return key;
	}
	
	/**
	 * Gets the copy DDL of a {@link BasicDBObject}
	 * @param basicDBObject
	 * @throws Exception
	 */
	public String getCopyDDL(BasicDBObject basicDBObject) throws Exception {
		try{
			checkFormat();
			IObjectDDL handler  = getHandler(basicDBObject);
			return ( handler != null)? handler.getCopyDDL(basicDBObject):getDDLNotAvailable(basicDBObject);
		}catch(Exception e){
			Logger.warn(getClass(), "getDDL - "+e.getMessage());
			throw e;
		}
	}
	
	/**
	 * Gets the script DDL of a {@link BasicDBObject}
	 * @param basicDBObject
	 * @throws Exception
	 */
	public String getScriptDDL(BasicDBObject basicDBObject) throws Exception {
		try{
			checkFormat();
			IObjectDDL handler  = getHandler(basicDBObject);
			return ( handler != null)? handler.getScriptDDL(basicDBObject):getDDLNotAvailable(basicDBObject);
		}catch(Exception e){
			Logger.warn(getClass(), "getDDL - "+e.getMessage());
			throw e;
		}
	}
}
