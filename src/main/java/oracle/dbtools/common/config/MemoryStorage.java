/*
 * Holds preferences in memory for this process; values put here override the defaults map, which
 * is held by reference, so later changes to that map show up in lookups.
 */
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
		// containsKey means a stored null, e.g. putString(k, null), hides the default and reads as
		// null.
		return _values.containsKey(key) ? _values.get(key) : _defaults.get(key);
	}

	public String getString(String key) {
		Object o = get(key);
		return o == null ? null : o.toString();
	}

	public Boolean getBoolean(String key) {
		return (Boolean) get(key);
	}

	public int getInt(String key) {
		Object o = get(key);
		// An absent value reads as 0; any stored Number is narrowed with intValue().
		return o == null ? 0 : ((Number) o).intValue();
	}

	public void putString(String key, String value) {
		_values.put(key, value);
	}

	public void putBoolean(String key, boolean value) {
		_values.put(key, value);
	}

	public void putInt(String key, int value) {
		_values.put(key, value);
	}
}
