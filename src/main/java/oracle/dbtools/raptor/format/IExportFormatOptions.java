package oracle.dbtools.raptor.format;

/**
 * The options an export data format offers beyond the common ones.
 */
public interface IExportFormatOptions extends IFormatOptions {

    boolean isSeparateDataFileSupported();

    String getSeparateDataFileConfigKey();

    boolean isCommitSupported();

    String getCommitConfigKey();

    String getCommitRowsConfigKey();

    boolean isDataNameSupported();

    String getDataNameConfigKey();

    boolean isQuerySupported();

    String getQueryConfigKey();

    String getQueryNameConfigKey();

    boolean isTableNameSupported();
}
