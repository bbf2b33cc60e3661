package com.dorrotor.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import com.lantelio.spi.License;

/**
 * The licence lookup and the License it hands out; no licence is on the classpath.
 */
class LicenseFactoryTest {

	@Test
	void lookupMatchesNoProductUnderTheHiddenNamesAndLoadsNothing() {
		// No licence is found for any class.
		assertNull(LicenseFactory.getLicense(String.class));
		// Only the empty name gives the licence manager; any other name gives null.
		assertInstanceOf(JintegraLicenseManager.class, LicenseManagerFactory.create(""));
		assertNull(LicenseManagerFactory.create("x"));
		assertNull(Container.getValue(""));
	}

	@Test
	void managerWithoutALicenceRefuses() {
		assertThrows(LicenseException.class, () -> new JintegraLicenseManager().loadLicense());
		// A refused load leaves nothing stored.
		assertNull(Container.getValue(""));
	}

	@Test
	void checkRefusesAPartialLicenceAndAnyCheckWithoutALicence() {
		License license = new JintegraLicenseManager().instantiateProvider();
		StringBuffer version = new StringBuffer();
		StringBuffer customer = new StringBuffer();
		assertThrows(LicenseException.class, () -> license.check(false, version, customer));
		assertThrows(LicenseException.class, () -> license.check(true, version, customer));
		// Neither buffer is written when the check refuses.
		assertEquals("", version.toString() + customer);
	}
}
