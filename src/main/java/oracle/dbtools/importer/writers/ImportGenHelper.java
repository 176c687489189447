package oracle.dbtools.importer.writers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Locale;

import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.data.formattors.ITypeFormattor;
import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.data.model.Column;
import oracle.dbtools.data.model.GenericTable;
import oracle.dbtools.data.model.LoadField;
import oracle.dbtools.data.model.LoadFile;
import oracle.dbtools.datatools.BaseDataFormat;
import oracle.dbtools.db.ConnectionResolver;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.LockManager;
import oracle.dbtools.importer.ImportResources;
import oracle.dbtools.importer.core.ImportDataFormat;
import oracle.dbtools.importer.core.ImportKeys;
import oracle.dbtools.importer.core.ImportProperties;
import oracle.dbtools.importer.core.ImportXMLUtil;
import oracle.dbtools.importer.formattors.DataTypeFormatterRegistry;
import oracle.dbtools.util.Logger;

/**
 * Static helpers for import writers that derive names, control file fields and connection state
 * from ImportProperties.
 */
public final class ImportGenHelper {
   
  /**
   * Get table name from iProps
   * @param iProps
   * @return
   */
  public static final String getTableName(ImportProperties iProps) {
    // A table object with a table wins over TABLE_NAME. The result is null if neither is set.
    GenericTable genTable = (GenericTable)iProps.get(ImportKeys.TABLE);
    if (genTable!=null && genTable.getTable()!=null) {
      return genTable.getTable().getTablename();
    } else {
      return (String)iProps.get(ImportKeys.TABLE_NAME);
    }
  }
  
  /**
   * Check schema name and if different from connected user, prepend it to name 
   * @param iProps
   * @param name
   * @return
   */
  public static final String addUser(ImportProperties iProps, String name) {
    String connUser = (String)iProps.get(ImportKeys.CONNECTION_USER);
    BasicDBObject dbo = (BasicDBObject)iProps.get(ImportKeys.DBOBJECT);
    // Look up the user only when a DBOBJECT is present, and store it in iProps so later calls skip
    // the connection. If the lookup fails, connUser stays null and the name is returned
    // unqualified.
    if (connUser == null && dbo != null) {
      String connName = ((BasicDBObject)iProps.get(ImportKeys.DBOBJECT)).getConnectionName();
      try {
        Connection baseConn = ConnectionResolver.getConnection(connName);
        connUser = baseConn.getMetaData().getUserName();
        iProps.put(ImportKeys.CONNECTION_USER, connUser);
      } catch (Exception e) {}
    }
    String schemaName = null;
    if (dbo !=null) {
      schemaName = (String)iProps.get(ImportKeys.OBJECT_SCHEMA);
      if (schemaName == null) {
        schemaName = ((BasicDBObject)iProps.get(ImportKeys.DBOBJECT)).getSchemaName();
      }
    }
    // The comparison is case-sensitive. Only the schema goes through DBUtil.addDoubleQuote, and
    // the name is appended as given. For example, user SCOTT, schema HR and name EMP give the
    // quoted HR followed by ".EMP".
    if (connUser != null && schemaName != null && !connUser.equals(schemaName)) {
      return DBUtil.addDoubleQuote(schemaName)+"."+name;
    } else {
      return name; 
    }
  }
  
  public static final String getSchema(ImportProperties iProps) {
    String connUser = (String)iProps.get(ImportKeys.CONNECTION_USER);
    BasicDBObject dbo = (BasicDBObject)iProps.get(ImportKeys.DBOBJECT);
    if (connUser == null && dbo != null) {
      String connName = ((BasicDBObject)iProps.get(ImportKeys.DBOBJECT)).getConnectionName();
      try {
        Connection baseConn = ConnectionResolver.getConnection(connName);
        connUser = baseConn.getMetaData().getUserName();
        iProps.put(ImportKeys.CONNECTION_USER, connUser);
      } catch (Exception e) {}
    }
    String schemaName = (String)iProps.get(ImportKeys.OBJECT_SCHEMA);
    if (schemaName == null && dbo != null) {
      schemaName = ((BasicDBObject)iProps.get(ImportKeys.DBOBJECT)).getSchemaName();
    }
    // Without a DBOBJECT the result is the stored CONNECTION_USER, which may be null, and
    // OBJECT_SCHEMA is ignored.
    return dbo == null ? connUser : schemaName;
  } 
  
  /**
   * Check and add escaped double quotes to name if it is an existing table
   * @param iProps
   * @param name
   * @param isEscape
   * @return
   */
  public static final String addDoubleQuote(ImportProperties iProps, String name, boolean isEscape) {
    if (iProps.getValueBoolean(ImportKeys.IS_EXISTING_TABLE)) {
      String value = DBUtil.addDoubleQuote(name);
      if (isEscape && value.startsWith("\"")) {
        // Only the outer quotes get a backslash, so `"EMP"` becomes `\"EMP\"`. Quotes inside the
        // name are left as they are, and a value not starting with a quote is returned unescaped.
        return "\\"+value.substring(0, value.length() - 1)+"\\\"";
      }
      return value;
    }
    return name;
  }
  
  /**
   * Check and add double quotes to name if it is an existing table
   * @param iProps
   * @param name
   * @return
   */
  public static final String addDoubleQuote(ImportProperties iProps, String name) {
    if (iProps.getValueBoolean(ImportKeys.IS_EXISTING_TABLE)) {
      return DBUtil.addDoubleQuote(name);
    } 
    return name;
  }
  
  /**
   * Translate \n to the record terminator of the output file, or of the import data format
   * 
   * @param content
   * @return
   */
  public static final String translateEOL(ImportProperties iProps, String content) {
    // Carriage returns are removed first so CRLF input does not keep a stray CR before the new
    // terminator.
    content = content.replaceAll("\\r", "");
    ImportDataFormat dataFormat = (ImportDataFormat)iProps.get(ImportKeys.IMPORT_DATA_FORMAT);
    String fileOutTerm = dataFormat.getRecordTerminatorValue((String)iProps.get(ImportKeys.FILEOUTNEWLINE));
    String formatTerm = dataFormat.getRecordTerminatorValue(dataFormat.getRecordTerminator());

    // The output file's terminator wins unless it is absent or is the marker for the import file's
    // own terminator. In that case the data format's terminator is used.
    String term = (fileOutTerm !=null && !BaseDataFormat.isRecordTerminatorImportFile(fileOutTerm))? fileOutTerm: formatTerm;
    content = content.replaceAll("\\n", term);
    return content;
  }
  
  public static final String dos(String content) {
    // Stripping CR first keeps existing CRLF from turning into CR CR LF.
    return content.replaceAll("\\r", "").replaceAll("\\n", "\r\n");
  }
  
  public static final String nix(String content) {
    // Lone CR line endings are dropped, not converted, so "a\rb" becomes "ab".
    return content.replaceAll("\\r", "");
  }

  /**
   * return import properties parsed from the config file at configUrl.  
   * 
   * @param configUrl
   * @return
   * @throws IOException
   */
  public static final ImportProperties getConfig(URL configUrl) throws IOException {
    ImportXMLUtil util = new ImportXMLUtil();
    util.setImport(true);
    // The URL path is opened as a local file, so configUrl must point to a file on disk.
    try (InputStream fIn = new FileInputStream(new File(configUrl.getPath()))) {
      util.parseXML(fIn, true);
    }
    return util.getProperties();
  }
  
  public static final String getTaskFullName(ImportProperties iProps) {
    LoadFile loadFile = (LoadFile) iProps.get(ImportKeys.LOAD_FILE);
    String inputFileName = iProps.getValueBoolean(ImportKeys.IS_SOURCE_OSS) ? (String) iProps.get(ImportKeys.OSS_PATH) : loadFile.getName();
    GenericTable table = (GenericTable) iProps.get(ImportKeys.TABLE);
    int loc = -1;
    // Keep only the part after the last '/', so "dir/sub/data.csv" gives "data.csv". A single
    // slash at index 0 is kept.
    if ((loc = inputFileName.lastIndexOf("/"))>0) {
      inputFileName = inputFileName.substring(loc+1);
    }
    String tableName = table.getTable().getTablename();
    return ImportResources.format("TASK_FULL_NAME", tableName, inputFileName);
  }
  
  /**
   * Locks the connection for the duration of import beginning, and having ensured autocommit is turned off.
   * @param conn
   * @param autoCommit receives in [0] the connection's autocommit before the import, to restore it
   * @param exitCode receives in [0] EXIT_SEVERE when the lock or the autocommit fails
   * @return
   */
  public static final boolean lockConnectionForImport(Connection conn, boolean[] autoCommit, ExitCode[] exitCode) {
    boolean connLocked = false;
    try {
      connLocked = LockManager.lock(conn);
      if (!connLocked) {
        Logger.warn(ImportGenHelper.class, ImportResources.getString("LOCK_CONN_ERR"));
        // The short message is set on the EXIT_SEVERE object itself, which is then placed in
        // exitCode[0].
        exitCode[0] = ExitCode.EXIT_SEVERE;
        exitCode[0].setShortMessage(ImportResources.getString("LOCK_CONN_ERR"));
        return false;
      }
      // Record autocommit before turning it off so the caller can restore it. When the lock fails,
      // autoCommit[0] is left untouched.
      autoCommit[0] = conn.getAutoCommit();
      conn.setAutoCommit(false);
    } catch (Exception e) {
      Logger.warn(ImportGenHelper.class, e);
      // Release the lock if reading or turning off autocommit fails, so a failed call never leaves
      // the connection locked.
      if (connLocked) {
        LockManager.unlock(conn);
      }
      exitCode[0] = ExitCode.EXIT_SEVERE;
      exitCode[0].setShortMessage(e.getMessage());
      return false;
    } 
    return connLocked;
  }
  
  /**
   * Format column for both generated and existing tables. Take formatters from DataTypeFormatterRegistry and apply locale
   * 
   * 
   * @param iProps
   * @return
   */
  public static final String[] formatTableColumns(ImportProperties iProps) {
    return formatTableColumns(iProps, false);
  }
 
  /**
   * Format column for both generated and existing tables. Take formatters from DataTypeFormatterRegistry, apply locale, and consider addDoubleQuote for escaping. 
   * 
   * @param iProps
   * @param addDoubleQuote
   * @return
   */
  public static final String[] formatTableColumns(ImportProperties iProps, boolean addDoubleQuote) {
    String[] strCols = null;
    Column[] cols = null;
    String type = null;
    ITypeFormattor fmtor = null;
    
    cols = (Column[])iProps.get(ImportKeys.SELECTED_COLUMNS);

    strCols = new String[cols.length];
    for (int i=0; i<cols.length; i++) {
      type = cols[i].getType();
      // Types are matched upper-cased, so "varchar2" and "VARCHAR2" find the same formatter.
      fmtor = DataTypeFormatterRegistry.getInstance().getFormattor(type.toUpperCase());
      // The fallback VARCHAR2 formatter gets no locale set here.
      if (fmtor != null) {
        fmtor.setLocale((Locale) iProps.get(ImportKeys.LOCALE));
      } else {
        fmtor = DataTypeFormatterRegistry.getInstance().getFormattor("VARCHAR2");
      }
      fmtor.isAddDoubleQuote(addDoubleQuote);
      strCols[i] = fmtor.formatColumn(cols[i]);
    }
    return strCols;
  }
  
  /**
   * Generate control file entries from the table's columns and append to al array. 
   * @param al
   * @param iProps
   * @param isMetaTable
   */
  public static final void genControlFileFields(ArrayList<String> al, ImportProperties iProps, boolean isMetaTable) {
    // Generate entries for all columns of the table
    GenericTable genericTable = (GenericTable)iProps.get(ImportKeys.TABLE);
    // One entry per table column, in table order, with quotes never escaped.
    for (Column c : genericTable.getColumns()) {
      al.add(getField(iProps, isMetaTable, c));
    }
  }
  
  /**
   * Generate fields from Load File and add from load file to al array. 
   * @param al
   * @param iProps
   * @param isMetaTable
   * @param isEscape
   */
  public static final void genFieldsFromLoadFile(ArrayList<String> al, ImportProperties iProps, boolean isMetaTable, boolean isEscape) {
    // Generate entries for all columns from file
    LoadFile loadfile = (LoadFile)iProps.get(ImportKeys.LOAD_FILE);
    GenericTable genericTable = (GenericTable)iProps.get(ImportKeys.TABLE);
    // Nothing is appended without a TABLE. When TABLE is set, LOAD_FILE must be set too.
    if (genericTable!=null) {
      Column[] cols = genericTable.getColumns();
      int i = 0;
      boolean newOrder = false;
      Column c = null;
      for (LoadField f : loadfile.getFields()) {
        c = f.getColumn();
        // i counts every file field, including fields without a column, so such a field still
        // takes up the table column at the same index. The order counts as new once a mapped field
        // meets a differently named column or runs past the last column.
        if (c != null && (i >= cols.length || !cols[i].getName().equals(c.getName()))) {
          newOrder = true;
          break;
        }
        i++;
      }

      // Fewer file fields than table columns also counts as a new order. For example, columns
      // A,B,C with fields A,B give i=2, which is less than 3. When the fields map one to one, in
      // order, onto all columns, nothing is appended to al.
      if (cols.length > i) {
        newOrder = true;
      }
      if (newOrder) {
        for (LoadField f : loadfile.getFields()) {
          c = f.getColumn();
          if (c == null) {
            // a file field that no column takes keeps its place in the list
            al.add(addDoubleQuote(iProps, f.getName(), isEscape) + " CHAR(32767)");
            continue;
          }
          al.add(getField(iProps, isMetaTable, c, isEscape));
        }
      }
    }
  }
  
  /**
   * Get field for a specific column without double quote escaping.   
   * @param iProps
   * @param isMetaTable
   * @param c
   * @return
   */
  public static final String getField(ImportProperties iProps, boolean isMetaTable, Column c) {
    return getField(iProps, isMetaTable, c, false);
  }
  
  /**
   * Get field for a specific column, optionally escaping double quotes.    
   * @param iProps
   * @param isMetaTable
   * @param c
   * @param isEscape
   * @return
   */
  public static final String getField(ImportProperties iProps, boolean isMetaTable, Column c, boolean isEscape) {
    String type;
    String numChars = (String) iProps.get(ImportKeys.CHARNUMCHARACTERS);
    boolean useNumChars = false;
    // CHARNUMCHARACTERS applies only when it is non-empty and all digits. "500" is used, while
    // "500 " or "4k" fall back to the per-type defaults below.
    if (numChars == null || numChars.length() == 0 || !numChars.replaceAll("[0-9]*", "").equals("")) {
    } else {
      useNumChars = true;
    }
    type = c.getType().toUpperCase();
    // With isEscape, the quotes around DATE and TIMESTAMP formats are escaped like the column
    // name. The format text itself is inserted unchanged.
    String q = isEscape ? "\\\"" : "\"";
    switch (type) {
      // Numeric types get only the column name, with no datatype clause.
      case "NUMBER":
      case "INTEGER":
      case "FLOAT":
        // Quoting for column name
        return addDoubleQuote(iProps, c.getName(), isEscape);
      case "DATE":
        // Quoting for column name and date format
        if (c.getFormat() == null)
          return addDoubleQuote(iProps, c.getName(), isEscape) + " DATE";
        else
          return addDoubleQuote(iProps, c.getName(), isEscape) + " DATE " + q + c.getFormat() + q;
      case "TIMESTAMP":
        // Quoting for column name and timestamp format
        if (c.getFormat() == null)
          return addDoubleQuote(iProps, c.getName(), isEscape) + " TIMESTAMP";
        else 
          return addDoubleQuote(iProps, c.getName(), isEscape) + " TIMESTAMP " + q + c.getFormat() + q;
      case "CHAR":
      case "NCHAR":
        // Quoting for column name and set to column's precision for use with CHAR clause
        if (isMetaTable) {
          // Meta data table was created with same precision
          return addDoubleQuote(iProps, c.getName(), isEscape) + " CHAR(" + c.getPrecision() + ")";
        } else {
          if (useNumChars) {
            return addDoubleQuote(iProps, c.getName(), isEscape) + " CHAR("
                    + numChars + ")";
          } else {
            return addDoubleQuote(iProps, c.getName(), isEscape) + " CHAR(2000)";
          }
        }
      case "VARCHAR2":
      case "NVARCHAR2":
        // Quoting for column name and set to column's precision for use with CHAR clause
        if (isMetaTable) {
          // Meta data table was created with same precision
          return addDoubleQuote(iProps, c.getName(), isEscape) + " CHAR(" + c.getPrecision() + ")";
        } else {
          if (useNumChars) {
            return addDoubleQuote(iProps, c.getName(), isEscape) + " CHAR("
                    + numChars + ")";
          } else {
            return addDoubleQuote(iProps, c.getName(), isEscape) + " CHAR(32767)";
          }
        }
      // CLOB and the default case ignore isMetaTable. CHARNUMCHARACTERS still overrides their
      // defaults of 32767 and 4000.
      case "CLOB":
        // Quoting for column name and set this field to CHAR to be loaded as varchar2
        if (useNumChars) {
          return addDoubleQuote(iProps, c.getName(), isEscape) + " CHAR("
                  + numChars + ")";
        } else {
          return addDoubleQuote(iProps, c.getName(), isEscape) + " CHAR(32767)";
        }
      default: {
        // Other data type treated as char  
        if (useNumChars) {
          return addDoubleQuote(iProps, c.getName(), isEscape) + " CHAR("
                  + numChars + ")";
        } else {
          return addDoubleQuote(iProps, c.getName(), isEscape) + " CHAR(4000)";
        }
      }
    }
  }
  
}
