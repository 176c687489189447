// Stand-in for Oracle's XML parser (xmlparserv2): the parsed document, a JDK DOM document.
package oracle.xml.parser.v2;

import org.w3c.dom.Document;

public interface XMLDocument extends Document {
}
