package oracle.dbtools.importer.formattors;

import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.data.formattors.CharFormattor;
import oracle.dbtools.data.formattors.ITypeFormattor;
import oracle.dbtools.util.Logger;

/**
 * Registry of the formattors of the data types an import supports, by upper case type name.
 * The types of importer.core.DataType are registered; others (e.g. CLOB) may be added.
 */
public class DataTypeFormatterRegistry {

	private static final DataTypeFormatterRegistry INSTANCE = new DataTypeFormatterRegistry();

	private static class Entry {
		final Class<? extends ITypeFormattor> _class;
		final boolean[] _flags;

		Entry(Class<? extends ITypeFormattor> cls, boolean[] flags) {
			_class = cls;
			_flags = flags;
		}
	}

	private final Map<String, Entry> _registry = new HashMap<String, Entry>();

	private DataTypeFormatterRegistry() {
		for (String type : new String[] { "NUMBER", "INTEGER", "FLOAT" }) {
			registerFormattor(type, NumberFormattorImport.class, false, false, false);
		}
		for (String type : new String[] { "VARCHAR2", "NVARCHAR2", "CHAR", "NCHAR", "DATE", "TIMESTAMP",
				"TIMESTAMP WITH TIME ZONE", "TIMESTAMP WITH LOCAL TIME ZONE" }) {
			registerFormattor(type, CharFormattor.class, false, false, false);
		}
	}

	public static DataTypeFormatterRegistry getInstance() {
		return INSTANCE;
	}

	public synchronized void registerFormattor(String type, Class<? extends ITypeFormattor> cls, boolean flag1, boolean flag2, boolean flag3) {
		_registry.put(type, new Entry(cls, new boolean[] { flag1, flag2, flag3 }));
	}

	public synchronized void unregisterFormattor(String type) {
		_registry.remove(type);
	}

	/** @return a new formattor for the type, or null if the type is not supported */
	public synchronized ITypeFormattor getFormattor(String type) {
		Entry e = _registry.get(type);
		if (e == null) {
			return null;
		}
		try {
			return e._class.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException ex) {
			Logger.severe(DataTypeFormatterRegistry.class, "Unable to instantiate the formattor", ex);
			return null;
		}
	}
}
