package oracle.dbtools.extract.models;

import oracle.dbtools.raptor.format.IResultsFormatterWrapper;

/**
 * interface to provide access to handler data to pulling tables around
 *  Host application decides implementation and return.
 */
public interface IExtractSqlHandler {
    public String getInternalTableName(ExtractObject eo);

    public boolean isTableDirty(ExtractObject eo);

    public IResultsFormatterWrapper getDataProvider(ExtractObject eo) throws Exception;

	public void dataPrepare(ExtractObject eo);
}
