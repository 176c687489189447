/*
 * Implements the LOAD command. It reads delimited data from a local file (plain, gzip or the first
 * zip entry) or from a cloud storage object, then either loads the data into a table or only shows
 * or creates the table DDL derived from the data. handleEvent parses the tokens, records the
 * target schema and table, the source and the mode in instance fields, and checks the format and
 * whether the table exists; doLoad runs only when every check passes. doLoad builds load
 * parameters from context properties, scans the input, reopens it and loads. The loader's report
 * goes to a temporary file that is echoed to the script output at the end. Instance fields carry
 * state between these steps, so validateTable and the source checks must run before doLoad.
 */
package oracle.dbtools.cmdline;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipFile;

import oracle.dbtools.commands.CSCommon;
import oracle.dbtools.commands.CloudStorageCommand;
import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.data.loadservice.LoadAPI;
import oracle.dbtools.data.loadservice.LoadParmsAPI;
import oracle.dbtools.data.readservice.ReadParmsDelimitedAPI;
import oracle.dbtools.extract.ExtractReconciler;
import oracle.dbtools.http.CloudStorageUrl;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptUtils;
import oracle.dbtools.raptor.newscriptrunner.commands.CommandsHelp;
import oracle.dbtools.raptor.newscriptrunner.commands.Connected;
import oracle.dbtools.raptor.newscriptrunner.commands.Messages;
import oracle.dbtools.raptor.newscriptrunner.commands.SetLoad;
import oracle.dbtools.raptor.newscriptrunner.commands.SetLoadFormat;
import oracle.dbtools.raptor.utils.ToolLogger;
import oracle.dbtools.raptor.utils.ToolLoggerResources;
import oracle.dbtools.transfer.location.Location;
import oracle.dbtools.util.LogHandler;

/**
 *         LOAD LOCAL/Cloudstorage/URL validation and target obj validation
 *         
 *         SQLcl command implementation
 *         
 *         This class can be used for loading data into database
 *         
 */

public class LoadCommand extends CommandListener implements IHelp, Connected
{
	/**
	 * Keywords are matched against command tokens with equalsIgnoreCase, except CSV, which is
	 * compared exactly against the load.format property.
	 */
	private final static String CSV = "csv";
	private final static String CS = "cs";
	private final static String CLOUDSTORAGE = "cloudstorage";
	private final static String CLOUD_STORAGE = "cloud_storage";
	private final static String CREATE = "create";
	private final static String CREATE_DDL = "create_ddl";
	private final static String NEW = "new";
	private final static String SHOW = "show";
	private final static String SHOW_DDL = "show_ddl";
	private final static String TABLE = "table";
	private final static String NL = "\n";
	private final static String SPACE = " ";

	/**
	 * Per-command state written by handleEvent and its validators and read later by doLoad and the
	 * stream helpers; some fields are set only on one path, such as _fileName for a local file or
	 * _qualifier for cloud storage.
	 */
	private CloudStorageUrl _cloudStorageUrl;
	private String _qualifier;
	private String _fileName;
	private Connection _conn;
	private ScriptRunnerContext _ctx;
	private Map<String, Object> _csProps;
	
	/**
	 * Target as resolved by validateTable: unquoted parts are upper-cased, and quoted parts have
	 * their quotes removed.
	 */
	private String _schema;
	private String _table;
	private File _loadFile;
	/**
	 * Temporary file that receives the loader's report; doLoad's finally block prints it.
	 */
	private File _responseFile;
	private InputStream _input;
	/**
	 * Kept so closeInputStream can close the archive behind a zip entry stream.
	 */
	private ZipFile _zipFile;
	private OutputStream _output;	
	/**
	 * Set only for cloud sources and disconnected in doLoad's finally block instead of closing
	 * _input.
	 */
	private Location _location;
	
	/**
	 * _isNew loads into a table created from the data; _isDdlShow and _isDdlCreate produce DDL
	 * only and clear _isLoad, so no rows are loaded and the input is not reopened after the scan.
	 */
	private boolean _isNew;
	private boolean _isDdlCreate;
	private boolean _isDdlShow;
	private boolean _isLoad;
	
	/**
	 * Fallback locale parts, used by getLocale when user.language or user.country is unset or
	 * blank.
	 */
	private static final String DEFAULT_LANG = "en";
    private static final String DEFAULT_COUNTRY = "US";

	/**
	 * Identify the command verb
	 * @return the command verb
	 */
	public String getCommand()
	{
		return "LOAD";
	}

	/**
	 * Useage help for the command
	 * @return the help string
	 */
	public String getHelp()
	{
	    return CommandsHelp.getString(getCommand());
	}
	
    @Override
    public boolean isSqlPlus()
    {
		return false;
    }
	
	/**
	 * Handler for events
	 * @param conn			database connection
	 * @param ctx			context for script runner
	 * @param cmd			any command to execute
	 * @return false if the command is not a LOAD command or has too many arguments, true otherwise
	 */
	public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd)
	{
		// Only commands whose normalized text begins with "load" are claimed; returning false
		// leaves the command to other listeners.
		if (!cmd.getLoweredTrimmedNoWhitespaceSQL().startsWith("load")) {
			return false;
		}
		boolean isValid = true;
		_ctx = ctx;		
		String sql = cmd.getSql().trim();
		// Tokens are split on single spaces and cmds[0] is the verb, so a bare "load" or "load
		// help" prints the help text.
		String cmds[] = sql.split(SPACE);
		int length = cmds.length;
		
		_conn = conn;
		
		/** Help **/
		
		if (cmds.length < 2 || (cmds.length == 2 && cmds[1].equalsIgnoreCase("help"))) {
			ctx.write(getHelp());
			return true;
		}
		if (length == 1) {
			ctx.write(getHelp());
			return true;
		}		
		// More than seven tokens is rejected with the help text and false.
		if (length > 7) {
			ctx.write(Messages.getString("LOAD_INCOMPLETE_CMD") + NL);
			ctx.write(getHelp());
			return false;
		}
		// A missing connection is reported and passed to doWhenever as a failure, but true is
		// returned because the command was recognised.
		if (conn == null) {
			ctx.write(NL + Messages.getString("LOAD_TABLE_CONN_ERR") + NL);
			ScriptUtils.doWhenever(ctx, cmd, ctx.getCurrentConnection(), false);
			return true;
		}
		
		// Source fields are cleared so values from an earlier LOAD on this instance do not carry
		// into this one.
		_conn = conn;
		_cloudStorageUrl = null;
		_fileName = null;
		_qualifier = null;
		_location = null;
		
		/** Set flags **/
		
		_isLoad = true;
		_isNew = false;
		_isDdlCreate = false;
		_isDdlShow = false;
		
		String process = Messages.getString("LOAD_DATA");  // for display
		
		try {
			
			// next is the index of the token being parsed; each accepted token advances it, so an
			// optional token shifts the positions after it.
			int next = 1; // skip "load" keyword, location counter
			/** 
			 * LOAD [TABLE] table_name {LOCAL/CS}
			 */
			
			// The table keyword is ignored
			
			if (length > next) {				
				if (cmds[next].equalsIgnoreCase(TABLE)) {
					next++;
				}
			}
			
			// Target table_name
			
			String object = null;
			
			if (length > next) {				
				object = cmds[next];
				// validateTable also sets _schema and _table, which the error text and the later
				// existence check use; a failure does not stop parsing, so further errors are
				// still reported.
				if (!validateTable(object)) {
					isValid = false;
					ctx.write(MessageFormat.format(Messages.getString("LOAD_TABLE_ERR"), (_schema + "." + _table))+NL);	// error on object target
				}
				next++;						
			}
			else {
				ctx.write(Messages.getString("LOAD_INCOMPLETE_CMD")+SPACE+Messages.getString("LOAD_TABLE_MISSING")+NL); //incomplete command/missing object
				isValid = false;				
			}
			
			/** LOCAL/CLOUD_STORAGE **/

			if (length > next && (cmds[next].equalsIgnoreCase(CLOUDSTORAGE) || cmds[next].equalsIgnoreCase(CS) || cmds[next].equalsIgnoreCase(CLOUD_STORAGE) )) {
				// The ++next moves past the cloud keyword. The following token is a qualifier
				// unless it is a mode keyword, so "load emp cs new" uses the configured URL with
				// no qualifier and then takes new as the mode.
				if (length > ++next && !cmds[next].matches("(?i)new|show|show_ddl|create|create_ddl")) {
					_qualifier = cmds[next];
					next++;
				}
				isValid = handleCloudStorage(_qualifier) && isValid;
			} 
			else if (length > next) {
				// Any other token is a local file path, passed through ctx.prependCD before the
				// existence check.
				_fileName = ctx.prependCD(cmds[next]);				
				next++;
				if (!validateFile(_fileName)) {
					isValid = false;
					ctx.write(MessageFormat.format(Messages.getString("LOAD_FILE_ERR"), _fileName)+NL);	// error on file not exist (local file)
				}
			}
			else {
				isValid = false;
				ctx.write(Messages.getString("LOAD_FILE_MISSING")+NL);
			}
			
			/** New, Create, Show **/
			
			if (length > next && cmds[next].equalsIgnoreCase(NEW)) {  // LOAD [table_name] [file] new
				_isNew = true;
				process = Messages.getString("LOAD_NEW");
				next++;
			} else if (length > next && (cmds[next].equalsIgnoreCase(SHOW) || cmds[next].equalsIgnoreCase(SHOW_DDL))) { // LOAD [table_name] [file] show
				_isDdlShow = true;
				process = Messages.getString("LOAD_SHOW_DDL");
				_isLoad = false;
				next++;
			} else if (length > next && (cmds[next].equalsIgnoreCase(CREATE) || cmds[next].equalsIgnoreCase(CREATE_DDL))) { // LOAD [table_name] [file] create
				_isDdlCreate = true;
				process = Messages.getString("LOAD_CREATE_DDL");
				_isLoad = false;
				next++;
			} 
			else if (length > next) {
				ctx.write(MessageFormat.format(Messages.getString("UNLOAD_UNKNOWN_OPT"), cmds[next])+NL);
				return true;
			}
			
			/** Dataformat **/ 
			
			// Check dataformat
			String format = (String)ctx.getProperty("load.format");
			if (format == null) {
				format = CSV;
				ctx.putProperty("load.format", CSV);
			}
			else if (!format.equals(CSV)) {
				isValid = false;
				ctx.write(MessageFormat.format(Messages.getString("LOAD_FORMAT_ERR"), format)+NL);	// error on format
				return true;
			}
			
			/** Table name exists **/
			
			if (_isNew||_isDdlCreate) {
				if (ExtractReconciler.isExistsObject(_conn, _schema, _table, "TABLE")) {
					// If "new" and exists message and quit
					ctx.write(MessageFormat.format(Messages.getString("LOAD_TABLE_EXISTS"), (_schema + "." + _table))+NL);	
					isValid = false;
				}
			} else if (!_isDdlShow){
				// If not exists message and quit
				if (!ExtractReconciler.isExistsObject(_conn, _schema, _table, "TABLE")) {
					ctx.write(MessageFormat.format(Messages.getString("LOAD_TABLE_NOT_EXISTS"), (_schema + "." + _table))+NL);	
					isValid = false;
				}				
			}

			ExitCode exitCode = ExitCode.EXIT_SUCCESS;
			if (isValid) {
				
				// parms for loader
				
				ReadParmsDelimitedAPI.Builder delimParmsBuilder = (ReadParmsDelimitedAPI.Builder)ctx.getProperty("load.format.options");
				ReadParmsDelimitedAPI delimParms = null;
				if (delimParmsBuilder == null) {
					delimParmsBuilder = new ReadParmsDelimitedAPI.Builder();
					
					//DEFAULTS for building parms
					
		            delimParmsBuilder.enclosureRightDouble(true);  //default

				}
	            delimParms = delimParmsBuilder.build();				
				
	            //User output

				_ctx.write(NL + process+SPACE+getTableName()+NL);				
				SetLoadFormat.showParms(ctx, delimParms);
				// Flushing makes the header and parameters appear before the loader's own output.
				_ctx.getOutputStream().flush();
					
				// Only doLoad is timed, and the elapsed time is printed when timing is on.
				long start = System.currentTimeMillis();
				exitCode = doLoad(delimParms);

				if (ctx.getTiming()) {
					ctx.write(ToolLoggerResources.format("TIMINGELAPSEDTOTAL", new Object[] { ToolLogger.getElapsedTime(start) }) + NL);
				}
				// Only EXIT_SEVERE reaches doWhenever; other non-success codes return normally.
				if (exitCode == ExitCode.EXIT_SEVERE) {
					ScriptUtils.doWhenever(ctx, cmd, ctx.getCurrentConnection(), false);
				}
				return true;
			}
			else {
				ScriptUtils.doWhenever(ctx, cmd, ctx.getCurrentConnection(), false);
				return true;
			}
        } 
        catch (Exception e) {
        	Logger
        	.getLogger(getClass().getName())
            .log(Level.SEVERE,
            		e.getLocalizedMessage()
              );
        	ctx.write(Messages.getString("LOAD_ERR")+" "+e.getLocalizedMessage()+ NL);
        	ScriptUtils.doWhenever(ctx, cmd, ctx.getCurrentConnection(), false);
        }
		return true;
	}
	
	/**
	 * Accepts an existing path that is not a directory and remembers it in _loadFile.
	 */
	private boolean validateFile(String fileName) {
		_loadFile = new File(fileName);
		if (_loadFile.exists() && !_loadFile.isDirectory()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Examples: "scott.emp" gives SCOTT and EMP; "\"Sales\".orders" gives Sales and ORDERS; with
	 * no owner the connection's current schema is used, and _schema stays null if getSchema
	 * throws. Returns false only when the table part is empty, for example from an empty token.
	 */
	private boolean validateTable(String table) {
		_schema = getObjectOwner(table);		
		if (_schema == null) {
			try {
				_schema = _conn.getSchema();
			} 
			catch (SQLException ex) {
				//ignore
			}
		} else {
			// unquoted - fold to upper case
			_schema = _schema.startsWith("\"") ? _schema.replace("\"", "") : _schema.toUpperCase();
		}
		_table = getObjectName(table);
		if (_table != null) {
			_table = _table.startsWith("\"") ? _table.replace("\"", "") : _table.toUpperCase();
		}		
		return (_table == null || _table.isEmpty())? false:true;
	}

	/**
	 * Splits on dots: one part is the name and two parts give the second, while three or more
	 * return the whole string, so "a.b.c" becomes table A.B.C. split drops a trailing empty part,
	 * so "scott." names table SCOTT.
	 */
	private String getObjectName(String object) {
		String []names = object.split("\\.");
		if (names.length == 1) {
			return names[0];
		} else if (names.length == 2) {
			return names[1];
		} else {
			return object;
		}
	}

	/**
	 * Returns an owner only for exactly two parts; ".emp" yields an empty owner, which
	 * getTableName then omits.
	 */
	private String getObjectOwner(String object) {
		String []names = object.split("\\.");
		if (names.length == 1) {
			return null;
		} else if (names.length == 2) {
			return names[0];
		} else {
			return null;
		}
	}
	
	 /**
     * Get the default system locale 
     * @return the locale from the user.language and user.country properties, en_US where unset
     */
    private static Locale getLocale() {

        // Each property is used only when it is set and not blank, so a set language with an unset
        // country still gets US.
        String lang = DEFAULT_LANG;
        String country = DEFAULT_COUNTRY;

        if (System.getProperty("user.language") != null && !(System.getProperty("user.language").trim()).equals(""))
        	lang = System.getProperty("user.language");

        if (System.getProperty("user.country") != null && !(System.getProperty("user.country").trim()).equals(""))
        	country = System.getProperty("user.country");
        
        return new Locale(lang, country);

    }
	
	/**
	 * handle 'load table_name cloudstorage' syntax
	 * 
	 * @param qualifier
	 * @return true if a valid cloud storage object was found
	 */
	private boolean handleCloudStorage(String qualifier) {
		// Base settings come from the cloud.storage property map, whose cloud_url entry holds the
		// configured URL.
		boolean isValid = true;
		_csProps = (Map<String, Object>)_ctx.getProperty("cloud.storage");
		CloudStorageUrl csUrl = null;
		if (_csProps != null) {
			csUrl = (CloudStorageUrl)(_csProps.get("cloud_url"));
		}
		try {
			// With a qualifier, the object URL is the qualifier alone when no base URL is set, or
			// the base URL qualified with it; a validation failure throws into the outer catch,
			// which reports it and returns false.
			if (qualifier != null) {
				// Create object url
				if (csUrl == null) {
					_cloudStorageUrl = new CloudStorageUrl(qualifier);
				}
				else {
					_cloudStorageUrl = new CloudStorageUrl(csUrl.getFinalUrl());
					_cloudStorageUrl.qualifiedUrl(qualifier);
				}
				_cloudStorageUrl.validateUrlAsObject();
			} 
			else if (csUrl != null){
				try {
					csUrl.validateUrlAsObject();
				} catch (Exception e) {
					// check for object name
					String msg = e.getLocalizedMessage();
					_ctx.write(NL+MessageFormat.format(Messages.getString("CS_INVALID_CS"),msg) + SPACE + csUrl.getFinalUrl() + NL);
					isValid = false;
				}
				_cloudStorageUrl = csUrl;
			}
			// Output specifics
			_ctx.write(NL);
            CloudStorageCommand.showParms(_ctx, _csProps);
            if (_qualifier != null) {
                _ctx.write(MessageFormat.format(Messages.getString("CS_QUALIFIER"),_qualifier)+NL);
            }
            if (_cloudStorageUrl != null) {
                _ctx.write(MessageFormat.format(Messages.getString("CS_TARGET"),_cloudStorageUrl.getFinalUrl())+NL);
            }
            else {
                _ctx.write(Messages.getString("CS_NO_OBJECT")+NL);
                isValid = false;
            }               
		} catch (Exception e) {
			try {
				isValid = false;
				_ctx.write(NL+MessageFormat.format(Messages.getString("CS_INVALID_CS"),e.getLocalizedMessage()) + NL);
			} catch (Exception ex) {
				_ctx.write(NL+MessageFormat.format(Messages.getString("CS_INVALID_CS"),e.getLocalizedMessage()) + NL);
				isValid = false;
			}
		}
		return isValid;
	}
	
	
	/**
	 * Returns the loader's exit code, or EXIT_SEVERE when an exception is caught; the order is
	 * open input, scan, reopen, load, finish, then print the report.
	 */
	private  ExitCode doLoad(ReadParmsDelimitedAPI readParms)
	{				
	    LogHandler handler = null;
	    
		try {
				
			// deleteOnExit removes the report file when the JVM ends.
			_responseFile = java.io.File.createTempFile("sqlcl_load", ".tmp");
			_responseFile.deleteOnExit();
			
			getNewInputStream();
			
			_output = new FileOutputStream(_responseFile);
						
			String msg = MessageFormat.format(Messages.getString("LOAD_START"), (_schema + "." + _table), _fileName);
			Logger
            .getLogger(getClass().getName())
            .log(Level.INFO,
              msg
              );			
			// A builder stored under load.method.insert is built once only to find unset locale
			// and cleanNames values. Defaults are written into that same builder object, so they
			// remain in the context for later commands, and its parameters are shown.
			LoadParmsAPI.Builder loadParmsBuilder = (LoadParmsAPI.Builder) _ctx.getProperty("load.method.insert");
			LoadParmsAPI loadParms = null;
			if (loadParmsBuilder != null) {
		        loadParms = loadParmsBuilder.build();
		        if (loadParms.getLocale() == null)  {
		        	loadParmsBuilder.locale(getLocale());
		        }
		        if (loadParms.getCleanNames() == null) {
		        	loadParmsBuilder.cleanNames(LoadParmsAPI.CLEAN_NAMES.TRANSFORM);
		        }
		        SetLoad.showParms(_ctx, loadParms);
			}
			else {
				// Without stored settings, JDBC batch inserts with commit and TRANSFORM name
				// cleaning are used, and no load parameters are printed.
				loadParmsBuilder = new LoadParmsAPI.Builder(LoadParmsAPI.SERVICE_METHOD.JDBC_BATCH);
				loadParmsBuilder.doCommit(true);
				loadParmsBuilder.cleanNames(LoadParmsAPI.CLEAN_NAMES.TRANSFORM);
			}
			// Mode mapping: show gives SHOW with DDL_ONLY, create gives CREATE with DDL_ONLY, new
			// gives CREATE with LOAD, and a plain load gives NONE with LOAD.
			LoadParmsAPI.PROCESS process = LoadParmsAPI.PROCESS.LOAD;
			LoadParmsAPI.DDL_OPTION ddlOpt = LoadParmsAPI.DDL_OPTION.NONE;
			
			if (_isDdlShow) {
				ddlOpt = LoadParmsAPI.DDL_OPTION.SHOW;
				process = LoadParmsAPI.PROCESS.DDL_ONLY;
			}
			else if (_isDdlCreate) {
				ddlOpt = LoadParmsAPI.DDL_OPTION.CREATE;
				process = LoadParmsAPI.PROCESS.DDL_ONLY;
			} 
			else if (_isNew) {
				ddlOpt = LoadParmsAPI.DDL_OPTION.CREATE;
			}
			else {
				ddlOpt = LoadParmsAPI.DDL_OPTION.NONE;
			}
						
			ExitCode exitCode = ExitCode.EXIT_SUCCESS;
			loadParmsBuilder.process(process).ddlOption(ddlOpt);
			loadParms = loadParmsBuilder.build();
			LoadAPI loader = new LoadAPI.Builder(_conn, _schema, _table, _input, _output).loadParms(loadParms)
					.readParms(readParms).logger(Logger.getLogger(this.getClass().getName())).build();		
			
			// Scan the input for data types
			exitCode = loader.scan();			
			// After a scan the stream is closed and reopened only for modes that load rows;
			// isScanned is also passed to load.
			boolean isScanned = loader.checkScanned();
			// a scan consumed the stream, so reopen it for the load
			if (isScanned) {				
				closeInputStream();
				if (_isLoad)
					getNewInputStream();
			}
			
			// Rows are loaded only when the scan succeeded, and _input is nulled after closing so
			// the finally block does not close it again; finish runs whether or not rows were
			// loaded.
			if (exitCode == ExitCode.EXIT_SUCCESS) {
				if (_isLoad) {
					process = LoadParmsAPI.PROCESS.LOAD;
					exitCode = loader.load(_input, isScanned);
					closeInputStream();
					_input = null;
				} 
			}
			loader.finish();
			return exitCode;
		} 
		catch (MalformedURLException mue) {
			Logger
			.getLogger(getClass().getName())
			.log(Level.SEVERE,
					mue.getLocalizedMessage()
					);
			_ctx.write(Messages.getString("LOAD_ERR")+" "+mue.getLocalizedMessage()+ NL);
			return ExitCode.EXIT_SEVERE;
		}		
		catch (IllegalStateException ise) {
			_ctx.write(Messages.getString("LOAD_ERR")+" "+ise.getLocalizedMessage()+ NL);
			return ExitCode.EXIT_SEVERE;
		}
		catch (IOException se) {
			String msg = se.getLocalizedMessage();
			if (se.getCause()!= null && se.getCause().getLocalizedMessage() != null){
				msg = se.getCause().getLocalizedMessage();
			}
			_ctx.write(Messages.getString("LOAD_ERR")+" "+msg+ NL);
			return ExitCode.EXIT_SEVERE;
		}
		catch (Exception e) {
			Logger
            .getLogger(getClass().getName())
            .log(Level.SEVERE,
              e.getLocalizedMessage()+NL
           );
			_ctx.write(Messages.getString("LOAD_ERR")+" "+e.getLocalizedMessage()+ NL);
			return ExitCode.EXIT_SEVERE;
		}
		finally
        {
			BufferedReader responseReader = null;
            try
            {
          	  
                // Cloud sources are released by disconnecting the location, and local streams are
                // closed if still open; errors are only logged so the report below is still
                // printed.
                if (_location != null) {
               		_location.disconnect();
                }
                else if (_input != null) {
                	closeInputStream();
                }
            }
            catch (Exception e)
            {
				Logger
	            .getLogger(getClass().getName())
	            .log(Level.WARNING,
	              e.getLocalizedMessage());
            }

            // Closing _output first completes the report file before each of its lines is copied
            // to the script output.
            try {
					if (_output != null) {
	                    _output.close();
	        			responseReader = new BufferedReader(new FileReader(_responseFile));
						_ctx.write(NL);
						String line;
						while((line = responseReader.readLine()) != null) { 
							_ctx.write(line+NL);
						}
                }
            }
            catch (Exception e)
            {
				Logger
	            .getLogger(getClass().getName())
	            .log(Level.WARNING,
	              e.getLocalizedMessage());
            }
            finally {
                // LOAD_END is logged whether or not the load succeeded.
                try {
					String msg = MessageFormat.format(Messages.getString("LOAD_END"), (_schema + "." + _table), _fileName);					
					Logger
		            .getLogger(getClass().getName())
		            .log(Level.INFO,
		              msg
		              );
					if (handler != null) {
					    handler.close();
					}
                } catch (Exception e) {
    				Logger
		            .getLogger(getClass().getName())
		            .log(Level.WARNING,
		              e.getLocalizedMessage());
                }
            	try {
					if (responseReader != null) {
					    responseReader.close();
					}
                } catch (Exception e) {
    				Logger
		            .getLogger(getClass().getName())
		            .log(Level.WARNING,
		              e.getLocalizedMessage());
                }
            }
            
        }
	}	
	
	/**
	 * Closes the current stream, then any zip archive behind it; _zipFile is cleared so a later
	 * call does not close the archive twice.
	 */
	private void closeInputStream() throws IOException {
		_input.close();
		if (_zipFile != null) {
			_zipFile.close();
			_zipFile = null;
		}
	}

	private void getNewInputStream() throws IOException {		
		if (_fileName != null) {			
			// The extension is the text from the last dot and is matched case-sensitively, so
			// "data.csv.gz" is read through GZIP while "DATA.GZ" is read as plain bytes.
			int dot = _fileName.lastIndexOf(".");
			String extension = dot >= 0 ? _fileName.substring(dot) : "";
			switch (extension) {			
			case ".gz":			
				_input = new GZIPInputStream(new FileInputStream(new File(_fileName)));			
				break;			
			case ".zip":			
				// Only the first entry of a zip archive is read; an archive with no entries makes
				// nextElement throw NoSuchElementException, which doLoad's general catch reports.
				_zipFile = new ZipFile(_fileName);
				_input = _zipFile.getInputStream(_zipFile.entries().nextElement());			
				break;			
				default:			
					_input = new FileInputStream(new File(_fileName));
					break;
			}			
		} else {
			// No file name means a cloud storage source; output is flushed before connecting, and
			// a null location prints CS_CONNECT_ERR and leaves _input unchanged.
			_ctx.getOutputStream().flush();
			_location = CSCommon.getLocation(_ctx, _conn, _qualifier);
			if (_location == null) {
				_ctx.write(Messages.getString("CS_CONNECT_ERR"));
			}
			else {					
				_location.connect();		
				_input = _location.asInputStream(null,0,0);           	
			}
		}
	}

	private String getTableName()
	{
		// The schema prefix is omitted when the schema is null or empty, as with ".emp".
		if (_schema != null && _schema.length() > 0) {
			return _schema + "." + _table;
		}
		return _table;
	}
	

	@Override
	public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd)
	{		
	}

	@Override
	public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd)
	{	
	}
	
	/**
	 * LOAD declares that it needs a connection; handleEvent still reports a null connection
	 * itself.
	 */
	@Override
	public boolean needsConnection()
	{
		return true;
	}

}
