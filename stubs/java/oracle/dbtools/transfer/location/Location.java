// Stand-in for cloud object storage (OCI): a place objects are read from.
package oracle.dbtools.transfer.location;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

public interface Location {

	void connect() throws IOException;

	/**
	 * @param object the object, relative to the bucket; null for the location's own object
	 * @param offset the first byte read
	 * @param length the number of bytes read, 0 for all
	 */
	InputStream asInputStream(Path object, long offset, long length) throws IOException;

	void disconnect();
}
