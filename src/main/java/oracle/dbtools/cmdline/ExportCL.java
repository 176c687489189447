package oracle.dbtools.cmdline;

import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.export.service.ExportAPI;
import oracle.dbtools.export.service.ExportParms;
import oracle.dbtools.util.Logger;

/**
 * Runs an export from the command line (UNLOAD) through {@link ExportAPI}, with the
 * run mode held by the parameters.
 */
public class ExportCL {

	public ExitCode run(ExportParms eParms) {
		try {
			return new ExportAPI(eParms, eParms.getToolRunMode()).run();
		} catch (Exception e) {
			Logger.warn(ExportCL.class, e);
			ExitCode exitCode = ExitCode.EXIT_SEVERE;
			exitCode.setMessage(e.getLocalizedMessage());
			return exitCode;
		}
	}
}
