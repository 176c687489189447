package oracle.dbtools.common.config;

import java.util.HashMap;
import java.util.Map;

/**
 * The common preferences. Sub-interfaces name their keys and register their
 * default values through Defaults from their DefaultInitializer.
 */
public interface ICommonConfig {

	/** The default values of the common preferences. */
	class Defaults {
		static final Map<String, Object> VALUES = new HashMap<String, Object>();

		public static void put(String key, Object value) {
			VALUES.put(key, value);
		}
	}

	/** The process-wide store of the common preferences. */
	class Storage {
		private static final IStorage INSTANCE = new MemoryStorage(Defaults.VALUES);

		public static IStorage getInstance() {
			return INSTANCE;
		}
	}
}
