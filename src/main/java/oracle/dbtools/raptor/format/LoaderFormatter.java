/*
 * Writes the rows as delimited records with no header, using the CSV hooks, and after the data
 * adds the SQL*Loader control file that reads them. end builds it once the data is flushed: it
 * describes the target table, sets date and timestamp masks that match getText, and records the
 * delimiter, enclosures, terminator and encoding in an ImportDataFormat. ImportGenFile then
 * generates the text. The file goes beside the data file or into the next zip entry, and its name
 * is added to the controlling file list.
 */
package oracle.dbtools.raptor.format;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;

import oracle.dbtools.data.model.Column;
import oracle.dbtools.data.model.GenericTable;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.datatools.BaseDataFormat;
import oracle.dbtools.export.ExportResources;
import oracle.dbtools.extract.models.ExtractObject;
import oracle.dbtools.importer.core.ImportDataFormat;
import oracle.dbtools.importer.core.ImportKeys;
import oracle.dbtools.importer.core.ImportProperties;
import oracle.dbtools.importer.writers.ImportGenFile;

/**
 * SQL*Loader data: the rows as delimited records (no header), and next to them the
 * control file that loads them, written by {@link ImportGenFile}.
 */
public class LoaderFormatter extends CSVFormatter {

    public LoaderFormatter() {
        super("LOADER", ExportResources.getString("LOADER_FILE"), "ldr");
    }

    @Override
    public void end() throws IOException {
        super.end();
        // Without a file name or a database object there is neither a file to point at nor a table
        // to describe, so only the data is written.
        if (_fileName == null || _fileName.isEmpty() || _dbObject == null) {
            return;
        }
        // The control file takes the data file's name with its last extension replaced, so emp.ldr
        // becomes emp plus "." and ImportGenFile.EXT; a name without a dot just gains the
        // extension.
        int extIndex = _fileName.lastIndexOf(".");
        String ctlFileName = (extIndex != -1 ? _fileName.substring(0, extIndex) : _fileName) + "." + ImportGenFile.EXT;
        String ctl = getControlFile();
        if (_zipper != null) {
            // The data entry is closed before the control file gets its own entry, which is then
            // closed as well.
            _zipper.closeEntry();
            _zipper.openEntry(ctlFileName);
            _zipper.writeEntryText(ctl);
            _zipper.closeEntry();
        } else {
            // Outside a zip, the control file is written in the export encoding, the same one it
            // declares through setEncoding.
            try (Writer w = new OutputStreamWriter(new FileOutputStream(ctlFileName), getEncode())) {
                w.write(ctl);
            }
        }
        addToControllingFile(ctlFileName);
    }

    /**
     * The control file ImportGenFile generates for the table, reading this data file.
     */
    private String getControlFile() throws IOException {
        try {
            GenericTable table = new GenericTable(_dbObject.getConnection(), _dbObject.getSchemaName(), _dbObject.getObjectName(), true);
            // the masks of the dates and timestamps getText writes
            for (Column column : table.getColumns()) {
                if ("DATE".equalsIgnoreCase(column.getType())) {
                    column.setFormat("YYYY-MM-DD HH24:MI:SS");
                } else if ("TIMESTAMP".equalsIgnoreCase(column.getType())) {
                    column.setFormat("YYYY-MM-DD HH24:MI:SS.FF");
                }
            }

            ImportDataFormat dataFormat = new ImportDataFormat(BaseDataFormat.IMPORT_WIZARD, BaseDataFormat.DELIMITED);
            dataFormat.setDelimiter(_delimiter);
            dataFormat.setEnclosureLeft(_isEnclosed ? _enclosureLeft : "");
            dataFormat.setEnclosureRight(_isEnclosed ? _enclosureRight : "");
            dataFormat.isEnclosureRightDouble(_isEnclosureRightDouble);
            dataFormat.setRecordTerminator(_lineTerminator);
            dataFormat.setEncoding(getEncode());
            // The control file describes no header record, matching isHeaderOptionSupported
            // returning false for this format.
            dataFormat.isHeader(false);

            ImportProperties iProps = new ImportProperties();
            iProps.put(ImportKeys.TABLE, table);
            iProps.put(ImportKeys.SELECTED_COLUMNS, table.getColumns());
            iProps.put(ImportKeys.IMPORT_DATA_FORMAT, dataFormat);
            iProps.put(ImportKeys.IS_EXISTING_TABLE, true);

            ExtractObject eo = new ExtractObject((URL) null, null);
            // a name that needs quotes goes quoted whole, or the object upper-cases it
            String name = "\"" + _dbObject.getObjectName() + "\"";
            // The schema is prefixed only when _tableName differs from the object name as
            // DBUtil.addDoubleQuote gives it. This quoted form is used only when _tableName
            // already contains a double quote; otherwise _tableName is passed as is.
            if (!_tableName.equals(DBUtil.addDoubleQuote(_dbObject.getObjectName()))) {
                name = "\"" + _dbObject.getSchemaName() + "\"." + name;
            }
            eo.setTableName(_tableName.indexOf('"') < 0 ? _tableName : name);
            eo.setImportProperties(iProps);

            ImportGenFile gen = new ImportGenFile();
            gen.start(eo);
            String ctl = gen.genControlFile(eo);
            // the generator names the data file it copies itself; this one is written in place
            return ctl.replace("INFILE 'null'", "INFILE '" + _fileName + "'") + FormatRegistry.getLineTerminator();
        } catch (Exception e) {
            // Any failure while describing the table or generating the text surfaces from end as
            // an IOException.
            throw new IOException(e);
        }
    }

    @Override
    public boolean isHeaderOptionSupported() {
        return false;
    }

    @Override
    public String getDefaultDelimiter() {
        return "|";
    }

    @Override
    public boolean isDelimiterConfigurable() {
        return true;
    }

    @Override
    public String getDelimiterConfigKey() {
        return "EXPORT_LDR_DELIMITER";
    }

    @Override
    public String getEnclosuresConfigKey() {
        return "EXPORT_LDR_ENCLOSURES";
    }

    @Override
    public String getEnclosureLeftConfigKey() {
        return "EXPORT_LDR_ENCL_LEFT";
    }

    @Override
    public String getEnclosureRightConfigKey() {
        return "EXPORT_LDR_ENCL_RIGHT";
    }

    @Override
    public String getEnclosureRightDoubleConfigKey() {
        return "EXPORT_LDR_ENCL_RIGHT_DOUBLE";
    }

    @Override
    public String getLineTerminatorConfigKey() {
        return "EXPORT_LDR_REC_TERM";
    }

    @Override
    public boolean isSeparateDataFileSupported() {
        return true;
    }

    @Override
    public String getSeparateDataFileConfigKey() {
        return "SEPARATE_DATA_FILE";
    }
}
