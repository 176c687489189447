// Stand-in for cloud object storage (OCI): counts the bytes of a transfer.
package oracle.dbtools.transfer.utility;

public class SimpleByteProgressMonitor {

	private long _bytes;

	public SimpleByteProgressMonitor() {
	}

	public void worked(long bytes) {
		_bytes += bytes;
	}

	public long getBytes() {
		return _bytes;
	}
}
