// Stand-in for cloud object storage (OCI): the local object store every cloud stand-in reads and writes.
package oracle.dbtools.transfer.location;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * An object URL https://&lt;host&gt;/n/&lt;namespace&gt;/b/&lt;bucket&gt;/o/&lt;object&gt; (or the Swift form
 * https://&lt;host&gt;/v1/&lt;namespace&gt;/&lt;bucket&gt;/&lt;object&gt;) is the file &lt;dir&gt;/&lt;namespace&gt;/&lt;bucket&gt;/&lt;object&gt;,
 * &lt;dir&gt; being the system property objectstore.dir (default: objectstore under the working directory).
 * The host is never contacted.
 */
public final class LocalObjectStore {

	private LocalObjectStore() {
	}

	/** @return the folder holding the namespaces */
	public static Path root() {
		return Paths.get(System.getProperty("objectstore.dir", "objectstore")).toAbsolutePath();
	}

	/**
	 * @return {namespace, bucket, object} of an object storage URL, object "" for a bucket URL;
	 *         null when the URL names no bucket
	 */
	public static String[] parse(URL url) {
		if (!url.getProtocol().startsWith("http")) {
			return null;
		}
		String path;
		try {
			path = URLDecoder.decode(url.getPath().replace("+", "%2B"), "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return null;
		}
		String[] s = path.split("/", -1);
		if (s.length >= 5 && s[1].equals("n") && s[3].equals("b") && !s[2].isEmpty() && !s[4].isEmpty()) {
			if (s.length == 5 || s.length == 6 && s[5].isEmpty()) {
				return new String[] { s[2], s[4], "" };
			}
			int at = s[2].length() + s[4].length() + 9;
			return s[5].equals("o") ? new String[] { s[2], s[4], at < path.length() ? path.substring(at) : "" } : null;
		}
		if (s.length >= 4 && s[1].equals("v1") && !s[2].isEmpty() && !s[3].isEmpty()) {
			int at = s[1].length() + s[2].length() + s[3].length() + 4;
			return new String[] { s[2], s[3], at < path.length() ? path.substring(at) : "" };
		}
		return null;
	}

	/** @return the file of an object URL, or the folder of a bucket URL */
	public static Path toPath(String url) throws MalformedURLException {
		String[] p = parse(new URL(url));
		if (p == null) {
			throw new MalformedURLException("Not an object storage URL: " + url);
		}
		return root().resolve(p[0]).resolve(p[1]).resolve(p[2]);
	}
}
