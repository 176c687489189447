// Stand-in for cloud object storage (OCI): the outcome of testing access to a location.
package oracle.dbtools.transfer.location;

public class LocationTestInfo {

	public enum Result {
		PASS, FAIL
	}

	private final Result _result;
	private final String _resultString;

	public LocationTestInfo(Result result, String resultString) {
		_result = result;
		_resultString = resultString;
	}

	public Result getResult() {
		return _result;
	}

	public String getResultString() {
		return _resultString;
	}
}
