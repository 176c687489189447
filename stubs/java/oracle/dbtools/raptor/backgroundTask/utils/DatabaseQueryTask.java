// Stand-in for the IDE's GUI (SQL Developer), headless: a task that works on a database connection.
package oracle.dbtools.raptor.backgroundTask.utils;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;

public abstract class DatabaseQueryTask<V> extends RaptorTask<V> {

	public DatabaseQueryTask(String name, IRaptorTaskRunMode mode, boolean indeterminate, boolean cancellable) {
		super(name, indeterminate, mode);
		setCancellable(cancellable);
	}
}
