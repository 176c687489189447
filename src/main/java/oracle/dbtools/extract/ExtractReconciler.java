package oracle.dbtools.extract;

import java.io.File;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.logging.Logger;

import oracle.dbtools.common.ddl.DDLFormat;
import oracle.dbtools.common.ddl.DDLGenerator;
import oracle.dbtools.common.ddl.DDLTypes;
import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.common.utils.DBURLUtil;
import oracle.dbtools.db.ConnectionResolver;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.LockManager;
import oracle.dbtools.extract.models.ExtractDataFormat;
import oracle.dbtools.extract.models.ExtractListModel;
import oracle.dbtools.extract.models.ExtractObject;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;

/**
 * ExtractReconciler is a class for reconciling lists of extract objects
 */
public class ExtractReconciler 
{
	ExtractListModel _listModel;

    // Logger
	private final static Logger LOGGER = Logger.getLogger(ExtractReconciler.class.getName());

    /**
     * getType exposes the numbers 0 to 2 for NONE, OBJECTS and TYPES_AND_OBJECTS.
     */
    public static enum ReconcileType
    {
    	NONE             (0),
    	OBJECTS          (1),
    	TYPES_AND_OBJECTS(2);
    	
    	private int _type;

    	ReconcileType(int type){ _type = type;}
    	
    	public int getType(){return _type;}
    	
    	public boolean isNone(){return (this == NONE);}
    	public boolean isObjects(){return (this == OBJECTS);}
    	public boolean isTypesAndObjects(){return (this == TYPES_AND_OBJECTS);}
    }

	/**
	 * Construct a new instance of class ExtractReconciler
	 * @param listModel
	 */
	public ExtractReconciler( ExtractListModel listModel )
	{
		_listModel = listModel;
	}
	
	/**
	 * Reconcile object types and names based on types database objects and/or metadata only
	 * @param opt 103 for source, 104 for destination
	 */
	public void reconcileTypesAndObjects( int opt )
	{
		// With a null updater nothing in the callee throws ExecutionException, so the catch only
		// satisfies the compiler.
		try {
			reconcileTypesAndObjects(opt, null);
		}
		catch(ExecutionException e){}
	}
	
	/**
	 * Reconcile object types and names based on types database objects and/or metadata only
	 * @param opt 103 for source, 104 for destination
	 * @param progressUpdater progress updater
	 * @throws ExecutionException
	 */	
	public void reconcileTypesAndObjects( int opt, IRaptorTaskProgressUpdater progressUpdater ) throws ExecutionException
	{
		DDLTypes ddlTypes    = _listModel.getDDLTypes();
		DDLFormat ddlFormat  = _listModel.getDDLFormat();
		boolean _cancel = false;

		// Get all selected types based on data and/or metadata
		Map<String, String> types = ddlTypes.getTypes( _listModel.isDataEnabled() );
		
		// Get existing meta and data objects
		ArrayList<URL> metaObjects = (ArrayList<URL>) _listModel.getListURLs( ExtractListModel.TYPE_ALL_OBJECTS, new int[]{ ExtractListModel.OPT_SELECTED_META } );
		ArrayList<URL> dataObjects = (ArrayList<URL>) _listModel.getListURLs( ExtractListModel.TYPE_ALL_OBJECTS, new int[]{ ExtractListModel.OPT_SELECTED_DATA } );
		ArrayList<URL> metaTableObjects = (ArrayList<URL>) _listModel.getURLListForType(metaObjects, "TABLE");
		ArrayList<URL> metaViewObjects = (ArrayList<URL>) _listModel.getURLListForType(metaObjects, "VIEW");
		
		// Initialize db name, connection, and user names
		String dbName   = null;
		Connection conn = null;
		String user     = null;
		
		// Initialize source or destination connection
		if (opt == ExtractListModel.OPT_EXISTS_SOURCE)
		{
			dbName = _listModel.getSourceConnName();
			conn   = _listModel.getSourceConn();
			user   = _listModel.getSourceConnUser();
		}
		else if (opt == ExtractListModel.OPT_EXISTS_DEST)
		{
			// With no destination connection, the list is left unchanged.
			if (_listModel.getDestConn() == null) return;
			dbName = _listModel.getDestConnName();
			conn   = _listModel.getDestConn();
			user   = _listModel.getDestConnUser();
		}
		else return;

		// Without schemas or tablespaces, use the connection user as the schema
		String[] schemas = new String[]{""};
		// With no schemas and no tablespaces, the connection user is the only schema. As soon as
		// tablespaces are given, the model's schema array is used as it is, even when it is empty.
		if((_listModel.getSchemas().length > 0) ||
		   (_listModel.getTablespaces() != null && _listModel.getTablespaces().length > 0))
			schemas = _listModel.getSchemas();
		else
			schemas[0] = user;	
			
		for(String schema : schemas)
		{
			for (String key : types.keySet())
			{
				// Check for cancel/exit
				taskProgress(progressUpdater);
				
				// Get the translated key type (e.g. FUNCTION to PROCEDURE)
				String tKey = types.get(key);
				String progressMsg = ExtractResources.format( "RECONCILE_PROGRESS", DDLTypes.getFolderName( key ) );
				
				// Data and meta object types
				if ( key.equals( "DATA" )) 
				{
					// default values for TABLE
					String newKey = key; 
					// get list data objects based on format, check insert, load, tasks...
					String[] exportDataTypes = new String[DDLTypes.DATA_OBJECT_TYPES.length];
					// The array is filled from index 0 with no gaps, so the loop below stops at
					// the first null. With TABLE and VIEW chosen, for example, it holds
					// {"TABLE","VIEW",null,...}.
					int i = 0;
					if (ddlTypes.getTable()) exportDataTypes[i++] = "TABLE";
					if (ddlTypes.getView() && this.isExportViews(dataObjects, "VIEW")) exportDataTypes[i++] = "VIEW";
					if (ddlTypes.getMatView() && this.isExportViews(dataObjects, "MATERIALIZED VIEW")) exportDataTypes[i++] = "MATERIALIZED VIEW";
					boolean isTaskProgress = true;
					for(i=0; i < exportDataTypes.length && exportDataTypes[i] != null; i++)
					{
						// pick the key for the data object type
						newKey = "TABLE";
						// tKey is replaced by the translation of the concrete data object type,
						// instead of the translation of DATA.
						tKey = types.get("TABLE");
						if (exportDataTypes[i].equals("VIEW"))
						{
							newKey = "VIEW";
							tKey = types.get("VIEW");
						}
						else if (exportDataTypes[i].equals("MATERIALIZED VIEW"))
						{
							newKey = "MATERIALIZED VIEW";
							tKey = types.get("MATERIALIZED VIEW");
						}

						// Only the first data type sets the progress message. Later types only
						// check for cancel.
						if (isTaskProgress)
						{
							isTaskProgress = false;
							taskProgress( progressMsg, progressUpdater );
						}
						else taskProgress( progressUpdater );

						// The type key is in the existing data objects
						if (_listModel.isExistsForType(dataObjects, exportDataTypes[i]))
						{
							// Add data objects of this type to the return list
							List<URL> list = _listModel.getURLListForType( dataObjects, exportDataTypes[i]);
							for (URL u : list)
							{
								BasicDBObject x = getDBObject(u);
								_listModel.getOrAddExtractObject( x, new int[]{ ExtractListModel.OPT_EXTRACT_DATA, opt } );
							}
						}
						else
						{
							// Get all database objects in schema / type
							List<BasicDBObject> list = null;
							if(_listModel.getTablespaces() == null)
							{
								// The tablespace path below does not use the translated key.
								list = DDLGenerator.getInstance().getSchemaObjects( conn, schema, newKey, tKey );
							}
							else
							{
								list = getTablespaceSchemaObjects(conn, schema, newKey);
							}

							// Add database objects to extract list for this type
							if ( list != null )
							{
								for (BasicDBObject o : list ) _listModel.getOrAddExtractObject( o, new int[]{ ExtractListModel.OPT_EXTRACT_DATA, opt } );
							}
						}
					}
				}
				
				// Meta object types
				else if (ddlFormat.isExtractEnabled() && (key.equals("CONSTRAINT") || key.equals("REFCONSTRAINT")) && metaTableObjects.size() > 0)
				{
					// Constraints are not queried. One entry is added per selected table, using
					// the constraint type as the type and the table name as the name.
					taskProgress( progressMsg, progressUpdater );
					
					// Add objects to the return list
					for (URL u : metaTableObjects)
					{
						// Check for cancel/exit
						taskProgress( progressUpdater );
					
					    // Get or add extract object and set source connection name and user name
						BasicDBObject x = getDBObject(u); 
						URL url = DBURLUtil.getURL( "sqldev.nav", dbName, null, x.getSchemaName(), key, x.getObjectName() );
					    BasicDBObject o = new BasicDBObject( url );
					    _listModel.getOrAddExtractObject( o, new int[]{ ExtractListModel.OPT_EXTRACT_METADATA, opt } );
					}
				}
				else if (ddlFormat.isExtractEnabled() && key.equals("TRIGGER") && metaTableObjects.size() > 0)
				{
					// When tables are selected, this branch also covers views, so the views-only
					// branch below is reached only when no table is selected.
					taskProgress( progressMsg, progressUpdater );

					// Objects filtered by parent names: the tables, and the views too (the branch below is reached without tables)
					List<URL> parents = new ArrayList<URL>( metaTableObjects );
					parents.addAll( metaViewObjects );
					for (URL u : parents)
					{
						taskProgress( progressUpdater );
						BasicDBObject x = getDBObject(u);			
						// add triggers of the parents and deps to list
						List<BasicDBObject> trigs = getTriggerFilter(conn, x.getSchemaName(), x.getObjectName());
						for(BasicDBObject o : trigs)
						{
							_listModel.getOrAddExtractObject( o, new int[]{ ExtractListModel.OPT_EXTRACT_METADATA, opt } );
							// Dependencies of each trigger are added as well.
							addDependents(o, opt);
						}
					}	
				}
				// Triggers of views
				else if (ddlFormat.isExtractEnabled() && key.equals("TRIGGER") && metaViewObjects.size() > 0)
				{
					// Reached only when views are selected and no table is.
					taskProgress( progressMsg, progressUpdater );

					// Objects filtered by parent names
					for (URL u : metaViewObjects)
					{
						taskProgress( progressUpdater );
						BasicDBObject x = getDBObject(u);			
						// add triggers of the parents and deps to list
						List<BasicDBObject> trigs = getTriggerFilter(conn, x.getSchemaName(), x.getObjectName());
						for(BasicDBObject o : trigs)
						{
							_listModel.getOrAddExtractObject( o, new int[]{ ExtractListModel.OPT_EXTRACT_METADATA, opt } );
							addDependents(o, opt);
						}
					}	
				}
				else if (ddlFormat.isExtractEnabled() && key.equals("INDEX") && metaTableObjects.size() > 0)
				{
					// Indexes are gathered only for selected tables, not for views.
					taskProgress( progressMsg, progressUpdater );
					
					// Objects filtered by parent names
					for (URL u : metaTableObjects)
					{
						taskProgress( progressUpdater );
						BasicDBObject x = getDBObject(u);
						// add indexes of the parents and deps to list
						List<BasicDBObject> indexes = getIndexFilter(conn, x.getSchemaName(), x.getObjectName());
						for(BasicDBObject o : indexes)
						{							
							_listModel.getOrAddExtractObject( o, new int[]{ ExtractListModel.OPT_EXTRACT_METADATA, opt } );
							addDependents(o, opt);
						}
					}	
					
				}
				else if (_listModel.isExistsForType(metaObjects, key) && ddlFormat.isExtractEnabled())
				{
					// When objects of this type are already selected, those are kept and the
					// schema is not queried.
					taskProgress( progressMsg, progressUpdater );

					// Add objects to the return list
					List<URL> list = _listModel.getURLListForType( metaObjects, key );
					for (URL u : list)
					{
						// check for cancel/exit
						taskProgress( progressUpdater );
						
					    // Get or add extract object and set source connection name and user name
						BasicDBObject o = getDBObject(u);					
						_listModel.getOrAddExtractObject( o, new int[]{ ExtractListModel.OPT_EXTRACT_METADATA, opt } );		
						addDependents(o, opt);						
					}
				}
				else if (ddlFormat.isExtractEnabled())
				{
					// Fallback: every object of this type in the schema or tablespaces is added.
					taskProgress( progressMsg, progressUpdater );
					
					// Get all database objects in schema / type
					// e.g. CONSTRAINT, INDEX, TRIGGER, DIRECTORY, BITMAP_INDEX, DOMAIN_INDEX, OPERATOR, SYNONYM, PACKAGE_BODY, SEQUENCE, PACKAGE, PROCEDURE, FUNCTION, TYPE, VIEW
					List<BasicDBObject> list;
					if(_listModel.getTablespaces() == null)
					{
						list  = DDLGenerator.getInstance().getSchemaObjects( conn, schema, key, tKey );
					}
					else
					{
						list = getTablespaceSchemaObjects(conn, schema, key);
					}
					// Add database objects to extract list for this type
					if (list != null)
					{
						for (BasicDBObject o : list)
						{
							// check for cancel/exit
							taskProgress( progressUpdater );
						
							_listModel.getOrAddExtractObject( o, new int[]{ ExtractListModel.OPT_EXTRACT_METADATA, opt } );
							
							addDependents(o, opt);
						}
					}
				}
			}
		}
	}

	/**
	 * Reconcile objects based on existing meta and data objects only
	 * @param opt 103 for source, 104 for destination
	 */
	public void reconcileObjects( int opt )
	{
		// With a null updater nothing in the callee throws ExecutionException, so the catch only
		// satisfies the compiler.
		try {
			reconcileObjects(opt, -1, null);
		}
		catch(ExecutionException e){}
	}
	
	/**
	 * Reconcile objects based on existing meta and data objects only
	 * @param opt 103 for source, 104 for destination
	 * @param progressUpdater progress updater
	 */
	public void reconcileObjects( int opt, IRaptorTaskProgressUpdater progressUpdater ) throws ExecutionException
	{
		reconcileObjects(opt, -1, progressUpdater);
	}
	
	
	/**
	 * Reconcile objects based on existing meta and data objects only
	 * @param optSrcDest 103 for source, 104 for destination
	 * @param optRestrictList list option to restrict to, or negative for none
	 * @param progressUpdater progress updater
	 */
	public void reconcileObjects( int optSrcDest, int optRestrictList, IRaptorTaskProgressUpdater progressUpdater ) throws ExecutionException
	{
		DDLTypes ddlTypes    = _listModel.getDDLTypes();
		DDLFormat ddlFormat  = _listModel.getDDLFormat();
		boolean _cancel = false;

		// Get all selected types based on data and/or metadata
		Map<String, String> types = ddlTypes.getTypes( _listModel.isDataEnabled() );
		
		// Get table objects from the given list
		ArrayList<ExtractObject> metaTableEOs = null;
		// A negative option means the whole metadata list. Otherwise the list is first narrowed to
		// that option, then to metadata, then to TABLE.
		if(optRestrictList < 0){
			metaTableEOs =  (ArrayList<ExtractObject>) _listModel.getListForType(_listModel.getList(ExtractListModel.TYPE_ALL_OBJECTS,new int[]{ ExtractListModel.OPT_EXTRACT_METADATA }),"TABLE");
		} else {
			metaTableEOs =  (ArrayList<ExtractObject>) _listModel.getListForType(ExtractListModel.getList(_listModel.getList(ExtractListModel.TYPE_ALL_OBJECTS,new int[]{ optRestrictList }), new int[]{ ExtractListModel.OPT_EXTRACT_METADATA }),"TABLE");
		}
		
		// Initialize db name and connection name
		String dbName   = null;
		Connection conn = null;
		
		// Get all selected types based on data and/or metadata
		for (String key : types.keySet())
		{
			// Check for cancel/exit
			taskProgress( progressUpdater );
		
			String progressMsg = ExtractResources.format( "RECONCILE_PROGRESS", DDLTypes.getFolderName( key ) );
			
			// Meta object types
			if (ddlFormat.isExtractEnabled() && (key.equals("CONSTRAINT") || key.equals("REFCONSTRAINT")) && metaTableEOs.size() > 0)
			{
				taskProgress( progressMsg, progressUpdater );
				
				// Add objects to the return list
				for (ExtractObject EO : metaTableEOs)
				{
					// Only DB objects, or data files that carry a DB object, are used as parents.
					if ( EO.isTypeDBO() || (EO.isTypeDataFile() && EO.getDBObject() != null) )
					{
						// Initialize db name from the source connection
						dbName = EO.getSourceConnName();
						// Entries without a source connection name are skipped, because the
						// constraint URL needs one.
						if ( dbName == null || dbName.isEmpty() ) continue;
						
						// Get or add extract object and set source connection name and user name
						BasicDBObject x = getDBObject( EO.getUrl() );
						URL url = DBURLUtil.getURL( "sqldev.nav", dbName, null, x.getSchemaName(), key, x.getObjectName() );
					    BasicDBObject o = new BasicDBObject( url );
					    _listModel.getOrAddExtractObject( o, new int[]{ ExtractListModel.OPT_EXTRACT_METADATA, optSrcDest } );
	    				
					}
				}
			}
			else if (ddlFormat.isExtractEnabled() && ddlFormat.getTrigger() && key.equals("TRIGGER") && metaTableEOs.size() > 0)
			{
				taskProgress( progressMsg, progressUpdater );
				
				// Table objects filtered by parent names
				for (ExtractObject EO : metaTableEOs)
				{
					if ( EO.isTypeDBO() || (EO.isTypeDataFile() && EO.getDBObject() != null) )
					{
						// Initialize the source connection
						conn = EO.getSourceConn();
						// Each parent is looked up on its own source connection. Entries without
						// one are skipped.
						if ( conn == null ) continue;
						
						// Add triggers of the parents
						BasicDBObject x = getDBObject(EO.getUrl());
						List<BasicDBObject> trigs = getTriggerFilter(conn, x.getSchemaName(), x.getObjectName());
						for (BasicDBObject o : trigs)
						{
							_listModel.getOrAddExtractObject( o, new int[]{ ExtractListModel.OPT_EXTRACT_METADATA, optSrcDest } );
	    				
						}
					}
				}	
			}
			else if (ddlFormat.isExtractEnabled() && key.equals("INDEX") && metaTableEOs.size() > 0)
			{
				taskProgress( progressMsg, progressUpdater );
				
				// Table objects filtered by parent names
				for (ExtractObject EO : metaTableEOs)
				{
					// check for cancel/exit
					taskProgress( progressUpdater );
					
					if ( EO.isTypeDBO() || (EO.isTypeDataFile() && EO.getDBObject() != null) )
					{
						// Initialize the source connection
						conn = EO.getSourceConn();
						if ( conn == null ) continue;
						
						// Add indexes of the parents
						BasicDBObject x = getDBObject(EO.getUrl());
						List<BasicDBObject> indexes = getIndexFilter(conn, x.getSchemaName(), x.getObjectName());
						for (BasicDBObject o : indexes)
						{
							// Check for cancel/exit
							taskProgress( progressUpdater );

							_listModel.getOrAddExtractObject( o, new int[]{ ExtractListModel.OPT_EXTRACT_METADATA, optSrcDest } );
	    				
						}
					}
				}
			}
		}
	}
	
	/**
	 * Get a list of database objects for a schema by specified type with specified tablespace
	 * @param conn
	 * @param owner
	 * @param type
	 * @return a list database objects
	 */
	private List<BasicDBObject> getTablespaceSchemaObjects( Connection conn, String owner, String type  )
	{
		List<BasicDBObject> objects = new ArrayList<BasicDBObject>();
		// Only objects that own a segment in one of the chosen tablespaces are returned, so
		// objects with no segment never match here. One query runs per tablespace, so an object
		// can appear more than once across or within the results.
		String SQL_QUERY = "select o.owner,o.object_name,o.object_type from dba_segments s, dba_objects o where s.segment_type = o.object_type and s.segment_name = o.object_name and " +
			     "s.tablespace_name = :TABLESPACE and o.owner = :OWNER and o.object_type = :TYPE ";	
		String[] tablespaces = _listModel.getTablespaces();
		for(String ts : tablespaces)
		{
			// Get the list of objects from the database
			Map<String, String> binds = new HashMap<String, String>();
			URL url = null;
			ResultSet rset = null;
			binds.put( "OWNER", owner );
			binds.put( "TABLESPACE", ts );
			binds.put( "TYPE", type );
			// A tablespace whose query cannot take the lock is skipped without notice.
			if ( LockManager.lock( conn ) )
			{
				try
				{
					rset = DBUtil.getInstance( conn ).executeQuery( SQL_QUERY, binds );
					String dbName = ConnectionResolver.getConnectionName( conn );
					while ( rset.next() )
					{
						// Add URL for this object
						url = DBURLUtil.getURL( "sqldev.nav", dbName, null, rset.getString( 1 ), rset.getString( 3 ), rset.getString( 2 ) );
						objects.add( new BasicDBObject(  url ) );
					}
				}
				catch ( Exception e ) {}
				finally
				{
					DBUtil.closeResultSet( rset );
					LockManager.unlock( conn );
				}
			}
		}
		return objects;
	}

	/**
	 * Reconcile existence of extract objects from their source object list
	 * Supports multiple sources.
	 * @param sourceEOs source extract objects list
	 * @throws Exception db error
	 * @return boolean - if all exists in source true otherwise false
	 */
	public boolean reconcileExistence( List<ExtractObject> sourceEOs ) throws Exception
	{
		return this.reconcileExistence(sourceEOs, null);
	}
	
	/**
	 * Reconcile existence of extract objects from their source object list
	 * Supports multiple sources.
	 * @param sourceEOs source extract objects list
	 * @param progressUpdater progress updater
	 * @throws ExecutionException operation canceled or error in reconciler
	 * @throws Exception db error
	 * @return boolean - if all exists in source true otherwise false
	 */
	public boolean reconcileExistence( List<ExtractObject> sourceEOs, IRaptorTaskProgressUpdater progressUpdater ) throws Exception
	{
		// Get a list of distinct source connection
		HashMap<String, ArrayList<ExtractObject>> connMap = new HashMap<String, ArrayList<ExtractObject>>();

		// Set the mapping for the objects from their source connection
		boolean isAllExist = true;
		// DB objects are grouped by source connection name, so each connection is resolved, locked
		// and DBA-checked once for all of its objects.
		for (ExtractObject EO : sourceEOs )
		{
			// Always true for non-DBO types
			if ( EO.isTypeDBO() )
			{
				String connName = EO.getSourceConnName();
				if ( !connMap.containsKey( connName ) )
				{
					 connMap.put( connName, new ArrayList<ExtractObject>() );
				}
				connMap.get( connName ).add( EO );
			}
			else if ( EO.isTypeDataFile() )
			{
				if (EO.isTypeDataFileLocal())
				{
					// A URI that cannot be converted throws out of this method, because it is
					// declared with throws Exception.
					File file = new File(EO.getUrl().toURI());
					if ( file != null && file.isFile() && !file.isDirectory() ) EO.isExistsSource( true );
					else { isAllExist = false;  EO.isExistsSource( false ); }
				}
				else 
				{
					// assume cloud URL exists
					EO.isExistsSource( true );
				}
			}
			else
			{
				// Entries that are neither DB objects nor data files count as existing unless they
				// carry a script error.
				if (EO.isScriptError())
				{ 
					// Sql error such as Unknown Connection
					isAllExist = false;  // don't allow execution
					EO.isExistsSource( false );
				}
				else EO.isExistsSource( true );
			}
		}
		
		// Get the source list objects that exists in their source connections
		for (String connName : connMap.keySet() )
		{
			ArrayList<ExtractObject> connEOs = connMap.get( connName );
			
			// Get the connection and get or create the connection DB object
			boolean lockAcquired = false;
			Connection conn = null;
			try {
				// Connect to the connection
				conn = ConnectionResolver.getConnection( connName );

				// Check for exist for all EO in connection
				if ( conn != null && (lockAcquired = LockManager.lock( conn )) ) 
				{
					// The DBA check is done once per connection while the lock is held, and reused
					// for every object.
					boolean isDba = this.isConnDba( conn );
					for (ExtractObject EO : connEOs )
					{
						BasicDBObject dbo = EO.getDBObject();
						
						// Report progress with the name when we find the existence
						String progressMsg = ExtractResources.format( "EXISTS_PROGRESS", dbo.getObjectName() );
						taskProgress( progressMsg, progressUpdater );

						// Set existence of source object to indicate existence
						EO.isExistsSource( this.isExistsObject( conn, isDba, dbo ) );
						if ( !EO.isExistsSource() ) isAllExist = false;
						// script errors also block execution
						else if (EO.isScriptError()) isAllExist = false;
					}
				}
				else // no connections so all false
				{
					for (ExtractObject EO : connEOs)
						EO.isExistsSource( false );
					isAllExist = false;
				}
			}
			finally {
				// Unlock the connection
				if ( conn != null && lockAcquired ) LockManager.unlock( conn );
			}
		}
		
		return isAllExist;
	}
	
	/**
	 * Reconcile existence of extract objects from their source object list
	 * @param EO extract object
	 * @return boolean - if all exists in source true otherwise false
	 */
	public static boolean reconcileExistence( ExtractObject EO )
	{
		boolean exists = true;
		
		// Get existence for DBO types from object reconcile
		if ( EO.isTypeDBO() )
		{
			BasicDBObject dbo = EO.getDBObject();
			// A null source connection makes the object count as missing, whatever isConnDba
			// returns for it.
			boolean isDba = isConnDba(EO.getSourceConn());
			EO.isExistsSource( EO.getSourceConn() == null ? false : isExistsObject( EO.getSourceConn(), isDba, dbo ) );
			exists = EO.isExistsSource();
		}
		
		// Get existence for File types from java
		else if (EO.isTypeDataFile())
		{
			try
			{
				if ( EO.isTypeDataFileLocal() )
				{
					File file = new File(EO.getUrl().toURI());
					// A missing path or a directory counts as absent. URI conversion failures are
					// caught below and also count as absent.
					if ( file == null || !file.isFile() || file.isDirectory() ) exists = false;
					EO.isExistsSource( exists );
				}
				else 
				{
					// assume cloud URL exists
					EO.isExistsSource( true );
				}
			}
			catch (Exception e) { exists = false; }
		}
		else 
		{ 
			if (EO.isScriptError()) exists = false;
			EO.isExistsSource( exists );
		}
		
		return exists;
	}
	
    /**
     * Get existence of extract dest objects based on source object existence
     */
    public void reconcileDestFromSource( ) throws ExecutionException
    {
    	this.reconcileDestFromSource( null );
    }

    /**
     * Get existence of extract dest objects based on source object existence
     * @param progressUpdater progress updater
     * @throws ExecutionException operation canceled or error in reconciler
     */
	public void reconcileDestFromSource( IRaptorTaskProgressUpdater progressUpdater ) throws ExecutionException
    {
    	// No destination connection then can't exists
		if ( _listModel.getDestConn() == null ) return;

		// Determine existence of the objects in the source list the destination target
		List<ExtractObject> sourceEOs = _listModel.getList( ExtractListModel.TYPE_ALL_OBJECTS );
		for ( ExtractObject EO : sourceEOs )
		{
			BasicDBObject dbo = EO.getDBObject();
			
			// Report progress with the name when we find the existence
			String progressMsg = ExtractResources.format( "EXISTS_PROGRESS", dbo.getObjectName() );
			taskProgress( progressMsg, progressUpdater );
			
			// compare source to destination objects
			boolean isDba = this.isConnDba( _listModel.getDestConn() );
			
			Map<String, Object> dict = dbo.getDictionary();		
			Object workspace = null;
			Object applicationName = null;
			String objectName = dbo.getObjectName();	
			if (dict != null)
			{				
				workspace = dict.get("WORKSPACE");
				applicationName = dict.get("APPLICATION_NAME");
				if (dbo.getObjectType().equals("APEX" ) )
					objectName = (String) applicationName;
			}
			
			// The first matching rule picks the owner to probe: the object's own schema when
			// schemas are set and the schema option is on, then the destination user when schemas
			// are ignored, then the first listed schema when another schema is used, and otherwise
			// the object's own schema.
			if ( _listModel.getSchemas() != null && 
					_listModel.getDDLFormat() != null && _listModel.getDDLFormat().getSchema())
			{
				// Set the exists in destination flag if not already reconciled
				if ( !EO.isReconciledDest() )
				{
					EO.isExistsDest( this.isExistsObject( _listModel.getDestConn(), isDba, EO.getDBObject().getSchemaName(), objectName, dbo.getObjectType(),
							(workspace != null ? (String)workspace : "") ));
					EO.isReconciledDest( true );
				}
			}
			else if ( _listModel.getDDLFormat().getIgnoreSchema() )
			{
				// Set the exists in destination flag if not already reconciled
				if ( !EO.isReconciledDest() )
				{
					EO.isExistsDest( this.isExistsObject( _listModel.getDestConn(), isDba, _listModel.getDestConnUser(), objectName, dbo.getObjectType(),
							(workspace != null ? (String)workspace : "") ));
					EO.isReconciledDest( true );
				}
			}
			else if ( _listModel.getDDLFormat().getUseOtherSchema() &&
					_listModel.getSchemas() != null && _listModel.getSchemas().length > 0)
			{
				// Set the exists in destination flag if not already reconciled
				if ( !EO.isReconciledDest() )
				{
					EO.isExistsDest( this.isExistsObject( _listModel.getDestConn(), isDba, _listModel.getSchemas()[0], objectName, dbo.getObjectType(),
							(workspace != null ? (String)workspace : "") ));
					EO.isReconciledDest( true );
				}
			}
			else
			{
				// Set the exists in destination flag if not already reconciled
				if ( !EO.isReconciledDest() )
				{
					EO.isExistsDest( this.isExistsObject( _listModel.getDestConn(), isDba, dbo.getSchemaName(), objectName, dbo.getObjectType(),
							(workspace != null ? (String)workspace : "") ));
					EO.isReconciledDest( true );
				}
			}
		}
    }


    /**
     * Get existence of extract objects in a destination list based on source object exists
     */
    public void reconcileDestListFromSource( ) throws ExecutionException
    {
    	this.reconcileDestListFromSource( null );
    }

    /**
     * Get existence of extract objects in a destination list based on source object exists
     * @param progressUpdater progress updater
     * @throws ExecutionException operation canceled or error in reconciler
     */
	public void reconcileDestListFromSource( IRaptorTaskProgressUpdater progressUpdater ) throws ExecutionException
    {
    	// No destination objects list then can't exists
		if ( _listModel.getDestExtractObjects() == null ) return;

		// Determine existence of the objects in the source list the destination target
		List<ExtractObject> sourceEOs = _listModel.getList( ExtractListModel.TYPE_ALL_OBJECTS );
		for ( ExtractObject EO : sourceEOs )
		{
			BasicDBObject dbo = EO.getDBObject();
			
			// Report progress with the name when we find the existence
			String progressMsg = ExtractResources.format( "EXISTS_PROGRESS", dbo.getObjectName() );
			taskProgress( progressMsg, progressUpdater );
			
			// With schemas ignored, destination entries match by type and name only.
			if ( _listModel.getDDLFormat().getIgnoreSchema() )
			{
				// Set the destination objects exists flag if it exists in the destination
				ExtractObject destEO = _listModel.getExtractObject( _listModel.getDestExtractObjects(), dbo.getObjectType(), dbo.getObjectName() );
				if ( destEO != null ) 
				{
					EO.isExistsDest( true );
					EO.setDestConnName( destEO.getDestConnName() );
					EO.setDestConnUserName();
				}
			}
			else
			{
				// Set the destination objects exists flag if it exists in the destination
				ExtractObject destEO = _listModel.getExtractObject( _listModel.getDestExtractObjects(), dbo.getSchemaName(), dbo.getObjectType(), dbo.getObjectName() );
				if ( destEO != null ) 
				{
					EO.isExistsDest( true );
					EO.setDestConnName( destEO.getDestConnName() );
					EO.setDestConnUserName();
				}
			}
		}
    }

	/**
	 * Expand schema folders to their objects for all selected types
	 * @param listType list type
	 * @param eoOpts options for the added extract objects
	 * @throws ExecutionException
	 */
	public void expandFolders( int listType, int[] eoOpts ) throws ExecutionException
	{
		this.expandFolders( listType, eoOpts, null );
	}
	
	/**
	 * Expand schema folders to their objects for all selected types
	 * @param listType list type
	 * @param eoOpts options for the added extract objects
	 * @param progressUpdater progress updater
	 * @throws ExecutionException
	 */
	public void expandFolders( int listType, int[] eoOpts, IRaptorTaskProgressUpdater progressUpdater ) throws ExecutionException
	{
		DDLTypes ddlTypes    = _listModel.getDDLTypes();
		
		// Expand the folder entries of the list
		List<ExtractObject> sourceEOs = _listModel.getList( listType );
		for ( ExtractObject EO : sourceEOs )
		{
			BasicDBObject dbo = EO.getDBObject();
			Map<String, Object> dict = dbo.getDictionary();
			Object workspace = null;
			Object applicationName = null;

			String objectName = dbo.getObjectName();	
			// Only entries with no object name are folders. Named objects are left as they are.
			if ( objectName != null && !objectName.isEmpty() ) continue;
			
			// Report progress with the folder being expanded
			String progressMsg = ExtractResources.format( "EXPANDING_PROGRESS",
				ConnectionResolver.getDisplayName(dbo.getConnectionName()) + "." + dbo.getSchemaName() + "." + dbo.getObjectFolderType() );
			taskProgress( progressMsg, progressUpdater );
				
			if (dict != null)
			{				
				workspace = dict.get("WORKSPACE");
				applicationName = dict.get("APPLICATION_NAME");
			}
			
			// Expand the schema type folder to an object list
			_listModel.removeExtractObject( EO );			
			List<BasicDBObject> list = DDLGenerator.getInstance().getSchemaObjects(dbo.getConnection(), dbo.getSchemaName(), dbo.getObjectFolderType(), ddlTypes.getTypeKey(dbo.getObjectFolderType()));
			if (list != null)
			{
				 for ( BasicDBObject o : list ) _listModel.getOrAddExtractObject( o, eoOpts );
			}
		} // end for each list object
	}

	/**
	 * Get an existing DBObject from the list or create a new one with the URL
	 * @param u a DB URL
	 * @return DBObject x
	 */
	private BasicDBObject getDBObject( URL u )
	{
	    // An object already in the model is reused so that its dictionary and state are kept.
	    // Otherwise a bare object is built from the URL.
	    BasicDBObject dbo = _listModel.getDBObject( u );
	    return dbo != null ? dbo : new BasicDBObject( u );
	}

	/**
	 * Get DBA privileges status of a DB connection
	 * @param conn a DB connection
	 * @return boolean indicating dba privileges
	 */
	public static boolean isConnDba( Connection conn )
	{
		// The condition 1=2 returns no rows, so this only tests whether DBA_OBJECTS can be read.
		String sql = "select 1 from DBA_OBJECTS where 1=2";
		Statement stmt = null;
		boolean isDba = false;
		try
		{
			// Select something from DBA objects
			if ( conn != null )
			{
				stmt = conn.createStatement();
				stmt.execute(sql);
			}
			// Also reached with a null connection, which runs no probe and reports true.
			isDba = true;
		}
		catch ( SQLException e )
		{
			// Error code 942 (table or view does not exist) is the expected result without DBA
			// view access, so it is not logged. Any SQL error leaves isDba false.
			if ( e.getErrorCode() != 942 ) LOGGER.severe( e.getMessage() );
		}
		finally {
			if ( stmt != null )
			{
				try { stmt.close(); } catch ( Exception e ) {}
			}
		}
		return isDba;
	}

	/**
	 * Determine whether or not a database object exists from a DB object
	 * @param conn a DB connection
	 * @param dbo a DB object
	 * @return boolean indicating if database object exists
	 */
	public static boolean isExistsObject( Connection conn, BasicDBObject dbo )
	{
		return isExistsObject( conn, isConnDba( conn ), dbo );
	}
	
	/**
	 * Determine whether or not a database object exists from a DB object
	 * @param conn a DB connection
	 * @param isDba boolean for DBA mode
	 * @param dbo a DB object
	 * @return boolean indicating if database object exists
	 */
	public static boolean isExistsObject( Connection conn, boolean isDba, BasicDBObject dbo )
	{
		Map<String, Object> dict = dbo.getDictionary();
		
		Object workspace = null;
		Object applicationName = null;
		String objectName = dbo.getObjectName();
		
		if (dict != null)
		{				
			workspace = dict.get("WORKSPACE");
			applicationName = dict.get("APPLICATION_NAME");
			// APEX objects are looked up by application name instead of object name. The workspace
			// is passed on as is, so it may be null.
			if (dbo.getObjectType().equals("APEX"))
				objectName = (String) applicationName;
		}
			
		return isExistsObject( conn, isDba, dbo.getSchemaName(), objectName, dbo.getObjectType(), (String) workspace );
	}

	/**
	 * Determine whether or not a database object exists from a DB object
	 * @param conn a DB connection
	 * @param owner object owner name
	 * @param name object name
	 * @param type object type
	 * @return boolean indicating if database object exists
	 */
	public static boolean isExistsObject( Connection conn, String owner, String name, String type )
	{
		return isExistsObject( conn, isConnDba( conn ), owner, name, type, "" );
	}
	
	/**
	 * Determine whether or not a database object exists from a DB object
	 * @param conn a DB connection
	 * @param isDba boolean for DBA mode
	 * @param owner object owner name
	 * @param name object name
	 * @param type object type
	 * @return boolean indicating if database object exists
	 */
	public static boolean isExistsObject( Connection conn, boolean isDba, String owner, String name, String type )
	{
		return isExistsObject( conn, isDba, owner, name, type, "" );
	}
	
	/**
	 * Determine whether or not a database object exists from a DB object
	 * @param conn a DB connection
	 * @param isDba boolean for DBA mode
	 * @param owner object owner name
	 * @param name object name
	 * @param type object type
	 * @param workspace APEX workspace name
	 * @return boolean indicating if database object exists
	 */
	public static boolean isExistsObject( Connection conn, boolean isDba, String owner, String name, String type, String workspace )
	{
		if ( conn == null ) return false;
		// Determine which query to use based on the object type and DBA privileges of the connection
		String EXIST_OBJECT = "";
		// The lookup view depends on the type. The WORKSPACE bind is only read by the APEX query,
		// and the TYPE bind only by the generic one.
		if (type.equals("QUEUE TABLE"))
			EXIST_OBJECT = "select 1 from all_queue_tables where owner = :OWNER  and queue_table = :NAME ";
		else if (type.equals("MATERIALIZED VIEW LOG"))
			EXIST_OBJECT = "select 1 from all_snapshot_logs where log_owner = :OWNER  and master = :NAME";
		else if (type.equals("APEX"))
			EXIST_OBJECT = " select 1 from apex_applications where owner = :OWNER  and application_name = :NAME  and workspace = :WORKSPACE";
		else 
			EXIST_OBJECT = " select 1 from " + ( isDba ? "dba_objects" : "all_objects" ) +
				" where owner = :OWNER  and object_type = :TYPE  and object_name = :NAME ";

		// Get the list of objects from the database
		Map<String, String> binds = new HashMap<String, String>();
		ResultSet rset =  null;
		binds.put( "OWNER", owner );
		binds.put( "NAME" , name  );
		binds.put( "TYPE" , type  );
		binds.put( "WORKSPACE" , workspace  );
		// If the lock cannot be taken, the object is reported as not existing, the same as a
		// missing object.
		if ( LockManager.lock( conn ) )
		{
			try
			{
				rset = DBUtil.getInstance( conn ).executeQuery( EXIST_OBJECT, binds );
				// Returns on the first row. The finally block still closes the result set and
				// releases the lock.
				if (rset.next()) return true;
			}
			catch ( Exception e ) 
			{
				return false; 
			}
			finally
			{
				DBUtil.closeResultSet( rset );
				LockManager.unlock( conn );
			}
		}

		return false;
	}

	/**
	 * Determine whether or not a database schema exists
	 * @param conn a DB connection
	 * @param schema schema name
	 * @return boolean indicating if database schema exists
	 */
	public static boolean isExistsSchema( Connection conn, String schema )
	{
		return isExistsSchema( conn, isConnDba( conn ), schema );
	}
	
	/**
	 * Determine whether or not a database schema exists
	 * @param conn a DB connection
	 * @param isDba boolean for DBA mode
	 * @param schema schema name
	 * @return boolean indicating if database schema exists
	 */
	public static boolean isExistsSchema( Connection conn, boolean isDba, String schema )
	{
		// The username must match exactly, and a null connection reports false. As with objects,
		// failing to take the lock reads as "not found".
		if ( conn == null ) return false;
		// Determine which query to use based on the DBA privileges of the connection
		String EXIST_OBJECT = " select 1 from " + ( isDba ? "dba_users" : "all_users" ) +
			" where username = :USER ";

		// Get the list of objects from the database
		Map<String, String> binds = new HashMap<String, String>();
		ResultSet rset =  null;
		binds.put( "USER", schema );
		if ( LockManager.lock( conn ) )
		{
			try
			{
				rset = DBUtil.getInstance( conn ).executeQuery( EXIST_OBJECT, binds );
				if (rset.next()) return true;
			}
			catch ( Exception e ) 
			{
				return false; 
			}
			finally
			{
				DBUtil.closeResultSet( rset );
				LockManager.unlock( conn );
			}
		}

		return false;
	}

	/**
	 * Get a list of database object dependency relationships for an object by type
	 * @param conn
	 * @param owner
	 * @param name
	 * @param type
	 * @return a list database objects
	 */
	private List<BasicDBObject> getObjectDeps( Connection conn, String owner, String name, String type )
	{
		// The union gathers four sources: ALL_DEPENDENCIES, with a QUEUE type looked up as
		// UNDEFINED and references to SYS left out; foreign-key parent tables when the type is
		// TABLE; the master table when the type is MATERIALIZED VIEW LOG; and the table of an
		// index when the type is INDEX. The index's table is typed by how many objects in the
		// owner share its name: 1 gives TABLE, 2 gives MATERIALIZED VIEW, any other count gives
		// UNKNOWN. UNION also drops duplicate rows.
		String LIST_OBJECTS = "\tselect referenced_owner, referenced_name, referenced_type from ALL_DEPENDENCIES where owner = :OWNER and name = :NAME and type = decode(:TYPE,'QUEUE','UNDEFINED',:TYPE) and referenced_owner != 'SYS'  union  "+
			 "select b.owner, b.table_name,'TABLE' type from ALL_CONSTRAINTS a, all_constraints b  where a.owner = :OWNER  and a.table_name = :NAME  and a.constraint_type = 'R'  and a.r_constraint_name = b.constraint_name  and a.owner = b.owner  and :TYPE='TABLE'  union  "+
			 "select log_owner,master,'TABLE' from all_snapshot_logs where master = :NAME and :TYPE='MATERIALIZED VIEW LOG'  union  "+
			 "select table_owner owner,table_name name,  case (select count(*) from all_objects where object_name = table_name and owner = :OWNER \t) when 1 then 'TABLE'  when 2 then 'MATERIALIZED VIEW'  else 'UNKNOWN'  end as type  from all_indexes where index_name = :NAME and owner = :OWNER and :TYPE = 'INDEX' ";	
		List<BasicDBObject> objects = new ArrayList<BasicDBObject>();
		// Get the list of objects from the database
		Map<String, String> binds = new HashMap<String, String>();
		URL url = null;
		ResultSet rset = null;
		binds.put( "OWNER", owner );
		binds.put( "NAME", name );
		binds.put( "TYPE", type );
		if ( LockManager.lock( conn ) )
		{
			try
			{
				rset = DBUtil.getInstance( conn ).executeQuery( LIST_OBJECTS, binds );
				String dbName = ConnectionResolver.getConnectionName( conn );
				while ( rset.next() )
				{
					// Add URL for this object
					url = DBURLUtil.getURL( "sqldev.nav", dbName, null, rset.getString( 1 ), rset.getString( 3 ), rset.getString( 2 ) );
					objects.add( new BasicDBObject(  url ) );
				}
			}
			catch ( Exception e ) {
				// On a query error, the dependencies gathered so far are returned.
				return objects;
			}
			finally
			{
				DBUtil.closeResultSet( rset );
				LockManager.unlock( conn );
			}
		}
		return objects;
	}
	/**
	 *  Filter list of triggers to include only those belonging to a table in the list
	 */
	private List<BasicDBObject> getTriggerFilter(Connection conn, String schema, String table )
	{
		String LIST_OBJECTS = "Select trigger_name from all_triggers where table_owner = :OWNER and table_name = :NAME";
		List<BasicDBObject> objects = new ArrayList<BasicDBObject>();
		// Get the list of objects from the database
		Map<String, String> binds = new HashMap<String, String>();
		URL url = null;
		ResultSet rset = null;
		binds.put( "OWNER", schema );
		binds.put( "NAME", table );

		if ( LockManager.lock( conn ) )
		{
			rset = DBUtil.getInstance( conn ).executeQuery( LIST_OBJECTS, binds );
			String dbName = ConnectionResolver.getConnectionName( conn );
			try
			{
				while ( rset.next() )
				{
					// Add URL for this object
					url = DBURLUtil.getURL( "sqldev.nav", dbName, null, schema, "TRIGGER", rset.getString( 1 ) );
					objects.add( new BasicDBObject(  url ) );
				}
			}
			catch ( Exception e ) {}
			finally
			{
				DBUtil.closeResultSet( rset );
				LockManager.unlock( conn );
			}
		}
		return objects;
	}
	
	/**
	 *  Get the indexes belonging to a table
	 */
	private List<BasicDBObject> getIndexFilter(Connection conn, String schema, String table )
	{
		String LIST_OBJECTS = "Select index_name from all_indexes where table_owner = :OWNER and table_name = :NAME";
		List<BasicDBObject> objects = new ArrayList<BasicDBObject>();
		// Get the list of objects from the database
		Map<String, String> binds = new HashMap<String, String>();
		URL url = null;
		ResultSet rset = null;
		binds.put( "OWNER", schema );
		binds.put( "NAME", table );

		if ( LockManager.lock( conn ) )
		{
			rset = DBUtil.getInstance( conn ).executeQuery( LIST_OBJECTS, binds );
			String dbName = ConnectionResolver.getConnectionName( conn );
			try
			{
				while ( rset.next() )
				{
					// Add URL for this object
					url = DBURLUtil.getURL( "sqldev.nav", dbName, null, schema, "INDEX", rset.getString( 1 ) );
					objects.add( new BasicDBObject(  url ) );
				}
			}
			catch ( Exception e ) {}
			finally
			{
				DBUtil.closeResultSet( rset );
				LockManager.unlock( conn );
			}
		}
		return objects;
	}
	
	/**
	 *  Add the dependencies of an object, looked up in the source DB
	 */
	private void addDependents(BasicDBObject x, int opt)
	{			
		// Dependencies are added only when the dependency option is on and data or metadata is
		// selected.
		if (_listModel.getDDLFormat() == null || !_listModel.getDDLFormat().getDep())
			return;
		
		if (!_listModel.isSelectedData() && !_listModel.isSelectedMetaData())
			return;
		
		// Dependencies are always looked up on the source connection, even when opt is the
		// destination.
		List<BasicDBObject> objs = this.getObjectDeps(_listModel.getSourceConn(), x.getSchemaName(), x.getObjectName(), x.getObjectType());
		for ( BasicDBObject o : objs ) _listModel.getOrAddExtractObject( o, new int[]{ ExtractListModel.OPT_EXTRACT_METADATA, opt } );
	}
	
	/**
	 * @param dataObjects the list for the data objects
	 * @param objectType VIEW or MATERIALIZED VIEW
	 * @return check if view types should be exported
	 */
	private boolean isExportViews(ArrayList<URL> dataObjects, String objectType) {
		// Loader formats never export views. Formats other than insert export all of them. Insert
		// exports only the views already present in the data objects.
		if (ExtractDataFormat.isLoader(_listModel.getDataFormat().getFormat()))
			return false;
		if (!ExtractDataFormat.isInsert(_listModel.getDataFormat().getFormat()))
			return true;
		// insert only exports views present in the data objects
		return _listModel.isExistsForType(dataObjects, objectType);
	}
	
	/**
	 * Check for cancel/exit
	 * @param progressUpdater
	 * @throws ExecutionException
	 */
	private void taskProgress( IRaptorTaskProgressUpdater progressUpdater ) throws ExecutionException
	{
		taskProgress( null, progressUpdater );
	}
	
	/**
	 * Update the progress message
	 * @param msg
	 * @param progressUpdater
	 * @throws ExecutionException
	 */
	private void taskProgress( String msg, IRaptorTaskProgressUpdater progressUpdater ) throws ExecutionException
	{
        // With no updater there is neither a cancel check nor a message. checkCanProceed is where
        // cancellation surfaces as ExecutionException.
        if ( progressUpdater != null )
        {
            progressUpdater.checkCanProceed();
            if (msg != null) progressUpdater.getDescriptor().setMessage( msg );
        }
	}
}
