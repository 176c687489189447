/*
 * Runs the UNLOAD command: it reads the typed line, splits it into tokens and walks them to pick a
 * table or a schema, and a local directory or cloud storage target, then builds export settings
 * from the context's stored load options and runs an export. handleEvent drives the whole flow.
 * split tokenises the line, and nextBits drops the tokens already used. setTable and
 * validateSchema fill the shared _schema and _table fields, and validateFile checks the chosen
 * directory. The instance fields hold the parse state of one command and are reset at the start of
 * each handleEvent call, so state from one command does not carry into the next.
 */
package oracle.dbtools.cmdline;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.commands.CloudStorageCommand;
import oracle.dbtools.common.ddl.DDLFormat;
import oracle.dbtools.common.ddl.DDLTypes;
import oracle.dbtools.common.ddl.TargetFormat;
import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.data.loadservice.LoadParmsAPI;
import oracle.dbtools.data.readservice.ReadParmsDelimitedAPI;
import oracle.dbtools.datatools.BaseDataFormat;
import oracle.dbtools.db.ConnectionResolver;
import oracle.dbtools.export.ExportResources;
import oracle.dbtools.export.service.ExportParms;
import oracle.dbtools.export.service.ExportServiceType;
import oracle.dbtools.extract.ExtractReconciler;
import oracle.dbtools.extract.models.ExtractDataFormat;
import oracle.dbtools.extract.models.ExtractListModel;
import oracle.dbtools.extract.models.ExtractObject;
import oracle.dbtools.http.CloudStorageUrl;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.CommandsHelp;
import oracle.dbtools.raptor.newscriptrunner.commands.Connected;
import oracle.dbtools.raptor.newscriptrunner.commands.SetLoadFormat;
import oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand;
import oracle.dbtools.raptor.utils.IToolRunMode;
import oracle.dbtools.raptor.utils.ToolLogger;

public class UnLoadCommand extends CommandListener implements IHelp, IShowCommand, Connected {

	private static final String LIST = "list";

	/**
	 * Option keywords are compared after lowercasing each token, so this is the literal token that
	 * selects a schema unload.
	 */
	private static final String SCHEMA = "$$schema";

	private static final String TABLE = "table";

	private static final String CLOUD_STORAGE = "cloud_storage";

	private static final String CLOUDSTORAGE = "cloudstorage";

	private static final String CLOUD_URL = "cloud_url";

	private static final String OCI_PROFILE_NAME = "oci.profile.name";

	private static final String CS = "cs";

	private static final String DIRECTORY = "directory";

	private static final String DIR = "dir";

	private static final String DQUOTE = "\"";
	
	private static final String NL = "\n";

	private static final String SPACE = " ";
	
	private static final String SQUOTE = "'";

	/**
	 * Set only by the cloud storage options; when set, it supplies the save-as target in place of
	 * _filename.
	 */
	private CloudStorageUrl _cloudStorageUrl;

	/**
	 * Starts as the context's current working directory and is replaced by the value given after
	 * dir or directory.
	 */
	private String _filename;

	private String _responseName;

	private Connection _conn;

	private ScriptRunnerContext _ctx;

	/**
	 * When the context already holds a cloud storage map, this is that same map, so putting or
	 * removing the "qualifier" entry changes the stored settings too.
	 */
	private Map<String, Object> _csProps;

	/**
	 * Written by validateSchema and setTable; an empty or null value is later replaced with the
	 * schema of the logged-on connection.
	 */
	private String _schema;

	private String _table;

	private String _qualifier;

	/**
	 * Describes where output goes; it starts as a local save-as of _filename and is switched to
	 * cloud storage when a cs option is accepted.
	 */
	private TargetFormat _targetFormat;

	private static final String DEFAULT_LANG = "en";
	private static final String DEFAULT_COUNTRY = "US";

	public UnLoadCommand() {
	}

	@Override
	public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		return false;
	}

	@Override
	public String getCommand() {
		return "UNLOAD";
	}

	@Override
	public String getHelp() {
		return CommandsHelp.getString(getCommand());
	}

	@Override
	public boolean isSqlPlus() {
		return false;
	}

	/**
	 * Returns true whenever the line starts with unload and a connection is present, even after
	 * errors, so the command counts as handled. With no connection it falls through and returns
	 * false.
	 */
	@Override
	public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		boolean doUnload = false;
		// The SQL is lowercased and has no whitespace, so "unload" followed by anything, even with
		// no space, is claimed here.
		if (cmd.getLoweredTrimmedNoWhitespaceSQL().startsWith(getCommand().toLowerCase())) {
			boolean isValid = true;
			boolean isSchemaUnload = false;
			boolean isTableUnload = false;
			boolean isListUnload = false;
			// The listener object is reused across commands, so the last command's target, table,
			// schema and qualifier are cleared before parsing.
			_cloudStorageUrl = null;
			_ctx = ctx;
			_table = null;
			_schema = null;
			_qualifier = null;
			try {
				if (conn != null) {
					_conn = conn;
					_filename = (String) ctx.getMap().get(ScriptRunnerContext.SqlplusVariable._PWD.toString());
				
					_targetFormat = new TargetFormat();
					_targetFormat.isCloudStorage(false);
					_targetFormat.setSaveAs(_filename);
					_targetFormat.setSaveAsType(1);

					String connName = ConnectionResolver.getConnectionName(_conn);
					String format = (String) ctx.getProperty("load.format");
					// With no stored format, CSV is used and written back to the context, so later
					// commands see the same default.
					if (format == null) {
						format = ExtractDataFormat.CSV;
						ctx.putProperty("load.format", ExtractDataFormat.CSV);
					}
					String line = (String) cmd.getProperty("ORIG_LINE");
					// The original line keeps the case and quotes the user typed, which matters
					// for quoted names. The processed SQL is used only when no original line was
					// stored.
					String[] bits = split(line != null ? line : cmd.getSQLOrig());
					if (bits.length < 2) {
						ctx.write(getHelp());
						return true;
					}
					ExtractReconciler.ReconcileType reconcilerType = ExtractReconciler.ReconcileType.NONE;
					// The first pass starts at index 1 to pass over the UNLOAD keyword itself.
					// Each case then drops the tokens it used with nextBits, and skip is set back
					// to 0, so the next option is always at the front.
					int skip = 1;
					// nextBits returns null once every token is used, which ends the loop.
					while (bits != null && bits.length > 0) {
						try {
							switch (bits[skip].toLowerCase()) {
							case SCHEMA:
								reconcilerType = ExtractReconciler.ReconcileType.TYPES_AND_OBJECTS;

								isSchemaUnload = true;
								// get a schema name
								if (bits.length >= (skip + 2) && !isOption(bits[skip + 1].toLowerCase())) {
									if (!validateSchema(bits[skip + 1])) {
										isValid = false;
										writeValueBad(ctx, bits[skip] + SPACE + bits[skip + 1]);
									}
									bits = nextBits(bits, skip + 2);
								} else {
									_schema = ConnectionResolver.getConnection(connName).getSchema(); // default to logged on schema
									bits = nextBits(bits, skip + 1);
								}
								break;
							case TABLE:
								// Unlike schema, a table option with no name after it is an error
								// that stops the command.
								if (bits.length >= (skip + 2) && !isOption(bits[skip + 1].toLowerCase())) {
									if (!setTable(bits[skip + 1])) {
										isValid = false;
										ctx.write(NL
												+ MessageFormat.format(
														oracle.dbtools.raptor.newscriptrunner.commands.Messages
																.getString("LOAD_TABLE_ERR"),
														_schema + "." + _table)
												+ NL);
									}
									// For "table emp" the owner is empty, so the logged-on schema
									// is filled in. For "table hr.emp" the owner HR is kept.
									if (_schema == null || _schema.trim().isEmpty()) {
										_schema = ConnectionResolver.getConnection(connName).getSchema(); // default to logged on schema
									}
									isTableUnload = true;
									bits = nextBits(bits, skip + 2);
								} else {
									writeValueMissing(ctx, bits[skip]);
									return true;
								}
								break;
								case DIR:
								case DIRECTORY:
									// get a file or directory
									if (bits.length < (skip + 2)) {
										writeValueMissing(ctx, bits[skip]);
										return true;
									} else {
										// The directory replaces the default working directory
										// both in the field and in the target format before it is
										// validated.
										_filename = bits[skip + 1];
										_targetFormat.setSaveAs(_filename);
										if (!validateFile()) {
											isValid = false;
										}
										bits = nextBits(bits, skip + 2);
									}
									break;
								case LIST:
									// list drops itself and the token after it, and resets skip to
									// 0. Execution then falls into the cloud storage case, where
									// bits[1] is read as an optional qualifier. For example,
									// "unload list cs x" leaves [cs, x], and x becomes the
									// qualifier.
									bits = nextBits(bits, skip + 1);
									skip = 0;
									// continues into the cloud storage handling
							case CLOUDSTORAGE:
							case CLOUD_STORAGE:
							case CS:
								// Cloud storage targets are refused when the load format is set to
								// loader.
								if (format.equals("loader")) {
									ctx.write(
											MessageFormat.format(
													oracle.dbtools.raptor.newscriptrunner.commands.Messages
															.getString("CS_FORMAT_NS"),
													format) + "\n");
									return true;
								} else {
									_csProps = (Map) ctx.getProperty("cloud.storage");
									CloudStorageUrl csUrl = null;
									if (_csProps != null) {
										csUrl = (CloudStorageUrl) _csProps.get(CLOUD_URL);
									} else {
										_csProps = new HashMap<String, Object>();
									}
									// Any qualifier left from an earlier command is removed. It is
									// put back only when the current target passes validation.
									_csProps.remove("qualifier");
									if (bits.length > skip + 1 && !isOption(bits[skip + 1].toLowerCase())) { // Qualifier?
										try {
											_qualifier = bits[skip + 1];
											// With no stored cloud URL, the qualifier must be a
											// full URL by itself. Otherwise it is applied to a
											// copy of the stored URL through qualifiedUrl.
											if (csUrl == null) {
												_cloudStorageUrl = new CloudStorageUrl(bits[skip + 1]);
											} else {
												_cloudStorageUrl = new CloudStorageUrl(csUrl.getFinalUrl());
												_cloudStorageUrl.qualifiedUrl(bits[skip + 1]);
											}
										} catch (Exception e) {
											String msg = e.getLocalizedMessage();
											ctx.write(MessageFormat.format(
													oracle.dbtools.raptor.newscriptrunner.commands.Messages
															.getString("CS_INVALID_CS"),
													msg) + "\n");
											isValid = false;
										}
										bits = nextBits(bits, skip + 2);
									} else {
										// With no qualifier, the stored cloud URL is used as it
										// is. If none is stored, the target stays null and is
										// reported as missing below.
										if(csUrl != null) {
											_cloudStorageUrl = new CloudStorageUrl(csUrl.getFinalUrl());
										}
										bits = nextBits(bits, skip + 1);
									}
									ctx.write("\n");
									CloudStorageCommand.showParms(ctx, _csProps);
									if (_qualifier != null) {
										ctx.write(MessageFormat.format(
												oracle.dbtools.raptor.newscriptrunner.commands.Messages
														.getString("CS_QUALIFIER"),
												_qualifier) + "\n");
									}
									if (_cloudStorageUrl != null) {
										ctx.write(MessageFormat.format(
												oracle.dbtools.raptor.newscriptrunner.commands.Messages
														.getString("CS_TARGET"),
												_cloudStorageUrl.getFinalUrl()) + "\n");
									} else {
										ctx.write(oracle.dbtools.raptor.newscriptrunner.commands.Messages
												.getString("CS_NO_OBJECT") + "\n");
										isValid = false;
									}
									String profile = (String)_ctx.getProperty(OCI_PROFILE_NAME);
									if (isValid) { // good cloud storage location?
										try {
											_cloudStorageUrl.validateUrlAsBucket();
										} catch (Exception e) {
											String msg = e.getLocalizedMessage();
											ctx.write(MessageFormat.format(
													oracle.dbtools.raptor.newscriptrunner.commands.Messages
															.getString("CS_INVALID_CS"),
													msg) + "\n");
											isValid = false;
										}
										// The target format is switched to cloud storage inside
										// this block even when the bucket check just above failed.
										// In that case isValid is now false, so no export runs.
										_targetFormat.isCloudStorage(true);
										_targetFormat.setCloudStorageAuth(profile);
										_csProps.put("qualifier", _qualifier);
										_targetFormat.setSaveAs(_cloudStorageUrl.getFinalUrl().toString());
										_targetFormat.setCloudStorageProps(_csProps);
									}
								}
								break;

							default:
								// A bare token that is not an option is read as the table name. A
								// second bare token after a table has been set is reported as a
								// bad value, and the command ends.
								if (_table != null) {
									writeValueBad(ctx, bits.length > skip ? bits[skip] : "");
									return true;
								} else if (!setTable(bits[skip])) {
									isValid = false;
									ctx.write(NL 
											+ MessageFormat.format(oracle.dbtools.raptor.newscriptrunner.commands.Messages.getString("LOAD_TABLE_ERR"), 
											_schema + "." + _table) 
											+ NL);
								}
								if (_schema == null || _schema.trim().isEmpty()) {
									_schema = ConnectionResolver.getConnection(connName).getSchema(); // default to logged on schema
								}
								isTableUnload = true;
								bits = nextBits(bits, skip + 1);
								break;
							}
						} catch (Exception e) {
							writeValueBad(ctx, bits.length > skip ? bits[skip]: "");
							return true;
						}
						skip = 0;
					}
					// Nothing is exported when any option failed. The messages written during
					// parsing are then the only output.
					if (isValid) {
						// Stored delimited-format options are used when present, otherwise the
						// builder's defaults. Either way the settings in effect are shown before
						// the unload.
						ReadParmsDelimitedAPI.Builder delimParmsBuilder = (ReadParmsDelimitedAPI.Builder) ctx.getProperty("load.format.options");
						ReadParmsDelimitedAPI delimParms = null;
						if (delimParmsBuilder != null) {
							delimParms = delimParmsBuilder.build();
							SetLoadFormat.showParmsUnload(ctx, delimParms);
						} else {
							delimParms = new ReadParmsDelimitedAPI.Builder().build();
							SetLoadFormat.showParmsUnload(ctx, delimParms);
						}
						LoadParmsAPI.Builder loadParmsBuilder = (LoadParmsAPI.Builder) ctx.getProperty("load.method.insert");
						LoadParmsAPI loadParms = null;
						if (loadParmsBuilder != null) {
							loadParms = loadParmsBuilder.build();
							// When the stored insert options carry no locale, the builder is given
							// the JVM's locale (see getLocale) and rebuilt.
							if (loadParms.getLocale() == null) {
								loadParmsBuilder.locale(getLocale());
								loadParms = loadParmsBuilder.build();
							}
						}

						ExtractDataFormat dataFormat = new ExtractDataFormat(BaseDataFormat.EXPORT_WIZARD);
						dataFormat.setFormat(format);
						dataFormat.setDelimiter(delimParms.getDelimiter());
						dataFormat.setEnclosureLeft(delimParms.getEnclosureLeft());
						dataFormat.setEnclosureRight(delimParms.getEnclosureRight());
						dataFormat.setEncoding(delimParms.getEncoding());
						_targetFormat.setEncoding(dataFormat.getEncoding());
						dataFormat.isHeader(delimParms.isHeader());
						if (delimParms.getTerminator() != null) {
							dataFormat.setRecordTerminator(delimParms.getTerminator());
						}
						URL url;
						// The URL constructor that takes a handler accepts the custom "sqldev.nav"
						// protocol without a registered handler. The URL only carries the object
						// path and is never opened.
						URLStreamHandler handler = new URLStreamHandler() {

							@Override
							protected URLConnection openConnection(URL url) throws IOException {
								return null;
							}
						};
						ExtractListModel listModel = new ExtractListModel();
						listModel.setSourceConnName(connName);
						listModel.setReconcileType(reconcilerType);
						
						DDLFormat ddlFormat = new DDLFormat();
						// All DDL generation is disabled and only the table type is enabled, so
						// the extract produces data rather than DDL.
						ddlFormat.setAllOptionsEnabled(false); // none
						listModel.setDDLFormat(ddlFormat);
						DDLTypes types = new DDLTypes();
						types.setEnable(false);
						types.setTable(true);
						listModel.setDDLTypes(types);
						
						listModel.setDataFormat(dataFormat);
						
						doUnload = true;

						if (isTableUnload) {
							// For connection conn1, schema HR and table EMP, the path is
							// "conn1//HR/TABLE/EMP".
							String path = connName + "//" + _schema + "/TABLE/" + _table;
							url = new URL("sqldev.nav", null, 0, path, handler);
							BasicDBObject dbo = new BasicDBObject(url);
							dbo.setConnection(_conn);
							listModel.getOrAddExtractObject(dbo);
							// Each listed object is checked for existence. Data extraction is
							// enabled for those found. For a missing table, a message is written
							// and doUnload is cleared, so nothing is exported.
							for (ExtractObject eo : listModel.getList(0)) {
								if (ExtractReconciler.reconcileExistence(eo)) {
									eo.isExtractData(true);
								} else {
									ctx.write(MessageFormat.format(
											oracle.dbtools.raptor.newscriptrunner.commands.Messages
													.getString("UNLOAD_TABLE_NOT_EXISTS"),
											dbo.getObjectType(), _schema + "." + _table) + "\n");
									doUnload = false;
								}
							}
						} else if (isSchemaUnload) {
							// A schema unload passes only the schema name. The objects are then
							// found by the TYPES_AND_OBJECTS reconcile type set while parsing.
							String[] schemas = new String[1];
							schemas[0] = _schema;
							listModel.setSchemas(schemas);
						}
						if (!doUnload) {
							return true;
						}
						ExportParms eParms = new ExportParms();
						eParms.setDataFormat(dataFormat);

						eParms.setDDLFormat(ddlFormat);

						eParms.setDestConnName("");
						eParms.setDestSchema(_schema);
						eParms.setListModel(listModel);
						eParms.setName("UNLOAD");
						eParms.setTargetFormat(_targetFormat);
						eParms.setSaveAs(_filename);
						eParms.setSaveAsType(1);
						eParms.setServiceType(ExportServiceType.STANDARD);
						eParms.isLogTimings(ctx.getTiming());
						
						// The export runs without a GUI, writing its log to the context's output
						// stream and using the context's encoding and the platform line separator.
						IToolRunMode tRunMode = new ExportToolRunModeCL();
						tRunMode.setRunMode(IToolRunMode.RunMode.NO_GUI);
						tRunMode.setParms(eParms);
						tRunMode.setEncoding(ctx.getEncoding());
						tRunMode.setLineTerminator(System.getProperty("line.separator"));
						tRunMode.isShowELog(false);
						tRunMode.setToolLogger(new ToolLogger(ctx.getOutputStream()));
						eParms.setToolRunMode(tRunMode);
			
						ExportCL export = new ExportCL();
						ExitCode exitCode = export.run(eParms);
						// A success exit code writes nothing. Warning, error and severe codes each
						// write their own closing message.
						if (exitCode == ExitCode.EXIT_WARNING) {
							ctx.write(ExportResources.get("EXIT_WARNING_UNLOAD") + NL);
						} else if (exitCode == ExitCode.EXIT_ERROR) {
							ctx.write(ExportResources.get("EXIT_ERROR_UNLOAD") + NL);
						} else if (exitCode == ExitCode.EXIT_SEVERE) {
							ctx.write(ExportResources.get("EXIT_SEVERE_UNLOAD") + NL);
						}
					}
					return true;
				}
			} catch (Exception e) {
				String msg = e.getLocalizedMessage();
				ctx.write(msg + "\n");
				Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, msg);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * When there are no quotes, the line is split on runs of whitespace. When there are quotes, a
	 * quoted run stays one token with its quotes kept. For example, unload "My Tab" dir x gives
	 * [unload, "My Tab", dir, x].
	 */
	private String[] split(String cmd) {
		String[] rtn = null;
		if (cmd.contains(SQUOTE) || cmd.contains(DQUOTE)) {

			String c = null;
			String word = "";
			ArrayList<String> words = new ArrayList<String>();
			for (int i = 0; i < cmd.length(); i++) { 
				word = "";
				c = cmd.substring(i, i+1);
				// A quote that is the last character of the line is handled as ordinary text by
				// the final branch.
				if (c.equals(DQUOTE) && i+1 < cmd.length()) { // find the closing quote
					int end = cmd.indexOf(DQUOTE, i+1);
					// An unmatched quote starts a token that runs to the next space, like an
					// unquoted word.
					if (end == -1) { // no close quote, so dont group to next whitespace.
						word += c;
						while (++i < cmd.length() && !cmd.substring(i, i+1).equals(" ")) {
							word += cmd.substring(i, i+1);
						}
						words.add(word);
					} else {
						words.add(cmd.substring(i, end + 1));
						// i moves to the character after the closing quote. The loop increment
						// then passes over it, so that character is expected to be a separator.
						i = end + 1;
					}
				} else if (c.equals(SQUOTE) && i+1 < cmd.length()) { // find the closing quote
					int end = cmd.indexOf(SQUOTE, i+1);
					if (end == -1) { // no close quote, so dont group to next whitespace.
						word += c;
						while (++i < cmd.length() && !cmd.substring(i, i+1).equals(" ")) {
							word += cmd.substring(i, i+1);
						}
						words.add(word);
					} else {
						words.add(cmd.substring(i, end + 1));
						i = end + 1;
					}
				} else if (!c.equals(" ")){
					word += c;
					// An unquoted word takes characters up to the next space. Only a space ends a
					// word in this branch, not other whitespace.
					while (++i < cmd.length() && !cmd.substring(i, i+1).equals(" ")) {
						word += cmd.substring(i, i+1);
					}
					words.add(word);
				}
			}
			rtn = words.toArray(new String[words.size()]);
		} else {
			rtn = cmd.split("\\s+");	
		}
		return rtn;
	}

	/**
	 * Callers pass the lowercased token, so the match is case-insensitive. A true result means the
	 * token starts a new option rather than being a value.
	 */
	private boolean isOption(String word) {
		try {
			switch (word) {
			case DIRECTORY:
			case DIR:
			case LIST:
			case SCHEMA:
			case TABLE:
			case CLOUDSTORAGE:
			case CLOUD_STORAGE:
			case CS:
				return true;
			default:
				break;
			} 
			return false;
		} catch (Exception e ){
			return false;
		}
	}
	
	/**
	 * Returns the tokens from index skip onward, or null when none remain. For example, [a, b, c]
	 * with skip 2 gives [c], and with skip 3 gives null.
	 */
	private String[] nextBits(String[] bits, int skip) {
		if (bits.length > skip) {
			String[] rtn = new String[bits.length - skip];
			for (int j = 0; rtn.length > j; j++) {
				rtn[j] = bits[j + skip];
			}
			return rtn;
		}
		return null;
	}
	
	/**
	 * Results 1 and 2 from the directory check count as failures, and any other result passes.
	 */
	private boolean validateFile() {
		int valResult = _targetFormat.validateSaveAsDir(null, true);
		switch (valResult) {
		case 1: {
			return false;
		}
		case 2: {
			return false;
		}

		default:
			return true;
		}
	}

	/**
	 * A quoted name is kept with its case and has its quotes removed. An unquoted name is
	 * uppercased. Either way, the result must exist as a schema on the current connection.
	 */
	private boolean validateSchema(String schema){
		_schema = schema;
		if (_schema == null || _schema.startsWith(DQUOTE) || _schema.endsWith(DQUOTE)) {
			_schema = schema == null ? null : schema.replace(DQUOTE, "");
		} else { // defaults to uppercase
			_schema = _schema.toUpperCase();
		}

		return ExtractReconciler.isExistsSchema(_conn, _schema);
	}

	/**
	 * Splits an owner.table name. For hr.emp this gives HR and EMP. For "Hr"."Emp" it gives Hr and
	 * Emp. A plain emp leaves the owner empty and gives EMP.
	 */
	private boolean setTable(String table) {
		_schema = getObjectOwner(table);
		if (_schema == null || _schema.startsWith(DQUOTE) || _schema.endsWith(DQUOTE)) {
			_schema = _schema == null ? null : _schema.replace(DQUOTE, "");
		} else { // defaults to uppercase
			_schema = _schema.toUpperCase();
		}

		_table = getObjectName(table);
		if (_table == null || _table.startsWith(DQUOTE) || _table.endsWith(DQUOTE)) {
			_table = _table == null ? null : _table.replace(DQUOTE, "");
		} else { // defaults to uppercase
			_table = _table.toUpperCase();
		}
		return true;
	}

	// Return table name or just pass thru object name
	private String getObjectName(String object) {
		String[] names = object.split("\\.");
		if (names.length == 1) {
			return names[0];
		} else if (names.length == 2) {
			return names[1];
		} 
			return object;
	}

	// Return owner name, or empty string if none.
	private String getObjectOwner(String object) {
		// Only a name with exactly one dot yields an owner. A name with no dot, or with two or
		// more, gives an empty owner, and getObjectName then returns the whole text as the table
		// name.
		String[] names = object.split("\\.");
		if (names.length == 1) {
			return "";
		} else if (names.length == 2) {
			return names[0];
		}
		return "";
	}

	/**
	 * A system property that is null or blank falls back to en or US on its own. So a JVM with
	 * only user.language=fr set gives fr_US.
	 */
	private static Locale getLocale() {
		String lang = DEFAULT_LANG;
		String country = DEFAULT_COUNTRY;
		if (System.getProperty("user.language") != null && !System.getProperty("user.language").trim().equals("")) {
			lang = System.getProperty("user.language");
		}
		if (System.getProperty("user.country") != null && !System.getProperty("user.country").trim().equals("")) {
			country = System.getProperty("user.country");
		}
		return new Locale(lang, country);
	}

	private void writeValueBad(ScriptRunnerContext ctx, String option) {
		ctx.write("\n" +
				MessageFormat.format(oracle.dbtools.raptor.newscriptrunner.commands.Messages.getString("LOADBADVALUE"),
					option) + "\n");
	}
	
	private void writeValueMissing(ScriptRunnerContext ctx, String option) {
		ctx.write("\n" +
				MessageFormat.format(oracle.dbtools.raptor.newscriptrunner.commands.Messages.getString("LOADMISSINGVALUE"),
					option) + "\n");
	}

	@Override
	public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
	}

	@Override
	public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
	}

	@Override
	public String[] getShowAliases() {
		return new String[] {getCommand()};
	}

	@Override
	public boolean needsDatabase() {
		return false;
	}

	@Override
	public boolean inShowAll() {
		return false;
	}

	/**
	 * Both parse checks and the export need a live connection. handleEvent does nothing and
	 * returns false when it gets none.
	 */
	@Override
	public boolean needsConnection() {
		return true;
	}

}
