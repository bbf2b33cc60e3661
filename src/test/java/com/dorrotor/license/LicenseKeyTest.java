package com.dorrotor.license;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/**
 * Reading licence keys; no key is generated here.
 */
class LicenseKeyTest {

	@Test
	void malformedKeysAreRefused() {
		// a length that leaves a partial character group, and a character outside the alphabet
		assertThrows(IllegalArgumentException.class, () -> new LicenseKey("ABCDEFGHJ", "secret"));
		assertThrows(IllegalArgumentException.class, () -> new LicenseKey("ABCDEFGHJKLMNPQRSTUV!", "secret"));
	}

	@Test
	void aWellFormedMadeUpKeyIsNotValid() throws Exception {
		// 21 characters of all-zero bits: valid only if the digest or the cipher did nothing
		LicenseKey key = new LicenseKey("AAAAAAAAAAAAAAAAAAAAA", "secret");
		assertFalse(key.isValid());
		// An invalid key names no product.
		assertNull(key.getProduct());
	}
}
