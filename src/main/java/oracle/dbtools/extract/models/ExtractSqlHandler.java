package oracle.dbtools.extract.models;

import oracle.dbtools.raptor.format.IResultsFormatterWrapper;

/**
 * static delegate to provide access to handler data to pulling tables around.
 *  Default is a basic SQl handler that may be of greater or lesser use to existing implementations.
 */
final public class ExtractSqlHandler {

    private static IExtractSqlHandler handler =  new BasicExtractSqlHandler();

    public static void setHandler(IExtractSqlHandler my_handler) {
    	handler = my_handler;
    }
    
    private ExtractSqlHandler() {
    }

	public static String getInternalTableName(ExtractObject eo) {
        return handler.getInternalTableName(eo);
    }
    public static boolean isTableDirty(ExtractObject eo) {
        return handler.isTableDirty(eo);
    }
    public static IResultsFormatterWrapper getDataProvider(ExtractObject eo) throws Exception {
        return handler.getDataProvider(eo);
    }
    public static void dataPrepare(ExtractObject eo) {
        handler.dataPrepare(eo);
    }
}
