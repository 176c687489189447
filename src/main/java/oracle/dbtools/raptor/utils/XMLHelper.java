package oracle.dbtools.raptor.utils;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * DOM helpers.
 */
public final class XMLHelper {

	private XMLHelper() {
	}

	/**
	 * @return the text (text and CDATA children joined) of the first child element of parent named childName;
	 *         null if there is none
	 */
	public static String getNodeValue(Node parent, String childName) {
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE && childName.equals(child.getNodeName())) {
				return getText(child);
			}
		}
		return null;
	}

	private static String getText(Node node) {
		StringBuilder sb = new StringBuilder();
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
				sb.append(child.getNodeValue());
			}
		}
		return sb.toString();
	}
}
