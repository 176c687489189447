package oracle.dbtools.importer.writers;

import oracle.dbtools.importer.ImportResources;
import oracle.dbtools.importer.core.ImportProperties;
import oracle.dbtools.raptor.utils.IToolRunMode;

public interface IImportGenerator
{

    public String getName();

    public Integer getType();

    public default boolean start(ImportProperties iProps, ImportGenModel iGenModel)
    {

        if (iProps == null || iGenModel == null)
        {
            return false;
        } else
        {
            return true;
        }
    }

    public default boolean start(ImportProperties iProps
                                         , ImportGenModel iGenModel
                                         , boolean isConnClone)
    {

        if (iProps == null || iGenModel == null)
        {
            return false;
        } else
        {
            return true;
        }
    }

    boolean process();

    public default boolean finish()
    {
        return true;
    }

    public default boolean isLockNeeded()
    {

        return true;
    }

    public ImportGenModel getGenModel();

    public void setGenModel(ImportGenModel genModel);

    // the run mode of the generator
    public IToolRunMode getRunMode();

    public void setRunMode(IToolRunMode runMode);

    // service process for the task finished event
    public default void taskFinishedServiceProcess()
    {
        // Currently Empty to be overriden by writers

    }
    // service process for the task cancelled event
    public default void taskCancelledServiceProcess()
    {
        // Currently Empty to be overriden by writers

    }
    // service process for the task failed event
    public default void taskFailedServiceProcess()
    {
        // Currently Empty to be overriden by writers

    }

    public default String getToolName()
    {
        return ImportResources.getString("TASK_SHORT_NAME");
    }

    public default String getStatusMsg()
    {
        return "";
    }


}
