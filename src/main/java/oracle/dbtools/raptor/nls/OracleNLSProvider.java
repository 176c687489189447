/*
 * Reads the session's decimal separator from Oracle's session NLS parameters over the connection
 * inherited from NLSProvider, querying only once and caching the character.
 */
package oracle.dbtools.raptor.nls;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.dbtools.util.Logger;

/**
 * NLS settings of an Oracle session, read from NLS_SESSION_PARAMETERS.
 */
public class OracleNLSProvider extends NLSProvider {

	private static final String NUMERIC_CHARACTERS = "select \"VALUE\" from nls_session_parameters where parameter = 'NLS_NUMERIC_CHARACTERS'";

	private Character _decimalSeparator;

	public OracleNLSProvider(Connection conn) {
		super(conn);
	}

	/**
	 * @return the first character of NLS_NUMERIC_CHARACTERS ('.' if it cannot be read)
	 */
	@Override
	public char getDecimalSeparator() {
		if (_decimalSeparator == null) {
			// '.' is cached before the query runs, so a failed query, no row or an empty value
			// leaves '.' in place and is never retried.
			_decimalSeparator = '.';
			try (Statement stmt = _conn.createStatement(); ResultSet rs = stmt.executeQuery(NUMERIC_CHARACTERS)) {
				if (rs.next() && rs.getString(1) != null && rs.getString(1).length() > 0) {
					// NLS_NUMERIC_CHARACTERS holds the decimal character followed by the group
					// character: ",." gives ','.
					_decimalSeparator = rs.getString(1).charAt(0);
				}
			} catch (SQLException e) {
				// A failure is only logged, and the caller still gets the default.
				Logger.warn(OracleNLSProvider.class, e.getMessage());
			}
		}
		return _decimalSeparator;
	}
}
