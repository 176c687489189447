/*
 * Writes a generated script through ToolLogger together with a companion "bad" file for rejected
 * output, both placed in one directory. The four-argument constructor chooses that directory: the
 * one given, otherwise a configured default from init(), and the system temp directory if opening
 * the files fails there. setGenFiles gives both files unique timestamped names, opens the bad
 * file's writer in the requested encoding and then sets up the parent's writer. printlnBad appends
 * to the bad file until finishedBad closes it and deletes it if it stayed empty.
 */
package oracle.dbtools.importer.writers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URL;

import oracle.dbtools.common.config.ICommonConfig;
import oracle.dbtools.common.config.IStorage;
import oracle.dbtools.importer.core.ImportDataFormatConfig;
import oracle.dbtools.raptor.utils.ToolLogger;

public class ImportWriteStream extends ToolLogger {
	
	static {
		// Runs once, when the class is loaded, so the import format configuration defaults exist
		// before any stream is built.
		ImportDataFormatConfig.DefaultInitializer.init();
	}
	
	private FileOutputStream _badStream;
	private OutputStreamWriter _badStreamWriter;
	private File _badFile;
	private URL _badFileURL;
	private String _genDirPath; 
	private String _badDirPath;
	private String _genFileName;
	private String _badFileName;
	private String _defaultDir;
	private boolean _isGenTemp;
	private String _encoding;


	public ImportWriteStream(OutputStreamWriter osWriter) throws IOException {
		super(osWriter);
	}
	public ImportWriteStream(FileOutputStream outputStream) throws IOException {
		super(outputStream);
	}
	
	public ImportWriteStream(File file) throws IOException {
		super(file);
	}

	public ImportWriteStream(File file, String encoding) throws IOException {
		super(file, encoding);
	}
	
	
	public ImportWriteStream(String importFileName, String encoding) throws IOException {
		this(importFileName, encoding, null, null);
	}

	public ImportWriteStream(String importFileName, String encoding, String genDirPath, String extension) throws IOException {
		super(importFileName, encoding, extension, genDirPath);
		_encoding = encoding;
		// Both files share one directory whichever way it is chosen.
		if (genDirPath != null) {
			_genDirPath = genDirPath;
			_badDirPath = _genDirPath;
		} else {
			init();
			_genDirPath = _defaultDir;
			_badDirPath = _defaultDir;
		}
		// If the files cannot be opened in the chosen directory, one retry is made in the temp
		// directory; a second failure propagates to the caller.
		try {
			setGenFiles(importFileName, extension);	
		} catch ( IOException ex) {
			// fall back to the temp directory
		    _genDirPath = getTempDir();
		    _badDirPath = _genDirPath;
		    setGenFiles(importFileName, extension);
		}   
	}
	
	private void setGenFiles(String importFileName) throws IOException {
		setGenFiles(importFileName, null);
	}
	
	private void setGenFiles(String importFileName, String extension) throws IOException {
		// Example: name "emp" with start time T in dir D gives D/emp_T.sql and D/emp-bad_T.sql, or
		// the given extension in place of ".sql".
		String ext = extension == null ? ".sql" : extension;
		String candidateFileName = importFileName;
		_genFileName = getUniqueFileName(_genDirPath, candidateFileName + "_" + getStartTime(), ext);
		_badFileName = getUniqueFileName(_badDirPath, candidateFileName + "-bad_" + getStartTime(), ext);
		_badFile = new File(_badFileName);
		_badFileURL = _badFile.toURI().toURL();
		if (_isGenTemp) {
		}
		// With no encoding the bad writer uses the platform default charset.
		if (_encoding == null ) {
			_badStream = new FileOutputStream(_badFile);
			_badStreamWriter = new OutputStreamWriter(_badStream);
		} else {
			_badStream = new FileOutputStream(_badFile);
			_badStreamWriter = new OutputStreamWriter(_badStream, _encoding);
		}
		// The parent's writer is set up last, after both file names and the bad stream exist.
		super.setWriter();
	}
		
	private void init() {
		IStorage config = ICommonConfig.Storage.getInstance();
		_defaultDir = config.getString("IMPORT_INS_GEN_DIR");
		_isGenTemp = config.getBoolean("IMPORT_INS_GEN_TEMP");
		// Fallback order: IMPORT_INS_GEN_DIR, then IMPORTDIR, then the temp directory when
		// IMPORT_INS_GEN_TEMP is set; if the temp lookup fails the IMPORTDIR value is kept.
		if ( _defaultDir == null || _defaultDir.length() == 0 ) {
			_defaultDir = config.getString("IMPORTDIR");
			if ( _isGenTemp ) {
				try {
					_defaultDir = getTempDir();
				} catch( Exception ex ) {
					//ignore if cannot get temp dir
				}
			}
		}
	}
	
	protected FileOutputStream getBadStream() {
		return _badStream;
	}
	
	public OutputStreamWriter getBadStreamWriter() {
		return _badStreamWriter;
	}
		
	public void endObject() {}

	public void endPreamble() {}
	
	@Override
	public void finished() {
		super.finished();
	}
	
	public void finishedBad() throws IOException {
		// Nulling the writer makes repeated calls skip the close and only recheck whether the
		// empty file should be deleted.
		if (_badStreamWriter != null) {
			_badStreamWriter.flush();
			_badStreamWriter.close();
			_badStreamWriter = null;
		}
		if (!isBadFileUsed()) {
			deleteEmptyBadFile();
		}
	}
	
	/**
	 * Writes the messages provided as a summary, and closes the file and stream.
	 * 
	 * @param messages to write to the summary
	 * @throws IOException 
	 */
	protected void printErrorSummary(String[] messages) throws IOException{
		Writer messageWriter = null;
		FileOutputStream fout = null;
		
		// Opening with append set to false truncates the main file, so the summary replaces what
		// the stream wrote after finished() closes it; messages are written back to back with no
		// separators.
		fout = new FileOutputStream(getFile(), false);
		messageWriter = (_encoding == null) ? new OutputStreamWriter(fout) : new OutputStreamWriter(fout, _encoding);
		try {
			finished();
			for(String message : messages){
				messageWriter.write(message);
			}
			messageWriter.flush();
		} finally {
			messageWriter.close();
		}
	}
	
	public void println(String toPrint) throws IOException {
		super.log(toPrint);
	}

	public void printlnBad(String toPrint) throws IOException {
		// Valid only before finishedBad nulls the writer; each call appends a "\n" line ending.
		_badStreamWriter.write(toPrint + "\n");
	}
	
	public boolean isBadFileUsed() {
		// A file that exists but is empty counts as unused.
		return (_badFile != null && _badFile.exists() && _badFile.length() > 0);
	}
	
	public void deleteEmptyBadFile() {
		if (_badFile != null && _badFile.exists() && _badFile.length() == 0 ) {
			_badFile.delete();
		}
	}

	public void startObject(final String objectName, final String objectType) { }

	public void startPreamble(String name) throws FileNotFoundException, UnsupportedEncodingException{}
	
	public void seturlBad(URL url) {
		_badFileURL = url;
	}

	public URL geturlBad() {
		return _badFileURL;
	}
	
	public String getFileName() {
		return _genFileName;
	}
	
	public static String getTempDir() throws IOException {
		// The temp directory is found by creating a throwaway temp file, taking its parent path
		// and deleting it.
		File tempFile = File.createTempFile("pref", "suf");
		String dirPath = tempFile.getParentFile().getPath();
		tempFile.delete();
		return dirPath;
	}
	
		
	/**
	 * Example: if D/emp_T.sql exists the result is D/emp_T_1.sql, then D/emp_T_2.sql; only regular
	 * files count, so a directory with that name is not skipped.
	 */
	private String getUniqueFileName(String dirPath, String candidateFileName, String extension) {
		String fileName = dirPath + File.separator + candidateFileName + extension;
		File candidateFile = new File(fileName);
		int suffix = 0;
		while (candidateFile.isFile()) {
			suffix++;
			fileName = dirPath + File.separator + candidateFileName + "_"+ suffix + extension;
			candidateFile= new File(fileName);
		}
		return fileName;
	}

}
