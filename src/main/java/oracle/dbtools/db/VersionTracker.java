package oracle.dbtools.db;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.util.Logger;

/**
 * The version of the database behind a connection, read once per connection.
 */
public final class VersionTracker {

	private static final Map<DefaultConnectionIdentifier, Version> s_versions = new HashMap<DefaultConnectionIdentifier, Version>();

	private VersionTracker() {
	}

	/**
	 * @return the database's major.minor version ("0.0" if it cannot be read)
	 */
	public static synchronized Version getDbVersion(DefaultConnectionIdentifier id) {
		Version version = s_versions.get(id);
		if (version == null) {
			String v = "0.0";
			try {
				DatabaseMetaData md = id.getConnection().getMetaData();
				v = md.getDatabaseMajorVersion() + "." + md.getDatabaseMinorVersion();
			} catch (SQLException | RuntimeException e) {
				Logger.warn(VersionTracker.class, e);
			}
			version = new Version(v);
			s_versions.put(id, version);
		}
		return version;
	}
}
