package com.dorrotor.license;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The check that the License runs, and the check of the last-check date.
 */
class JintegraLastCheckTest {

	@Test
	void expiryCountsAnOldOrUnreadableDateAsExpired() {
		JintegraLastCheck check = new JintegraLastCheck();
		assertFalse(check.isExpired(Long.toString(System.currentTimeMillis()), 1));
		// A date two days old, checked against a limit of one day, counts as expired.
		assertTrue(check.isExpired(Long.toString(System.currentTimeMillis() - 2L * 24 * 60 * 60 * 1000), 1));
		// Text that is not a millisecond count is expired whatever the limit.
		assertTrue(check.isExpired("not a date", 30));
	}

	@Test
	void lastCheckWithoutALicenceRefuses() {
		JintegraLastCheck.IntChk last = new JintegraLastCheck.IntChk(new JintegraLastCheck());
		last.payload = Long.toString(System.currentTimeMillis());
		// A fresh timestamp is not enough; with no licence loaded, run throws.
		assertThrows(LicenseException.class, last::run);
	}
}
