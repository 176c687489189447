package oracle.dbtools.raptor.query;

import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.util.HashMap;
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
 *   &lt;query id="table_ddl"&gt;&lt;sql&gt;&lt;![CDATA[select ... :OWNER ...]]&gt;&lt;/sql&gt;&lt;/query&gt;
 * &lt;/queries&gt;
 * </pre>
 * Each file is read once. A missing file has no queries.
 */
public class QueryXMLSupport {

	private static final Map<MetaResource, QueryXMLSupport> s_cache = new HashMap<MetaResource, QueryXMLSupport>();

	private final Map<String, Query> _queries = new HashMap<String, Query>();

	private QueryXMLSupport(URL url) {
		if (url == null) {
			return;
		}
		try (InputStream in = url.openStream()) {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			NodeList nodes = doc.getElementsByTagName("query");
			for (int i = 0; i < nodes.getLength(); i++) {
				Element query = (Element) nodes.item(i);
				NodeList sql = query.getElementsByTagName("sql");
				if (sql.getLength() == 0) {
					continue;
				}
				_queries.put(query.getAttribute("id"), new Query(sql.item(0).getTextContent().trim()));
			}
		} catch (Exception e) {
			Logger.warn(QueryXMLSupport.class, e);
		}
	}

	public static QueryXMLSupport getQueryXMLSupport(MetaResource resource) {
		QueryXMLSupport xml = s_cache.get(resource);
		if (xml == null) {
			xml = new QueryXMLSupport(resource.getURL());
			s_cache.put(resource, xml);
		}
		return xml;
	}

	/**
	 * @param conn not used: a file has one query an id, for every database version
	 * @return the query, or null if the file has no such id
	 */
	public Query getQuery(String id, Connection conn) {
		return _queries.get(id);
	}
}
