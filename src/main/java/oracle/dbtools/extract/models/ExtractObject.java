package oracle.dbtools.extract.models;

import java.io.File;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.common.ddl.DDLGenerator;
import oracle.dbtools.common.ddl.DDLTypes;
import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.common.utils.DBURLUtil;
import oracle.dbtools.db.ConnectionResolver;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.LockManager;
import oracle.dbtools.extract.ExtractReconciler;
import oracle.dbtools.extract.ExtractResources;
import oracle.dbtools.importer.core.ImportDataFormat;
import oracle.dbtools.importer.core.ImportKeys;
import oracle.dbtools.importer.core.ImportProperties;
import oracle.dbtools.importer.writers.ImportGenFile;
import oracle.dbtools.importer.writers.ImportGenHelper;

public class ExtractObject {
	// /////////////////////////////////////////////////////////////////////////
	// STATIC VARIABLES

	// set formating variable specifying to use COPY DDL 
	public static String COPY_DDL = "COPY";
	// set formating variable specifying to use SCRIPT DDL 
	public static String SCRIPT_DDL = "SCRIPT";

	// TYPE_DBO: the object is a database object in a connection
	public final static int TYPE_DBO = 0;
	// TYPE_QUERY: the object is a select statement
	public final static int TYPE_QUERY = 1;
	// TYPE_PRESCRIPT: the object is a generic prescript
	public final static int TYPE_PRESCRIPT = 2;
	// TYPE_POSTSCRIPT: the object is a generic postscript
	public final static int TYPE_POSTSCRIPT = 3;
	// TYPE_DATA_FILE: the object is a data file with a dbo object name
	public final static int TYPE_DATA_FILE = 4;

	// set formating variable specifying quote delimiter
	public final static String QUOTE_DELIMITER = "\"";
	
	// /////////////////////////////////////////////////////////////////////////
	// PRIVATE VARIABLES

	// keep track of whether the object has been selected for extract meta data
	// include
	private boolean _isExtractMeta = false;
	// keep track of whether the object has been selected for extract data
	// include
	private boolean _isExtractData = false;
	// keep track of whether the object has been selected for pre include, used
	// by scripts
	private boolean _isPreSelected = false;
	// keep track of whether the object has been selected that is a dbo is
	// selected for meta
	private boolean _isSelectedMeta = false;
	// keep track of whether the object has been selected that is a dbo is
	// selected for data
	private boolean _isSelectedData = false;
	// keep track of whether the object has been selected that is a data file
	private boolean _isSelectedFile = false;
	// keep track of whether the dbo/data file is a data object extension
	// not including which application it belongs to
	private boolean _isDataObject = false;
	//keep track of whether we have prepared our data
	private boolean _isDataPrepared = false;
	//keep track of whether this object has been reconciled on the source, 
	//that is that it exists on the source
	private boolean _isExistsSource = false;
	//keep track of whether this object has been reconciled on the dest, 
	//that is that it exists on the dest
	private boolean _isExistsDest = false;
	//keep track of whether this object has been reconciled on the dest, 
	//that is that it exists and has the same structure on the dest
	private boolean _isReconciledDest = false;
	// the parent extract list model
	private ExtractListModel _listModel;
	//sql model to use 
	private ExtractObjectSqlModel _sqlModel;
	// the type for this object 
	private int _type = TYPE_DBO;
	// the basic dbobject for this object
	private BasicDBObject _dbo;
	// the url for this object
	private URL _url;
	// the config url for this object
	private URL _configUrl;
	// the source connection name for this object
	private String _sourceConnName = "";
	// the destination connection name for this object
	private String _destConnName = "";
	// the source connection user for this object, returned in set
	private String _sourceConnUser = "";
	// the destination connection user for this object, returned in set
	private String _destConnUser = "";
	//source conn is for connected of oracle or timesten
	private boolean _isSourceConnOracle;
	private boolean _isSourceConnTimesTen;
	/**
	 * Set only by setSourceConnName, and only when the connection is not Oracle.
	 */
	private boolean _isSourceConnHive;

	ExtractObjectSqlModel model;

	// destination partitions
	private ArrayList<String> _partitions;
	//table
	private Object _table;
	//table name, also used for data file
	private String _tableName;
	
	//string with where contraints based on table, not including global constraints
	private String _objectWhere = "";
	
	//the list structure for scripts using the integer type see ExtractScript
	//to determine what the integer represents
	private HashMap<Integer, ExtractScript> _scriptList;
	//the list structure for holding extended properties for this object
	private HashMap<String, Object> _extendedProperties  = new HashMap<String, Object>();
	//the destination contraints to remember for enable/disable constraints
	private ArrayList<String> _destConstraints;
	
	//shared instance of DDLGenerator
	private DDLGenerator _gen = DDLGenerator.getInstance();
	//remember the import properties from the import for this object, if any 
	private ImportProperties _iProps;
	
	private ImportGenFile _genFile;

	// /////////////////////////////////////////////////////////////////////////
	// PUBLIC CONSTRUCTORS

	/**
	 * url Constructor, for a dbo or a data file
	 */
	public ExtractObject(URL url, ExtractListModel listModel) {
		init(listModel);
		_url = url;
		// A null, file or https url is treated as a data file. Any other protocol is parsed as a
		// database object url.
		if (url == null || url.getProtocol().equals("file") || url.getProtocol().equals("https")) {
			_type = TYPE_DATA_FILE;
			if (url != null) {
				// An .sdimp url is the import configuration. The object's url is replaced by a
				// file url for the FILE_PATH it names, and the config url is kept separately.
				if (url.toString().endsWith(".sdimp")) {
					try {
						_configUrl = url;
						_iProps=ImportGenHelper.getConfig(_configUrl);
						if (_iProps!=null) {
							String dataFilePath = (String)_iProps.get(ImportKeys.FILE_PATH);
							_url = new File(dataFilePath).toURI().toURL();
						}
					} catch (Exception e) {
						// A config that fails to load is only logged. The object stays a data file
						// with its original url.
						Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
					}
				}
				// Existence is reconciled only when there is a list model.
				if (_listModel!=null) {
					_listModel.getReconciler();
					isExistsSource(ExtractReconciler.reconcileExistence(this));
				}
			}
		} else {
			_dbo = new BasicDBObject(url);
			_sourceConnName = _dbo.getConnectionName();
		}
	}

	/**
	 * dbo Constructor
	 */
	public ExtractObject(BasicDBObject dbo, ExtractListModel listModel) {
		init(listModel);
		_dbo = dbo;
		// The dbo's own connection replaces the name init copied from the list model. It is
		// assigned directly, so the connection-type flags still reflect the list model's
		// connection.
		_sourceConnName = _dbo.getConnectionName();
		_url = _dbo.getURL();
	}

	/**
	 * data model constructor
	 */
	public ExtractObject(Object table, ExtractListModel listModel) {
		init(listModel);
		// _table is assigned before the name lookup, which hands this object to ExtractSqlHandler.
		_table = table;
		_tableName = getInternalTableName();
		_type = TYPE_QUERY;
	}

	/**
	 * pre/post script constructor
	 */
	public ExtractObject(int type, ExtractListModel listModel) {
		init(listModel);
		_type = type;
	}

	/*
	 * Default Constructor
	 */
	private ExtractObject() {
		
	}
	
	
	public void setListModel(ExtractListModel listModel) {
		_listModel = listModel;
		if (listModel != null) {
			_gen.setFormating(_listModel.getDDLFormat());
		}
	}
	
	public ExtractObjectSqlModel getSqlModel() {
		return _sqlModel;
	}
	
	public void setSqlModel(ExtractObjectSqlModel sqlModel) {
		_sqlModel = sqlModel;
	}
	
	public void setDBObjectForMetaData(BasicDBObject value) {
		// Unlike setDBObject, this does not update the url.
		_dbo = value;
	}

	/**
	 * Get the object type for this extract object, Note: the type is a dbo type
	 * not this classes type
	 * 
	 * @return dbo object type, or an empty string if there is no dbo <br>
	 */
	public String getObjectType() {
		if (_dbo == null)
			return "";
		return _dbo.getObjectType();
	}

	/**
	 * Get the type for this extract object in this class type, because the
	 * object does not have to be a dbo, e.g. pre/post script
	 * 
	 * @return the type, one of TYPE_DBO, TYPE_QUERY, TYPE_PRESCRIPT,
	 *         TYPE_POSTSCRIPT or TYPE_DATA_FILE <br>
	 */
	public int getType() {
		return _type;
	}

	/**
	 * Set the type for this extract object in this class type 
	 * 
	 * @param type TYPE_DBO, TYPE_QUERY, TYPE_PRESCRIPT, TYPE_POSTSCRIPT or TYPE_DATA_FILE <br>
	 */
	public void setType(int type) {
		_type = type;
	}
	
	/**
	 * Identify if this extract object type is post or pre script
	 * 
	 * @return if this extract object type is post or pre script <br>
	 */
	public boolean isTypeScript() {
		return _type == TYPE_PRESCRIPT || _type == TYPE_POSTSCRIPT;
	}

	//isExistsSource
	public boolean isExistsSource() {
		return _isExistsSource;
	}
	//this should only be set by the reconciler
	public void isExistsSource(boolean isExistsSource) {
		// True re-runs setSourceConnName to refresh the connection-type flags. False clears the
		// prepared flag so the data is prepared again on next use.
		_isExistsSource = isExistsSource;
		if (isExistsSource) {
			setSourceConnName(_sourceConnName);
		} else {
			_isDataPrepared=false;
		}
	}
	
	//isExistsDest
	public boolean isExistsDest() {
		return _isExistsDest;
	}
	
	//this should only be set by the reconciler
	public void isExistsDest(boolean isExistsDest) {
		_isExistsDest = isExistsDest;
	}	
	
	//isReconciledDest
	public boolean isReconciledDest() {
		return _isReconciledDest;
	}
	
	public void isReconciledDest(boolean isReconciledDest) {
		_isReconciledDest = isReconciledDest;
	}		
	
	public String getDDL(int type) {
		return getDDL(type, ExtractObject.SCRIPT_DDL);
	}
	
	// get the ddl for the given meta type: 0-3 create, 4 drop, 5 truncate,
	// 6 enable constraints, 7 disable constraints
	public String getDDL(int type,  String metaType) {
		// Any other type gives an empty string.
		switch (type) {
		case ExtractListModel.TYPE_ALL_OBJECTS:
				return getDDLCreate(metaType);
		case ExtractListModel.TYPE_CREATE:
				return getDDLCreate(metaType);
		case ExtractListModel.TYPE_CREATE_PRE_DATA:
				return getDDLCreate(metaType);
		case ExtractListModel.TYPE_CREATE_POST_DATA:
				return getDDLCreate(metaType);
		case ExtractListModel.TYPE_DROP:
			return getDDLDrop();
		case ExtractListModel.TYPE_TRUNCATE:
			return getDDLTruncate();
		case ExtractListModel.TYPE_ENABLE_CONSTRAINTS:
			return getDDLEnableConstraints();
		case ExtractListModel.TYPE_DISABLE_CONSTRAINTS:
			return getDDLDisableConstraints();
		default:
			return new String ("");
		}
	}

	// /////////////////////////////////////////////////////////////////////////
	// SCRIPT GETTER AND SETTER

	public HashMap<Integer, ExtractScript> getScripts() {
		if (_scriptList == null) {
			_scriptList = new HashMap<Integer, ExtractScript>();
		}
		return _scriptList;
	}
	
	public boolean isIncludeScripts() {
		// This checks the field rather than calling getScripts(), so asking does not create the
		// map.
		return _scriptList != null && !_scriptList.isEmpty();
	}

	public void addScript(String path, String encoding, int executeWhen, boolean isSelectedFile) {
		// Scripts are keyed by execution phase, so adding another script for the same phase
		// replaces the earlier one.
		getScripts().put(executeWhen, new ExtractScript(path, encoding, executeWhen, isSelectedFile) );
	}
	
	public void addScript(String path, String encoding, String executeWhen, boolean isSelectedFile) {
		getScripts().put(ExtractScript.getExecuteWhen(executeWhen), new ExtractScript(path, encoding, ExtractScript.getExecuteWhen(executeWhen), isSelectedFile) );
	}
	
	public void addScript(ExtractScript script) {
		getScripts().put(script.getExecuteWhen(), script);
	}
	
	public ExtractScript getScript(int executeWhen) {
		return getScripts().get(executeWhen);
	}

	// script keys: 110 before create, 111 after create, 112 before load,
	// 113 after load, 114 prescript, 115 postscript
	public boolean isScriptError() {
		ExtractScript script;
		boolean isScriptError = false;
		script = getScripts().get(ExtractScript.EXEC_BEFORE_CREATE);
		// File-backed scripts are checked only for active phases. Create scripts are checked when
		// meta is extracted, load scripts when data is extracted, and initial or final scripts
		// only for pre and post script objects. Scripts not marked as files never count as errors.
		if (_isExtractMeta && script!=null && script.isSelectedFile() && !(new File(script.getPath())).isFile()) { isScriptError=true; }
		script = getScripts().get(ExtractScript.EXEC_AFTER_CREATE);
		if (_isExtractMeta && script!=null && script.isSelectedFile() && !(new File(script.getPath())).isFile()) { isScriptError=true; }
		script = getScripts().get(ExtractScript.EXEC_BEFORE_LOAD);
		if (_isExtractData && script!=null && script.isSelectedFile() && !(new File(script.getPath())).isFile()) { isScriptError=true; }
		script = getScripts().get(ExtractScript.EXEC_AFTER_LOAD);
		if (_isExtractData && script!=null && script.isSelectedFile() && !(new File(script.getPath())).isFile()) { isScriptError=true; }
		script = getScripts().get(ExtractScript.EXEC_INITIAL);
		if (_type == TYPE_PRESCRIPT && script!=null && script.isSelectedFile() && !(new File(script.getPath())).isFile()) { isScriptError=true; }
		script = getScripts().get(ExtractScript.EXEC_FINAL);
		if (_type == TYPE_POSTSCRIPT && script!=null && script.isSelectedFile() && !(new File(script.getPath())).isFile()) { isScriptError=true; }
		return isScriptError;
	}
	
	public String getTip() {
		if (isTypeDBO()) {
			return getDBOTip();
		} else if (isTypeScript()) {
			return getScriptTip();
		} else if (isTypeDataFile()) {
			return getFileTip();
		} else {
			return "";
		}
	}
	
	public String getScriptTip() {
		StringBuffer ids = new StringBuffer();
		ExtractScript script;
		script = getScripts().get(ExtractScript.EXEC_BEFORE_CREATE);
		// The first entry opens the html tooltip and later entries are separated by <br>. The
		// closing tag is added only when something was written, so no scripts give "".
		String separator = "<html>";
		String err = " " + ExtractResources.getString("ERROR");
		Object[] valid = { new String("") };
				
		if (_isExtractMeta && script!=null && script.isSelectedFile()) {
			boolean isValid = (new File(script.getPath())).isFile()? true: false;
			ids.append(separator  + ExtractResources.getString("BEFORE_CREATE") + (isValid?"":err) + ": " + script.getPath()); separator="<br>";
		}
		script = getScripts().get(ExtractScript.EXEC_AFTER_CREATE);
		if (_isExtractMeta && script!=null && script.isSelectedFile()) {
			boolean isValid = (new File(script.getPath())).isFile()? true: false;
			ids.append(separator + ExtractResources.getString("AFTER_CREATE") + (isValid?"":err) + ": " + script.getPath()); separator="<br>";
		}
		script = getScripts().get(ExtractScript.EXEC_BEFORE_LOAD);
		if (_isExtractData && script!=null && script.isSelectedFile()) {
			boolean isValid = (new File(script.getPath())).isFile()? true: false;
			ids.append(separator + ExtractResources.getString("BEFORE_LOAD") + (isValid?"":err) + ": " + script.getPath()); separator="<br>";
		}
		script = getScripts().get(ExtractScript.EXEC_AFTER_LOAD);
		if (_isExtractData && script!=null && script.isSelectedFile()) {
			boolean isValid = (new File(script.getPath())).isFile()? true: false;
			ids.append(separator + ExtractResources.getString("AFTER_LOAD") + (isValid?"":err) + ": " + script.getPath()); separator="<br>";
		}
		script  = getScripts().get(ExtractScript.EXEC_INITIAL);
		if (_type == TYPE_PRESCRIPT && script!=null && script.isSelectedFile()) {
			boolean isValid = (new File(script.getPath())).isFile()? true: false;
			ids.append(separator + ExtractResources.getString("INITIAL") + (isValid?"":err) + ": " + script.getPath()); separator="<br>";
		}
		script  = getScripts().get(ExtractScript.EXEC_FINAL);
		if (_type == TYPE_POSTSCRIPT && script!=null && script.isSelectedFile()) {
			boolean isValid = (new File(script.getPath())).isFile()? true: false;
			ids.append(separator + ExtractResources.getString("FINAL") + (isValid?"":err) + ": " + script.getPath()); separator="<br>";
		}
		if (ids.length() > 0)
			ids.append("</html>");
		return ids.toString().trim();		
	}
	
	public int[][] getScriptErrorRanges() {
		Vector<int[][]> ranges = new Vector<int[][]>();
		int rtn[][] = new int[ranges.size()][2];
		return rtn;		
	}

	public void clearScripts() {
	    getScripts().clear();
	}
	
	public void dropScript(int executeWhen) {
	    getScripts().remove(executeWhen);
	}
	
	public String getFileTip() {
		String tip = "";
		String err = " " + ExtractResources.getString("ERROR");
		boolean isValid = true;
		File file;
		// Only local files are checked for existence. Remote urls are always shown as valid.
		if (isTypeDataFileLocal()) {
			file = new File(_url.getPath());
			isValid = file.isFile();
		}
		tip = isValid ? _url.toExternalForm() : (err + ": " + _url.toExternalForm());
		return tip;
	}

	public ImportGenFile getGenFile() {
		// Created and started once per object, then reused.
		if (_genFile==null) {
			_genFile=new ImportGenFile();
			_genFile.start(this);
		}
		return _genFile;
	}

	// /////////////////////////////////////////////////////////////////////////
	// IMPORT PROPERTIES GETTER AND SETTER

	public ImportProperties getImportProperties() {
		return _iProps;
	}
	
	public void setImportProperties(ImportProperties iProps) {
		_iProps = iProps;
	}
	
	// /////////////////////////////////////////////////////////////////////////
	// OTHER GETTERS AND SETTERS

	public String getDBOTip() {
		// get the raw connection info from predefined connections 
		if (_sourceConnName!=null) {
			Properties srcConnInfo = ConnectionResolver.getConnectionInfo(_sourceConnName);
			return (srcConnInfo==null)?"":srcConnInfo.getProperty("customUrl");
		} else return "";
	}
	
	public Object getPropertyValue(String propertyKey) {
		return _extendedProperties.get(propertyKey);
	}

	public void setProperty(String propertyKey, Object propertyValue) {
		_extendedProperties.put(propertyKey, propertyValue);
	}

	public Set<String> getPropertyKeySet() {
		return _extendedProperties.keySet();
	}
	
	public void isExtractMetaData(boolean isExtractMeta) {
		_isExtractMeta = isExtractMeta;
	}

	public boolean isExtractMetaData() {
		return _isExtractMeta;
	}

	public void isExtractData(boolean isExtractData) {
		_isExtractData = isExtractData;
	}

	public boolean isExtractData() {
		return _isExtractData;
	}

	// set if the user has preselected this object to be included regardless
	// of constraints, e.g. a user has set a prescript on an object that needs
	// a package
	public void isPreSelected(boolean isPreSelected) {
		_isPreSelected = isPreSelected;
	}

	public boolean isPreSelected() {
		return _isPreSelected;
	}

	// use this to set if a dbo has been selected for include by the user or
	// if the user has selected to include this object regardless of constraints
	// e.g. preselected exclude meta by user
	public void isSelectedMetaData(boolean isSelectedMeta) {
		_isSelectedMeta = isSelectedMeta;
	}

	public boolean isSelectedMetaData() {
		return _isSelectedMeta;
	}

	// use this to set if a dbo has been selected for include by the user or
	// if the user has selected to include this object regardless of
	// constraints
	public void isSelectedData(boolean isSelectedData) {
		_isSelectedData = isSelectedData;
	}

	public boolean isSelectedData() {
		return _isSelectedData;
	}

	// use this to set if a data file has been selected for include by the user
	public void isSelectedFile(boolean isSelectedFile) {
		_isSelectedFile = isSelectedFile;
	}

	public boolean isSelectedFile() {
		return _isSelectedFile;
	}

	// isDataObject: indicate but not specify if this dbo or data file is a data 
	//object extension
	public void isDataObject(boolean isDataObject) {
		_isDataObject = isDataObject;
	}

	//isDataObject: return true if this dbo or data file is a data object
	public boolean isDataObject() {
		return _isDataObject;
	}

	// isTypeDBO: return true if this object is a database object, otherwise
	// return false
	public boolean isTypeDBO() {
		return (_type == TYPE_DBO);
	}

	// isTypeDataFile: return true if this extract is a data file
	public boolean isTypeDataFile() {
		return (_type == TYPE_DATA_FILE);
	}

	// isTypeDataFileLocal: return true if this extract is a local data file, e.g. for excel import
	public boolean isTypeDataFileLocal() {
		if (_type == TYPE_DATA_FILE && _url!=null && _url.getProtocol().equals("file")) {
			return true;
		}
		return false;
	}

	// isTypeDataFileExternalTable: return true if this extract is a data file handled by Oracle external table
	// (load method 2 in the import properties)
	public boolean isTypeDataFileExternalTable() {
		if (_type == TYPE_DATA_FILE && _iProps!=null) {
			// Load method 2 in the import properties marks an external-table load.
			return (_iProps.getValueInteger(ImportKeys.LOAD_METHOD).intValue()==ImportDataFormat.METHOD_EXTERNAL_TABLE)?true:false;
		}
		return false;
	}
		
	public void isDataPrepared(boolean isDataPrepared) {
		_isDataPrepared = isDataPrepared;
	}
	
	public boolean isDataPrepared() {
		return _isDataPrepared;
	}
	
	//getUrl: return the url for this object if any
	public URL getUrl() {
		return _url;
	}
	
	//setUrl: set the url for this data file object if any
	public void setUrl(URL value) {
		_url = value;
	}
	
	//getConfigUrl: return the url for the config file for this file object if any
	public URL getConfigUrl() {
		return _configUrl;
	}
	
	//setConfigUrl: set the config url for this data file object if any
	public void setConfigUrl(URL value) {
		_configUrl = value;
	}
	
	// getSourceConnName: return the name of the source db connection if any
	public String getSourceConnName() {
		return _sourceConnName;
	}
	
	private String getConnectionUser(String connName) {
		return _listModel.getConnectionUser(connName);
	}
	
	// setSourceConnName: set the name of the source db connection if any
	public void setSourceConnName(String value) {
		_sourceConnName = value;
		// A null or empty name leaves the Oracle, TimesTen and Hive flags as they were.
		if (_sourceConnName!=null && _sourceConnName.length()>0) {
			Connection conn = getSourceConn();
			_isSourceConnOracle = ConnectionResolver.isOracle(conn);
			_isSourceConnTimesTen = ConnectionResolver.isTimesTen(conn);
			// The Hive flag is only recomputed for non-Oracle connections. For an Oracle
			// connection it keeps its previous value.
			if (!ConnectionResolver.isOracle(conn)) {
				Properties connDetails = ConnectionResolver.getConnectionInfo(_sourceConnName);
				String subType = connDetails == null ? null : connDetails.getProperty("subtype");
				_isSourceConnHive = "Hive".equals(subType);
			}
		}
	}
	
	//isSourceConnOracle: return if this object's source connection is an Oracle connection
	public boolean isSourceConnOracle() {
		return _isSourceConnOracle;
	}
	
	//isSourceConnTimesTen: return if this object's source connection is an TimesTen connection
	public boolean isSourceConnTimesTen() {
		return _isSourceConnTimesTen;
	}
	
	//isSourceConnHive: return if this object's source connection is an Hive connection
	public boolean isSourceConnHive() {
		return _isSourceConnHive;
	}
	
	public void setSourceConnUserName() {
		if (_sourceConnName!=null && _sourceConnName.length()>0) {
			if (getSourceConn()!=null)  {
				try {
					_sourceConnUser = getConnectionUser(_sourceConnName);
				} catch (Exception e) {
					Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
				}
			}	
		}
	}

	public void mapSourceConnection(String newConnName) {
		// Rebuilds the dbo URL for the new connection while keeping schema, type and name. The
		// connection name, user and existence are then refreshed against that connection.
		URL url = DBURLUtil.getURL("sqldev.nav", newConnName, null, _dbo.getSchemaName(), _dbo.getObjectType(), _dbo.getObjectName());
		_dbo = new BasicDBObject(url);
		setSourceConnName(newConnName);
		setSourceConnUserName();
		_listModel.getReconciler();
		isExistsSource(ExtractReconciler.reconcileExistence(this));
		// Needed because isExistsSource(true) does not clear the prepared flag, and the data must
		// be prepared again for the new connection.
		_isDataPrepared = false;
	}
	
	public Connection getSourceConn() {
		try {
			return ConnectionResolver.getConnection(_sourceConnName);
		} catch (Exception e) {
			// On failure the warning is logged and null is returned.
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			return null;
		}
	}
	
	public String getSourceConnUser(boolean quote) {
		// The user is resolved lazily. If resolution fails it stays empty and is retried on the
		// next call. Quoting wraps the name in double quotes as it is.
		if (_sourceConnUser.length()==0) {
			setSourceConnUserName();
		}
		return quote?("\"" + _sourceConnUser + "\""):_sourceConnUser;
	}

	// getDestConnName: return the name of the destination db connection if any
	public String getDestConnName() {
		return _destConnName;
	}

	// setDestConnName: set the name of the destination db connection if any
	public void setDestConnName(String value) {
		_destConnName = value;
	}
	
	public void setDestConnUserName() {
		if (_destConnName!=null && _destConnName.length()>0) {
			try {
				_destConnUser = getConnectionUser(_destConnName);
			} catch (Exception e) {
				Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			}
		}
	}
	
	public Connection getDestConn() {
		try {
			return ConnectionResolver.getConnection(_destConnName);
		} catch (Exception e) {
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			return null;
		}
	}
	
	// getDestConnUser: return the user of the destination db connection if any
	public String getDestConnUser(boolean quote) {
		// The user is resolved lazily, like the source user, and retried while it stays empty.
		if (_destConnUser.length()==0) {
			setDestConnUserName();
		}
		return quote?("\"" + _destConnUser + "\""):_destConnUser;
	}

	// isOtherUser: return true if this object belongs to another user
	public boolean isOtherUser() {
		// The schema comparison is case-sensitive.
		return !_listModel.getSourceConnUser().equals(_dbo.getSchemaName());
	}

	// getListModel: return the extract list model for this object
	public ExtractListModel getListModel() {
		return _listModel;
	}

	//dataPrepare: creates a new sql model for this object and lets the sql handler
	// prepare it
	private void dataPrepare() {
		try {
			//if no connection return, this is an empty extract list model
			if (ConnectionResolver.getConnection(_sourceConnName)==null) { return; }
			_isDataPrepared=true;
			// The new sql model replaces the one built in init. Columns, sql or binds set through
			// the setters before the first preparation do not survive it.
			setSqlModel(new ExtractObjectSqlModel(this));
			ExtractSqlHandler.dataPrepare(this);
		} catch (Exception e) { //do nothing just leave
		}
	}
	
	//get the columns associated with this object
	public String getColumns() {
		if (!_isDataPrepared) { dataPrepare(); }
		return _sqlModel.getColumns();
	}
	
	//set the columns associated with this object
	public void setColumns(String value) {
		_sqlModel.setColumns(value);
	}
	
	// getPartitions: return the partitions associated with this object
	public ArrayList<String> getPartitions() {
		// Lazily created, so after setPartitions(null) the next get returns a new empty list.
		if (_partitions==null) { _partitions=new ArrayList<String>();}
		return _partitions;
	}	

	// setPartitions: set the partitions associated with this object
	public void setPartitions(ArrayList<String> value) {
		_partitions = value;
	}
	
	//get just this objects where clause, not including global one
	public String getWhereString() {
		return _objectWhere;
	}
	
	// getWhere: return the where string associated with this object
	public String getWhere() {
		if (!_isDataPrepared) { dataPrepare(); }
		return _objectWhere;
	}

	// setWhere: set this objects where string 
	public void setWhere(String value) {
		//parse the where 
		int whereIdx = value.trim().toLowerCase().indexOf("where");
		// Only a value that begins with "where" is stripped. The index plus 6 skips the keyword
		// and the following character, so "where a=1" stores "a=1".
		if (whereIdx==0) {
			//trim the leading where, take everything after it
			_objectWhere = value.trim().substring(whereIdx+6);
		} else {
			//there is no where, just set the value
			_objectWhere = value;
		}
	}
	
	// getSql: return the sql associated with this object
	public String getSql() {
		if (!_isDataPrepared) { dataPrepare(); }
		return _sqlModel.getSql();
	}
	
	public String getFinalSQL() {
		String finalWhere = getFinalWhere();
		return finalWhere.length()>0?getSql() + " " + getFinalWhere(): getSql();
	}
	
	public String getFinalWhere() {
		// Object and global conditions are joined with "and". For example, "a=1" and global "b=2"
		// give " where a=1 and b=2". When both are empty the result is "" so no clause is added.
		String ret = _objectWhere;
		if (_listModel.getGlobalWhere().length()!=0) {
			if (ret.length()!=0) { ret=ret + " and ";}
			ret = ret + _listModel.getGlobalWhere();
		}
		return ((ret.length()>0)?(" where " + ret):ret);	
	}

	// setSql: set the sql string associated with this object
	public void setSql(String value) {
		_sqlModel.setSql(value);
	}
	
	// getRawSql: return the raw sql associated with this object
	public String getRawSql() {
		if (!_isDataPrepared) { dataPrepare(); }
		return _sqlModel.getRawSql();
	}
	
	// setRawSql: set the raw sql string associated with this object
	public void setRawSql(String value) {
		_sqlModel.setRawSql(value);
	}
	
	public boolean isEmptySelect() {
		if (!_isDataPrepared) { dataPrepare(); }
		// The lob or no-lob variant is chosen by the list model's lob setting.
		return _listModel.isAllowLobs()? _sqlModel.isLobsEmptySelect(): _sqlModel.isNoLobsEmptySelect();
	}
	
	public boolean isExcludedColumns() {
		if (!_isDataPrepared) { dataPrepare(); }
		//don't go past here if columns have been reset for this sql
		if (_sqlModel.getColumns()!="*") { return true; }
		return _listModel.isAllowLobs()?_sqlModel.isLobsExcludedColumns():_sqlModel.isNoLobsExcludedColumns();
	}

	public boolean isSqlExtendable() {
		if (!_isDataPrepared) { dataPrepare(); }
		return _sqlModel.isSqlExtendable();
	}	

	
	public String getSqlForVisibleCols() {
		if (!_isDataPrepared) { dataPrepare(); }
		// For example, columns "A,B" over "select * from T" give "select A,B from (select * from
		// T)".
		return (_sqlModel.getColumns()!="*")?("select " +  _sqlModel.getColumns() + calculateFrom(_sqlModel.getSql())):_sqlModel.getSql();
	}

	public List<?> getBindList() {
		return _sqlModel.getBindList();
	}
	
	public void setBindList(List<?> value) {
		_sqlModel.setBindList(value);
	}
	
	public Map<String, ?> getBindMap() {
		return _sqlModel.getBindMap();
	}
	
	public void setBindMap(Map<String, ?> value) {
		_sqlModel.setBindMap(value);
	}
	
	public Object getTable() {
		return _table;
	}
	
	public void setTable(Object table) {
		_table=table;
	}

	//the table might have been generated via the query builder, 
	//so it depends on if its dirty or not
	public boolean isTableDirty() {
		return ExtractSqlHandler.isTableDirty(this);
	}
	
	public String getTableName() {
		if (_dbo!=null) {
			ExtractDataFormat dataFormat = _listModel.getDataFormat();
			// Use the Data Format Dialog for how to show object name in DataLoad
			if (dataFormat!=null && dataFormat.getShowSchema()) {
				if (dataFormat.getSchema()) {
					return DBUtil.addDoubleQuote(_dbo.getSchemaName()) + "." + DBUtil.addDoubleQuote(_dbo.getObjectName());
				} else {
					return DBUtil.addDoubleQuote(_dbo.getObjectName());
				}				
			} else {
				if (_listModel.getDDLFormat()!=null && _listModel.getDDLFormat().getSchema()) {
					return DBUtil.addDoubleQuote(_dbo.getSchemaName()) + "." + DBUtil.addDoubleQuote(_dbo.getObjectName());
				} else {
					return DBUtil.addDoubleQuote(_dbo.getObjectName());
				}
			}
		} else { 
			// keep the table name as is if it is already quoted
			if (_tableName !=null && _tableName.startsWith("\"") && _tableName.endsWith("\"")) 
				{ return _tableName; }
			else {
				return _tableName!=null?_tableName.toUpperCase():_tableName;
			}
		}
	}
	
	public String getExternalTableName() {
		String objectName = "";
		if (isTypeDataFile()) {
			objectName = getTableName();
			// Surrounding quotes are removed, so "\"Emp\"" becomes "Emp". Other names are
			// upper-cased.
			if (objectName !=null && objectName.startsWith("\"") && objectName.endsWith("\"")) {
				objectName =objectName.substring(1,
						objectName.length() - 1);
			} else if (objectName != null) {
				objectName = objectName.toUpperCase();
			}
		} else if (_dbo!=null) {
			objectName = _dbo.getObjectName();
		}
		return objectName;
	}

	
	public void setTableName(String value) {
		_tableName = value;
	}

	// isInList: return true if the list contains this object
	public boolean isInList(List<ExtractObject> eoList) {
		for (ExtractObject eo : eoList) {
			if (this.equals(eo)) {
				return true;
			}
		}
		return false;
	}
	
	// equals: return true if this object is the same as passed in object
	public boolean equals(ExtractObject eo) {
		// isInList matches through this overload, on type and url.
		return (_type==eo._type && _url.equals(eo._url));
	}
	
	public BasicDBObject getDBObject() {
		return _dbo;
	}
	
	public String getDisplayName(boolean qual) {
		if (_dbo!=null) {
			String name = _dbo.getObjectName();
			// Folder entries show the folder type name and the word for folder instead of an
			// object name.
			if (_dbo.isObjectFolderType()) {
				name = DDLTypes.getFolderName(_dbo.getObjectFolderType()) + " " + ExtractResources.getString("FOLDER");
			}
			return qual?(ConnectionResolver.getDisplayName(_dbo.getConnectionName()) + "." + _dbo.getSchemaName() + "." + name):(_dbo.getSchemaName() + "." + name);
		}  else if (_table!=null && _tableName!=null) {
			return _tableName;
		}
		return "";
	}
	
	public String calculateFrom(String inSql) {
		if (!_isDataPrepared) {
			dataPrepare();
		}
		// Oracle, TimesTen and Hive get an unaliased subquery. Any other source gets the alias "as
		// t".
		if (_isSourceConnOracle || _isSourceConnTimesTen || _isSourceConnHive) {
			return " from (" + inSql + ")";
		} else {
			return " from (" + inSql + ") as t";
		}
	}

    private ArrayList<String> _virtualColumns;

    public ArrayList<String> identifyVirtualColumns() {
        // The result is cached after the first call even when it is empty, including when the lock
        // is not obtained or the query fails. No second query is made.
        if (_virtualColumns == null) {
            _virtualColumns = new ArrayList<String>();
            Map<String, String> binds = new HashMap<String, String>();
            ResultSet rset = null;
            binds.put("OWNER", _dbo.getSchemaName());
            binds.put("TAB", _dbo.getObjectName());
            final String COLUMN_OBJECT =
                    "select column_name from sys.all_tab_cols \n" + "WHERE hidden_column = 'NO' and virtual_column='YES' \n" +
                    " and table_name = :TAB and owner = :OWNER";
            Connection conn = _dbo.getConnection();
            if (LockManager.lock(conn)) {
                try {
                    rset = DBUtil.getInstance(conn).executeQuery(COLUMN_OBJECT, binds);
                    while (rset.next()) {
                        _virtualColumns.add(rset.getString(1));
                    }
                } catch (Exception e) {
                    //Unable to identify virtual columns move on!
                } finally {
                    DBUtil.closeResultSet(rset);
                    // The unlock is in finally so the connection is released even when the query
                    // throws.
                    LockManager.unlock(conn);
                }
            }
        }
        return _virtualColumns;
    }

    public boolean isColumnVirtual(String colName) {
        identifyVirtualColumns();
        return _virtualColumns.contains(colName);
    }

	//getInternalTableName: returns the name to use for this object in our data model
	private String getInternalTableName() {  
		return ExtractSqlHandler.getInternalTableName(this);
	}
	
	// getDDLCreate: return the creation ddl for this object
	private String getDDLCreate(String metaType) {
		StringBuilder sb = new StringBuilder();
		// _gen is a shared instance, so this object's DDL format is re-applied before every
		// generation. Otherwise the formatting last set by another object would be used.
		setListModel(_listModel);
		try {
			if (metaType.equals(COPY_DDL)) {
				// Copy DDL starts with "set define off;" so that an & inside the DDL is not taken
				// as a substitution variable by the script runner.
				addSql(sb, ("set define off;" + getTerm()), false);
				boolean isQuoteSchemaDot = _dbo.getObjectType().equals("QUEUE TABLE") || _dbo.getObjectType().equals("QUEUE");
				String sql = _gen.getCopyDDL(_dbo);
				addSql(sb, sql , isQuoteSchemaDot);
			} else if (isTypeDataFile() && _iProps!=null && !_iProps.getValueBoolean(ImportKeys.IS_EXISTING_TABLE)) {
				addSql(sb, ImportGenFile.getDDL(this), false);
			} else if (_dbo.getObjectType().equals("TABLE") && _listModel.getDDLTypes().getTableDeps()) {
				addSql(sb, _gen.getDDL(_dbo, "DEP"), false);
				if (_listModel.getDDLFormat().getGrant()) {
					addSql(sb, _gen.getGrants(_dbo), false);
				}
			} else {
				boolean isQuoteSchemaDot = _dbo.getObjectType().equals("QUEUE TABLE") || _dbo.getObjectType().equals("QUEUE");
				String sql = _gen.getScriptDDL(_dbo);
				//trim surrounding white space, then put the trailing / on its own line
				sql = sql.trim();
				if (_listModel.getDDLFormat().getTerminator()) {
					if (sql!=null && sql.length()>0 && sql.lastIndexOf("/")==(sql.length()-1)) {
						String sql2 = sql.substring(0, sql.lastIndexOf("/"));
						sql = (sql2 + getTerm() + "/" + getTerm());
					} else if (_dbo.getObjectType().equals("QUEUE TABLE") || _dbo.getObjectType().equals("QUEUE")) {
						sql = (sql + getTerm() + "/" + getTerm());
					}
				}
				addSql(sb, sql, isQuoteSchemaDot);
				if (_listModel.getDDLFormat().getGrant()) {
					addSql(sb, _gen.getGrants(_dbo), isQuoteSchemaDot);
				}
			}
		} catch (Exception e) {
			// On failure the warning is logged and whatever was added so far is returned.
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}
		return sb.toString().trim();
	} 
	

	// getDDLDrop: return the drop ddl for this object
	private String getDDLDrop() {
		StringBuilder sb = new StringBuilder();
		if (isTypeDataFile() && _listModel.getDDLFormat().getCascade()) {
			// Data files are dropped by getTableName(), which is already quoted or upper-cased.
			sb.append("  DROP TABLE " +  getTableName() + " cascade constraints;" + getTerm());
			return sb.toString();
		} else if (isTypeDataFile()) {
			sb.append("  DROP TABLE " +  getTableName() + ";" + getTerm());
			return sb.toString();
		}
		String name = QUOTE_DELIMITER + _dbo.getObjectName() + QUOTE_DELIMITER;
		if (_listModel.getDDLFormat().getSchema()) {
			name = QUOTE_DELIMITER + _dbo.getSchemaName() + QUOTE_DELIMITER + "." + 
				   QUOTE_DELIMITER + _dbo.getObjectName() + QUOTE_DELIMITER;
		}
		if (_dbo.getObjectType().equals("MATERIALIZED VIEW LOG")) {
			sb.append("  DROP " + _dbo.getObjectType() + " on " + name + ";" + getTerm());
		} else if (_dbo.getObjectType().equals("TABLE") && _listModel.getDDLFormat().getCascade()) {
			sb.append("  DROP " + _dbo.getObjectType() + " " + name + " cascade constraints;" + getTerm());
		} else if (_dbo.getObjectType().equals("TABLE")) {
			sb.append("  DROP " + _dbo.getObjectType() + " " + name + ";" + getTerm());
		} else if (_dbo.getObjectType().equals("QUEUE")) {
			// Queues and queue tables are dropped through DBMS_AQADM calls, which take the name as
			// a string literal rather than a quoted identifier.
			sb.append("begin" + getTerm() + "DBMS_AQADM.DROP_QUEUE(queue_name=>'" + _dbo.getObjectName() + "', auto_commit=>TRUE);" 
					+ getTerm() + "end;" + getTerm() + "/" + getTerm());
		} else if (_dbo.getObjectType().equals("QUEUE TABLE")) {
			sb.append("begin" + getTerm() + "DBMS_AQADM.DROP_QUEUE_TABLE(queue_table=>'" + _dbo.getObjectName() + "', force=>TRUE);" 
					+ getTerm() + "end;" + getTerm() + "/" + getTerm());
		} else {
			sb.append("  DROP " + _dbo.getObjectType() + " " + name + ";" + getTerm());
		}
		return sb.toString();
	}
	// getDDLTruncate: return truncate ddl for this object
	private String getDDLTruncate() {
		StringBuilder sb = new StringBuilder();
		if (isTypeDataFile()) {
			sb.append("  TRUNCATE TABLE " +  getTableName() + ";" + getTerm());
			return sb.toString();
		}
		String name = QUOTE_DELIMITER + _dbo.getObjectName() + QUOTE_DELIMITER;
		if (_listModel.getDDLFormat().getSchema()) {
			name = QUOTE_DELIMITER + _dbo.getSchemaName() + QUOTE_DELIMITER + "." + 
				   QUOTE_DELIMITER + _dbo.getObjectName() + QUOTE_DELIMITER;
		}
		// Only tables get a TRUNCATE. Other object types return an empty string.
		if (_dbo.getObjectType().equals("TABLE")) {
			sb.append("  TRUNCATE " + _dbo.getObjectType() + " " + name + ";" + getTerm());
		}
		return sb.toString();
	}
	
	// getDLLDisableConstraints: return disable ddl to disable constraints for this object
	private String getDDLDisableConstraints() {
		StringBuilder sb = new StringBuilder();
		sb.append(getConstraintSQL("DISABLE"));
		return sb.toString();
	}
	
	// getDDLEnableConstraints: return enable ddl to enable constraints for this object
	private String getDDLEnableConstraints() {
		StringBuilder sb = new StringBuilder();
		sb.append(getConstraintSQL("ENABLE"));
		return sb.toString();
	}
	
	 private StringBuilder getConstraintSQL(String action) {
		StringBuilder sb = new StringBuilder();
		String sql="";		
		Connection conn = _listModel.getDestConn();
		String user ="";
		String objectName ="";
		//we are using a connection object
		if (conn!=null) {  //since we have a connection, lets use it
			user =_listModel.getDestConnUser();
			// With a connection, the schema prefix is the destination user, not the source schema
			// of the object. Only TABLE objects get statements.
			String name = QUOTE_DELIMITER + _dbo.getObjectName() + QUOTE_DELIMITER;
			if (_listModel.getDDLFormat().getSchema()) {
				name = QUOTE_DELIMITER + user + QUOTE_DELIMITER + "." + 
					   QUOTE_DELIMITER + _dbo.getObjectName() + QUOTE_DELIMITER;
			}
			//only get the constraints for this object when asked, and remember them for next time
			if  (_destConstraints==null) {
				// Constraint names are read once per object and cached. An empty result, from no
				// lock or a failed query, is cached as well and not looked up again.
				_destConstraints = getObjectConstraints(conn);
			}
			//walk through the array and issue the SQL
			for (String constraintName:_destConstraints) {
				if (_dbo.getObjectType().equals("TABLE")) {
					sb.append("alter table " + name + " " + action + " constraint " + QUOTE_DELIMITER + constraintName + QUOTE_DELIMITER + ";" + getTerm());
				}
			}
		} else {  //without a connection, generate a block that looks up the constraints when it runs
			if (_dbo!=null){
				user =_dbo.getSchemaName();
				objectName = _dbo.getObjectName();
			} else if (_tableName!=null){
				objectName = _tableName;	
			}
			if (_listModel.getDDLFormat().getSchema() && user!=null && !user.isEmpty()) {
				 sql = 
				"begin" + getTerm() +
				"for cur in (select owner, constraint_name , table_name" + getTerm() +
				"from all_constraints" + getTerm() +
				"where owner = '" + user + "'" + getTerm() +
				"and constraint_type = 'R'" + getTerm() +
				"and TABLE_NAME = '" +  objectName  + "' )" + getTerm() +
				"loop" + getTerm() +
				"execute immediate 'ALTER TABLE '||cur.owner||'.'||cur.table_name||' MODIFY CONSTRAINT " + QUOTE_DELIMITER + "'||cur.constraint_name||'" + QUOTE_DELIMITER + " " + action + " ';" + getTerm() +
				"end loop;" + getTerm() + 
				"end;" + getTerm();
			} else {
				sql = 
				"begin" + getTerm() +
				"for cur in (select constraint_name , table_name" + getTerm() +
				"from user_constraints" + getTerm() +
				"where constraint_type = 'R'" + getTerm() +
				"and TABLE_NAME = '" + objectName + "' )" + getTerm() +
				"loop" +  getTerm() +
				"execute immediate 'ALTER TABLE '||cur.table_name||' MODIFY CONSTRAINT " + QUOTE_DELIMITER + "'||cur.constraint_name||'" + QUOTE_DELIMITER + " " + action + " ';" + getTerm() +
				"end loop;" + getTerm() +
				"end;" + getTerm();
			}
			sb.append(sql);
		}
		return sb;
	 }
	 
	 private ArrayList<String> getObjectConstraints(Connection conn) {
		 ArrayList<String> constraints = new ArrayList<String>();
		 Map<String, String> binds = new HashMap<String, String>();
		 ResultSet rset = null;
		 binds.put("NAME", _dbo.getObjectName());
		 final String CONSTRAINT_OBJECT =
				 "select constraint_name from user_constraints where constraint_type = 'R' and table_name =:NAME ";
		 // If the lock is not obtained, an empty list is returned without querying.
		 if (LockManager.lock(conn)) {
			 try {
				 rset =
			                     DBUtil.getInstance(conn).executeQuery(CONSTRAINT_OBJECT, binds);
			             while (rset.next()) {
			            	 constraints.add(rset.getString(1));
			             }
			         } catch (Exception e) { // couldn't get the constraints move on!
			         } finally {
			             DBUtil.closeResultSet(rset);
			             LockManager.unlock(conn);
			         }
		 }
		 return constraints;
	 }
	 
	 
	// addSql: add the sql string to the builder, removing the schema prefix
	// when the ddl format does not include the schema
	private void addSql(StringBuilder sb, String sql, boolean isQuoteSchemaDot) {
		// Empty sql adds nothing. When the DDL format leaves out the schema, the schema prefix is
		// stripped: with schema HR, "\"HR\".\"EMP\"" becomes "\"EMP\"". Queue DDL names objects
		// inside string literals, so for queue types 'HR.Q1' becomes 'Q1' instead.
		if (sql.length() < 1) return;
		// The schema is kept when there is no dbo.
		if (_dbo!=null && !_listModel.getDDLFormat().getSchema()) {
			if (isQuoteSchemaDot) {
				sql = sql.replace("'" + _dbo.getSchemaName() + ".", "'");
			} else {
				sql = sql.replace(QUOTE_DELIMITER + _dbo.getSchemaName() + QUOTE_DELIMITER + ".", "");
			}
		}
		sb.append(sql);
	}
	
	// getTerm: return the line terminator used in the generated sql
	private String getTerm() {
		// All generated SQL uses "\n" as line terminator.
		return "\n";
	}

	// init: initialize the object from the list model
	private void init(ExtractListModel listModel) {
		// The list model is assigned before the connection names are copied from it. A sql model
		// is always created, so delegating setters work even without a list model.
		_listModel = listModel;
		if (listModel!=null) {
			_gen.setFormating(_listModel.getDDLFormat());
			setSourceConnName(_listModel.getSourceConnName());
			setDestConnName(_listModel.getDestConnName());
		}
		_sqlModel = new ExtractObjectSqlModel(this);
	}
	
	//setDBObject: set the db object, for copy and paste
	private void setDBObject(BasicDBObject value) {
		_dbo = value;
		if (_dbo!=null) {
			_url = _dbo.getURL();
		}
	}
	
	//isLobsEmptySelect: set lob empty select, for copy and paste
	private void isLobsEmptySelect(boolean value) {
		_sqlModel.isLobsEmptySelect(value);
	}
	
	//isNoLobsEmptySelect: set no lob empty select, for copy and paste
	private void isNoLobsEmptySelect(boolean value) {
		_sqlModel.isNoLobsEmptySelect(value);
	}
	
	//isLobsExcludedColumns: set lob excluded columns, for copy and paste
	private void isLobsExcludedColumns(boolean value) {
		_sqlModel.isLobsExcludedColumns(value);
	}
	
	//isNoLobsExcludedColumns: set no lob excluded columns, for copy and paste
	private void isNoLobsExcludedColumns(boolean value) {
		_sqlModel.isNoLobsExcludedColumns(value);
	}
	
	//setSqlLobs: set sql string for including lob columns, for copy and paste
	private void setSqlLobs(String value) {
		_sqlModel.setSqlLobs(value);
	}
	
	//setSqlNoLobs: set sql string for not including lob columns, for copy and paste
	private void setSqlNoLobs(String value) {
		_sqlModel.setSqlNoLobs(value);
	}
	
	//isVertical: set vertical, for copy and paste
	private void isVertical(boolean value) {
		_sqlModel.isVertical(value);
	}
	
	//isSqlExtendable: set sql extendable, for copy and paste
	private void isSqlExtendable(boolean value) {
		_sqlModel.isSqlExtendable(value);
	}

	//setExtendedProperties: set the extended properties, for copy and paste
	private void setExtendedProperties(HashMap<String, Object> value) {
		_extendedProperties = value;
	}
	
	//setDestConstraints: set the dest contraints to remember for enable/disable constraints, 
	//for copy and paste
	private void setDestConstraints(ArrayList<String> value) {
		_destConstraints = value;
	}
	
	@Override
	public ExtractObject clone() {
		// The private constructor skips init, so the clone has no list model, formatting or
		// connection names until the setters below run.
		ExtractObject clone = new ExtractObject();
		
		//ANY CHANGES TO THIS CLONE FUNCTION MUST BE VERY WELL THOUGHT OUT TO AVOID AN
		//OBJECT STILL BEING REFERENCED BY THIS CLONE, SOMEWHERE IN THE EXTRACT LIST MODEL
		
		//create a new sql model
		clone.setSqlModel(new ExtractObjectSqlModel(clone));

		//set everything that is a boolean, because it doesn't require the extract list model
		clone.isExtractMetaData(_isExtractMeta);
		clone.isExtractData(_isExtractData);
		clone.isPreSelected(_isPreSelected);
		clone.isSelectedMetaData(_isSelectedMeta);
		clone.isSelectedData(_isSelectedData);
		clone.isDataObject(_isDataObject);
		clone.isDataPrepared(_isDataPrepared);
		// This comes after isDataPrepared, so a clone of an object missing from the source always
		// starts unprepared. Here the clone's source name is still empty, so no connection lookup
		// happens.
		clone.isExistsSource(_isExistsSource);
		clone.isExistsDest(_isExistsDest);
		
		//set the list model,  must be set before the checks below, including dbobject
		clone.setListModel(_listModel);

		//set the type, this is needed to be done before checking the _dbo
		clone.setType(_type);
		
		//set the db object as well, it may have been modified later on
		//outside of the list model, but this is better than null at any rate
		clone.setDBObject(_dbo);

		clone.setUrl(_url);
				
		//ensure that we establish the connections
		if (_type==TYPE_DBO) {
			clone.setSourceConnName(_sourceConnName);
			clone.setDestConnName(_destConnName);
		} else if (_type==TYPE_DATA_FILE) {
			clone.setConfigUrl(_configUrl);
			clone.setImportProperties(_iProps);
		} 
				
		//set the sql models known info
		
		clone.setColumns(_sqlModel.getColumns());
		clone.isLobsEmptySelect(_sqlModel.isLobsEmptySelect());
		clone.isNoLobsEmptySelect(_sqlModel.isNoLobsEmptySelect());	
		clone.isLobsExcludedColumns(_sqlModel.isLobsExcludedColumns());
		clone.isNoLobsExcludedColumns(_sqlModel.isNoLobsExcludedColumns());
		clone.setWhere(_objectWhere);
		
		clone.setTable(_table);
		clone.setTableName(this._tableName);
		clone.setBindList(_sqlModel.getBindList());
		clone.setBindMap(_sqlModel.getBindMap());
		clone.setRawSql(_sqlModel.getRawSql());
		clone.setSql(_sqlModel.getSql());
		clone.setSqlLobs(_sqlModel.getSqlLobs());
		clone.setSqlNoLobs(_sqlModel.getSqlNoLobs());
		clone.isVertical(_sqlModel.isVertical());	
		clone.isSqlExtendable(_sqlModel.isSqlExtendable());

		// The clone receives the same map and list objects as the original, so changes through
		// either object are seen by both. Scripts, by contrast, are cloned one by one below.
		clone.setExtendedProperties(_extendedProperties);
		clone.setDestConstraints(_destConstraints);	

		//clone the scripts, if any
		cloneScript(clone, ExtractScript.EXEC_BEFORE_CREATE);
		cloneScript(clone, ExtractScript.EXEC_AFTER_CREATE);
		cloneScript(clone, ExtractScript.EXEC_BEFORE_LOAD);
		cloneScript(clone, ExtractScript.EXEC_AFTER_LOAD);
		cloneScript(clone, ExtractScript.EXEC_INITIAL);
		cloneScript(clone, ExtractScript.EXEC_FINAL);
		return clone;
	}
	
	private void cloneScript(ExtractObject clone, int executeWhen) {
		ExtractScript ES = getScript(executeWhen);
		if (ES!=null) {
			clone.addScript(ES.clone());
		}
	}
	//converToDest: converts any source object to a destination object,
	//moving the source connection over to the destination
	public void convertToDest() {
		//this is a source based dataobject
		isExistsSource(false);
		isExistsDest(true);
		//set the destinationg connection name to be the same as the source now
		setDestConnName(_sourceConnName);
		setDestConnUserName();
		//take the source connection name out
		setSourceConnName("");
	}

	
	public String getIndent(int idx) {
		// Produces idx tabs: 0 gives "", 2 gives "\t\t". A negative level throws
		// NegativeArraySizeException.
		char [] indent = new char[idx];
		for (int i=0; i<idx; i++) {
			indent[i]='\t';
		}
		return new String(indent);
	}
	
	public String toXML(int indent) {
		return toXML(new StringBuffer(), indent).toString();
	} 
	
	// indent is the inintial indent level, i.e. how much space to leave before including the extract object xml
	public StringBuffer toXML(StringBuffer sb, int indent) {
		// The dbo branch needs a non-null _dbo. The APEX branch also needs APPLICATION_NAME and
		// WORKSPACE in its dictionary.
		if (_type == TYPE_DBO)  {
			sb.append(getIndent(indent) + "<dbobject");
			sb.append(">\n");
			sb.append(getIndent(indent + 1) + "<objectconnection><![CDATA[" + _sourceConnName + "]]></objectconnection>\n");
			sb.append(getIndent(indent + 1) + "<objecttype><![CDATA[" + _dbo.getObjectType() + "]]></objecttype>\n");
			sb.append(getIndent(indent + 1) + "<objectschema><![CDATA[" +_dbo.getSchemaName() + "]]></objectschema>\n");
			sb.append(getIndent(indent + 1) + "<objectname><![CDATA[" + _dbo.getObjectName() + "]]></objectname>\n");
			if (_dbo.getObjectType().equals("APEX")) {
				sb.append(getIndent(indent + 1) + "<applicationname><![CDATA[" + _dbo.getDictionary().get("APPLICATION_NAME").toString() + "]]></applicationname>\n");
				sb.append(getIndent(indent + 1) + "<workspacename><![CDATA[" + _dbo.getDictionary().get("WORKSPACE").toString() + "]]></workspacename>\n");
			}
			if (_isPreSelected) {
				sb.append(getIndent(indent + 1) + "<include><![CDATA[true]]></include>\n");
			} else {
				sb.append(getIndent(indent + 1) + "<include><![CDATA[false]]></include>\n");
			}
			if (_isExtractMeta) {
				sb.append(getIndent(indent + 1) + "<meta><![CDATA[true]]></meta>\n");
			} else {
				sb.append(getIndent(indent + 1) + "<meta><![CDATA[false]]></meta>\n");
			}
			if (_isExtractData) {
				sb.append(getIndent(indent + 1) + "<data><![CDATA[true]]></data>\n");
			} else {
				sb.append(getIndent(indent + 1) + "<data><![CDATA[false]]></data>\n");
			}
			//include where filter if any
			if (getSql()!=null && getSql().length()>0) {
				sb.append(getIndent(indent + 1) + "<filter><![CDATA[" + getWhere() + "]]></filter>\n");
			}
			if (isIncludeScripts()) {
				sb.append(getIndent(indent + 1) + "<scripts");
				sb.append(">\n");
				// Scripts are written in HashMap iteration order, which does not follow the
				// execution phase.
				Collection<ExtractScript> values = getScripts().values();
				for (ExtractScript ES:values) {
					ES.toXML(sb, indent + 2);
				}				
				sb.append(getIndent(indent + 1) + "</scripts>\n");
			}
			sb.append(getIndent(indent) + "</dbobject>\n");
		} else if  (_type == TYPE_POSTSCRIPT || _type == TYPE_PRESCRIPT || _type == TYPE_DATA_FILE) {
			sb.append(getIndent(indent) + "<fileobject");
			sb.append(">\n");
			sb.append(getIndent(indent + 1) + "<filetype><![CDATA[" + _type + "]]></filetype>\n");			
			sb.append(getIndent(indent + 1) + "<fileurl><![CDATA[" + getUrl() + "]]></fileurl>\n");
			if (isPreSelected()) {
				sb.append(getIndent(indent + 1) + "<includefile><![CDATA[true]]></includefile>\n");
			} else {
				sb.append(getIndent(indent + 1) + "<includefile><![CDATA[false]]></includefile>\n");
			}
			if (_type == TYPE_DATA_FILE) {
				if (getConfigUrl()!=null) {
					sb.append(getIndent(indent + 1) + "<stateurl><![CDATA[" + getConfigUrl() + "]]></stateurl>\n");
				}
				//save the table name with the file object
				if (getTableName()!=null) {
					sb.append(getIndent(indent + 1) + "<objectname><![CDATA[" + getTableName() + "]]></objectname>\n");
				}
				if (_isExtractMeta) {
					sb.append(getIndent(indent + 1) + "<meta><![CDATA[true]]></meta>\n");
				} else {
					sb.append(getIndent(indent + 1) + "<meta><![CDATA[false]]></meta>\n");
				}
				if (_isExtractData) {
					sb.append(getIndent(indent + 1) + "<data><![CDATA[true]]></data>\n");
				} else {
					sb.append(getIndent(indent + 1) + "<data><![CDATA[false]]></data>\n");
				}
			}
			if (isIncludeScripts()) {
				sb.append(getIndent(indent + 1) + "<scripts");
				sb.append(">\n");
				Collection<ExtractScript> values = getScripts().values();
				for (ExtractScript ES:values) {
					ES.toXML(sb, indent + 2);
				}				
				sb.append(getIndent(indent + 1) + "</scripts>\n");
			}
			sb.append(getIndent(indent) + "</fileobject>\n");
		}
		return sb;
	}
	
}
