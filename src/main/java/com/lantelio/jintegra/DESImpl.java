package com.lantelio.jintegra;

import com.lantelio.spi.DES;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The default DES: the JDK's DES/ECB/NoPadding. The key schedule is the 8-byte key itself, kept in
 * the first 8 slots of the schedule array.
 */
class DESImpl implements DES {
	public void setKey(byte[] key, int[] schedule) {
		// Only the first 8 bytes of key are read; a shorter key throws.
		for (int i = 0; i < 8; i++)
			schedule[i] = key[i] & 0xFF;
	}

	public void ecbEncrypt(byte[] in, byte[] out, int[] schedule) {
		// Each slot's low byte is taken back, since setKey stored the bytes unsigned.
		byte[] key = new byte[8];
		for (int i = 0; i < 8; i++)
			key[i] = (byte) schedule[i];
		try {
			Cipher c = Cipher.getInstance("DES/ECB/NoPadding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
			// Exactly one 8-byte block, from the start of in to the start of out; NoPadding takes
			// whole blocks only.
			c.doFinal(in, 0, 8, out, 0);
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		}
	}
}
