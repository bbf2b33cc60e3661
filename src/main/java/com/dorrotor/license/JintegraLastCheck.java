package com.dorrotor.license;

/**
 * The check of the loaded licence: there must be one, and a trial must not have run out.
 */
class JintegraLastCheck extends LicenseChecker implements LicenseLoader {

	/**
	 * Checks the licences that the parser stored and writes their version and customer into the buffers.
	 *
	 * @exception LicenseException no licence is loaded, or a trial has expired
	 */
	public boolean doCheck(StringBuffer productVersion, StringBuffer customer) {
		// loadedLicenses throws when nothing is stored, so the loop sees at least one licence.
		SecureVector licenses = loadedLicenses(this);
		for (int i = 0; i < licenses.countElements(this); i++) {
			JintegraProductSpecificLicenseImpl lic = (JintegraProductSpecificLicenseImpl) licenses.elementAt(this, i);
			// Only a positive licenseCount is tested against the issue time.
			if (lic.licenseCount > 0 && isExpired(lic.licenseStruct.issueTime, lic.licenseCount)) {
				throw new LicenseException(lic.productName);
			}
			// Appended for each licence with no separator, so with several licences the values run
			// together.
			productVersion.append(lic.productVersion);
			customer.append(lic.customerName);
		}
		return true;
	}

	// the licences the parser stored, under the name it hides
	static SecureVector loadedLicenses(LicenseLoader caller) {
		Object value = Container.getValue("");
		// Anything but a non-empty SecureVector counts as no licence.
		if (!(value instanceof SecureVector) || ((SecureVector) value).isEmpty(caller)) {
			throw new LicenseException("");
		}
		return (SecureVector) value;
	}

	/**
	 * Checks, in its own thread, that the date of the last check (payload) is within
	 * the validity of each loaded licence.
	 */
	static class IntChk implements Runnable {
		/**
		 * Must be set before run; it is tested against each licence's licenseDays.
		 */
		String payload;
		private final LicenseLoader owner;

		IntChk(LicenseLoader owner) {
			this.owner = owner;
		}

		public void run() {
			try {
				JintegraLastCheck check = new JintegraLastCheck();
				SecureVector licenses = loadedLicenses(owner);
				for (int i = 0; i < licenses.countElements(owner); i++) {
					JintegraProductSpecificLicenseImpl lic = (JintegraProductSpecificLicenseImpl) licenses.elementAt(owner, i);
					if (check.isExpired(payload, lic.licenseDays)) {
						throw new LicenseException(lic.productName);
					}
				}
			} catch (LicenseException refusal) {
				// Logged here because the exception only ends this thread. It is rethrown to end
				// run.
				JintegraHelpers.logFailure(refusal);
				throw refusal;
			}
		}
	}
}
