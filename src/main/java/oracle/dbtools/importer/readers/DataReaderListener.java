/*
 * Callback through which a reader hands events to registered observers.
 */
package oracle.dbtools.importer.readers;

public interface DataReaderListener
{
    void raiseEvent(DataReaderEvent event);
}
