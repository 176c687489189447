package oracle.dbtools.raptor.nls;

import java.lang.ref.WeakReference;
import java.sql.Connection;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The national language settings of a database session; one provider per connection.
 */
public abstract class NLSProvider {

	// the provider holds its connection: held weakly too, the entry goes when the connection does
	private static final Map<Connection, WeakReference<NLSProvider>> s_providers = new WeakHashMap<Connection, WeakReference<NLSProvider>>();

	protected final Connection _conn;

	protected NLSProvider(Connection conn) {
		_conn = conn;
	}

	public static NLSProvider getProvider(Connection conn) {
		// Every new provider is an OracleNLSProvider, whatever the connection's type. A provider
		// that was collected while its connection lives on is made again.
		WeakReference<NLSProvider> ref = s_providers.get(conn);
		NLSProvider provider = ref != null ? ref.get() : null;
		if (provider == null) {
			provider = new OracleNLSProvider(conn);
			s_providers.put(conn, new WeakReference<NLSProvider>(provider));
		}
		return provider;
	}

	/**
	 * @return the session's decimal separator
	 */
	public abstract char getDecimalSeparator();
}
