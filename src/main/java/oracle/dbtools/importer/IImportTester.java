/*
 * Declares what an import tester exposes: a test run keyed by a BigDecimal operation id, its log,
 * bad-file handling, cleanup and row-kind flags.
 */
package oracle.dbtools.importer;

import java.math.BigDecimal;

public interface IImportTester {
	public boolean test(BigDecimal operationId);
	public StringBuffer getLogFromTest();
	public void cleanUpTest();
	public String handleBadFileTest();
	public void cleanupBadFileTest();
	public boolean isLogRows();
	public boolean isBadRows();
	public boolean isDataRows();
	public BigDecimal getOperationId();
}
