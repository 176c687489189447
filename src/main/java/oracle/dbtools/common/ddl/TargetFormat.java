package oracle.dbtools.common.ddl;

import java.awt.Component;
import java.io.File;
import java.util.Map;

import oracle.dbtools.common.config.ICommonConfig;
import oracle.dbtools.common.config.IEnvironmentConfig;
import oracle.dbtools.common.config.IStorage;
import oracle.dbtools.raptor.utils.MessageHandler;
import oracle.dbtools.transfer.location.LocationTestInfo;

/**
 * Where an export goes: a single file, files per object (1), per type (2) or in a directory
 * per type (3), possibly zipped or in cloud storage, or a worksheet (4) or the clipboard (5);
 * and its encoding and controlling script.
 */
public class TargetFormat {

	static {
		TargetFormatConfig.DefaultInitializer.init();
	}

	/** Preference keys of save-as type, save-as, use env encoding, encoding, compressed, gen script, gen date:
	 * of the export, and of the deploy to PDB. */
	private static final String[] EXPORT_KEYS = { TargetFormatConfig.EXPORT_SAVE_AS_TYPE, TargetFormatConfig.EXPORT_SAVE_AS,
		TargetFormatConfig.EXPORT_USE_ENV_ENCODING, TargetFormatConfig.EXPORT_ENCODING, TargetFormatConfig.EXPORT_COMPRESSED,
		TargetFormatConfig.EXPORT_GEN_SCRIPT, TargetFormatConfig.EXPORT_GEN_DATE };
	private static final String[] DEPLOY_PDB_KEYS = { TargetFormatConfig.DEPLOY_PDB_SAVE_AS_TYPE, TargetFormatConfig.DEPLOY_PDB_SAVE_AS,
		TargetFormatConfig.DEPLOY_PDB_USE_ENV_ENCODING, TargetFormatConfig.DEPLOY_PDB_ENCODING, null, null, null };

	/** DDLResources labels of the save-as types */
	private static final String[] SAVE_AS_TYPES = { DDLResources.SAVE_AS_SINGLE, DDLResources.SAVE_AS_MULTIPLE_FILES,
		DDLResources.SAVE_AS_BY_TYPE, DDLResources.SAVE_AS_SEP_DIRS, DDLResources.SAVE_AS_WORKSHEET, DDLResources.SAVE_AS_CLIPBOARD };

	private String _saveAs;
	private int _saveAsType;
	private String _encoding;
	private boolean _compressed;
	private boolean _genScript = true;
	private boolean _genDate = true;
	private boolean _cloudStorage;
	private String _cloudStorageAuth;
	private Map<String, Object> _cloudStorageProps;
	private String _controllingBaseName;
	private String _dataFormatExtension;
	private boolean _deployCloud;
	private LocationTestInfo _locationTestInfo;
	private String _validationMessage;

	/** The export preferences. */
	public TargetFormat() {
		this(1);
	}

	/**
	 * @param preference 1 export, 6 deploy to PDB
	 * @param saveAsType the save-as type
	 */
	public TargetFormat(int preference, int saveAsType) {
		this(preference);
		_saveAsType = saveAsType;
	}

	private TargetFormat(int preference) {
		String[] keys = preference == 6 ? DEPLOY_PDB_KEYS : EXPORT_KEYS;
		IStorage config = ICommonConfig.Storage.getInstance();
		_saveAsType = config.getInt(keys[0]);
		_saveAs = config.getString(keys[1]);
		Boolean b = config.getBoolean(keys[2]);
		_encoding = b == null || b ? null : config.getString(keys[3]);
		b = config.getBoolean(keys[4]);
		_compressed = b != null && b;
		b = config.getBoolean(keys[5]);
		_genScript = b == null || b;
		b = config.getBoolean(keys[6]);
		_genDate = b == null || b;
	}

	/** @return the target file, directory, zip file or cloud storage URL */
	public String getSaveAs() {
		return _saveAs;
	}

	public void setSaveAs(String value) {
		_saveAs = value;
	}

	public int getSaveAsType() {
		return _saveAsType;
	}

	public void setSaveAsType(int value) {
		_saveAsType = value;
	}

	public String getSaveAsTypeString() {
		if (_saveAsType == 1 && _cloudStorage) {
			return DDLResources.getString(DDLResources.SAVE_AS_CSTORAGE_MULTIPLE_FILES);
		}
		return DDLResources.getString(_saveAsType >= 0 && _saveAsType < SAVE_AS_TYPES.length
				? SAVE_AS_TYPES[_saveAsType] : DDLResources.SAVE_AS_TYPE_NA);
	}

	public boolean isSingleFile() {
		return _saveAsType == 0;
	}

	public boolean isMultipleFiles() {
		return _saveAsType == 1;
	}

	public boolean isTypeFiles() {
		return _saveAsType == 2;
	}

	public boolean isSeparateDirs() {
		return _saveAsType == 3;
	}

	/** @return whether the export goes to a worksheet or the clipboard */
	public boolean isStringType() {
		return _saveAsType == 4 || _saveAsType == 5;
	}

	/** @return the encoding set, else the environment's */
	public String getEncoding() {
		return _encoding == null || _encoding.isEmpty() ? IEnvironmentConfig.Storage.getInstance().getString("ENV_ENCODING") : _encoding;
	}

	public void setEncoding(String value) {
		_encoding = value;
	}

	public boolean isCompressed() {
		return _compressed;
	}

	public void isCompressed(boolean value) {
		_compressed = value;
	}

	public boolean isCloudStorage() {
		return _cloudStorage;
	}

	public void isCloudStorage(boolean value) {
		_cloudStorage = value;
	}

	/** @return the cloud storage credential (profile) */
	public String getCloudStorageAuth() {
		return _cloudStorageAuth;
	}

	public void setCloudStorageAuth(String value) {
		_cloudStorageAuth = value;
	}

	public Map<String, Object> getCloudStorageProps() {
		return _cloudStorageProps;
	}

	public void setCloudStorageProps(Map<String, Object> value) {
		_cloudStorageProps = value;
	}

	/** @return the name of the controlling script set, else the default export file name */
	public String getControllingBaseName() {
		return _controllingBaseName != null ? _controllingBaseName : DDLResources.getString(DDLResources.DEFAULT_EXPORT_FILENAME);
	}

	public void setControllingBaseName(String value) {
		_controllingBaseName = value;
	}

	/** @return the controlling script: its path in the save-as directory, or its name in a zip or cloud storage */
	public String getControllingFile() {
		String name = getControllingBaseName();
		name = name.endsWith(".sql") ? name : name + ".sql";
		if (_compressed || _cloudStorage || _saveAs == null || _saveAs.isEmpty()) {
			return name;
		}
		return _saveAs.endsWith(File.separator) ? _saveAs + name : _saveAs + File.separator + name;
	}

	/** @return whether the controlling script runs the scripts of the export */
	public boolean isExcutableControlFile() {
		return _genScript && !isSingleFile() && !isStringType();
	}

	public boolean isGenScript() {
		return _genScript;
	}

	public boolean isGenDate() {
		return _genDate;
	}

	/** @return the file extension of the data files */
	public String getDataFormatExtension() {
		return _dataFormatExtension;
	}

	public void setDataFormatExtension(String value) {
		_dataFormatExtension = value;
	}

	public boolean isDeployCloud() {
		return _deployCloud;
	}

	public LocationTestInfo getLocationTestInfo() {
		return _locationTestInfo;
	}

	public String getValidationMessage() {
		return _validationMessage;
	}

	private int invalid(String key) {
		_validationMessage = DDLResources.format(key, _saveAs);
		return 1;
	}

	private static boolean confirm(Component ui, String key, String path) {
		return ui == null || MessageHandler.confirm(ui, DDLResources.format(key, path), DDLResources.getString(DDLResources.SAVE_AS), null);
	}

	/**
	 * Checks the target of a file, zip or directory export; with a ui, asks before overwriting
	 * a file or creating directories (without one, does both).
	 * @return 0 valid, 1 invalid (see getValidationMessage()), 2 cancelled
	 */
	public int validateSaveAs(Component ui) {
		_validationMessage = null;
		if (_cloudStorage || isStringType()) {
			return _saveAs == null || _saveAs.isEmpty() ? invalid(DDLResources.NO_SAVE_AS) : 0;
		}
		if (!isSingleFile() && !_compressed) {
			return validateSaveAsDir(ui, true);
		}
		if (_saveAs == null || _saveAs.isEmpty()) {
			return invalid(DDLResources.FILE_REQUIRED);
		}
		File file = new File(_saveAs).getAbsoluteFile();
		if (file.isDirectory()) {
			return invalid(DDLResources.INVALID_FILE);
		}
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			if (!confirm(ui, DDLResources.CONFIRM_CREATE_DIR, dir.getPath())) {
				return 2;
			}
			if (!dir.mkdirs()) {
				return invalid(DDLResources.NOT_WRITABLE);
			}
		}
		if (file.exists() ? !file.canWrite() : dir != null && !dir.canWrite()) {
			return invalid(DDLResources.NOT_WRITABLE);
		}
		return file.exists() && !confirm(ui, DDLResources.CONFIRM_OVERWRITE, file.getPath()) ? 2 : 0;
	}

	/**
	 * Checks the target directory.
	 * @param create whether a missing directory is created
	 * @return 0 valid, 1 invalid (see getValidationMessage()), 2 cancelled
	 */
	public int validateSaveAsDir(Component ui, boolean create) {
		_validationMessage = null;
		if (_saveAs == null || _saveAs.isEmpty()) {
			return invalid(DDLResources.DIR_REQUIRED);
		}
		File dir = new File(_saveAs);
		if (dir.exists() && !dir.isDirectory()) {
			return invalid(DDLResources.INVALID_DIR);
		}
		if (!dir.exists()) {
			if (!create) {
				return invalid(DDLResources.NO_DIR);
			}
			if (!confirm(ui, DDLResources.CONFIRM_CREATE_DIR, _saveAs)) {
				return 2;
			}
			if (!dir.mkdirs()) {
				return invalid(DDLResources.NOT_WRITABLE);
			}
		}
		return dir.canWrite() ? 0 : invalid(DDLResources.NOT_WRITABLE);
	}
}
