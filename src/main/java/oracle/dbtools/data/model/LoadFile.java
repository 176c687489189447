package oracle.dbtools.data.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A data file to load (a local path or an object storage URL) and its fields.
 */
public class LoadFile {

	private final String _name;
	private ArrayList<LoadField> _fields = new ArrayList<LoadField>();

	public LoadFile(String name) {
		_name = name;
	}

	/** @return the path or URL as given */
	public String getName() {
		return _name;
	}

	/** @return the last segment of the path or URL */
	public String getShortName() {
		int i = Math.max(_name.lastIndexOf('/'), _name.lastIndexOf('\\'));
		return _name.substring(i + 1);
	}

	public List<LoadField> getFields() {
		return _fields;
	}

	public void setFields(LoadField[] fields) {
		_fields.clear();
		for (LoadField f : fields) {
			if (f != null) {
				_fields.add(f);
			}
		}
	}

	public int getFieldCount() {
		return _fields.size();
	}

	public void addField(LoadField field) {
		_fields.add(field);
	}

	/** Starts a new list of fields; a list got before keeps the fields it had. */
	public void removeFields() {
		_fields = new ArrayList<LoadField>();
	}
}
