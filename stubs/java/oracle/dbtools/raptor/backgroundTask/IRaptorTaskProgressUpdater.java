// Stand-in for the IDE's GUI (SQL Developer), headless: what a running task uses to report progress and learn of a cancel.
package oracle.dbtools.raptor.backgroundTask;

import java.util.concurrent.ExecutionException;

public interface IRaptorTaskProgressUpdater {

	/** @throws ExecutionException when the task has been cancelled */
	void checkCanProceed() throws ExecutionException;

	RaptorTaskDescriptor getDescriptor();
}
