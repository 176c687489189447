package oracle.dbtools.insight;

/**
 * A named item (e.g. a column) suggested or reported to the user.
 */
public class BasicSuggestedItem {

	private final String _name;

	public BasicSuggestedItem(String name) {
		_name = name;
	}

	public String getName() {
		return _name;
	}
}
