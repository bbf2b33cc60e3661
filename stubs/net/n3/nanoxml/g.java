/*
 * Stand-in for the XML parser of the licence parser's XML library, which can't be had here.
 * Written from its caller (JintegraLicParser); it hands the parsing to the JDK's DOM parser.
 */
package net.n3.nanoxml;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class g {
	private m reader;

	g() {
	}

	/** Sets the reader to parse from. */
	public void a(m reader) {
		this.reader = reader;
	}

	/** Parses the reader's input; returns the root element, an {@link e}. */
	public Object e() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		builder.setErrorHandler(new ErrorHandler() {
			public void warning(SAXParseException exception) {
			}

			public void error(SAXParseException exception) throws SAXException {
				throw exception;
			}

			public void fatalError(SAXParseException exception) throws SAXException {
				throw exception;
			}
		});
		return new e(builder.parse(reader.source).getDocumentElement());
	}
}
