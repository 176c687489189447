/*
 * Holds the flags that steer DDL generation for export and for schema comparison, and loads and
 * saves them through an IStorage key-value store. Each instance starts from its field defaults.
 * The constructor then calls initFormat, which overwrites only the flags whose keys the store
 * holds. It reads DEPLOY_-prefixed keys when the preference is DEPLOY, and DDL_, EXPORT_ and DIFF_
 * keys otherwise. Callers read or change flags through getters, setters and bulk setters, and
 * saveFormat writes back under the same key set only those options whose matching show flag is
 * true. The show flags are never read from storage; they only decide what gets saved.
 */
package oracle.dbtools.common.ddl;

import oracle.dbtools.common.config.ICommonConfig;
import oracle.dbtools.common.config.IStorage;

public class DDLFormat {
	/**
	 * Preference codes. initFormat and saveFormat test only for DEPLOY, so EXPORT, DIFF and
	 * UNDEFINED all take the export and diff path.
	 */
	public static final int UNDEFINED = 1;
	public static final int EXPORT = 1;
	public static final int DIFF = 2;
	public static final int DEPLOY = 3;

	static {
	    // Runs once, when the class is first initialised, so it has completed before any
	    // constructor below reads storage.
	    DDLFormatConfig.DefaultInitializer.init();
	}

	/**
	 * Public, non-final option names. initFormat and saveFormat store under their own literal
	 * keys, such as DDL_PRETTY, not under these names.
	 */
	public static String SCHEMA = "SCHEMA";
    public static String VERSION = "VERSION";
	public static String STORAGE = "STORAGE";
    public static String PARTITIONING = "PARTITIONING";
	public static String TABLESPACE = "TABLESPACE";
	public static String TERM = "TERM";
	public static String PRETTY = "PRETTY";
	public static String BYTE = "BYTE";
	public static String FORCE = "FORCE";
	public static String ALTER = "ALTER";
	public static String DROP = "DROP";
	public static String CASCADE = "CASCADE";
	public static String GRANT = "GRANT";
	public static String DEPS = "DEPS";
	public static String CONS = "CON";
	public static String REF_CONS = "REF_CON";
	public static String TRIG = "TRIG";
	public static String TRUNCATE = "TRUNCATE";
		// diff options
	public static String GEN_SCHEMA = "GEN_SCHEMA";
	public static String GEN_CON = "GEN_CON";
	public static String GEN_CON_IDX = "GEN_CON_IDX";
	public static String GEN_REF_CON = "GEN_REF_CON";
	public static String GEN_PASS = "GEN_PASS";
	public static String IGN_PHYS = "IGN_PHYS";
	public static String IGN_SCHEMA = "CONSOLIDATE_SCHEMA";
	public static String MAINTAIN_SCHEMA = "MAINTAIN_SCHEMA";
	public static String IGN_SEG_ATTR = "IGN_SEG_ATTR";
	public static String IGN_STG = "IGN_STG";
	public static String IGN_TBL_COL_POS = "IGN_TBL_COL_POS";
	public static String IGN_TABLESPACE = "IGN_TABLESPACE";
	public static String MATCH_CONS_BY_NAME = "MATCH_CONS_BY_NAME";
	public static String MATCH_CONS_BY_DEF = "MATCH_CONS_BY_DEF";
	public static String RPT_CONS_NAME_DIFF = "RPT_CONS_NAME_DIFF";
	public static String STATS = "STATS";
    public static String GEN_SQL_TERM = "GEN_SQL_TERM";
	public static String GEN_COMMENTS = "GEN_COMMENTS";
    public static String IGN_PARTITIONING = "IGN_PARTITIONING";
    public static String IGN_HIGH_VALUES = "IGN_HIGH_VALUES";
	public static String LOG_COMPARE = "LOG_COMPARE";

	// version options
	public static String COMPATIBLE = "COMPATIBLE";
	public static String LATEST = "LATEST";

	// export options
    private boolean _extractEnabled = true;
    /**
     * Export defaults, kept whenever the store has no key for a flag; initFormat overrides them
     * one by one.
     */
    private boolean _segments = false;
    private boolean _partitioning = true;
    private boolean _tablespace = true;
	private boolean _terminiator = true;
	private boolean _pretty = true;
	private boolean _byte = true;
	private boolean _force = true;
	/**
	 * Only the non-DEPLOY branches load and save _alter, under DDL_ALTER; a DEPLOY instance keeps
	 * this default unless setAlter changes it.
	 */
	private boolean _alter = false;
	private boolean _schema = true;
	private boolean _drop = false;
	private boolean _cascade = false;
	private boolean _grant = false;
	private boolean _dep = false;
	/**
	 * _constraint, _refConstraint, _trigger and _truncate are loaded and saved only under DEPLOY_
	 * keys, so outside DEPLOY they keep these defaults unless a setter changes them.
	 */
	private boolean _constraint = true;
	private boolean _refConstraint = true;
	private boolean _trigger = true;
	private boolean _truncate = false;
	/**
	 * Starts as COMPATIBLE, but initFormat always replaces it with the stored DDL_VERSION or
	 * DEPLOY_DDL_VERSION string, falling back to COMPATIBLE when that key is absent.
	 */
	private String _version = COMPATIBLE;
	// diff options
	// generate options
	private boolean _generateSchema = true;
	/**
	 * Diff defaults. These are loaded and saved only when the preference is not DEPLOY, so a
	 * DEPLOY instance always keeps them unless a setter changes them.
	 */
	private boolean _generateConstraints = true;
	private boolean _generateConstraintIndexes = true;
	private boolean _generateRefConstraints = true;
	private boolean _generatePasswordValue = true;
	private boolean _generateSQLTerminator = true;
	private boolean _generateComments = false;
	private boolean _ignorePhysicalAttributes = true;
	private boolean _ignoreSchema = true;
	/**
	 * Changed only by setUseOtherSchema. Neither initFormat, saveFormat nor any bulk setter
	 * touches it, so it stays true until it is set explicitly.
	 */
	private boolean _useOtherSchema = true;
	private boolean _ignoreSegmentAttributes = true;
	private boolean _ignoreStorage = true;
	private boolean _ignoreTableColumnPosition = true;
	private boolean _ignoreTablespace = true;	
	private boolean _matchConstraintsByName = false;
	private boolean _reportConstraintNameDifferences = false;
	private boolean _statistics = false; 
	private boolean _ignorePartitioning = false;
    private boolean _ignoreHighValues = false;
	private boolean _logicalCompare = true;
	
	// show export options
    private boolean _showExtractEnabled = true;
    /**
     * Show flags gate saveFormat: an option is written back only when its show flag is true. With
     * these defaults a fresh non-DEPLOY instance saves six keys: EXPORT_DDL_ENABLED,
     * DDL_TERMINATOR, DDL_PRETTY, DDL_BYTE, DDL_FORCE and DDL_SCHEMA. A DEPLOY instance saves the
     * five matching DEPLOY_DDL_ keys, without the extract key.
     */
    private boolean _showSegments = false;
    private boolean _showPartitioning = false;
	private boolean _showTablespace = false;
	private boolean _showTerminiator = true;
	private boolean _showPretty = true;
	private boolean _showByte = true;
	private boolean _showForce = true;
	private boolean _showAlter = false;
	private boolean _showSchema = true;
	private boolean _showDrop = false;
	private boolean _showCascade = false;
	private boolean _showGrant = false;
	private boolean _showDep = false;
	private boolean _showConstraint = false;
	private boolean _showRefConstraint = false;
	private boolean _showTrigger = false;
	private boolean _showTruncate = false;
	private boolean _showVersion = false;
		
	// show diff options
	// generate options
	private boolean _showGenerateSchema = false;
	/**
	 * Every diff show flag starts false, so by default saveFormat writes no DIFF_ key at all.
	 */
	private boolean _showGenerateConstraints = false;
	private boolean _showGenerateConstraintIndexes = false;
	private boolean _showGenerateRefConstraints = false;
	private boolean _showGeneratePasswordValue = false;
	private boolean _showGenerateSQLTerminator = false;
	private boolean _showGenerateComments = false;
	private boolean _showIgnorePhysicalAttributes = false;
	private boolean _showIgnoreSchema = false;
	private boolean _showIgnoreSegmentAttributes = false;
	private boolean _showIgnoreStorage = false;
	private boolean _showIgnoreTableColumnPosition = false;
	private boolean _showIgnoreTablespace = false;
	private boolean _showMatchConstraintsByName = false;
	private boolean _showReportConstraintNameDifferences = false;
	private boolean _showStatistics = false;
	private boolean _showIgnorePartitioning = false;
	private boolean _showIgnoreHighValues = false;
	private boolean _showLogicalCompare = false;
	
	/**
	 * Selects the key set used by initFormat and saveFormat. No setter is declared, so it is fixed
	 * once the constructor has run.
	 */
	private int _preference=UNDEFINED;

    /**
     * The assignment repeats the field default; UNDEFINED takes the non-DEPLOY branch, so the
     * DDL_, EXPORT_ and DIFF_ keys are read at once.
     */
    public DDLFormat() {
		this._preference = UNDEFINED;
		initFormat();
    }

    /**
     * The preference must be stored before initFormat runs, because initFormat branches on it. Any
     * value other than DEPLOY, including one outside the constants, reads the export and diff
     * keys.
     */
    public DDLFormat(int preference) {
		this._preference = preference;
		initFormat();
	}

	public int getPreference() {
		return _preference;
	}

    /**
     * Switches the 18 export flags and the 19 diff flags together; _version, _useOtherSchema and
     * every show flag are left as they are.
     */
    public void setAllOptionsEnabled(boolean value){
    	setDDLOptionsEnabled(value);
    	setCompareOptionsEnabled(value);
    }
    
    /**
     * Covers all 18 export flags, including _extractEnabled and the four deploy-only ones;
     * _version is not touched.
     */
    public void setDDLOptionsEnabled(boolean value){
    	_extractEnabled=value;
        _segments=value;
        _partitioning=value;
        _tablespace=value;
        _terminiator=value;
        _pretty=value;
        _byte=value;
        _force=value;
        _alter=value;
        _schema=value;
        _drop=value;
        _cascade=value;
        _grant=value;
        _dep=value;
        _constraint=value;
        _refConstraint=value;
        _trigger=value;
        _truncate=value;
    }
	
    /**
     * Covers both the generate and the ignore, match and report diff flags, 19 in all, as loaded
     * by the non-DEPLOY branch of initFormat.
     */
    public void setCompareOptionsEnabled(boolean value){
    	_generateSchema=value;
    	_generateConstraints=value;
    	_generateConstraintIndexes=value;
    	_generateRefConstraints=value;
    	_generatePasswordValue=value;
    	_generateSQLTerminator=value;
    	_generateComments=value;
    	_ignorePhysicalAttributes=value;
    	_ignoreSchema=value;
    	_ignoreSegmentAttributes=value;
    	_ignoreStorage=value;
    	_ignoreTableColumnPosition=value;
    	_ignoreTablespace=value;	
    	_matchConstraintsByName=value;
    	_reportConstraintNameDifferences=value;
    	_statistics=value; 
    	_ignorePartitioning=value;
    	_ignoreHighValues=value;
    	_logicalCompare=value;
    }
	
    /**
     * Also covers _showVersion, which gates whether the version string is saved, giving 19 flags
     * in all.
     */
    public void setShowDDLOptionsEnabled(boolean value){
    	_showExtractEnabled=value;
		_showSegments=value;
		_showPartitioning=value;
		_showTablespace=value;
		_showTerminiator=value;
		_showPretty=value;
		_showByte=value;
		_showForce=value;
		_showAlter=value;
		_showSchema=value;
		_showDrop=value;
		_showCascade=value;
		_showGrant=value;
		_showDep=value;
		_showConstraint=value;
		_showRefConstraint=value;
		_showTrigger=value;
		_showTruncate=value;
		_showVersion=value;
    }
    
	/**
	 * Only the seven generate show flags. Together with setShowCompareOptionsEnabled this covers
	 * all 19 diff show flags, and each half can be switched on its own.
	 */
	public void setShowGenerateOptionsEnabled(boolean value){
		_showGenerateSchema=value;
		_showGenerateConstraints=value;
		_showGenerateConstraintIndexes=value;
		_showGenerateRefConstraints=value;
		_showGeneratePasswordValue=value;
		_showGenerateSQLTerminator=value;
		_showGenerateComments=value;
	}
    
    /**
     * The other twelve diff show flags: ignore, match, report, statistics and logical compare.
     */
    public void setShowCompareOptionsEnabled(boolean value){
		_showIgnorePhysicalAttributes=value;
		_showIgnoreSchema=value;
		_showIgnoreSegmentAttributes=value;
		_showIgnoreStorage=value;
		_showIgnoreTableColumnPosition=value;
		_showIgnoreTablespace=value;
		_showMatchConstraintsByName=value;
		_showReportConstraintNameDifferences=value;
		_showStatistics=value;
		_showIgnorePartitioning=value;
		_showIgnoreHighValues=value;
		_showLogicalCompare=value;
    }
    
    public boolean isExtractEnabled(){
    	return _extractEnabled;
    }

    /**
     * A setter despite the is-prefix; Java tells it apart from the getter above by its boolean
     * parameter.
     */
    public void isExtractEnabled(boolean value){
    	_extractEnabled=value;
    }

    public void setAlter(boolean alter) {
		this._alter = alter;
	}
	
	public void setDrop(boolean drop) {
		this._drop = drop;
	}

	public void setCascade(boolean cascade) {
		this._cascade = cascade;
	}
	
	public void setByte(boolean bytes) {
		this._byte = bytes;
	}

	public void setForce(boolean force) {
		this._force = force;
	}
	
	public void setPretty(boolean pretty) {
		this._pretty = pretty;
	}
	
	public void setSchema(boolean schema) {
		this._schema = schema;
	}
	
	public void setSegments(boolean segments) {
			this._segments = segments;
	}
    
    public void setPartitioning(boolean partitioning) {
            this._partitioning = partitioning;
    }

	public void setTablespace(boolean tablespace) {
		this._tablespace = tablespace;
	}
	
	public void setTerminiator(boolean terminiator) {
		this._terminiator = terminiator;
	}
	
	public void setGrant(boolean grant) {
		this._grant = grant;
	}
	
	public void setDep(boolean dep) {
		this._dep = dep;
	}
	
	public void setConstraint(boolean constraint) {
		this._constraint = constraint;
	}
	
	public void setRefConstraint(boolean refConstraint) {
		this._refConstraint = refConstraint;
	}
	
	public void setTrigger(boolean trigger) {
		this._trigger = trigger;
	}
	
	public void setTruncate(boolean truncate) {
		this._truncate = truncate;
	}
	

	// diff options
	public void setGenerateSchema(boolean value) {
		this._generateSchema = value;
	}
	
	public void setGenerateConstraints(boolean value) {
		this._generateConstraints = value;
	}
	
	public void setGenerateConstraintIndexes(boolean value) {
		this._generateConstraintIndexes = value;
	}
	
	public void setGenerateRefConstraints(boolean value) {
		this._generateRefConstraints = value;
	}
	
	public void setGeneratePasswordValue(boolean value) {
		this._generatePasswordValue = value;
	}
	
	public void setGenerateSQLTerminator(boolean value) {
		this._generateSQLTerminator = value;
	}
	
	public void setGenerateComments(boolean value) {
		this._generateComments = value;
	}
	public void setIgnorePhysicalAttributes(boolean value) {
		this._ignorePhysicalAttributes = value;
	}
	
	public void setIgnoreSchema(boolean value) {
		this._ignoreSchema = value;
	}
	
	public void setUseOtherSchema(boolean value) {
		this._useOtherSchema = value;
	}
	
	public void setIgnoreSegmentAttributes(boolean value) {
		this._ignoreSegmentAttributes = value;
	}
	
	public void setIgnoreStorage(boolean value) {
		this._ignoreStorage = value;
	}
	
	public void setIgnoreTableColumnPosition(boolean value) {
		this._ignoreTableColumnPosition = value;
	}
	
	public void setIgnoreTablespace(boolean value) {
		this._ignoreTablespace = value;
	}
	
	public void setMatchConstraintsByName(boolean value) {
		this._matchConstraintsByName = value;
	}
	
	public void setReportConstraintNameDifferences(boolean value) {
		this._reportConstraintNameDifferences = value;
	}
	
	public void setStatistics(boolean value) {
		this._statistics = value;
	}
	
	public void setIgnorePartitioning(boolean value) {
		this._ignorePartitioning=value;
	}

	public void setIgnoreHighValues(boolean value) {
		this._ignoreHighValues=value;
	}
	
	public void setLogicalCompare(boolean value) {
		this._logicalCompare=value;
	}


	/**
	 * The value is not checked. Whatever is stored here reaches saveFormat unchanged and is passed
	 * to putString when _showVersion is true.
	 */
	public void setVersion(String version) {
		this._version = version;
	}
	
	public void setVersionDefault(String version) {
		this._version = COMPATIBLE;
	}

	public boolean getGrant(){
		return this._grant;
	}
	
	public boolean getAlter(){
		return this._alter;
	}
	
	public boolean getDrop(){
		return this._drop;
	}
	
	public boolean getCascade(){
		return this._cascade;
	}
	
	public boolean getByte(){
		return this._byte;
	}

	public boolean getForce(){
		return this._force;
	}
	
	public boolean getPretty(){
		return this._pretty;
	}
	
	public boolean getSchema(){
		return this._schema;
	}
	
	public boolean getSegments() {
			return this._segments;
	}
    
    public boolean getPartitioning() {
            return this._partitioning;
	}
	
	public boolean getTablespace() {
		return this._tablespace;
	}
	
	public boolean getTerminator() {
		return this._terminiator;
	}
	
	public boolean getDep() {
		return this._dep;
	}
	
	public boolean getConstraint() {
		return this._constraint;
	}

	public boolean getRefConstraint() {
		return this._refConstraint;
	}
	
	public boolean getTrigger() {
		return this._trigger;
	}
	
	public boolean getTruncate() {
		return this._truncate;
	}
	
	// diff options
	public boolean getGenerateSchema() {
		return this._generateSchema;
	}
	
	public boolean getGenerateConstraints() {
		return this._generateConstraints;
	}
		
	public boolean getGenerateConstraintIndexes() {
		return this._generateConstraintIndexes;
	}
	
	public boolean getGenerateRefConstraints() {
		return this._generateRefConstraints;
	}
	
	public boolean getGeneratePasswordValue() {
		return this._generatePasswordValue;
	}
	
	public boolean getGenerateSQLTerminator() {
		return this._generateSQLTerminator;
	}

	public boolean getGenerateComments() {
		return this._generateComments;
	}

	public boolean getIgnorePhysicalAttributes() {
			return this._ignorePhysicalAttributes;
	}
	
	public boolean getIgnoreSchema() {
		return this._ignoreSchema;
	}
	
	public boolean getUseOtherSchema() {
		return this._useOtherSchema;
	}
	
	public boolean getIgnoreSegmentAttributes() {
		return this._ignoreSegmentAttributes;
	}
	
	public boolean getIgnoreStorage() {
		return this._ignoreStorage;
	}
	public boolean getIgnoreTableColumnPosition() {
		return this._ignoreTableColumnPosition;
	}
	public boolean getIgnoreTablespace() {
		return this._ignoreTablespace;
	}
	public boolean getMatchConstraintsByName() {
		return this._matchConstraintsByName;
	}
	public boolean getReportConstraintNameDifferences() {
		return this._reportConstraintNameDifferences;
	}
	
	public boolean getStatistics() {
		return this._statistics;
	}
	
	public boolean getIgnorePartitioning() {
		return this._ignorePartitioning;
	}

	public boolean getIgnoreHighValues() {
		return this._ignoreHighValues;
	}
	
	public boolean getLogicalCompare() {
		return this._logicalCompare;
	}

	public String getVersion(){
		return this._version;
	}
	
    public boolean isShowExtractEnabled(){
    	return _showExtractEnabled;
    }

    /**
     * The setter form of isShowExtractEnabled, picked by its boolean parameter.
     */
    public void isShowExtractEnabled(boolean value){
    	_showExtractEnabled=value;
    }

	
	public void setShowAlter(boolean value) {
		this._showAlter = value;
	}
	
	public void setShowDrop(boolean value) {
		this._showDrop = value;
	}

	public void setShowCascade(boolean value) {
		this._showCascade = value;
	}
	
	public void setShowByte(boolean value) {
		this._showByte = value;
	}

	public void setShowForce(boolean value) {
		this._showForce = value;
	}
	
	public void setShowPretty(boolean value) {
		this._showPretty = value;
	}
	
	public void setShowSchema(boolean value) {
		this._showSchema = value;
	}
	
	public void setShowSegments(boolean value) {
			this._showSegments = value;
	}
	
	public void setShowPartitioning(boolean value) {
            this._showPartitioning = value;
	}

	public void setShowTablespace(boolean tablespace) {
		this._showTablespace = tablespace;
	}
	
	public void setShowTerminiator(boolean value) {
		this._showTerminiator = value;
	}
	
	public void setShowGrant(boolean value) {
		this._showGrant = value;
	}
	
	public void setShowDep(boolean value) {
		this._showDep = value;
	}
	
	public void setShowConstraint(boolean value) {
		this._showConstraint = value;
	}
	
	public void setShowRefConstraint(boolean value) {
		this._showRefConstraint = value;
	}
	
	public void setShowTrigger(boolean value) {
		this._showTrigger = value;
	}
	
	public void setShowTruncate(boolean value) {
		this._showTruncate = value;
	}
	
	public void setShowVersion(boolean value) {
		this._showVersion = value;
	}
	// diff options
	// generate options
	public void setShowGenerateSchema(boolean value) {
		this._showGenerateSchema = value;
	}
	
	public void setShowGenerateConstraints(boolean value) {
		this._showGenerateConstraints = value;
	}
	
	public void setShowGenerateConstraintIndexes(boolean value) {
		this._showGenerateConstraintIndexes = value;
	}
	
	public void setShowGenerateRefConstraints(boolean value) {
		this._showGenerateRefConstraints = value;
	}
	
	public void setShowGeneratePasswordValue(boolean value) {
		this._showGeneratePasswordValue = value;
	}

	public void setShowGenerateSQLTerminator(boolean value) {
		this._showGenerateSQLTerminator = value;
	}
	public void setShowGenerateComments(boolean value) {
		this._showGenerateComments = value;
	}

	public void setShowIgnorePhysicalAttributes(boolean value) {
		this._showIgnorePhysicalAttributes = value;
	}
	
	public void setShowIgnoreSchema(boolean value) {
		this._showIgnoreSchema = value;
	}
	
	public void setShowIgnoreSegmentAttributes(boolean value) {
		this._showIgnoreSegmentAttributes = value;
	}
	
	public void setShowIgnoreStorage(boolean value) {
		this._showIgnoreStorage = value;
	}
	
	public void setShowIgnoreTableColumnPosition(boolean value) {
		this._showIgnoreTableColumnPosition = value;
	}
	
	public void setShowIgnoreTablespace(boolean value) {
		this._showIgnoreTablespace = value;
	}
	
	public void setShowMatchConstraintsByName(boolean value) {
		this._showMatchConstraintsByName = value;
	}
	
	public void setShowReportConstraintNameDifferences(boolean value) {
		this._showReportConstraintNameDifferences = value;
	}
	
	public void setShowStatistics(boolean value) {
		this._showStatistics = value;
	}
	
	public void setShowIgnorePartioning(boolean value) {
		this._showIgnorePartitioning = value;
	}
	
	public void setShowIgnoreHighValues(boolean value) {
		this._showIgnoreHighValues = value;
	}
	
	public void setShowLogicalCompare(boolean value) {
		this._showLogicalCompare = value;
	}

	public boolean getShowGrant(){
		return this._showGrant;
	}
	
	public boolean getShowAlter(){
		return this._showAlter;
	}
	
	public boolean getShowDrop(){
		return this._showDrop;
	}
	
	public boolean getShowCascade(){
		return this._showCascade;
	}
	
	public boolean getShowByte(){
		return this._showByte;
	}
	
	public boolean getShowForce(){
		return this._showForce;
	}
	
	public boolean getShowPretty(){
		return this._showPretty;
	}
	
	public boolean getShowSchema(){
		return this._showSchema;
	}
	
	public boolean getShowSegments() {
			return this._showSegments;
	}
	
	public boolean getShowPartitioning() {
            return this._showPartitioning;
	}

	public boolean getShowTablespace() {
		return this._showTablespace;
	}
	
	public boolean getShowTerminator() {
		return this._showTerminiator;
	}
	
	public boolean getShowDep() {
		return this._showDep;
	}
	
	public boolean getShowConstraint() {
		return this._showConstraint;
	}
	
	public boolean getShowRefConstraint() {
		return this._showRefConstraint;
	}

	public boolean getShowTrigger() {
		return this._showTrigger;
	}
	
	public boolean getShowTruncate() {
		return this._showTruncate;
	}
	public boolean getShowVersion() {
		return this._showVersion;
	}
	
	public boolean getShowGenerateSchema() {
		return this._showGenerateSchema;
	}
	public boolean getShowGenerateConstraints() {
		return this._showGenerateConstraints;
	}
	public boolean getShowGenerateConstraintIndexes() {
		return this._showGenerateConstraintIndexes;
	}
	public boolean getShowGenerateRefConstraints() {
		return this._showGenerateRefConstraints;
	}
	public boolean getShowGeneratePasswordValue() {
		return this._showGeneratePasswordValue;
	}
	public boolean getShowGenerateSQLTerminator() {
		return this._showGenerateSQLTerminator;
	}
	public boolean getShowGenerateComments() {
		return this._showGenerateComments;
	}
	public boolean getShowIgnorePhysicalAttributes() {
		return this._showIgnorePhysicalAttributes;
	}
	public boolean getShowIgnoreSchema() {
		return this._showIgnoreSchema;
	}
	public boolean getShowIgnoreSegmentAttributes() {
		return this._showIgnoreSegmentAttributes;
	}
	public boolean getShowIgnoreStorage() {
		return this._showIgnoreStorage;
	}
	public boolean getShowIgnoreTableColumnPosition() {
		return this._showIgnoreTableColumnPosition;
	}
	public boolean getShowIgnoreTablespace() {
		return this._showIgnoreTablespace;
	}
	public boolean getShowMatchConstraintsByName() {
		return this._showMatchConstraintsByName;
	}
	public boolean getShowReportConstraintNameDifferences() {
		return this._showReportConstraintNameDifferences;
	}
	public boolean getShowStatistics() {
		return this._showStatistics;
	}
	
	public boolean getShowIgnorePartitioning() {
		return this._showIgnorePartitioning;
	}

	public boolean getShowIgnoreHighValues() {
		return this._showIgnoreHighValues;
	}
	
	public boolean getShowLogicalCompare() {
		return this._showLogicalCompare;
	}
	
	/**
	 * The constructor path. It reads from the store that ICommonConfig.Storage.getInstance()
	 * returns.
	 */
	private void initFormat() {
		initFormat(ICommonConfig.Storage.getInstance());
	}
	
	/**
	 * Can be called again later to reload. config must be non-null, since the first getBoolean
	 * call dereferences it. An absent boolean key leaves the current value, but _version is always
	 * replaced. Example: if the store holds only DDL_PRETTY=false, a non-DEPLOY call sets _pretty
	 * to false, resets _version to COMPATIBLE and leaves every other flag as it was.
	 */
	public void initFormat(IStorage config) {
		// DEPLOY reads its own DEPLOY_-prefixed keys, so deploy settings and export or diff
		// settings sit side by side in the store without overwriting each other.
		if (_preference!=DEPLOY) {
			Boolean x;
			// A null result keeps the current value. The check must come before booleanValue(),
			// which would throw on null.
			x = config.getBoolean("EXPORT_DDL_ENABLED");
			if (x != null) {
				_extractEnabled = x.booleanValue();
			}
			x = config.getBoolean("DDL_SEGMENTS");
			if (x != null) {
				_segments = x.booleanValue();
			}
			x = config.getBoolean("EXPORT_PARTITIONING");
			if (x != null) {
	            _partitioning = x.booleanValue();
			}
			x = config.getBoolean("EXPORT_TABLESPACE");
			if (x != null) {
				_tablespace = x.booleanValue();
			}
			x = config.getBoolean("DDL_TERMINATOR");
			if (x != null) {
				_terminiator = x.booleanValue();
			}
			x = config.getBoolean("DDL_PRETTY");
			if (x != null) {
				_pretty = x.booleanValue();
			}
			x = config.getBoolean("DDL_BYTE");
			if (x != null) {
				_byte = x.booleanValue();
			}
			x = config.getBoolean("DDL_FORCE");
			if (x != null) {
				_force = x.booleanValue();
			}
			x = config.getBoolean("DDL_ALTER");
			if (x != null) {
				_alter = x.booleanValue();
			}
			x = config.getBoolean("DDL_SCHEMA");
			if (x != null) {
				_schema = x.booleanValue();
			}
			// Unlike the flags, _version is assigned straight from the store, so a value set
			// earlier through setVersion is lost when the key is absent.
			_version = config.getString("DDL_VERSION");
			if (_version == null) {
				_version = COMPATIBLE;
			}
			x = config.getBoolean("EXPORT_DROP");
			if (x != null) {
				_drop = x.booleanValue();
			}
			x = config.getBoolean("EXPORT_CASCADE");
			if (x != null) {
				_cascade = x.booleanValue();
			}
			x = config.getBoolean("EXPORT_GRANT");
			if (x != null) {
				_grant = x.booleanValue();
			}
			x = config.getBoolean("EXPORT_DEP");
			if (x != null) {
				_dep = x.booleanValue();
			}
			// diff options
			x = config.getBoolean("DIFF_GEN_SCHEMA");
			// The diff flags are read only in this branch; a DEPLOY instance keeps their field
			// defaults.
			if (x != null) {
				_generateSchema = x.booleanValue();
			}
			x = config.getBoolean("DIFF_GEN_CONSTRAINT");
			if (x != null) {
				_generateConstraints = x.booleanValue();
			}
			x = config.getBoolean("DIFF_GEN_CONSTRAINT_INDEXES");
			if (x != null) {
				_generateConstraintIndexes = x.booleanValue();
			}
			x = config.getBoolean("DIFF_GEN_REF_CONSTRAINTS");
			if (x != null) {
				_generateRefConstraints = x.booleanValue();
			}
			x = config.getBoolean("DIFF_GEN_PASS_VALUE");
			if (x != null) {
				_generatePasswordValue = x.booleanValue();
			}
			x = config.getBoolean("DIFF_GEN_SQL_TERM");
			if (x != null) {
				_generateSQLTerminator = x.booleanValue();
			}
			x = config.getBoolean("DIFF_GEN_COMMENTS");
			if (x != null) {
				_generateComments = x.booleanValue();
			}
			x = config.getBoolean("DIFF_IGN_PHYSICAL");
			if (x != null) {
				_ignorePhysicalAttributes = x.booleanValue();
			}
			x = config.getBoolean("DIFF_IGN_SCHEMA");
			if (x != null) {
				_ignoreSchema = x.booleanValue();
			}
			x = config.getBoolean("DIFF_IGN_SEGMENTS");
			if (x != null) {
				_ignoreSegmentAttributes = x.booleanValue();
			}
			x = config.getBoolean("DIFF_IGN_STORAGE");
			if (x != null) {
				_ignoreStorage = x.booleanValue();
			}
			x = config.getBoolean("DIFF_IGN_TBL_COL_POS");
			if (x != null) {
				_ignoreTableColumnPosition = x.booleanValue();
			}
			x = config.getBoolean("DIFF_IGN_TABLESPACE");
			if (x != null) {
				_ignoreTablespace = x.booleanValue();
			}
			x = config.getBoolean("DIFF_MATCH_CONSTRAINTS_NAME");
			if (x != null) {
				_matchConstraintsByName = x.booleanValue();
			}
			x = config.getBoolean("DIFF_RPT_CONSTRAINT_NAME");
			if (x != null) {
				_reportConstraintNameDifferences = x.booleanValue();
			}
			x = config.getBoolean("DIFF_STATISTICS");
			if (x != null) {
				_statistics = x.booleanValue();
			}
			x = config.getBoolean("DIFF_IGN_PARTITIONING");
			if (x != null) {
				_ignorePartitioning = x.booleanValue();
			}
			x = config.getBoolean("DIFF_IGN_HIGH_VALUES");
			if (x != null) {
				_ignoreHighValues = x.booleanValue();
			}
			x = config.getBoolean("DIFF_LOG_COMPARE");
			if (x != null) {
				_logicalCompare = x.booleanValue();
			}
		}
		else {
			// This branch has no key for _extractEnabled, _alter or any diff flag. It adds
			// constraints, ref constraints, triggers and truncate, which the other branch never
			// reads.
			Boolean x;
			x = config.getBoolean("DEPLOY_DDL_SEGMENTS");
			if (x != null) {
				_segments = x.booleanValue();
			}
            x = config.getBoolean("DEPLOY_DDL_PARTITIONING");
            if (x != null) {
                    _partitioning = x.booleanValue();
            }
			x = config.getBoolean("DEPLOY_DDL_TABLESPACE");
			if (x != null) {
				_tablespace = x.booleanValue();
			}
			x = config.getBoolean("DEPLOY_DDL_TERMINATOR");
			if (x != null) {
				_terminiator = x.booleanValue();
			}
			x = config.getBoolean("DEPLOY_DDL_PRETTY");
			if (x != null) {
				_pretty = x.booleanValue();
			}
			x = config.getBoolean("DEPLOY_DDL_BYTE");
			if (x != null) {
				_byte = x.booleanValue();
			}
			x = config.getBoolean("DEPLOY_DDL_FORCE");
			if (x != null) {
				_force = x.booleanValue();
			}
			// The schema flag read here stays in x across the version lookup and is applied after
			// it, so any read inserted between them must not reuse x.
			x = config.getBoolean("DEPLOY_DDL_SCHEMA");
			_version = config.getString("DEPLOY_DDL_VERSION");
			if (_version == null) {
				_version = COMPATIBLE;
			}
			if (x != null) {
				_schema = x.booleanValue();
			}
			x = config.getBoolean("DEPLOY_EXPORT_DROP");
			if (x != null) {
				_drop = x.booleanValue();
			}
			x = config.getBoolean("DEPLOY_EXPORT_CASCADE");
			if (x != null) {
				_cascade = x.booleanValue();
			}
			x = config.getBoolean("DEPLOY_EXPORT_GRANT");
			if (x != null) {
				_grant = x.booleanValue();
			}
			x = config.getBoolean("DEPLOY_EXPORT_DEP");
			if (x != null) {
				_dep = x.booleanValue();
			}
			x = config.getBoolean("DEPLOY_EXPORT_CONSTS");
			if (x != null) {
				_constraint = x.booleanValue();
			}
			x = config.getBoolean("DEPLOY_EXPORT_REF_CONSTS");
			if (x != null) {
				_refConstraint = x.booleanValue();
			}
			x = config.getBoolean("DEPLOY_EXPORT_TRIGGERS");
			if (x != null) {
				_trigger = x.booleanValue();
			}
			x = config.getBoolean("DEPLOY_EXPORT_TRUNCATE");
			if (x != null) {
				_truncate = x.booleanValue();
			}
		}
	}

	/**
	 * Mirrors initFormat's choice of keys, so values saved under one preference are read back only
	 * by an instance on the same side of the DEPLOY test. Each write is gated by its show flag, so
	 * hidden options are not written at all.
	 */
	public void saveFormat(IStorage config) {
		if (_preference!=DEPLOY) {		
			// _extractEnabled is saved only outside DEPLOY, matching initFormat, which reads
			// EXPORT_DDL_ENABLED only there.
			if (_showExtractEnabled) {
				config.putBoolean("EXPORT_DDL_ENABLED", isExtractEnabled());
			}
			if (_showSegments) {
					config.putBoolean("DDL_SEGMENTS", getSegments());
			}
            if (_showPartitioning) {
                    config.putBoolean("EXPORT_PARTITIONING", getPartitioning());
           }
			if (_showTablespace) {
				config.putBoolean("EXPORT_TABLESPACE", getTablespace());
			}
			if (_showTerminiator) {
				config.putBoolean("DDL_TERMINATOR", getTerminator());
			}
			if (_showPretty) {
				config.putBoolean("DDL_PRETTY", getPretty());
			}
			if (_showByte) {
				config.putBoolean("DDL_BYTE", getByte());
			}
			if (_showForce) {
				config.putBoolean("DDL_FORCE", getForce());
			}
			if (_showAlter) {
				config.putBoolean("DDL_ALTER", getAlter());
			}
			if (_showSchema) {
				config.putBoolean("DDL_SCHEMA", getSchema());
			}
			if (_showDrop) {
				config.putBoolean("EXPORT_DROP", getDrop());
			}
			if (_showCascade) {
				config.putBoolean("EXPORT_CASCADE", getCascade());
			}
			// The version goes through putString, matching the getString read in initFormat, and
			// is written only when _showVersion is true, which it is not by default.
			if (_showVersion) {
				config.putString("DDL_VERSION", getVersion());
			}
			if (_showGrant) {
				config.putBoolean("EXPORT_GRANT", getGrant());
			}
			if (_showDep) {
				config.putBoolean("EXPORT_DEP", getDep());
			}
			// diff options
			if (_showGenerateSchema) {
				// The diff options are saved only in this branch. Their show flags default to
				// false, so nothing below is written until a bulk show setter or a single show
				// setter turns one on.
				config.putBoolean("DIFF_GEN_SCHEMA", getGenerateSchema() );
			}
			if (_showGenerateConstraints) {
				config.putBoolean("DIFF_GEN_CONSTRAINT", getGenerateConstraints() );
			}
			if (_showGenerateConstraintIndexes) {
				config.putBoolean("DIFF_GEN_CONSTRAINT_INDEXES", getGenerateConstraintIndexes() );
			}
			if (_showGenerateRefConstraints) {
				config.putBoolean("DIFF_GEN_REF_CONSTRAINTS", getGenerateRefConstraints() );
			}
			if (_showGeneratePasswordValue) {
				config.putBoolean("DIFF_GEN_PASS_VALUE", getGeneratePasswordValue() );
			}
			if (_showGenerateSQLTerminator) {
				config.putBoolean("DIFF_GEN_SQL_TERM", getGenerateSQLTerminator() );
			}
			if (_showGenerateComments) {
				config.putBoolean("DIFF_GEN_COMMENTS", getGenerateComments() );
			}
			if (_showIgnorePhysicalAttributes) {
				config.putBoolean("DIFF_IGN_PHYSICAL", getIgnorePhysicalAttributes() );
			}
			if (_showIgnoreSchema) {
				config.putBoolean("DIFF_IGN_SCHEMA", getIgnoreSchema() );
			}
			if (_showIgnoreSegmentAttributes) {
				config.putBoolean("DIFF_IGN_SEGMENTS", getIgnoreSegmentAttributes() );
			}
			if (_showIgnoreStorage) {
				config.putBoolean("DIFF_IGN_STORAGE", getIgnoreStorage() );
			}
			if (_showIgnoreTableColumnPosition) {
				config.putBoolean("DIFF_IGN_TBL_COL_POS", getIgnoreTableColumnPosition() );
			}
			if (_showIgnoreTablespace) {
				config.putBoolean("DIFF_IGN_TABLESPACE", getIgnoreTablespace() );
			}
			if (_showMatchConstraintsByName) {
				config.putBoolean("DIFF_MATCH_CONSTRAINTS_NAME", getMatchConstraintsByName() );
			}
			if (_showReportConstraintNameDifferences) {
				config.putBoolean("DIFF_RPT_CONSTRAINT_NAME", getReportConstraintNameDifferences() );
			}
			if (_showStatistics) {
				config.putBoolean("DIFF_STATISTICS", getStatistics() );
			}
			if (_showIgnorePartitioning) {
				config.putBoolean("DIFF_IGN_PARTITIONING", getIgnorePartitioning() );
			}
			if (_showIgnoreHighValues) {
				config.putBoolean("DIFF_IGN_HIGH_VALUES", getIgnoreHighValues() );
			}
			if (_showLogicalCompare) {
				config.putBoolean("DIFF_LOG_COMPARE", getLogicalCompare() );
			}
		}
		else {
			// DEPLOY writes under DEPLOY_ keys. _showAlter and _showExtractEnabled have no effect
			// here, since this branch has no alter or extract key.
			if (_showSegments) {
					config.putBoolean("DEPLOY_DDL_SEGMENTS", getSegments());
			}
            if (_showPartitioning) {
                  config.putBoolean("DEPLOY_DDL_PARTITIONING", getPartitioning());
            }
            if (_showTablespace) {
				config.putBoolean("DEPLOY_DDL_TABLESPACE", getTablespace());
			}
			if (_showTerminiator) {
				config.putBoolean("DEPLOY_DDL_TERMINATOR", getTerminator());
			}
			if (_showPretty) {
				config.putBoolean("DEPLOY_DDL_PRETTY", getPretty());
			}
			if (_showByte) {
				config.putBoolean("DEPLOY_DDL_BYTE", getByte());
			}
			if (_showForce) {
				config.putBoolean("DEPLOY_DDL_FORCE", getForce());
			}
			if (_showSchema) {
				config.putBoolean("DEPLOY_DDL_SCHEMA", getSchema());
			}
			// Saved under DEPLOY_DDL_VERSION, the key the DEPLOY branch of initFormat reads back.
			// If the key was never saved, that branch falls back to COMPATIBLE.
			if (_showVersion) {
				config.putString("DEPLOY_DDL_VERSION", getVersion());
			}
			if (_showDrop) {
				config.putBoolean("DEPLOY_EXPORT_DROP", getDrop());
			}
			if (_showCascade) {
				config.putBoolean("DEPLOY_EXPORT_CASCADE", getCascade());
			}
			if (_showGrant) {
				config.putBoolean("DEPLOY_EXPORT_GRANT", getGrant());
			}
			if (_showDep) {
				config.putBoolean("DEPLOY_EXPORT_DEP", getDep());
			}
			// The constraint, ref-constraint, trigger and truncate flags are persisted only for
			// DEPLOY, matching the keys that initFormat reads in its DEPLOY branch.
			if (_showConstraint) {
				config.putBoolean("DEPLOY_EXPORT_CONSTS", getConstraint());
			}
			if (_showRefConstraint) {
				config.putBoolean("DEPLOY_EXPORT_REF_CONSTS", getRefConstraint());
			}
			if (_showTrigger) {
				config.putBoolean("DEPLOY_EXPORT_TRIGGERS", getTrigger());
			}
			if (_showTruncate) {
				config.putBoolean("DEPLOY_EXPORT_TRUNCATE", getTruncate());
			}
		}
	}
}
