package oracle.dbtools.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes the export into a zip file, one entry at a time, and can add a controlling script that runs the entries.
 */
public class ZipOutputHandler {

	/**
	 * Text goes through _writer, which wraps this stream. File and URL entries bypass the writer
	 * and write here directly, so buffered text is flushed before any entry closes.
	 */
	private ZipOutputStream _zip;
	private Writer _writer;
	private String _encoding;
	private String _entryName;
	private long _entrySize;
	private final Set<String> _names = new HashSet<String>();
	private final List<String> _entries = new ArrayList<String>();

	public ZipOutputHandler() {
	}

	public void setEncoding(String encoding) {
		_encoding = encoding;
	}

	public void openZip(String zipPath) throws IOException {
		File dir = new File(zipPath).getAbsoluteFile().getParentFile();
		if (dir != null) {
			dir.mkdirs();
		}
		_zip = new ZipOutputStream(new FileOutputStream(zipPath));
		// With no encoding set, the writer uses the platform default charset. setEncoding must be
		// called before openZip to take effect.
		_writer = _encoding == null ? new OutputStreamWriter(_zip) : new OutputStreamWriter(_zip, _encoding);
	}

	/**
	 * Closes the open entry, if any, and starts a new one.
	 */
	public void openEntry(String name) throws IOException {
		// Closing first flushes text still buffered in the writer into the previous entry.
		// ZipOutputStream throws ZipException if the name is already in the zip.
		closeEntry();
		_zip.putNextEntry(new ZipEntry(name));
		_names.add(name);
		_entryName = name;
		_entrySize = 0;
	}

	/**
	 * Closes the open entry; does nothing if none is open. Non-empty entries are recorded for the controlling script.
	 */
	public void closeEntry() throws IOException {
		if (_entryName == null) {
			return;
		}
		// Without this flush, buffered text would be written after the entry closes, into the next
		// one.
		_writer.flush();
		_zip.closeEntry();
		if (_entrySize > 0) {
			_entries.add(_entryName);
		}
		_entryName = null;
	}

	public void writeEntryText(String text) throws IOException {
		if (text != null) {
			_writer.write(text);
			// Counts characters, not encoded bytes; the count is only compared with zero.
			_entrySize += text.length();
		}
	}

	public void writeEntryCharStream(Reader reader) throws IOException {
		char[] buf = new char[8192];
		int len;
		while ((len = reader.read(buf)) > 0) {
			_writer.write(buf, 0, len);
			_entrySize += len;
		}
	}

	/**
	 * Adds the file at srcPath as the entry entryName; the source file is left in place.
	 * @param record whether the entry is listed in the controlling script
	 */
	public void writeFileEntry(String srcPath, String entryName, boolean record) throws IOException {
		try (InputStream in = Files.newInputStream(Paths.get(srcPath))) {
			writeStreamEntry(in, entryName, record);
		}
	}

	/**
	 * Adds the file behind the URL under its own name.
	 */
	public void writeFileEntry(URL url) throws IOException {
		String path = url.getPath();
		// The text after the last '/'; a path without one is used whole.
		String name = path.substring(path.lastIndexOf('/') + 1);
		try (InputStream in = url.openStream()) {
			writeStreamEntry(in, name, true);
		}
	}

	private void writeStreamEntry(InputStream in, String entryName, boolean record) throws IOException {
		// Flushes pending text into the open entry before the raw bytes start. _entryName stays
		// null afterwards, so a later closeEntry does not record this entry again.
		closeEntry();
		_zip.putNextEntry(new ZipEntry(entryName));
		_names.add(entryName);
		long size = in.transferTo(_zip);
		_zip.closeEntry();
		if (record && size > 0) {
			_entries.add(entryName);
		}
	}

	/**
	 * Returns base+ext, or base_N+ext if that name is already taken in the zip; the name is reserved.
	 */
	public String getUniqueEntryName(String base, String ext) {
		String name = base + ext;
		// Suffixes start at 1: with "emp.sql" and "emp_1.sql" taken, base "emp" and ext ".sql"
		// give "emp_2.sql".
		for (int suffix = 1; _names.contains(name); suffix++) {
			name = base + "_" + suffix + ext;
		}
		_names.add(name);
		return name;
	}

	/**
	 * Writes the controlling script entry: the header, then "@entry" for each .sql entry and "--@entry" for the others
	 * (all commented out when the script is not executable).
	 */
	public void addSQLControllingFile(String name, String header, boolean executable) throws IOException {
		closeEntry();
		// A snapshot of the recorded entries, taken before the script entry opens. The script
		// itself is recorded when it closes, so it appears in any later controlling script.
		List<String> entries = new ArrayList<String>(_entries);
		openEntry(name);
		if (header != null) {
			writeEntryText(header + "\n");
		}
		for (String entry : entries) {
			writeEntryText((executable && entry.endsWith(".sql") ? "@" : "--@") + entry + "\n");
		}
		closeEntry();
	}

	public void flush() throws IOException {
		_writer.flush();
	}

	public void closeZip() throws IOException {
		if (_zip == null) {
			return;
		}
		// close runs even if the flush fails, and _zip becomes null so a second closeZip does
		// nothing. Closing the stream writes the zip's central directory.
		try {
			closeEntry();
			_writer.flush();
		} finally {
			_zip.close();
			_zip = null;
		}
	}
}
