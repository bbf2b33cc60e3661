/*
 * Stand-in for the XML reader of the licence parser's XML library, which can't be had here.
 * Written from its caller (JintegraLicParser): it holds the source name and the stream to read.
 */
package net.n3.nanoxml;

import java.io.InputStream;

import org.xml.sax.InputSource;

public class m {
	final InputSource source;

	private m(InputSource source) {
		this.source = source;
	}

	/** A reader of the stream; the name is the source's system id. */
	public static m a(String systemId, InputStream stream) {
		InputSource source = new InputSource(stream);
		source.setSystemId(systemId);
		return new m(source);
	}
}
