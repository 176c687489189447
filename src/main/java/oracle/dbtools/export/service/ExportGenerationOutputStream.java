/*
 * Writes generated export text and user scripts to a target chosen by a TargetFormat: an in-memory
 * string, one local file, one file per object, per type or per type folder, entries of a zip
 * archive, or objects in cloud storage. The caller drives it in order: startPreamble sets up the
 * target and connects to cloud storage, startObject picks or opens the destination for each
 * object, println writes text into it, and finished closes the last stream, writes the controlling
 * script and disconnects. State carries across these calls: the current writer or zip entry, the
 * current and previous object types, and the list of created files. The object types decide when a
 * new file starts and whether a data formatter owns the stream, and the created-file list feeds
 * the controlling script. getFileName builds each path from the save-as value, a folder per object
 * type, the object name and a type suffix, then numbers duplicates.
 */
package oracle.dbtools.export.service;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.dbtools.commands.CSCommon;
import oracle.dbtools.common.ddl.TargetFormat;
import oracle.dbtools.db.ConnectionResolver;
import oracle.dbtools.export.ExportResources;
import oracle.dbtools.http.CloudStorageUrl;
import oracle.dbtools.importer.writers.IGenerationOutputStream;
import oracle.dbtools.raptor.format.ResultsFormatter;
import oracle.dbtools.transfer.location.OracleOciStorageLocation;
import oracle.dbtools.transfer.location.StoreAndForwardStorageLocation;
import oracle.dbtools.util.Logger;
import oracle.dbtools.util.Service;
import oracle.dbtools.util.ZipOutputHandler;

/**
 *         Implementation of the IGenerationOutputStream interface
 *         that writes the export output to a string, a single file,
 *         multiple files, a zip file or cloud storage.
 *         It also lets the caller determine if a controlling file
 *         is executable, retrieve the content of a string output,
 *         and set the {@link oracle.dbtools.raptor.format.ResultsFormatter}.
 */
public class ExportGenerationOutputStream implements IGenerationOutputStream {

    /**
     * Each println counts one write in m_writeTracker, and the stream is flushed once the count
     * has reached this value: calls 1 to 20 raise the count to 20, and call 21 flushes and resets
     * it, so the flush comes on every 21st write.
     */
    protected final int FLUSH_EVERY_N_WRITE = 20;
    /**
     * Reset to 0 by each flush and by closeCurrentStream and flushCurrentStream, so every new file
     * starts its own count.
     */
    protected int m_writeTracker = 0;
    /**
     * Its flags select every branch in this class, and startPreamble rewrites its save-as and
     * controlling base name.
     */
    private TargetFormat m_targetFormat;
 
    /**
     * Set through setFormatter and consulted only when the stream being closed or flushed belonged
     * to a data object, where a stream-handling formatter owns that stream.
     */
    private ResultsFormatter m_formatter;
    
    /**
     * Running total of lines passed to println, as counted by countLines.
     */
    private long m_linesWritten = 0;
    
 
    /**
     * Destination for println and inline scripts in every non-zip mode; it is null between files
     * and is replaced by open for each new file.
     */
    private Writer m_currentWriter;
    
    /**
     * Set only by the local-file branch of open; m_bout buffers m_fout, is what getOutputStream
     * returns, and neither is cleared when the file closes.
     */
    private OutputStream m_fout;
    private OutputStream m_bout;
    /**
     * Created in startPreamble only for compressed targets; it holds the archive and its current
     * entry.
     */
    private ZipOutputHandler m_zipper;
    
    /**
     * startObject shifts the current type into the last type before it closes anything, so
     * closeCurrentStream can tell whether the stream it closes held data.
     */
    private String m_currentObjectType = "";
    private String m_lastObjectType = "";
    
    /**
     * Files or zip entries produced in this run, in creation order; finished builds the
     * controlling script from it and getFileNameToOpen searches it.
     */
    private ArrayList<String> m_createdFiles;
    
    /**
     * Path of the file or entry opened by the last startObject; closeCurrentStream uses it to
     * delete a local file that stayed empty.
     */
    private String m_currentFileName;
    
    private String m_controllingScriptName;
    
    /**
     * Printed at the top of the controlling script, both in the zip entry and in the local file.
     */
    private String m_controllingHeader;
    
    /**
     * Set only in the local branch of finished, once a created file ending in .sql is found.
     */
    private boolean m_isControllingFileExecutable = false;
    
    /**
     * Charset name used by the local writers and the script readers; null makes them use the
     * platform default.
     */
    private String m_encoding;


    /**
     * Handed to ConnectionResolver when cloud storage properties are set, so setConnName must be
     * called before startPreamble in that case.
     */
    private String m_connName;
    /**
     * Parsed from the save-as value for cloud targets; open asks it for the object path of each
     * file.
     */
    private CloudStorageUrl m_cloudStorageUrl;
    /**
     * Connected in startPreamble, used by open for upload streams and by getUniqueFileName to list
     * existing objects, and disconnected in finished.
     */
    private StoreAndForwardStorageLocation m_location;
    /**
     * Listener for the most recently opened upload; closeCurrentStream waits on it and rethrows
     * any failure it recorded.
     */
    private StoreAndForwardStorageLocation.UserTaskListener m_listener;
    
    /**
     * This class provides the generation
     * mechanisms needed for actual output stream.
     * @param targetFormat TargetFormat
     */
    public ExportGenerationOutputStream(TargetFormat targetFormat) {
        // The encoding is copied once here, and later writers and script readers use this copy.
        m_targetFormat = targetFormat;
        m_encoding = targetFormat.getEncoding();
    }
   
    public void setConnName(String connName){
        m_connName = connName; 
    }

    public void setControllingFileHeader(String hdrLines) {
        m_controllingHeader = hdrLines;
    }
    
    /***************************************************************
     * Implementation of the IGenerationOutputStream interface methods *
     **************************************************************/
    @Override
    public void startPreamble(String name) throws FileNotFoundException, UnsupportedEncodingException, MalformedURLException, IOException {
        // A fresh list per run, so names from an earlier run never reach this run's controlling
        // script.
        m_createdFiles = new ArrayList<String>();

    	try{
            // Any failure while parsing the URL, resolving the connection or connecting is logged
            // and rethrown through asIOException, so callers only see IOException.
            if (m_targetFormat.isCloudStorage()){
                m_cloudStorageUrl = new CloudStorageUrl(m_targetFormat.getSaveAs());
                if (m_targetFormat.getCloudStorageProps()!=null){
                    // With explicit cloud storage properties the location comes from CSCommon over
                    // the named connection; the result is cast, so it has to be a
                    // store-and-forward location.
                    m_location = (StoreAndForwardStorageLocation)CSCommon.getLocation(m_targetFormat.getCloudStorageProps(), ConnectionResolver.getConnection(m_connName));  
                }else{
                	// Without properties the target is OCI object storage, addressed by the
                	// save-as URL and the format's auth setting.
                	m_location = new OracleOciStorageLocation(m_cloudStorageUrl, m_targetFormat.getCloudStorageAuth());
                }
                m_location.connect();
            }
    	} catch (Throwable t) {
			  // log it and rethrow as an IOException
			  Logger.warn(ExportGenerationOutputStream.class, t);

			  throw asIOException(t);
		}

        // For a zip the save-as value names the archive, which is opened first; save-as is then
        // reset to the archive's parent directory, so /out/exp.zip opens that archive and leaves
        // save-as as /out.
        if (m_targetFormat.isCompressed()) {
            m_zipper = new ZipOutputHandler();
            m_zipper.setEncoding(m_targetFormat.getEncoding());
            
            String zipName = m_targetFormat.getSaveAs();

            File zipFile = new File(zipName);
            String zipDir = zipFile.getParent();
            
            m_zipper.openZip(zipName);
            m_targetFormat.setSaveAs(zipDir);           
            
            // A single-file zip gets one entry, named by the controlling base name, opened now and
            // shared by every object; in other zip modes entries open per object in startObject.
            if (m_targetFormat.isSingleFile()) {
                open(m_targetFormat.getControllingBaseName());
            } else {
                m_controllingScriptName = (m_targetFormat.getControllingBaseName());
                m_targetFormat.setControllingBaseName(m_controllingScriptName);
            }
            
        } else if(!m_targetFormat.isSingleFile() && !m_targetFormat.isStringType() && !m_targetFormat.isCompressed()) {
            // Uncompressed multi-file modes open nothing here, because each object opens its own
            // file in startObject; the name passed in becomes the controlling base name.
            m_controllingScriptName = name;
            m_targetFormat.setControllingBaseName(m_controllingScriptName);
        } else {
            // a cloud storage target is the object's own URL: nothing to add to it
            open(m_targetFormat.isCloudStorage() ? "" : m_targetFormat.getSaveAs()); 
        }
    }

    @Override
    public void endPreamble() {
     
    }

    @Override
    public void startObject(String objectName, String objectType) throws IOException{
        // Same as the four-argument form with no script attached.
        startObject(objectName, objectType, null, null);
    }
    
    /**
     * Decides from the format and from a change of object type whether this object starts a new
     * file or entry or keeps writing the current one, and writes an optional script at the point
     * where it lands in the intended place.
     */
    public void startObject(String objectName, String objectType, String scriptType, String scriptPath) throws IOException{

        // Compared before the fields shift; since m_currentObjectType starts empty, the first
        // object counts as a new type unless its own type is empty.
        boolean newObjectType = !m_currentObjectType.equals(objectType);
        m_lastObjectType = m_currentObjectType;
        m_currentObjectType = objectType;

        // Every failure below, runtime ones included, is logged and surfaces as an IOException.
        try {
            
            if (m_targetFormat.isCompressed()) {
                
                // In a zip, multiple files, separate dirs, a type change in type-files mode and
                // every data object in type-files mode each get a new entry; in type-files mode,
                // TABLE EMP opens an entry named after the TABLE folder, TABLE DEPT keeps writing
                // to it, and DATA EMP opens an EMP_DATA entry.
                if (m_targetFormat.isMultipleFiles() || 
                   (m_targetFormat.isTypeFiles() && newObjectType) ||
                   (m_targetFormat.isTypeFiles() && isTypeData(objectType)) ||
                   m_targetFormat.isSeparateDirs()) {
                    
                    // closeCurrentStream returns at once for a zip; the new entry is started by
                    // openEntry below.
                    closeCurrentStream();
                    
                    m_currentFileName = getFileName(Service.cleanScriptFileName(objectName), objectType);
                    
                    // Outside type-files mode writeScript copies the script into an entry of its
                    // own, so it runs before this object's entry opens; in type-files mode it runs
                    // after, so an inline script goes into the new entry.
                    if (!m_targetFormat.isTypeFiles() && scriptType != null) {
                        writeScript(objectName, scriptType, scriptPath);
                    }
                    
                    m_zipper.openEntry(m_currentFileName);
                    
                    if (m_targetFormat.isTypeFiles() && scriptType != null) {
                        writeScript(objectName, scriptType, scriptPath);
                    } 
                    
                } else {
                    // The object shares the entry already open; flushCurrentStream only acts on a
                    // non-zip writer, and the script is written into the shared entry.
                    flushCurrentStream();
                    if (scriptType != null) {
                        writeScript(objectName, scriptType, scriptPath);
                    }
                }              
            } else {
                // Uncompressed one-file-per-object modes close the previous file first, which also
                // deletes it if it stayed empty, then name and open the next.
                if (m_targetFormat.isMultipleFiles() ||
                    m_targetFormat.isSeparateDirs()) {
                    
                    closeCurrentStream();
                    
                    m_currentFileName = getFileName(Service.cleanScriptFileName(objectName), objectType);

	                // Only the last path level is made, and only on a type change; mkdir's result
	                // and any exception are ignored, so a folder that cannot be made shows up as a
	                // failure in open.
	                if(!m_targetFormat.isCloudStorage() && m_targetFormat.isSeparateDirs() && newObjectType) {
	                    // create object type folder in case it doesn't exist. 
	                    File f = new File(m_currentFileName).getParentFile();
	                    try { f.mkdir(); } catch(Exception eat) {}
	                }
                    // In these modes writeScript copies the script to a file of its own instead of
                    // writing into the object's file.
                    if (scriptType != null) {
                        writeScript(objectName, scriptType, scriptPath);
                    }
                    
                    open(m_currentFileName);
                } else if ((m_targetFormat.isTypeFiles() && newObjectType) ||
                        (m_targetFormat.isTypeFiles() && isTypeData(objectType))) {
                            
                    // Type-files mode without a zip starts a new file on a type change and for
                    // each data object; other objects of the same type append to the file already
                    // open.
                    closeCurrentStream();
                    
                    m_currentFileName = getFileName(Service.cleanScriptFileName(objectName), objectType);
                    
                    // Opened before writeScript so an inline script lands at the top of the new
                    // file.
                    open(m_currentFileName);
                    
                    if (scriptType != null) {
                        writeScript(objectName, scriptType, scriptPath);
                    }
                } else {
                    
                    // Single-file, string and same-type cases keep the current writer and only
                    // flush what is pending before the object is written.
                    m_currentFileName = m_targetFormat.getSaveAs();
                    flushCurrentStream();
                    if (scriptType != null) {
                        writeScript(objectName, scriptType, scriptPath);
                    }
                }
            }
      } catch (Throwable t) {
		  // log it and rethrow as an IOException
		  Logger.warn(ExportGenerationOutputStream.class, t);
		
		  throw asIOException(t);
	  }
    }

    @Override
    public void endObject() {
        
    }

    /**
     * Writes the text as given, with no newline added, to the zip entry or the current writer,
     * flushes on every 21st write and adds the text's line count to the total; null text is
     * ignored.
     */
    @Override
    public void println(String toPrint) throws IOException {
        
        // Checked only when the JVM runs with assertions enabled; a destination must have been
        // opened by startPreamble or startObject.
        assert m_currentWriter != null || m_zipper != null;

        // Counted up front; countLines gives 0 for null, matching the null check below.
        int numLines = countLines(toPrint);

        try {
            if (toPrint != null) {
                 
                //  Write info to the stream and do some light checks and flushing, if needed.
                if (m_targetFormat.isCompressed()) {
                    m_zipper.writeEntryText(toPrint);
                } else {
                   
                    m_currentWriter.write(toPrint);
                }
                
                // Don't flush every call, but don't go too long either
                if (m_writeTracker < FLUSH_EVERY_N_WRITE) {
                    
                    m_writeTracker++;

                } else {
                    
                    // Flush and reset write tracker
                    if (m_targetFormat.isCompressed()) {
                        m_zipper.flush();
                    } else {
                        m_currentWriter.flush();
                    }

                    m_writeTracker = 0;

                }
                
                m_linesWritten = m_linesWritten + numLines;
            }
            
        } catch (IOException e) {
            Logger.warn(ExportGenerationOutputStream.class, e);
            throw e;
        }
    }

    /**
     * Places a user script either inline in the current output, framed by a banner, or as a copy
     * in a file or entry of its own; inline is used for single-file and string targets and, in
     * type-files mode, for every script type except INITIAL and FINAL.
     */
    public void writeScript(String objectName, String type, String path) throws IOException {
         
        if (m_targetFormat.isSingleFile() || m_targetFormat.isStringType() ||
            (m_targetFormat.isTypeFiles() && !type.equals("INITIAL") && !type.equals("FINAL"))) {
            
            InputStreamReader reader = null; 
            
            try {
                // The script is read from disk in the export encoding, or the platform default
                // when none is set.
                FileInputStream fin = new FileInputStream(path);
                BufferedInputStream bin = new BufferedInputStream(fin);
                
                if (m_encoding == null) {
                    reader = new InputStreamReader(bin);
                } else {
                    reader = new InputStreamReader(bin, m_encoding);
                }
                 
                // The banner text comes from the START_SCRIPT resource, filled with the script
                // type and path.
                String msg = ExportResources.format("START_SCRIPT", type, path);
                
                if (m_targetFormat.isCompressed()) {
                    m_zipper.writeEntryText("--------------------------------------------------------\n");
                    m_zipper.writeEntryText("-- " + msg + "\n");
                    m_zipper.writeEntryText("--------------------------------------------------------\n");
                    
                    // The zip handler takes the reader and copies the script text into the open
                    // entry.
                    m_zipper.writeEntryCharStream(reader);
                    
                } else {
                    m_currentWriter.write("\n");
                    m_currentWriter.write("--------------------------------------------------------\n");
                    m_currentWriter.write("-- " + msg + "\n");
                    m_currentWriter.write("--------------------------------------------------------\n");

                    // Copies in chunks of 1024 chars; read returns -1 at end of stream, which ends
                    // the loop.
                    int len = 0;
                    char[] buf = new char[1024]; 

                    while ((len = reader.read(buf, 0, 1024)) > 0) {
                        m_currentWriter.write(buf, 0, len);
                    }

                    m_currentWriter.write("\n");
                }
                
            } catch (IOException e) {
                Logger.warn(ExportGenerationOutputStream.class, e);
                throw e;
            } finally {
                // The reader, and through it the file streams, is closed even on failure; a close
                // error is only logged so it cannot replace the first error.
                try {
                    if (reader != null)
                        reader.close();
                } catch (Exception e) {
                    Logger.warn(ExportGenerationOutputStream.class, e);
                }
            }
        } else {
            
            try {  
                // Make sure file is SQL extension
                String fileName = getFileName(objectName, type);

                // getFileName picks the name and the .sql extension from the script type: in
                // multiple-files mode with save-as /out, a BEFORE_CREATE script for EMP becomes
                // /out/EMP_BEFORE_CREATE.sql.
                if (m_targetFormat.isCompressed()) {
                    writeFileEntry(path, fileName);
                } else {
                    // Only local copies are added to m_createdFiles here, which puts them in the
                    // controlling script.
                    Service.copy(path, null, fileName, m_encoding); 
                    m_createdFiles.add(fileName);
                }
                
            } catch (Exception e) {
                Logger.warn(ExportGenerationOutputStream.class, e);
                throw asIOException(e);
            }
        }
    }

    /**
     * Copies a file on disk into the zip under fileName, logging and rethrowing any failure.
     */
    public void writeFileEntry(String path, String fileName) throws IOException {
        
        try {
            m_zipper.writeFileEntry(path, fileName, true);
        } catch (IOException e) {
            Logger.warn(ExportGenerationOutputStream.class, e);
            throw e;
        }
    }

    /**
     * Unlike the path form, a failure here is logged and not rethrown.
     */
    public void writeFileEntry(URL url) {
        
        try {
            m_zipper.writeFileEntry(url);
        } catch (IOException e) {
            Logger.warn(ExportGenerationOutputStream.class, e);
        }
    }

    /**
     * Closes the last output, completes the zip or writes the local controlling script, and always
     * disconnects from cloud storage, even when an earlier step throws.
     */
    @Override
    public void finished() throws IOException{

        // Lets closeCurrentStream judge the final stream by the type that was written into it.
        m_lastObjectType = m_currentObjectType;
        
        try {
        // String targets keep their StringWriter open so toString can still return the text.
        if (!m_targetFormat.isStringType()) {
           
            closeCurrentStream();
          
            if (m_targetFormat.isCompressed()) {
                
                try {
                    // The zip gets a controlling entry only when it holds several entries and
                    // script generation is on.
                    if (!m_targetFormat.isSingleFile() && m_targetFormat.isGenScript()) {
                        m_zipper.addSQLControllingFile(m_targetFormat.getControllingFile(), m_controllingHeader, m_targetFormat.isExcutableControlFile());
                    }
                    m_zipper.closeZip();
                } catch (IOException e) {
                    Logger.warn(ExportGenerationOutputStream.class, e);
                    throw e;
                }
                
            } else { // Create SQL controlling file
                
                // A local controlling script is made only when script generation is on, more than
                // one file was created and the mode produces several files.
                if (!m_targetFormat.isCompressed() && 
                     m_targetFormat.isGenScript() &&
                     m_createdFiles != null && m_createdFiles.size() > 1 &&
                    (m_targetFormat.isMultipleFiles() ||
                     m_targetFormat.isSeparateDirs() ||
                     m_targetFormat.isTypeFiles())) {
                    
                    try {
                        
                        // The script counts as executable as soon as any created file ends in
                        // .sql.
                        for (String s : m_createdFiles) {
                            if (s.endsWith(".sql")) {
                                m_isControllingFileExecutable = true;
                            }
                        }

                        if (m_isControllingFileExecutable) {

                            // The header goes through println, so a null header writes nothing.
                            open(m_targetFormat.getControllingFile());
                            println(m_controllingHeader);

                            // In the local-file case open has just appended the controlling file's
                            // own name, so dropping the last entry keeps the script from calling
                            // itself.
                            m_createdFiles.remove(m_createdFiles.size() - 1);

                            for (String s : m_createdFiles) {

                                // Empty or absent files, including those closeCurrentStream
                                // deleted, are skipped; for created /out/a.sql and /out/b.csv the
                                // script gets the lines @/out/a.sql and --@/out/b.csv, so only SQL
                                // files run.
                                if (new File(s).length() > 0) {

                                    if (s.endsWith(".sql")) {
                                        println("@" + s + "\n");
                                        m_isControllingFileExecutable = true;
                                    } else {
                                        println("--@" + s + "\n");
                                    }
                                }
                            }

                            // Marks the control stream as non-data so closeCurrentStream closes it
                            // itself rather than handing it to the formatter.
                            m_lastObjectType = "CONTROL";
                            closeCurrentStream();
                        }
                    } catch (Exception e) {
                        Logger.warn(ExportGenerationOutputStream.class, e);
                        throw asIOException(e);
                    }
                }
            }
        }
        } finally {
        // Runs in finally, so the cloud location is released on success and failure alike.
        if(m_location!=null){
            m_location.disconnect();
        }
        }
        
        
    }
    
    /**
     * True once finished has found a .sql file among the created local files.
     */
    public boolean isControlFileExecutable(){
        return m_isControllingFileExecutable;
    }
    
    /**************************************************************        
     * Private helper methods                                     *
     ***********************************************************/
    private void closeCurrentStream() throws IOException {
        
        // Nothing is closed for zip targets or when no writer is open; otherwise either the
        // formatter or this method ends the stream.
        if (!m_targetFormat.isCompressed() && m_currentWriter != null) {
            
            // When the stream last carried data and the formatter handles streams itself, the
            // formatter has to close it; the writer is then only dropped here.
            if (isTypeData(m_lastObjectType) && m_formatter.isStreamHandler()) {
                 
               m_formatter.closeStream(); // Must close stream handler
                
            } else {

                m_currentWriter.flush();
                m_currentWriter.close();
                
                if (m_currentFileName != null){
                   
                    // An object that produced no output leaves a zero-length local file, which is
                    // deleted.
                    File file = new File(m_currentFileName);
                    
                    if (!m_targetFormat.isCloudStorage()){
                        if (file.length() == 0){
                            file.delete();
                        }                     
                    }else{

                        // Waits for the upload tied to this writer and rethrows any error it
                        // recorded, so a failed upload or an interrupt fails the close as an
                        // IOException.
                        try {
                            m_listener.waitForDone();
                            if (null != m_listener.getThrowable()) {
                                throw asIOException(m_listener.getThrowable());
                            }
                        } catch (InterruptedException e) {
                             throw asIOException(e);
                        }
                    }
                }
            }
             
            // Reset so the next file starts a fresh flush count and nothing writes to the closed
            // writer.
            m_writeTracker = 0;
            m_currentWriter = null;
        }
    }
    
    /**
     * Like closeCurrentStream but keeps the stream open; errors are logged, not thrown, so
     * startObject carries on.
     */
    private void flushCurrentStream() {
        
        try {
            if (!m_targetFormat.isCompressed() && m_currentWriter != null) {

                if (isTypeData(m_lastObjectType) && m_formatter.isStreamHandler()) {

                   m_formatter.flushStream();

                } else {

                    m_currentWriter.flush();
                }

                m_writeTracker = 0;
            }
        } catch (IOException e) {
            Logger.warn(ExportGenerationOutputStream.class, e);
        }
    }


    /**
     * Counts newline characters plus one: a gives 1, a\nb gives 2, and a trailing newline as in
     * a\n also gives 2; null or empty text gives 0.
     */
    private static int countLines(String toCheck) {

        if (toCheck == null || toCheck.length() == 0) {
            return 0;
        }
         
        int count = 1;

        for (int i = 0; i < toCheck.length(); i++) {
            if (toCheck.charAt(i) == '\n') {
                count++;
            }
        }
        
        return count;
    }

    /**
     * Opens the destination for fileName according to the target; local files and zip entries are
     * recorded in m_createdFiles, string and cloud outputs are not.
     */
    private void open(String fileName) 
            throws FileNotFoundException, 
                   UnsupportedEncodingException, 
                   MalformedURLException, 
                   IOException { // Forward IOExceptions
        
        if (m_targetFormat.isCompressed()) {
            try {
                m_zipper.openEntry( fileName);
                m_createdFiles.add(fileName);
            } catch (IOException e) {
                Logger.warn(ExportGenerationOutputStream.class, e);
                throw e;
            }
            
        } else if (m_targetFormat.isStringType() ){
            m_currentWriter = new StringWriter();
            
        } else if (m_targetFormat.isCloudStorage()){
            // The cloud URL maps the file name to the object path, and a new listener per file
            // lets closeCurrentStream wait for that file's upload.
            Path filePath = Paths.get(m_cloudStorageUrl.getQualifierForFileName(fileName));
            m_listener = 
                new StoreAndForwardStorageLocation.UserTaskListener();
            m_currentWriter = new OutputStreamWriter(
                  m_location.asOutputStream(filePath, m_listener), m_encoding);

        } else {
			// A local file is created or truncated, buffered, and wrapped in a writer using the
			// export encoding or the platform default.
			m_fout = new FileOutputStream(new File(fileName));
			m_bout = new BufferedOutputStream(m_fout);
            
            if (m_encoding == null) {
                m_currentWriter = new OutputStreamWriter(m_bout);
            } else {
                m_currentWriter = new OutputStreamWriter(m_bout, m_encoding); 
            }
            
            m_createdFiles.add(fileName);
        }
    }

    /**
     * Lets the caller list extra files in the controlling script; it needs the list created by
     * startPreamble.
     */
    public void addToControllingFile(String fileName) {
        
        m_createdFiles.add(fileName);
    }
    
    /**************************************************************     
     * Public getter methods for later retrieval by the export job. *
     *************************************************************/
    public Writer getWriter() {
        // Null between files and before the first open.
        return m_currentWriter;
    }
    
    /**
     * Buffered stream of the most recently opened local file; null until one is opened, and zip,
     * string and cloud output never set it.
     */
    public OutputStream getOutputStream() {
        return m_bout;
    }
    
    public ZipOutputHandler getZipper() {
        return m_zipper;
    }

    /**
     * Returns the collected text only for string targets; every other target gives null.
     */
    @Override
    public String toString() {
        
        String locToString = null;

        if (m_currentWriter != null) {
            if (m_currentWriter instanceof StringWriter) {
                locToString = m_currentWriter.toString();
            }
        }

        return locToString;
    }
    /**************************************************************
     * Getters and setters for the target format and formatter.   *
     **************************************************************/
    public TargetFormat getTargetFormat() {
        return m_targetFormat;
    }
    protected void setTargetFormat(TargetFormat targetFormat) {
        m_targetFormat = targetFormat;
    }
    /**
     * Needed before any data object's stream is closed or flushed, since closeCurrentStream and
     * flushCurrentStream call it whenever the last type is data.
     */
    public void setFormatter(ResultsFormatter formatter) {
        m_formatter = formatter;
    }

    //file to be opened after the export
    public String getFileNameToOpen() {
        // A single-file target opens its save-as path and an executable controlling script opens
        // that script; otherwise the one .sql file among those created is chosen, so [a.sql,
        // b.csv] gives a.sql while [a.sql, b.sql] or no .sql file gives null.
        if (m_targetFormat.isSingleFile()) {
            return m_targetFormat.getSaveAs();
        } else if (isControlFileExecutable()) {
          return m_targetFormat.getControllingFile();
        } else {
            if (m_createdFiles != null && m_createdFiles.size() > 0) {
                String singleSqlFile = null;
                for (String s : m_createdFiles) {
                    if (s.endsWith(".sql")) {
                        if (singleSqlFile != null) {
                            return null;
                        }
                        singleSqlFile = s;
                    }
                }
                return singleSqlFile;
            } else {
                return null;
            }
        }
    }

    /**************************************************************
     * Private class methods.
     **************************************************************/
    private String getFileName(String objectName, String objectType) throws IOException{
        
        // Treat the file name first,
        // so if it's a zip file, there's not an issue
        // with special characters in the file name.
        
        // Replace a leading '-' with "X_".
        if (m_targetFormat.isCompressed()) {
            // For a zip, an object named -EMP is stored as X_EMP after any non-ASCII characters
            // are converted.
            objectName = Service.convertNonAsciiFileName(objectName);     
            objectName =  objectName.startsWith("-") ? "X_" + objectName.substring(1) : objectName;   
        }

        // Zip names are relative to the archive, so they get no save-as prefix.
        String fileName = (m_targetFormat.isCompressed()) ? "" : m_targetFormat.getSaveAs();

        // Only know that we need a filename when we're in multiple file
        // or type based (perhaps zipped file)
        
        if (m_targetFormat.isSingleFile() || m_targetFormat.isStringType()) {
            // Single-file and string targets reuse the save-as path for every object.
            return fileName;
        }

        // The suffix marks data, constraint and script files, such as _DATA or _CONSTRAINT; other
        // types get none.
        String typeID = "";
        
        if (isTypeData(objectType)) {
            typeID = "_" + objectType;
        } else if(objectType.equals("CONSTRAINT")) {
            typeID = "_CONSTRAINT";
        } else if(objectType.equals("REFCONSTRAINT")) {
            typeID = "_REFCONSTRAINT";
        } else if (isTypeScript(objectType)) {
            typeID = "_" + objectType;
        }
        
        String sepChar = Character.valueOf(File.separatorChar).toString();

        // If directory ends with a file separator or if it is a zip, we'll skip the separator in the object name.
        if (fileName.endsWith(sepChar) || (m_targetFormat.isCompressed() && !m_targetFormat.isSeparateDirs())) { 
            // With save-as /out/ the separator is not doubled, and a zip without separate dirs has
            // no folders at all.
            sepChar="";
        }
        
        // Multiple files: INITIAL and FINAL scripts use the bare name, cloud names leave out
        // save-as because open qualifies them through the URL, and the rest are save-as,
        // separator, name and suffix, such as /out/EMP_DATA for a DATA object.
        if (m_targetFormat.isMultipleFiles()) {
            
            if (isTypeProcessScript(objectType)) {
                fileName = fileName + sepChar + objectName;
            } else if (m_targetFormat.isCloudStorage()) {
                fileName = objectName + typeID;
            } else {
                fileName = fileName + sepChar + objectName + typeID;
            }
            
        } else if (m_targetFormat.isTypeFiles()) {
            
            // Type files: each data object and each script gets its own file, while the other
            // objects of a type share one file named after the type's folder, matching startObject
            // opening a new file only on a type change.
            if (isTypeData(objectType)) {
                fileName = fileName + sepChar + objectName + typeID;
            } else if (isTypeScript(objectType)) {
                fileName = fileName + sepChar + objectName;
            } else {
                fileName = fileName + sepChar + getFolderNameForType(objectType);
            }
        } else if (!m_targetFormat.isCompressed()) {

            // Separate dirs: each object goes into its type's folder, so a table EMP lands under
            // save-as, then the TABLE folder name, then EMP; BEFORE and AFTER scripts keep their
            // suffix there.
            if (isTypeObjectScript(objectType)) {
                fileName = fileName + sepChar + getFolderNameForType(objectType) + sepChar + objectName + typeID;
            } else {
                fileName = fileName + sepChar + getFolderNameForType(objectType) + sepChar + objectName;
            }
        } else {
            
            // Zip form of separate dirs: the same layout without the save-as prefix.
            if (isTypeObjectScript(objectType)) {
                fileName = getFolderNameForType(objectType) + sepChar + objectName + typeID;                
            } else {
                fileName = getFolderNameForType(objectType) + sepChar + objectName;  
            }
        }
        
        
        // The extension is added here; local and cloud names get a number when taken, so EMP
        // becomes EMP.sql or EMP_1.sql, and zip names are checked by the zip handler's
        // getUniqueEntryName.
        fileName = (m_targetFormat.isCompressed()) ? 
                    m_zipper.getUniqueEntryName(fileName, getExtension(objectType)) : 
                    getUniqueFileName(fileName, getExtension(objectType));

        return fileName;
    }
    
    /**
     * DATABASE LINK also starts with DATA, so it is excluded and handled as an ordinary object
     * type.
     */
    private boolean isTypeData(String type) {
        return (type.startsWith("DATA") && !type.equals("DATABASE LINK"));
    }

    /**
     * Prefix tests, so names such as BEFORE_CREATE and AFTER_LOAD match; isTypeObjectScript and
     * isTypeProcessScript split them into the BEFORE/AFTER and INITIAL/FINAL groups.
     */
    private boolean isTypeScript(String type) {
        return (type.startsWith("INITIAL") ||
                type.startsWith("FINAL") ||
                type.startsWith("BEFORE") ||
                type.startsWith("AFTER"));
        
    }
    
    private boolean isTypeObjectScript(String type) {
        return (type.startsWith("BEFORE") ||
                type.startsWith("AFTER"));
        
    }
    
    private boolean isTypeProcessScript(String type) {
        return (type.startsWith("INITIAL") ||
                type.startsWith("FINAL")); 
     }

    /**
     * Tries the name plus extension, then adds _1, _2 and so on until no local file or cloud
     * object has that name: with EMP.sql and EMP_1.sql present, EMP gives EMP_2.sql.
     */
    private String getUniqueFileName(String candidateFileName, String extension) throws IOException {

        int suffix = 0;
        String fileName = candidateFileName + extension;
        
        if (!m_targetFormat.isCloudStorage()){
            for (File candidateFile = new File(fileName); candidateFile.exists(); candidateFile = new File(fileName)) {
                suffix++;
                fileName = candidateFileName + "_" + suffix + extension;
            }
        }else{     
            List<Map<?, ?>> clist = null;
            try {
            	// The listing is fetched once and each candidate is checked against it in memory;
            	// a listing failure is logged and rethrown as IOException.
            	clist = m_location.list("o", null);
			} catch (Throwable t) {
				Logger.warn(ExportGenerationOutputStream.class, t);

				throw asIOException(t);
			}
            while(isCloudFile(clist, fileName)){
                suffix++;
                fileName = candidateFileName + "_" + suffix + extension;
            }            
        }
        
        
        return fileName;
    }
    
    /**
     * Matches fileName exactly against each listed entry's name value; a null listing means no
     * clash.
     */
    private boolean isCloudFile(List<Map<?, ?>> clist, String fileName){
        if (clist!=null){
            for (int i=0; i<clist.size(); i++){
                Map entry = clist.get(i);
                if(((String)entry.get("name")).equals(fileName)){
                    return true;
                }
            }
        }
        return false;
    }
    
    public String getCurrentFileName(){
        return m_currentFileName;
    }

    /**
     * Data files take the format's data extension, so an extension value of csv gives .csv; every
     * other type gets .sql.
     */
    private String getExtension(String objectType) {
        return (!isTypeData(objectType)) ? ".sql" : "." + m_targetFormat.getDataFormatExtension();
    }

    /**
     * Exact, case-sensitive lookup in FOLDER_NAME_MAP; an unlisted type becomes its own folder
     * name.
     */
    private String getFolderNameForType(String type) {
        
        for (TypeToFolderNameTuple tuple : FOLDER_NAME_MAP) {
            
            if (tuple.getType().equals(type)) {
                return tuple.getFolderName();
            }
        }
        
        return type;
    }

    /**
     * Pairs an object type with the folder name used for it in file and entry paths.
     */
    private static class TypeToFolderNameTuple {

        private String m_type;
        private String m_folderName;

        public TypeToFolderNameTuple(String type, String folderName) {
            setType(type);
            setFolderName(folderName);
        } 

        public String getFolderName() {
            return m_folderName;
        }

        public String getType() {
            return m_type;
        }

        protected void setFolderName(String folderName) {
            m_folderName = folderName;
        }

        protected void setType(String type) {
            m_type = type;
        }
    }

    /**
     * Folder names are read from ExportResources when the class loads; the six listed script types
     * all share the SCRIPT_FOLDER name.
     */
    private static final TypeToFolderNameTuple[] FOLDER_NAME_MAP = new TypeToFolderNameTuple[] {
                new TypeToFolderNameTuple("DROP", ExportResources.getString("DROP_FOLDER")),
                new TypeToFolderNameTuple("VIEW", ExportResources.getString("VIEW_FOLDER")),
                new TypeToFolderNameTuple("TYPE", ExportResources.getString("TYPE_FOLDER")),
                new TypeToFolderNameTuple("TRIGGER", ExportResources.getString("TRIGGER_FOLDER")),
                new TypeToFolderNameTuple("TABLE", ExportResources.getString("TABLE_FOLDER")),
                new TypeToFolderNameTuple("SEQUENCE", ExportResources.getString("SEQUENCE_FOLDER")),
                new TypeToFolderNameTuple("PROCEDURE", ExportResources.getString("PROCEDURE_FOLDER")),
                new TypeToFolderNameTuple("PACKAGE BODY", ExportResources.getString("PACKBODY_FOLDER")),
                new TypeToFolderNameTuple("PACKAGE", ExportResources.getString("PACKSPEC_FOLDER")),
                new TypeToFolderNameTuple("MATERIALIZED VIEW", ExportResources.getString("MATVIEW_FOLDER")),
                new TypeToFolderNameTuple("INDEX", ExportResources.getString("INDEX_FOLDER")),
                new TypeToFolderNameTuple("FUNCTION", ExportResources.getString("FUNCTION_FOLDER")),
                new TypeToFolderNameTuple("DATABASE LINK", ExportResources.getString("DBLINK_FOLDER")),
                new TypeToFolderNameTuple("SYNONYM", ExportResources.getString("SYNONYM_FOLDER")),
                new TypeToFolderNameTuple("MATERIALIZED VIEW LOG", ExportResources.getString("MATVIEWLOG_FOLDER")),
                new TypeToFolderNameTuple("DIRECTORY", ExportResources.getString("DIRECTORY_FOLDER")),
                new TypeToFolderNameTuple("QUEUE", ExportResources.getString("QUEUE_FOLDER")),
                new TypeToFolderNameTuple("QUEUE TABLE", ExportResources.getString("QUEUETABLE_FOLDER")),
                new TypeToFolderNameTuple("CONSTRAINT", ExportResources.getString("CONSTRAINT_FOLDER")),
                new TypeToFolderNameTuple("REFCONSTRAINT", ExportResources.getString("REFCONSTRAINT_FOLDER")),
                new TypeToFolderNameTuple("BEFORE_CREATE", ExportResources.getString("SCRIPT_FOLDER")),
                new TypeToFolderNameTuple("AFTER_CREATE", ExportResources.getString("SCRIPT_FOLDER")),
                new TypeToFolderNameTuple("BEFORE_LOAD", ExportResources.getString("SCRIPT_FOLDER")),
                new TypeToFolderNameTuple("AFTER_LOAD", ExportResources.getString("SCRIPT_FOLDER")),
                new TypeToFolderNameTuple("INITIAL", ExportResources.getString("SCRIPT_FOLDER")),
                new TypeToFolderNameTuple("FINAL", ExportResources.getString("SCRIPT_FOLDER"))
            };

    /**
     * Keeps an IOException as it is, unwraps one that is the direct cause, and wraps anything
     * else, so callers see the original IO error rather than a wrapper.
     */
    protected static IOException asIOException(Throwable t) {
		if (t instanceof IOException) {
			return (IOException) t;
		}

		Throwable c = t.getCause();
		if (c instanceof IOException) {
			return (IOException) c;
		}

		return new IOException(t);
	}

    /**
     * Does nothing; streams are closed by closeCurrentStream and finished.
     */
    public void close() {

    }

}
