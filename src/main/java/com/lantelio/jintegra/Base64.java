package com.lantelio.jintegra;

/**
 * Base64 text of bytes.
 */
final class Base64 {
	static String encode(byte[] data) {
		// Uses the standard alphabet with padding and no line breaks.
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
