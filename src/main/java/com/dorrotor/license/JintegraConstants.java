package com.dorrotor.license;

/**
 * The parts of the licence key, handed only to a LicenseLoader.
 */
class JintegraConstants {
	// the key parts; their text is hidden like the code's other strings
	private static final String keyPart = "";

	JintegraConstants() {
	}

	/**
	 * Refuses every caller but a JintegraLicParser and throws LicenseException with the requested
	 * name.
	 */
	String getConstant(String name, LicenseLoader caller) {
		if (!(caller instanceof JintegraLicParser)) {
			throw new LicenseException(name);
		}
		return keyPart;
	}
}
