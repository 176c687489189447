// Stand-in for cloud object storage (OCI): a storage account reached through the Swift API, here the local object store.
package oracle.dbtools.transfer.location;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.transfer.utility.SimpleByteProgressMonitor;

public class OracleSwiftObjectStorage {

	/** A native-form object path cut after the namespace: b/&lt;bucket&gt;/o/&lt;object&gt; */
	private static final Pattern NATIVE = Pattern.compile("b/([^/]+)/o/(.+)");

	private final Path _namespace;
	private boolean _connected;

	private OracleSwiftObjectStorage(Path namespace) {
		_namespace = namespace;
	}

	/**
	 * Test whether this tool can write to the bucket
	 * @param flag not used by the local store
	 */
	public static LocationTestInfo testBucketUrl(String bucketUrl, boolean flag) {
		try {
			String[] p = LocalObjectStore.parse(new URL(bucketUrl));
			Path bucket = p == null ? null : LocalObjectStore.root().resolve(p[0]).resolve(p[1]);
			if (bucket != null && Files.isDirectory(bucket) && Files.isWritable(bucket)) {
				return new LocationTestInfo(LocationTestInfo.Result.PASS, "Bucket " + bucketUrl + " is writable.");
			}
			return new LocationTestInfo(LocationTestInfo.Result.FAIL, "Bucket " + bucketUrl + " not found or not writable.");
		} catch (IOException e) {
			return new LocationTestInfo(LocationTestInfo.Result.FAIL, e.getLocalizedMessage());
		}
	}

	/** @return the storage account holding the object, null when there is none */
	public static OracleSwiftObjectStorage find(String objectUrl) {
		try {
			String[] p = LocalObjectStore.parse(new URL(objectUrl));
			Path ns = p == null ? null : LocalObjectStore.root().resolve(p[0]);
			return ns != null && Files.isDirectory(ns) ? new OracleSwiftObjectStorage(ns) : null;
		} catch (IOException e) {
			return null;
		}
	}

	public void connect() throws IOException {
		if (!Files.isDirectory(_namespace)) {
			throw new IOException("Namespace not found: " + _namespace);
		}
		_connected = true;
	}

	/**
	 * Store the stream as an object
	 * @param target b/&lt;bucket&gt;/o/&lt;object&gt;
	 * @param monitor not used: the local store reports no progress
	 */
	public void copy(InputStream in, String target, SimpleByteProgressMonitor monitor, CopyOption... options) throws IOException {
		Path file = toPath(target);
		Files.createDirectories(file.getParent());
		Files.copy(in, file, options);
	}

	/** @param target b/&lt;bucket&gt;/o/&lt;object&gt; */
	public void delete(String target) throws IOException {
		Files.deleteIfExists(toPath(target));
	}

	public void disconnect() {
		_connected = false;
	}

	private Path toPath(String target) throws IOException {
		if (!_connected) {
			throw new IOException("Not connected to " + _namespace);
		}
		Matcher m = NATIVE.matcher(target);
		if (!m.matches()) {
			throw new IOException("No bucket in " + target);
		}
		Path bucket = _namespace.resolve(m.group(1));
		if (!Files.isDirectory(bucket)) {
			throw new IOException("Bucket not found: " + bucket);
		}
		return bucket.resolve(m.group(2));
	}
}
