/*
 * Reads, writes and checks the XML configuration used by the import tool. parseXML walks a
 * document rooted at IMPORT_TOOL and fills an ImportProperties map. saveConfigOptions writes such
 * a map back as XML, with every value in CDATA. reconcileConfig compares a loaded configuration
 * with the connection, table and data file chosen now. Parsing must come first: reconcileConfig
 * refuses to run until _isLoaded is set, and it reads both the property map and the _dataFormat
 * field that parsing fills. Reconciliation rewrites the map in place and leaves a data reader for
 * getDataReader.
 */
package oracle.dbtools.importer.core;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.common.utils.DBURLUtil;
import oracle.dbtools.data.formattors.CharFormattor;
import oracle.dbtools.data.formattors.ITypeFormattor;
import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.data.model.Column;
import oracle.dbtools.data.model.GenericTable;
import oracle.dbtools.data.model.LoadField;
import oracle.dbtools.data.model.LoadFile;
import oracle.dbtools.datatools.BaseDataFormat;
import oracle.dbtools.db.ConnectionResolver;
import oracle.dbtools.importer.ImportResources;
import oracle.dbtools.importer.formattors.DataTypeFormatterRegistry;
import oracle.dbtools.importer.readers.DataReaderException;
import oracle.dbtools.importer.readers.DataReaderRegistry;
import oracle.dbtools.importer.readers.DataReaderUtils;
import oracle.dbtools.importer.readers.IDataReadable;
import oracle.dbtools.raptor.format.IFormatOptions;
import oracle.dbtools.raptor.utils.MessageHandler;
import oracle.dbtools.raptor.utils.XLIFFHelper;
import oracle.dbtools.raptor.utils.XMLHelper;
import oracle.dbtools.util.Logger;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An instance holds the state of one configuration. The parser and _rootNodeName survive between
 * parses, while each parseXML call replaces the property map.
 */
public class ImportXMLUtil
{

  /**
   * Element names used by this class. The constant's name, via toString, is the tag text both when
   * writing and when matching on read, where processNode compares child names ignoring case.
   */
  private enum XML_KEYS
  { COLUMN, COLUMN_REFERENCE, CONVERSION_ERRORS, COMMENT, CONNECTION_SETTINGS, DATE_MASK_DATE, DATE_MASK_TIMESTAMP, DATE_MASK_TIMESTAMPTZ, DATE_MASK_TIMESTAMPLTZ, DEFAULT, EDITABLE, EXTERNAL_OPTIONS_SETTINGS, FIELD, FIELD_LENGTH, FIELD_NAME, FILE_COLUMNS, FILE_FIELDS, FILE_SETTINGS, FORMAT, IMPORT_TOOL, IS_BLANK_COLS, IS_CLEANUP_TEST_NEEDED, IS_COPY_LOG, IS_COPY_BAD, IS_DROP_BAD_AND_LOG, IS_DWCS, IS_SOURCE_OSS, IS_TRUNCATE_COLS, LOAD_METHOD_SETTINGS, LOCALE, MATCH, MISSING_FIELDS, NULL_ROWS, NULLABLE, OSS_CREDENTIAL, OSS_PATH, PRECISION, REJECT_LIMIT, SCALE, SOURCE_COL_ID, SOURCE_COL_NAME, TABLE_COL_NAME, TRIM, TRUNCATE_COLS, TYPE, USE_REJECT_LIMIT, USE_VALIDATE, USE_VALIDATE_LIMIT, VALIDATE_LIMIT }

  /**
   * Line separator for the XML declaration and for each line of the reconciliation messages; the
   * out* helpers write a literal newline themselves.
   */
  private static String    _term     = "\n";

  Boolean                  _import         = false;
  /**
   * Turns true at the end of every parseXML call, even one whose parse threw. reconcileConfig
   * therefore uses it only to tell that a parse was attempted, and relies on _rootNodeName for the
   * content.
   */
  boolean                  _isLoaded        = false;
  private DOMParser        _parser;
  /**
   * Checked by each parsing loop before each child; once it is true the walk stops and the
   * remaining children are left unread.
   */
  boolean                  _cancel          = false;

  /**
   * Filled by processDataFormat and later used by reconcileConfig to pick and configure the data
   * reader, so a configuration without an IMPORT_DATA_FORMAT element leaves it null.
   */
  private ImportDataFormat _dataFormat;
  GenericTable                  _table;
  private ImportProperties _iProps;
  private String           _rootNodeName;
  /**
   * Writer shared by the out* helpers. It is only opened inside saveConfigOptions, so the helpers
   * work only while that method runs.
   */
  private OutputStreamWriter _out;
  /**
   * Set by the main reconcileConfig and handed out by getDataReader; it stays null until a
   * reconciliation reaches the reader step.
   */
  private IDataReadable _datareader;
  /**
   * Keeps a single DOMParser per instance, creating it on first use and resetting it before each
   * reuse, so every parse method starts from a reset parser.
   */
  private DOMParser getParser() {
      if(_parser==null) {
          _parser = new DOMParser();
      } else {
          _parser.reset();
      }

      return _parser;
  }
  /**
   * Each parseXML variant replaces _iProps with an empty map, parses without whitespace-only text,
   * and hands the document to processNode. Any exception is only logged, including a
   * NumberFormatException from a malformed number, and whatever was stored before the failure
   * stays. _isLoaded is set either way.
   */
  public void parseXML(final InputStreamReader xml, boolean editable, final String pkg)
  {
    final DOMParser parser = getParser();
    parser.setPreserveWhitespace(false);
    _iProps = new ImportProperties();
    try
    {
         parser.parse( xml );
         XMLDocument doc = parser.getDocument();
         processNode(doc, editable);
    }
    catch( Exception e )
    {
      Logger.warn( getClass(), e );
    }
    _isLoaded = true;
  }
  /**
   * Same flow, reading a byte stream instead of a character reader.
   */
  public void parseXML(final InputStream xml, boolean editable )
  {
    final DOMParser parser = getParser();
    parser.setPreserveWhitespace(false);
    _iProps = new ImportProperties();
    try
    {
         parser.parse( xml );
         XMLDocument doc = parser.getDocument();
         processNode(doc, editable);
    }
    catch( Exception e )
    {
      Logger.warn( getClass(), e );
    }
    _isLoaded = true;
  }
  public void parseXML(final InputStreamReader xml, boolean editable)
  {
    final DOMParser parser = getParser();
    parser.setPreserveWhitespace(false);
    _iProps = new ImportProperties();
    try
    {
         parser.parse( xml );
         XMLDocument doc = parser.getDocument();
         processNode(doc, editable);
    }
    catch( Exception e )
    {
      Logger.warn( getClass(), e );
    }
    _isLoaded = true;
  }
  /**
   * Looks up, through XMLHelper, the value named by the key under the given node. Callers treat a
   * null result and the literal text null alike, through notNull and the convert helpers.
   */
  public String getNodeValue(Node node, XML_KEYS key) {
    return XMLHelper.getNodeValue(node, key.toString());
  }
  public String getNodeValue(Node node, ImportKeys key) {
    return XMLHelper.getNodeValue(node, key.toString());
  }
  public ImportProperties getProperties() {
    return _iProps;
  }
  /**
   * Casts the stored value to String, so it suits only string-valued keys; a missing key gives
   * null.
   */
  public String getPropertyValue(ImportKeys key) {
    return (String)_iProps.get(key);
  }
  /**
   * Returns -1 when the key is absent, which keeps a missing value apart from a stored 0, the
   * value convertPosInt produces for blank input.
   */
  public int getPropertyValueInt(ImportKeys key) {
    return _iProps.get(key)==null?-1:(Integer)_iProps.get(key);
  }
  /**
   * An absent key reads as false; any other stored value must be a Boolean.
   */
  public boolean getPropertyValueBoolean(ImportKeys key) {
    return _iProps.get(key)==null?false:(Boolean)_iProps.get(key);
  }
  public Object getPropertyValueObject(ImportKeys key) {
    return _iProps.get(key);
  }
  /**
   * Returns the name of the first node recorded by the first parse on this instance; for a valid
   * configuration that is IMPORT_TOOL.
   */
  public String getTool() {
    return _rootNodeName;
  }
  /**
   * Walks one level of the tree and hands each known child to its handler. The first call gets the
   * document node: it records the first child's name and stops unless that name is exactly
   * IMPORT_TOOL. The loop then meets the IMPORT_TOOL element and recurses into it. Because
   * _rootNodeName is already set by then, that call dispatches the element's children.
   */
  private void processNode(final Node node, boolean editable)
  {

    // process all the children    
    NodeList children = node.getChildNodes();

    // Because _rootNodeName is set only while null, a second parse on the same instance keeps the
    // first root name and skips this check.
    if (_rootNodeName == null)
    {
      _rootNodeName = children.item(0).getNodeName();
      if (!children.item(0).getNodeName().equals(XML_KEYS.IMPORT_TOOL.toString())) return;
    }

    // Handlers run in document order, and some read what earlier ones stored. FILE_FIELDS needs
    // LOAD_FILE from FILE_SETTINGS, the selected and selectable lists need FILE_COLUMNS, and
    // EXTERNAL_OPTIONS_SETTINGS reads IS_SOURCE_OSS. Unknown element names are skipped.
    for (int i = 0; i < children.getLength() && !_cancel; i++)
    {
        
      // The final LOCALE branch builds a Locale from LANGUAGE, COUNTRY and VARIANT, each turned
      // into an empty string when missing, so an empty LOCALE element gives a locale with empty
      // parts.
      if ((children.item(i)).getNodeName().equalsIgnoreCase(ImportKeys.DBOBJECT.toString()))
        processDbObject(children.item(i), editable);
      else if ((children.item(i)).getNodeName().equalsIgnoreCase(XML_KEYS.CONNECTION_SETTINGS.toString()))
        processConnection(children.item(i), editable);
      else if ((children.item(i)).getNodeName().equalsIgnoreCase(XML_KEYS.FILE_SETTINGS.toString()))
        processFileObject(children.item(i), editable);
      else if ((children.item(i)).getNodeName().equalsIgnoreCase(ImportKeys.IMPORT_DATA_FORMAT.toString()))
        processDataFormat(children.item(i), editable);
      else if ((children.item(i)).getNodeName().equalsIgnoreCase(XML_KEYS.FILE_FIELDS.toString()))
        processFileFields(children.item(i), editable);
      else if ((children.item(i)).getNodeName().equalsIgnoreCase(ImportKeys.FILE_COLUMNS.toString()))
        processFileColumns(children.item(i), editable);
      else if ((children.item(i)).getNodeName().equalsIgnoreCase(ImportKeys.TABLE_COLUMNS.toString()))
        processTableColumns(children.item(i), editable);
      else if ((children.item(i)).getNodeName().equalsIgnoreCase(ImportKeys.SELECTED_COLUMNS.toString()))
        processSelectedColumns(children.item(i), editable);
      else if ((children.item(i)).getNodeName().equalsIgnoreCase(ImportKeys.SELECTABLE_COLUMNS.toString()))
        processSelectableColumns(children.item(i), editable);
      else if ((children.item(i)).getNodeName().equalsIgnoreCase(XML_KEYS.LOAD_METHOD_SETTINGS.toString()))
        processLoadMethod(children.item(i), editable);
      else if ((children.item(i)).getNodeName().equalsIgnoreCase(XML_KEYS.MATCH.toString()))
        processMatch(children.item(i), editable);
      else if ((children.item(i)).getNodeName().equalsIgnoreCase(XML_KEYS.EXTERNAL_OPTIONS_SETTINGS.toString()))
        processExternalOptions(children.item(i), editable);
      else if ((children.item(i)).getNodeName().equalsIgnoreCase(XML_KEYS.IMPORT_TOOL.toString()))
        processNode(children.item(i), editable);
      else if ((children.item(i)).getNodeName().equalsIgnoreCase(XML_KEYS.LOCALE.toString()))
        _iProps.put(ImportKeys.LOCALE, new Locale(notNull(getNodeValue(children.item(i), ImportKeys.LANGUAGE)), notNull(getNodeValue(children.item(i), ImportKeys.COUNTRY)), notNull(getNodeValue(children.item(i), ImportKeys.VARIANT))));
    }

  }

  /**
   * Stores the connection name and user as strings, empty when absent. IS_DWCS is true for any
   * value other than blank, the text null or false.
   */
  private void processConnection(Node node, boolean editable)
  {
    if (node != null) {
      _iProps.put(ImportKeys.CONNECTION_NAME, notNull(getNodeValue(node, ImportKeys.CONNECTION_NAME)));
      _iProps.put(ImportKeys.CONNECTION_USER, notNull(getNodeValue(node, ImportKeys.CONNECTION_USER)));
      _iProps.put(ImportKeys.IS_DWCS, convertBoolean(getNodeValue(node, ImportKeys.IS_DWCS)));
    }
  }

  /**
   * Rebuilds the target database object from four strings by encoding them into a navigator URL
   * through DBURLUtil and wrapping that in a BasicDBObject. saveConfigOptions writes the same four
   * values back from the object's getters, and reconcileConfig compares them with the object
   * chosen now.
   */
  public void processDbObject(Node node, boolean editable)
  {
    if (node != null) {
      String sourceConnName = notNull(getNodeValue(node, ImportKeys.OBJECT_CONNECTION));
      String objectType = notNull(getNodeValue(node, ImportKeys.OBJECT_TYPE));
      String schema = notNull(getNodeValue(node, ImportKeys.OBJECT_SCHEMA));
      String name = notNull(getNodeValue(node, ImportKeys.OBJECT_NAME));
      URL url = DBURLUtil.getURL("sqldev.nav", sourceConnName, null, schema, objectType, name);
      BasicDBObject dbo = new BasicDBObject(url);
      _iProps.put(ImportKeys.DBOBJECT, dbo);
    }
  }

  /**
   * IS_SOURCE_OSS decides which location is read. For object storage, OSS_PATH and OSS_CREDENTIAL
   * are stored and the LoadFile is named after the OSS path; otherwise FILE_PATH is stored and
   * used. Either way LOAD_FILE is set, and processFileFields and reconcileConfig depend on it.
   */
  public void processFileObject(Node node, boolean editable)
  {
    if (node != null) {
      boolean isOss = convertBoolean(getNodeValue(node, ImportKeys.IS_SOURCE_OSS));
      _iProps.put(ImportKeys.IS_SOURCE_OSS, isOss);

      LoadFile loadFile = null;
      if (isOss) {
        _iProps.put(ImportKeys.OSS_PATH, notNull(getNodeValue(node, ImportKeys.OSS_PATH)));
        _iProps.put(ImportKeys.OSS_CREDENTIAL, notNull(getNodeValue(node, ImportKeys.OSS_CREDENTIAL)));
        loadFile = new LoadFile(notNull(getNodeValue(node, ImportKeys.OSS_PATH)));
      }
      else {
        _iProps.put(ImportKeys.FILE_PATH, notNull(getNodeValue(node, ImportKeys.FILE_PATH)));
        loadFile = new LoadFile(notNull(getNodeValue(node, ImportKeys.FILE_PATH)));
      }
      _iProps.put(ImportKeys.LOAD_FILE, loadFile);
    }
  }
  /**
   * Builds the ImportDataFormat from the format string first, because the options it returns
   * decide which remaining settings apply. Header, delimiter, enclosure and record-terminator
   * values are read only when the format reports support for them; otherwise they keep whatever
   * the constructor set. Numeric settings go through convertPosInt, so a blank preview limit
   * becomes 0.
   */
  public void processDataFormat(Node node, boolean editable)
  {
    if (node != null) {
      _dataFormat = new ImportDataFormat(BaseDataFormat.IMPORT_WIZARD, notNull(getNodeValue(node, ImportKeys.DATA_FORMAT)));
      _dataFormat.setEncoding(notNull(getNodeValue(node, ImportKeys.ENCODING)));
      _dataFormat.setUsePreviewLimit(convertBoolean(getNodeValue(node, ImportKeys.USE_PREVIEW_LIMIT)));
      _dataFormat.setPreviewLimit(convertPosInt(getNodeValue(node, ImportKeys.PREVIEW_LIMIT)));
      _dataFormat.setUseMaxLength(convertBoolean(getNodeValue(node, ImportKeys.USE_MAX_LENGTH)));
      _dataFormat.setMaxLength(convertPosInt(getNodeValue(node, ImportKeys.MAX_LENGTH)));
      _dataFormat.setPageId(convertPosInt(getNodeValue(node, ImportKeys.PAGEID)));
      _dataFormat.setWorksheet(notNull(getNodeValue(node, ImportKeys.WORKSHEET_NAME)));

      IFormatOptions options = _dataFormat.getOptions();
      if (options.isHeaderOptionSupported())
      {
        _dataFormat.isHeader(convertBoolean(getNodeValue(node, ImportKeys.IS_HEADER)));
        _dataFormat.setHeaderLocation(convertPosInt(getNodeValue(node, ImportKeys.HEADER_LOCATION)));
      }
      _dataFormat.setSkipRows(convertPosInt(getNodeValue(node, ImportKeys.SKIP_ROWS)));

      if (options.isDelimiterSupported()) {
        // The delimiter is stored in config form and converted back through ImportDataFormat. If
        // that yields null or empty, a comma is used, so a missing DELIMITER element behaves as
        // comma-separated.
        String delimiter = ImportDataFormat.getDelimiterFromConfigValue(notNull(getNodeValue(node, ImportKeys.DELIMITER)));
        if (delimiter==null || delimiter.isEmpty()) delimiter=",";
        _dataFormat.setDelimiter(delimiter);
      }
        

      if (options.isEnclosuresSupported())
      {
        _dataFormat.setEnclosureLeft(ImportDataFormat.getEnclosureFromConfigValue(notNull(getNodeValue(node, ImportKeys.ENCLOSURE_LEFT))));
        _dataFormat.setEnclosureRight(ImportDataFormat.getEnclosureFromConfigValue(notNull(getNodeValue(node, ImportKeys.ENCLOSURE_RIGHT))));
        _dataFormat.isEnclosureRightDouble(convertBoolean(getNodeValue(node, ImportKeys.IS_ENCLOSURE_RIGHT_DOUBLE)));
      }
      if (options.isLineTerminatorSupported()) _dataFormat.setRecordTerminator(ImportDataFormat.getRecordTerminatorFromConfigValue(notNull(getNodeValue(node, ImportKeys.RECORD_TERMINATOR))));

    _iProps.put( ImportKeys.IMPORT_DATA_FORMAT, _dataFormat );
    }
  }

  /**
   * Attaches the FIELD list to the LoadFile created from FILE_SETTINGS. If FILE_SETTINGS has not
   * been seen yet, the fields are dropped without notice.
   */
  public void processFileFields( Node node, boolean editable )
  {
    LoadFile loadFile = (LoadFile)_iProps.get(ImportKeys.LOAD_FILE);
    if( loadFile != null )  loadFile.setFields( getFields( node.getChildNodes() ) );
  }

  /**
   * File columns keep full column definitions. They form the pool that the selected and selectable
   * reference lists are resolved against.
   */
  public void processFileColumns( Node node, boolean editable )
  {
    _iProps.put( ImportKeys.FILE_COLUMNS, getColumns( node.getChildNodes() ) );
  }

  public void processTableColumns( Node node, boolean editable )
  {
    _iProps.put(ImportKeys.TABLE_COLUMNS, getColumns( node.getChildNodes() ) );
  }

  /**
   * Selected and selectable lists hold references only, resolved against the FILE_COLUMNS already
   * stored. Their entries are therefore the same Column objects as in that array, and a change to
   * one shows in the other.
   */
  public void processSelectedColumns( Node node, boolean editable )
  {
    _iProps.put(ImportKeys.SELECTED_COLUMNS, getColumnsFromReference( node.getChildNodes() ) );
  }

  public void processSelectableColumns( Node node, boolean editable )
  {
    _iProps.put(ImportKeys.SELECTABLE_COLUMNS, getColumnsFromReference( node.getChildNodes() ) );
  }

  /**
   * The array is sized to the number of child nodes and indexed by child position, so any child
   * that is not a FIELD leaves a null slot at its position. FIELD_LENGTH must be numeric: a
   * missing value becomes an empty string, parseInt throws, and the rest of the parse ends in
   * parseXML's catch.
   */
  private LoadField[] getFields( NodeList children )
  {
    LoadField[] fields = new LoadField[children.getLength()];
    for (int i=0; (i < children.getLength()) && !_cancel;i++)
    {
      if (children.item(i).getNodeName().equalsIgnoreCase(XML_KEYS.FIELD.toString()))
      {
        LoadField field = new LoadField();
        field.setName(notNull(getNodeValue(children.item(i), XML_KEYS.FIELD_NAME)));
        field.setLength(Integer.parseInt(notNull(getNodeValue(children.item(i), XML_KEYS.FIELD_LENGTH))));
        fields[i] = field;
      }
    }
    return fields;
  }
  /**
   * Works like getFields: one slot per child node, null for children other than COLUMN.
   * SOURCE_COL_ID, PRECISION and SCALE must be numeric or the parse stops. TYPE, DEFAULT, FORMAT
   * and COMMENT are kept as returned and may be null. NULLABLE is true only for the text true in
   * any letter case. EDITABLE defaults to true, but any other non-blank text, even TRUE in upper
   * case, gives false.
   */
  private Column[] getColumns(NodeList children)
  {    
    Column[] columns = new Column[children.getLength()];
    for (int i=0; (i < children.getLength()) && !_cancel;i++)
    {
      if(children.item(i).getNodeName().equalsIgnoreCase(XML_KEYS.COLUMN.toString())) {
          Column col  = new Column();
          col.setName(notNull(getNodeValue(children.item(i), XML_KEYS.TABLE_COL_NAME)));
          col.setSourceColumnName(notNull(getNodeValue(children.item(i), XML_KEYS.SOURCE_COL_NAME)));
          col.setSourceColID(Integer.parseInt(notNull(getNodeValue(children.item(i), XML_KEYS.SOURCE_COL_ID))));
          col.setType(getNodeValue(children.item(i), XML_KEYS.TYPE));
          col.setPrecision(Integer.parseInt(notNull(getNodeValue(children.item(i), XML_KEYS.PRECISION))));
          col.setScale(Integer.parseInt(notNull(getNodeValue(children.item(i), XML_KEYS.SCALE))));
          col.setDefault(getNodeValue(children.item(i), XML_KEYS.DEFAULT));
          col.setFormat(getNodeValue(children.item(i), XML_KEYS.FORMAT));
          col.setComment(getNodeValue(children.item(i), XML_KEYS.COMMENT));
          col.setNullable(Boolean.parseBoolean(notNull(getNodeValue(children.item(i), XML_KEYS.NULLABLE))));
          col.setEditable(Boolean.parseBoolean(notNullBooleanDefaultTrue(getNodeValue(children.item(i), XML_KEYS.EDITABLE))));
          columns[i] = col;
      }
     }
    return columns;
  }

  /**
   * For each COLUMN_REFERENCE child, takes the first file column whose source column name equals
   * the reference's SOURCE_COL_NAME; the reference's table column name and id are not consulted.
   * With no FILE_COLUMNS stored, or no match, the slot stays null. As in getFields, there is one
   * slot per child node.
   */
  private Column[] getColumnsFromReference(NodeList children )
  {
      Column[] columns = new Column[children.getLength()];
      for (int i=0; (i < children.getLength()) && !_cancel; i++)
      {
          String childSourceColName  = notNull(getNodeValue(children.item(i), XML_KEYS.SOURCE_COL_NAME));
          Column[] fileColumns = (Column[])getPropertyValueObject(ImportKeys.FILE_COLUMNS);
          if(children.item(i).getNodeName().equalsIgnoreCase(XML_KEYS.COLUMN_REFERENCE.toString()) && fileColumns!=null)
          {
              for ( Column col : (Column[]) getPropertyValueObject(ImportKeys.FILE_COLUMNS))
              {
                  String sourceColName =col.getSourceColumnName();
                  if (sourceColName!=null && sourceColName.equals(childSourceColName)) {
                    columns[i] = col;
                    break;
                  }
              }
          }
      }
      return columns;
  }

  /**
   * Stores the load method and limits through convertPosInt and the flags through convertBoolean,
   * so absent elements read as 0 and false. saveConfigOptions and reconcileConfig unbox several of
   * these values and rely on them being non-null.
   */
  public void processLoadMethod(Node node, boolean editable) {
      if (node != null) {
        _iProps.put(ImportKeys.LOAD_METHOD, convertPosInt(getNodeValue(node, ImportKeys.LOAD_METHOD)));
        _iProps.put(ImportKeys.STAGING_TABLE_NAME, notNull(getNodeValue(node, ImportKeys.STAGING_TABLE_NAME)));
        _iProps.put(ImportKeys.DROP_STAGING_TABLE, convertBoolean(getNodeValue(node, ImportKeys.DROP_STAGING_TABLE)));
        _iProps.put(ImportKeys.IS_EXISTING_TABLE, convertBoolean(getNodeValue(node, ImportKeys.IS_EXISTING_TABLE)));
        _iProps.put(ImportKeys.TABLE_NAME, notNull(getNodeValue(node, ImportKeys.TABLE_NAME)));
        _iProps.put(ImportKeys.USE_LOAD_LIMIT, convertBoolean(getNodeValue(node, ImportKeys.USE_LOAD_LIMIT)));
        _iProps.put(ImportKeys.LOAD_LIMIT, convertPosInt(getNodeValue(node, ImportKeys.LOAD_LIMIT)));
        _iProps.put(ImportKeys.SEND_TO_WORKSHEET, convertBoolean(getNodeValue(node, ImportKeys.SEND_TO_WORKSHEET)));
      }
  }

  /**
   * MATCH_BY_TYPE is kept as an integer code, 0 when absent.
   */
  public void processMatch(Node node, boolean editable) {
  	if (node != null) {
      _iProps.put(ImportKeys.MATCH_BY_TYPE, convertPosInt(getNodeValue(node, ImportKeys.MATCH_BY_TYPE)));
  	}
  }

  /**
   * Stores the external-table and loader options. The limits, date masks and flags are always
   * read. The directory and file-name settings are read only when IS_SOURCE_OSS, stored earlier
   * from FILE_SETTINGS, is false.
   */
  private void processExternalOptions(Node node, boolean editable) {
    boolean isOss = _iProps.getValueBoolean(ImportKeys.IS_SOURCE_OSS);
    boolean isCart = _iProps.getValueBoolean(ImportKeys.IS_CART);
    
    _iProps.put(ImportKeys.CONVERSION_ERRORS, convertPosInt(getNodeValue(node, ImportKeys.CONVERSION_ERRORS)));
    _iProps.put(ImportKeys.DATE_MASK_DATE, notNull(getNodeValue(node, ImportKeys.DATE_MASK_DATE)));
    _iProps.put(ImportKeys.DATE_MASK_TIMESTAMP, notNull(getNodeValue(node, ImportKeys.DATE_MASK_TIMESTAMP)));
    _iProps.put(ImportKeys.DATE_MASK_TIMESTAMPTZ, notNull(getNodeValue(node, ImportKeys.DATE_MASK_TIMESTAMPTZ)));
    _iProps.put(ImportKeys.DATE_MASK_TIMESTAMPLTZ, notNull(getNodeValue(node, ImportKeys.DATE_MASK_TIMESTAMPLTZ)));
    _iProps.put(ImportKeys.IS_BLANK_COLS, convertBoolean(getNodeValue(node, ImportKeys.IS_BLANK_COLS)));
    _iProps.put(ImportKeys.IS_TRUNCATE_COLS, convertBoolean(getNodeValue(node, ImportKeys.IS_TRUNCATE_COLS)));
    _iProps.put(ImportKeys.MISSING_FIELDS, convertPosInt(getNodeValue(node, ImportKeys.MISSING_FIELDS)));
    _iProps.put(ImportKeys.NULL_ROWS, convertPosInt(getNodeValue(node, ImportKeys.NULL_ROWS)));
  	_iProps.put(ImportKeys.USE_REJECT_LIMIT, convertBoolean(getNodeValue(node, ImportKeys.USE_REJECT_LIMIT)));
    _iProps.put(ImportKeys.REJECT_LIMIT, convertPosInt(getNodeValue(node, ImportKeys.REJECT_LIMIT)));
    _iProps.put(ImportKeys.TRIM, convertPosInt(getNodeValue(node, ImportKeys.TRIM)));
    _iProps.put(ImportKeys.IS_COPY_LOG, convertBoolean(getNodeValue(node, ImportKeys.IS_COPY_LOG)));
    _iProps.put(ImportKeys.IS_COPY_BAD, convertBoolean(getNodeValue(node, ImportKeys.IS_COPY_BAD)));
    _iProps.put(ImportKeys.IS_DROP_BAD_AND_LOG, convertBoolean(getNodeValue(node, ImportKeys.IS_DROP_BAD_AND_LOG)));
    _iProps.put(ImportKeys.USE_VALIDATE, convertBoolean(getNodeValue(node, ImportKeys.USE_VALIDATE)));
    _iProps.put(ImportKeys.USE_VALIDATE_LIMIT, convertBoolean(getNodeValue(node, ImportKeys.USE_VALIDATE_LIMIT)));
    _iProps.put(ImportKeys.VALIDATE_LIMIT, convertPosInt(getNodeValue(node, ImportKeys.VALIDATE_LIMIT)));

    if (!isOss) {
      _iProps.put(ImportKeys.DIRPATH, notNull(getNodeValue(node, ImportKeys.DIRPATH)));
      _iProps.put(ImportKeys.ORADIRNAME, notNull(getNodeValue(node, ImportKeys.ORADIRNAME)));
      _iProps.put(ImportKeys.USEBADFILE, convertBoolean(getNodeValue(node, ImportKeys.USEBADFILE)));
      _iProps.put(ImportKeys.ORABADDIRNAME, notNull(getNodeValue(node, ImportKeys.ORABADDIRNAME)));
      _iProps.put(ImportKeys.USELOGFILE, convertBoolean(getNodeValue(node, ImportKeys.USELOGFILE)));
      _iProps.put(ImportKeys.ORALOGDIRNAME, notNull(getNodeValue(node, ImportKeys.ORALOGDIRNAME)));
      _iProps.put(ImportKeys.USEDISCARDFILE, convertBoolean(getNodeValue(node, ImportKeys.USEDISCARDFILE)));
      _iProps.put(ImportKeys.ORADISCARDDIRNAME, notNull(getNodeValue(node, ImportKeys.ORADISCARDDIRNAME)));
      _iProps.put(ImportKeys.BADDIRNAME, notNull(getNodeValue(node, ImportKeys.BADDIRNAME)));
      _iProps.put(ImportKeys.LOGDIRNAME, notNull(getNodeValue(node, ImportKeys.LOGDIRNAME)));
      _iProps.put(ImportKeys.USEGENDIR, convertBoolean(getNodeValue(node, ImportKeys.USEGENDIR)));
      _iProps.put(ImportKeys.GENDIR, notNull(getNodeValue(node, ImportKeys.GENDIR)));
      _iProps.put(ImportKeys.FILEOUTNEWLINE, notNull(getNodeValue(node, ImportKeys.FILEOUTNEWLINE)));
    }

    // Kept exactly as returned, so it may be null; getString turns that into an empty string when
    // the configuration is saved.
    _iProps.put(ImportKeys.CHARNUMCHARACTERS, getNodeValue(node, ImportKeys.CHARNUMCHARACTERS));
    _iProps.put(ImportKeys.CHARSETVAL, notNull(getNodeValue(node, ImportKeys.CHARSETVAL)));

    // When IS_GENERATE_CHARSET is absent, blank or the text null, it is derived from CHARSETVAL: a
    // non-empty character set value turns generation on. An explicit value goes through
    // convertBoolean.
    String value = getNodeValue(node, ImportKeys.IS_GENERATE_CHARSET);
    if( value == null || value.equals("null") || value.isEmpty() )
      _iProps.put(ImportKeys.IS_GENERATE_CHARSET, !notNull(getNodeValue(node, ImportKeys.CHARSETVAL)).isEmpty() );
    else
      _iProps.put(ImportKeys.IS_GENERATE_CHARSET, convertBoolean(value));
  }

  /**
   * Maps both a real null and the literal text null to an empty string; any other text, including
   * whitespace, is returned unchanged.
   */
  public String notNull(String value) {
    return (value == null || value.equals("null")? "" : value);
  }
  /**
   * Normalizes to the text true or false. Only null, the text null, false or an empty string give
   * false, so other text such as no or 0 gives true.
   */
  public String notNullBoolean(String value) {
    return (value == null || value.equals("null") || value.equals("false") || value.isEmpty() ? "false" : "true");
  }
  /**
   * Opposite default: null, the text null, empty or true give true, and any other text gives
   * false, so TRUE in upper case reads as false.
   */
  public String notNullBooleanDefaultTrue(String value) {
    return (value == null || value.equals("null") || value.equals("true") || value.isEmpty() ? "true" : "false");
  }

  /**
   * Same rule as notNullBoolean, returned as a primitive: only an exact lower-case false, null,
   * the text null or blank is false, so FALSE or 0 count as true.
   */
  public boolean convertBoolean(String value) {
    return (value == null || value.equals("null") || value.equals("false") || value.isEmpty() ? false : true);
  }
    
  /**
   * Blank, null or the text null give 0. Anything else goes to Integer.parseInt, so -3 is returned
   * as -3, and non-numeric text throws NumberFormatException to the caller.
   */
  public int convertPosInt(String value) {
      return (value == null || value.equals("null") || value.isEmpty() ? 0 : Integer.parseInt(value));
  }

    public void setImport(Boolean _import) {
        this._import = _import;
    }

    /**
     * Takes an XLIFFHelper but parses through the same character-stream path as the three-argument
     * form, passing mainImportConfig along as pkg.
     */
    public void parseXML(InputStreamReader userXml, boolean editable,
        String mainImportConfig, XLIFFHelper xliffHelper) {
        parseXML(userXml, editable, mainImportConfig);
    }


  /**
   * Writes the iProps argument, not this instance's map, as an IMPORT_TOOL document. Groups come
   * in an order parseXML can read back, with FILE_SETTINGS and FILE_COLUMNS ahead of the groups
   * that depend on them. Several entries are dereferenced or unboxed unchecked, so LOAD_FILE,
   * IMPORT_DATA_FORMAT, LOCALE, FILE_COLUMNS, TABLE, both reference lists and LOAD_METHOD must be
   * present. Only IOException is caught, and it is reported through MessageHandler, not thrown.
   */
  public void saveConfigOptions(final File configFile, final ImportProperties iProps, final String encoding) {
    try
    {
      OutputStream fout = new FileOutputStream(configFile);
      OutputStream bout = new BufferedOutputStream(fout);
      _out = new OutputStreamWriter(bout, encoding);
      // The declaration names the same encoding the writer uses, so the file is decoded with the
      // charset it was written in.
      _out.write("<?xml version=\"1.0\" encoding=\"" + encoding + "\" ?>" + _term);
      outStartGroup(XML_KEYS.IMPORT_TOOL.toString(), 0);

      boolean isCart = iProps.getValueBoolean( ImportKeys.IS_CART );
      boolean isOss = iProps.getValueBoolean( ImportKeys.IS_SOURCE_OSS );
      boolean isDwcs = iProps.getValueBoolean(ImportKeys.IS_DWCS);
      LoadFile loadFile = (LoadFile)iProps.get( ImportKeys.LOAD_FILE );

      outStartGroup(XML_KEYS.FILE_SETTINGS.toString(), 0);
      outBool(ImportKeys.IS_SOURCE_OSS.toString(), isOss, 1);
      // Only the location matching IS_SOURCE_OSS is written, mirroring processFileObject, which
      // reads only that one back.
      if (!isOss) {
        outString(ImportKeys.FILE_PATH.toString(), loadFile.getName(), 1);
      }
      else {
        outString(ImportKeys.OSS_PATH.toString(), (String)iProps.get(ImportKeys.OSS_PATH), 1);
        outString(ImportKeys.OSS_CREDENTIAL.toString(), (String)iProps.get(ImportKeys.OSS_CREDENTIAL), 1);
      }
      outEndGroup(XML_KEYS.FILE_SETTINGS.toString(), 0);

      outStartGroup(XML_KEYS.CONNECTION_SETTINGS.toString(), 0);
      outString(ImportKeys.CONNECTION_NAME.toString(), (String)iProps.get(ImportKeys.CONNECTION_NAME), 1);
      // IS_DWCS is written only when true. Its absence converts to false on reading, so both cases
      // round-trip.
      if(isDwcs) {
         outBool(ImportKeys.IS_DWCS.toString(), isDwcs, 1); 
      }
      outEndGroup(XML_KEYS.CONNECTION_SETTINGS.toString(), 0);


      // The DBOBJECT group is written for non-cart configurations, and for cart ones only when
      // IS_EXISTING_TABLE is true. The unboxing on the right runs only in the cart case, so there
      // that key must be set. A missing object is written as four empty values.
      if (!isCart || (Boolean)iProps.get( ImportKeys.IS_EXISTING_TABLE )) {
        BasicDBObject dbo = (BasicDBObject)iProps.get( ImportKeys.DBOBJECT );
        outStartGroup(ImportKeys.DBOBJECT.toString(), 0);
        outString(ImportKeys.OBJECT_CONNECTION.toString(), dbo != null ? dbo.getConnectionName() : "", 1);
        outString(ImportKeys.OBJECT_TYPE.toString(), dbo != null ? dbo.getObjectType() : "", 1);
        outString(ImportKeys.OBJECT_SCHEMA.toString(), dbo != null ? dbo.getSchemaName() : "", 1);
        outString(ImportKeys.OBJECT_NAME.toString(), dbo != null ? dbo.getObjectName() : "", 1);
        outEndGroup(ImportKeys.DBOBJECT.toString(), 0);
      }


      ImportDataFormat dataFormat = (ImportDataFormat)iProps.get( ImportKeys.IMPORT_DATA_FORMAT );
      outStartGroup(ImportKeys.IMPORT_DATA_FORMAT.toString(), 0);
      outString(ImportKeys.DATA_FORMAT.toString(), dataFormat.getFormat(), 1);
      outString(ImportKeys.ENCODING.toString(), dataFormat.getEncoding(), 1);
      outBool(ImportKeys.USE_PREVIEW_LIMIT.toString(), dataFormat.getUsePreviewLimit(), 1);
      outInt(ImportKeys.PREVIEW_LIMIT.toString(), dataFormat.getPreviewLimit(), 1);
      outBool(ImportKeys.USE_MAX_LENGTH.toString(), dataFormat.getUseMaxLength(), 1);
      outInt(ImportKeys.MAX_LENGTH.toString(), dataFormat.getMaxLength(), 1);
      outInt(ImportKeys.PAGEID.toString(), dataFormat.getPageId(), 1);
      outString(ImportKeys.WORKSHEET_NAME.toString(), dataFormat.getWorksheet(), 1);

      IFormatOptions options = dataFormat.getOptions();
      // Header, delimiter, enclosure and terminator settings are guarded by the same option checks
      // processDataFormat uses, so a format without support for them neither writes nor reads
      // them.
      if (options.isHeaderOptionSupported()) {
        outBool(ImportKeys.IS_HEADER.toString(), dataFormat.isHeader(), 1);
        outInt(ImportKeys.HEADER_LOCATION.toString(), dataFormat.getHeaderLocation(), 2);
      }
      outInt(ImportKeys.SKIP_ROWS.toString(), dataFormat.getSkipRows(), 1);

      if (options.isDelimiterSupported()) {
        // Values pass through the ImportDataFormat ...ForConfigValue converters, paired with the
        // ...FromConfigValue calls used when reading, so special characters are stored in config
        // form.
        outString(ImportKeys.DELIMITER.toString(), ImportDataFormat.getDelimiterForConfigValue(dataFormat.getDelimiter()), 1);
      }
      if (options.isEnclosuresSupported()) {
        outString(ImportKeys.ENCLOSURE_LEFT.toString(), ImportDataFormat.getEnclosureForConfigValue(dataFormat.getEnclosureLeftValue()), 1);
        outString(ImportKeys.ENCLOSURE_RIGHT.toString(), ImportDataFormat.getEnclosureForConfigValue(dataFormat.getEnclosureRightValue()), 1);
        outBool(ImportKeys.IS_ENCLOSURE_RIGHT_DOUBLE.toString(), dataFormat.isEnclosureRightDouble(), 1);
      }
      if (options.isLineTerminatorSupported()) {
        outString(ImportKeys.RECORD_TERMINATOR.toString(), ImportDataFormat.getRecordTerminatorForConfigValue(dataFormat.getRecordTerminator()), 1);
      }
      outEndGroup(ImportKeys.IMPORT_DATA_FORMAT.toString(), 0);


      Locale locale = (Locale)iProps.get( ImportKeys.LOCALE );
      outStartGroup(XML_KEYS.LOCALE.toString(), 0);
      outString(ImportKeys.LANGUAGE.toString(), locale.getLanguage(), 1);
      outString(ImportKeys.COUNTRY.toString(), locale.getCountry(), 1);
      outString(ImportKeys.VARIANT.toString(), locale.getVariant(), 1);
      outEndGroup(XML_KEYS.LOCALE.toString(), 0);

      outStartGroup(XML_KEYS.FILE_FIELDS.toString(), 0);
      outFields( (LoadFile)iProps.get(ImportKeys.LOAD_FILE), 1);
      outEndGroup(XML_KEYS.FILE_FIELDS.toString(), 0);

      outStartGroup(ImportKeys.FILE_COLUMNS.toString(), 0);
      outColumns( (Column[])iProps.get(ImportKeys.FILE_COLUMNS), 1);
      outEndGroup(ImportKeys.FILE_COLUMNS.toString(), 0);

      outStartGroup(ImportKeys.TABLE_COLUMNS.toString(), 0);
      // Table columns come from the GenericTable under TABLE, not from a Column array, so the
      // written TABLE_COLUMNS reflect the table last stored there.
      outColumns( ((GenericTable)iProps.get(ImportKeys.TABLE)).getColumns(), 1);
      outEndGroup(ImportKeys.TABLE_COLUMNS.toString(), 0);

      // Reference lists write only name, source name and id. On reading they are matched back to
      // FILE_COLUMNS by source name alone, which is why FILE_COLUMNS is written before them.
      outStartGroup(ImportKeys.SELECTABLE_COLUMNS.toString(), 0);
      outColumnReference( (Column[])iProps.get(ImportKeys.SELECTABLE_COLUMNS), 1);
      outEndGroup(ImportKeys.SELECTABLE_COLUMNS.toString(), 0);

      outStartGroup(ImportKeys.SELECTED_COLUMNS.toString(), 0);
      outColumnReference( (Column[])iProps.get(ImportKeys.SELECTED_COLUMNS), 1);
      outEndGroup(ImportKeys.SELECTED_COLUMNS.toString(), 0);

      outStartGroup(XML_KEYS.LOAD_METHOD_SETTINGS.toString(), 0);
      // LOAD_METHOD is unboxed here and also steers the external options below; staging table
      // settings are written only for METHOD_STAGING_EXTERNAL_TABLE.
      int loadMethod = (Integer)iProps.get( ImportKeys.LOAD_METHOD );
      outInt(ImportKeys.LOAD_METHOD.toString(), loadMethod, 1);
      if( loadMethod == ImportDataFormat.METHOD_STAGING_EXTERNAL_TABLE )
      {
        outString(ImportKeys.STAGING_TABLE_NAME.toString(), (String)iProps.get( ImportKeys.STAGING_TABLE_NAME ), 1);
        outBool(ImportKeys.DROP_STAGING_TABLE.toString(), (Boolean)iProps.get( ImportKeys.DROP_STAGING_TABLE ), 1);
      }
      outBool(ImportKeys.IS_EXISTING_TABLE.toString(), (Boolean)iProps.get( ImportKeys.IS_EXISTING_TABLE ), 1);
      outString(ImportKeys.TABLE_NAME.toString(), (String)iProps.get( ImportKeys.TABLE_NAME ), 1);
      
      // Load limit and worksheet settings are written only for local sources, and USE_LOAD_LIMIT
      // and LOAD_LIMIT must be set there. LOAD_LIMIT is written as 0 when the limit is off, so a
      // reloaded configuration does not carry a switched-off limit. A missing SEND_TO_WORKSHEET is
      // written as false.
      if (!isOss)
      {
        final Boolean useLoadLimit = (Boolean)iProps.get(ImportKeys.USE_LOAD_LIMIT);
        outBool( ImportKeys.USE_LOAD_LIMIT.toString(), useLoadLimit, 1 );
        final int loadLimit = (Integer)iProps.get(ImportKeys.LOAD_LIMIT);
        if( useLoadLimit )
          outInt( ImportKeys.LOAD_LIMIT.toString(), loadLimit, 1 );
        else
          outInt( ImportKeys.LOAD_LIMIT.toString(), 0, 1 ); 
        
        if ((Boolean)iProps.get( ImportKeys.SEND_TO_WORKSHEET ) != null)
          outBool(ImportKeys.SEND_TO_WORKSHEET.toString(), (Boolean)iProps.get( ImportKeys.SEND_TO_WORKSHEET ), 1);			
				else
					outBool(ImportKeys.SEND_TO_WORKSHEET.toString(), false, 1);
      }

      outEndGroup(XML_KEYS.LOAD_METHOD_SETTINGS.toString(), 0);

      outStartGroup(XML_KEYS.MATCH.toString(), 0);
      outInt(ImportKeys.MATCH_BY_TYPE.toString(), iProps.getValueInteger(ImportKeys.MATCH_BY_TYPE), 1);
      outEndGroup(XML_KEYS.MATCH.toString(), 0);

      outStartGroup(XML_KEYS.EXTERNAL_OPTIONS_SETTINGS.toString(), 0);

      // Object storage sources and cart loads get the full external-table option set. Other loads
      // get directory settings matching the load method: external and staging tables write
      // database directory names, METHOD_SQLLDR writes bad, log and generated-file directories,
      // and any other method writes none.
      if (isOss || isCart)
      {
        outInt(ImportKeys.CONVERSION_ERRORS.toString(), iProps.getValueInteger(ImportKeys.CONVERSION_ERRORS), 1);
        outString(ImportKeys.DATE_MASK_DATE.toString(), (String)iProps.get( ImportKeys.DATE_MASK_DATE ), 1);
        outString(ImportKeys.DATE_MASK_TIMESTAMP.toString(), (String)iProps.get( ImportKeys.DATE_MASK_TIMESTAMP ), 1);
        outString(ImportKeys.DATE_MASK_TIMESTAMPTZ.toString(), (String)iProps.get( ImportKeys.DATE_MASK_TIMESTAMPTZ ), 1);
        outString(ImportKeys.DATE_MASK_TIMESTAMPLTZ.toString(), (String)iProps.get( ImportKeys.DATE_MASK_TIMESTAMPLTZ ), 1);
        outBool(ImportKeys.IS_BLANK_COLS.toString(), iProps.getValueBoolean(ImportKeys.IS_BLANK_COLS), 1);
        outBool(ImportKeys.IS_TRUNCATE_COLS.toString(), iProps.getValueBoolean(ImportKeys.IS_TRUNCATE_COLS), 1);
        outInt(ImportKeys.MISSING_FIELDS.toString(), iProps.getValueInteger(ImportKeys.MISSING_FIELDS), 1);
        outInt(ImportKeys.NULL_ROWS.toString(), iProps.getValueInteger(ImportKeys.NULL_ROWS), 1);

    		int rejectLimit = iProps.getValueInteger(ImportKeys.REJECT_LIMIT);
        outBool(ImportKeys.USE_REJECT_LIMIT.toString(), iProps.getValueBoolean(ImportKeys.USE_REJECT_LIMIT), 1);
        outInt(ImportKeys.REJECT_LIMIT.toString(), rejectLimit, 1);
        outInt(ImportKeys.TRIM.toString(), iProps.getValueInteger(ImportKeys.TRIM), 1);
        outBool(ImportKeys.IS_COPY_LOG.toString(), iProps.getValueBoolean(ImportKeys.IS_COPY_LOG), 1);
        outBool(ImportKeys.IS_COPY_BAD.toString(), iProps.getValueBoolean(ImportKeys.IS_COPY_BAD), 1);
        outBool(ImportKeys.IS_DROP_BAD_AND_LOG.toString(), iProps.getValueBoolean(ImportKeys.IS_DROP_BAD_AND_LOG), 1);
        outBool(ImportKeys.USE_VALIDATE.toString(), iProps.getValueBoolean(ImportKeys.USE_VALIDATE), 1);

      	outBool(ImportKeys.USE_VALIDATE_LIMIT.toString(), iProps.getValueBoolean(ImportKeys.USE_VALIDATE_LIMIT), 1);
        int validateLimit = iProps.getValueInteger(ImportKeys.VALIDATE_LIMIT);
        // A validate limit of zero or below is written as 0.
        if (validateLimit > 0)
          outInt(ImportKeys.VALIDATE_LIMIT.toString(), validateLimit, 1);
        else
          outInt(ImportKeys.VALIDATE_LIMIT.toString(), 0, 1);
      }
      else
      {
        if (loadMethod == ImportDataFormat.METHOD_EXTERNAL_TABLE || loadMethod == ImportDataFormat.METHOD_STAGING_EXTERNAL_TABLE)
        {
          outString(ImportKeys.DIRPATH.toString(),  getString(ImportKeys.DIRPATH, iProps), 1);
          outString(ImportKeys.ORADIRNAME.toString(), getString(ImportKeys.ORADIRNAME, iProps), 1);
          outBool(ImportKeys.USEBADFILE.toString(), (Boolean)iProps.get( ImportKeys.USEBADFILE ), 1);
          outString(ImportKeys.ORABADDIRNAME.toString(), getString(ImportKeys.ORABADDIRNAME, iProps), 1);
          outBool(ImportKeys.USELOGFILE.toString(), (Boolean)iProps.get( ImportKeys.USELOGFILE ), 1);
          outString(ImportKeys.ORALOGDIRNAME.toString(), getString(ImportKeys.ORALOGDIRNAME, iProps), 1);
          outBool(ImportKeys.USEDISCARDFILE.toString(), (Boolean)iProps.get( ImportKeys.USEDISCARDFILE ), 1);
          outString(ImportKeys.ORADISCARDDIRNAME.toString(), getString(ImportKeys.ORADISCARDDIRNAME, iProps), 1);
        }
        else if (loadMethod == ImportDataFormat.METHOD_SQLLDR && !isCart)
        {
          outString(ImportKeys.BADDIRNAME.toString(), getString(ImportKeys.BADDIRNAME, iProps), 1);
          outString(ImportKeys.LOGDIRNAME.toString(), getString(ImportKeys.LOGDIRNAME, iProps), 1);
          outBool(ImportKeys.USEGENDIR.toString(), (Boolean)iProps.get( ImportKeys.USEGENDIR ), 1);
          outString(ImportKeys.GENDIR.toString(), getString(ImportKeys.GENDIR, iProps), 1);
          outString(ImportKeys.FILEOUTNEWLINE.toString(), getString(ImportKeys.FILEOUTNEWLINE, iProps), 1);
        }
      }

      // Character set settings are written for every source and load method.
      outBool(ImportKeys.IS_GENERATE_CHARSET.toString(), iProps.getValueBoolean(ImportKeys.IS_GENERATE_CHARSET), 1);
      outString(ImportKeys.CHARNUMCHARACTERS.toString(), getString(ImportKeys.CHARNUMCHARACTERS, iProps), 1);
      outString(ImportKeys.CHARSETVAL.toString(), getString(ImportKeys.CHARSETVAL, iProps), 1);

      outEndGroup(XML_KEYS.EXTERNAL_OPTIONS_SETTINGS.toString(), 0);

      outEndGroup(XML_KEYS.IMPORT_TOOL.toString(), 0);
      // Flushing before close pushes buffered output through the writer and both wrapped streams.
      // The finally block closes _out again, which also covers a failure partway through.
      _out.flush();
      _out.close();
    }
    catch (IOException e) {
    	// Write failures are shown to the user with a help topic and not rethrown; the method
    	// returns normally either way.
    	MessageHandler.error(null, ImportResources.getString("OPEN_FILE_ERR"), null, "f1_exportbadfile_html");
    }
    finally {
      try {
        if (_out != null) _out.close();
      } catch (IOException e) {
        Logger.warn( getClass(), e );
      }
    }
  }
    /**
     * Group tags get one tab per level and end with a newline; level 0 writes no indentation.
     */
    private void outStartGroup(String name, int indent) throws IOException {
        if(indent>0) _out.append(getIndent(indent));
        _out.append("<"+name+">\n");
    }
    private void outInt(String name, int i, int indent) throws IOException {
        outString(name, Integer.toString(i), indent);
    }
    private void outBool(String name, boolean b, int indent) throws IOException {
        outString(name, b?"true":"false", indent);
    }
    /**
     * Every value is wrapped in CDATA, so characters such as < or & in names, masks or paths stay
     * text. A null becomes an empty element, which notNull reads back as an empty string.
     */
    private void outString(String name, String value, int indent) throws IOException {
        if(indent>0) _out.append(getIndent(indent));
        if(value==null) value ="";
        _out.append("<"+name+"><![CDATA["+value+"]]></"+name+">\n");
    }
    private void outEndGroup(String name, int indent) throws IOException {
        if(indent>0) _out.append(getIndent(indent));
        _out.append("</"+name+">\n");
    }
    /**
     * Builds a string of idx tab characters; 2 gives two tabs and 0 gives an empty string.
     */
    private String getIndent(int idx) {
        char[] indent = new char[idx];
        for (int i=0;i<idx;i++) indent[i]='\t';
        return new String(indent);
    }

    /**
     * Writes each field's name and length, the two values getFields reads back; loadFile must not
     * be null.
     */
    private void outFields(LoadFile loadFile, int indent) throws IOException {
        for (LoadField field:loadFile.getFields()) {
            outStartGroup(XML_KEYS.FIELD.toString(), indent);
            outString(XML_KEYS.FIELD_NAME.toString(), field.getName(), indent+1);
            outInt(XML_KEYS.FIELD_LENGTH.toString(), field.getLength(), indent+1);
            outEndGroup(XML_KEYS.FIELD.toString(), indent);
        }
    }
    /**
     * Writes, in a COLUMN element each, every property getColumns reads, so a saved column list
     * reloads with the same names, types, sizes and flags.
     */
    private void outColumns(Column[] columns, int indent) throws IOException {
        for (Column col:columns) {
            outStartGroup(XML_KEYS.COLUMN.toString(), indent);
            outString(XML_KEYS.TABLE_COL_NAME.toString(), col.getName(), indent+1);
            outString(XML_KEYS.SOURCE_COL_NAME.toString(), col.getSourceColumnName(), indent+1);
            outInt(XML_KEYS.SOURCE_COL_ID.toString(), col.getSourceColID(), indent+1);
            outString(XML_KEYS.TYPE.toString(), col.getType(), indent+1);
            outInt(XML_KEYS.PRECISION.toString(), col.getPrecision(), indent+1);
            outInt(XML_KEYS.SCALE.toString(), col.getScale(), indent+1);
            outString(XML_KEYS.DEFAULT.toString(), col.getDefault(), indent+1);
            outString(XML_KEYS.FORMAT.toString(), col.getFormat(), indent+1);
            outString(XML_KEYS.COMMENT.toString(), col.getComment(), indent+1);
            outBool(XML_KEYS.NULLABLE.toString(), col.isNullable(), indent+1);
            outBool(XML_KEYS.EDITABLE.toString(), col.isEditable(), indent+1);
            outEndGroup(XML_KEYS.COLUMN.toString(), indent);
        }
    }
    private void outColumnReference (Column[] columns,int indent) throws IOException {
        for (Column col:columns) {
            outStartGroup(XML_KEYS.COLUMN_REFERENCE.toString(), indent);
            outString(XML_KEYS.TABLE_COL_NAME.toString(), col.getName(), indent+1);
            outString(XML_KEYS.SOURCE_COL_NAME.toString(), col.getSourceColumnName(), indent+1);
            outInt(XML_KEYS.SOURCE_COL_ID.toString(), col.getSourceColID(), indent+1);
            outEndGroup(XML_KEYS.COLUMN_REFERENCE.toString(), indent);
        }
    }
    /**
     * Returns an empty string for an absent entry and casts anything else to String, so it suits
     * only string-valued keys.
     */
    private String getString (ImportKeys name,ImportProperties iProps){
            return iProps.get( name )==null?"":(String)iProps.get( name );
    }
      /**
       * Uses the configuration's own table choice, connection, object and FILE_PATH as the import
       * side. The connection and object checks then compare the configuration with itself, and the
       * data file and live table carry the real comparison. IS_EXISTING_TABLE must be stored or
       * the unboxing throws.
       */
      public ExitCode reconcileConfig(String configFileName)
      {
          return reconcileConfig(configFileName, ((Boolean)getPropertyValueObject(ImportKeys.IS_EXISTING_TABLE)).booleanValue(), getPropertyValue(ImportKeys.CONNECTION_NAME), (BasicDBObject)getPropertyValueObject(ImportKeys.DBOBJECT), getPropertyValue(ImportKeys.FILE_PATH));
      }
      /**
       * Keeps the configuration's table choice, connection and object, but takes the data file
       * name and the init and cart flags from the caller.
       */
      public ExitCode reconcileConfig(String configFileName, String importLoadFileName, boolean isInit, boolean isCart) {
          return reconcileConfig(configFileName, ((Boolean)getPropertyValueObject(ImportKeys.IS_EXISTING_TABLE)).booleanValue(), getPropertyValue(ImportKeys.CONNECTION_NAME), (BasicDBObject)getPropertyValueObject(ImportKeys.DBOBJECT), importLoadFileName, isInit, isCart);
      }
  /*
   * Compare objects defined in import and configuration to determine if import can happen.
   * The table choice has to agree:
   * 1. User selected existing table and the config file has existing table.
   * 2. User creates new table and the config file has new table.
   * 
   */
  public ExitCode reconcileConfig(String configFileName, boolean isImportExistingTable, String importConnName, BasicDBObject importDbo, String importLoadFileName) {
    return reconcileConfig(configFileName, isImportExistingTable, importConnName, importDbo, importLoadFileName, false);
  }
  
  public ExitCode reconcileConfig(String configFileName, boolean isImportExistingTable, String importConnName, BasicDBObject importDbo, String importLoadFileName, boolean isInit) {
    return reconcileConfig(configFileName, isImportExistingTable, importConnName, importDbo, importLoadFileName, isInit, false);
  }
  /**
   * Checks in stages, adding a message to eMessages for each finding and raising exitCode to the
   * most severe level reached. Fatal findings end the run by throwing ConfigException, caught at
   * the bottom: bad structure, a table choice that disagrees, an unreadable table or object
   * storage sample, or a reader that cannot open the file. Lesser differences are recorded and
   * checking goes on. Along the way _iProps is pointed at the caller's connection, object, table
   * and file, and the column lists are rebuilt from the file actually found.
   */
  public ExitCode reconcileConfig(String configFileName, boolean isImportExistingTable, String importConnName, BasicDBObject importDbo, String importLoadFileName, boolean isInit, boolean isCart) {
    String nl = _term;
    StringBuffer eMessages = new StringBuffer();
    ExitCode exitCode = ExitCode.EXIT_SUCCESS;
    try {
      // The loaded and root-name checks come first because every later step reads properties that
      // only a parse of an IMPORT_TOOL document stores. A parse that failed before reading
      // anything leaves _rootNodeName null and lands in the second check.
      if (!_isLoaded) {
        exitCode = ExitCode.EXIT_SEVERE;
        String msg = ImportResources.getString( "CONFIG_OPEN_ERROR19" );
        eMessages.append(msg);
        throw new ConfigException( msg, exitCode);
      }

      if (_rootNodeName == null) {
        exitCode = ExitCode.EXIT_SEVERE;
        String msg = ImportResources.format("XML_FILE_ERROR_MESSAGE", configFileName, "\""+XML_KEYS.IMPORT_TOOL.toString()+"\"", ImportResources.getString("XML_FILE_NO_KEY"));
        eMessages.append(msg);
        throw new ConfigException(msg, exitCode, true);
      }

      if (!_rootNodeName.equals(XML_KEYS.IMPORT_TOOL.toString())) {
        exitCode = ExitCode.EXIT_SEVERE;
        String msg = ImportResources.format("XML_FILE_ERROR_MESSAGE", configFileName, "\""+XML_KEYS.IMPORT_TOOL.toString()+"\"", _rootNodeName);
        eMessages.append(msg);
        throw new ConfigException(msg, exitCode,true);
      }

      String connName = getPropertyValue(ImportKeys.CONNECTION_NAME);
      boolean isConfigExistingTable = ((Boolean)getPropertyValueObject(ImportKeys.IS_EXISTING_TABLE)).booleanValue();
      BasicDBObject dbo = (BasicDBObject) getPropertyValueObject(ImportKeys.DBOBJECT);
      
      // Object labels for messages: the schema alone for a new table, schema.name for an existing
      // one. For example, schema HR with table EMP gives HR.EMP; a missing object gives an empty
      // label.
      String configObj = (dbo==null)?"":dbo.getSchemaName() + (isConfigExistingTable ? "." + dbo.getObjectName() : "");
      String importObj = (importDbo != null) ? importDbo.getSchemaName() + (isImportExistingTable ? "." + importDbo.getObjectName() : "") : "";
      // Init and cart runs skip the agreement checks. Otherwise, mismatched existing-table choices
      // are fatal. A different connection, a different existing object, or a different schema for
      // a new table are only warnings; when they agree, a confirming line is added instead.
      if (!(isInit || isCart)) {
        if (isImportExistingTable && !isConfigExistingTable) {
          exitCode = ExitCode.EXIT_SEVERE;
          String msg = ImportResources.format("CONFIG_OPEN_ERROR0", importObj);
          eMessages.append(msg);
          throw new ConfigException(msg, exitCode);
        }
  
        if (isConfigExistingTable && !isImportExistingTable) {
          String msg = ImportResources.format("CONFIG_OPEN_ERROR1", configObj);
          eMessages.append(msg);
          exitCode = ExitCode.EXIT_SEVERE;
          throw new ConfigException(msg, exitCode);
        }

        if (importConnName != null && !importConnName.equals(connName)) {
          exitCode = ExitCode.EXIT_WARNING;
          eMessages.append(ImportResources.format("CONFIG_OPEN_ERROR2", ConnectionResolver.getDisplayName(connName), ConnectionResolver.getDisplayName(importConnName)) + nl);
        } else {
          eMessages.append(ImportResources.format("CONFIG_OPEN_ERROR27",ConnectionResolver.getDisplayName(connName))+nl);
        }
        // This branch dereferences both objects, so when isImportExistingTable is true, both
        // importDbo and the configured DBOBJECT are expected to be set.
        if (isImportExistingTable && (
                                              !importDbo.getSchemaName().equals(dbo.getSchemaName()) || 
                                              !importDbo.getObjectType().equals(dbo.getObjectType()) ||
                                              !importDbo.getObjectName().equals(dbo.getObjectName())
                                              )) {
          exitCode = ExitCode.EXIT_WARNING;
          eMessages.append(ImportResources.format("CONFIG_OPEN_ERROR3", configObj, importObj) + nl);
        } else if(!isImportExistingTable && dbo!=null && importDbo!=null && (
                                              !importDbo.getSchemaName().equals(dbo.getSchemaName()) 
                                          )) {
          exitCode = ExitCode.EXIT_WARNING;
          eMessages.append(ImportResources.format("CONFIG_OPEN_ERROR30", configObj, importObj) + nl);
      } else {
          eMessages.append(ImportResources.format("CONFIG_OPEN_ERROR26",configObj)+nl);
      }
      }
      // at this point we can still import to the imported config object
      _iProps.put(ImportKeys.CONNECTION_NAME, importConnName);
      // From here on, the caller's connection and object replace the configured ones, so the table
      // lookup and any later save use what was chosen now.
      _iProps.put( ImportKeys.DBOBJECT, importDbo );
      
      GenericTable importTable = null;
      // For an existing table, the configured TABLE_COLUMNS are compared in both directions with
      // the live table read through the caller's connection. For a new table, the target is built
      // from the configured TABLE_NAME and FILE_COLUMNS.
      if (isImportExistingTable) {
        GenericTable configTable = new GenericTable();
        configTable.setTableName(getPropertyValue(ImportKeys.TABLE_NAME));
        Column[] tableCols = (Column[])getPropertyValueObject(ImportKeys.TABLE_COLUMNS);
          for (int i = 0; i < tableCols.length; i++)
              configTable.addColumn(tableCols[i]);
          try {
            // A null getTable result ends the run with EXIT_ERROR. Any other failure while loading
            // is wrapped as EXIT_SEVERE, with the messages so far included in its text.
            importTable = new GenericTable(ConnectionResolver.getConnection(importDbo.getConnectionName()), importDbo.getSchemaName(), importDbo.getObjectName(), true);
            if (importTable.getTable() == null) {
              exitCode = ExitCode.EXIT_ERROR;
              String msg = ImportResources.format("CONFIG_OPEN_ERROR24", importObj, ConnectionResolver.getDisplayName(importConnName));
              Logger.severe(getClass(), msg);
              eMessages.append(msg);
              throw new ConfigException(msg, exitCode);
            }
            _iProps.put( ImportKeys.TABLE, importTable );
          }
          catch( ConfigException e ) {
            // Rethrown unchanged so the EXIT_ERROR raised just above is not turned into the severe
            // failure below.
            throw e;
          }
          catch( Exception e ) {
            exitCode = ExitCode.EXIT_SEVERE;
            Logger.severe( getClass(), e );
            String msg = ImportResources.format("CONFIG_OPEN_ERROR8", importObj, eMessages+e.getMessage());
            eMessages.append(msg);
            throw new ConfigException(msg, exitCode);
          }


          Column importCol = null;
          boolean columnTitleWritten = false;
          
          // formatter for CLOB 
          DataTypeFormatterRegistry.getInstance().registerFormattor("CLOB", CharFormattor.class, false, false, false);
          // CLOB is registered with CharFormattor only for this loop and unregistered right after
          // it. A changed CLOB column therefore finds a formatter and stays a warning instead of
          // an error.
          ITypeFormattor fmtor = null;
          // A configured column missing from the live table is a warning. A column whose type
          // differs, or whose live precision or scale is larger, is also a warning: configured
          // NUMBER(5,2) against live NUMBER(10,2) gives one, since 10 > 5. It becomes an error
          // when no formatter is registered for the live type. The CONFIG_OPEN_ERROR4 heading is
          // written before the first such line only.
          for (Column col : configTable.getColumns()) {
            importCol = importTable.getTable().getColumnByName(col.getName());
            if (importCol == null) {
              if (!columnTitleWritten) {
                eMessages.append(ImportResources.format("CONFIG_OPEN_ERROR4") + _term);
                columnTitleWritten = true;
              }
              eMessages.append(ImportResources.format("CONFIG_OPEN_ERROR6", col.getName() + _term));
              exitCode = getExitCodeHighest(exitCode, ExitCode.EXIT_WARNING);
            } else if (!importCol.getType().equals(col.getType()) || importCol.getPrecision() > col.getPrecision() ||
                       importCol.getScale() > col.getScale()) {
              if (!columnTitleWritten) {
                eMessages.append(ImportResources.format("CONFIG_OPEN_ERROR4") + _term);
                columnTitleWritten = true;
              }
              eMessages.append(ImportResources.format("CONFIG_OPEN_ERROR5", importCol.getName() + _term));
              exitCode = getExitCodeHighest(exitCode, ExitCode.EXIT_WARNING);
              fmtor = DataTypeFormatterRegistry.getInstance().getFormattor(importCol.getType().toUpperCase());
              if (fmtor == null) {
                if (!columnTitleWritten) {
                  eMessages.append(ImportResources.format("CONFIG_OPEN_ERROR4") + _term);
                  columnTitleWritten = true;
                }
                eMessages.append(ImportResources.format("CONFIG_OPEN_ERROR32", importCol.getName(), importCol.getType()));
                exitCode = getExitCodeHighest(exitCode, ExitCode.EXIT_ERROR);
              }
            }
          }
          DataTypeFormatterRegistry.getInstance().unregisterFormattor("CLOB");
          Column col = null;
          // Reverse pass: live columns that the configured column list lacks are warnings.
          for (Column impCol : importTable.getColumns()) {
            col = configTable.getTable().getColumnByName(impCol.getName());
            if (col == null) {
              if (!columnTitleWritten) {
                eMessages.append(ImportResources.format("CONFIG_OPEN_ERROR4") + _term);
                columnTitleWritten = true;
              }
              eMessages.append(ImportResources.format("CONFIG_OPEN_ERROR7", impCol.getName() + _term));
              exitCode = getExitCodeHighest(exitCode, ExitCode.EXIT_WARNING);
            }
          }
      } else {
          importTable = new GenericTable();
          importTable.setTableName(getPropertyValue(ImportKeys.TABLE_NAME));
          _iProps.put(ImportKeys.TABLE_NAME, getPropertyValue(ImportKeys.TABLE_NAME));
          importTable.setColumns((Column[])getPropertyValueObject(ImportKeys.FILE_COLUMNS));
      }
      _iProps.put(ImportKeys.TABLE, importTable);
      LoadFile loadFile = (LoadFile)getPropertyValueObject(ImportKeys.LOAD_FILE);
        // Captured from the configured LoadFile before the file is replaced or read; serves as the
        // expected field list in the checks below.
        ArrayList<LoadField> configFields = (ArrayList)loadFile.getFields();
        boolean isOss = getPropertyValueBoolean(ImportKeys.IS_SOURCE_OSS);
        /*
         * The load file name may be given as a file URL; convert it to a plain path.
         */
        if (!isOss) {
          try {
            URL url = new URL(importLoadFileName);
            File file = new File(url.toURI());
            importLoadFileName = file.getPath();
          } catch (Exception e) {
          }
        }
        // The caller's name is used when given; otherwise the configured file name is checked.
        File newFile = new File(importLoadFileName != null && !importLoadFileName.equals("") ? importLoadFileName : loadFile.getName());
        // The branches are exclusive and tried in order. A local file that is missing or is a
        // directory is severe but does not stop the run. A different local or object storage name
        // replaces LOAD_FILE with a warning. A cart run with a name keeps the file as is. Anything
        // else keeps the configured file, notes that, and copies its name into importLoadFileName
        // for the object storage step.
        if( !isOss && (newFile == null || newFile.isDirectory() || !newFile.isFile())) {
          eMessages.append(ImportResources.format("CONFIG_OPEN_ERROR10", newFile.getPath() + _term));
          exitCode = ExitCode.EXIT_SEVERE;
        } else if (!isOss && importLoadFileName != null && !importLoadFileName.equals("") && !importLoadFileName.equals(loadFile.getName())) {
          eMessages.append(ImportResources.format("CONFIG_OPEN_ERROR28", loadFile.getName(), importLoadFileName) + _term);
        loadFile = new LoadFile(importLoadFileName);
            _iProps.put(ImportKeys.LOAD_FILE, loadFile);
          exitCode = ExitCode.EXIT_WARNING;
        } else if (isOss && importLoadFileName != null && !importLoadFileName.equals("") && !importLoadFileName.equals(getPropertyValue(ImportKeys.OSS_PATH))) {
          eMessages.append(ImportResources.format("CONFIG_OPEN_ERROR28", loadFile.getName(), importLoadFileName) + _term);
          loadFile = new LoadFile(importLoadFileName);
              _iProps.put(ImportKeys.LOAD_FILE, loadFile);
          exitCode = ExitCode.EXIT_WARNING;
        } else if(isCart && importLoadFileName != null && !importLoadFileName.isEmpty()) {
          //do nothing...loadFile is already correct
        } else {
          eMessages.append(ImportResources.format("CONFIG_OPEN_ERROR31", loadFile.getName()) + _term);
          importLoadFileName = loadFile.getName();
        }
      
        // For object storage, only a sample is fetched with the stored credential. It is written
        // to a temporary file marked for deletion when the JVM exits, with an extension taken from
        // the OSS path. LOAD_FILE then points at that file, so the reader parses the local sample.
        // A fetch failure ends the run with at least EXIT_ERROR; a failure writing the sample is
        // only logged.
        if ( isOss ) {
          byte[] sample = null;
          try {
            sample = CloudStorageUtils.getSampleBytes(_iProps, importLoadFileName,(String)_iProps.get(ImportKeys.OSS_CREDENTIAL));
          } catch (Exception e) {
            String msg  = ImportResources.format("OPEN_FILE_CRED_ERROR", importLoadFileName, ConnectionResolver.getDisplayName((String)_iProps.get(ImportKeys.CONNECTION_NAME)), (String)_iProps.get(ImportKeys.OSS_CREDENTIAL), e.getLocalizedMessage());
            eMessages.append(msg);
            exitCode = getExitCodeHighest(exitCode, ExitCode.EXIT_ERROR);
            throw new ConfigException(msg, exitCode);
          }
          if ( sample != null ) {
            try {
              String tmpFileName = DataReaderUtils.getTempName( "oss" ); 
              File tmpFile = File.createTempFile(tmpFileName, "."+CloudStorageUtils.getOssTempExtension((String)_iProps.get(ImportKeys.OSS_PATH)));
              tmpFile.deleteOnExit();
              FileOutputStream out = new FileOutputStream(tmpFile);
              out.write(sample);
              loadFile = new LoadFile(tmpFile.getPath());
                  _iProps.put(ImportKeys.LOAD_FILE, loadFile);
              out.flush();
              out.close();
            } catch (Exception e) {
              Logger.warn( getClass(), e );
            }
          }
        }
      // The reader is chosen by the configured format name, so _dataFormat must have been parsed.
      // A DataReaderException while opening the file or selecting the page ends the run.
      _datareader = DataReaderRegistry.getReaderUsingFormat(_dataFormat.getFormat());
        try {
          _datareader.setFileName(loadFile.getName());
          _datareader.setPage(_dataFormat.getPageId());
        } catch(DataReaderException e) {
          String msg = ImportResources.format("OPEN_FILE_ERROR", loadFile.getName(), e.getMessage());
          eMessages.append(msg);
          exitCode = getExitCodeHighest(exitCode, ExitCode.EXIT_ERROR);
          throw new ConfigException(msg, exitCode);
        }
        
        // The reader gets the format settings before createFields; the checks below read
        // loadFile's fields afterwards.
        this._datareader.setDataFormat(_dataFormat);
        _datareader.createFields(loadFile);
        
        // A field count that differs from the configuration, such as 5 in the file against 4
        // configured, is an error. Checking continues so every difference is listed.
        if (loadFile.getFieldCount() != configFields.size()) {
          String fileCount = Integer.toString(loadFile.getFieldCount());
          String configCount = Integer.toString(configFields.size());
          eMessages.append(ImportResources.format("CONFIG_OPEN_ERROR13", fileCount, configCount) + _term);
          exitCode = getExitCodeHighest(exitCode, ExitCode.EXIT_ERROR);
      }
        
        // found serves as a per-iteration flag and is reset after each match, so the next field
        // starts from false.
        boolean found = false;
        boolean columnTitleWritten = false;
        
        // check for field length changes and fields missing from the data file
        for (LoadField configField : configFields) {
          // Fields are matched by exact name. A field that grew in the file is a warning, such as
          // configured length 20 against 35 in the file; a configured field the file lacks is an
          // error.
          for (LoadField dataField : loadFile.getFields()) {
            if (dataField.getName().equals(configField.getName())) {
              if (dataField.getLength() > configField.getLength()) {
                if (!columnTitleWritten) {
                  eMessages.append(ImportResources.format("CONFIG_OPEN_ERROR18") + nl);
                  columnTitleWritten = true;
                }
                eMessages.append(ImportResources.format("CONFIG_OPEN_ERROR12", dataField.getName()) + nl);
                exitCode = getExitCodeHighest(exitCode, ExitCode.EXIT_WARNING);
              }
              found = true;
              break;
            }
          }

          if (!found) {
            if (!columnTitleWritten) {
              eMessages.append(ImportResources.format("CONFIG_OPEN_ERROR18") + nl);
              columnTitleWritten = true;
            }
            eMessages.append(ImportResources.format("CONFIG_OPEN_ERROR11", configField.getName()) + nl);
            exitCode = getExitCodeHighest(exitCode, ExitCode.EXIT_ERROR);
          } else
            found = false;
        }
        
        // now check for field additions        
        int colId = 0;
        // colId counts data fields in file order, so a new or default column gets its field's
        // position as source id: the third field gets 2, whichever branch creates it.
        ArrayList<Column> newFileCols = new ArrayList<Column>();
        Column[] fileCols = (Column[])getPropertyValueObject(ImportKeys.FILE_COLUMNS);
        // A field found in the configuration reuses the configured file column with the same
        // source name or, when none is stored, a default nullable VARCHAR2 column sized to the
        // field length. A field new to the file gets the same default column and is reported as an
        // error. Each field is linked to its column through setColumn.
        for (LoadField dataField : loadFile.getFields()) {
          for (LoadField configField : configFields) {
            if (dataField.getName().equals(configField.getName())) {
              found = true;
              colId++;
              Column fileCol = getColumnBySource(dataField.getName(), fileCols);
              if (fileCol != null) {
                newFileCols.add(fileCol);
                dataField.setColumn(fileCol);
              } else {
                Column column = new Column();
                column.setSourceColumnName(dataField.getName());
                column.setName("");
                column.setSourceColID(colId - 1);
                column.setPrecision(dataField.getLength());
                column.setType("VARCHAR2");
                column.setScale(0);
                column.setNullable(true);
                column.setEditable(true);
                newFileCols.add(column);
                dataField.setColumn(column);
    }
              break;
            }
          }
          if (!found) {
            Column column = new Column();
            column.setSourceColumnName(dataField.getName());
            column.setName("");
            column.setSourceColID(colId++);
            column.setPrecision(dataField.getLength());
            column.setType("VARCHAR2");
            column.setScale(0);
            column.setNullable(true);
            column.setEditable(true);
            newFileCols.add(column);
            dataField.setColumn(column);
            if (!columnTitleWritten) {
              eMessages.append(ImportResources.format("CONFIG_OPEN_ERROR18") + nl);
              columnTitleWritten = true;
            }
            eMessages.append(ImportResources.format("CONFIG_OPEN_ERROR15", dataField.getName()) + nl);
            exitCode = getExitCodeHighest(exitCode, ExitCode.EXIT_ERROR);
          }
          else
            found = false;
        }
          
        // FILE_COLUMNS is replaced by the rebuilt list in data file order, dropping configured
        // columns for fields the file no longer has.
        _iProps.put(ImportKeys.FILE_COLUMNS, newFileCols.toArray(new Column[newFileCols.size()]));
        
        // now check the selected columns
        Column[] selectedCols = (Column[])getPropertyValueObject(ImportKeys.SELECTED_COLUMNS);
        // A selected column survives only if the target table has a column of that name, which
        // then receives its format. Others are errors naming the source column, target column and
        // object.
        ArrayList<Column> newSelected = new ArrayList<Column>();
        if (selectedCols != null) {
            for (Column selectedCol : selectedCols) {
              Column tblCol = importTable.getTable().getColumnByName(selectedCol.getName());
              if (tblCol != null) {
                newSelected.add(selectedCol);
                tblCol.setFormat(selectedCol.getFormat());
              }
             else {
               if (!columnTitleWritten) {
              eMessages.append(ImportResources.format("CONFIG_OPEN_ERROR18") + _term);
                 columnTitleWritten = true;
               }
                eMessages.append(ImportResources.format("CONFIG_OPEN_ERROR25", selectedCol.getSourceColumnName(), selectedCol.getName(), importObj) + nl);
              exitCode = getExitCodeHighest(exitCode, ExitCode.EXIT_ERROR);
            }
          } 
        }
        
          ArrayList<Column> newSelectable = new ArrayList<Column>();
        // Empty lists are stored as zero-length arrays, not null, so saveConfigOptions can iterate
        // them.
        if (!newSelected.isEmpty())
           _iProps.put(ImportKeys.SELECTED_COLUMNS, newSelected.toArray(new Column[newSelected.size()])); 
        else
          _iProps.put(ImportKeys.SELECTED_COLUMNS, new Column[0]);
       
        // Each rebuilt file column not already selected, matched by source name, becomes
        // selectable again. Its target name is cleared for an existing table and set to its source
        // name for a new one. These are the same objects now stored in FILE_COLUMNS, so their
        // names change there too.
        boolean isExistingTable = _iProps.getValueBoolean(ImportKeys.IS_EXISTING_TABLE);
        // reset the selectableColumns
        for (Column fileCol : newFileCols) {
          if (getColumnBySource(fileCol.getSourceColumnName(), newSelected) == null) {
            fileCol.setName(isExistingTable?"":fileCol.getSourceColumnName());
            newSelectable.add(fileCol);
          }
        }
        
        if (!newSelectable.isEmpty())
          _iProps.put(ImportKeys.SELECTABLE_COLUMNS, newSelectable.toArray(new Column[newSelectable.size()]));
        else
          _iProps.put(ImportKeys.SELECTABLE_COLUMNS, new Column[0]);
          
        // The collected messages are attached to the final code. On ConfigException, the thrown
        // code receives them plus the exception text as its short message. Each throw site assigns
        // exitCode and passes it to the exception, so the method returns that level.
        exitCode.setMessage(eMessages.toString());

    } catch (ConfigException ce) {
      ce.getExitCode().setMessage(eMessages.toString());
      ce.getExitCode().setShortMessage(ce.getMessage());
    }
      return exitCode;
  }

    /**
     * Reads only the FILE_PATH from a configuration, without touching _iProps or _isLoaded.
     * Returns an empty string when parsing fails, and null when the root is not IMPORT_TOOL or no
     * FILE_SETTINGS is found. It shares the parser and _rootNodeName with parseXML.
     */
    public String parseXMLForFile(InputStreamReader xml, boolean editable) {
        final DOMParser parser = getParser();
        parser.setPreserveWhitespace(false);
        try {
            parser.parse( xml );
            XMLDocument doc = parser.getDocument();
            return processNodeGetFile( doc, editable );
        } catch( Exception e ) {
            Logger.warn( getClass(), e );
        }
        return "";
    }
    /**
     * Applies the same root check as processNode, then returns at the first FILE_SETTINGS element,
     * descending into IMPORT_TOOL to reach it.
     */
    private String processNodeGetFile(final Node node, boolean editable) {

        // process all the children    
        NodeList children = node.getChildNodes();

        if (_rootNodeName == null) {
            _rootNodeName = children.item(0).getNodeName();
            if (!children.item(0).getNodeName().equals(XML_KEYS.IMPORT_TOOL.toString()))
                return null;
        }

        for (int i = 0; i < children.getLength() && !_cancel; i++) {

            if ((children.item(i)).getNodeName().equalsIgnoreCase(XML_KEYS.FILE_SETTINGS.toString())) {
                return getNodeValue(children.item(i), ImportKeys.FILE_PATH);
            }
            if ((children.item(i)).getNodeName().equalsIgnoreCase(XML_KEYS.IMPORT_TOOL.toString()))
                return processNodeGetFile(children.item(i), editable);
        }
        return null;
    }
    /**
     * Lighter check for displaying a configuration: the same load and root checks as
     * reconcileConfig, then TABLE is set from the configured TABLE_COLUMNS for an existing table
     * or FILE_COLUMNS for a new one. There is no database, file or reader access.
     * IS_EXISTING_TABLE must be stored, and a failure attaches only the exception text to the
     * code.
     */
    public ExitCode reconcileConfigForShow(String configFileName) {
        ExitCode exitCode = ExitCode.EXIT_SUCCESS;
        try {
            if (!_isLoaded) {
                exitCode = ExitCode.EXIT_SEVERE;
                throw new ConfigException(ImportResources.getString("CONFIG_OPEN_ERROR19"), exitCode);
            }

            if (_rootNodeName == null) {
                exitCode = ExitCode.EXIT_SEVERE;
                throw new ConfigException(ImportResources.format("XML_FILE_ERROR_MESSAGE", configFileName, "\"" + XML_KEYS.IMPORT_TOOL.toString() + "\"", ImportResources.getString("XML_FILE_NO_KEY")), exitCode, true);
            }

            if (!_rootNodeName.equals(XML_KEYS.IMPORT_TOOL.toString())) {
                exitCode = ExitCode.EXIT_SEVERE;
                throw new ConfigException(ImportResources.format("XML_FILE_ERROR_MESSAGE", configFileName, "\"" + XML_KEYS.IMPORT_TOOL.toString() + "\"", _rootNodeName), exitCode, true);
            }
            boolean isConfigExistingTable = ((Boolean)getPropertyValueObject(ImportKeys.IS_EXISTING_TABLE)).booleanValue();

            GenericTable configTable = new GenericTable();
            configTable.setTableName(getPropertyValue(ImportKeys.TABLE_NAME));
            
            if (isConfigExistingTable) {
              configTable.setTableName(getPropertyValue(ImportKeys.TABLE_NAME));
              Column[] tableCols = (Column[])getPropertyValueObject(ImportKeys.TABLE_COLUMNS);
                for (int i = 0; i < tableCols.length; i++)
                  configTable.addColumn(tableCols[i]);
            }
            else {
              configTable.setColumns((Column[])getPropertyValueObject(ImportKeys.FILE_COLUMNS));
            }
            _iProps.put(ImportKeys.TABLE, configTable);
        } catch (ConfigException ce) {
          ce.getExitCode().setMessage(ce.getMessage());
        }
        return exitCode;
    }
    
    /**
     * Returns the first column whose non-null source name equals name, or null; used with the
     * FILE_COLUMNS array during reconciliation.
     */
    private Column getColumnBySource(String name, Column[] cols) {
      for (Column col : cols) {
        String sourceColName =col.getSourceColumnName();
        if (sourceColName!=null && sourceColName.equals(name))
          return col;
      }
      return null;
    }
  /**
   * List form used for the selected columns. Unlike the array form, it calls equals on each source
   * name directly, so every column in cols needs a source name.
   */
  private Column getColumnBySource(String name, Iterable<Column> cols) {
    for (Column col : cols)
      if (col.getSourceColumnName().equals(name))
        return col;
    return null;
  }
    public IDataReadable getDataReader()
    {
      return _datareader;
    }
    /**
     * Keeps whichever code has the higher severity, the first on a tie, so repeated calls only
     * raise the level.
     */
    private ExitCode getExitCodeHighest(ExitCode exitCode1, ExitCode exitCode2) {
      return exitCode2.getSeverity() > exitCode1.getSeverity() ? exitCode2 : exitCode1;
    }

}
