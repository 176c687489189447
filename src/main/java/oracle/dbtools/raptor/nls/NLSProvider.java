package oracle.dbtools.raptor.nls;

import java.sql.Connection;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The national language settings of a database session; one provider per connection.
 */
public abstract class NLSProvider {

	private static final Map<Connection, NLSProvider> s_providers = new WeakHashMap<Connection, NLSProvider>();

	protected final Connection _conn;

	protected NLSProvider(Connection conn) {
		_conn = conn;
	}

	public static NLSProvider getProvider(Connection conn) {
		NLSProvider provider = s_providers.get(conn);
		if (provider == null) {
			provider = new OracleNLSProvider(conn);
			s_providers.put(conn, provider);
		}
		return provider;
	}

	/**
	 * @return the session's decimal separator
	 */
	public abstract char getDecimalSeparator();
}
