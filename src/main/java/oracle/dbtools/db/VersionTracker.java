package oracle.dbtools.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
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
	 * @return the database's version, e.g. 19.0.0.0.0 ("0.0" if it cannot be read)
	 */
	public static synchronized Version getDbVersion(DefaultConnectionIdentifier id) {
		Version version = s_versions.get(id);
		if (version == null) {
			String v = "0.0";
			// the dictionary's version: the driver's metadata may be another product's (the stand-in's H2)
			try (Statement st = id.getConnection().createStatement();
					ResultSet rs = st.executeQuery("SELECT VERSION FROM PRODUCT_COMPONENT_VERSION WHERE PRODUCT LIKE 'Oracle%'")) {
				v = rs.next() ? rs.getString(1) : v;
			} catch (SQLException e) {
				Logger.warn(VersionTracker.class, e);
			}
			version = new Version(v);
			s_versions.put(id, version);
		}
		return version;
	}
}
