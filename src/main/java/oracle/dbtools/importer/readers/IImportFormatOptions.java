/*
 * Adds import-only options to the shared format options: a header location value and flags
 * reporting support for header location, skipping and preview limits.
 */
package oracle.dbtools.importer.readers;

import oracle.dbtools.raptor.format.IFormatOptions;

public interface IImportFormatOptions extends IFormatOptions {

    public boolean isHeaderLocationSupported();

    public int getHeaderLocation();

    public void setHeaderLocation(int headerLocation);

    public boolean isSkipSupported();

    public boolean isPreviewLimitSupported();

}
