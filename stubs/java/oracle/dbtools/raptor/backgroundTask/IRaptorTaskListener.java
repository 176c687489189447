// Stand-in for the IDE's GUI (SQL Developer), headless: told how a task ended.
package oracle.dbtools.raptor.backgroundTask;

public interface IRaptorTaskListener {

	void taskFinished(RaptorTaskEvent event);

	void taskCancelled(RaptorTaskEvent event);

	void taskFailed(RaptorTaskEvent event);
}
