package oracle.dbtools.export.service;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.dbtools.common.ddl.TargetFormat;
import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.raptor.utils.IToolRunMode;
import oracle.dbtools.util.ZipOutputHandler;

/**
 * Cart service: the objects of a cart in a zip, with the deploy list {@value #DEPLOY_LIST}
 * that a deployment runs: one line a step, "SQL entry.sql" or "LDR entry.ctl", in the order
 * they were written.
 */
public class XSCart extends ExportService {

    private static final String DEPLOY_LIST = "deploy.sqldev";

    private static final String OP_SQL = "SQL";
    private static final String OP_LDR = "LDR";

    private ExportParms _eParms;

    /** entry name to operation, in order */
    private Map<String, String> _deploySteps = new LinkedHashMap<String, String>();

    @Override
    public ExitCode start(ExportParms eParms, IToolRunMode tRunMode) {
        _eParms = eParms;
        ExitCode exitCode = super.start(eParms, tRunMode);
        TargetFormat targetFormat = eParms.getTargetFormat();
        // The cart is a zip
        targetFormat.isCompressed(true);
        setTargetFormat(targetFormat);
        // The data is loaded back with all its lines: no header line
        if (getDataFormat() != null) {
            getDataFormat().isHeader(false);
        }
        return exitCode;
    }

    @Override
    public void export() throws Exception {
        writeExportDBObjects();
        writeDeployList();
    }

    /**
     * Records the zip entry the text goes to as a deployment step: a script, or (while a
     * data entry is the current file) the control file written for it.
     */
    @Override
    public void writeGenOutput(String data) throws IOException {
        super.writeGenOutput(data);
        String fileName = getGenOutput().getCurrentFileName();
        if (data.isEmpty() || fileName == null) {
            return;
        }
        String dataExt = "." + getTargetFormat().getDataFormatExtension();
        if (fileName.endsWith(dataExt)) {
            _deploySteps.putIfAbsent(fileName.substring(0, fileName.length() - dataExt.length()) + ".ctl", OP_LDR);
        } else {
            _deploySteps.putIfAbsent(fileName, OP_SQL);
        }
    }

    private void writeDeployList() throws IOException {
        ZipOutputHandler zipper = getGenOutput().getZipper();
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> step : _deploySteps.entrySet()) {
            sb.append(step.getValue()).append(" ").append(step.getKey()).append("\n");
        }
        zipper.openEntry(DEPLOY_LIST);
        zipper.writeEntryText(sb.toString());
        zipper.closeEntry();
    }

    /**
     * Text written before APEX objects. APEX applications have no DDL generator here, so
     * it only marks where they go and the schema they are installed into.
     */
    public String INIT_APEX_SQL() {
        return "-- APEX objects for schema " + _eParms.getDestSchema() + getTerm();
    }

    @Override
    public void taskCancelledServiceProcess() {
        taskCancelledProcess();
    }

    @Override
    public void taskFailedServiceProcess() {
        taskFailedProcess();
    }

    /**
     * Hooks of a cart service for a cancelled or failed run
     */
    protected void taskCancelledProcess() {
    }

    protected void taskFailedProcess() {
    }
}
