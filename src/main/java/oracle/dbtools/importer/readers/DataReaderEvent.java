/*
 * Mutable holder for one text message delivered to reader listeners.
 */
package oracle.dbtools.importer.readers;

public class DataReaderEvent
{
    private String m_message;

    public DataReaderEvent(String message)
    {
        setMessage(message);
    }

    public String getMessage()
    {
        return m_message;
    }

    public void setMessage(String message)
    {
        m_message = message;
    }
}
