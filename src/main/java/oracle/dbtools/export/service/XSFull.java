/*
 * Full extract service: start records the parameters and copies their list model and target format
 * into the base service, and export later reads that target format to decide whether to write
 * database objects.
 */
package oracle.dbtools.export.service;

import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.raptor.utils.IToolRunMode;

/**
 * Extract full service
 * 
 */
public class XSFull extends ExportService {

    ExportParms _eParms;

    /* (non-Javadoc)
     * @see oracle.dbtools.export.service.ExportService#start(oracle.dbtools.export.service.ExportParms, oracle.dbtools.raptor.utils.IToolRunMode)
     */
    public ExitCode start(ExportParms eParms,IToolRunMode tRunMode)  {
        // Kept in a field so the setters after the base start call can read the same parameters.
        _eParms = eParms;
        super.start(eParms,tRunMode);
        setListModel(_eParms.getListModel());
        setTargetFormat(_eParms.getTargetFormat());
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
        // An empty save-as name skips writing entirely, so export returns without producing
        // output.
        if (!getTargetFormat().getSaveAs().equals("")) {
            writeExportDBObjects();
        }
    }
}
