/*
 * Reads delimited text files for import, in two separate ways that share only the dataFormat
 * settings and splitRow. The full import goes through start or openFile, then hasMoreRows to fetch
 * each record into m_currentRow, then readline to split that record into columns. The preview path
 * reads the file into byte chunks held in m_previewBuffers and decodes them with the configured
 * encoding. It then cuts records with readPreviewLine, which detects whether the file really uses
 * CR, LF or CRLF, and writes that terminator back into dataFormat. Column names, count, widths and
 * guessed types all come from the preview rows and stay cached until refreshPreview clears them.
 */
package oracle.dbtools.importer.readers;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import oracle.dbtools.data.readservice.DataFormatException;
import oracle.dbtools.datatools.BaseDataFormat;
import oracle.dbtools.datatools.DataToolsResources;
import oracle.dbtools.importer.ImportResources;
import oracle.dbtools.importer.core.DataType;
import oracle.dbtools.importer.core.ImportDataFormatConfig;
import oracle.dbtools.raptor.utils.MessageHandler;
import oracle.dbtools.util.Logger;

public class DelimitedReader extends DataReader {

    public final static String NAME = "Delimited";
    public final static String FORMAT;
    public final static String EXT = "dsv";

    /**
     * Default preview size in bytes when no preview character limit is set. It is also the largest
     * chunk read from the file at once during preview.
     */
    public static final int BUFFER_SIZE = 1024;
    public static final int BUFFER_KSIZE = 1;

    /**
     * Configuration keys reported by the get...ConfigKey overrides at the end of the class.
     */
    public static final String KEY_HEADER = "IMPORT_DLM_HEADER";
    public static final String KEY_DELIMITER = "IMPORT_DLM_DELIMITER";
    public static final String KEY_REC_TERM = "IMPORT_DLM_REC_TERM";
    public static final String KEY_ENCL_LEFT = "IMPORT_DLM_ENCL_LEFT";
    public static final String KEY_ENCL_RIGHT = "IMPORT_DLM_ENCL_RIGHT";
    public static final String KEY_ENCL_RIGHT_DOUBLE = "IMPORT_DLM_ENCL_RIGHT_DOUBLE";

    /**
     * Sequential reader for the full import. start and openFile replace it, and closeCsvFile sets
     * it to null. It is null when openDataFile could not open the file.
     */
    private BufferedReader m_csvFileReader;
    /**
     * Reader over the preview chunk being read now. readPreviewChars swaps it for the next chunk's
     * reader when the current one runs out.
     */
    private BufferedReader m_previewReader;
    /**
     * Left open between chunks so later chunks are read only when the preview needs them.
     * readPreviewFile closes it once a read returns nothing.
     */
    private FileInputStream m_previewFileInputStream;
    private InputStreamReader m_previewStreamReader;
    private boolean m_previewFileEOF;
    /**
     * Bytes still allowed to be read for preview. It starts at m_previewMaxLength and drops by
     * each chunk's read count.
     */
    private int m_previewToReadCount;
    /**
     * File length clamped to Integer.MAX_VALUE. It is used as the whole-file preview size and in
     * the too-large prompt.
     */
    private int m_previewFileSize;
    private int m_previewMaxLength;
    /**
     * One-character look-ahead filled when a CR is seen, to test for a following LF. A count of -1
     * means nothing is pending.
     */
    private char[] m_previewReadAheadBuffer;
    private int m_previewReadAheadNumRead = -1;
    private int m_bufferSize;
    /**
     * Set once readPreviewLine has matched a terminator. Until then readPreviewChars may ask
     * whether to keep reading.
     */
    private boolean m_terminatorFound;
    /**
     * Terminator used to cut preview records. It starts as the configured value and may be
     * replaced by the CR, LF or CRLF actually found.
     */
    private String m_terminatorValue;
    private String m_encoding;
    /**
     * Cached preview rows. They are kept only when the preview row limit is in use.
     */
    private List<Object[]> m_previewRows = null;
    /**
     * Raw byte chunks read so far. They are kept after the file stream closes, so restartPreview
     * and later preview passes reuse them without rereading the file.
     */
    private List<byte[]> m_previewBuffers;
    /**
     * Record terminators for which the long-preview prompt has already been shown, so the prompt
     * appears once per terminator.
     */
    private List<String> m_recTermList = new ArrayList<String>();
    /**
     * Index into m_previewBuffers of the chunk now being decoded. It is -1 before the first chunk
     * is read.
     */
    private int m_currentPreviewBuffer;
    /**
     * Set when the user declines to keep reading. readPreviewChars then returns end of input
     * instead of moving to the next chunk.
     */
    private boolean m_previewTruncate = false;
    private Integer[] m_columnWidths = null;
    /**
     * Running maximum text length per column, filled by setColumnWidths during a refresh pass.
     */
    private ArrayList<Integer> m_columnWidthsList = new ArrayList<Integer>();
    /**
     * -1 means the column count has not been computed yet.
     */
    private int m_columnCount = -1;
    /**
     * Last record fetched by hasMoreRows. readline and readCurrentLine both work on it.
     */
    private String m_currentRow = null;
    /**
     * First preview row, header or data. getColumnNames builds header names from it.
     */
    private String[] m_firstRow = null;
    /**
     * True until the first terminator is matched. While it is true, readPreviewLine treats any CR
     * or LF as a terminator and records which one was seen.
     */
    private boolean m_isCheckTerminator = true;
    /**
     * Whether the configured terminator is one of the standard line endings. This decides whether
     * the detected terminator is written back and whether the user is told.
     */
    private boolean m_isStandardTerm;
    /**
     * First split error met during a preview pass. Only this one is reported, and later errors are
     * ignored.
     */
    private DataFormatException m_dataFormatException = null;
    private String m_saveTerminator;
    private int m_dataFormatExceptionRow;

    //init config default values
    static {
        // Loads the import configuration defaults once, when the class is first used, before
        // FORMAT is assigned.
        ImportDataFormatConfig.DefaultInitializer.init();
        FORMAT = BaseDataFormat.DELIMITED;
    }

    public DelimitedReader(){
    }

    @Override
    public String getName(){
        return NAME;
    }

    @Override
    public String getType(){
        return EXT;
    }

    @Override
    public String getFormat(){
    	return FORMAT;
    }

    /**
     * Without a header, returns the user's default names if set, otherwise generated defaults.
     * With a header, the first preview row supplies the names. A repeated name gets its occurrence
     * count appended, so a header of ID,NAME,ID gives ID, NAME, ID2, and a null cell at index 2
     * becomes getDefColumn() plus 3.
     */
    @Override
    public String[] getColumnNames(){
        if(!dataFormat.isHeader()){
            if(isUserDefaultColumnNames())
                return getUserDefaultColumnNames();
            else
                return getDefaultColumnNames();
        } else {
            HashMap<Object, Integer> map = new HashMap<Object, Integer>();
            List<String> names = new ArrayList<String>();

            // getPreviewRows sets m_firstRow as a side effect. If the file has no rows,
            // m_headerRowColumnNames is returned as it was.
            if(m_firstRow==null) getPreviewRows();
            if(m_firstRow!=null && m_firstRow.length>0){
                for (int i=0; i < m_firstRow.length; i++){
                    if(m_firstRow[i]!=null) {
                        if(map.containsKey(m_firstRow[i])){
                            map.put(m_firstRow[i], map.get(m_firstRow[i])+1);
                            names.add(m_firstRow[i].toString()+map.get(m_firstRow[i]));
                        } else{
                            map.put(m_firstRow[i], 1);
                            names.add(m_firstRow[i]);
                        }
                    } else {
                        names.add(getDefColumn() + (i+1));
                    }
                }
                m_headerRowColumnNames = names.toArray(new String[names.size()]);
            }
            return m_headerRowColumnNames;
        }
    }

    /**
     * Splits one record into columns with a character-by-character state machine, using the
     * delimiter and enclosures from dataFormat. Example with comma, double quotes and doubling on:
     * a,"b""c",d gives a, b"c and d. An empty line gives one empty column, and a line ending in a
     * delimiter such as a, gives a and an empty column. On a format error it throws
     * DataFormatException carrying a 1-based offset, the line and the columns split so far.
     */
    private String[] splitRow(String line) throws DataFormatException{

        List<String> columns = new ArrayList<String>();
        String delimValue = dataFormat.getDelimiterValue();
        int delimValueLength = delimValue.length();
		int errorOffset = -1;

        // An empty delimiter means the whole line is one column.
        if (delimValueLength!=0){

            final int READ     = 0;
            final int ENCLOSED = 1;
            final int IGNORE_WHITESPACE = 2;
            final int ESCAPED  = 3;
            final int ENCLOSED_FIRST  = 4;
            final int ERROR = 5;

            int col = 0;
            int state = READ;

            StringBuilder token = new StringBuilder();

            // A whitespace delimiter is matched as tab here, and isThisDelimiter also accepts a
            // single space, so tabs and spaces both split fields.
            if(BaseDataFormat.isDelimiterWhiteSpace(dataFormat.getDelimiterValue())){
                delimValue = "\t"; //set to tab
                delimValueLength = 1;
            }

            String eLeftValue  = dataFormat.getEnclosureLeftValue();
            String eRightValue = dataFormat.getEnclosureRightValue();
            boolean isEnclosed = dataFormat.getEnclosures();

            if(state == IGNORE_WHITESPACE) state = READ;

            for(int lineIndex = 0; lineIndex < line.length(); ){
                char c = line.charAt(lineIndex);

                switch(state) {

                    case READ:
                    {
                        // In READ an enclosure is recognised anywhere in the token, not only at
                        // its start. The enclosure characters themselves are never added to the
                        // token.
                        if(isEnclosed && line.startsWith(eLeftValue, lineIndex)){
                            lineIndex = lineIndex + eLeftValue.length();
                            state = ENCLOSED;
                            continue;
                        }
                        if(isThisDelimiter(line, lineIndex, delimValue)){
                            columns.add(token.toString());
                            col++;
                            token = new StringBuilder();
                            lineIndex = lineIndex + delimValueLength;
                            if(BaseDataFormat.isDelimiterWhiteSpace(dataFormat.getDelimiterValue())){
                                // A whitespace delimiter switches to IGNORE_WHITESPACE, so a run
                                // of spaces or tabs counts as one separator instead of producing
                                // empty columns.
                                state = IGNORE_WHITESPACE;
                            }
                            continue;
                        }
                        token.append(c);
                        lineIndex = lineIndex + 1;
                        break;
                    }
                    case ENCLOSED:
                    {
                        if(isEnclosed && line.startsWith(eRightValue, lineIndex)){
                            lineIndex = lineIndex + eRightValue.length();
                            // With doubling on, the right enclosure goes to ESCAPED, where only a
                            // delimiter or a second right enclosure is valid. With doubling off it
                            // goes to ENCLOSED_FIRST, where other text is kept literally.
                            state = dataFormat.isEnclosureRightDouble() ? ESCAPED : ENCLOSED_FIRST;
                            continue;
                        }
                        token.append(c);
                        lineIndex = lineIndex + 1;
                        break;
                    }
                    // After a right enclosure with doubling on, a delimiter ends the field and
                    // another right enclosure is taken as a literal one. Anything else, as in
                    // "ab"x, records the offset of x and moves to ERROR.
                    case ESCAPED:
                    {
                        if(isThisDelimiter(line, lineIndex, delimValue)){
                            columns.add(token.toString());
                            col++;
                            token = new StringBuilder();
                            lineIndex = lineIndex + delimValueLength;
                            if(BaseDataFormat.isDelimiterWhiteSpace(dataFormat.getDelimiterValue())){
                                state = IGNORE_WHITESPACE;
                            } else {
                                state = READ;
                            }
                            continue;
                        }
                        if(line.startsWith(eRightValue, lineIndex)){ //escaped brace
                            // Appends the current character, which is the first character of the
                            // right enclosure. It advances one position before going back to
                            // ENCLOSED.
                            token.append(c);
                            lineIndex = lineIndex + 1;
                            state = ENCLOSED;
                            continue;
                        }
                        if(errorOffset == -1) errorOffset = lineIndex;
                        // Keeps the closing enclosure and the unexpected character in the token,
                        // so the reported partial column still shows what was read.
                        token.append(eRightValue+c);
                        lineIndex = lineIndex + 1;
                        state = ERROR;
                        break;
                    }
                    // After a right enclosure with doubling off, a delimiter ends the field. Any
                    // other text is kept together with the enclosure, and reading continues as
                    // enclosed, so "ab"x keeps ab"x without an error.
                    case ENCLOSED_FIRST:
                    {
                        if(isThisDelimiter(line, lineIndex, delimValue)){
                            columns.add(token.toString());
                            col++;
                            token = new StringBuilder();
                            lineIndex = lineIndex + delimValueLength;
                            if(BaseDataFormat.isDelimiterWhiteSpace(dataFormat.getDelimiterValue())){
                                state = IGNORE_WHITESPACE;
                            } else {
                                state = READ;
                            }
                            continue;
                        }
                        if(line.startsWith(eRightValue, lineIndex)){ //escaped brace
                            token.append(eRightValue);
                            lineIndex = lineIndex + 1;
                            continue;
                        }
                        token.append(eRightValue+c);
                        lineIndex = lineIndex + 1;
                        state = ENCLOSED;
                        break;
                    }
                    // Once an error is seen, the rest of the line goes into the current token, and
                    // no more columns are split.
                    case ERROR:
                    {
                        token.append(c);
                        lineIndex = lineIndex + 1;
                        break;
                    }
                    // Skips further delimiters after a whitespace delimiter. The first other
                    // character starts a new field, either enclosed or plain.
                    case IGNORE_WHITESPACE:
                    {
                        if(!isThisDelimiter(line, lineIndex, delimValue)){
                            if(isEnclosed && line.startsWith(eLeftValue, lineIndex)){
                                state = ENCLOSED;
                                token = new StringBuilder();
                                lineIndex = lineIndex + eLeftValue.length();
                                continue;
                            }
                            state = READ;
                            lineIndex = lineIndex + 1;
                            token.append(c);
                            continue;
                        }
                        lineIndex = lineIndex + delimValueLength;
                        break;
                    }
                    default:
                    lineIndex = lineIndex + 1;
                }
            }

            // Adds the last field. Because every delimiter is followed by this final add, n
            // delimiters give n+1 columns when no error occurs.
            if(state == READ){
                columns.add(token.toString());
                col = 0;
                token = new StringBuilder();
            } else if (state == ENCLOSED){
                columns.add(eLeftValue+token.toString());
                if(errorOffset == -1) errorOffset = line.length()-1;
            } else if(state != READ) {
                columns.add(token.toString());
            }
        } else {
            columns.add(line);
        }

        // The offset is made 1-based for the message and the exception, so an error at index 4 is
        // reported as 5.
        if(errorOffset != -1){
            String msg = ImportResources.format("DATA_FORMAT_EXCEPTION", errorOffset+1);
            throw new DataFormatException(msg, errorOffset+1, line, columns.toArray(new String[columns.size()]));
        }

        return columns.toArray(new String[columns.size()]);
    }

    /**
     * Tests whether a delimiter starts at lineIndex. For a whitespace delimiter, a single space
     * also counts, on top of the passed value (tab after splitRow's substitution).
     */
    private boolean isThisDelimiter(String record, int lineIndex, String delimValue){
        if(BaseDataFormat.isDelimiterWhiteSpace(dataFormat.getDelimiterValue())){
            if(record.startsWith(delimValue, lineIndex) || record.startsWith(" ", lineIndex)){
                return true;
            }
        } else {
            if(record.startsWith(delimValue, lineIndex)){
                return true;
            }
        }
        return false;
    }

    /**
     * Fetches the next record into m_currentRow for readline. An IOException is logged and treated
     * as the end of the file. start or openFile must have opened the reader first.
     */
    @Override
    public boolean hasMoreRows() {
        try {
            m_currentRow = readLine(m_csvFileReader);
            if( m_currentRow == null) return false;
        } catch (IOException ioe) {
            Logger.warn(getClass(),ioe);
            m_currentRow = null;
            return false;	// Finished Reading
        }

        return true;
    }

    /**
     * Returns the record fetched by the last hasMoreRows call, unsplit. It is null after opening
     * and after the end of the file.
     */
    @Override
    public String readCurrentLine() throws DataFormatException{
        return m_currentRow;
    }

    @Override
    public void openFile(String filename) throws DataReaderException{
        // Closes any earlier reader first, so reopening does not leave a stream open. Every
        // failure is logged and rethrown as DataReaderException with the original message.
        try {
        	if(m_csvFileReader!=null) m_csvFileReader.close();
            m_csvFileReader = openDataFile(filename);
        } catch (Throwable e){
            Logger.warn(getClass(),e);
            throw new DataReaderException(e.getMessage());
        }
        m_currentRow = null;
    }

    @Override
    public void closeFile(){
    	closeCsvFile();
        closePreviewFile();
    }

    /**
     * Closes only the import reader and resets the current record. The preview buffers and streams
     * are left untouched.
     */
    public void closeCsvFile(){
        try
        {
        	if(m_csvFileReader!=null) m_csvFileReader.close();
        }
        catch (IOException ioe) {
            Logger.warn(getClass(),ioe);
        }

        m_currentRow = null;
        m_csvFileReader = null;
    }

    /**
     * Reopens the import reader at the start of the file named by getFileName, so a new import
     * pass begins at the first record.
     */
    @Override
    public void start() throws DataReaderException{
        try {
        	if(m_csvFileReader!=null) m_csvFileReader.close();
            m_csvFileReader = openDataFile(getFileName());
        } catch (Throwable e){
            m_currentRow = null;
            Logger.warn(getClass(),e);
            throw new DataReaderException(e.getMessage());
        }
        m_currentRow = null;
    }

    /**
     * Opens the file with the configured encoding, buffered. A missing file fires an event and
     * returns null. An unknown encoding closes the stream and throws IllegalArgumentException. Any
     * other failure closes the stream and returns null.
     */
    public BufferedReader openDataFile(String filename){
        BufferedReader    tmpReader = null;
        FileInputStream   fis = null;
        InputStreamReader isr = null;
        m_currentRow = null;
        try {
            fis = new FileInputStream(filename);
            isr = new InputStreamReader(fis,dataFormat.getEncoding());
            tmpReader = new BufferedReader(isr);

        } catch (FileNotFoundException e) {
            fireSimpleEvent(ImportResources.getString("CSVREADER_FILE_NOT_FOUND"));
        } catch (Exception e) {
            try {
                if(fis!=null) fis.close();
            } catch (IOException ioe) {
                Logger.warn(getClass(),ioe);
            }
            if(e instanceof UnsupportedEncodingException)
                throw new IllegalArgumentException(ImportResources.format("ENCODING_ERROR", dataFormat.getEncoding()), e);
        }
        return tmpReader;
    }

    /**
     * Does nothing, because splitRow reads the delimiter from dataFormat on every call.
     */
    public void setDelimiter(String delimiter){
    }

    /**
     * Raises the column count to the longest row seen and keeps the longest text per column index.
     * Rows ab,c then a,def,g give widths 2,3,1 and a count of 3. A cell that throws, such as a
     * null one, leaves the widths as they were for that cell.
     */
    private void setColumnWidths(String[] row){
        if(row.length > m_columnCount) m_columnCount = row.length;

        for(int j=0; j<row.length; j++){
            int size;
            try
            {
                size = row[j].length();
                if(j+1 > m_columnWidthsList.size()){
                    m_columnWidthsList.add(new Integer(size));
                } else {
                    if(size > m_columnWidthsList.get(j).intValue()){
                        m_columnWidthsList.set(j, new Integer(size));
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
    }

    @Override
    public void refreshPreview(boolean refresh){
        // Clears the derived caches but not m_previewBuffers, so the next getter recomputes from
        // the bytes already read.
        super.refreshPreview(refresh);
        m_columnCount   = -1;
        m_columnWidths  = null;
        m_previewRows   = null;
    }

    @Override
    public int getColumnCount(){
        // The count is only filled during a refresh pass (see setColumnWidths in getPreviewRows).
        // If it is still unknown after that, 0 is returned.
        if(m_columnCount<0 || m_refreshPreview) {
            getPreviewRows();
            if(m_columnCount<0) return 0;
        }

        return m_columnCount;
    }

    /**
     * Guesses the column type by classifying every preview cell at that position and taking the
     * most frequent class. Rows too short to have the column are skipped.
     */
    @Override
    public String getType(int columnPosition){
        ArrayList<DataType> list = new ArrayList<DataType>();
        List<Object[]> rows = getPreviewRows();
        Iterator it = rows.iterator();
        while (it.hasNext())
        {
           Object[] row = (Object[])it.next();
           if (columnPosition < row.length)
               list.add(parse(row[columnPosition].toString()));
        }
        return mostLikelyDatatype(list);
    }

    /**
     * Starts every DataType at zero so any type can win, then counts the votes. The strict
     * greater-than keeps the first entry in HashMap iteration order on a tie. Votes of NUMBER,
     * NUMBER, VARCHAR2 give NUMBER, and an empty list returns whichever type the map yields first.
     */
    private String mostLikelyDatatype(ArrayList<DataType> list)
    {
        Map<DataType,Integer> potentials = new HashMap();
        DataType potentialType = null;
        int tops = 0;
        for (int i = 0; i < DataType.values().length; i++)
        {
            potentials.put(DataType.values()[i],0);
        }
        for (DataType type: list)
        {
            potentials.put(type,potentials.get(type)+1);
        }
        for (Map.Entry<DataType,Integer> entry: potentials.entrySet())
        {
           DataType tempType = entry.getKey();
           if (potentialType == null)
           {
               potentialType = tempType;
               tops = potentials.get(tempType);
           } else
           {
               if (potentials.get(tempType) > tops)
               {
                   potentialType = tempType;
                   tops = potentials.get(tempType);
               }
           }
        }
        return potentialType.toString();
    }
    
    /**
     * Tries integer, then floating point, then a dd/MM/yyyy date, and falls back to VARCHAR2. For
     * example, 42 and 1.5e3 are NUMBER and 31/12/2020 is DATE. DateFormat.parse(String) may stop
     * before the end of the text, so 01/02/2003abc also counts as DATE.
     */
    public DataType parse(String field)
    {
        DateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Object result = null;
        try
        {
            result = new Integer(field);
            return DataType.NUMBER;
        }
        catch (NumberFormatException e1)
        {
            try
            {
                result = new Double(field);
                return DataType.NUMBER;
            }
            catch (NumberFormatException e2)
            {
                try
                {
                    result = sdf.parse(field);
                    return DataType.DATE;
                }
                catch (ParseException e3)
                {
                    result = field;
                }
            }
        }
        return DataType.VARCHAR2;
    }

    @Override
    public int getWidth(int columnPosition){
        if(m_columnWidths == null) getPreviewRows();
        // A position past the known columns reports width 0 instead of failing.
        if(columnPosition > m_columnWidths.length-1) return 0;
        return m_columnWidths[columnPosition];
    }

    /**
     * A delimited file is treated as a single page, so the page accessors return null and setPage
     * ignores its argument.
     */
    @Override
    public int getNosPages(){
        return 1; //return number of sheets
    }

    @Override
    public String[] getPageNames(){
        return null; //return array of sheet names
    }

    @Override
    public String getPageLabel(){
        return null; //return the label i.e. "sheet"
    }

    @Override
    public void setPage(int pageid){
    }

    @Override
    public Object[] readline() throws DataFormatException{

        // Splits the record fetched by the last hasMoreRows. A format error propagates with the
        // partial columns attached.
        return splitRow(m_currentRow);
    }

    /**
     * Reads one record for the import. For CR, LF or CRLF it uses BufferedReader.readLine, which
     * splits on any of the three whichever was configured. Any other terminator is matched by
     * reading one character at a time and checking the tail of the text, so with || the input
     * a|b||c gives a|b, then c at the end of the file.
     */
    private String readLine(BufferedReader reader) throws IOException{
        String phys_record;
        String recordTerminator = dataFormat.getRecordTerminatorValue(dataFormat.getRecordTerminator());
        if(recordTerminator.equalsIgnoreCase("\r\n") || recordTerminator.equals("\n") || recordTerminator.equals("\r")) {
            return reader.readLine();
        }

        char[] buffer = new char[1];
        int    num_read = reader.read(buffer);
        if(num_read==-1) return null;

        int totalChars = num_read;
        StringBuffer phys_record_end = new StringBuffer();

        phys_record = "";
        phys_record_end.append(buffer);
        // A one-character terminator met right away means an empty record.
        if(phys_record_end.toString().equals(recordTerminator)) return "";

        while(true)
        {
            num_read = reader.read(buffer);

            totalChars = totalChars + num_read;

            if (num_read == -1){ //end of file
                // At the end of the file, the text after the last terminator is returned as a
                // final record. With an empty terminator nothing ever matches, so the rest of the
                // file is one record.
                return phys_record_end.length() == 0 ? null : phys_record_end.toString();
            }

            phys_record_end.append(buffer);
            if(phys_record_end.length()<recordTerminator.length()) continue;
            if(recordTerminator.length()>0) {
                phys_record = phys_record_end.substring(phys_record_end.length()-recordTerminator.length(), phys_record_end.length());
                if(phys_record.equals(recordTerminator)){
                    return phys_record_end.substring(0, phys_record_end.length()-recordTerminator.length());
                }
            }
        }

    }

    /**
     * On the first call it sets the preview budget and reads only the first chunk. The budget is
     * the preview character limit, or BUFFER_SIZE when that is 0, raised to the whole file when
     * the file is smaller or the maximum length is off. Chunks are the limit if it lies between 1
     * and 1023, else 1024, never more than the file length. A limit of 3000 on a 10000-byte file
     * gives chunks of 1024, 1024 and 952.
     */
    public BufferedReader openPreviewFile(){

        try {
            if(m_previewBuffers == null){
            	m_previewFileEOF = false;
                m_previewBuffers = new ArrayList<byte[]>();
                File previewFile = new File(getFileName());
                m_previewFileSize = (int)Math.min(previewFile.length(), Integer.MAX_VALUE);
                m_previewFileInputStream = new FileInputStream(previewFile);

                int prefLimit = dataFormat.getPreviewCharactersLimit();
                if(prefLimit != 0) m_previewMaxLength = prefLimit;
                else m_previewMaxLength = BUFFER_SIZE;

                if((previewFile.length()<m_previewMaxLength) || (!dataFormat.getUseMaxLength()))
                	m_previewMaxLength = m_previewFileSize;
                m_previewToReadCount = m_previewMaxLength;

                m_bufferSize = (prefLimit>0 && prefLimit<BUFFER_SIZE)?prefLimit:BUFFER_SIZE;
                if(previewFile.length()<m_bufferSize) m_bufferSize = (int)previewFile.length();

                m_currentPreviewBuffer = -1;
                readPreviewFile(m_bufferSize);
            }

            // An empty file reads zero bytes, leaves no chunks and returns null. Callers must
            // handle a null reader.
            if (m_previewBuffers.isEmpty())
                return null;

            //other methods should check for null
            return getPreviewReader(0);
        } catch (FileNotFoundException e) {
            fireSimpleEvent(ImportResources.getString("CSVREADER_FILE_NOT_FOUND"));
        }
        return null;
    }

    /**
     * Rewinds the preview to the first stored chunk without rereading the file. If nothing has
     * been read yet, it opens the preview instead.
     */
    public void restartPreview(){
        if(m_previewBuffers == null){
            m_previewReader = openPreviewFile();
        } else if(!m_previewBuffers.isEmpty()){
            m_currentPreviewBuffer = 0;
            m_previewReader = getPreviewReader(0); //reset buffer position to start
        }
        return;
    }

    /**
     * Moves to the next stored chunk if one exists. Otherwise it reads a new chunk of at most the
     * remaining budget, and returns null once the budget is spent or the file is exhausted.
     * readPreviewFile advances m_currentPreviewBuffer, so the reader returned is for the chunk
     * just added.
     */
    private BufferedReader getNextPreviewBuffer()
    {
        if(m_previewBuffers.size() > m_currentPreviewBuffer+1){
            return getPreviewReader(++m_currentPreviewBuffer);
        } else {
            if(m_previewFileEOF || m_previewToReadCount<=0){
                m_previewFileEOF = true;
                return null;
            }
            int bufferSize = m_previewToReadCount > m_bufferSize?m_bufferSize:m_previewToReadCount;
            readPreviewFile(bufferSize);
            return m_previewFileEOF?null:getPreviewReader(m_currentPreviewBuffer);
        }
    }

    /**
     * Decodes the chunk with the encoding current at call time, so a changed encoding takes effect
     * on the next restart without rereading bytes. Any failure shows an encoding message and
     * returns null.
     */
    private BufferedReader getPreviewReader(int buffer){
        try
        {
            ByteArrayInputStream baInputStream = new ByteArrayInputStream(m_previewBuffers.get(buffer));
            m_encoding = dataFormat.getEncoding();
            m_previewStreamReader = new InputStreamReader(baInputStream,m_encoding);
            return new BufferedReader(m_previewStreamReader);
        }
        catch (UnsupportedEncodingException uee){
            String msg = ImportResources.format("ENCODING_ERROR", m_encoding);
            MessageHandler.information(null, msg, ImportResources.getString("TASK_SHORT_NAME"), null);
        }
        catch (Exception e){
            String msg = ImportResources.format("ENCODING_ERROR", m_encoding);
            MessageHandler.information(null, msg, ImportResources.getString("TASK_SHORT_NAME"), null);
        }
        return null;
    }

    /**
     * Appends one chunk and lowers the remaining budget. A read that returns nothing, or fails,
     * marks end of file and closes the file stream, so no later read is tried.
     */
    private boolean readPreviewFile(int bufferSize){
        int previewReadCount = 0;
        try
        {
            byte[] buffer = new byte[bufferSize];
            if(m_previewFileInputStream!=null) previewReadCount = m_previewFileInputStream.read(buffer);
            if (previewReadCount > 0){
                m_previewToReadCount -= previewReadCount;
                m_previewBuffers.add(buffer);
                m_currentPreviewBuffer++;
                return m_previewFileEOF;
            }
        }
        catch (IOException ioe)
        {
            Logger.warn(getClass(),ioe);
        }

        m_previewFileEOF = true; //don't bother reading again if here.
        closePreviewFile();
        return m_previewFileEOF;
    }

    /**
     * Closes the file stream and the current readers separately, so one failure does not stop the
     * others. The byte chunks stay in memory.
     */
    public void closePreviewFile()
    {
        try
        {
            if(m_previewFileInputStream!=null){
                m_previewFileInputStream.close();
                m_previewFileInputStream = null;
            }
        }
        catch (IOException ioe)
        {
            Logger.warn(getClass(),ioe);
        }

        try
        {
            if(m_previewReader!=null){
                m_previewReader.close();
                m_previewReader = null;
            }
        }
        catch (IOException ioe)
        {
            Logger.warn(getClass(),ioe);
        }
        try
        {
            if(m_previewStreamReader!=null){
                m_previewStreamReader.close();
                m_previewStreamReader = null;
            }
        }
        catch (IOException ioe)
        {
            Logger.warn(getClass(),ioe);
        }
    }

    @Override
    public List<Object[]> getPreviewRows(){
        String line = null;
        m_currentRow = null;

        // The terminator-detection state is reset on every call, even when the cached rows are
        // returned below.
        m_previewReadAheadBuffer = new char[1];
        m_previewReadAheadNumRead = -1;
        m_terminatorFound = false;
        m_terminatorValue = dataFormat.getRecordTerminatorValue();
        m_isCheckTerminator = true;
        m_isStandardTerm = BaseDataFormat.isRecordTerminatorStandard(dataFormat.getRecordTerminator());
        m_previewTruncate = false;

        // Cached rows are reused only when no refresh is pending and the preview row limit is on.
        if(!m_refreshPreview && m_previewRows != null && dataFormat.getUsePreviewLimit())
            return m_previewRows;

        String[] row = null;

        m_dataFormatException = null;
        m_dataFormatExceptionRow = -1;

        ArrayList<Object[]> previewRows = new ArrayList<Object[]>();

        if(m_previewBuffers==null){
            m_previewReader = openPreviewFile();
        } else {
            restartPreview();
        }

        try
        {
            m_firstRow = null;

            m_columnWidthsList = new ArrayList<Integer>();
            if(dataFormat.getSkipRows() != 0){
                int skipRows = dataFormat.isHeader()?dataFormat.getSkipRows()+1:dataFormat.getSkipRows();
                for(int i=0; i < skipRows; i++){
                    line = readPreviewLine(previewRows.isEmpty());
                    if(line==null) break;
                    if(dataFormat.isHeader() && (((!dataFormat.isHeaderAfter() && i==0) || (dataFormat.isHeaderAfter() && i==skipRows-1)))){
                        try
                        {
                            row = splitRow(line);
                        }
                        catch (DataFormatException e)
                        {
                            if(m_dataFormatException == null) {
                                m_dataFormatException = e;
                                // A header that fails to split is reported as row 1 and shown with
                                // its partial columns.
                                m_dataFormatExceptionRow = 1;
                                row = m_dataFormatException.getColumns();
                            }
                        }
                        previewRows.add(row);
                    }
                }
            }

            for(int i=0; ; i++){
                line = readPreviewLine(previewRows.isEmpty());
                if(line==null) break;
                // The limit counts data lines only. The line that hits the limit has already been
                // read and is dropped.
                if(dataFormat.getUsePreviewLimit() && i>=dataFormat.getPreviewLimit()) break;
                try
                {
                    row = splitRow(line);
                }
                catch (DataFormatException e)
                {
                    if(m_dataFormatException == null) {
                        m_dataFormatException = e;
                        // The reported row is 1-based within the data lines and does not count
                        // skipped or header lines.
                        m_dataFormatExceptionRow = i+1;
                    }
                    // The partial columns are still shown, so one malformed line does not hide the
                    // rest of the preview.
                    row = e.getColumns();
                }
                previewRows.add(row);
                // Widths and the column count are gathered only on a refresh pass. A header read
                // as the first data line (header with no skipped rows) is left out so names do not
                // set widths.
                if(m_refreshPreview && (!dataFormat.isHeader() || i!=0 || dataFormat.getSkipRows()!=0))
                    setColumnWidths(row);

            }
        }
        catch (IOException ioe)
        {
            Logger.warn(getClass(),ioe);
        }

        // The first row, header or data, is kept for getColumnNames.
        if(!previewRows.isEmpty())
            m_firstRow = (String[])previewRows.get(0);

        if(m_refreshPreview)
        {
            // Publishes the widths and clears the refresh flag, so later calls use the cache until
            // refreshPreview runs again.
            m_columnWidths = m_columnWidthsList.toArray(new Integer[m_columnWidthsList.size()]);
            m_refreshPreview = false;
        }

        if(dataFormat.getUsePreviewLimit()) m_previewRows = previewRows;


        // Reports only the first split error, after the current event finishes, with its row
        // number, message and raw line.
        if(m_showPreviewMessages && m_dataFormatException!=null){

            SwingUtilities.invokeLater(
                new Runnable() {
                    String msg =  ImportResources.format("DATA_FORMAT_EXCEPTION_FILE", m_dataFormatExceptionRow)+m_dataFormatException.getMessage()+"\n"+                        ImportResources.getString("DATA_FORMAT_EXCEPTION_LINE") + "\n"+
                        m_dataFormatException.getLine()+"\n";

                    @Override
                    public void run() {
                        MessageHandler.information(null, msg, ImportResources.getString("DATA_FORMAT_TITLE"), null);
                    }
                });
        }
        // The configured terminator is kept only when it is non-standard and detection left it
        // unchanged. Otherwise the CR, LF or CRLF seen in the file is written back to dataFormat,
        // for example LF when CRLF was configured but the file uses LF alone. The user is told
        // only when a non-standard terminator was replaced.
        if(!m_isStandardTerm && m_terminatorValue.equals(dataFormat.getRecordTerminatorValue())){
            //terminator unchanged
        } else {
            m_saveTerminator = dataFormat.getRecordTerminator();
            if(m_terminatorValue.equals("\n"))
                dataFormat.setRecordTerminator(DataToolsResources.getString("LF"));
            else if(m_terminatorValue.equals("\r\n"))
                dataFormat.setRecordTerminator(DataToolsResources.getString("CRLF"));
            else if(m_terminatorValue.equals("\r"))
                dataFormat.setRecordTerminator(DataToolsResources.getString("CR"));
            if(m_showPreviewMessages && !m_isStandardTerm){
                SwingUtilities.invokeLater(
                    new Runnable() {
                        String msg = ImportResources.format("RECORD_TERM_INFO", dataFormat.getRecordTerminator(), m_saveTerminator);

                        @Override
                        public void run() {
                            MessageHandler.information(null, msg, ImportResources.getString("RECORD_TERM_TITLE"), null);
                        }
                    });
            }
        }

        // Without the preview limit the rows are not cached, so each call rebuilds them from the
        // stored chunks.
        if(!dataFormat.getUsePreviewLimit()) return previewRows;
        return m_previewRows;
    }

    /**
     * Returns the next preview record without its terminator, or null at the end. The first loop
     * fills a window as long as the terminator and throws away complete terminators, so leading
     * blank lines are skipped. Until the first match, any CR, LF or CRLF is accepted as the
     * terminator and replaces m_terminatorValue. With CRLF configured and the input ab LF c LF,
     * the calls return ab, then c, with LF detected.
     */
    private String readPreviewLine(boolean isPreviewEmpty) throws IOException
    {
        if(m_previewReader==null) return null;
        StringBuilder phys_record = new StringBuilder();
        StringBuilder termCompare = new StringBuilder(m_terminatorValue.length());

        char[] buffer = new char[1];
        int   totalChars = 0;
        int   numRead = -1;
        while(termCompare.length() < m_terminatorValue.length())
        {
            if(m_previewReadAheadNumRead != -1)
            {
                numRead = m_previewReadAheadNumRead;
                buffer  = m_previewReadAheadBuffer;
                m_previewReadAheadNumRead = -1;
            }
            else
                numRead = readPreviewChars(buffer);

            if(numRead==-1)
            {
                // When the input is a file fragment and rows already exist, a trailing partial
                // record is dropped instead of returned.
                if(dataFormat.getIsFileFragment() && !isPreviewEmpty) // a file fragment may end in an incomplete record
                    return null;
                return phys_record.length() == 0 ? null : phys_record.toString();
            }

            totalChars = totalChars + numRead;

            phys_record.append(buffer);
            termCompare.append(buffer);

            if (termCompare.lastIndexOf(m_terminatorValue) != -1){ //skip leading terminator
                phys_record = new StringBuilder();
                termCompare = new StringBuilder(m_terminatorValue.length());
                totalChars = 0;
            }
        }

        while(true)
        {
            if(m_previewReadAheadNumRead != -1){
                numRead = m_previewReadAheadNumRead;
                buffer  = m_previewReadAheadBuffer;
                m_previewReadAheadNumRead = -1;
            } else {
                numRead = readPreviewChars(buffer);
            }

            totalChars = totalChars + numRead;

            if (numRead == -1){
                break;
            }
            // A CR reads one more character ahead. A following LF makes the terminator CRLF and is
            // consumed; any other character stays in the look-ahead for the next read, and the
            // terminator becomes CR.
            if(m_isCheckTerminator){ //detect the actual terminator until the first one is found
               if(buffer[0] == "\r".charAt(0)){
                   m_previewReadAheadNumRead = readPreviewChars(m_previewReadAheadBuffer);
                   if(m_previewReadAheadNumRead != -1 && m_previewReadAheadBuffer[0] == "\n".charAt(0)){
                       m_terminatorValue = "\r\n";
                       termCompare = new StringBuilder(2);
                       termCompare.append(buffer);
                       termCompare.append(m_previewReadAheadBuffer);
                       m_previewReadAheadNumRead = -1;
                       phys_record.append(buffer);
                       phys_record.append(m_previewReadAheadBuffer);
                   } else {
                       m_terminatorValue = "\r";
                       termCompare = new StringBuilder(1);
                       termCompare.append(buffer);
                       phys_record.append(buffer);
                   }
               } else if(buffer[0] == "\n".charAt(0)){
                   m_terminatorValue = "\n";
                   termCompare = new StringBuilder(1);
                   termCompare.append(buffer);
                   phys_record.append(buffer);
               } else {
                   phys_record.append(buffer);
                   // Keeps termCompare as a sliding window as long as the terminator, so it is
                   // compared only with the latest characters.
                   termCompare.deleteCharAt(0);
                   termCompare.append(buffer);
               }
            } else {
                phys_record.append(buffer);
                termCompare.deleteCharAt(0);
                termCompare.append(buffer);
            }

            if (termCompare.lastIndexOf(m_terminatorValue) != -1){
                // The first match ends detection, so later lines are cut only by the terminator
                // chosen here.
                m_isCheckTerminator = false;
                m_terminatorFound = true;
                return phys_record.substring(0, phys_record.length() - m_terminatorValue.length());
            }
        }
        if(dataFormat.getIsFileFragment() && !isPreviewEmpty) // a file fragment may end in an incomplete record
            return null;
        return phys_record.length() == 0 ? null : phys_record.toString();
    }

    /**
     * Reads from the current chunk and moves to the next chunk when it is exhausted, returning -1
     * at the real end. When 50 chunks are used without matching a terminator (51200 bytes at 1024
     * per chunk), the user is asked once per terminator whether to keep reading. A refusal sets
     * m_previewTruncate and ends the preview with the chunks read so far.
     */
    private int readPreviewChars(char[] buffer)
    {
        try
        {
            int numRead = m_previewReader.read(buffer);
            if(numRead != -1) return numRead;
            if(!m_terminatorFound && !m_recTermList.contains(dataFormat.getRecordTerminator()) && m_currentPreviewBuffer==49)
            {
                m_recTermList.add(dataFormat.getRecordTerminator());
                String maxSizeMsg = dataFormat.getUseMaxLength()?
                                     ImportResources.format("MAX_SIZE_SET", Integer.valueOf(dataFormat.getMaxLength()).toString()):
                                     ImportResources.getString("MAX_SIZE_NOT_SET");
                String msg = ImportResources.format("PREVIEW_ERROR", dataFormat.getRecordTerminator(), 50, maxSizeMsg, m_previewFileSize);

                if (!confirm(msg)){
                    m_previewTruncate = true;
                    //now don't read any more and use buffers read so far.
                    return numRead;
                }
            }

            if(m_previewTruncate) return numRead;

            m_previewReader = getNextPreviewBuffer();

            if(m_previewReader==null) //eof still
                return numRead;

            return m_previewReader.read(buffer);
        }
        catch (IOException ioe)
        {
            Logger.warn(getClass(),ioe);
        }
        return -1;
    }

    private boolean confirm(String msg)
    {
        // Returns the user's answer. false makes readPreviewChars stop reading further chunks.
        return MessageHandler.confirm(null, msg, ImportResources.getString("TASK_SHORT_NAME"), null);
    }

    /**
     * Tells callers that the record terminator, the delimiter, delimiter editing and enclosures
     * all apply to this format.
     */
    @Override
    public boolean isLineTerminatorSupported() {
        return true;
    }

    @Override
    public boolean isDelimiterSupported() {
        return true;
    }

    @Override
    public boolean isDelimiterConfigurable() {
        return true;
    }

    @Override
    public boolean isEnclosuresSupported() {
        return true;
    }

    //just override as different name
    @Override
    public String getHeaderConfigKey() {
        return KEY_HEADER;
    }

    @Override
    public String getDelimiterConfigKey() {
        return KEY_DELIMITER;
    }

    @Override
    public String getLineTerminatorConfigKey() {
        return KEY_REC_TERM;
    }

    @Override
    public String getEnclosureLeftConfigKey() {
        return KEY_ENCL_LEFT;
    }

    @Override
    public String getEnclosureRightConfigKey() {
        return KEY_ENCL_RIGHT;
    }

    @Override
    public String getEnclosureRightDoubleConfigKey() {
        return KEY_ENCL_RIGHT_DOUBLE;
    }
}
