package com.lantelio.spi;

/**
 * DES in ECB mode, as NTLM responses need it.
 */
public interface DES {
	/**
	 * Expands key into schedule, which ecbEncrypt then takes as input.
	 */
	void setKey(byte[] key, int[] schedule);

	void ecbEncrypt(byte[] in, byte[] out, int[] schedule);
}
