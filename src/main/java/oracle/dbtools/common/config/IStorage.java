package oracle.dbtools.common.config;

/**
 * A store of preferences: typed lookups by key and the matching puts.
 */
public interface IStorage {

	/** @return the value for key, or null if neither set nor defaulted */
	public String getString(String key);

	/** @return the value for key, or null if neither set nor defaulted */
	public Boolean getBoolean(String key);

	/** @return the value for key, or 0 if neither set nor defaulted */
	public int getInt(String key);

	public void putString(String key, String value);

	public void putBoolean(String key, boolean value);

	public void putInt(String key, int value);
}
