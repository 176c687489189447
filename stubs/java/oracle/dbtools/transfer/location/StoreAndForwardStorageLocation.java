// Stand-in for cloud object storage (OCI): a bucket location whose objects are written locally, then forwarded to the store.
package oracle.dbtools.transfer.location;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import oracle.dbtools.http.CloudStorageUrl;

public abstract class StoreAndForwardStorageLocation implements Location {

	/** Told when a written object has been forwarded, or failed to be */
	public static class UserTaskListener {
		private boolean _done;
		private Throwable _throwable;

		public synchronized void waitForDone() throws InterruptedException {
			while (!_done) {
				wait();
			}
		}

		/** @return why the object was not stored, null when it was */
		public Throwable getThrowable() {
			return _throwable;
		}

		private synchronized void done(Throwable t) {
			_throwable = t;
			_done = true;
			notifyAll();
		}
	}

	private final Path _bucket;
	private final String _object;
	private boolean _connected;

	/** @param url the bucket, with an object name or prefix */
	protected StoreAndForwardStorageLocation(CloudStorageUrl url) {
		String[] p = LocalObjectStore.parse(url.getFinalUrl());
		_bucket = LocalObjectStore.root().resolve(p[0]).resolve(p[1]);
		_object = p[2];
	}

	public void connect() throws IOException {
		if (!Files.isDirectory(_bucket)) {
			throw new IOException("Bucket not found: " + _bucket);
		}
		_connected = true;
	}

	public void disconnect() {
		_connected = false;
	}

	public InputStream asInputStream(Path object, long offset, long length) throws IOException {
		checkConnected();
		InputStream in = Files.newInputStream(_bucket.resolve(object == null ? _object : object.toString()));
		in.skipNBytes(offset);
		if (length > 0) {
			try (InputStream all = in) {
				return new ByteArrayInputStream(all.readNBytes((int) length));
			}
		}
		return in;
	}

	/**
	 * @param object the object, relative to the bucket
	 * @return a stream to a local file, forwarded to the object when it is closed; the listener is then told
	 */
	public OutputStream asOutputStream(Path object, UserTaskListener listener) throws IOException {
		checkConnected();
		Path target = _bucket.resolve(object.toString());
		Files.createDirectories(target.getParent());
		Path tmp = Files.createTempFile(target.getParent(), ".", ".part");
		return new BufferedOutputStream(Files.newOutputStream(tmp)) {
			private boolean _closed;

			@Override
			public void close() throws IOException {
				if (_closed) {
					return;
				}
				_closed = true;
				try {
					super.close();
					Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING);
					listener.done(null);
				} catch (IOException | RuntimeException e) {
					Files.deleteIfExists(tmp);
					listener.done(e);
					throw e;
				}
			}
		};
	}

	/**
	 * @param kind "o": objects, the only kind the store has
	 * @param prefix not used: callers list all objects (null)
	 * @return a map for each object under the location's prefix: "name" (relative to the prefix)
	 */
	public List<Map<?, ?>> list(String kind, String prefix) throws IOException {
		checkConnected();
		List<Map<?, ?>> list = new ArrayList<Map<?, ?>>();
		Path base = _bucket.resolve(_object);
		if (!Files.isDirectory(base)) {
			return list;
		}
		try (Stream<Path> files = Files.walk(base)) {
			for (Path f : (Iterable<Path>) files::iterator) {
				String name = base.relativize(f).toString().replace(File.separatorChar, '/');
				if (Files.isRegularFile(f) && !f.getFileName().toString().startsWith(".")) {
					list.add(Map.of("name", name));
				}
			}
		}
		return list;
	}

	private void checkConnected() throws IOException {
		if (!_connected) {
			throw new IOException("Not connected to " + _bucket);
		}
	}
}
