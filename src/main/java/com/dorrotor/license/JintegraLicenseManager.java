package com.dorrotor.license;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the licence from the classpath and hands out the License that checks it.
 */
class JintegraLicenseManager implements LicenseManager {
	// the licence entry that JintegraLicenseTool writes into a jar; its name is hidden there too
	private static final String licenseEntry = "";

	JintegraLicenseManager() {
	}

	/**
	 * Reads the licence entry of the classpath with JintegraLicParser.
	 *
	 * @exception LicenseException there is no licence, or it does not read
	 */
	public void loadLicense() {
		// Looked up through this class's loader, so the entry must be visible to the loader of the
		// licence classes.
		InputStream stream = JintegraLicenseManager.class.getClassLoader().getResourceAsStream(licenseEntry);
		if (stream == null) {
			throw new LicenseException(licenseEntry);
		}
		try {
			new JintegraLicParser().loadLicense(licenseEntry, stream);
		} finally {
			// The stream is closed even when parsing throws. A close failure is only logged, so it
			// cannot replace the parser's exception.
			try {
				stream.close();
			} catch (IOException e) {
				JintegraHelpers.logException(e);
			}
		}
	}

	/**
	 * A License whose check runs JintegraLastCheck.doCheck on the loaded licence.
	 */
	public LicenseHolder instantiateProvider() {
		LicenseHolder license = new LicenseHolder();
		// The method is given by name, so it must keep matching JintegraLastCheck.doCheck.
		license.setTargetAndMethod(new JintegraLastCheck(), "doCheck");
		return license;
	}
}
