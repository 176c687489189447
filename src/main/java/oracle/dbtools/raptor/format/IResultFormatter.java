package oracle.dbtools.raptor.format;

/**
 * A data formatter as the data formats see it: its identity and what it can write.
 */
public interface IResultFormatter {

    String getType();

    String getExt();

    boolean isTextEditorReadable();

    boolean isStandardEncodings();

    String[] getEncodings();

    boolean allowsLobs();
}
