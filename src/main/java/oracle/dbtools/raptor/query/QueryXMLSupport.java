package oracle.dbtools.raptor.query;

import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.util.Logger;

/**
 * The queries of a query XML file (META-INF/ddl/oracle/*Sql.xml), by id:
 * <pre>
 * &lt;queries&gt;
 *   &lt;query id="table_ddl" [minversion="12"]&gt;&lt;sql&gt;&lt;![CDATA[select ... :OWNER ...]]&gt;&lt;/sql&gt;&lt;/query&gt;
 * &lt;/queries&gt;
 * </pre>
 * An id may have variants for several database versions (minversion: the lowest major version, default 0).
 * Each file is read once. A missing file has no queries.
 */
public class QueryXMLSupport {

	private static final Map<MetaResource, QueryXMLSupport> s_cache = new HashMap<MetaResource, QueryXMLSupport>();

	private final Map<String, List<Query>> _queries = new HashMap<String, List<Query>>();

	private QueryXMLSupport(URL url) {
		if (url == null) {
			return;
		}
		try (InputStream in = url.openStream()) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setCoalescing(true);
			factory.setExpandEntityReferences(false);
			Document doc = factory.newDocumentBuilder().parse(in);
			NodeList nodes = doc.getElementsByTagName("query");
			for (int i = 0; i < nodes.getLength(); i++) {
				Element query = (Element) nodes.item(i);
				NodeList sql = query.getElementsByTagName("sql");
				if (sql.getLength() == 0) {
					continue;
				}
				String min = query.getAttribute("minversion");
				int minVersion = min.length() == 0 ? 0 : Integer.parseInt(min.trim());
				List<Query> variants = _queries.get(query.getAttribute("id"));
				if (variants == null) {
					variants = new ArrayList<Query>();
					_queries.put(query.getAttribute("id"), variants);
				}
				variants.add(new Query(sql.item(0).getTextContent().trim(), minVersion));
			}
		} catch (Exception e) {
			Logger.warn(QueryXMLSupport.class, e);
		}
	}

	public static QueryXMLSupport getQueryXMLSupport(MetaResource resource) {
		synchronized (s_cache) {
			QueryXMLSupport xml = s_cache.get(resource);
			if (xml == null) {
				xml = new QueryXMLSupport(resource.getURL());
				s_cache.put(resource, xml);
			}
			return xml;
		}
	}

	/**
	 * @return the variant of the query for the connection's database version (the one with the highest minversion
	 *         not above it), or null if the file has no such id
	 */
	public Query getQuery(String id, Connection conn) {
		List<Query> variants = _queries.get(id);
		if (variants == null) {
			return null;
		}
		int version = Integer.MAX_VALUE;
		try {
			version = conn.getMetaData().getDatabaseMajorVersion();
		} catch (Exception e) {
			Logger.warn(QueryXMLSupport.class, e);
		}
		Query best = null;
		for (Query q : variants) {
			if (q.getMinVersion() <= version && (best == null || q.getMinVersion() > best.getMinVersion())) {
				best = q;
			}
		}
		return best;
	}
}
