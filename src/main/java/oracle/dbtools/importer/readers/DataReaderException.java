/*
 * Checked exception for reader failures that can carry an exit code and optionally show an error
 * dialog.
 */
package oracle.dbtools.importer.readers;

import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.importer.ImportResources;
import oracle.dbtools.raptor.utils.MessageHandler;

public class DataReaderException extends Exception {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Remains null when built by the message-only or no-argument constructors.
	 */
	private ExitCode _exitCode;

	public DataReaderException(String message) {
		super(message);
	}

	public DataReaderException() {
		super();
	}

	public DataReaderException(String reason, ExitCode exitCode) {
		this(reason,exitCode,false);
	}
	public DataReaderException(String reason, ExitCode exitCode, boolean showErrorDialog) {
		// exitCode must be non-null, because its translated text is prefixed to the message.
		super(exitCode.toStringTranslated()+": "+reason); //$NON-NLS-1$
		this._exitCode = exitCode;
		// The dialog is given a null parent and the XML file error title.
		if(showErrorDialog){
			MessageHandler.error(null, exitCode.toStringTranslated()+": "+reason, ImportResources.getString("XML_FILE_ERROR_TITLE"), "XML_FILE_ERROR_TITLE"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	public ExitCode getExitCode(){
		return _exitCode;
	}

}
