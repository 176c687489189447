package oracle.dbtools.importer.readers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import oracle.dbtools.data.model.LoadField;
import oracle.dbtools.data.model.LoadFile;
import oracle.dbtools.data.readservice.DataFormatException;
import oracle.dbtools.importer.ImportResources;
import oracle.dbtools.importer.core.ImportDataFormat;

/**
 * Base for file readers. Subclasses supply the preview rows and readline(). Format settings come
 * from dataFormat, and most getters fall back to "" or false while it is unset.
 */
public abstract class DataReader implements IDataReadable
{
	public static String NAME;
	public static String EXT;

	private String m_filename;
    private ArrayList<DataReaderListener> m_listeners = new ArrayList<DataReaderListener>();

    private String defColumn = ImportResources.getString("DEFAULT_COLUMN_PREFIX");
    protected String[] m_defaultColumnNames;
    protected String[] m_headerRowColumnNames;
    private String[] m_userDefaultColumnNames;
    private boolean m_isUserDefaultColumnNames = false;
    protected boolean m_refreshPreview = true;
    protected boolean m_showPreviewMessages = true;

    protected ImportDataFormat dataFormat;
    private int m_headerLocation = ImportDataFormat.HEADER_AFTER_SKIP;

	public abstract List<Object[]> getPreviewRows();

	public DataReader()
	{
		super();
	}

	@Override
	public void setDataFormat(ImportDataFormat importDataFormat) {
		this.dataFormat = importDataFormat;
	}

	@Override
	public void setFileName(String filename) throws DataReaderException
	{
		m_filename = filename;

		// The name is stored before openFile, so getFileName returns it even when opening throws.
		openFile(filename);
	}

	@Override
	public String getFileName()
	{
		return m_filename;
	}

    @Override
    public void fireListeners(DataReaderEvent event)
    {
        for (DataReaderListener listener : getListeners())
        {
            listener.raiseEvent(event);
        }
    }

    @Override
    public void fireSimpleEvent(String message)
    {
        DataReaderEvent event = new DataReaderEvent(message);
        fireListeners(event);
    }

    @Override
    public ArrayList<DataReaderListener> getListeners()
    {
        // Recreates the list if it was cleared to null, so addListener and fireListeners never see
        // null.
        if (m_listeners == null)
        {
            m_listeners = new ArrayList<DataReaderListener>();
        }

        return m_listeners;
    }

    @Override
    public void addListener(DataReaderListener listener)
    {
        getListeners().add(listener);
    }

    @Override
    public TableModel getTableModel()
    {
        DefaultTableModel model = new DefaultTableModel();
        List<Object[]> list = null;

        // dataFormat must be set and getPreviewRows must not return null. An empty preview gives a
        // model with no columns and no rows.
        list = getPreviewRows();

        Iterator<Object[]> it = list.iterator();

        if (it.hasNext())
        {
            // With a header, the first preview row is skipped and not shown. Column titles come
            // from getColumnNames, not from that row here.
            if (dataFormat.isHeader())
            {
                it.next();
            }

            Object[] colNames = getColumnNames();

            for (int i = 0; i < colNames.length; i++)
            {
                model.addColumn(colNames[i]);
            }
        }

        while (it.hasNext())
        {
            model.addRow(it.next());
        }

        return model;
    }

    @Override
    public void createFields(LoadFile file)
    {
        List<Object[]> list = null;

        // Existing fields are dropped first, so repeated calls replace rather than append. An
        // empty preview leaves the file with no fields.
        file.removeFields();

        list = getPreviewRows();

        Iterator<Object[]> it = list.iterator();

        if (it.hasNext())
        {
            if (dataFormat.isHeader())
            {
                it.next();
            }

            Object[] colNames = getColumnNames();

            for (int i = 0; i < colNames.length; i++)
            {
                LoadField field = new LoadField();

                // Assumes getColumnNames holds Strings. getWidth is indexed by the same column
                // position.
                field.setName((String)colNames[i]);
                field.setFormat("");
                field.setLength(getWidth(i));
                field.isLoad(true);
                field.isCompatible(false);
                field.isChecked(false);

                file.addField(field);
            }
        }
    }

    @Override
    public void refreshPreview(boolean reset) { m_refreshPreview = reset; }

    @Override
    public boolean refreshPreview() { return m_refreshPreview; }

    @Override
    public void showPreviewMessages(boolean show) { m_showPreviewMessages = show; }

    /**
     * This method allows the test import of the columns to not have definitive names have temporary names used in the
     * UI but used by the load service
     */
    @Override
    public void setDefaultColumnNames(String[] columnNames)
    {
        m_userDefaultColumnNames = columnNames;
        // The flag is never reset, so once names are supplied isUserDefaultColumnNames stays true.
        m_isUserDefaultColumnNames = true;
    }

    public boolean isUserDefaultColumnNames() { return m_isUserDefaultColumnNames; }

    public String[] getUserDefaultColumnNames() { return m_userDefaultColumnNames; }

    @Override
    public String[] getDefaultColumnNames()
    {
        ArrayList<String> names = new ArrayList<String>();

        // Names are numbered from 1. With prefix P and three columns this gives P1, P2, P3.
        // User-supplied names are ignored here, and m_defaultColumnNames is rebuilt on every call.
        for (int i = 0; i < getColumnCount(); i++)
        {
            names.add(getDefColumn() + (i+1));
        }

        m_defaultColumnNames = names.toArray(new String[names.size()]);

        return m_defaultColumnNames;
    }

    /**
     * The prefix is upper-cased on read, so a value given to setDefColumn is kept as is but
     * returned in upper case.
     */
    public String getDefColumn() { return defColumn.toUpperCase(); }

    public void setDefColumn(String defColumn) { this.defColumn = defColumn; }

	/**
	 * Read a line from the import
	 * @return null if no more lines, otherwise an array of values
	 * @throws DataFormatException 
	 */
	@Override
	public abstract Object[] readline() throws DataFormatException;

	/**
	 * used for error handling to include offending line in thrown exception
	 * @return the raw line read
	 * @throws DataFormatException
	 */
	@Override
	public String readCurrentLine() throws DataFormatException {
		// Readers that cannot report the raw line return an empty string.
		return ""; //$NON-NLS-1$
	}

	// constant defaults

    @Override
    public boolean isOracleLoaderReadable() { return true; }

    @Override
    public boolean isEncodingAllowed() { return true; }

    @Override
    public boolean isHeaderOptionSupported() { return true; }

	public boolean isHeader()
	{
		// Unlike getTableModel, this is safe to call before setDataFormat.
		return dataFormat != null?dataFormat.isHeader():false;
	}

	@Override
    public boolean isSkipSupported() { return true; }

    @Override
    public boolean isPreviewLimitSupported() { return true; }

    @Override
    public boolean isHeaderLocationSupported() { return true; }

	@Override
	public int getHeaderLocation() {
		return m_headerLocation;
	}

	public void setHeaderLocation(int headerLocation)
	{
		m_headerLocation = headerLocation;
	}

    /**
     * does the importer accept alternative line terminator definition?
     */
    @Override
    public boolean isLineTerminatorSupported() { return false; }

    /**
     * Return the line terminator (format). This is only relevant for when lineTerminatorSupported() is true
     * @return string (possibly declaring hex or escaped character e.g. \13)
     */
    public String getLineTerminator() {
    	return dataFormat != null?dataFormat.getRecordTerminator():""; //$NON-NLS-1$
    }

    /**
     * Config memory key to use to store/look up the line terminator
     */
    public String getLineTerminatorConfigKey() { return ""; } //$NON-NLS-1$

    @Override
    public boolean isDelimiterSupported() { return false; }

    @Override
    public boolean isDelimiterConfigurable() { return false; }

    @Override
    public String getDefaultDelimiter() { return ""; }

    public String getDelimiter(){
       	return dataFormat != null?dataFormat.getDelimiter():""; //$NON-NLS-1$
    }

    /**
     * Config memory key to use to store/look up the delimiter
     */
    public String getDelimiterConfigKey() { return ""; } //$NON-NLS-1$

    @Override
    public boolean isEnclosuresSupported() { return false; }

    public boolean isEnclosed() { 
    	return dataFormat != null?dataFormat.getEnclosures():false;
    }

    public String getEnclosureLeft() { 
    	return dataFormat != null?dataFormat.getEnclosureLeft():""; //$NON-NLS-1$
    }

    public String getEnclosureRight() { 
    	return dataFormat != null?dataFormat.getEnclosureRight():""; //$NON-NLS-1$
    }

    /**
     * Config memory key to use to store/look up the enclosures checkbox
     */
    public String getEnclosuresConfigKey() { return ""; }

    /**
     * Config memory key to use to store/look up the enclosure left symbol
     */
    public String getEnclosureLeftConfigKey() { return ""; } //$NON-NLS-1$

    /**
     * Config memory key to use to store/look up the enclosure right symbol
     */
    public String getEnclosureRightConfigKey() { return ""; } //$NON-NLS-1$

    /**
     * Config memory key to use to store/look up the enclosure right double char check
     */
    public String getEnclosureRightDoubleConfigKey() { return ""; } //$NON-NLS-1$

    public boolean isEnclosureRightDoubleConfigurable() { return true; }

}
