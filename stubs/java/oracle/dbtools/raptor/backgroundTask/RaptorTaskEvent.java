// Stand-in for the IDE's GUI (SQL Developer), headless: how a task ended, as its listeners are told.
package oracle.dbtools.raptor.backgroundTask;

public class RaptorTaskEvent {

	private final RaptorTaskDescriptor _descriptor;

	public RaptorTaskEvent(RaptorTaskDescriptor descriptor) {
		_descriptor = descriptor;
	}

	public RaptorTaskDescriptor getTaskDescriptor() {
		return _descriptor;
	}
}
