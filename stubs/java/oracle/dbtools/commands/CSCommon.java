// Stand-in for the SQL command line host (SQLcl): the cloud storage location of the CS settings, over the local object store.
package oracle.dbtools.commands;

import java.net.MalformedURLException;
import java.sql.Connection;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.http.CloudStorageUrl;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.transfer.location.Location;
import oracle.dbtools.transfer.location.OracleOciStorageLocation;

public class CSCommon {

	/**
	 * @param qualifier object name appended to the CS URL, or the whole object URL when CS is not set
	 * @return the location of the object, null when there is none
	 */
	@SuppressWarnings("unchecked")
	public static Location getLocation(ScriptRunnerContext ctx, Connection conn, String qualifier) {
		try {
			return new OracleOciStorageLocation(getUrl((Map<String, Object>) ctx.getProperty("cloud.storage"), qualifier), null);
		} catch (Exception e) {
			Logger.getLogger(CSCommon.class.getName()).log(Level.WARNING, e.getLocalizedMessage());
			return null;
		}
	}

	/**
	 * @param cloudStorageProps the CS settings: "cloud_url" and "qualifier"
	 * @return the location of the bucket and prefix
	 */
	public static Location getLocation(Map<String, Object> cloudStorageProps, Connection conn) throws MalformedURLException {
		return new OracleOciStorageLocation(getUrl(cloudStorageProps, (String) cloudStorageProps.get("qualifier")), null);
	}

	private static CloudStorageUrl getUrl(Map<String, Object> props, String qualifier) throws MalformedURLException {
		CloudStorageUrl base = props != null ? (CloudStorageUrl) props.get("cloud_url") : null;
		if (base == null) {
			if (qualifier == null) {
				throw new MalformedURLException("Cloud storage not set");
			}
			return new CloudStorageUrl(qualifier);
		}
		CloudStorageUrl url = new CloudStorageUrl(base.getFinalUrl());
		if (qualifier != null) {
			url.qualifiedUrl(qualifier);
		}
		return url;
	}
}
