package oracle.dbtools.util;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * File name and file copy helpers for the export.
 */
public final class Service {

	private Service() {
	}

	/**
	 * Makes an object name safe as a file name: characters illegal in a path become '_'.
	 */
	public static String cleanScriptFileName(String objectName) {
		if (objectName == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(objectName.length());
		for (char c : objectName.toCharArray()) {
			sb.append(c < 32 || "\\/:*?\"<>|".indexOf(c) >= 0 ? '_' : c);
		}
		return sb.toString();
	}

	/**
	 * Replaces each non-ASCII character by "_" and its hex code, so the name is safe in a zip entry.
	 */
	public static String convertNonAsciiFileName(String name) {
		if (name == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(name.length());
		for (char c : name.toCharArray()) {
			if (c < 128) {
				sb.append(c);
			} else {
				sb.append('_').append(Integer.toHexString(c).toUpperCase());
			}
		}
		return sb.toString();
	}

	/**
	 * Copies a text file, re-encoding it. A null encoding means the platform default.
	 */
	public static void copy(String fromPath, String fromEncoding, String toPath, String toEncoding) throws IOException {
		Charset from = fromEncoding == null ? Charset.defaultCharset() : Charset.forName(fromEncoding);
		Charset to = toEncoding == null ? Charset.defaultCharset() : Charset.forName(toEncoding);
		try (Reader in = new InputStreamReader(Files.newInputStream(Paths.get(fromPath)), from);
				Writer out = new OutputStreamWriter(Files.newOutputStream(Paths.get(toPath)), to)) {
			char[] buf = new char[8192];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		}
	}
}
