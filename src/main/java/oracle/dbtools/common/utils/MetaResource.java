package oracle.dbtools.common.utils;

import java.net.URL;
import java.util.Objects;

/**
 * A resource found through a class loader, e.g. META-INF/ddl/oracle/ObjectSql.xml.
 * Equal when the loader and the path are the same, so readers can cache per resource.
 */
public class MetaResource {

	private final ClassLoader _loader;
	private final String _path;

	public MetaResource(ClassLoader loader, String path) {
		_loader = loader != null ? loader : MetaResource.class.getClassLoader();
		_path = path;
	}

	/** @return the resource's URL, or null if the loader does not find it */
	public URL getURL() {
		return _loader.getResource(_path);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof MetaResource && ((MetaResource) o)._loader == _loader && ((MetaResource) o)._path.equals(_path);
	}

	@Override
	public int hashCode() {
		return Objects.hash(_loader, _path);
	}

	@Override
	public String toString() {
		return _path;
	}
}
