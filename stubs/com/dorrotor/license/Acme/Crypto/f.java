/*
 * Stand-in for the block cipher of a crypto library that can't be had here.
 * Written from its caller (LicenseKey), which encrypts 13 bytes at a time: the JDK's AES in
 * CFB8 mode, which keeps the length, keyed and seeded from the SHA-256 of the secret.
 * c encrypts, d decrypts what c encrypted.
 */
package com.dorrotor.license.Acme.Crypto;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class f {
	private final SecretKeySpec key;
	private final IvParameterSpec iv;

	public f(String secret) {
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(secret.getBytes("UTF-8"));
			key = new SecretKeySpec(hash, 0, 16, "AES");
			iv = new IvParameterSpec(hash, 16, 16);
		} catch (Exception e) {
			throw new IllegalStateException(e.toString());
		}
	}

	/** Encrypts len bytes of in from inOff into out at outOff. */
	public void c(byte[] in, int inOff, byte[] out, int outOff, int len) {
		run(Cipher.ENCRYPT_MODE, in, inOff, out, outOff, len);
	}

	/** Decrypts len bytes of in from inOff into out at outOff. */
	public void d(byte[] in, int inOff, byte[] out, int outOff, int len) {
		run(Cipher.DECRYPT_MODE, in, inOff, out, outOff, len);
	}

	private void run(int mode, byte[] in, int inOff, byte[] out, int outOff, int len) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CFB8/NoPadding");
			cipher.init(mode, key, iv);
			cipher.doFinal(in, inOff, len, out, outOff);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e.toString());
		}
	}
}
