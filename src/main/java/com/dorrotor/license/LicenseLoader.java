package com.dorrotor.license;

/**
 * Marks the classes that may read the licence store (see SecureVector).
 */
interface LicenseLoader {
}
