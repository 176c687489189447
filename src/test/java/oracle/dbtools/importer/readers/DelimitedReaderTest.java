/*
 * Tests the delimited-text readers end to end. Each case writes a small UTF-8 file into a JUnit
 * temporary directory and gets a reader from DataReaderRegistry by file type. It then checks
 * column names, widths, guessed types, preview rows and the records that readAll pulls through
 * start, hasMoreRows and readline. Formats are either built by the test (delimiter, record
 * terminator, header, skip rows) or seeded from the reader's own format when null is passed. Every
 * open of a given type writes the same data.<type> file, and Files.write truncates it, so a later
 * open replaces the earlier text.
 */
package oracle.dbtools.importer.readers;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.data.readservice.DataFormatException;
import oracle.dbtools.datatools.BaseDataFormat;
import oracle.dbtools.importer.core.ImportDataFormat;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DelimitedReaderTest {

	@TempDir
	Path _dir;

	/**
	 * The type must be registered: getReader gives null for an unknown type (as "xls" shows), and
	 * reader.getFormat would then fail. The encoding is set to UTF-8 even on a caller's format, so
	 * that it matches the bytes written just below.
	 */
	private IDataReadable open(String type, String text, ImportDataFormat format) throws Exception {
		File file = _dir.resolve("data." + type).toFile();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		IDataReadable reader = DataReaderRegistry.getReader(type);
		if (format == null) {
			format = new ImportDataFormat(BaseDataFormat.IMPORT_WIZARD, reader.getFormat());
		}
		format.setEncoding("UTF-8");
		reader.setDataFormat(format);
		reader.setFileName(file.getPath());
		reader.showPreviewMessages(false);
		return reader;
	}

	/** All records read through start/hasMoreRows/readline, as the load reads them. */
	private static List<String> readAll(IDataReadable reader) throws Exception {
		List<String> rows = new ArrayList<String>();
		reader.start();
		while (reader.hasMoreRows()) {
			// Fields are joined with '|', so the record ID,NAME becomes "ID|NAME"; the header line
			// comes back as an ordinary record.
			rows.add(String.join("|", (String[]) reader.readline()));
		}
		reader.closeFile();
		return rows;
	}

	@Test
	void eachRegisteredReaderGivesRowsNamesAndWidths() throws Exception {
		// Each case is a file type and its delimiter; txt files are expected to split on tabs like
		// tsv.
		String[][] cases = { { "csv", "," }, { "dsv", ";" }, { "tsv", "\t" }, { "txt", "\t" } };
		for (String[] c : cases) {
			String d = c[1];
			ImportDataFormat format = null;
			// Only dsv gets its delimiter, ';', set explicitly; the other types rely on their
			// reader's own format.
			if (c[0].equals("dsv")) {
				format = new ImportDataFormat(BaseDataFormat.IMPORT_WIZARD, BaseDataFormat.DELIMITED);
				format.setDelimiter(d);
			}
			IDataReadable reader = open(c[0], "ID" + d + "NAME\n1" + d + "Anne\n22" + d + "Bo\n", format);
			assertArrayEquals(new String[] { "ID", "NAME" }, reader.getColumnNames(), c[0]);
			assertEquals(2, reader.getColumnCount(), c[0]);
			// Width 2 is the longest value of the first column ("ID", "22"), and 4 that of the
			// second ("NAME", "Anne").
			assertEquals(2, reader.getWidth(0), c[0]);
			assertEquals(4, reader.getWidth(1), c[0]);
			// The header text "ID" is not numeric, so the NUMBER type comes from the data values 1
			// and 22 alone.
			assertEquals("NUMBER", reader.getType(0), c[0]);
			// The three preview rows are the header and both data rows.
			assertEquals(3, reader.getPreviewRows().size(), c[0]);
			assertEquals(List.of("ID|NAME", "1|Anne", "22|Bo"), readAll(reader), c[0]);
		}
		assertEquals(TxtFileReader.class, DataReaderRegistry.getReaderUsingFormat(BaseDataFormat.TEXT).getClass());
		assertEquals(DelimitedReader.class, DataReaderRegistry.getReaderUsingFormat(BaseDataFormat.DELIMITED).getClass());
		assertNull(DataReaderRegistry.getReader("xls"));
		assertNull(DataReaderRegistry.getReaderUsingFormat("excel"));

		// a short row leaves the type of the columns it lacks to the other rows
		IDataReadable reader = open("csv", "ID,BORN\n1,01/02/2000\n2,03/04/2001\n3\n", null);
		assertEquals("DATE", reader.getType(1));
	}

	@Test
	void enclosuresAndDoubledEnclosure() throws Exception {
		// The quoted "x, y" keeps its comma, the doubled quotes in "say ""hi""" collapse to say
		// "hi", and "" is an empty field, so the row joins as x, y|say "hi"|.
		IDataReadable reader = open("csv", "A,B,C\n\"x, y\",\"say \"\"hi\"\"\",\"\"\n", null);
		assertEquals(List.of("A|B|C", "x, y|say \"hi\"|"), readAll(reader));
		// 8 is the length of say "hi" after the enclosure is removed and the doubled quotes are
		// collapsed.
		assertEquals(8, reader.getWidth(1));

		reader = open("csv", "A,B\n\"open,1\n", null);
		reader.start();
		reader.hasMoreRows();
		reader.hasMoreRows();
		DataFormatException e = assertThrows(DataFormatException.class, reader::readline);
		// The exception carries the raw text of the record whose enclosure never closes, opening
		// quote included.
		assertEquals("\"open,1", e.getLine());
		reader.closeFile();
	}

	@Test
	void recordTerminators() throws Exception {
		ImportDataFormat format = new ImportDataFormat(BaseDataFormat.IMPORT_WIZARD, BaseDataFormat.CSV);
		format.setRecordTerminator("~~");
		// With "~~" as terminator the records are A,B / 1,"x~y" / 2,3, and the trailing "~~" adds
		// no empty fourth record; a single '~' inside the quotes is plain data.
		IDataReadable reader = open("csv", "A,B~~1,\"x~y\"~~2,3~~", format);
		assertEquals(3, reader.getPreviewRows().size());
		assertEquals(3, reader.getWidth(1));
		assertEquals(List.of("A|B", "1|x~y", "2|3"), readAll(reader));

		format = new ImportDataFormat(BaseDataFormat.IMPORT_WIZARD, BaseDataFormat.CSV);
		// No terminator is set here, yet the second preview row is "2" with no trailing '\r', and
		// afterwards the caller's format holds the CRLF terminator value.
		reader = open("csv", "A,B\r\n1,2\r\n", format);
		assertArrayEquals(new String[] { "1", "2" }, (Object[]) reader.getPreviewRows().get(1));
		assertEquals(BaseDataFormat.getRecordTerminatorFromConfigValue("CRLF"), format.getRecordTerminator());
	}

	@Test
	void headerAndSkipRows() throws Exception {
		ImportDataFormat format = new ImportDataFormat(BaseDataFormat.IMPORT_WIZARD, BaseDataFormat.CSV);
		format.isHeader(false);
		IDataReadable reader = open("csv", "1,2,3\n4,5,6\n", format);
		// Without a header the names are generated, and both lines count as data, giving two
		// preview rows.
		assertArrayEquals(new String[] { "COLUMN1", "COLUMN2", "COLUMN3" }, reader.getColumnNames());
		assertEquals(2, reader.getPreviewRows().size());

		String text = "ID,NAME\nskipped,row\n1,Anne\n";
		format = new ImportDataFormat(BaseDataFormat.IMPORT_WIZARD, BaseDataFormat.CSV);
		format.setSkipRows(1);
		// The header is read first, then one line ("skipped,row") is skipped, leaving the header
		// and 1,Anne as the two preview rows.
		format.setHeaderLocation(ImportDataFormat.HEADER_BEFORE_SKIP);
		reader = open("csv", text, format);
		assertArrayEquals(new String[] { "ID", "NAME" }, reader.getColumnNames());
		assertEquals(2, reader.getPreviewRows().size());
		assertEquals(4, reader.getWidth(1));

		format = new ImportDataFormat(BaseDataFormat.IMPORT_WIZARD, BaseDataFormat.CSV);
		format.setSkipRows(1);
		// Here the first line is skipped before the header is read, so "skipped,row" supplies the
		// column names.
		format.setHeaderLocation(ImportDataFormat.HEADER_AFTER_SKIP);
		reader = open("csv", text, format);
		assertArrayEquals(new String[] { "skipped", "row" }, reader.getColumnNames());
	}
}
