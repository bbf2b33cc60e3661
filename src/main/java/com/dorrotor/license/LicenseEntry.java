package com.dorrotor.license;

/**
 * An entry of the licence file: the provider and name it is for, and its data.
 */
class LicenseEntry {
	/**
	 * All three fields are null until they are set.
	 */
	String provider;
	String name;
	String entry;
}
