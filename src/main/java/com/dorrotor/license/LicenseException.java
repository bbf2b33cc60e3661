package com.dorrotor.license;

/**
 * Thrown where a licence check refuses.
 */
public class LicenseException extends RuntimeException {

	// always false: the checks that test it stay in force
	static final boolean controlFlag = false;

	/**
	 * Unchecked, so a refusal passes through callers without throws clauses.
	 */
	public LicenseException(String message) {
		super(message);
	}
}
