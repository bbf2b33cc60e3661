/*
 * Stand-in for the XML element of the licence parser's XML library, which can't be had here.
 * Written from its caller (JintegraLicParser); it wraps a JDK DOM element.
 */
package net.n3.nanoxml;

import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class e {
	private final Element element;

	e(Element element) {
		this.element = element;
	}

	/** The tag name. */
	public String c() {
		return element.getTagName();
	}

	/** The text content, trimmed; null when the element holds no text. */
	public String o() {
		StringBuffer text = new StringBuffer();
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
				text.append(n.getNodeValue());
			}
		}
		String content = text.toString().trim();
		return content.length() == 0 ? null : content;
	}

	/** The child elements, each an {@link e}. */
	public Enumeration e() {
		Vector children = new Vector();
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				children.addElement(new e((Element) n));
			}
		}
		return children.elements();
	}

	/** The attribute of that name, or the default when there is none. */
	public String e(String name, String defaultValue) {
		return element.hasAttribute(name) ? element.getAttribute(name) : defaultValue;
	}
}
