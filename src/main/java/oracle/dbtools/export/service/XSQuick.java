/*
 * Quick extract: start builds an extract list model from the source objects, with an
 * extract-enabled DDL format, DDL types taken from the preselected objects and cleared data
 * selections, plus an uncompressed target format. Validation always succeeds, and export writes a
 * timestamped preamble before the objects.
 */
package oracle.dbtools.export.service;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import oracle.dbtools.common.ddl.DDLFormat;
import oracle.dbtools.common.ddl.DDLResources;
import oracle.dbtools.common.ddl.DDLTypes;
import oracle.dbtools.common.ddl.TargetFormat;
import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.export.ExportResources;
import oracle.dbtools.extract.models.ExtractListModel;
import oracle.dbtools.extract.models.ExtractObject;
import oracle.dbtools.raptor.utils.IToolRunMode;
import oracle.dbtools.util.Logger;

/**
 * Extract quick service
 * 
 */
public class XSQuick extends ExportService {

    ExportParms _eParms;

    /* (non-Javadoc)
     * @see oracle.dbtools.export.service.ExportService#start(oracle.dbtools.export.service.ExportParms, oracle.dbtools.raptor.utils.IToolRunMode)
     */
    public ExitCode start(ExportParms eParms,IToolRunMode tRunMode)  {
        super.start(eParms,tRunMode);
        try {
            // Create the extract list model here
            ExtractListModel listModel = new ExtractListModel(eParms.getSourceDBObjectList());
            DDLFormat ddlFormat = new DDLFormat();
            ddlFormat.isExtractEnabled(true);
            listModel.setDDLFormat(ddlFormat);

            // Set the DDL types from the preselected objects
            DDLTypes ddlTypes = listModel.getDDLTypes();
            // The DDL types come from the preselected objects only.
            List<ExtractObject> preSelectedEOList = listModel.getList(ExtractListModel.TYPE_ALL_OBJECTS,new int[] {ExtractListModel.OPT_PRESELECTED});
            ddlTypes.setTypes(preSelectedEOList);
            listModel.setDDLTypes(ddlTypes);

            // Clear any pre-selected data
            listModel.clearSelectExtractData();

            setExtractListModel(listModel);

            // Create the target format from what's sent in the extract parms
            TargetFormat targetFormat = new TargetFormat(1,1);

            // Quick extract output is never compressed.
            targetFormat.isCompressed(false);

            int saveAsType = eParms.getSaveAsType();
            targetFormat.setSaveAsType(saveAsType);

            // 4 is worksheet, 5 is clipboard
            if (saveAsType == 4) {
                targetFormat.setSaveAs(DDLResources.getString("SAVE_AS_WORKSHEET"));
            } else if (saveAsType == 5) {
                targetFormat.setSaveAs(DDLResources.getString("SAVE_AS_CLIPBOARD"));
            } else {
                targetFormat.setSaveAs(eParms.getSaveAs());
            }

            setTargetFormat(targetFormat);
        } catch (Exception e) {
            Logger.warn(ExportAPI.class, e);
            eLogException(e);
            // Any setup failure returns EXIT_SEVERE carrying the exception's localized message.
            ExitCode exitCode = ExitCode.EXIT_SEVERE;
            exitCode.setMessage(e.getLocalizedMessage());
            return exitCode;
        }

        return ExitCode.EXIT_SUCCESS;
    }

    /* (non-Javadoc)
     * @see oracle.dbtools.export.service.ExportService#validate()
     */
    public ExitCode validate() {
        return ExitCode.EXIT_SUCCESS;
    }

    /* (non-Javadoc)
     * @see oracle.dbtools.export.service.ExportService#export()
     */
    @Override
    public void export() throws Exception {
        // Fourteen-digit timestamp, year down to second, appended to the control prefix.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

        // Add preamble information with a timestamp
        getGenOutput().startPreamble(ExportResources.getString("CONTROL_PREFIX") + dateFormat.format(Calendar.getInstance().getTime()));
        getGenOutput().endPreamble();

        writeExportDBObjects();
    }
}
