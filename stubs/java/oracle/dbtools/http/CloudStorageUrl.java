// Stand-in for cloud object storage (OCI): an object storage URL, checked against the local object store.
package oracle.dbtools.http;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import oracle.dbtools.transfer.location.LocalObjectStore;

/**
 * An OCI object storage URL: https://&lt;host&gt;/n/&lt;namespace&gt;/b/&lt;bucket&gt;[/o/[&lt;object or prefix&gt;]].
 */
public class CloudStorageUrl {

	private URL _url;

	public CloudStorageUrl(String url) throws MalformedURLException {
		this(new URL(url));
	}

	public CloudStorageUrl(URL url) throws MalformedURLException {
		if (LocalObjectStore.parse(url) == null) {
			throw new MalformedURLException("Not an object storage URL: " + url);
		}
		_url = url;
	}

	public URL getFinalUrl() {
		return _url;
	}

	/** Append an object name, or a prefix, to the bucket URL and its prefix */
	public void qualifiedUrl(String qualifier) throws MalformedURLException {
		String url = _url.toString();
		if (getObject().isEmpty() && !url.replaceFirst("/+$", "").endsWith("/o")) {
			url = url.replaceFirst("/+$", "") + "/o";
		}
		_url = new URL(url + (url.endsWith("/") ? "" : "/") + qualifier);
	}

	/** @return the name of an object written under this URL's prefix */
	public String getQualifierForFileName(String fileName) {
		String object = getObject();
		return object.isEmpty() ? fileName : object + (object.endsWith("/") ? "" : "/") + fileName;
	}

	/** Check that the URL names an object of the store */
	public void validateUrlAsObject() throws Exception {
		String object = getObject();
		if (object.isEmpty() || object.endsWith("/")) {
			throw new Exception("No object name in " + _url);
		}
		if (!Files.isRegularFile(LocalObjectStore.toPath(_url.toString()))) {
			throw new Exception("Object not found: " + _url);
		}
	}

	/** Check that the URL's bucket exists */
	public void validateUrlAsBucket() throws Exception {
		String[] p = LocalObjectStore.parse(_url);
		Path bucket = LocalObjectStore.root().resolve(p[0]).resolve(p[1]);
		if (!Files.isDirectory(bucket)) {
			throw new Exception("Bucket not found: " + _url);
		}
	}

	private String getObject() {
		return LocalObjectStore.parse(_url)[2];
	}
}
