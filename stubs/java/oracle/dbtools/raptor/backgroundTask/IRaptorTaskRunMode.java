// Stand-in for the IDE's GUI (SQL Developer), headless: how the IDE would show a task; the stand-in runs every task on the caller's thread.
package oracle.dbtools.raptor.backgroundTask;

public enum IRaptorTaskRunMode {
	IDE_STATUSBAR, MODAL_OPTIONAL, NO_GUI
}
