// Stand-in for cloud object storage (OCI): the local object store every cloud stand-in reads and writes.
package oracle.dbtools.transfer.location;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An object URL https://&lt;host&gt;/n/&lt;namespace&gt;/b/&lt;bucket&gt;/o/&lt;object&gt; is the file
 * &lt;dir&gt;/&lt;namespace&gt;/&lt;bucket&gt;/&lt;object&gt;, &lt;dir&gt; being the system property objectstore.dir
 * (default: objectstore under the working directory). The host is never contacted.
 */
public final class LocalObjectStore {

	/** /n/&lt;namespace&gt;/b/&lt;bucket&gt;, then nothing, "/", "/o", "/o/" or "/o/&lt;object or prefix&gt;" */
	private static final Pattern PATH = Pattern.compile("/n/([^/]+)/b/([^/]+)(?:/|/o/?|/o/(.+))?");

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
		Matcher m = PATH.matcher(URLDecoder.decode(url.getPath().replace("+", "%2B"), StandardCharsets.UTF_8));
		if (!url.getProtocol().startsWith("http") || !m.matches()) {
			return null;
		}
		return new String[] { m.group(1), m.group(2), m.group(3) == null ? "" : m.group(3) };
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
