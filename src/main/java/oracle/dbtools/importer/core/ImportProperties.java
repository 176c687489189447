package oracle.dbtools.importer.core;

import java.util.HashMap;

/**import basic properties, keys are constants in classes extends ImportBase if used by a processor stream, very tied to importer*/
public class ImportProperties {
	protected HashMap<ImportKeys,Object> _iProps = new HashMap<ImportKeys,Object>();
	public static final String IMPORT_PROPERTIES = "IMPORT_PROPERTIES";
	
	public void put(ImportKeys key,Object value) {
		this._iProps.put(key, value);
	}
	public Object get(ImportKeys key) {
		return this._iProps.get(key);
	}
	
	public Boolean getValueBoolean(ImportKeys key){
	    return this._iProps.get(key)==null?false:(boolean)this._iProps.get(key);
	 }

	public Integer getValueInteger(ImportKeys name) {
		return this._iProps.get(name)==null?-1:(int)this._iProps.get(name);
	}
}
