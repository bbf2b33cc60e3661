/*
 * Stand-in for the XML parser factory of the licence parser's XML library, which can't be had here.
 * Written from its caller (JintegraLicParser); it hands the parsing to the JDK's DOM parser.
 */
package net.n3.nanoxml;

public class q {

	/** A new parser. */
	public static g a() {
		return new g();
	}
}
