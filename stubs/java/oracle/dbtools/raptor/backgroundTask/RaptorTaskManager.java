// Stand-in for the IDE's GUI (SQL Developer), headless: the IDE's task queue; here a task added runs at once on the caller's thread.
package oracle.dbtools.raptor.backgroundTask;

public class RaptorTaskManager {

	private static final RaptorTaskManager INSTANCE = new RaptorTaskManager();

	public static RaptorTaskManager getInstance() {
		return INSTANCE;
	}

	/** Run the task, then tell its listeners how it ended */
	public void addTask(RaptorTask<?> task) {
		task.run();
	}
}
