// Stand-in for the IDE's GUI (SQL Developer), headless: an exception goes to the log instead of a dialog.
package oracle.dbtools.raptor.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ExceptionHandler {

	public static void handleException(Throwable t) {
		Logger.getLogger(ExceptionHandler.class.getName()).log(Level.SEVERE, t.getLocalizedMessage(), t);
	}
}
