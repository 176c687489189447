package oracle.dbtools.common.config;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory IStorage: values put in this process, falling back to a map of defaults.
 */
class MemoryStorage implements IStorage {

	private final Map<String, Object> _values = new HashMap<String, Object>();
	private final Map<String, Object> _defaults;

	MemoryStorage(Map<String, Object> defaults) {
		_defaults = defaults;
	}

	private Object get(String key) {
		synchronized (_values) {
			if (_values.containsKey(key)) {
				return _values.get(key);
			}
		}
		synchronized (_defaults) {
			return _defaults.get(key);
		}
	}

	private void put(String key, Object value) {
		synchronized (_values) {
			_values.put(key, value);
		}
	}

	public String getString(String key) {
		Object o = get(key);
		return o == null ? null : o.toString();
	}

	public Boolean getBoolean(String key) {
		Object o = get(key);
		if (o == null || o instanceof Boolean) {
			return (Boolean) o;
		}
		return Boolean.valueOf(o.toString().trim());
	}

	public int getInt(String key) {
		Object o = get(key);
		if (o instanceof Number) {
			return ((Number) o).intValue();
		}
		try {
			return o == null ? 0 : Integer.parseInt(o.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public void putString(String key, String value) {
		put(key, value);
	}

	public void putBoolean(String key, boolean value) {
		put(key, Boolean.valueOf(value));
	}

	public void putInt(String key, int value) {
		put(key, Integer.valueOf(value));
	}
}
