// Stand-in for the IDE's GUI (SQL Developer): the window that monitors a deployment; the command line has none.
package oracle.dbtools.raptor.utils;

public interface IProcessMonitor {

	void show();

	void refresh();
}
