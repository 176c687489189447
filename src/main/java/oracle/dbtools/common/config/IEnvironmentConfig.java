package oracle.dbtools.common.config;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * The environment preferences: ENV_LINE_TERMINATOR, ENV_ENCODING, ENV_USER_TEMP_DIR,
 * defaulting to the platform's line separator, charset and temporary directory.
 */
public interface IEnvironmentConfig {

	class Storage {
		private static final IStorage INSTANCE;

		static {
			Map<String, Object> defaults = new HashMap<String, Object>();
			defaults.put("ENV_LINE_TERMINATOR", System.lineSeparator());
			defaults.put("ENV_ENCODING", Charset.defaultCharset().name());
			defaults.put("ENV_USER_TEMP_DIR", System.getProperty("java.io.tmpdir"));
			INSTANCE = new MemoryStorage(defaults);
		}

		public static IStorage getInstance() {
			return INSTANCE;
		}
	}
}
