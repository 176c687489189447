/*
 * Runs an import's generation service as a background RaptorTask and decides afterwards whether
 * its work on the connection is committed or rolled back. doWork locks the connection when the
 * service asks for it, runs process(), then commits or rolls back, and always unlocks and finishes
 * the service. The model's cancel flag is shared state, set by cancel(), by a failed lock or by a
 * failed commit, and read by doWork, the rollback paths and the listener. DBTaskListener reacts to
 * the task's failed, cancelled and finished events with rollback or commit, then logs links to the
 * output files, closes them and shows a final message.
 */
package oracle.dbtools.importer.writers;

import java.net.URL;
import java.sql.PreparedStatement;

import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.importer.ImportResources;
import oracle.dbtools.importer.core.ImportDataFormat;
import oracle.dbtools.importer.core.ImportKeys;
import oracle.dbtools.importer.core.ImportProperties;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.utils.MessageHandler;
import oracle.dbtools.util.Logger;

public class ImportGenTask{
	private ImportProperties _iProps;
	private ImportGenModel _iGenModel;
	private RaptorTask<Void> _task;
	
	public ImportGenTask(ImportGenModel iGenModel) {
		_iGenModel = iGenModel;
		_iProps = _iGenModel.getIProps();
	}
	
	/**
	 * The built task is kept in _task so cancelTask can later request its cancel; the listener
	 * added to its descriptor receives the end-of-task events.
	 */
	public RaptorTask<Void> getTask(final String name, boolean isInDeterminate, IRaptorTaskRunMode mode) {
		_task = new RaptorTask<Void>(name, isInDeterminate, mode) {
			@Override
			public Void doWork() {
				Logger.info(this.getClass(), ImportResources.getString("GEN_TO_WORKSHEET"));
				try {
					// A failed lock sets the cancel flag, so processing below is skipped but the
					// finally block still unlocks and finishes the service.
					if ( _iGenModel.getService().isLockNeeded()) {
						if (!_iGenModel.lockConnectionForImport() ) {
							getDescriptor().setMessage( _iGenModel.getExitCode().getShortMessage() + " " + _iGenModel.getExitCode().getMessage() );
							_iGenModel.isCancel( true );
						}
					}					
					if ( !_iGenModel.isCancel() ) {
						_iGenModel.getService().process();
						// Both conditions are needed: a run that ends with EXIT_SUCCESS after
						// cancel was requested is still rolled back.
						if ( (_iGenModel.getExitCode() == ExitCode.EXIT_SUCCESS) && !_iGenModel.isCancel() ) {
							commitTask();
						} else {
							rollbackTask();
						}
					}
				} finally {
					// Unlocking mirrors the locking condition, and finish() runs even when
					// process() throws.
					if ( _iGenModel.getService().isLockNeeded() ) {
						_iGenModel.unlockConnectionForImport();
					}
					_iGenModel.getService().finish();
				}
				return null;
			}
			// Only the model's flag is set here; doWork reads it after process() returns to choose
			// rollback over commit.
			public boolean cancel() {
				_iGenModel.isCancel( true );
				return true;
			}
		};
		_task.getDescriptor().addListener(new DBTaskListener(name));
		return _task;
	}
	
	/**
	 * Rolls back before requesting the cancel; if getTask was never called there is no task to
	 * cancel and the result is true.
	 */
	public boolean cancelTask() {
		rollbackTask();
		if (_task != null) {
			return _task.requestCancel();
		}
		return true;
	}
	
	public final void rollbackTask() {
		try {
			// Nothing is done on a closed connection or when this import does not hold the lock.
			if ( !_iGenModel.getConn().isClosed() && _iGenModel.isConnLocked() ) {
				_iGenModel.getConn().rollback();
				/*
				 *  Drop the table if this import created it, unless all errors are ignored
				 */
				
				if ( _iGenModel.isTableCreated() && !_iGenModel.isIgnoreAllErrors() ) {
					  // A table this import created is removed as part of undoing it, and the drop
					  // is followed by its own commit.
					  String dropTableSql = _iGenModel.getDropTableStatementForPrepare();
					  try (PreparedStatement pstmt = _iGenModel.getConn().prepareStatement( dropTableSql )) {
						  pstmt.execute();
					  }
					  _iGenModel.getConn().commit();
				}
			}
		} catch (Exception e) {Logger.warn(this.getClass(), e);}
	}
	/*
	 * default method to commit 
	 */
	public void commitTask() {
		try {
			// Without the lock there is no transaction of this import's to commit, so the method
			// does nothing.
			if ( _iGenModel.isConnLocked() ) {
				_iGenModel.getConn().commit();
			}
		} catch (Exception e) {
			Logger.warn(this.getClass(),e);
			// the import failed: roll it back while the connection is locked, and say so
			_iGenModel.setExitCode(ExitCode.EXIT_ERROR);
			_iGenModel.getExitCode().setMessage(e.getMessage());
			_iGenModel.setMessage(e.getMessage());
			_iGenModel.isCancel(true);
			rollbackTask();
		}
	}
	
	
	/**
	 * Write errors on the bad file are only logged, so reporting a cancel never throws out of the
	 * listener.
	 */
	private void outBad(String msg) {
		try {
			_iGenModel.getStream().printlnBad(msg);
		} catch (Exception e) {Logger.warn(this.getClass(),e);}
	}

	
	/**
	 * The main output is closed and removed if empty before the bad file is closed.
	 */
	public void closeFiles() {
		if (_iGenModel.getStream() != null) {
			_iGenModel.getStream().finished();
			_iGenModel.getStream().deleteEmptyFile();
			try {
				_iGenModel.getStream().finishedBad();

			} catch (Exception e) {Logger.warn(this.getClass(),e);}

		}
	}
	
	
	final class DBTaskListener extends RaptorTaskAdapter {
		private String  _taskFullName;
		private String _msg = "";

		DBTaskListener(String taskFullName) {
			_taskFullName = taskFullName;
		}

	  	 @Override
	    public void taskFailed(RaptorTaskEvent event) {
			// Both branches roll back; they differ only in whether the logged message reports a
			// cancel or a failure.
			if (event.getTaskDescriptor().isCancelled()) {
				_msg = _taskFullName + ". ";
				_msg += ImportResources.getString("TASK_CANCELLED_ROLLBACK");
				Logger.warn(this.getClass(), _msg);
			} else {
				_msg = _taskFullName + ". ";
				_msg += ImportResources.getString("TASK_FAILED_ROLLBACK");
				Logger.warn(this.getClass(), _msg);
			}
			rollbackTask();
		}
		
	  	@Override
		public void taskCancelled(RaptorTaskEvent event) {
			_msg = _taskFullName + ". ";
			_msg += ImportResources.getString("TASK_CANCELLED_ROLLBACK");
			_msg += " " + event.getTaskDescriptor().getMessage();
			Logger.warn(this.getClass(), _msg);
			rollbackTask();
			finish(_msg);
		}
		
	  	@Override
	    public void taskFinished(RaptorTaskEvent event) {
	  		// A commit is made only when neither the task descriptor nor the model reports a
	  		// cancel.
	  		if (!event.getTaskDescriptor().isCancelled() && !_iGenModel.isCancel() ) {
	  			try {
	  				if ( _iGenModel.isConnLocked() ) {
	  					_iGenModel.getConn().commit();
	  				}
	  			} catch (Exception e) {Logger.warn(this.getClass(),e);}
	  		} else {
	  			_msg = _taskFullName + ". ";
	  			_msg += ImportResources.getString("TASK_CANCELLED_ROLLBACK");
	  			_msg += " " + event.getTaskDescriptor().getMessage();
	  			outBad("-- " + _msg);
	  		}
	  		// _msg is still empty only on the success path; a source flagged IS_SOURCE_OSS that is
	  		// not sent to the worksheet reports the service's own status message instead of the
	  		// generic one.
	  		if (_msg.length() == 0) {
	  			if (_iProps.getValueBoolean(ImportKeys.IS_SOURCE_OSS) && !_iProps.getValueBoolean(ImportKeys.SEND_TO_WORKSHEET)) {
	  				_msg = _iGenModel.getService().getStatusMsg();
	  			} else {
	  				_msg = _taskFullName + ". " + ImportResources.getString("TASK_SUCCEEDED_AND_COMMITTED");
	  			}
	  		}
	  		finish(_msg);
	  		_iGenModel.eLogToolEnd();
		}
	  	
	  	private void finish(String msg) {
	  		URL openUrl = (URL)_iProps.get(ImportKeys.URL_FOR_AUTO_OPEN);
	  		// The auto-open link is logged for every load method except METHOD_INSERT_EXEC.
	  		if (openUrl != null && _iProps.getValueInteger(ImportKeys.LOAD_METHOD).intValue() != ImportDataFormat.METHOD_INSERT_EXEC) {
	  			try {
	  				_iGenModel.eLogHref(openUrl);
	  			} catch (Exception e) {Logger.warn(this.getClass(),e); _iGenModel.eLogException(e);}
	  		}
	  		// The bad file's link is logged only when it holds content; the later closeFiles call
	  		// finds its writer already null and skips the second close.
	  		if ( _iGenModel.getStream().isBadFileUsed() ) {
	  			try {
	  				_iGenModel.eLogHref(_iGenModel.getStream().geturlBad());
	  			} catch (Exception e) {Logger.warn(this.getClass(),e); _iGenModel.eLogException(e);}
	  			try {
	  				_iGenModel.getStream().finishedBad();
	  			} catch (Exception e) {Logger.warn(this.getClass(),e);}
	  		}
	  		closeFiles();
	  		Logger.warn(this.getClass(), ImportResources.getString("GEN_TO_WORKSHEET"));
	  		showFinalMsg(msg);
	  	}
	  	 	
	  	private void showFinalMsg(String msg) {
	  		// Batch runs show no dialog; a null message is shown as an empty string.
	  		if ( !_iGenModel.isBatch() ) {
	  			String eMsg;
	  			if (msg == null || msg.length() == 0) {
	  				eMsg = "";
	  			} else {
	  				eMsg = msg;
	  			}
	  			MessageHandler.information(null, eMsg, ImportResources.getString("TASK_SHORT_NAME"), null);
	  		}	  		
	  	}
	  	
	}
}
