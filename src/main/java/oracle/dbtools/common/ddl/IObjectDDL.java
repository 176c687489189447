/*
 * Declares the contract for producing DDL text for a database object described by a BasicDBObject,
 * in plain, script, copy and grants forms, with a settable filter string, plus listing a schema's
 * objects over a JDBC connection.
 */
package oracle.dbtools.common.ddl;

import java.sql.Connection;
import java.util.ArrayList;

import oracle.dbtools.common.utils.BasicDBObject;

public interface IObjectDDL {
	/**
	 * Unlike the other three constants, DDL ends with a trailing space.
	 */
	public static final String DDL = "DDL ";
	public static final String SCRIPT = "SCRIPT";
	public static final String COPY = "COPY";
	public static final String DEP = "DEP";
	
	public void setFilter (String filter);
	
	public String getDDL (BasicDBObject dbObject) throws Exception;
	
	public String getDDL (BasicDBObject dbObject, String optionalDDL) throws Exception;
	
	public String getScriptDDL (BasicDBObject dbObject) throws Exception;
	
	public String getCopyDDL (BasicDBObject dbObject) throws Exception;	
	
	public String getGrantsDDL (BasicDBObject dbObject) throws Exception;		
	
	public ArrayList<BasicDBObject> getSchemaObjects (Connection conn, String qualifier, String subtype) throws Exception;  												   
}
