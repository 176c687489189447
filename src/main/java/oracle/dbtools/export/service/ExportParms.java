/*
 * Holds the settings of one export run as plain fields with getters and setters and no checks of
 * their own. ExportAPI reads the service type to choose the service and passes the whole object to
 * that service's start; XSCart also reads the target format and destination schema from it. Fields
 * stay null, false or 0 until set.
 */
package oracle.dbtools.export.service;

import java.util.List;

import oracle.dbtools.common.ddl.DDLFormat;
import oracle.dbtools.common.ddl.TargetFormat;
import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.extract.models.ExtractDataFormat;
import oracle.dbtools.extract.models.ExtractListModel;
import oracle.dbtools.raptor.utils.IToolRunMode;

/**
 * Parameters of an export run without the wizard.
 */
public class ExportParms {

    private ExtractListModel _listModel;
    private DDLFormat _ddlFormat;
    private ExtractDataFormat _dataFormat;
    private String _destConnName;
    /**
     * XSCart writes this schema into the marker placed before APEX objects; left unset, string
     * concatenation puts the text null there.
     */
    private String _destSchema;
    private String _name;
    /**
     * XSCart.start marks this target format compressed and hands it back to the service, so a cart
     * run needs it set.
     */
    private TargetFormat _targetFormat;
    private String _saveAs;
    /**
     * Left unset this is 0, which the getter's comment lists as a single file.
     */
    private int _saveAsType;
    /**
     * Must be set before ExportAPI.getService runs, since a switch on a null enum throws a
     * NullPointerException.
     */
    private ExportServiceType _serviceType;
    private boolean _isLogTimings;
    /**
     * ExportAPI does not read this field; it uses the run mode passed to its own constructor.
     */
    private IToolRunMode _toolRunMode;
    private List<BasicDBObject> _sourceDBObjectList;
    private String _cloudStgLocation;
    private String _credential;

    public ExtractListModel getListModel() {
        return _listModel;
    }

    public void setListModel(ExtractListModel listModel) {
        _listModel = listModel;
    }

    public DDLFormat getDDLFormat() {
        return _ddlFormat;
    }

    public void setDDLFormat(DDLFormat ddlFormat) {
        _ddlFormat = ddlFormat;
    }

    public ExtractDataFormat getDataFormat() {
        return _dataFormat;
    }

    public void setDataFormat(ExtractDataFormat dataFormat) {
        _dataFormat = dataFormat;
    }

    public String getDestConnName() {
        return _destConnName;
    }

    public void setDestConnName(String destConnName) {
        _destConnName = destConnName;
    }

    public String getDestSchema() {
        return _destSchema;
    }

    public void setDestSchema(String destSchema) {
        _destSchema = destSchema;
    }

    /**
     * @return the tool name, or the cart name of a deployment
     */
    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public TargetFormat getTargetFormat() {
        return _targetFormat;
    }

    public void setTargetFormat(TargetFormat targetFormat) {
        _targetFormat = targetFormat;
    }

    public String getSaveAs() {
        return _saveAs;
    }

    public void setSaveAs(String saveAs) {
        _saveAs = saveAs;
    }

    /**
     * @return 0 single file, 1 separate files, 4 worksheet, 5 clipboard
     */
    public int getSaveAsType() {
        return _saveAsType;
    }

    public void setSaveAsType(int saveAsType) {
        _saveAsType = saveAsType;
    }

    public ExportServiceType getServiceType() {
        return _serviceType;
    }

    public void setServiceType(ExportServiceType serviceType) {
        _serviceType = serviceType;
    }

    public boolean isLogTimings() {
        return _isLogTimings;
    }

    /**
     * The setter shares the getter's name and differs only by taking the boolean value.
     */
    public void isLogTimings(boolean value) {
        _isLogTimings = value;
    }

    public IToolRunMode getToolRunMode() {
        return _toolRunMode;
    }

    public void setToolRunMode(IToolRunMode toolRunMode) {
        _toolRunMode = toolRunMode;
    }

    public List<BasicDBObject> getSourceDBObjectList() {
        return _sourceDBObjectList;
    }

    public void setSourceDBObjectList(List<BasicDBObject> sourceDBObjectList) {
        _sourceDBObjectList = sourceDBObjectList;
    }

    /**
     * @return the bucket URL a deployment puts its data in
     */
    public String getCloudStgLocation() {
        return _cloudStgLocation;
    }

    public void setCloudStgLocation(String cloudStgLocation) {
        _cloudStgLocation = cloudStgLocation;
    }

    /**
     * @return the DBMS_CLOUD credential name of a deployment
     */
    public String getCredential() {
        return _credential;
    }

    public void setCredential(String credential) {
        _credential = credential;
    }
}
