// Stand-in for cloud object storage (OCI): a bucket of OCI object storage, here in the local object store.
package oracle.dbtools.transfer.location;

import oracle.dbtools.http.CloudStorageUrl;

public class OracleOciStorageLocation extends StoreAndForwardStorageLocation {

	/**
	 * @param url the bucket, with an object name or prefix
	 * @param ociProfileName the OCI profile holding the credentials; the local store needs none
	 */
	public OracleOciStorageLocation(CloudStorageUrl url, String ociProfileName) {
		super(url);
	}
}
