package com.lantelio.java2com;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** A 128-bit message digest (MD5), handing on to the JDK's MessageDigest. */
class DigestEngine {
	private MessageDigest md;

	/**
	 * Must run before update and digest, because md is null until then. Every Java platform
	 * supplies MD5.
	 */
	void init() {
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e.toString());
		}
	}

	void update(byte[] buf, int len) {
		md.update(buf, 0, len);
	}

	byte[] digest() {
		return md.digest();
	}
}
