package oracle.dbtools.common.utils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;

/**
 * Builds and parses the URLs that name database objects:
 * <code>sqldev.nav:&lt;connection&gt;/&lt;catalog&gt;/&lt;schema&gt;/&lt;TYPE&gt;[/&lt;name&gt;]</code>,
 * each part form-encoded (a folder of a schema's objects has no name).
 */
public final class DBURLUtil {

	/** Object URLs are names, not resources: they parse but do not open. */
	static final URLStreamHandler HANDLER = new URLStreamHandler() {
		@Override
		protected URLConnection openConnection(URL u) throws IOException {
			throw new IOException("cannot open " + u + ": it names a database object");
		}
	};

	private DBURLUtil() {
	}

	public static URL getURL(String protocol, String connName, String catalog, String schema, String type, String name) {
		String path = encode(connName) + "/" + encode(catalog) + "/" + encode(schema) + "/" + encode(type)
				+ (name != null && name.length() > 0 ? "/" + encode(name) : "");
		try {
			return new URL(protocol, null, -1, path, HANDLER);
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** @return the parts of url (all null for a null url) */
	public static BasicDBObject getParsedURL(URL url) {
		return new BasicDBObject(url);
	}

	private static String encode(String s) {
		return s == null ? "" : URLEncoder.encode(s, StandardCharsets.UTF_8);
	}
}
