/*
 * Applies DBMS_METADATA session transform settings to a connection before DDL is fetched through
 * it. Building an instance runs setup at once: it fills a map of named binds from the current
 * DDLFormat and the operation type, then executes one of two anonymous PL/SQL blocks through
 * DBUtil. The script block serves copy, script and dependency runs and fixes CONSTRAINTS_AS_ALTER
 * to false; the other block serves DDL runs and takes that flag from the stored DDL_ALTER setting.
 */
package oracle.dbtools.common.ddl.oracle;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.common.config.ICommonConfig;
import oracle.dbtools.common.ddl.DDLFormat;
import oracle.dbtools.common.ddl.DDLFormatConfig;
import oracle.dbtools.common.ddl.DDLGenerator;
import oracle.dbtools.common.ddl.IObjectDDL;
import oracle.dbtools.db.DBUtil;

public class OracleMetaSetup {
	Connection _conn = null;
    static {
        // Loads the DDL format defaults once, when the class is first used, before any instance
        // reads formatting or stored settings.
        DDLFormatConfig.DefaultInitializer.init();
    }
    /**
     * Block for DDL runs: the local ifelse maps a numeric bind to a PL/SQL boolean, 0 giving false
     * and any other value true, and each call sets one session-level transform, with
     * CONSTRAINTS_AS_ALTER driven by the :ALTER bind.
     */
    private static String META_SETUP = ("declare "
					+ " FUNCTION ifelse (bool_in IN number) "
			    	+ "   RETURN boolean "
			    	+ " IS "
			    	+ " BEGIN "
			    	+ "   IF bool_in = 0 "
			    	+ "   THEN "
			    	+ "     RETURN false; "
			    	+ "  ELSE "
			    	+ "     RETURN true; "
			    	+ "  END IF; "
			    	+ " END; "
			    	+ " begin "
			    	+ "  DBMS_METADATA.SET_TRANSFORM_PARAM(dbms_metadata.SESSION_TRANSFORM, 'SEGMENT_ATTRIBUTES', ifelse(:SEGMENTS)); "
			    	+ "  DBMS_METADATA.SET_TRANSFORM_PARAM(dbms_metadata.SESSION_TRANSFORM, 'PARTITIONING', ifelse(:PARTITIONING)); "
			        + "  DBMS_METADATA.SET_TRANSFORM_PARAM(dbms_metadata.SESSION_TRANSFORM, 'TABLESPACE', ifelse(:TABLESPACE)); "
			    	+ "  dbms_metadata.set_transform_param(dbms_metadata.SESSION_TRANSFORM,'SQLTERMINATOR', ifelse(:TERMINATOR)); "
			        + " dbms_metadata.set_transform_param(dbms_metadata.SESSION_TRANSFORM,'PRETTY', ifelse(:PRETTY)); "
			    	+ " DBMS_METADATA.SET_TRANSFORM_PARAM( dbms_metadata.SESSION_TRANSFORM, 'SIZE_BYTE_KEYWORD', ifelse(:BYTE)); "
			    	+ " DBMS_METADATA.SET_TRANSFORM_PARAM( dbms_metadata.SESSION_TRANSFORM, 'FORCE', ifelse(:FORCE)); "
			    	+ " DBMS_METADATA.SET_TRANSFORM_PARAM( dbms_metadata.SESSION_TRANSFORM, 'CONSTRAINTS_AS_ALTER', ifelse(:ALTER)); "
			    	+ " DBMS_METADATA.SET_TRANSFORM_PARAM( dbms_metadata.SESSION_TRANSFORM, 'EMIT_SCHEMA', ifelse(:SHOWSCHEMA)); "
		    		+ " DBMS_METADATA.SET_TRANSFORM_PARAM( dbms_metadata.SESSION_TRANSFORM, 'CONSTRAINTS', ifelse(:CONSTRAINT)); "
		    		+ "  DBMS_METADATA.SET_TRANSFORM_PARAM( dbms_metadata.SESSION_TRANSFORM, 'REF_CONSTRAINTS', ifelse(:REF_CONSTRAINT)); "
			    	+ "end;");
    /**
     * Same as META_SETUP except that CONSTRAINTS_AS_ALTER is always false and there is no :ALTER
     * placeholder, so callers need not supply that bind.
     */
    private static String META_SETUP_SCRIPT = ("declare "
					+ " FUNCTION ifelse (bool_in IN number) "
					+ "   RETURN boolean "
					+ " IS "
					+ " BEGIN "
					+ "   IF bool_in = 0 "
					+ "   THEN "
					+ "     RETURN false; "
					+ "  ELSE "
					+ "     RETURN true; "
					+ "  END IF; "
					+ " END; "
					+ " begin "	         
					+ "  DBMS_METADATA.SET_TRANSFORM_PARAM(dbms_metadata.SESSION_TRANSFORM, 'SEGMENT_ATTRIBUTES', ifelse(:SEGMENTS)); "
					+ "  DBMS_METADATA.SET_TRANSFORM_PARAM(dbms_metadata.SESSION_TRANSFORM, 'PARTITIONING', ifelse(:PARTITIONING)); "
		            + "  DBMS_METADATA.SET_TRANSFORM_PARAM(dbms_metadata.SESSION_TRANSFORM, 'TABLESPACE', ifelse(:TABLESPACE)); "
					+ "  dbms_metadata.set_transform_param(dbms_metadata.SESSION_TRANSFORM, 'SQLTERMINATOR',  ifelse(:TERMINATOR)); "
	                + " dbms_metadata.set_transform_param(dbms_metadata.SESSION_TRANSFORM, 'PRETTY',  ifelse(:PRETTY)); "
					+ " DBMS_METADATA.SET_TRANSFORM_PARAM( dbms_metadata.SESSION_TRANSFORM, 'SIZE_BYTE_KEYWORD',  ifelse(:BYTE)); "
					+ " DBMS_METADATA.SET_TRANSFORM_PARAM( dbms_metadata.SESSION_TRANSFORM, 'FORCE',  ifelse(:FORCE)); "
				    + " DBMS_METADATA.SET_TRANSFORM_PARAM( dbms_metadata.SESSION_TRANSFORM, 'EMIT_SCHEMA',  ifelse(:SHOWSCHEMA)); "
					+ " DBMS_METADATA.SET_TRANSFORM_PARAM( dbms_metadata.SESSION_TRANSFORM, 'CONSTRAINTS', ifelse(:CONSTRAINT)); "
				    + "  DBMS_METADATA.SET_TRANSFORM_PARAM( dbms_metadata.SESSION_TRANSFORM, 'REF_CONSTRAINTS', ifelse(:REF_CONSTRAINT)); "
	                + "  DBMS_METADATA.SET_TRANSFORM_PARAM( dbms_metadata.SESSION_TRANSFORM, 'CONSTRAINTS_AS_ALTER', false); "
					+ " end;");
    
    /**
     * Setup runs inside the constructor, so the connection must be usable here, and type must not
     * be null because setup calls equals on it.
     */
    public OracleMetaSetup(Connection conn, String type){
    	_conn = conn;
    	setup (type);
    }
    
    /**
     * Only swaps the stored connection; setup is not rerun, so transforms set earlier belong to
     * the old connection's session.
     */
    public void setConnection (Connection conn) {
    	_conn = conn;
    }
    
    private void setup(String type) {
        Map<String,Object> binds = new HashMap<String,Object>();
        // Falls back to a new DDLFormat when the generator has none, so the format getters below
        // can be called without a null check.
        DDLFormat format = DDLGenerator.getInstance().getFormating();
        if (format == null) {
        	format = new DDLFormat();
        }
        // set booleans based on type of operation
        if (type.equals(IObjectDDL.SCRIPT)) {
            binds.put("CONSTRAINT", false);
            binds.put("REF_CONSTRAINT", false);        		
        } else if (type.equals(IObjectDDL.COPY)) {
            binds.put("CONSTRAINT", false);
            binds.put("REF_CONSTRAINT", false);	        		
        } else if (type.startsWith(IObjectDDL.DDL)) {
            binds.put("CONSTRAINT", true);
            binds.put("REF_CONSTRAINT", true);	
            // alter only available for ddl
            binds.put("ALTER", ICommonConfig.Storage.getInstance().getBoolean("DDL_ALTER"));
        }
        binds.put("SHOWSCHEMA", format.getSchema());       
        binds.put("SEGMENTS", format.getSegments());
        binds.put("PARTITIONING", format.getPartitioning());
        binds.put("TABLESPACE", format.getTablespace());
        binds.put("TERMINATOR", format.getTerminator());
        binds.put("PRETTY", format.getPretty());
        binds.put("BYTE", format.getByte());
        binds.put("FORCE", format.getForce());


        // Error raising is switched off before the block runs, and nothing here sets it back
        // afterwards.
        DBUtil dbUtil = DBUtil.getInstance(_conn);
        dbUtil.setRaiseError(false);
        // run setup based on type of operation        
	    if (type.equals(IObjectDDL.COPY) || type.equals(IObjectDDL.SCRIPT) || type.equals(IObjectDDL.DEP)) {                
            dbUtil.execute(META_SETUP_SCRIPT,binds);
        } else { // ddl type
            dbUtil.execute(META_SETUP,binds);
        }
    }           
}
