// Stand-in for the IDE's GUI (SQL Developer), headless: a background task; here it runs on the caller's thread (RaptorTaskManager.addTask) and tells its listeners.
package oracle.dbtools.raptor.backgroundTask;

import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class RaptorTask<V> {

	private final String _name;
	private final RaptorTaskDescriptor _descriptor = new RaptorTaskDescriptor();
	private boolean _cancellable = true;

	private final IRaptorTaskProgressUpdater _progressUpdater = new IRaptorTaskProgressUpdater() {
		public void checkCanProceed() throws ExecutionException {
			if (_descriptor.isCancelled()) {
				throw new ExecutionException(_name + " cancelled", null);
			}
		}

		public RaptorTaskDescriptor getDescriptor() {
			return _descriptor;
		}
	};

	/**
	 * @param indeterminate whether the IDE would show the progress without an end
	 * @param mode how the IDE would show the task
	 */
	public RaptorTask(String name, boolean indeterminate, IRaptorTaskRunMode mode) {
		_name = name;
	}

	/** The work of the task */
	public abstract V doWork() throws Exception;

	/** Stop the work; called on a request to cancel. @return true when the task agrees */
	public boolean cancel() {
		return true;
	}

	public RaptorTaskDescriptor getDescriptor() {
		return _descriptor;
	}

	public IRaptorTaskProgressUpdater getRaptorTaskProgressUpdater() {
		return _progressUpdater;
	}

	public void setCancellable(boolean cancellable) {
		_cancellable = cancellable;
	}

	/** @return true when the task was cancelled */
	public boolean requestCancel() {
		if (!_cancellable || !cancel()) {
			return false;
		}
		_descriptor.setCancelled();
		return true;
	}

	public void setMessage(String message) {
		_descriptor.setMessage(message);
	}

	/** Do the work, then tell the listeners whether it finished, was cancelled or failed */
	void run() {
		RaptorTaskEvent event = new RaptorTaskEvent(_descriptor);
		try {
			doWork();
		} catch (Exception e) {
			Logger.getLogger(getClass().getName()).log(Level.WARNING, _name, e);
			_descriptor.setMessage(e.getLocalizedMessage());
			for (IRaptorTaskListener l : _descriptor.getListeners()) {
				l.taskFailed(event);
			}
			return;
		}
		for (IRaptorTaskListener l : _descriptor.getListeners()) {
			if (_descriptor.isCancelled()) {
				l.taskCancelled(event);
			} else {
				l.taskFinished(event);
			}
		}
	}
}
