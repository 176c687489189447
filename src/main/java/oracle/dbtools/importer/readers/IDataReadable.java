/*
 * Contract for import readers: identity strings, file and page selection, column metadata, row
 * iteration, preview support and listener notification. It extends the import format options, so
 * every reader also reports header, skip and preview-limit support.
 */
package oracle.dbtools.importer.readers;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableModel;

import oracle.dbtools.data.model.LoadFile;
import oracle.dbtools.data.readservice.DataFormatException;
import oracle.dbtools.importer.core.ImportDataFormat;

public interface IDataReadable extends IImportFormatOptions {

	public abstract String getName();

	/**
	 * getType() describes the reader, while getType(int) below describes one column.
	 */
	public abstract String getType();
	
	public String getFormat();

	public void setDataFormat(ImportDataFormat importDataFormat);

	public abstract int getColumnCount();

	public abstract String[] getColumnNames();

   	public abstract String[] getDefaultColumnNames();

    public abstract void setDefaultColumnNames(String[] columnNames);

	/**
	 * Failures here surface as DataReaderException, whereas row reads throw DataFormatException.
	 */
	public abstract void start() throws DataReaderException;

	public abstract boolean hasMoreRows();

	/**
	 * Read a line from the import
	 * @return null if no more lines, otherwise an array of values
	 * @throws DataFormatException 
	 */
	public abstract Object[] readline() throws DataFormatException;

	/**
	 * used for error handling to include offending line in thrown exception
	 * @return the raw line read
	 * @throws DataFormatException
	 */
	public abstract String readCurrentLine() throws DataFormatException;

	public abstract String getType(int index);

	public abstract int getWidth(int index);

	public abstract void setFileName(String filename)
			throws DataReaderException;

	public abstract void openFile(String filename) throws DataReaderException;

	public abstract void closeFile();

	public abstract String getFileName();

	/**
	 * The page count bounds the index passed to setPage, and getPageNames supplies matching
	 * labels.
	 */
	public abstract int getNosPages();

	public abstract String[] getPageNames();

	public abstract void setPage(int page) throws DataReaderException;

    public abstract String getPageLabel();

	/**
	 * One overload takes a reset flag and returns nothing; the other returns a boolean.
	 */
	public abstract void refreshPreview(boolean reset);

    public abstract boolean refreshPreview();

    public abstract void showPreviewMessages(boolean show);

	public abstract List<Object[]> getPreviewRows();

    public abstract TableModel getTableModel();

    public abstract void createFields(LoadFile file);

    public abstract boolean isOracleLoaderReadable();

    public abstract boolean isEncodingAllowed();

	/**
	 * The listener methods register observers, expose the registered list and deliver events, with
	 * fireSimpleEvent taking just a message string.
	 */
	public abstract void addListener(DataReaderListener listener);

	public abstract ArrayList<DataReaderListener> getListeners();

	public abstract void fireSimpleEvent(String message);

	public abstract void fireListeners(DataReaderEvent event);
}
