package com.dorrotor.license;

/**
 * The records of one product's licence data.
 */
class JintegraLicenseStruct {
	/**
	 * The text fields start empty and nodeCount starts at 0, so an unfilled record holds no null
	 * text.
	 */
	String licenseType = "";
	String issueTime = "";
	String validity = "";
	int nodeCount;
}
