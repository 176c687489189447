/*
 * Maps generator type numbers to generator classes and hands out a new instance on each lookup.
 * The static block registers the DBMS_CLOUD generator when the class loads, and the other methods
 * are synchronized on the class, except isTypeRegistered.
 */
package oracle.dbtools.importer.writers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.util.Logger;

public class ImportGenRegistry 
{	
	private static Map<Integer, Class<? extends IImportGenerator>> s_registry = new HashMap<Integer, Class<? extends IImportGenerator>>();
	
	static 
	{
		// A throwaway instance is created only to read its type and class.
		registerImportGen(new ImportGenDbmsCloud());
	}
		
	public static synchronized void registerImportGen(IImportGenerator generator) 
	{
		// Registering a second generator with the same type replaces the earlier class.
		s_registry.put(generator.getType(), generator.getClass());
	}
	
    public static synchronized void unregisterImportGen(IImportGenerator generator) 
    {
    	s_registry.remove(generator.getType());
    }

    /**
     * Only InstantiationException and IllegalAccessException lead to a logged null result.
     */
    public static synchronized IImportGenerator getGenerator(Integer type) 
    {
    	try {
			return s_registry.get(type).newInstance();
		} catch (InstantiationException e) {
			Logger.severe(ImportGenRegistry.class, "Unable to instantiate the Generator");
		} catch (IllegalAccessException e) {
			Logger.severe(ImportGenRegistry.class, "Unable to instantiate the Generator");		}
		return null;
    }
    
    public static synchronized List<Integer> getTypes() 
    {   	
    	// Returns a copy of the keys, so callers may change the list without touching the
    	// registry.
    	List<Integer> types = new ArrayList<Integer>();
    	types.addAll(s_registry.keySet());
    	return types;
    }
    
    public static boolean isTypeRegistered(Integer type) 
    {   	
    		if(s_registry.get(type) != null){
    			return true;
    		} else {
    			return false;
    		}
    }
}
