/*
 * Builds an import model from the properties, links it in both directions with the DBMS_CLOUD
 * generator taken from the registry, then starts the model before the generator. The exit code
 * returned is the model's, and any exception becomes a severe code carrying its message. The model
 * and generator stay reachable through the getters afterwards.
 */
package oracle.dbtools.export.service;

import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.importer.core.ImportProperties;
import oracle.dbtools.importer.writers.IImportGenerator;
import oracle.dbtools.importer.writers.ImportGenDbmsCloud;
import oracle.dbtools.importer.writers.ImportGenModel;
import oracle.dbtools.importer.writers.ImportGenRegistry;
import oracle.dbtools.raptor.utils.IToolRunMode;
import oracle.dbtools.util.Logger;

/**
 * Starts the DBMS_CLOUD import generator for a cart object, without running a task:
 * the cart takes its DDL, fields and format from the started model and generator.
 */
public class ImportGenLauncherCart {

    private ImportGenModel _iGenModel;
    private IImportGenerator _service;

    public ExitCode start(ImportProperties iProps, IToolRunMode tRunMode) {
        try {
            _iGenModel = new ImportGenModel(iProps);
            _iGenModel.setRunMode(tRunMode);
            _service = ImportGenRegistry.getGenerator(ImportGenDbmsCloud.TYPE);
            _service.setGenModel(_iGenModel);
            _service.setRunMode(tRunMode);
            _iGenModel.setService(_service);
            _iGenModel.start();
            // The generator's start receives the model that has already been started on the line
            // before.
            _service.start(iProps, _iGenModel);
            return _iGenModel.getExitCode();
        } catch (Exception e) {
            Logger.warn(ImportGenLauncherCart.class, e);
            ExitCode exitCode = ExitCode.EXIT_SEVERE;
            exitCode.setMessage(e.getLocalizedMessage());
            return exitCode;
        }
    }

    /**
     * After a failure this may hold a partly set up model, or null if the model's constructor
     * threw.
     */
    public ImportGenModel getGenModel() {
        return _iGenModel;
    }

    public IImportGenerator getService() {
        return _service;
    }
}
