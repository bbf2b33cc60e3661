/*
 * Stand-in for the byte and text encodings of a crypto library that can't be had here.
 * Written from its callers (JintegraLicParser, SecureObjectStore): c writes bytes as Base64 text
 * and b reads them back; a reads bytes as UTF-8 text. The JDK does the work.
 */
package com.dorrotor.license.Acme.Crypto;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class a {

	/** Bytes as text; b reads them back. */
	public static String c(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	/** The bytes that c wrote as text; IllegalArgumentException for other text. */
	public static byte[] b(String text) {
		return Base64.getDecoder().decode(text);
	}

	/** Bytes read as UTF-8 text. */
	public static String a(byte[] data) {
		return new String(data, StandardCharsets.UTF_8);
	}
}
