package com.lantelio.spi;

/**
 * A product's licence.
 */
public interface License {
	/**
	 * The two buffers receive the result text, as the tests show: version and customer.
	 */
	boolean check(boolean partialLicense, StringBuffer resultStrBuffer1, StringBuffer resultStrBuffer2);
}
