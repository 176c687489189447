package oracle.dbtools.importer.writers;

import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.importer.core.ImportDataFormat;
import oracle.dbtools.importer.core.ImportKeys;
import oracle.dbtools.importer.core.ImportProperties;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.utils.IToolRunMode;

/**
 * Import API is the class for importing data. It is creating the {@link ImportGenTask} class
 * for the actual process of importing the data, and defines the common operations for all
 * load methods.
 */
public class ImportAPI
{
    // The model including all the required parameters for the import process.
    private ImportProperties _iProps;
    // The run mode
    private IToolRunMode     _tRunMode;
    // The generator for the selected load method
    private IImportGenerator _service;
    // This is the class holding the generator model..
    private ImportGenModel   _iGenModel;

    /**
     * Both arguments must be non-null or an IllegalStateException is thrown. The model is built
     * before the generator so the two can be linked both ways below.
     */
    public ImportAPI(ImportProperties iProps, IToolRunMode runMode) throws IllegalStateException
    {

        if (iProps != null && runMode != null)
        {
            _iProps = iProps;
            _tRunMode = runMode;
            _iGenModel = new ImportGenModel(_iProps);
            _iGenModel.setRunMode(runMode);

            // getService reads LOAD_METHOD from _iProps, so _iProps must already be assigned when
            // this runs.
            _service = getService();
            _service.setGenModel(_iGenModel);
            _service.setRunMode(runMode);
            _iGenModel.setService(_service);
        } else
            throw new IllegalStateException("ImportAPI called with invalid parameters");
    }

    public ImportGenModel getModel()
    {

        return _iGenModel;
    }

    public IImportGenerator getService()
    {
        Integer loadMethod = (Integer)_iProps.get(ImportKeys.LOAD_METHOD);
        // an OSS source with load method 2 is handled by generator type 5
        if (_iProps.getValueBoolean(ImportKeys.IS_SOURCE_OSS) && loadMethod == ImportDataFormat.METHOD_EXTERNAL_TABLE)
            loadMethod = ImportDataFormat.METHOD_CLOUD_LOAD;
        // The generator is looked up only once. Later calls return the cached instance, even if
        // LOAD_METHOD has changed since.
        if (_service == null)
            _service = ImportGenRegistry.getGenerator(loadMethod);

        return _service;
    }

    public ExitCode start() throws IllegalStateException
    {

        return start(false);
    }

    public ExitCode start(boolean isConnClone) throws IllegalStateException
    {

        // Any exception from the model or generator start is not rethrown. It becomes EXIT_SEVERE,
        // carrying the exception text as its message.
        try
        {
            _iGenModel.start();
            _service.start(_iProps, _iGenModel, isConnClone);
            return _iGenModel.getExitCode();

        } catch (Exception e)
        {
            ExitCode exitCode = ExitCode.EXIT_SEVERE;

            exitCode.setMessage(e.toString());
            return ExitCode.EXIT_SEVERE;
        }
    }

    /**
     * Process will call the {@link ImportGenTask} class to do the actual work of the process,
     * mean based on the selected service type it will do the process.
     *
     * @return the exit code of the generator model
     */
    public ExitCode process()
    {
        // * If we are already failed in the Start process let's quit
        if (!_iGenModel.isExitCodeSuccess())
        {
            // Any non-success code from start is turned into EXIT_SEVERE before returning.
            _iGenModel.setExitCode(ExitCode.EXIT_SEVERE);
            return _iGenModel.getExitCode();
        }

        ImportGenTask genTask = new ImportGenTask(_iGenModel);
        // Only the GUI run mode gets an optionally modal task; every other run mode runs with
        // NO_GUI.
        RaptorTask<Void> task = genTask.getTask(_service.getToolName()
                                                        , true
                                                        , (_tRunMode.getRunMode() == IToolRunMode.RunMode.GUI ? IRaptorTaskRunMode.MODAL_OPTIONAL : IRaptorTaskRunMode.NO_GUI));

        // The task is handed to the run mode, and the exit code is returned as the model holds it
        // at that point.
        _tRunMode.setTask(task);

        return _iGenModel.getExitCode();
    }

}
