/*
 * Wraps one message bundle for the load engine, found through this class's loader; the static
 * lookup and format methods delegate to a single shared instance.
 */
package oracle.dbtools.data.loadservice;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Message Bundle for LOAD's engine, {@link LoadAPI}.
 */
public class LoadResources extends MessagesBase {

    private static final String BUNDLE_NAME = "oracle.dbtools.data.loadservice.LoadResources"; //$NON-NLS-1$

    private LoadResources() {
        super(BUNDLE_NAME, LoadResources.class.getClassLoader());
    }

    /**
     * Built once when the class initializes.
     */
    private static final LoadResources INSTANCE = new LoadResources();

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    public static String format(String key, Object... arguments) {
        return INSTANCE.formatImpl(key, arguments);
    }
}
