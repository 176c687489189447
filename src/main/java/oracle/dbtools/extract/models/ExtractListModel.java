/*
 * Holds the working set of objects for an extract job: a list of ExtractObject entries on the
 * source side, an optional destination list, and the settings that decide what is written for
 * them. Entries are added through the getOrAdd methods, which look an object up by URL or kind and
 * create it only when it is absent. The setSelect methods flag entries for metadata or data
 * extraction and then prune every entry that is neither selected nor preselected. getList builds
 * filtered views on demand. It maps a TYPE_ code onto the DDL types from DDLTypes and joins OPT_
 * flag filters with OR. Reconciliation is handed to an ExtractReconciler built with this model in
 * every constructor. Connections are resolved by name through ConnectionResolver, and their user
 * names are looked up lazily and cached.
 */
package oracle.dbtools.extract.models;

import java.net.URL;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import oracle.dbtools.common.ddl.DDLFormat;
import oracle.dbtools.common.ddl.DDLTypes;
import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.common.utils.DBURLUtil;
import oracle.dbtools.datatools.BaseDataFormat;
import oracle.dbtools.db.ConnectionResolver;
import oracle.dbtools.extract.ExtractReconciler;
import oracle.dbtools.extract.ExtractReconciler.ReconcileType;
import oracle.dbtools.extract.ExtractResources;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.dbtools.util.Logger;

public class ExtractListModel {

	/**
	 * TYPE_ codes pick which derived list getList returns. Each is paired with a localized display
	 * name that is read from ExtractResources when the class loads.
	 */
	public static final int TYPE_ALL_OBJECTS			 	= 0;	public static final String TYPE_OBJECT_NAME			 		=	ExtractResources.getString("TYPE_OBJECT_NAME");
	public static final int TYPE_CREATE				 		= 1;	public static final String TYPE_CREATE_NAME		 		=	ExtractResources.getString("TYPE_CREATE_NAME");
	public static final int TYPE_CREATE_PRE_DATA 			= 2;	public static final String TYPE_CREATE_PRE_DATA_NAME 		=	ExtractResources.getString("TYPE_CREATE_PRE_DATA_NAME");
	public static final int TYPE_CREATE_POST_DATA 	= 3;	public static final String TYPE_CREATE_POST_DATA_NAME 	=	ExtractResources.getString("TYPE_CREATE_POST_DATA_NAME");
	public static final int TYPE_DROP				 			= 4;	public static final String TYPE_DROP_NAME		 				=	ExtractResources.getString("TYPE_DROP_NAME");
	public static final int TYPE_TRUNCATE							= 5;	public static final String TYPE_TRUNCATE_NAME							=	ExtractResources.getString("TYPE_TRUNCATE_NAME");
	public static final int TYPE_ENABLE_CONSTRAINTS 	= 6;	public static final String TYPE_ENABLE_CONSTRAINTS_NAME 	=	ExtractResources.getString("TYPE_ENABLE_CONSTRAINTS_NAME");
	public static final int TYPE_DISABLE_CONSTRAINTS 	= 7;	public static final String TYPE_DISABLE_CONSTRAINTS_NAME 	=	ExtractResources.getString("TYPE_DISABLE_CONSTRAINTS_NAME");
	public static final int TYPE_DATA             							= 8;	public static final String TYPE_DATA_NAME 							=	ExtractResources.getString("TYPE_DATA_NAME");
	public static final int TYPE_PRE_SCRIPT               			= 9;	public static final String TYPE_PRE_SCRIPT_NAME             	=	ExtractResources.getString("TYPE_PRE_SCRIPT_NAME");
	public static final int TYPE_POST_SCRIPT              			= 10;	public static final String TYPE_POST_SCRIPT_NAME            	=	ExtractResources.getString("TYPE_POST_SCRIPT_NAME");
	public static final int TYPE_OBJECT_SCRIPT            			= 11;	public static final String TYPE_OBJECT_SCRIPT_NAME           =	ExtractResources.getString("TYPE_OBJECT_SCRIPT_NAME");
	public static final int TYPE_SPATIAL_META_ALL            	= 12;	public static final String TYPE_SPATIAL_META_ALL_NAME        	=	ExtractResources.getString("TYPE_SPATIAL_META_ALL_NAME");
	public static final int TYPE_SPATIAL_META_NEW             = 13;	public static final String TYPE_SPATIAL_META_NEW_NAME        	=	ExtractResources.getString("TYPE_SPATIAL_META_NEW_NAME");
	public static final int TYPE_SPATIAL_META_ALL_CONS         = 14;	public static final String TYPE_SPATIAL_META_ALL_CONS_NAME        	=	ExtractResources.getString("TYPE_SPATIAL_META_ALL_CONS_NAME");
	public static final int TYPE_SPATIAL_META_NEW_CONS         = 15;	public static final String TYPE_SPATIAL_META_NEW_CONS_NAME        	=	ExtractResources.getString("TYPE_SPATIAL_META_NEW_CONS_NAME");
	
	/**
	 * Indexed by the TYPE_ codes, so the entry order must stay aligned with the values 0 to 15.
	 * getListTypeName relies on that alignment to turn a code into its label.
	 */
	public static final String[] LIST_TYPE_NAMES = { 
		TYPE_OBJECT_NAME, 
		TYPE_CREATE_NAME, 
		TYPE_CREATE_PRE_DATA_NAME, 
		TYPE_CREATE_POST_DATA_NAME, 
		TYPE_DROP_NAME, 
		TYPE_TRUNCATE_NAME, 
		TYPE_ENABLE_CONSTRAINTS_NAME, 
		TYPE_DISABLE_CONSTRAINTS_NAME,
		TYPE_DATA_NAME, TYPE_PRE_SCRIPT_NAME, 
		TYPE_POST_SCRIPT_NAME, 
		TYPE_OBJECT_SCRIPT_NAME,
		TYPE_SPATIAL_META_ALL_NAME, 
		TYPE_SPATIAL_META_NEW_NAME,
		TYPE_SPATIAL_META_ALL_CONS_NAME, 
		TYPE_SPATIAL_META_NEW_CONS_NAME};
	
	/**
	 * OPT_ codes are passed in int arrays. getList(List, int[]) treats them as filters joined by
	 * OR, and getOrAddExtractObject(BasicDBObject, int[]) treats the first five as flags to set.
	 */
	public static final int OPT_EXTRACT_METADATA			 	= 100;
	public static final int OPT_EXTRACT_DATA			 			= 101;
	public static final int OPT_DATA_OBJECT			 				= 102;
	public static final int OPT_EXISTS_SOURCE			 			= 103;
	public static final int OPT_EXISTS_DEST			 					= 104;
	public static final int OPT_EXISTS_SOURCE_ONLY			 		= 105;
	public static final int OPT_EXISTS_DEST_ONLY			 			= 106;
	public static final int OPT_PRESELECTED			 					= 107;
	
	public static final int OPT_SELECTED_META			 					= 108;
	public static final int OPT_SELECTED_DATA			 					= 109;
	
	/**
	 * The codes from OPT_BEFORE_CREATE_SCRIPT to OPT_AFTER_LOAD_SCRIPT are passed to
	 * ExtractObject.getScript to test whether an object carries that script.
	 */
	public static final int OPT_BEFORE_CREATE_SCRIPT   = 110;
	public static final int OPT_AFTER_CREATE_SCRIPT    	= 111;
	public static final int OPT_BEFORE_LOAD_SCRIPT    	= 112;
	public static final int OPT_AFTER_LOAD_SCRIPT    		= 113;
	public static final int OPT_INITIAL_SCRIPT    			= 114;
	public static final int OPT_FINAL_SCRIPT    				= 115;
	
	public static final String KEY_EXTRACT_LIST_MODEL	= "EXTRACT_LIST_MODEL";

	/**
	 * Values for _dataObjectType. DBO is used by the no-argument and DBObject constructors, QUERY
	 * by the single-table constructor, and isTypeDBO and isTypeQuery read the result.
	 */
	private static final  int DBO 						= 0;
	private static final  int QUERY 					= 1;
		
	private int					_dataObjectType;
	
	private DDLTypes		_ddlTypes;
	private DDLFormat		_ddlFormat;
	private ExtractDataFormat		_dataFormat;
	
	/**
	 * _EOList is the source-side working set that every selection, lookup and filter method acts
	 * on. _destEOList is assigned only through setDestExtractObjects.
	 */
	private List<ExtractObject>			_EOList 				= new ArrayList<ExtractObject>() ;
	private List<ExtractObject>			_destEOList		= new ArrayList<ExtractObject>() ;
	
	private boolean			_isDDLEnabled 			= false;
	private boolean			_isDataEnabled 			= false;

	private String 		_sourceConnName 		= "";
	private String 		_destConnName 			= "";
	/**
	 * _sourceConn is resolved lazily by getSourceConn. _destConn is resolved eagerly each time the
	 * destination name is set.
	 */
	private Connection 	_sourceConn;
	private Connection 	_destConn;
	/**
	 * An empty string means not yet resolved. The getters fill these on first use, and the
	 * connection setters reset them to empty so a new connection is looked up again.
	 */
	private String						_sourceConnUser			= "";
	private String						_destConnUser				= "";
	
	private List<String>	_schemaList					= new ArrayList<String>();
	private String[]			_tablespaces;
	
	/**
	 * These defaults describe an Oracle source and destination until a connection name is set and
	 * ConnectionResolver reports otherwise.
	 */
	private boolean 			_isSourceConnOracle		= true;
	private boolean 			_isSourceConnTimesTen	= false;
	private boolean 			_isDestConnOracle			= true;
	private boolean 			_isDestConnTimesTen		= false;

	/**
	 * Changing either flag through its setter marks every object in _EOList as no longer
	 * data-prepared.
	 */
	private boolean				_isAllowLobs 					= true;
	private boolean				_isAllowVirtual 			= true;
	
	private boolean				_isPreSelected 				= false; // true if list is from an object selection
	private boolean				_isPreSelectedDataExtractable 	= false; // true if a data object is preselected
	private boolean				_isDestList						= false; // true if list represents a destination
		
	private boolean				_isSelectedData				= false; // true if data extraction was selected
	private boolean				_isSelectedMetaData		= false; // true if meta data extraction was selected

	private ReconcileType	_reconcileType 	= ReconcileType.TYPES_AND_OBJECTS;
	
	/**
	 * Holds the WHERE condition without its leading keyword; see setGlobalWhere.
	 */
	private String				_globalWhere 						= "";
	
	/**
	 * Free-form key/value store exposed through getPropertyValue, setProperty and
	 * getPropertyKeySet. Keys are not checked, and a put replaces any earlier value.
	 */
	private HashMap<String, Object> _extendedProperties = new HashMap<String, Object>();

	/**
	 * Created in every constructor with this model, so each model has its own reconciler working
	 * on its own lists.
	 */
	private ExtractReconciler 			_listReconciler;
	  																	      
	/**
	 * Starts an empty DBO-type model with no connection. Objects are added later through the
	 * getOrAdd or setSelect methods.
	 */
	public ExtractListModel()
	{
		_listReconciler = new ExtractReconciler(this);
    _dataObjectType = DBO;
	}
	
	/**
	 * Builds a QUERY-type model around one object, which becomes the only ExtractObject. The
	 * source connection flags are resolved from connName before the object is added.
	 */
	public ExtractListModel(  	Object		table, 
														String 		connName )
	{
		_listReconciler = new ExtractReconciler(this);
		_dataObjectType = QUERY;
		
		setSourceConnectionProperties(connName);
		_EOList.add(new ExtractObject(table, this));
	}
	
	/**
	 * Builds a preselected model. The object is flagged for metadata, and also for data when it is
	 * a table, view or materialized view.
	 */
	public ExtractListModel(BasicDBObject DBObject)
	{
		_listReconciler = new ExtractReconciler(this);
		initForDBObjects(DBObject);
	}
	
	/**
	 * The source connection is taken from the first list element and applied to the whole model,
	 * so the list must hold at least one object.
	 */
	public ExtractListModel(List<BasicDBObject> DBObjectList)
	{
		_listReconciler = new ExtractReconciler(this);
		initForDBObjects(DBObjectList);		
	}
	
	/**
	 * Same as the list constructor; the first array element supplies the source connection.
	 */
	public ExtractListModel(BasicDBObject[] dbos)
	{
		_listReconciler = new ExtractReconciler(this);
		initForDBObjects(dbos);		
	}

	public void setReconcileType(ReconcileType type)
	{
		_reconcileType = type;
	}

	public ReconcileType getReconcileType()
	{
		return _reconcileType;
	}


	public String getSourceConnName()
	{
		return _sourceConnName;
	}

	/**
	 * Besides storing the name, this clears the cached user and re-queries whether the connection
	 * is Oracle or TimesTen.
	 */
	public void setSourceConnName( String value)
	{
		setSourceConnectionProperties(value);
	}

	/**
	 * Resolves the connection on the first call and caches it. If resolution throws, the failure
	 * is logged and null is returned, and the next call tries again because the field is still
	 * null.
	 */
	public Connection getSourceConn()
	{
		if (_sourceConnName != null && _sourceConn == null) {
			try {
				_sourceConn = ConnectionResolver.getConnection(_sourceConnName);
			} catch (Exception e) {
				Logger.warn(this.getClass(), e);
			} 
		}
		return _sourceConn;
	}
	
	/**
	 * Caches the user once it is non-empty. A failed lookup yields an empty string, so the lookup
	 * is repeated on the next call.
	 */
	public String getSourceConnUser()
	{
		if ( _sourceConnUser.length() == 0 )
			 _sourceConnUser = getConnectionUser(_sourceConnName);
		return _sourceConnUser;
	}
	
	public String getDestConnName()
	{
		return _destConnName;
	}

	/**
	 * setDestConnectionProperties assigns the name again, resolves the connection and refreshes
	 * the Oracle and TimesTen flags.
	 */
	public void setDestConnName( String value )
	{
		_destConnName = value;
		setDestConnectionProperties(value);
	}

	/**
	 * Returns the connection resolved when the destination name was set, or null if no destination
	 * name has been set yet. There is no lazy lookup here.
	 */
	public Connection getDestConn()
	{
		return _destConn;
	}
	
	/**
	 * Skips the lookup while no destination name is set, so an unset destination yields an empty
	 * user.
	 */
	public String getDestConnUser()
	{
		if ( _destConnUser.length() == 0 && _destConnName != null && _destConnName.length() != 0 )
		_destConnUser = getConnectionUser(_destConnName);
		return _destConnUser;
	}

	public boolean isDestList()
	{
		return _isDestList;
	}

	/**
	 * This is a setter, despite the predicate-style name.
	 */
	public void isDestList( boolean value )
	{
		_isDestList = value;
	}

	/**
	 * Returns the stored list itself, so changes the caller makes show up in the model.
	 */
	public List<ExtractObject> getDestExtractObjects()
	{
		return _destEOList;
		
	}
	/**
	 * Replacing the list also marks the model as a destination list.
	 */
	public void setDestExtractObjects(List<ExtractObject> eoList)
	{
		_destEOList = eoList;
		_isDestList = true;
	}

	/**
	 * returns an ordered list of schemas
	 */
	public String[] getSchemas()
	{
		return _schemaList.toArray(new String[_schemaList.size()]);
	}

	/**
	 * sets the schemas
	 */
	public void setSchemas(String[] schemas)
	{
		_schemaList.clear();
		for (String schema : schemas)
			_schemaList.add(schema);
	}
	
	/**
	 * Rebuilds the schema list from data objects only, keeping each schema once in first-seen
	 * order. For example, entries in HR, SCOTT, HR give [HR, SCOTT].
	 */
	public void setSchemas()
	{
	  _schemaList.clear();
		for (ExtractObject EO : _EOList) {
			if (EO.isDataObject()) {
				int index =_schemaList.indexOf(EO.getDBObject().getSchemaName());
				if ( index == -1 )
					_schemaList.add(EO.getDBObject().getSchemaName());
			}
		}
	}

	public String[] getTablespaces() {
		return _tablespaces;
	}

	public void setTablespaces( String[] tablespaces ) {
		_tablespaces = tablespaces;
	}

	/**
	 * Created on first access, so this returns null only if setDDLTypes stored null.
	 */
	public DDLTypes getDDLTypes()	{
		if ( _ddlTypes == null )
			_ddlTypes = new DDLTypes();
		return _ddlTypes; }
	
	public void setDDLTypes( DDLTypes ddlTypes )	{ _ddlTypes = ddlTypes; }

	/**
	 * The format is created only on the first enable and is marked extract-enabled. Disabling
	 * keeps the existing format object, so its settings survive a later re-enable.
	 */
	public void isDDLEnabled(boolean enable)
	{
		_isDDLEnabled = enable;
		if (_isDDLEnabled && _ddlFormat == null) {
			_ddlFormat = new DDLFormat();
			_ddlFormat.isExtractEnabled(true);
		}
	}
	
	public boolean isDDLEnabled()
	{
		return _isDDLEnabled;
	}

	/**
	 * On first enable, the data format defaults to the export wizard's INSERT format. Disabling
	 * leaves that format in place.
	 */
	public void isDataEnabled(boolean enable)
	{
		_isDataEnabled = enable;
		if (_isDataEnabled && _dataFormat == null) {
			_dataFormat = new ExtractDataFormat(BaseDataFormat.EXPORT_WIZARD, BaseDataFormat.INSERT);
			_dataFormat.isExportEnabled(enable);
		}
	}
	
	public boolean isDataEnabled()
	{
		return _isDataEnabled;
	}

	/**
	 * Returns null while DDL is disabled and no format has been set.
	 */
	public DDLFormat getDDLFormat() {
		if ( _isDDLEnabled && _ddlFormat == null )
			isDDLEnabled(true);
		return _ddlFormat;
	}

	/**
	 * The enabled flag is taken from the format, so passing a format with extract disabled turns
	 * DDL off.
	 */
	public void setDDLFormat( DDLFormat ddlFormat ) {
		_ddlFormat = ddlFormat;
		_isDDLEnabled = _ddlFormat.isExtractEnabled();
	}
	
	public ExtractDataFormat getDataFormat() {
		if ( _isDataEnabled && _dataFormat == null )
			isDataEnabled(true);
		return _dataFormat;
	}

	/**
	 * Both the enabled state and the LOB flag follow the supplied format.
	 */
	public void setDataFormat( ExtractDataFormat dataFormat ) {
		_dataFormat = dataFormat;
		_isDataEnabled = _dataFormat.isExportEnabled();
		_isAllowLobs = _dataFormat.allowsLobs();
	}
	
	public ExtractReconciler getReconciler() {
		return _listReconciler;
	}
	
	/**
	 * Runs a full reconcile of types and objects against the source, without progress reporting.
	 */
	public void startProcess() {
		_listReconciler.reconcileTypesAndObjects(ExtractListModel.OPT_EXISTS_SOURCE);
	}

	public void startProcess(IRaptorTaskProgressUpdater raptorTaskProgressUpdater) throws ExecutionException {
		_listReconciler.reconcileTypesAndObjects(ExtractListModel.OPT_EXISTS_SOURCE, raptorTaskProgressUpdater);
	}

	/**
	 * Passes a null progress updater and catches the ExecutionException, so callers of this
	 * overload see no failure.
	 */
	public void startProcessReconcileObjects() {
		try {
			startProcessReconcileObjects(null);
		} catch (ExecutionException e) {
			
		}
	}

	public void startProcessReconcileObjects(IRaptorTaskProgressUpdater raptorTaskProgressUpdater) throws ExecutionException {
		_listReconciler.reconcileObjects(ExtractListModel.OPT_EXISTS_SOURCE, raptorTaskProgressUpdater);
	}
	
	/**
	 * optRestrict is passed to the reconciler together with the source-existence option.
	 */
	public void startProcessReconcileObjects(int optRestrict, IRaptorTaskProgressUpdater raptorTaskProgressUpdater) throws ExecutionException {
		_listReconciler.reconcileObjects(ExtractListModel.OPT_EXISTS_SOURCE, optRestrict, raptorTaskProgressUpdater);
	}
	
	/**
	 * Same as the overload below but without progress reporting. An ExecutionException is caught
	 * and not rethrown.
	 */
	public void reconcileDestFromSource() {
		try {
			_listReconciler.reconcileDestFromSource();
		} catch (ExecutionException e) {
		}
	}

	public void reconcileDestFromSource(IRaptorTaskProgressUpdater raptorTaskProgressUpdater) throws ExecutionException {
		_listReconciler.reconcileDestFromSource(raptorTaskProgressUpdater);
	}
	
	public void reconcileDestListFromSource() {
		try {
			_listReconciler.reconcileDestListFromSource();
		} catch (ExecutionException e) {
		}
	}

	public void reconcileDestListFromSource(IRaptorTaskProgressUpdater raptorTaskProgressUpdater) throws ExecutionException {
		_listReconciler.reconcileDestListFromSource(raptorTaskProgressUpdater);
	}

	/**
	 * Reconciles types and objects using the destination-existence option instead of the source
	 * one.
	 */
	public void reconcileDestFull() {
		_listReconciler.reconcileTypesAndObjects(ExtractListModel.OPT_EXISTS_DEST);
	}

	public void expandFolders(int listType, int[] eoOpts, IRaptorTaskProgressUpdater raptorTaskProgressUpdater) throws ExecutionException { 
		_listReconciler.expandFolders(listType, eoOpts, raptorTaskProgressUpdater); 
		}
	
	/**
	 * A code at or beyond the table length, for example 16, yields an empty string.
	 */
	public static String getListTypeName(int listType) {
		if (listType < LIST_TYPE_NAMES.length)
			return LIST_TYPE_NAMES[listType];
		return "";
	}
	
	/**
	 * Each call rebuilds the derived list, so the spatial cases create fresh objects every time.
	 * Only TYPE_ALL_OBJECTS returns the stored list itself.
	 */
	public List<ExtractObject> getList(int listType)
	{
		List<ExtractObject> eoList = null;
		
		switch (listType) {
		case TYPE_ALL_OBJECTS : // all objects
			return _EOList;
		// The create, pre-data, post-data and drop lists start from objects marked for metadata
		// extraction. They keep those whose type DDLTypes lists for this code.
		case TYPE_CREATE :
			return getCreateProcessList(listType, new int[] {OPT_EXTRACT_METADATA});
		case TYPE_CREATE_PRE_DATA : // all create objects that are pre-data
			return getCreateProcessList(listType, new int[] {OPT_EXTRACT_METADATA});
		case TYPE_CREATE_POST_DATA : // all create objects that are post-data
			return getCreateProcessList(listType, new int[] {OPT_EXTRACT_METADATA});
		case TYPE_DROP :
			return getCreateProcessList(listType, new int[] {OPT_EXTRACT_METADATA});
		// The truncate and constraint lists start instead from objects marked for data extraction.
		case TYPE_TRUNCATE :
			return getCreateProcessList(listType, new int[] {OPT_EXTRACT_DATA}); 
		case TYPE_ENABLE_CONSTRAINTS :
			return getCreateProcessList(listType, new int[] {OPT_EXTRACT_DATA}); 
		case TYPE_DISABLE_CONSTRAINTS :
			return getCreateProcessList(listType, new int[] {OPT_EXTRACT_DATA}); 
		case TYPE_DATA :
			return getList(_EOList, new int[] {OPT_EXTRACT_DATA}); 
		case TYPE_PRE_SCRIPT :
		case TYPE_POST_SCRIPT :
			eoList = new ArrayList<ExtractObject>();
			// Script lists are selected by the ExtractObject's own kind rather than by DDL type.
			int type = listType == TYPE_PRE_SCRIPT ? ExtractObject.TYPE_PRESCRIPT : ExtractObject.TYPE_POSTSCRIPT;
			for (ExtractObject EO : _EOList) {
				if (EO.getType() == type)
					eoList.add(EO);
			}
			return eoList;
		case TYPE_OBJECT_SCRIPT :
			eoList = new ArrayList<ExtractObject>();
			for (ExtractObject EO : _EOList) {
				if (EO.isIncludeScripts())
					eoList.add(EO);
			}
			return eoList;
		// The ALL variants keep tables that already exist at the destination, and the NEW variants
		// skip them. The _CONS variants target the destination user instead of the source schema.
		case TYPE_SPATIAL_META_ALL :
			return getSpatialMetaList(true, true);
		case TYPE_SPATIAL_META_NEW :
			return getSpatialMetaList(false, true);
		case TYPE_SPATIAL_META_ALL_CONS :
			return getSpatialMetaList(true, false);
		case TYPE_SPATIAL_META_NEW_CONS :
			return getSpatialMetaList(false, false);
		default :
			return new ArrayList<ExtractObject>();
		}
	}
	
	/**
	 * Applies the option filters on top of the list chosen by listType.
	 */
	public List<ExtractObject> getList(int listType, int[] options )
	{
		List<ExtractObject> baseEOList = getList(listType);
		return getList(baseEOList, options);
	}
		
	/**
	 * An object is kept if it passes any option, and it is added once, in input order. Codes
	 * without a case match nothing. With options {OPT_EXTRACT_METADATA, OPT_EXTRACT_DATA}, a table
	 * marked only for data still passes.
	 */
	public static List<ExtractObject> getList(List<ExtractObject> eoList, int[] options )
	{
		List<ExtractObject> list = new ArrayList<ExtractObject>();
		
		for (ExtractObject EO : eoList) {
			for (int option : options) {
				
				switch (option) {
				default :
					break;
				case OPT_EXTRACT_METADATA :
					if (EO.isExtractMetaData() && !list.contains(EO))
						list.add(EO);
					break;
				case OPT_EXTRACT_DATA :
					if (EO.isExtractData() && !list.contains(EO))
						list.add(EO);
					break;
				case OPT_DATA_OBJECT :
					if (EO.isDataObject() && !list.contains(EO))
						list.add(EO);
					break;
				case OPT_EXISTS_SOURCE :
					if (EO.isExistsSource() && !list.contains(EO))
						list.add(EO);
					break;
				case OPT_EXISTS_DEST :
					if (EO.isExistsDest() && !list.contains(EO))
						list.add(EO);
					break;
				case OPT_EXISTS_SOURCE_ONLY :
					if (EO.isExistsSource() && !EO.isExistsDest() && !list.contains(EO))
						list.add(EO);
					break;
				case OPT_EXISTS_DEST_ONLY :
					if (EO.isExistsDest() && !EO.isExistsSource() && !list.contains(EO))
						list.add(EO);
					break;
				case OPT_PRESELECTED :
					if (EO.isPreSelected() && !list.contains(EO)) 
						list.add(EO);
					break;
				case OPT_SELECTED_META :
					if (EO.isSelectedMetaData() && !list.contains(EO))
						list.add(EO);
					break;
				case OPT_SELECTED_DATA :
					if (EO.isSelectedData() && !list.contains(EO))
						list.add(EO);
					break;
				case OPT_BEFORE_CREATE_SCRIPT :
				case OPT_AFTER_CREATE_SCRIPT :
				case OPT_BEFORE_LOAD_SCRIPT :
				case OPT_AFTER_LOAD_SCRIPT :
					// A script attached under the given option code is enough to select the
					// object.
					ExtractScript ES = EO.getScript(option);
					if (ES != null && !list.contains(EO))
						list.add(EO);
					break;
				}
			}
		}

		return list;
	}
	
	/**
	 * Narrows the option-filtered list to one object type, compared exactly, and then applies the
	 * same options once more.
	 */
	public List<ExtractObject> getList(int listType, int[] options, String objectType )
	{
List<ExtractObject> baseEOList = getList(listType, options);
		
		List<ExtractObject> list = new ArrayList<ExtractObject>();
		for (ExtractObject EO : baseEOList) {
			if (EO.getDBObject().getObjectType().equals(objectType))
				list.add(EO);
		}
		
		return getList(list, options);
	}
	
	/**
	 * get the list of URLs
	 */
	public List<URL> getListURLs(int listType) {
		return getListURL( getList(listType) );
	}

	public List<URL> getListURLs(int listType, int[] options) {
		return getListURL( getList(listType, options) );
	}


	/**
	 * get URLs for object type
	 */
	public List<URL> getURLListForType(ArrayList<URL> objectList, String type){
		// Null URLs are skipped; every other URL is parsed to read its object type.
		List<URL> list = new ArrayList<URL>();
		for (URL u : objectList) {
			if (u != null && DBURLUtil.getParsedURL(u).getObjectType().equals(type))
				list.add(u);
		}
		return list;
	}
	
	/**
	 * Column lists and SQL fragments for copying spatial geometry metadata. The SDO_-prefixed
	 * names are the columns of the MDSYS table used when the connection user does not own the
	 * schema.
	 */
	final String USER_SOURCE_COLS = "TABLE_NAME, COLUMN_NAME, DIMINFO, SRID";
	final String NON_USER_SOURCE_COLS = "OWNER, TABLE_NAME, COLUMN_NAME, DIMINFO, SRID";
	final String USER_DEST_COLS = "TABLE_NAME, COLUMN_NAME, DIMINFO, SRID";
	final String NON_USER_DEST_COLS = "SDO_OWNER, SDO_TABLE_NAME, SDO_COLUMN_NAME, SDO_DIMINFO, SDO_SRID";
	final String OWNER_COL = "OWNER";
	final String NON_USER_OWNER_COL = "SDO_OWNER";
	final String TABLE_NAME_COL = "TABLE_NAME";
	final String NON_USER_TABLE_NAME_COL = "SDO_TABLE_NAME";
	final String TABLE = "TABLE";
	final String AND = " AND ";
	final String EQ = " = ";
	final String DOT = ".";
	final String IN = " IN(";
	final String SQ = "'";
	final String CLOSEP = ")";
	final String OPENP = "(";

	/**
	 * USER_SDO_GEOM_META is read or written when the connection user owns the schema.
	 * NON_USER_SDO_GEOM_META is used otherwise.
	 */
	public static final String MDSYS = "MDSYS";
	public static final String NON_USER_META = "SDO_GEOM_METADATA_TABLE";
	public static final String NON_USER_SDO_GEOM_META = MDSYS + "." + NON_USER_META;
	public static final String USER_SDO_GEOM_META = MDSYS + "." + "USER_SDO_GEOM_METADATA";

	// doubles single quotes so a name can sit inside a SQL string literal
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Builds one synthetic ExtractObject per spatial schema and connection, carrying the SQL that
	 * copies that schema's geometry metadata rows. isReplace keeps tables that already exist at
	 * the destination. isMaintain keeps the source schema as the target; otherwise the destination
	 * user becomes the target.
	 */
	public ArrayList<ExtractObject> getSpatialMetaList(boolean isReplace, boolean isMaintain) {
		DDLTypes ddlTypes = getDDLTypes();
		// With DDL disabled, or tables not among the chosen DDL types, there is nothing to copy,
		// so an empty list is returned.
		if (!isDDLEnabled() || !ddlTypes.getTable())
			return new ArrayList<ExtractObject>();

		// The candidates are objects marked for metadata extraction whose type is TABLE, plus
		// data-file entries, which getListForType counts as tables.
		List<ExtractObject> tableEOs = getListForType(getList(TYPE_ALL_OBJECTS, new int[] {OPT_EXTRACT_METADATA}), TABLE);
		ExtractConnectionAccessCatalog connAccessCatalog = new ExtractConnectionAccessCatalog(tableEOs, true);
		ArrayList<ExtractObject> spatialMetaEOs = new ArrayList<ExtractObject>();
		
		String sep = "";
		String toSchema = "";
		String connUser = "";
		String sourceTable = "";
		ExtractObject spatialEO;
		// Every access entry is checked against every connection, so each matching entry is
		// processed once, under its own connection.
		for (Connection conn : connAccessCatalog.getConnections()) {
			StringBuffer in = null;
			for (ExtractConnectionAccess connAccess : connAccessCatalog.getExtractConnectionAccessCatalog()) {
				in = new StringBuffer();
				sep = "";
					if (connAccess.getConnection() == conn && connAccess.isSchemaSpatial()) {
						toSchema = connAccess.getSchemaName();
						connUser = connAccess.getConnectionUser();
						String dbName = connAccess.getConnectionName();
						// A connection that owns the schema reads the user-level view. Otherwise
						// it reads the MDSYS table, filtered by owner.
						if (connAccess.isConnOwner())
							sourceTable = USER_SDO_GEOM_META;
						else
							sourceTable = NON_USER_SDO_GEOM_META;
						// When isMaintain is false, getDestConnUser here also fills _destConnUser,
						// and the later toSchema assignment reads that field directly.
						URL url = DBURLUtil.getURL("sqldev.nav", dbName, null, isMaintain? connAccess.getSchemaName() : getDestConnUser(), TABLE, sourceTable);
						BasicDBObject o = new BasicDBObject(url);
						spatialEO = new ExtractObject(o, this);
						for (ExtractObject eo : tableEOs) {
							// Because && binds tighter than ||, a table is skipped when it already
							// exists at the destination and isReplace is false. It is also skipped
							// when it belongs to another connection or schema.
							if (!isReplace && eo.isExistsDest() || !(eo.getSourceConn() == conn) || !eo.getDBObject().getSchemaName().equals(connAccess.getSchemaName()))
								continue;
							// Names are quoted and escaped for the IN list, so tables EMP and
							// O'HARA give 'EMP', 'O''HARA'.
							in.append(sep + "'" + escapeLiteral(eo.getDBObject().getObjectName()) + "'");
							sep = ", ";
						}
						// A schema with no remaining tables produces no object.
						if (in.length() > 0) {
							spatialEO.setProperty(ExtractListPropertyKeys.KEY_SPATIAL_SOURCE_TABLE, sourceTable);
							spatialEO.setProperty(ExtractListPropertyKeys.KEY_SPATIAL_SOURCE_SCHEMA, toSchema);
							// This condition is appended to the source query to keep only this
							// schema's rows, for example AND OWNER = 'HR'.
							spatialEO.setProperty(ExtractListPropertyKeys.KEY_SPATIAL_SOURCE_SCHEMA_WHERE, AND + OWNER_COL + EQ + SQ + escapeLiteral(toSchema) + SQ);
							if (connAccess.isConnOwner()) {
								spatialEO.setProperty(ExtractListPropertyKeys.KEY_SPATIAL_IS_SOURCE_CONN_OWNER, true);
							} else {
								spatialEO.setProperty(ExtractListPropertyKeys.KEY_SPATIAL_IS_SOURCE_CONN_OWNER, false);
								spatialEO.setColumns(NON_USER_SOURCE_COLS);
							}
							if (!isMaintain) {
								toSchema = _destConnUser;
							}
							spatialEO.getColumns();
							// When the target schema is the destination user, rows go to the user
							// view, which has no owner column. Otherwise they go to the MDSYS
							// table keyed by SDO_OWNER, and the delete is limited to that owner.
							if (toSchema.equals(getDestConnUser())) {
								spatialEO.setProperty(ExtractListPropertyKeys.KEY_SPATIAL_IS_DEST_CONN_OWNER, true);
								spatialEO.setProperty(ExtractListPropertyKeys.KEY_SPATIAL_DEST_TABLE, USER_SDO_GEOM_META);
								spatialEO.setProperty(ExtractListPropertyKeys.KEY_SPATIAL_DEST_SCHEMA, "");
								// For tables EMP and DEPT this yields delete from
								// MDSYS.USER_SDO_GEOM_METADATA where TABLE_NAME IN('EMP', 'DEPT').
								spatialEO.setProperty(ExtractListPropertyKeys.KEY_SPATIAL_DEST_DELETE, "delete from " + USER_SDO_GEOM_META + " where " + TABLE_NAME_COL + IN + in.toString() + CLOSEP);
								spatialEO.setProperty(ExtractListPropertyKeys.KEY_SPATIAL_DEST_INSERT, " insert into " + USER_SDO_GEOM_META + " (" + USER_DEST_COLS + ") ");
								spatialEO.setColumns(USER_DEST_COLS);
							} else {
								spatialEO.setProperty(ExtractListPropertyKeys.KEY_SPATIAL_IS_DEST_CONN_OWNER, false);
								spatialEO.setProperty(ExtractListPropertyKeys.KEY_SPATIAL_DEST_TABLE, NON_USER_SDO_GEOM_META);
								spatialEO.setProperty(ExtractListPropertyKeys.KEY_SPATIAL_DEST_SCHEMA, toSchema);
								spatialEO.setProperty(ExtractListPropertyKeys.KEY_SPATIAL_DEST_DELETE, "delete from " + NON_USER_SDO_GEOM_META
										+ " where " + NON_USER_TABLE_NAME_COL + IN + in.toString()
										+ CLOSEP + AND + NON_USER_OWNER_COL + EQ + SQ + escapeLiteral(toSchema) + SQ);
								spatialEO.setProperty(ExtractListPropertyKeys.KEY_SPATIAL_DEST_INSERT, " insert into " + NON_USER_SDO_GEOM_META + " (" + NON_USER_DEST_COLS + ") ");
								spatialEO.setColumns(NON_USER_SOURCE_COLS);
							}
							// The source query is limited to the collected tables, for example
							// TABLE_NAME IN('EMP', 'DEPT').
							spatialEO.setWhere(TABLE_NAME_COL + IN + in.toString() + ")");
							spatialMetaEOs.add(spatialEO);
						}
					}
			}
		}
		return spatialMetaEOs;
	}

	/**
	 * get the list for type
	 */
	public List<ExtractObject> getListForType(List<ExtractObject> objectList, String type) {
		List<ExtractObject> list = new ArrayList<ExtractObject>();
		// Null or empty input yields a new empty list rather than null.
		if (objectList == null || objectList.size() < 1)
			return list;
		
		for (ExtractObject eo : objectList) {
			// Database objects match on their object type. Data-file entries match only when the
			// requested type is TABLE.
			if (eo.getType() == ExtractObject.TYPE_DBO) {
				String t = eo.getDBObject().getObjectType();
				if (t != null && t.equals(type)) {
					list.add(eo);
				}
			} else if (eo.getType() == ExtractObject.TYPE_DATA_FILE && type.equals(TABLE) ) {
				list.add(eo);
			}
		}
		
		return list;
	}

	/**
	 * checks whether type is in the list
	 */
	public boolean isExistsForType(ArrayList<URL> objectList, String type) {
		// Stops at the first non-null URL of the given type.
		for (URL u : objectList) {
			if (u != null && DBURLUtil.getParsedURL(u).getObjectType().equals(type))
				return true;
		}
		return false;

	}

	/**
	 * Replaces the working set with the caller's list object itself; no flags are changed.
	 */
	public void setSelectedExtractObjects(List<ExtractObject> eoList)
	{
		_EOList = eoList;
	}
	
	/**
	 * Replaces only the data selection. Data flags are cleared on all objects, and each given
	 * object is then looked up or added by its URL, so the model's own instance is the one
	 * flagged. Objects left with no selection are then pruned. A null list clears the data flags
	 * and returns without pruning.
	 */
	public void setSelectExtractData(List<ExtractObject> eoList)
	{
		clearSelectExtractData();
		if (eoList == null)
			return;
		
		for (ExtractObject eo : eoList) {
			URL url = eo.getUrl();
			ExtractObject EO = getOrAddExtractObject(url);
			EO.isExistsSource(true);
			EO.isDataObject(true);
			EO.isSelectedData(true);
			EO.isExtractData(true);
			_isSelectedData = true;
		}
		cleanupExtractObjects();
	}	
	
	public void clearSelectExtractData()
	{
		for (ExtractObject EO : _EOList) {
				EO.isSelectedData(false);
				EO.isExtractData(false);
		}
		_isSelectedData = false;
	}
	
	/**
	 * Metadata selection works the same way. The old metadata selection is cleared, the listed
	 * URLs are flagged, and unselected objects are pruned; data selections are kept.
	 */
	public void setSelectExtractMetaData(List<URL> urlList)
	{
		clearSelectExtractMetaData();
		if (urlList == null)
			return;
		
		for (URL url : urlList) {
			ExtractObject EO = getOrAddExtractObject(url);
			EO.isExistsSource(true);
			EO.isSelectedMetaData(true);
			EO.isExtractMetaData(true);
			_isSelectedMetaData = true;
		}
		cleanupExtractObjects();
	}

	public void clearSelectExtractMetaData()
	{
		for (ExtractObject EO : _EOList) {
				EO.isSelectedMetaData(false);
				EO.isExtractMetaData(false);
		}
		_isSelectedMetaData = false;
	}
	
	/**
	 * Clears both kinds of selection first. Metadata is then selected for every URL, and data only
	 * for tables, views and materialized views.
	 */
	public void setSelectExtractBoth(List<URL> urlList)
	{
		clearSelectExtractBoth();
		if (urlList == null)
			return;
		
		for (URL url : urlList) {
			ExtractObject EO = getOrAddExtractObject(url);
			EO.isExistsSource(true);
			EO.isSelectedMetaData(true);
			EO.isExtractMetaData(true);
			_isSelectedMetaData = true;
			if (isDataObject(EO.getDBObject())) {
				EO.isSelectedData(true);
				EO.isExtractData(true);
				_isSelectedData = true;
			}
		}
		cleanupExtractObjects();
	}	
	
	/**
	 * Flags the given object directly, without looking it up, adding it to the list or pruning
	 * others.
	 */
	public void setSelectExtractBoth(ExtractObject EO)
	{
		if (EO == null)
			return;
		
			EO.isExistsSource(true);
			EO.isSelectedMetaData(true);
			EO.isExtractMetaData(true);
			_isSelectedMetaData = true;
			if (isDataObject(EO.getDBObject())) {
				EO.isSelectedData(true);
				EO.isExtractData(true);
				_isSelectedData = true;
			}
	}	

	public void clearSelectExtractBoth()
	{
		for (ExtractObject EO : _EOList) {
				EO.isSelectedMetaData(false);
				EO.isSelectedData(false);
				EO.isExtractData(false);
				EO.isExtractMetaData(false);
		}
		_isSelectedData = false;
		_isSelectedMetaData = false;
	}
	
	/**
	 * Walks backwards so that removing an entry does not shift the ones still to be visited. An
	 * object survives only if metadata or data is selected or it was preselected. An object marked
	 * only for extraction through getOrAddExtractObject(dbo, options) is removed.
	 */
	private void cleanupExtractObjects()
	{
		ExtractObject EO = null;
		
		for (int i = _EOList.size()-1; i >= 0; i--) {
			EO = _EOList.get(i);
			if (! EO.isSelectedMetaData() && ((! EO.isSelectedData()) & (! EO.isPreSelected()))) {
				_EOList.remove(EO);
			}
		}
	}
	
	/**
	 * The argument must be non-null, since equals is called on it. The first entry with an equal
	 * URL wins.
	 */
	public ExtractObject getExtractObject(URL url)
	{
		for (ExtractObject EO : _EOList) {
			if (url.equals(EO.getUrl()))
				return EO;
		}
		return null;
	}
	
	/**
	 * Returns the first object whose kind matches, or null if there is none.
	 */
	public ExtractObject getExtractObject(int type)
	{
		for (ExtractObject EO : _EOList) {
			if ( EO.getType()  == type )
				return EO;
		}
		return null;
	}
	
	/**
	 * Schema, type and name are compared exactly and must be non-null. The first match in eoList
	 * is returned.
	 */
	public ExtractObject getExtractObject(List<ExtractObject> eoList, String schema, String type, String name)
	{
		for (ExtractObject EO : eoList) {
			BasicDBObject dbo = EO.getDBObject();
			if (schema.equals( dbo.getSchemaName() ) && type.equals( dbo.getObjectType() ) && name.equals( dbo.getObjectName() ) )
				return EO;
		}
		return null;
	}

	/**
	 * Ignores the schema, so the first object with that type and name from any schema is returned.
	 */
	public ExtractObject getExtractObject(List<ExtractObject> eoList, String type, String name)
	{
		for (ExtractObject EO : eoList) {
			BasicDBObject dbo = EO.getDBObject();
			if (type.equals( dbo.getObjectType() ) && name.equals( dbo.getObjectName() ) )
				return EO;
		}
		return null;
	}
	
	public ExtractObject getExtractObject(BasicDBObject dbo)
	{
		URL url = dbo.getURL();
		for (ExtractObject EO : _EOList) {
			if (url.equals(EO.getUrl()))
				return EO;
		}
		return null;
	}
	
	/**
	 * A query or data-file entry counts as a data object here even without the data-object flag.
	 */
	public ExtractObject getFirstDataObject()
	{
		for (ExtractObject EO : _EOList) {
			if (EO.isDataObject() || (EO.getType() == ExtractObject.TYPE_QUERY) || EO.isTypeDataFile())
				return EO;
		}
		return null;
	}

	/**
	 * Returns the first entry, or null when the list is empty.
	 */
	public ExtractObject getFirstExtractObject()
	{
		for (Iterator iterator = _EOList.iterator(); iterator.hasNext();) {
			ExtractObject EO = (ExtractObject) iterator.next();
			return EO;
		}
		
		return null;
	}
	
	/**
	 * Entries without a DBObject are skipped.
	 */
	public BasicDBObject getDBObject(URL u) {
		if (_EOList != null) {
			for (ExtractObject EO: _EOList) {
				BasicDBObject dbo = EO.getDBObject();
				if (dbo != null && dbo.getURL().equals(u))
					return dbo;
			}
		}
		return null;
	}
	
	public String getGlobalWhere()
	{
		return _globalWhere;
	}
	
	/**
	 * A leading WHERE keyword is removed in any letter case, so '  WHERE x = 1' becomes 'x = 1'. A
	 * value that does not start with the keyword is stored unchanged, surrounding spaces included.
	 */
	public void setGlobalWhere(String value)
	{
    int whereIdx = value.trim().toLowerCase().indexOf("where");
    if ( whereIdx != 0 )  {
    	_globalWhere = value;
    } else {
    	// whereIdx is 0 here, so substring(5) skips exactly the five letters of the keyword.
    	_globalWhere = value.trim().substring(whereIdx+5).trim();
	  }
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
	
	public void finish()
	{
	}
	
	public boolean isTypeDBO()
	{
		return _dataObjectType == DBO;
	}

	public boolean isTypeQuery()
	{
		return _dataObjectType == QUERY;
	}
	public boolean isAllowLobs() {
		return _isAllowLobs;
	}

	/**
	 * !_isAllowLobs == value is true only when the new value differs from the current one, for
	 * example current true and new false. Only then are objects reset to unprepared.
	 */
	public void isAllowLobs(boolean value) {
		//if value has changed
		if (!_isAllowLobs == value) {
			for (ExtractObject EO : _EOList) {
				EO.isDataPrepared(false);
			}
		}
		_isAllowLobs = value;
	}

	public void isAllowVirtual(boolean value) {
		//if value has changed
		if (!_isAllowVirtual == value) {
			for (ExtractObject EO : _EOList) {
				EO.isDataPrepared(false);
			}
		}
		_isAllowVirtual = value;
	}

	public boolean isPreSelected() {
		return _isPreSelected;
	}

	public boolean isPreSelectedDataExtractable() {
		return _isPreSelectedDataExtractable;
	}

	public boolean isSelectedMetaData() {
		return _isSelectedMetaData;
	}

	public boolean isSelectedData() {
		return _isSelectedData;
	}
 
	public boolean isSourceConnOracle() {
		return _isSourceConnOracle;
	}
	
	public boolean isSourceConnTimesTen() {
		return _isSourceConnTimesTen;
	}
	
// source connection properties
private void setSourceConnectionProperties( String connName )
	{

		// The name is stored and the cached user cleared before resolving. If resolution throws,
		// the exception is logged and any flag not yet updated keeps its earlier value.
		_sourceConnName = connName;
		_sourceConnUser = "";

		try {
			_isSourceConnOracle = ConnectionResolver.isOracle(ConnectionResolver.getConnection(connName));
			_isSourceConnTimesTen = ConnectionResolver.isTimesTen(ConnectionResolver.getConnection(connName));
		} catch (Exception e) {
			Logger.warn(this.getClass(), e);
		}
	}
		
	/**
	 * Returns an empty string when resolution fails, which the user getters treat as not yet
	 * resolved.
	 */
	public String getConnectionUser( String connName ) 
	{
		try {
			return ExtractConnectionAccess.getConnUser(ConnectionResolver.getConnection(connName));
		} catch (Exception e) {
			Logger.warn(ExtractListModel.class, e);
		} 
		return "";
	}

	private void setDestConnectionProperties( String connName )
	{
		
		// If resolution throws, _destConn keeps its earlier value. The Oracle and TimesTen flags
		// are then computed from that value outside the try.
		_destConnName = connName;
		_destConnUser = "";

		try {
			_destConn = ConnectionResolver.getConnection(connName);
		} catch (Exception e) {
			Logger.warn(this.getClass(), e);
		}
		
		_destConnUser = "";
		_isDestConnOracle = ConnectionResolver.isOracle(_destConn);
		_isDestConnTimesTen = ConnectionResolver.isTimesTen(_destConn);
	}

	/**
	 * Filters all objects by opt first, then groups them by the DDL types for listType.
	 */
	public List<ExtractObject> getCreateProcessList(int listType, int[] opt) {
		return getCreateProcessList( getList(TYPE_ALL_OBJECTS, opt), listType);
	}


	/**
	 * Output is grouped by type in the order DDLTypes returns the types, and input order is kept
	 * within each type. For example, all tables come before all indexes if TABLE is listed first.
	 */
	public List<ExtractObject> getCreateProcessList(List<ExtractObject> eoList, int listType) {
		List<ExtractObject> rtnList = new ArrayList<ExtractObject>();;

		List<String> types = getDDLTypes().getTypes(listType);
		for (String key : types) {
			List<ExtractObject> typeObjects = getListForType(eoList, key);
			for (ExtractObject eo : typeObjects) {
				rtnList.add(eo);
			}
		}
		
		return rtnList;
	}

	/**
	 * Every entry must carry a DBObject, since its URL is read without a null check. Null or empty
	 * input gives an empty list.
	 */
	private List<URL> getListURL( List<ExtractObject> EOList ) {
		List<URL> dataList = new ArrayList<URL>();
		
		if (EOList != null && !EOList.isEmpty()) {
			for (ExtractObject EO : EOList) {
				BasicDBObject DBO = EO.getDBObject();
				URL u = DBO.getURL();
				dataList.add(u);
			}
		}
		return dataList;
	}
	
	/**
	 * Marks the model preselected and DBO-typed, resolves the connection flags from the object's
	 * connection name, and then adds the object.
	 */
	private void initForDBObjects( BasicDBObject dbo )
	{
		initForDBObjects();;
		setSourceConnectionProperties(dbo.getConnectionName());
		addExtractObjectPreSelected(dbo);
	}

	private void initForDBObjects( BasicDBObject[] dbos )
	{
		initForDBObjects();;
		// Only the first object's connection name is read, and an empty array fails here.
		setSourceConnectionProperties(dbos[0].getConnectionName());
		for (BasicDBObject dbo : dbos)
			addExtractObjectPreSelected(dbo);
	}
	private void initForDBObjects( List<BasicDBObject> DBObjectList )
	{
		initForDBObjects();;
		setSourceConnectionProperties(DBObjectList.get(0).getConnectionName());

		for (BasicDBObject dbo : DBObjectList)
			addExtractObjectPreSelected(dbo);
		
	}
	private void initForDBObjects()
	{
		_dataObjectType = DBO;
		_isPreSelected = true;
	}

	/**
	 * Sets only the five flags matched below and never clears any. Other codes, such as
	 * OPT_PRESELECTED, are ignored.
	 */
	public ExtractObject getOrAddExtractObject(BasicDBObject dbo, int[] options)
	{
		ExtractObject EO = getOrAddExtractObject(dbo);
		for (int option : options) {
			
			switch (option) {
			default :
				break;
			case OPT_EXTRACT_METADATA :
				EO.isExtractMetaData(true);
				break;
			case OPT_EXTRACT_DATA :
				EO.isExtractData(true);
				break;
			case OPT_DATA_OBJECT :
				EO.isDataObject(true);
				break;
			case OPT_EXISTS_SOURCE :
				EO.isExistsSource(true);
				break;
			case OPT_EXISTS_DEST :
				EO.isExistsDest(true);
				break;
			}
		}
		return EO;
	}

	/**
	 * Data objects also get the data flags, and the model-wide flags record that preselected data
	 * can be extracted. Every preselected object gets the metadata flags.
	 */
	private void addExtractObjectPreSelected(BasicDBObject dbo)
	{
		ExtractObject EO = getOrAddExtractObject(dbo);

		if (isDataObject(dbo)) {
			_isPreSelectedDataExtractable = true;
			_isSelectedData = true;
			EO.isDataObject(true);
			EO.isExtractData(true);
			EO.isSelectedData(true);
		} 
			
		EO.isExistsSource(true);
		EO.isPreSelected(true);
		EO.isExtractMetaData(true);
		EO.isSelectedMetaData(true);
		_isSelectedMetaData = true;
	}

	/**
	 * Looks up by the object's URL first, so the same URL is never added twice through this path.
	 */
	public ExtractObject getOrAddExtractObject(BasicDBObject dbo)
	{
		URL url = dbo.getURL();
		ExtractObject EO = getExtractObject(url);
		if (EO == null)
			EO = addExtractObject(dbo);
		return EO;
	}
	
	public ExtractObject getOrAddExtractObject(URL url)
	{
		ExtractObject EO = getExtractObject(url);
		if (EO == null)
			EO = addExtractObject(url);
		return EO;
	}

	/**
	 * Keyed by kind, so at most one object of each kind is created through this path.
	 */
	public ExtractObject getOrAddExtractObject(int type)
	{
		ExtractObject EO = getExtractObject(type);
		if (EO == null)
			EO = addExtractObject(type);
		return EO;
	}

	private ExtractObject addExtractObject(BasicDBObject dbo)
	{
		ExtractObject EO = new ExtractObject(dbo, this);
		_EOList.add(EO);
		return EO;
	}

	private ExtractObject addExtractObject(URL url)
	{
		ExtractObject EO = new ExtractObject(url, this);
		_EOList.add(EO);
		return EO;
	}
	
	private ExtractObject addExtractObject(int type)
	{
		ExtractObject EO = new ExtractObject(type, this);
		_EOList.add(EO);
		return EO;
	}

	public boolean removeExtractObject(ExtractObject eo) {
		return _EOList.remove(eo);
	}
	
	/**
	 * Only the exact type strings TABLE, VIEW and MATERIALIZED VIEW count, and null input gives
	 * false.
	 */
	public static boolean isDataObject (BasicDBObject dbo)
	{
		if (dbo == null) return false;
		return "TABLE".equals(dbo.getObjectType()) || "VIEW".equals(dbo.getObjectType()) || "MATERIALIZED VIEW".equals(dbo.getObjectType());
	}

	/**
	 * The same test as isDataObject, applied to the folder type instead of the object type.
	 */
	public static boolean isDataFolder (BasicDBObject dbo)
	{
		if (dbo == null) return false;
		String type = dbo.getObjectFolderType();
		return type.equals("TABLE") ||
			type.equals("VIEW") ||
			type.equals("MATERIALIZED VIEW");
	}

	public boolean isDestConnOracle() {
		return _isDestConnOracle ;
	}
	
	public boolean isDestConnTimesTen() {
		return _isDestConnTimesTen;
	}

}
