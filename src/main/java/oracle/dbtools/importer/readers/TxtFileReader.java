/*
 * Same tab-delimited text reader as TxtReader, but registered under type "txt".
 */
package oracle.dbtools.importer.readers;

public class TxtFileReader extends TxtReader {
    public static final String EXT = "txt";

    public String getType() {
        return EXT;
    }
}
