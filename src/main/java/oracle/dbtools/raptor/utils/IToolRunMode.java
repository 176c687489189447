package oracle.dbtools.raptor.utils;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskDescriptor;

/**
 * How a tool (export, import, deploy) runs: in the IDE or on the command line, with its parameters, encoding,
 * operation log and task.
 */
public interface IToolRunMode {

	public enum RunMode {
		GUI, NO_GUI
	}

	public RunMode getRunMode();

	public void setRunMode(RunMode runMode);

	public Object getParms();

	public void setParms(Object parms);

	public String getEncoding();

	public void setEncoding(String encoding);

	public String getLineTerminator();

	public void setLineTerminator(String lineTerminator);

	/**
	 * Sets whether the operation log is shown at the end.
	 */
	public void isShowELog(boolean showELog);

	public ToolLogger getToolLogger();

	public void setToolLogger(ToolLogger toolLogger);

	/**
	 * @return a new operation log (for an import)
	 */
	public ToolLogger newToolLogger();

	/**
	 * @return the progress updater of the running task, or null
	 */
	public IRaptorTaskProgressUpdater getTaskProgressUpdater();

	/**
	 * @return the status holder of the running task; never null
	 */
	public RaptorTaskDescriptor getTaskDescriptor();

	/**
	 * @return the deployment monitor, or null
	 */
	public IProcessMonitor getProcessMonitor();

	public RaptorTask<?> getTask();

	/**
	 * Runs the task: in the IDE it is queued; without a GUI it runs at once, on the caller's thread.
	 */
	public void setTask(RaptorTask<?> task);

	/**
	 * @return the export's addendum (an IExportServiceAddendum), or null
	 */
	public Object getAddendum();
}
