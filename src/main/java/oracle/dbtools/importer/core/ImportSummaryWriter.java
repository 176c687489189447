package oracle.dbtools.importer.core;

import java.io.IOException;
import java.io.PrintWriter;

import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.data.model.Column;
import oracle.dbtools.data.model.GenericTable;
import oracle.dbtools.data.model.LoadField;
import oracle.dbtools.data.model.LoadFile;
import oracle.dbtools.db.ConnectionResolver;
import oracle.dbtools.extract.ExtractResources;
import oracle.dbtools.importer.ImportResources;
import oracle.dbtools.util.Logger;

/**
 * This class writes an import summary to a PrintWriter
 *
 */
public class ImportSummaryWriter {


    /**
     * Writes the sections in a fixed order. The first exception, such as a missing property that
     * is later cast or unboxed, is only logged and skips every section after it.
     */
    public static void showConfig(PrintWriter writer, ImportProperties _iProps) {
        
        try {
            writeConnection(writer, _iProps); 
            writeFile(writer, _iProps); 
            writeSelectedFields(writer, _iProps); 
            writeSelectableFields(writer, _iProps);
            writeImportMethod(writer, _iProps);
        } catch (Exception e) {
            Logger.warn(ImportSummaryWriter.class, e);
        }
        
        // Runs even after a failure, so a partial summary still reaches the writer.
        writer.flush();
    }
    
    public static void writeConnection(PrintWriter writer, ImportProperties _iProps) throws IOException {
        
        String destConn = (String)_iProps.get(ImportKeys.CONNECTION_NAME);
        
        // The section heading is written even when no connection name is set.
        out(writer, ImportResources.getString("CONN"), 0);
        if (destConn != null) {
            String connDisplayName  = ConnectionResolver.getDisplayName(destConn);
            out(writer, ImportResources.getString("DEST_CONN")+": "+connDisplayName, 1);

            // Once a connection name is present, DBOBJECT and TABLE are dereferenced without
            // checks, so both must be set or the summary stops here.
            BasicDBObject dbo = (BasicDBObject)_iProps.get(ImportKeys.DBOBJECT);
            out(writer, ImportResources.getString("TABLE")+": "+dbo.getSchemaName() + "." + dbo.getObjectName(), 1);
            
            GenericTable table = (GenericTable)_iProps.get(ImportKeys.TABLE);
            for(Column column: table.getColumns()) {
                out(writer, ImportResources.getString("COLUMN")+": "+column.getName(), 2);
            }
        }
    }
    
    public static void writeFile(PrintWriter writer, ImportProperties _iProps) throws IOException {
        LoadFile file = (LoadFile)_iProps.get(ImportKeys.LOAD_FILE); 

        out(writer, ImportResources.getString("FILE"), 0);

        if (file != null) {
            out(writer, ImportResources.getString("SOURCE_FILE")+": "+file.getName(), 1);
            // The format details are written between the source file name and its field list.
            writeFileFormat(writer, _iProps);
            
            out(writer, ImportResources.getString("FIELDS"), 1);
            for(LoadField loadField: file.getFields()) {
                out(writer, ImportResources.getString("FIELD") +": " + loadField.getName() + "  "+ImportResources.getString("SIZE") +": " + loadField.getLength(), 2);
            }
        }

    }

    public static void writeSelectedFields(PrintWriter writer, ImportProperties _iProps) throws IOException {
        LoadFile file = (LoadFile)_iProps.get(ImportKeys.LOAD_FILE);

        out(writer, ImportResources.getString("SEL_FIELDS"), 0);

        if (file != null) {
            // With a load file present, SELECTED_COLUMNS must hold an array. Each line maps the
            // source field name to its target column name.
            Column []cols = (Column[])_iProps.get(ImportKeys.SELECTED_COLUMNS);
            for(Column col : cols) {
                out(writer, ImportResources.getString("FIELD") +": " + col.getSourceColumnName() + "  --> "+col.getName(), 1);
            }
        }

    }
    
    public static void writeSelectableFields(PrintWriter writer, ImportProperties _iProps) throws IOException {
        LoadFile file = (LoadFile)_iProps.get(ImportKeys.LOAD_FILE);
        
        out(writer, ImportResources.getString("NOT_SEL_FIELDS"), 0);
        if (file != null) {
            // For columns left unselected, only the source name is listed. The array must be
            // present whenever a load file is.
            Column []cols = (Column[])_iProps.get(ImportKeys.SELECTABLE_COLUMNS);
            for(Column col : cols) {
                out(writer, ImportResources.getString("FIELD") +": " + col.getSourceColumnName(), 1);
            }
        }
    }
    
    public static void writeFileFormat(PrintWriter writer, ImportProperties _iProps) throws IOException {
        // IMPORT_DATA_FORMAT must be set, since it is used without a null check.
        ImportDataFormat dataFormat = (ImportDataFormat)_iProps.get(ImportKeys.IMPORT_DATA_FORMAT);
        
        out(writer, ImportResources.getString("FILE_PROPERTIES")+": "+ dataFormat.getFormat() + " format", 1);
        
        if (dataFormat.isHeaderOptionSupported()) {
            // The TRUE or FALSE text is appended straight after the label with no separator.
            out(writer, ExtractResources.getString("HEADER")+(dataFormat.isHeader()?ImportDataFormat.TRUE:ImportDataFormat.FALSE), 2);
        }

        // The skip count and the header position are both shown only when at least one row is
        // skipped.
        if (dataFormat.getSkipRows() > 0) {
            out(writer, ImportResources.format("SKIP", new Integer(dataFormat.getSkipRows()).toString()), 2);
            if (dataFormat.isHeaderLocationSupported()) {
                if (dataFormat.isHeaderAfter()) {
                    out(writer, ImportResources.getString("AFTER_SKIP"), 2);
                } else {
                    out(writer, ImportResources.getString("BEFORE_SKIP"), 2);
                }
            }
        }
        
        if (dataFormat.getOptions().isDelimiterSupported()) {
            out(writer, ExtractResources.getString("DELIMITER") + ": "+dataFormat.getDelimiter(), 2);
        }
        
        if (dataFormat.getOptions().isEnclosuresSupported()) {
            out(writer, ExtractResources.getString("ENCLOSURE_LEFT") + ": "+dataFormat.getEnclosureLeft(), 2);
            out(writer, ExtractResources.getString("ENCLOSURE_RIGHT") + ": "+dataFormat.getEnclosureRight(), 2);
        }
        
        if (dataFormat.getOptions().isLineTerminatorSupported()) {
            out(writer, ExtractResources.getString("RECORD_TERMINATOR") + ": "+dataFormat.getRecordTerminator(), 2);
        }
        
        // A null or empty worksheet name is left out.
        if(dataFormat.getWorksheet()!=null && dataFormat.getWorksheet().length()>0){
            out(writer, ExtractResources.getString("WORKSHEET_NAME") + ": "+ dataFormat.getWorksheet(), 2);
        }
        
    }
    
    public static void writeImportMethod(PrintWriter writer, ImportProperties iProps) throws IOException {
        ImportDataFormat dataFormat = (ImportDataFormat)iProps.get(ImportKeys.IMPORT_DATA_FORMAT);
        // These unboxing casts throw on a missing key, so IS_EXISTING_TABLE and LOAD_METHOD must
        // always be set. USE_LOAD_LIMIT must be set too.
        boolean isExistingTable = (Boolean)iProps.get(ImportKeys.IS_EXISTING_TABLE);
        int method = (Integer)iProps.get(ImportKeys.LOAD_METHOD);
        
        out(writer, ImportResources.getString("SHOW_LOAD_METHOD")+": "+ ImportDataFormat.getLoadMethodName(method), 0);
        
        out(writer, ImportResources.getString("METHOD_OPTIONS"), 1);
        
        boolean useLoadLimit = (Boolean)iProps.get(ImportKeys.USE_LOAD_LIMIT);
        out(writer, ImportResources.getString("LIMIT_ROWS")+(useLoadLimit?ImportDataFormat.TRUE:ImportDataFormat.FALSE), 2);
        if(useLoadLimit) {
            out(writer, ImportResources.getString("SHOW_LOAD_LIMIT")+" "+((Integer)iProps.get(ImportKeys.LOAD_LIMIT)).toString(), 2);
        }
        
        // Sending to a worksheet is reported only for a new table.
        if (!isExistingTable) {
            out(writer, ImportResources.getString("METHOD_SEND_TO_WORKSHEET")+
                (((Boolean)iProps.get(ImportKeys.SEND_TO_WORKSHEET)).booleanValue()?ImportDataFormat.TRUE:ImportDataFormat.FALSE), 2);
        }
        // The staging method writes its staging lines here and then also matches the
        // external-table block below.
        if (method == ImportDataFormat.METHOD_STAGING_EXTERNAL_TABLE) {
            out(writer, ImportResources.getString("STAGING_TABLE_NAME_LABEL")+" "+((String)iProps.get(ImportKeys.STAGING_TABLE_NAME)), 2);
            out(writer, ImportResources.getString("METHOD_DROP_STAGING")+(((Boolean)iProps.get(ImportKeys.DROP_STAGING_TABLE)).booleanValue()?ImportDataFormat.TRUE:ImportDataFormat.FALSE), 2);
        }
            
        if (method == ImportDataFormat.METHOD_STAGING_EXTERNAL_TABLE || method == ImportDataFormat.METHOD_EXTERNAL_TABLE) {
            out(writer, ImportResources.getString("EXTERNAL_TABLE_OPTIONS"), 1);
            out(writer, ImportResources.getString("SERVER_SIDE_PATH")+" "+((String)iProps.get(ImportKeys.DIRPATH)), 2);
            out(writer, ImportResources.getString("ORACLE_DIRECTORY_NAME")+" "+((String)iProps.get(ImportKeys.ORADIRNAME)), 2);
            boolean use = (Boolean)iProps.get(ImportKeys.USELOGFILE);
            out(writer, ImportResources.getString("USE_LOG")+(use?ImportDataFormat.TRUE:ImportDataFormat.FALSE), 2);
            // Each directory line is indented one level deeper and is written only when its
            // matching option is on.
            if (use) {
                out(writer, ImportResources.getString("ORACLE_DIRECTORY_NAME")+" "+((String)iProps.get(ImportKeys.ORALOGDIRNAME)), 3);
            }
            use = (Boolean)iProps.get(ImportKeys.USEBADFILE);
            out(writer, ImportResources.getString("USE_BAD")+(use?ImportDataFormat.TRUE:ImportDataFormat.FALSE), 2);
            if (use) {
                out(writer, ImportResources.getString("ORACLE_DIRECTORY_NAME")+" "+((String)iProps.get(ImportKeys.ORABADDIRNAME)), 3);
            }
            use = (Boolean)iProps.get(ImportKeys.USEDISCARDFILE);
            out(writer, ImportResources.getString("USE_DISCARD")+(use?ImportDataFormat.TRUE:ImportDataFormat.FALSE), 2);
            if (use) {
                out(writer, ImportResources.getString("ORACLE_DIRECTORY_NAME")+" "+((String)iProps.get(ImportKeys.ORADISCARDDIRNAME)), 3);
            }
        } 
            
        if (method == ImportDataFormat.METHOD_SQLLDR) {
            out(writer, ImportResources.getString("SQLLDR_OPTIONS"), 1);
            out(writer, ImportResources.getString("LOG_FILE_DIR")+" "+(String)iProps.get(ImportKeys.LOGDIRNAME), 2);
            out(writer, ImportResources.getString("BAD_FILE_DIR")+" "+(String)iProps.get(ImportKeys.BADDIRNAME), 2);
            
            // USEGENDIR is inverted for display, so saving in the import location reads TRUE when
            // the generated directory is not used. GENDIR is printed either way.
            boolean use = !((Boolean)iProps.get(ImportKeys.USEGENDIR)).booleanValue();
            out(writer, ImportResources.getString("SAVE_IN_IMPORT")+(use?ImportDataFormat.TRUE:ImportDataFormat.FALSE), 2);
            out(writer, ImportResources.getString("SAVE_IN_GEN_DIR")+" "+(String)iProps.get(ImportKeys.GENDIR), 3);
            out(writer, ImportResources.getString("GENERATED_FILE_NEWLINE")+" "+(String)iProps.get(ImportKeys.FILEOUTNEWLINE), 2);
            
        }
        
        // These lines are shared by the three methods above; any other method ends after the
        // method options.
        if (method == ImportDataFormat.METHOD_STAGING_EXTERNAL_TABLE || method == ImportDataFormat.METHOD_EXTERNAL_TABLE || method == ImportDataFormat.METHOD_SQLLDR) {
            out(writer, ImportResources.getString("GENERIC_OPTIONS"), 1);
            out(writer, ImportResources.getString("NUMBER_OF_CHARACTERS")+" "+((String)iProps.get(ImportKeys.CHARNUMCHARACTERS)), 2);
            String charSetVal = (String)iProps.get(ImportKeys.CHARSETVAL);
            // A null or empty charset counts as not set.
            boolean use = charSetVal != null && charSetVal.length() > 0;
            out(writer, ImportResources.getString("GEN_FILE_CHARSET")+(use?ImportDataFormat.TRUE:ImportDataFormat.FALSE), 2);
            if (use) {
                out(writer, ImportResources.getString("FILE_CHARSET")+": "+charSetVal, 3);
            }
        }
       
    }
    

    
    /**
     * Each line ends with "\n" regardless of the platform line separator.
     */
    public static void out(PrintWriter writer, String line, int indent) throws IOException {
        if (indent > 0) writer.append(getIndent(indent));
        writer.append(line+"\n");
    }

    /**
     * @param idx indent level
     * @return String with three spaces per indent level
     */
    private static String getIndent(int idx) {
        // Three spaces per level, so indent 2 gives six spaces.
        String indent = "";
        for(int i = 0; i < idx ; i++) {
            indent = indent + "   ";
        }
        return indent;
    }

}
