/*
 * Keeps one registry for the whole process that maps each reader's type to its class and each
 * reader's format to its type, with both keyed in lower case. Readers are registered from a sample
 * instance. getReader and getReaderUsingFormat build a fresh instance on every call through the
 * class's no-argument constructor. Every method that touches the maps is synchronized on the
 * class, except isTypeRegistered.
 */
package oracle.dbtools.importer.readers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.util.Logger;

/**
 * Registry of data readers for the import wizard.
 * By default the .csv, .txt and .tsv file types are supported. Additional
 * readers can easily be added for new file types.
 *
 */
public class DataReaderRegistry
{
	/**
	 * Keys are lower-cased types, and a later registration with the same type replaces the earlier
	 * class.
	 */
	private static Map<String, Class<? extends IDataReadable>> s_registry =
			new HashMap<String, Class<? extends IDataReadable>>();

	/**
	 * Values keep the type's original case, so lookups lower-case them again before reading
	 * s_registry.
	 */
	private static Map<String, String> s_mapFormatToType =
		new HashMap<String, String>();
	
	// statically register delimited, csv, tsv/text and txt
	static
	{
		// Order matters: TxtReader and TxtFileReader share one format, so the later TxtFileReader
		// entry wins and that format resolves to type "txt", not "tsv".
		DataReaderRegistry.registerReader(new DelimitedReader());
		DataReaderRegistry.registerReader(new CSVReader());
		DataReaderRegistry.registerReader(new TxtReader());
		DataReaderRegistry.registerReader(new TxtFileReader());
	}

	public static synchronized void registerReader(IDataReadable reader)
	{
		s_registry.put(reader.getType().toLowerCase(), reader.getClass());

		s_mapFormatToType.put(reader.getFormat().toLowerCase(), reader.getType());
	}

	public static synchronized void unregisterReader(IDataReadable reader)
	{
		s_registry.remove(reader.getType().toLowerCase());

		s_mapFormatToType.remove(reader.getFormat().toLowerCase());
	}

	public static synchronized IDataReadable getReader(String type)
	{
		try
		{
            Class<? extends IDataReadable> reader = s_registry.get(type.toLowerCase());
            // An unknown type gives null, and a class that cannot be instantiated is logged and
            // also gives null.
            return reader == null ? null : reader.newInstance();
		}
		catch (InstantiationException e)
		{
            Logger.severe(DataReaderRegistry.class, "Unable to instantiate the Data Reader", e);
		}
		catch (IllegalAccessException e)
		{
            Logger.severe(DataReaderRegistry.class, "Unable to instantiate the Data Reader", e);
		}

		return null;
	}

	public static synchronized IDataReadable getReaderUsingFormat(String format)
	{
		String type = "";
		
		try
		{
            type = s_mapFormatToType.get(format.toLowerCase());
			
			// An unmapped format is tried as a type name, so passing "tsv" still finds TxtReader.
			if(type == null){
				type = format;
			}
			
			Class<? extends IDataReadable> reader = s_registry.get(type.toLowerCase());
			return reader == null ? null : reader.newInstance();
		}
		catch (InstantiationException e)
		{
            Logger.severe(DataReaderRegistry.class, "Unable to instantiate the Data Reader", e); //$NON-NLS-1$
		}
		catch (IllegalAccessException e)
		{
            Logger.severe(DataReaderRegistry.class, "Unable to instantiate the Data Reader", e); //$NON-NLS-1$
		}

		return null;
	}

	
	public static synchronized List<String> getTypes()
	{
		List<String> types = new ArrayList<String>();

		// Returns a copy of the lower-cased type keys, in no defined order.
		types.addAll(s_registry.keySet());

		return types;
	}

	public static boolean isTypeRegistered(String type)
	{
		if (s_registry.get(type.toLowerCase()) != null)
		{
			return true;
		}
		return false;
	}
}
