/*
 * Keeps the catalogue of Oracle DDL object types an extract can cover, with each type's localized
 * label, ordering, pre-data or post-data phase, drop eligibility and default on/off and
 * visibility. Types are registered once into a static ordered set, and each new instance copies
 * them into its own map of immutable enable/show states that callers flip one type at a time or in
 * bulk. A type counts as selected only when it is both enabled and shown. The list methods then
 * walk the registered types in registration order and filter them by that state, so their output
 * order always follows the order in which the types were registered.
 */
package oracle.dbtools.common.ddl;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.common.utils.DBURLUtil;
import oracle.dbtools.extract.models.ExtractListModel;
import oracle.dbtools.extract.models.ExtractObject;
import oracle.dbtools.util.Logger;

public final class DDLTypes {

    /**
     * Type names double as keys into the per-instance state map and, with spaces turned into
     * underscores, as the suffix of each type's "Oracle#" key.
     */
    public static final String DROP ="DROP";
	public static final String DATA = "DATA", TRUNCATE="TRUNCATE", APEX_PAGE="APEX_PAGE", APEX="APEX", QUEUETABLE = "QUEUE TABLE", REFCONSTRAINT="REFCONSTRAINT", CONSTRAINT="CONSTRAINT", QUEUE="QUEUE",
										DIRECTORY="DIRECTORY", MATVIEWLOG = "MATERIALIZED VIEW LOG", SYNONYM="SYNONYM", DBLINK="DATABASE LINK", FUNCTION="FUNCTION",
										OPERATOR="OPERATOR", INDEX="INDEX", MATVIEW="MATERIALIZED VIEW", PACKSPEC = "PACKAGE", PACKBODY="PACKAGE BODY",
										PROCEDURE="PROCEDURE", SEQUENCE="SEQUENCE", TABLE="TABLE", TRIGGER="TRIGGER", TYPE="TYPE", EDITION_VIEW="EDITION_VIEW", VIEW="VIEW";
	/**
	 * The URL variant spells the materialized view type with a plus sign where the other array has
	 * a space; both list the same object kinds in a different order.
	 */
	public static final String[] DATA_OBJECT_URL_TYPES = { TABLE, VIEW, EDITION_VIEW, "MATERIALIZED+VIEW" },
								DATA_OBJECT_TYPES = { TABLE, VIEW, MATVIEW, EDITION_VIEW };
    
    
    public static final LinkedHashMap<String, String> ret = new LinkedHashMap<>();
    
    /**
     * Registered type names split by origin: the built-in ones from the static block land in
     * standardTypes, and those added through the public registerDDLType overloads land in
     * extensionTypes.
     */
    public static final ArrayList<String> standardTypes = new ArrayList<>(), extensionTypes = new ArrayList<>();
    
    /**
     * Immutable per-instance state of one type; every change builds a new State and replaces the
     * map entry instead of mutating fields.
     */
    private static final class State {
    	
    	final String label;
    	final boolean enable, show;
    	
    	State( final String label, final boolean enable, final boolean show ) {
    		this.label = label;
    		this.enable = enable;
    		this.show = show;
    	}
    }
    
    /**
     * Static definition of one registered type: createPreData picks the pre-data or post-data
     * create list, canDrop admits it to the drop list, and the two defaults seed each new
     * instance's State.
     */
    private static final class DDLTypeDef {
    	
    	private final String type, label, key;
    	private final boolean createPreData, canDrop, defaultState, defaultShown;
    	
    	/**
    	 * Short form that enables, shows and allows dropping of the type.
    	 */
    	public DDLTypeDef( final String type, final boolean createPreData ) {
    		this( type, createPreData, true, true, true );
    	}
    	
    	public DDLTypeDef( final String type, final String label, final boolean createPreData ) {
    		this( type, label, createPreData, true, true, true );
    	}
    	
    	DDLTypeDef( final String type, final boolean createPreData, final boolean canDrop, final boolean defaultState, final boolean defaultShown ) {
    		this( type, type, createPreData, true, true, true );
    	}
    	
    	/**
    	 * All other constructors chain here, which is the only place the key is derived.
    	 */
    	public DDLTypeDef( final String type, final String label, final boolean createPreData, final boolean canDrop, final boolean defaultState, final boolean defaultShown ) {
    		this.type = type;
    		this.label = label;
    		this.createPreData = createPreData;
    		this.canDrop = canDrop;
    		this.defaultState = defaultState;
    		this.defaultShown = defaultShown;
    		// For example "PACKAGE BODY" gives the key "Oracle#PACKAGE_BODY".
    		this.key = "Oracle#" + type.replace( ' ', '_' );
    	}
    }
    
    /**
     * Insertion order here drives the order of every list built below; DDLTypeDef does not
     * override equals, so registering the same type name twice keeps both entries.
     */
    private static final Set<DDLTypeDef> sTypeList = new LinkedHashSet<>();
    
    /**
     * Extension types get a label made by initCap, so "QUEUE TABLE" is shown as "Queue Table";
     * types registered after an instance is built are absent from that instance's state map.
     */
    public static void registerDDLType( final String type, final boolean createPreData, final boolean canDrop, final boolean defaultState, final boolean defaultShow ) {
    	sTypeList.add( new DDLTypeDef( type, initCap( type ), createPreData, canDrop, defaultState, defaultShow ) );
    	extensionTypes.add( type );
    }
    
    public static void registerDDLType( final String type, final String label, final boolean createPreData, final boolean canDrop, final boolean defaultState, final boolean defaultShow ) {
    	sTypeList.add( new DDLTypeDef( type, label, createPreData, canDrop, defaultState, defaultShow ) );
    	extensionTypes.add( type );
    }
    
    public static void registerDDLType( final String type, final boolean createPreData ) {
    	sTypeList.add( new DDLTypeDef( type, initCap( type ), createPreData ) );
    	extensionTypes.add( type );
    }
    
    public static void registerDDLType( final String type, final String label, final boolean createPreData ) {
    	sTypeList.add( new DDLTypeDef( type, label, createPreData ) );
    	extensionTypes.add( type );
    }
    
    /**
     * Built-in registration used only by the static block.
     */
    private static void registerDDLTypeStandard( final String type, final String label, final boolean createPreData ) {
    	sTypeList.add( new DDLTypeDef( type, label, createPreData ) );
    	standardTypes.add( type );
    }
    
    private static void registerDDLTypeStandard( final String type, final boolean createPreData, final boolean canDrop, final boolean defaultState, final boolean defaultShow ) {
    	sTypeList.add( new DDLTypeDef( type, type, createPreData, canDrop, defaultState, defaultShow ) );
    	standardTypes.add( type );
    }
    
    private static void registerDDLTypeStandard( final String type, final String label, final boolean createPreData, final boolean canDrop, final boolean defaultState, final boolean defaultShow ) {
    	sTypeList.add( new DDLTypeDef( type, label, createPreData, canDrop, defaultState, defaultShow ) );
    	standardTypes.add( type );
    }
    
    /**
     * Keyed by type name; besides the registered types it may also hold entries that setTypeState
     * or setTypeShown add for unregistered names.
     */
    private final Map<String, State> mStates = new HashMap<>();
    
    /**
     * Copies each definition's defaults into this instance, so later changes to one instance never
     * affect another or the static definitions.
     */
    public DDLTypes() {
    	
    	for( final DDLTypeDef def : sTypeList ) {
    		final State s = new State( def.label, def.defaultState, def.defaultShown );
    		mStates.put( def.type, s );
    	}
    }
    
    /**
     * Table-dependency flags live outside mStates; getTableDeps needs both to be true.
     */
    private boolean
    		_doTabDeps = false,
    		_showTabDeps = false;
    
    static {
    	// This block runs after sTypeList and standardTypes are initialized, because their
    	// declarations come earlier in the class; the order of these calls is the order of all
    	// generated lists, so pre-data types such as links, types, sequences and tables come
    	// first.
    	registerDDLTypeStandard( DBLINK, DDLResources.getString( "DB_LINK" ), true );
		registerDDLTypeStandard( TYPE, DDLResources.getString( "TYPE" ), true );
		registerDDLTypeStandard( SEQUENCE, DDLResources.getString( "SEQ" ), true );
		registerDDLTypeStandard( TABLE, DDLResources.getString( "TAB" ), true );
		registerDDLTypeStandard(VIEW, DDLResources.getString("VIEW"), true);
		registerDDLTypeStandard(MATVIEW, DDLResources.getString("MAT_VIEW"), true);
		registerDDLTypeStandard(INDEX, DDLResources.getString("IND"), false);
		registerDDLTypeStandard(TRIGGER, DDLResources.getString("TRIG"), false);
		registerDDLTypeStandard(MATVIEWLOG, DDLResources.getString("MAT_VIEW_LOG"), false);
		registerDDLTypeStandard(PROCEDURE, DDLResources.getString("PROC"), false);
		registerDDLTypeStandard(PACKSPEC, DDLResources.getString("PACKS"), false);
		registerDDLTypeStandard(PACKBODY, DDLResources.getString("PACKB"), false);
		registerDDLTypeStandard(FUNCTION, DDLResources.getString("FUN"), false);
		registerDDLTypeStandard(OPERATOR, DDLResources.getString("OPER"), false);
		registerDDLTypeStandard(SYNONYM, DDLResources.getString("SYN"), false);
		registerDDLTypeStandard(QUEUE, DDLResources.getString("QUEUE"), false);
		registerDDLTypeStandard(QUEUETABLE, DDLResources.getString("QUEUE_TABLE"), false);
		// Constraints are created post-data and cannot be dropped as a separate type, but are
		// enabled and shown by default.
		registerDDLTypeStandard(CONSTRAINT, DDLResources.getString("CONS"), false, false, true, true );
		registerDDLTypeStandard(REFCONSTRAINT, DDLResources.getString("REF_CONS"), false, false, true, true );
		// Directories can be dropped but start disabled and hidden, so they stay out of every list
		// until both flags are turned on.
		registerDDLTypeStandard(DIRECTORY, DDLResources.getString("DIRECTORY"), false, true, false, false);
		// APEX types use the type name itself as label and start disabled and hidden; setTypes
		// makes them shown when it meets such an object.
		registerDDLTypeStandard(APEX, false, false, false, false);
		registerDDLTypeStandard(APEX_PAGE, false, false, false, false);
    }
    
    /**
     * Sets the enable flag of every type in this instance, including unregistered entries, and the
     * table-dependency flag; visibility is left alone.
     */
    public void setEnable(boolean value) {
    	
    	for( Map.Entry<String, State> e : mStates.entrySet() ) {
    		final State oldState = e.getValue();
    		if( oldState.enable != value ) {
    			e.setValue( new State( oldState.label, value, oldState.show ) );
    		}
    	}
    	
    	// Keeps table dependencies in step with the bulk switch, so setEnable(false) also clears
    	// them.
    	_doTabDeps = value;
    }
    
    /**
     * Same bulk pattern as setEnable, but for visibility and the show-dependency flag.
     */
    public void setShow(boolean value) {
    	
    	for( Map.Entry<String, State> e : mStates.entrySet() ) {
    		final State oldState = e.getValue();
    		if( oldState.show != value ) {
    			e.setValue( new State( oldState.label, oldState.enable, value ) );
    		}
    	}
    	
    	_showTabDeps = value;
    }
    
    //--------------------------------------------------------------------------
    
    public void setTypeState( final String type, final boolean value ) {
    	// An unknown type is logged and added hidden, so getTypeState stays false for it until
    	// setTypeShown is also called; it is also not in sTypeList, so no list method returns it.
    	final State s = mStates.get( type );
    	if( s == null ) {
    		Logger.warn( DDLTypes.class, "DDL type " + type + " not registered." );
    		mStates.put( type, new State( type, value, false ) );
    	} else if( s.enable != value ) {
    		mStates.put( type, new State( s.label, value, s.show ) );
    	}
    }
    
    /**
     * A type is selected only when it is both enabled and shown, and an unknown type is never
     * selected.
     */
    public boolean getTypeState( final String type ) {
    	final State s = mStates.get( type );
    	return s != null && s.enable && s.show;
    }
    
    public void setTypeShown( final String type, final boolean value ) {
    	final State s = mStates.get( type );
    	if( s == null ) {
    		Logger.warn( DDLTypes.class, "DDL type " + type + " not registered." );
    		// Mirror of setTypeState: an unknown type is added disabled, so it needs setTypeState
    		// as well before it counts.
    		mStates.put( type, new State( type, false, value ) );
    	} else if( s.show != value ) {
    		mStates.put( type, new State( s.label, s.enable, value ) );
    	}
    }
    
    public boolean isTypeShown( final String type ) {
    	final State s = mStates.get( type );
    	return s != null && s.show;
    }
    
    /**
     * Falls back to the raw type name when the type has no state in this instance.
     */
    public String getTypeLabel( final String type ) {
    	final State s = mStates.get( type );
    	return s == null ? type: s.label;
    }
    
    public void setView( final boolean value ) { setTypeState( VIEW, value ); }

	public void setType( final boolean value ) { setTypeState( TYPE, value ); }

	public void setTrigger( final boolean value ) { setTypeState( TRIGGER, value ); }

	public void setTable( final boolean value ) { setTypeState( TABLE, value ); }

	public void setSequence( final boolean value ) { setTypeState( SEQUENCE, value ); }

	public void setProcedure( final boolean value ) { setTypeState( PROCEDURE, value ); }

	public void setPackBody( final boolean value ) { setTypeState( PACKBODY, value ); }

	public void setPackSpec( final boolean value ) { setTypeState( PACKSPEC, value ); }

	public void setMatView( final boolean value ) { setTypeState( MATVIEW, value ); }

	public void setIndex( final boolean value ) { setTypeState( INDEX, value ); }

	public void setFunction( final boolean value ) { setTypeState( FUNCTION, value ); }

	public void setOperator( final boolean value ) { setTypeState( OPERATOR, value ); }

	public void setDbLink( final boolean value ) { setTypeState( DBLINK, value ); }

	public void setConstraint( final boolean value ) { setTypeState( CONSTRAINT, value ); };

	public void setRefConstraint( final boolean value ) { setTypeState( REFCONSTRAINT, value ); }

	public void setSynonymn( final boolean value ) { setTypeState( SYNONYM, value ); }

	public void setMatViewLog( final boolean value ) { setTypeState( MATVIEWLOG, value ); }

	/**
	 * Only the enable half of the table-dependency pair; see getTableDeps.
	 */
	public void setTableDeps( final boolean value ) { _doTabDeps = value; }

	public void setDirectory( final boolean value ) { setTypeState( DIRECTORY, value ); }

	public void setQueue( final boolean value ) { setTypeState( QUEUE, value ); }
	
	public void setQueueTable( final boolean value ) { setTypeState( QUEUETABLE, value ); }
	
	public void setApex(final boolean value) { setTypeState( APEX, value ); }

	public void setApexPage(final boolean value) { setTypeState( APEX_PAGE, value ); }

    public boolean getView() { return getTypeState( VIEW ); };

	public boolean getType() { return getTypeState( TYPE ); };

	public boolean getTrigger() { return getTypeState( TRIGGER ); };

	public boolean getTable() { return getTypeState( TABLE ); };

	public boolean getSequence() { return getTypeState( SEQUENCE ); };

	public boolean getProcedure() { return getTypeState( PROCEDURE ); };

	public boolean getPackBody() { return getTypeState( PACKBODY ); };

	public boolean getPackSpec() { return getTypeState( PACKSPEC ); };

	public boolean getMatView() { return getTypeState( MATVIEW ); };

	public boolean getIndex() { return getTypeState( INDEX ); };

	public boolean getFunction() { return getTypeState( FUNCTION ); };

	public boolean getOperator() { return getTypeState( OPERATOR ); };

	public boolean getDbLink() { return getTypeState( DBLINK ); };

	public boolean getConstraint() { return getTypeState( CONSTRAINT ); };

	/**
	 * When the reference-constraint type is hidden, its selection follows plain constraints, so
	 * hiding it never drops reference constraints that plain constraints would include.
	 */
	public boolean getRefConstraint() {
		if (!isTypeShown(REFCONSTRAINT)) {
			return getTypeState(CONSTRAINT);
		}
		return getTypeState(REFCONSTRAINT); 
		
	};

	public boolean getSynonymn() { return getTypeState( SYNONYM ); };

	public boolean getMatViewLog() { return getTypeState( MATVIEWLOG ); };

	/**
	 * True only when table dependencies are both shown and enabled, the same rule getTypeState
	 * applies to ordinary types.
	 */
	public boolean getTableDeps() { return _showTabDeps && _doTabDeps; };
	
	public boolean getDirectory() { return getTypeState( DIRECTORY ); };
	
	public boolean getQueue() { return getTypeState( QUEUE ); };
	
	public boolean getQueueTable() { return getTypeState( QUEUETABLE ); };
	
	public boolean getApex() { return getTypeState(APEX); };
	
	public boolean getApexPage() { return getTypeState(APEX_PAGE); };

	public void setShowView( final boolean value ) { setTypeShown( VIEW,  value ); }

	public void setShowType( final boolean value ) { setTypeShown( TYPE, value ); }

	public void setShowTrigger( final boolean value ) { setTypeShown( TRIGGER, value ); }

	public void setShowTable( final boolean value ) { setTypeShown( TABLE, value ); }

	public void setShowSequence( final boolean value ) { setTypeShown( SEQUENCE, value ); }

	public void setShowProcedure( final boolean value ) { setTypeShown( PROCEDURE, value ); }

	public void setShowPackBody( final boolean value ) { setTypeShown( PACKBODY, value ); }

	public void setShowPackSpec( final boolean value ) { setTypeShown( PACKSPEC, value ); }

	public void setShowMatView( final boolean value ) { setTypeShown( MATVIEW, value ); }

	public void setShowIndex( final boolean value ) { setTypeShown( INDEX, value ); }

	public void setShowFunction( final boolean value ) { setTypeShown( FUNCTION, value ); }

	public void setShowOperator( final boolean value ) { setTypeShown( OPERATOR, value ); }

	public void setShowDbLink( final boolean value ) { setTypeShown( DBLINK, value ); }

	public void setShowData( final boolean value ) {  }

	public void setShowConstraint( final boolean value ) { setTypeShown( CONSTRAINT, value ); };

	public void setShowRefConstraint( final boolean value ) { setTypeShown( REFCONSTRAINT, value ); };

	public void setShowSynonymn( final boolean value ) { setTypeShown( SYNONYM, value ); };

	public void setShowMatViewLog( final boolean value ) { setTypeShown( MATVIEWLOG, value ); };

	public void setShowTableDeps( final boolean value ) { _showTabDeps = value; };
	
	public void setShowDirectory( final boolean value ) { setTypeShown( DIRECTORY, value ); };
	
	public void setShowQueue( final boolean value ) { setTypeShown( QUEUE, value ); };
	
	public void setShowQueueTable( final boolean value ) { setTypeShown( QUEUETABLE, value ); };
	
	public void setShowApex(final boolean value) { setTypeShown(APEX, value); }
	
	public void setShowApexPage(final boolean value) { setTypeShown(APEX_PAGE, value); }

	public boolean getShowView() { return isTypeShown( VIEW ); };

	public boolean getShowType() { return isTypeShown( TYPE ); };

	public boolean getShowTrigger() { return isTypeShown( TRIGGER ); };

	public boolean getShowTable() { return isTypeShown( TABLE ); };

	public boolean getShowSequence() { return isTypeShown( SEQUENCE ); };

	public boolean getShowProcedure() { return isTypeShown( PROCEDURE ); };

	public boolean getShowPackBody() { return isTypeShown( PACKBODY ); };

	public boolean getShowPackSpec() { return isTypeShown( PACKSPEC ); };

	public boolean getShowMatView() { return isTypeShown( MATVIEW ); };

	public boolean getShowIndex() { return isTypeShown( INDEX ); };

	public boolean getShowFunction() { return isTypeShown( FUNCTION ); };

	public boolean getShowOperator() { return isTypeShown( OPERATOR ); };

	public boolean getShowDbLink() { return isTypeShown( DBLINK ); };

	public boolean getShowConstraint() { return isTypeShown( CONSTRAINT ); };

	public boolean getShowRefConstraint() { return isTypeShown( REFCONSTRAINT ); };

	public boolean getShowSynonymn() { return isTypeShown( SYNONYM ); };

	public boolean getShowMatViewLog() { return isTypeShown( MATVIEWLOG ); };

	public boolean getShowTableDeps() { return _showTabDeps; };
	
	public boolean getShowDirectory() { return isTypeShown( DIRECTORY ); };
	
	public boolean getShowQueue() { return isTypeShown( QUEUE ); };
	
	public boolean getShowQueueTable() { return isTypeShown( QUEUETABLE ); };

	public boolean getShowApex() { return isTypeShown(APEX); };

	public boolean getShowApexPage() { return isTypeShown(APEX_PAGE); };
	
    //--------------------------------------------------------------------------

    public List<String> getTypes( int listType ) {

        // Stays null for a list type that has no case below, and callers receive that null.
        List<String> ret = null;

        switch( listType ) {
        case ExtractListModel.TYPE_CREATE:
            ret=getCreateTypes();
            break;
        case ExtractListModel.TYPE_CREATE_PRE_DATA:
            ret=getCreatePreDataTypes();
            break;
        case ExtractListModel.TYPE_CREATE_POST_DATA:
            ret=this.getCreatePostDataTypes();
            break;
        case ExtractListModel.TYPE_DROP:
            ret=getDropTypes();
            break;
        // Truncate and both constraint toggles act on tables only, so they share the single-table
        // list.
        case ExtractListModel.TYPE_TRUNCATE:
            ret=getTableType();
            break;
        case ExtractListModel.TYPE_ENABLE_CONSTRAINTS:
            ret=getTableType();
            break;
        case ExtractListModel.TYPE_DISABLE_CONSTRAINTS:
            ret=getTableType();
            break;
        }
        return ret;
    }
    
    /**
     * Every selected registered type in registration order, both phases together.
     */
    public List<String> getCreateTypes(){
    	
    	final List<String> ret = new ArrayList<>();
    	for( final DDLTypeDef def : sTypeList ) {
    		if( getTypeState( def.type ) ) {
        		ret.add( def.type );
        	}
    	}
    	
        return ret;
   }
    
    /**
     * Only the types registered with createPreData true, such as tables and sequences;
     * getCreatePostDataTypes returns the complement, so together the two cover getCreateTypes.
     */
    public List<String> getCreatePreDataTypes(){

    	final List<String> ret = new ArrayList<>();
    	for( final DDLTypeDef def : sTypeList ) {
    		if( def.createPreData && getTypeState( def.type ) ) {
        		ret.add( def.type );
        	}
    	}
    	
        return ret;
   }
    
    public List<String> getCreatePostDataTypes(){
    	
    	final List<String> ret = new ArrayList<>();
    	for( final DDLTypeDef def : sTypeList ) {
    		if( ! def.createPreData && getTypeState( def.type ) ) {
        		ret.add( def.type );
        	}
    	}
    	
        return ret;
    }
    
    /**
     * Selected types whose definition allows dropping; constraints are never included because they
     * are registered with canDrop false.
     */
    public List<String> getDropTypes(){

    	final List<String> ret = new ArrayList<>();
    	for( final DDLTypeDef def : sTypeList ) {
    		if( def.canDrop && getTypeState( def.type ) ) {
        		ret.add( def.type );
        	}
    	}
    	// Once tables are in the drop list, index and trigger entries are removed, because
    	// dropping an Oracle table also drops its indexes and triggers.
    	if( ret.contains( TABLE ) ) {
    		ret.remove( TRIGGER );
    		ret.remove( INDEX );
    	}
    	
        // Hands back a new list, so callers may modify it freely.
        return new ArrayList<String>( ret );
    }

    /**
     * Returns an immutable list from Collections, so callers must copy it before adding to it.
     */
    public List<String> getTableType() {
       return getTypeState( TABLE ) ? Collections.singletonList( TABLE ) : Collections.< String >emptyList();
    }
    
    /**
     * Maps each selected type to its key in registration order; for example, a selected TABLE maps
     * to "Oracle#TABLE".
     */
    public Map<String, String> getTypes( final boolean isDataEnabled ) {
    	
    	final Map<String, String> ret = new LinkedHashMap<>();
    	for( DDLTypeDef def : sTypeList ) {
        	if( getTypeState( def.type ) ) {
        		ret.put( def.type, def.key );
        	}
    	}
    	
		// The data pseudo-type is not registered, so it is appended last with a key that follows
		// the same "Oracle#" pattern.
		if (isDataEnabled) {
			ret.put(DATA, "Oracle#DATA");
		}
    	
    	return ret;
    }
        
    /**
     * Looks only at registered definitions, ignoring this instance's state, and returns an empty
     * key for a type that was never registered.
     */
    public String getTypeKey( final String type ) {
    	
    	for( final DDLTypeDef def : sTypeList ) {
    		if( def.type.equals( type ) ) {
    			return  def.key;
    		}
    	}
    	return "";
    }

    /**
     * The data pseudo-type is always supported, whatever the type states are.
     */
    public boolean isSupportedType( final String type ) {
    	return DATA.equals( type ) || getTypeState( type );
    }
    
    /**
     * A folder type is a type name plus the seven-character suffix "_FOLDER"; a null argument
     * throws a NullPointerException from endsWith.
     */
    public boolean isSupportedFolderType( final String type ) {
		if (type.endsWith("_FOLDER")) {
	    	// For example "PACKAGE BODY_FOLDER" is cut to "PACKAGE BODY" and checked like any
	    	// other type.
	    	final String folderType = type.substring( 0, type.length() - 7 );
			return getTypeState( folderType );
		}
		return false;
    }

    /**
     * Same as getCreateTypes except that constraints and reference constraints are always left
     * out.
     */
    public List<String> getTypeList() {
    	
    	final List<String> ret = new ArrayList<>();
    	for( final DDLTypeDef def : sTypeList ) {
    		if( CONSTRAINT.equals( def.type ) || REFCONSTRAINT.equals( def.type ) ) {
    			// constraints are left out of the type list
    		} else if( getTypeState( def.type ) ) {
    			ret.add( def.type );
    		}
    	}
    	
        return ret;
    }

    /**
     * Fixed candidates for data export; the second array is used when views are excluded.
     */
    private static final String[] TYPES_WITH_DATA = new String[] { TABLE, VIEW, MATVIEW };
    private static final String[] TYPES_WITH_DATA_XVIEW = new String[] { TABLE };
    
    public List<String> getTypeListForData() {
    	return getTypeListForData( true );
    }

    /**
     * The result keeps the fixed array order rather than registration order, keeping only the
     * candidates that are selected.
     */
    public List<String> getTypeListForData( final boolean includeViews ) {
    	
    	final List<String> ret = new ArrayList<>();
    	for( final String type : includeViews ? TYPES_WITH_DATA : TYPES_WITH_DATA_XVIEW ) {
    		if( getTypeState( type ) ) {
    			ret.add( type );
    		}
    	}
    	
    	return ret;
    }
    
    /**
     * Each type is put in front of the ones already joined, so the result is in reverse order and
     * ends with a colon; for example TABLE then VIEW gives "VIEW:TABLE:".
     */
    public String getAllTypes() {
    	String ret="";
    	for(String s:getTypeList()) {
    		ret= s+":"+ret;
    	}
    	return ret;
    }
    
    public void setTypes( final List<ExtractObject> EOList ) {
    	setTypes( EOList, true );
    }
    
    /**
     * Turns on exactly the types the given objects need, with tableComplete deciding whether table
     * and view dependents are pulled in too; visibility flags are not changed except for APEX
     * types.
     */
    public void setTypes( final List<ExtractObject> EOList, final boolean tableComplete ) {
    	// Everything starts disabled, table dependencies included, so only the types found in the
    	// list stay on.
    	setEnable( false );
    	
        for( final ExtractObject EO: EOList ) {
        	if( EO.getType() == ExtractObject.TYPE_DBO ) {
        		final URL u = EO.getDBObject().getURL();
        		String baseType = DBURLUtil.getParsedURL( u ).getObjectType();
        		if( u != null ) {
                	// Edition views are tracked under the plain view type.
                	if( EDITION_VIEW.equals( baseType ) ) {
                		baseType = VIEW;
                	}
        			// Types that are not in this instance's map are skipped, so setTypeState never
        			// adds unregistered entries from here.
        			if( mStates.containsKey( baseType ) ) {
        				setTypeState( baseType, true );
        				// A complete table brings in its constraints, indexes and triggers, and a
        				// complete view brings in its triggers.
        				if( TABLE.equals( baseType ) && tableComplete ) {
        					setTypeState(CONSTRAINT, true);
        					setTypeState(REFCONSTRAINT, true);
        					setTypeState(INDEX, true);
        					setTypeState(TRIGGER, true);
        				} else if( VIEW.equals( baseType ) && tableComplete ) {
        					setTypeState(TRIGGER, true);
        				} else if ((APEX.equals(baseType) || APEX_PAGE.equals(baseType))) {
        					setTypeShown( baseType , true );
        				}
        			}
        		}
        	} else if( EO.getType() == ExtractObject.TYPE_DATA_FILE ) {
        		// A data file implies a table, with the same dependents as a table object when
        		// tableComplete is true.
        		setTypeState( TABLE, true );
				if (tableComplete) {
				    setTypeState(CONSTRAINT, true);
				    setTypeState(REFCONSTRAINT, true);
				    setTypeState(INDEX, true);
				    setTypeState(TRIGGER, true);
				}
        	}
        }
    }
    
    /**
     * For example "MATERIALIZED VIEW" looks up the resource key "MATERIALIZED_VIEW_FOLDER_LABEL".
     */
    public static String getFolderName( final String type ) {
    	final String key = type.replaceAll( " ", "_" ) + "_FOLDER_LABEL";
    	return DDLResources.getString( key );
    }
    
	/**
	 * Capitalizes the first letter of each whitespace-separated word and lowercases the rest, so
	 * "DATABASE LINK" becomes "Database Link"; null and empty input are returned unchanged.
	 */
	public static String initCap(String in) {
		if ((in == null) || (in.length() == 0)) {
			return in;
		} else {
			boolean capitalize = true;
			char[] data = in.toCharArray();
			
			for (int i = 0; i < data.length; i++) {
				// Any whitespace character starts a new word, and runs of several spaces are kept
				// as they are.
				if ((data[ i ] != ' ') && !Character.isWhitespace(data[ i ])) {
					if (capitalize) {
						data[ i ] = Character.toUpperCase(data[ i ]);
						capitalize = false;
					} else {
						data[ i ] = Character.toLowerCase(data[ i ]);
					}
				} else {
					capitalize = true;
				}
			}
			return new String(data);
		}
    }
}
