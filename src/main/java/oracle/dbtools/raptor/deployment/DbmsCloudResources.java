/*
 * Serves the DBMS_CLOUD deployment messages from one bundle, found through this class's own class
 * loader. The static getString and format delegate to the single instance made when the class
 * loads, so callers never construct it.
 */
package oracle.dbtools.raptor.deployment;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Message Bundle for the DBMS_CLOUD deployment classes.
 */
public class DbmsCloudResources extends MessagesBase {

    private static final String BUNDLE_NAME = "oracle.dbtools.raptor.deployment.DbmsCloudResources"; //$NON-NLS-1$

    private DbmsCloudResources() {
        super(BUNDLE_NAME, DbmsCloudResources.class.getClassLoader());
    }

    private static final DbmsCloudResources INSTANCE = new DbmsCloudResources();

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    public static String format(String key, Object... arguments) {
        return INSTANCE.formatImpl(key, arguments);
    }
}
