// Stand-in for the IDE's GUI (SQL Developer), headless: a task listener that ignores what it is not interested in.
package oracle.dbtools.raptor.backgroundTask;

public class RaptorTaskAdapter implements IRaptorTaskListener {

	public void taskFinished(RaptorTaskEvent event) {
	}

	public void taskCancelled(RaptorTaskEvent event) {
	}

	public void taskFailed(RaptorTaskEvent event) {
	}
}
