package oracle.dbtools.importer.readers;

public class TxtReader2 extends TxtReader {
    public static final String EXT = "txt";

    public String getType() {
        return EXT;
    }
}
