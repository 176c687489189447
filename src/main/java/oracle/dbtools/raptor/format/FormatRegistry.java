package oracle.dbtools.raptor.format;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * The data formats by name: csv, delimited, insert and loader.
 */
public final class FormatRegistry {

    private static final Map<String, Supplier<ResultsFormatter>> FORMATTERS = new LinkedHashMap<String, Supplier<ResultsFormatter>>();

    static {
        FORMATTERS.put("csv", CSVFormatter::new);
        FORMATTERS.put("delimited", DelimitedFormatter::new);
        FORMATTERS.put("insert", InsertFormatter::new);
        FORMATTERS.put("loader", LoaderFormatter::new);
    }

    private FormatRegistry() {
    }

    /**
     * @return a new formatter for the format name (any case), or null for an unknown one
     */
    public static IResultFormatter getFormatter(String format) {
        Supplier<ResultsFormatter> supplier = FORMATTERS.get(format.toLowerCase());
        return supplier != null ? supplier.get() : null;
    }

    /**
     * @return the line end of generated files
     */
    public static String getLineTerminator() {
        return System.lineSeparator();
    }
}
