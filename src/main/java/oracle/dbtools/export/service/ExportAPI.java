/*
 * Drives one export run without the wizard, through a service chosen once from the parameters'
 * service type and then reused by every step. run calls start, validate and process in that order:
 * start hands the parameters and run mode to the service and may set up its export log, validate
 * checks the service's formats, and process writes the output and ends the task as cancelled,
 * finished or failed. Each step returns an ExitCode instead of throwing; exceptions are logged and
 * turned into a severe code with their message.
 */
package oracle.dbtools.export.service;

import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.export.ExportResources;
import oracle.dbtools.raptor.utils.IToolRunMode;
import oracle.dbtools.util.Logger;

/**
 * Runs an export service without the wizard: picks the service by the parameters'
 * service type, then starts, validates and runs it.
 */
public class ExportAPI {

    private ExportParms _eParms;
    private IToolRunMode _tRunMode;
    private ExportService _service;

    /**
     * Both arguments are required, so a null is rejected here rather than surfacing later in
     * start, validate or process.
     */
    public ExportAPI(ExportParms eParms, IToolRunMode tRunMode) throws IllegalStateException {
        if (eParms == null || tRunMode == null) {
            throw new IllegalStateException("ExportAPI called with invalid parameters");
        }
        _eParms = eParms;
        _tRunMode = tRunMode;
    }

    /**
     * @return the service for the service type
     */
    public ExportService getService() {
        // The service is created on the first call and cached, so start, validate and process all
        // act on the same instance and the state it built up.
        if (_service == null) {
            switch (_eParms.getServiceType()) {
            case STANDARD:
                _service = new XSFull();
                break;
            case QUICK:
                _service = new XSQuick();
                break;
            case CART:
                _service = new XSCart();
                break;
            case DEPLOY_CLOUD_WALLET:
                _service = new XSDeployCloudWallet();
                break;
            }
        }
        return _service;
    }

    public ExitCode start() {
        ExportService service = getService();
        ExitCode exitCode;
        try {
            exitCode = service.start(_eParms, _tRunMode);
        } catch (Exception e) {
            Logger.warn(ExportAPI.class, e);
            exitCode = ExitCode.EXIT_SEVERE;
            exitCode.setMessage(ExportResources.getString("EXPORT_START_ERROR") + " " + e.getLocalizedMessage());
            return exitCode;
        }
        // The service's export log is initialised only when start ended below error severity and
        // the run mode supplies a tool logger.
        if (exitCode.getSeverity() < ExitCode.EXIT_ERROR.getSeverity() && _tRunMode.getToolLogger() != null) {
            service.initELogger();
        }
        return exitCode;
    }

    public ExitCode validate() {
        ExportService service = getService();
        ExitCode exitCode = service.validate();
        // An error from the service's own validation is logged and returned before the
        // cross-format check is tried.
        if (exitCode.getSeverity() >= ExitCode.EXIT_ERROR.getSeverity()) {
            service.eLog(exitCode.getMessage());
            return exitCode;
        }
        // The combined check needs all three formats; if any of them is null it is skipped and the
        // service's own result stands.
        if (service.getDDLFormat() != null && service.getDataFormat() != null && service.getTargetFormat() != null) {
            String msg = ExportService.validateOptions(service.getDDLFormat(), service.getDataFormat(), service.getTargetFormat(), null, null,
                    (IExportServiceAddendum) _tRunMode.getAddendum());
            if (msg != null) {
                // A null message means the options fit; an empty one is taken as a cancel and
                // becomes a warning, and any other text becomes a severe code carrying that text.
                exitCode = msg.isEmpty() ? ExitCode.EXIT_WARNING : ExitCode.EXIT_SEVERE;
                exitCode.setMessage(msg.isEmpty() ? ExportResources.getString("EXPORT_CANCELLED") : msg);
                service.eLog(exitCode.getMessage());
            }
        }
        return exitCode;
    }

    /**
     * Writes the export and finishes the service.
     */
    public ExitCode process() {
        ExportService service = getService();
        ExitCode exitCode;
        try {
            if (_eParms.getServiceType() == ExportServiceType.QUICK) {
                service.setGenOutput(); // XSQuick writes its own preamble
            } else {
                service.startGenOutput();
            }
            try {
                service.export();
            } finally {
                // finished runs even when export throws, so the output is closed before the outer
                // catch reports the failure.
                service.getGenOutput().finished();
            }
            // A cancel is checked after the output is closed, so a cancelled run skips finish and
            // reports a warning instead.
            if (service.isCancel()) {
                exitCode = ExitCode.EXIT_WARNING;
                exitCode.setMessage(ExportResources.getString("EXPORT_CANCELLED"));
                service.taskCancelledServiceProcess();
            } else {
                exitCode = service.finish();
                service.taskFinishedServiceProcess();
            }
        } catch (Exception e) {
            Logger.warn(ExportAPI.class, e);
            service.eLogException(e);
            exitCode = ExitCode.EXIT_SEVERE;
            exitCode.setMessage(e.getLocalizedMessage());
            service.taskFailedServiceProcess();
        }
        // These two log calls run after every outcome: finished, cancelled or failed.
        service.eLogToolEnd();
        service.eLogFinish();
        return exitCode;
    }

    /**
     * start, validate and process, stopping at the first error.
     */
    public ExitCode run() {
        ExitCode exitCode = start();
        if (exitCode.getSeverity() >= ExitCode.EXIT_ERROR.getSeverity()) {
            return exitCode;
        }
        exitCode = validate();
        // The threshold here is lower than after start: a warning, such as a cancel from
        // validateOptions, also stops the run, and the log is closed here because process, which
        // would close it, is skipped.
        if (exitCode.getSeverity() >= ExitCode.EXIT_WARNING.getSeverity()) {
            getService().eLogToolEnd();
            getService().eLogFinish();
            return exitCode;
        }
        return process();
    }
}
