// Stand-in for the IDE's GUI (SQL Developer), headless: the state of a task (message, cancelled) and its listeners.
package oracle.dbtools.raptor.backgroundTask;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

public class RaptorTaskDescriptor {

	private final List<IRaptorTaskListener> _listeners = new CopyOnWriteArrayList<IRaptorTaskListener>();
	private volatile String _message;
	private volatile boolean _cancelled;

	public void setMessage(String message) {
		_message = message;
		if (message != null && !message.isEmpty()) {
			Logger.getLogger(RaptorTaskDescriptor.class.getName()).fine(message);
		}
	}

	public String getMessage() {
		return _message;
	}

	public boolean isCancelled() {
		return _cancelled;
	}

	void setCancelled() {
		_cancelled = true;
	}

	public void addListener(IRaptorTaskListener listener) {
		_listeners.add(listener);
	}

	List<IRaptorTaskListener> getListeners() {
		return _listeners;
	}
}
