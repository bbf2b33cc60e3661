package com.dorrotor.license;

/**
 * Loads a product's licence and hands out the License that checks it.
 */
interface LicenseManager {
	/**
	 * In JintegraLicenseManager this throws LicenseException when the licence entry is missing.
	 */
	void loadLicense();

	LicenseHolder instantiateProvider();
}
