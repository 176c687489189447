package oracle.dbtools.importer.writers;

import java.io.IOException;

public interface IGenerationOutputStream {

    /**
     * Force the service to "finish" - used when you know no more lines will be coming 
     * 
     * @throws Exception 
     */
    void finished() throws Exception;

    /**
     * Start an object to be handled 
     * @param tableName Table name 
     * @param tableType Type of table
     * @throws Exception 
     */
    void startObject(String tableName
                             , String tableType) throws Exception;

    /**
     * End the current object to be handled 
     */
    void endObject();

    /**
     * Called when about to send a line/segment of text to be processed
     * @param str Line/segment of text 
     */
    void println(String str) throws IOException;

    /**
     * Called before a set of input ddl/dml can be sent, 
     *   note that you may have to endPreamble before subsequent ddl/dml is sent
     * @param str 
     */
    void startPreamble(String str) throws Exception;

    /**
     * Called when the ddl/dml preamble may be terminated.
     */
    void endPreamble();


}
