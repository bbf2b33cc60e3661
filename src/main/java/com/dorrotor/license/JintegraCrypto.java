package com.dorrotor.license;

import java.io.UnsupportedEncodingException;

import com.dorrotor.license.Acme.Crypto.a;
import com.dorrotor.license.Acme.Crypto.f;

/**
 * Decrypts the encrypted texts of the licence file with a key made from the licence serial.
 */
class JintegraCrypto {
	private final f cipher;

	JintegraCrypto(String keyMaterial) {
		cipher = new f(keyMaterial);
	}

	/**
	 * The plain text of an encrypted text.
	 *
	 * @exception IllegalArgumentException the text is not an encrypted text
	 */
	String decrypt(String encrypted) {
		// plain is sized like data because d writes exactly data.length bytes into it, starting at
		// offset 0.
		byte[] data = a.b(encrypted);
		byte[] plain = new byte[data.length];
		cipher.d(data, 0, plain, 0, data.length);
		try {
			return new String(plain, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this branch is not expected to run.
			throw new IllegalArgumentException(e.toString());
		}
	}
}
