// Stand-in for Oracle's XML parser (xmlparserv2): a DOM parser handing on to the JDK's javax.xml parser.
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DOMParser {

	private final DocumentBuilderFactory _factory = DocumentBuilderFactory.newInstance();
	private boolean _preserveWhitespace = true;
	private XMLDocument _document;

	public DOMParser() {
		_factory.setCoalescing(true);
	}

	/** Forget the last document */
	public void reset() {
		_document = null;
	}

	/** @param preserve false drops the text nodes holding only white space */
	public void setPreserveWhitespace(boolean preserve) {
		_preserveWhitespace = preserve;
	}

	public void parse(Reader in) throws IOException, SAXException {
		parse(new InputSource(in));
	}

	public void parse(InputStream in) throws IOException, SAXException {
		parse(new InputSource(in));
	}

	public XMLDocument getDocument() {
		return _document;
	}

	private void parse(InputSource in) throws IOException, SAXException {
		_document = null;
		Document doc;
		try {
			doc = _factory.newDocumentBuilder().parse(in);
		} catch (ParserConfigurationException e) {
			throw new SAXException(e);
		}
		if (!_preserveWhitespace) {
			dropWhitespace(doc);
		}
		// The document here is a proxy over the JDK DOM document and offers only the
		// org.w3c.dom.Document methods, unlike Oracle's XMLDocument class, which also has its own
		// methods such as print.
		_document = (XMLDocument) Proxy.newProxyInstance(XMLDocument.class.getClassLoader(), new Class<?>[] { XMLDocument.class },
				(proxy, method, args) -> {
					try {
						return method.invoke(doc, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				});
	}

	private static void dropWhitespace(Node node) {
		for (Node child = node.getFirstChild(); child != null;) {
			Node next = child.getNextSibling();
			if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().isEmpty()) {
				node.removeChild(child);
			} else {
				dropWhitespace(child);
			}
			child = next;
		}
	}
}
