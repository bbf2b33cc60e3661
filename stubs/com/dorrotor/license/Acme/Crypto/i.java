/*
 * Stand-in for the SHA-1 digest of a crypto library that can't be had here.
 * Written from its caller (LicenseKey); the JDK's SHA-1 does the work. The digest is kept once
 * computed, so d() can be called again for each of its bytes.
 */
package com.dorrotor.license.Acme.Crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class i {
	private final MessageDigest sha;
	private byte[] digest;

	public i() {
		try {
			sha = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e.toString());
		}
	}

	/** Adds len bytes of data from off. */
	public void d(byte[] data, int off, int len) {
		sha.update(data, off, len);
		digest = null;
	}

	/** The digest of all bytes added. */
	public byte[] d() {
		if (digest == null) {
			digest = sha.digest();
		}
		return (byte[]) digest.clone();
	}
}
