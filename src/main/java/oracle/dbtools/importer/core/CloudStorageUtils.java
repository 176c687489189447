/*
 * Reads the start of an object in cloud storage through the database's DBMS_CLOUD.GET_OBJECT,
 * either as raw bytes from a callable statement or as text from a query, and picks a
 * delimited-file extension from a URI. Each overload taking ImportProperties only reads the
 * connection name from it and delegates. Both fetch paths take the connection's LockManager lock
 * before running SQL and release it in a finally block, and if the lock is refused they return
 * null without querying.
 */
package oracle.dbtools.importer.core;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.db.ConnectionResolver;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.LockManager;
import oracle.dbtools.importer.ImportResources;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.dbtools.raptor.utils.MessageHandler;

public class CloudStorageUtils {
	
	/**
	 * Parameter 1 is the BLOB result, 2 the credential name, 3 the object URI, and 4 and 5 the
	 * start and end offsets that getSampleBytes binds.
	 */
	public static final String dbms_cloudGetObject = "{? = call C##CLOUD$SERVICE.DBMS_CLOUD.GET_OBJECT(CREDENTIAL_NAME => ?, OBJECT_URI => ?, STARTOFFSET => ?, ENDOFFSET => ?)}";
	
	/**
	 * Get the format of a file from a URI (csv, dsv or tsv; csv otherwise)
	 * @param fileUri
	 * @return
	 */
	static public String getOssTempExtension(String fileUri){
	        int startIdx;
	        String ext = "csv";
	        // Only the text after the last dot counts, so data.v2.tsv yields tsv, a URI with no
	        // dot keeps csv, and any other suffix such as json falls back to csv.
	        startIdx = fileUri.lastIndexOf(".");
	        if(startIdx != -1){
	            ext=fileUri.substring(startIdx + 1,fileUri.length());
	            if(!ext.equalsIgnoreCase("csv") && !ext.equalsIgnoreCase("dsv") && !ext.equalsIgnoreCase("tsv"))
	                ext = "csv";
	        }
	        return ext;
	}	

	/**
	 * Get the first part of a Blob from cloud source
	 * @param iProps
	 * @param fileUri
	 * @param credential
	 * @return First 20000 bytes of a Blob or null if cannot be retrieved
	 * @throws Exception
	 */
	public static byte[] getSampleBytes(ImportProperties iProps, String fileUri, String credential) throws Exception {
		return getSampleBytes((String) iProps.get(ImportKeys.CONNECTION_NAME), fileUri, credential);
	}
	
	public static byte[] getSampleBytes(String connName, String fileUri, String credential) throws Exception {
		long aBlobLength = 0L;
		byte[] aBlobBytes =null;
	
		Connection conn = null;
		Blob sample = null;

		CallableStatement stmt = null;
		
		try {
			// This connection comes from getUniqueConnection and is closed in the finally block
			// after unlocking, while getSample uses getConnection and only unlocks.
			conn = ConnectionResolver.getUniqueConnection(connName);
			if (!LockManager.lock(conn)) {
				return null;
			}
			
			stmt = conn.prepareCall(dbms_cloudGetObject);
			stmt.registerOutParameter(1, java.sql.Types.BLOB);

			stmt.setString(2, credential);
			stmt.setString(3, fileUri);
			stmt.setBigDecimal(4, new BigDecimal(0));
			// Offsets 0 to 20000 ask the database for only the leading part of the object.
			stmt.setBigDecimal(5, new BigDecimal(20000));
			
			stmt.execute();
			
			sample = stmt.getBlob(1);
			if(sample == null){
				return null;
			}
			aBlobLength = sample.length();
			// The whole returned Blob is copied. Blob positions start at 1, and the length is cast
			// to int.
			aBlobBytes = sample.getBytes(1, (int)aBlobLength);
			return aBlobBytes;
		} finally {
			if (conn != null){
				LockManager.unlock(conn);
				conn.close();
			}
		}
	}
	
	public static String getSample(ImportProperties iProps, String fileUri, String credential) {
		return getSample((String)iProps.get(ImportKeys.CONNECTION_NAME),fileUri, credential);
	}
	
	public static String getSample(String connName, String fileUri, String credential) {
		// The default limit of 20000 becomes the LIMIT bind, the same end offset that
		// getSampleBytes uses.
		return getSample(connName, fileUri, credential, new Integer(20000));
	}
	
	public static String getSample(String connName, String fileUri, String credential, Integer limit) {
		// The named binds CREDENTIAL, FILE_URI and LIMIT come from the map below, and to_clob
		// turns the fetched object into character data read back as the single column.
		final String SAMPLE = "select to_clob(dbms_cloud.get_object(:CREDENTIAL, :FILE_URI,0,:LIMIT)) from dual";
		String sample = null;
		Connection conn = null;
		Map<String, Object> binds = new HashMap<>();

		try {
			conn = ConnectionResolver.getConnection(connName);
			binds.put("CREDENTIAL", credential);
			binds.put("FILE_URI", fileUri);
			binds.put("LIMIT", limit);
			

			// If the lock is refused, no query runs, sample stays null and the no-data error below
			// is shown.
			if (LockManager.lock(conn)) {
				sample = DBUtil.getInstance(conn).executeReturnOneCol(SAMPLE, binds);
			}
		} catch (Exception e) {
			// Failures go to ExceptionHandler instead of being thrown, so callers see only null,
			// and the finally block still releases the lock.
			ExceptionHandler.handleException(e);
			return null;
		} finally {
			if (conn != null)
				LockManager.unlock(conn);
		}
		// An empty result counts as no result: the user sees an error naming the URI and
		// credential, and null is returned.
		if (sample == null || sample.isEmpty()) {
			MessageHandler.error(null,
					ImportResources.format("OPEN_FILE_CRED_ERROR", fileUri, credential),
					ImportResources.getString("OPEN_FILE_ERROR_TITLE"), "OPEN_FILE_NO_DATA");
			return null;
		} else {
			return sample;
		}
	}
}
