/*
 * Signals a configuration error that can carry an ExitCode, which the one-argument constructor
 * leaves null.
 */
package oracle.dbtools.importer.core;

import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.importer.ImportResources;
import oracle.dbtools.raptor.utils.MessageHandler;

public class ConfigException extends Exception {
	
	private static final long serialVersionUID = 1L;

	private ExitCode _exitCode;

	public ConfigException(String reason) {
		super(reason);
	}

	public ConfigException(String reason, ExitCode exitCode) {
		this(reason, exitCode, false);
	}
	
	public ConfigException(String reason, ExitCode exitCode, boolean showErrorDialog) {
		super(reason);
		_exitCode = exitCode;
		// When requested, the reason is also shown in an error dialog right away, during
		// construction, with the XML file error title.
		if (showErrorDialog) {
			MessageHandler.error(null, reason, ImportResources.getString("XML_FILE_ERROR_TITLE"), "XML_FILE_ERROR_TITLE");
		}
	}
	public ExitCode getExitCode() {
		return _exitCode;
	}

}
