/*
 * Generates a SQL*Loader control file for a delimited data file described by import properties,
 * and can also build matching CREATE TABLE text. start(ExtractObject) must run first, because it
 * captures the properties, data format and load file that the other methods read. The formatter's
 * row callbacks do nothing, so all output is produced when end() runs, either directly or through
 * print(). end() picks the data and control file names, builds the control text with
 * genControlFile, and prefixes an OPTIONS line with estimated error and skip counts. It then
 * writes the result to a new file or, when a zipper is active, into a zip entry next to a copy of
 * the data file.
 */
package oracle.dbtools.importer.writers;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.data.model.Column;
import oracle.dbtools.data.model.GenericTable;
import oracle.dbtools.data.model.LoadField;
import oracle.dbtools.data.model.LoadFile;
import oracle.dbtools.datatools.BaseDataFormat;
import oracle.dbtools.db.ConnectionResolver;
import oracle.dbtools.export.ExportResources;
import oracle.dbtools.extract.models.ExtractObject;
import oracle.dbtools.importer.ImportResources;
import oracle.dbtools.importer.core.ImportDataFormat;
import oracle.dbtools.importer.core.ImportKeys;
import oracle.dbtools.importer.core.ImportProperties;
import oracle.dbtools.raptor.format.FormatRegistry;
import oracle.dbtools.raptor.format.ResultsFormatter;
import oracle.dbtools.raptor.utils.GuidGen;
import oracle.dbtools.util.Logger;

public class ImportGenFile extends ResultsFormatter
{
    private static String _term = "\n";

    public final static String    TYPE    = "LOADER";
    public final static String    EXT     = "ctl";
    public final static String    EXT_DAT = "ldr";

    private ExtractObject         _EO;
    private ImportProperties      _iProps;
    private LoadFile              _loadFile;
    private String                _dataFileName;
    private boolean               _isMetaTable;
    private ImportDataFormat      _dataFormat;
    /**
     * Starts at zero so that end() estimates the row count from the file size; end() then
     * overwrites it with the ERRORS limit.
     */
    private long                  numRows          = 0;
    String                        EOL              = FormatRegistry.getLineTerminator();

    private static final String   COMMA            = ",";

    private static final String   COMMENT_SEP_LINE = "--------------------------------------------------------";
    private static final String   COMMENT_LINE_START = "==  ";

    private static final String   LEFT_PAREN         = "(";
    private static final String   RIGHT_PAREN        = ")";
    private static final String   SEMI_COLON         = ";";
    private static final String   SPACE              = " ";

    /**
     * Creates a generator for a control file which is used by SQL*Loader.
     */
    public ImportGenFile()
    {
        // The data-file extension, not the control-file one, is passed to the parent formatter.
        super(TYPE, ExportResources.getString("LOADER_FILE"), EXT_DAT);
    }

    /**
     * Ignores the given name; the target table name is taken from the extract object in
     * genControlFile and getDDL.
     */
    @Override
    public void setTableName(String tName){
        
    }
    
    /*
     * Reads the import settings from the extract object.
     */
    public ExitCode start(ExtractObject EO)
    {
        Logger.info(getClass(), ImportResources.getString("GEN_START"));

        try
        {
            // The fields set here come from the extract object's import properties, and end() and
            // genControlFile depend on them, so this must run before print().
            _EO = EO;
            _iProps     = _EO.getImportProperties();
            _isMetaTable = _iProps.getValueBoolean(ImportKeys.IS_EXISTING_TABLE);
            _dataFormat =  (ImportDataFormat)_iProps.get(ImportKeys.IMPORT_DATA_FORMAT);
            _loadFile = (LoadFile)_iProps.get(ImportKeys.LOAD_FILE);
        } catch (Exception e)
        {
            // Any exception while reading the properties is logged, and EXIT_SEVERE carrying the
            // exception message is returned instead of being thrown.
            Logger.warn(getClass(), e);
            ExitCode exitCode = ExitCode.EXIT_SEVERE;
            exitCode.setMessage(e.getMessage());
            return exitCode;
        }
        return ExitCode.EXIT_SUCCESS;
    }

    public int print() throws Exception
    {
        // Always returns 0; a failure in end() is logged and rethrown, and the output stream is
        // flushed either way, with flush errors ignored.
        int ret = 0;
        try
        {
            end();
        }
        catch (Exception e)
        {
            Logger.warn(getClass(), e);
            throw e;
        }
        finally
        {
            if (_out != null)
            	try
            	{
            		_out.flush();
            	}
            	catch(IOException e)
            	{
            	}
        }
        return ret;
    }
    
   
    /**
     * This and the row callbacks below do nothing, because the control file is derived from the
     * properties and the load file, not from the rows passed to the formatter.
     */
    @Override
    public void start() throws IOException
    {
    }

    @Override
    public void startRow() throws IOException
    {
    }

    @Override
    public void printColumn(Object col, int viewIndex, int modelIndex) throws IOException
    {
    }

    @Override
    public void endRow() throws IOException
    {
    }

    @Override
    public void end() throws IOException
    {
        // The data file name must be set before genControlFile runs, because its INFILE clause
        // reads it.
        _dataFileName = getNewFileName(EXT_DAT, "");
        // write control file
        String ctl = genControlFile(_EO);
        // Both names come from the formatter's file name with its extension replaced; an empty
        // name means no file name is set, and then no control file is written outside zip mode.
        String controlFileName = getNewFileName(EXT, "");

        // imprecise estimate of rows from the file size ...
        // more than 500 rows & the error limit is a tenth of them, otherwise 50
        long rowSize = 0;
        // Row size is the sum of the declared field lengths; for example, lengths 10, 20 and 70
        // give 100, so a 100000-byte file is estimated at 1000 rows.
        if (numRows == 0)
        {
            List<LoadField> loadFields = _loadFile.getFields();
            for (LoadField loadField : loadFields)
            {
                rowSize = rowSize + loadField.getLength();
            }
        }
        if (rowSize > 0)
            numRows = new File(_loadFile.getName()).length() / rowSize;

        // Above 500 estimated rows the error limit is a tenth of them, so 1000 rows give
        // ERRORS=100; 500 or fewer, including when there is no estimate, give 50.
        if (numRows > 500)
        {
            numRows = numRows / 10;
        }
        else 
            numRows=50;
        // Always skipping either headers when its available or rows if requested

        Integer skip = (_dataFormat.isHeader()) ? _dataFormat.getSkipRows() + 1 : _dataFormat.getSkipRows();

        Integer load = _iProps.getValueInteger(ImportKeys.LOAD_LIMIT);
        // A header row adds one to the requested skip rows, so two skip rows plus a header give
        // SKIP=3; LOAD appears only for a positive limit, e.g. OPTIONS (ERRORS=100, SKIP=3,
        // LOAD=500).
        String options = "OPTIONS (ERRORS="+Long.toString(numRows)+", SKIP="+Integer.toString(skip)+((load>0)?", LOAD="+Integer.toString(load):"")+")"+EOL;

        // write the control file
        if (_zipper == null)
        {
            // Outside zip mode the control file gets its own file, which is registered with the
            // controlling file, and the writer is closed even if a write fails.
            if (!controlFileName.equals(""))
            {
                Writer ctlWriter = getNewWriter(controlFileName);
                addToControllingFile(controlFileName);
                try
                {
                    // write the control header
                    ctlWriter.write(options);
                    ctlWriter.write(ctl.toString());
                }
                finally
                {
                    ctlWriter.close();
                }
            }
        }
        else if (_zipper != null)
        {
            // In zip mode the current entry is closed, the control text goes into a new entry
            // named after the control file, and the source load file is then added under the data
            // file name.
            _zipper.closeEntry();
            _zipper.openEntry(controlFileName);
            // write the control header
            write(options);
            write(ctl.toString());
            _zipper.closeEntry();
            _zipper.writeFileEntry(_loadFile.getName(), _dataFileName, true);
        }
    }

    public void setExtractObject(ExtractObject eo)
    {
        _EO = eo;
    }

    /**
     * getDDL - builds the CREATE TABLE statement for the target table.
     * 
     */
    public static String getDDL(ExtractObject EO)
    {
        // Output is a dated comment banner, a banner naming the table, and then the CREATE TABLE
        // statement using the user-qualified table name.
        StringBuffer ddl = new StringBuffer();
        DateFormat dateFormat = new SimpleDateFormat("EEEE-MMMM-dd-yyyy");
        Date date = new Date();
        String hdrLines = COMMENT_SEP_LINE + getTerm() + ExportResources.getString("FILE_CREATED") + dateFormat.format(date) + "   " + getTerm() + COMMENT_SEP_LINE + getTerm();
        ddl.append(hdrLines);

        ddl.append(COMMENT_SEP_LINE+getTerm());
        ddl.append(ImportResources.getString("DDL_FOR_Table"));
        ddl.append(SPACE + EO.getTableName() + getTerm());
        ddl.append(COMMENT_SEP_LINE + getTerm());

        ImportProperties iProps = EO.getImportProperties();    
        
        String colList[] = ImportGenHelper.formatTableColumns(iProps,iProps.getValueBoolean(ImportKeys.IS_EXISTING_TABLE));
        ddl.append("CREATE TABLE " + ImportGenHelper.addUser(iProps, EO.getTableName()) + getTerm() + LEFT_PAREN);
        boolean first = true;
        // Columns are formatted by the helper depending on whether the table already exists, and
        // each goes on its own line with a leading comma after the first, e.g. "(A NUMBER", ",B
        // DATE", ");".
        for(String col : colList)
        {
            if(!first)
                ddl.append(COMMA);
            else
                first=false;
            
            ddl.append(col + getTerm());
        }
        ddl.append(RIGHT_PAREN+SEMI_COLON + getTerm());

        return ddl.toString();
    }


    /**
     * Given a set of columns in a table and the import properties,
     * return the text of an SQL*Loader CTL file.
     * 
     * @param EO
     * @return Returns a String of Control Data
     */
    public String genControlFile(ExtractObject EO)
    {

        // The data format is read from the passed extract object, while the column specs further
        // down come from the _iProps field captured by start.
        ImportProperties iProps = EO.getImportProperties();
        ImportDataFormat dataFormat = (ImportDataFormat) iProps.get(ImportKeys.IMPORT_DATA_FORMAT);

        GenericTable _table = (GenericTable) iProps.get(ImportKeys.TABLE);
        // Actual List of selected columns from source table and user selected
        // columns update based on SQL Loader minimum column and order
        Column[] _cols = (Column[]) iProps.get(ImportKeys.SELECTED_COLUMNS);

        // Copies source column names and ids from the selected columns onto the table's columns of
        // the same name, then stores the table back so the helper sees them.
        for (Column col : _cols)
        {
            // Grab the Column from Generic Table
            Column tblCol = _table.getTable().getColumnByName(col.getName());
            tblCol.setSourceColumnName(col.getSourceColumnName());
            tblCol.setSourceColID(col.getSourceColID());
        }
        // We need to push the table back 

        iProps.put(ImportKeys.TABLE,_table);

        // These settings are written into the shared import properties, so after this call they
        // describe a batch SQL*Loader load with an error limit of 5.
        iProps.put(ImportKeys.IS_BATCH, true);
        iProps.put(ImportKeys.ERROR_LIMIT, 5);
        iProps.put(ImportKeys.REPLACE_GEN_FILES, true);
        iProps.put(ImportKeys.SEND_TO_WORKSHEET, true);
        iProps.put(ImportKeys.LOAD_METHOD, ImportDataFormat.METHOD_SQLLDR);
        StringBuffer ctl = new StringBuffer();
        String fileName = _dataFileName;
        ctl.append("LOAD DATA CHARACTERSET ");
        // the loader names UTF-8 UTF8, as the default here
        String defCharSet = (dataFormat==null)?"UTF8":Charset.forName(dataFormat.getEncoding()).name().replace("UTF-8", "UTF8");
        // Uses the charset's canonical name with UTF-8 written as UTF8, so "utf-8" becomes "UTF8"
        // while "ISO-8859-1" stays as it is; with no data format, UTF8 is used.
        ctl.append("\""+defCharSet +"\"");
        ctl.append(" LENGTH CHAR" + EOL);

        // The record terminator is written as a str clause on INFILE, which names the data file
        // chosen in end().
        ctl.append("INFILE '" + fileName + "' \"str '"+ImportDataFormat.getRecordTerminatorString(dataFormat.getRecordTerminatorValue())+"'\""  + EOL);
        
        // handle append    
            
        ctl.append("APPEND" + EOL);
        
        // A qualified name such as HR.EMP keeps its schema; only the first two dot-separated parts
        // are written.
        String[] names= EO.getTableName().split("\\.");
             
        if (names.length == 1)
        	ctl.append("INTO TABLE " + names[0] + EOL);
        else
        {
        	ctl.append("INTO TABLE " + names[0] + ".");
        	ctl.append(names[1] + EOL);
        }
        String fieldDelimiter = BaseDataFormat.singleQuote(BaseDataFormat.getDelimiterString(dataFormat.getDelimiter()));
        // An empty delimiter falls back to a comma, and a quoted WHITESPACE becomes the unquoted
        // keyword.
        if(fieldDelimiter==null || fieldDelimiter.equals("")){
        	fieldDelimiter = "','";
        }else if (fieldDelimiter.equals("'WHITESPACE'"))
            fieldDelimiter="WHITESPACE";

            
        ctl.append("FIELDS TERMINATED BY "+fieldDelimiter+ EOL);

        // The enclosure clause is written only when a left enclosure is set.
        if (dataFormat.getEnclosureLeftValue().length() != 0)
            ctl.append("OPTIONALLY ENCLOSED BY '" + handleSpecialEnclosure(dataFormat.getEnclosureLeftValue())
                    + "' AND '" + handleSpecialEnclosure(dataFormat.getEnclosureRightValue()) + "'"+ EOL);


        // TRAILING NULLCOLS lets records that are missing trailing fields load those columns as
        // null.
        ctl.append("TRAILING NULLCOLS ( " + EOL);

        ArrayList<String> al = new ArrayList<String>();

        // build the columns
        ImportGenHelper.genControlFileFields(al, _iProps, _isMetaTable);

        // lines separated by , in SQL*Loader
        for (int i = 0; i < al.size(); i++)
        {
            String colSpec = al.get(i);
            ctl.append(colSpec);
            // Specs are joined with a comma and a line end, and the last one closes the list, so
            // specs A and B give "A,", "B", ")".
            ctl.append((i != al.size() - 1) ? "," + EOL : EOL + ")");
        }

        return ctl.toString();
    }

    /**
     * getConnectionName
     * 
     * @param displayName
     * @return ret String Name
     */
    private String getConnectionName(String displayName)
    {
        // Returns the first connection whose display name matches, or null when none does.
        String connectionName = null;
        for (String aConnectionName : ConnectionResolver.getConnectionNames())
        {
            String aDisplayName = ConnectionResolver.getDisplayName(aConnectionName);
            if (aDisplayName.equals(displayName))
            {
                connectionName = aConnectionName;
                break;
            }
        }
        return connectionName;
    }

    private static String getTerm()
    {
        return FormatRegistry.getLineTerminator();
    }

    /**
     * gets a new sequential file name
     * 
     * @param ext String extension for file name
     * @return ret String filename
     */
    private String getNewFileName(String ext)
    {
        // Uses a fresh GUID as the name suffix, with the delimiter replaced by underscores.
        return getNewFileName(ext, GuidGen.toString(GuidGen.uuidCreate()).replaceAll("\\" + _delimiter, "_"));
    }

    private String getNewFileName(String ext, String opfile)
    {
        // Returns an empty string when the formatter has no file name.
        String fileName = getFileName();
        if (fileName == null)
            return "";
        // remove previous extension if it exists
        int extIndex = fileName.lastIndexOf(".");
        String baseFileName = ((extIndex != -1) ? fileName.substring(0, extIndex) : fileName);
        // For example, out.csv with extension ctl gives out.ctl; if that exists, out_1.ctl,
        // out_2.ctl and so on are tried until an unused name is found.
        int spin = 0;
        fileName = baseFileName + opfile + "." + ext;
        if (!(new File(fileName).exists()))
            return fileName;
        while (new File(fileName).exists())
        {
            spin++;
            fileName = baseFileName + opfile + "_" + spin + "." + ext;
        }

        return fileName;
    }

    /**
     * creates a new writers if filename is specified
     * 
     * @param file
     * @return ret
     */
    private Writer getNewWriter(String file)
    {
        OutputStreamWriter osw = null;
        FileOutputStream fos = null;
        BufferedWriter bw = null;
        try
        {
            // Returns null when the file cannot be opened; an unsupported encoding falls back to
            // the platform default charset.
            fos = new FileOutputStream(file);
            try
            {
                // if file with same name exists, then file would be overwritten, so, new file name generation not needed ..
                osw = new OutputStreamWriter(fos, getEncode());
            } catch (UnsupportedEncodingException e)
            {
                Logger.warn(getClass(), e);
                // still write file using system default
                osw = new OutputStreamWriter(fos);
            }
            bw = new BufferedWriter(osw);
        } catch (FileNotFoundException e)
        {
            Logger.warn(getClass(), e);
        }
        return bw;
    }

    /**
     * Genereate a file and write the reader input to the new file name
     * 
     * @param file
     * @param reader
     * @return true if nothing was written
     */
    private boolean writeFile(String file, Reader reader)
    {
        // create a writers for a new filename
        Writer writer = getNewWriter(file);
        // Stays true until the first chunk is copied, so an empty reader or a file that could not
        // be opened reports true.
        boolean isNull = true;
        if (writer == null)
            return isNull;

        try
        {

            char[] buffer = new char[4096];
            int length = 0;
            while ((length = reader.read(buffer)) != -1)
            {
                writer.write(buffer, 0, length);
                // not null
                isNull = false;
            }

        } catch (FileNotFoundException e)
        {
            Logger.warn(getClass(), e);
        } catch (IOException e)
        {
            Logger.warn(getClass(), e);
        }

        finally
        {
            // Both the writer and the reader are closed here, and errors on close are ignored.
            if (writer != null)
            {
                try
                {
                    writer.close();
                } catch (IOException e)
                {
                }

            }
            if (reader != null)
            {
                try
                {
                    reader.close();
                } catch (IOException e)
                {
                }

            }

        }
        return isNull;

    }

}
