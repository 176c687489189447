// Stand-in for cloud object storage (OCI): the progress monitor handed to a transfer; the local store reports no progress.
package oracle.dbtools.transfer.utility;

public class SimpleByteProgressMonitor {
}
