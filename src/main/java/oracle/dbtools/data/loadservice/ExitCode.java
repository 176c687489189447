package oracle.dbtools.data.loadservice;

import oracle.dbtools.importer.ImportResources;

/**
 * Outcome of a load, unload, import or deploy, in increasing severity. The message fields are shared by every user
 * of a constant: set them before returning it.
 */
public enum ExitCode {
	EXIT_SUCCESS(0), EXIT_WARNING(1), EXIT_ERROR(2), EXIT_SEVERE(3);

	private final int _severity;
	private String _message = "";
	private String _shortMessage = "";

	private ExitCode(int severity) {
		_severity = severity;
	}

	public int getSeverity() {
		return _severity;
	}

	public String getMessage() {
		return _message;
	}

	public void setMessage(String message) {
		_message = message == null ? "" : message;
	}

	public String getShortMessage() {
		return _shortMessage;
	}

	public void setShortMessage(String shortMessage) {
		_shortMessage = shortMessage == null ? "" : shortMessage;
	}

	/**
	 * @return the translated label of this code (ImportResources EXIT_*_LABEL)
	 */
	public String toStringTranslated() {
		return ImportResources.getString(name() + "_LABEL");
	}
}
