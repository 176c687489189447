/*
 * Carries the settings of a headless export run: run mode, parameters, encoding, line terminator,
 * logger and current task. Unset values fall back to defaults, the encoding to the file.encoding
 * system property and the task descriptor to one owned by this object. setTask both records the
 * task and registers it with the global RaptorTaskManager.
 */
package oracle.dbtools.cmdline;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskDescriptor;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.utils.IProcessMonitor;
import oracle.dbtools.raptor.utils.IToolRunMode;
import oracle.dbtools.raptor.utils.ToolLogger;

/**
 * The command line's run mode: no GUI, the operation log on the console, tasks run at once
 * on the caller's thread.
 */
public class ExportToolRunModeCL implements IToolRunMode {

	/**
	 * Starts without a GUI; setRunMode can change it.
	 */
	private RunMode _runMode = RunMode.NO_GUI;
	private Object _parms;
	private String _encoding;
	/**
	 * Defaults to the platform line separator.
	 */
	private String _lineTerminator = System.lineSeparator();
	private boolean _isShowELog;
	private ToolLogger _toolLogger;
	private RaptorTask<?> _task;
	/**
	 * Returned by getTaskDescriptor only until a task is set.
	 */
	private RaptorTaskDescriptor _taskDescriptor = new RaptorTaskDescriptor();

	@Override
	public RunMode getRunMode() {
		return _runMode;
	}

	@Override
	public void setRunMode(RunMode runMode) {
		_runMode = runMode;
	}

	@Override
	public Object getParms() {
		return _parms;
	}

	@Override
	public void setParms(Object parms) {
		_parms = parms;
	}

	@Override
	public String getEncoding() {
		// An unset encoding falls back to the file.encoding property, and to UTF-8 if that is
		// absent.
		return _encoding != null ? _encoding : System.getProperty("file.encoding", "UTF-8");
	}

	@Override
	public void setEncoding(String encoding) {
		_encoding = encoding;
	}

	@Override
	public String getLineTerminator() {
		return _lineTerminator;
	}

	@Override
	public void setLineTerminator(String lineTerminator) {
		_lineTerminator = lineTerminator;
	}

	@Override
	public void isShowELog(boolean showELog) {
		_isShowELog = showELog;
	}

	@Override
	public ToolLogger getToolLogger() {
		return _toolLogger;
	}

	@Override
	public void setToolLogger(ToolLogger toolLogger) {
		_toolLogger = toolLogger;
	}

	/**
	 * @return a new log in a file of its own
	 */
	@Override
	public ToolLogger newToolLogger() {
		// Built from getEncoding(), so an encoding set beforehand applies to the new log.
		return new ToolLogger(getEncoding());
	}

	@Override
	public IRaptorTaskProgressUpdater getTaskProgressUpdater() {
		// There is no progress updater until a task is set.
		return _task != null ? _task.getRaptorTaskProgressUpdater() : null;
	}

	@Override
	public RaptorTaskDescriptor getTaskDescriptor() {
		return _task != null ? _task.getDescriptor() : _taskDescriptor;
	}

	@Override
	public IProcessMonitor getProcessMonitor() {
		// This run mode supplies no process monitor.
		return null;
	}

	@Override
	public RaptorTask<?> getTask() {
		return _task;
	}

	@Override
	public void setTask(RaptorTask<?> task) {
		_task = task;
		// Besides storing the task, it registers the task with the process-wide manager.
		RaptorTaskManager.getInstance().addTask(task);
	}

	@Override
	public Object getAddendum() {
		return null;
	}
}
