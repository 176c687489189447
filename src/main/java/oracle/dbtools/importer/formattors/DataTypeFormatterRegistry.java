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

	private final Map<String, Class<? extends ITypeFormattor>> _registry = new HashMap<String, Class<? extends ITypeFormattor>>();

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

	/** The flags are not used. */
	public void registerFormattor(String type, Class<? extends ITypeFormattor> cls, boolean flag1, boolean flag2, boolean flag3) {
		_registry.put(type, cls);
	}

	public void unregisterFormattor(String type) {
		_registry.remove(type);
	}

	/** @return a new formattor for the type, or null if the type is not supported */
	public ITypeFormattor getFormattor(String type) {
		Class<? extends ITypeFormattor> cls = _registry.get(type);
		if (cls == null) {
			return null;
		}
		try {
			return cls.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException ex) {
			Logger.severe(DataTypeFormatterRegistry.class, "Unable to instantiate the formattor", ex);
			return null;
		}
	}
}
