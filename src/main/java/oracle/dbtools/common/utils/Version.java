/*
 * Parses the first run of dot-separated digits in a string into int components and orders versions
 * by comparing those components left to right.
 */
package oracle.dbtools.common.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A dotted numeric version such as "19.3.0.0", compared component by component;
 * missing components count as 0.
 */
public class Version implements Comparable<Version> {

	private static final Pattern DOTTED = Pattern.compile("\\d+(\\.\\d+)*");

	private final String _version;
	private final int[] _parts;

	public Version(String version) {
		_version = version;
		Matcher m = DOTTED.matcher(version != null ? version : "");
		// Only the first dotted run is taken, so "Release 19.3.0" gives {19,3,0}; null or text
		// without digits gives no parts.
		String[] bits = m.find() ? m.group().split("\\.") : new String[0];
		_parts = new int[bits.length];
		for (int i = 0; i < bits.length; i++) {
			_parts[i] = Integer.parseInt(bits[i]);
		}
	}

	@Override
	public int compareTo(Version other) {
		int n = Math.max(_parts.length, other._parts.length);
		for (int i = 0; i < n; i++) {
			int a = i < _parts.length ? _parts[i] : 0;
			int b = i < other._parts.length ? other._parts[i] : 0;
			if (a != b) {
				return a < b ? -1 : 1;
			}
		}
		return 0;
	}

	@Override
	public String toString() {
		return _version;
	}
}
