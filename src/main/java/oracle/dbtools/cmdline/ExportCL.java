package oracle.dbtools.cmdline;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.export.service.ExportAPI;
import oracle.dbtools.export.service.ExportParms;

/**
 * Runs an export from the command line (UNLOAD) through {@link ExportAPI}, with the
 * run mode held by the parameters.
 */
public class ExportCL {

	public ExitCode run(ExportParms eParms) {
		try {
			return new ExportAPI(eParms, eParms.getToolRunMode()).run();
		} catch (Exception e) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, e.getLocalizedMessage(), e);
			ExitCode exitCode = ExitCode.EXIT_SEVERE;
			exitCode.setMessage(e.getLocalizedMessage());
			return exitCode;
		}
	}
}
