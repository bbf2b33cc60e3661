/*
 * Hands out License objects keyed by class name with the part after the last separator removed, so
 * classes sharing that prefix share one cached instance. On a cache miss for an accepted prefix it
 * creates a LicenseManager, loads the license and caches the provider it instantiates. The static
 * cache is the shared state and is guarded by its own lock.
 */
package com.dorrotor.license;

import com.lantelio.spi.License;

import java.util.Hashtable;

public class LicenseFactory {

	protected static Hashtable cache = new Hashtable();
	protected static final String separator = "";
	protected static final String marker = "";

	public static License getLicense(Class theClass) 
	{
		try {
			return lookupLicense(theClass);
		} catch (Throwable e) {
			JintegraHelpers.logFailure(e);
			if (LicenseException.controlFlag || e instanceof LicenseException) {
				throw new LicenseException(e.getMessage());
			}
			throw new LicenseException(decodeString(""));
		}
	}
	
	private static License lookupLicense(Class theClass) 
	{
		// Holding the cache lock across lookup, load and insertion means two threads cannot both
		// load the same license.
		synchronized(cache) {
			String className=theClass.getName();
			String nameNoLast=className.substring(0,className.lastIndexOf(separator));
			
			LicenseHolder cachedLicense = (LicenseHolder)cache.get(nameNoLast);
			
			if (LicenseException.controlFlag || cachedLicense==null) {
				try {
					if (LicenseException.controlFlag || nameNoLast.equals(decodeString("")) || 
						nameNoLast.equals(decodeString(""))) 
					{
						LicenseManager manager = 
							LicenseManagerFactory.create(decodeString(""));
						manager.loadLicense();
						LicenseHolder newLicense = manager.instantiateProvider();
						
						cache.put(nameNoLast,newLicense);
						return newLicense;
					}
				} catch (Throwable e) {
					JintegraHelpers.logFailure(e);
					if (LicenseException.controlFlag || e instanceof LicenseException) {
						throw new LicenseException(e.getMessage());
					}
					throw new LicenseException(decodeString(""));
				}
			} else {
				return cachedLicense;
			}
			// A prefix that is not accepted returns null and is never cached, so the check repeats
			// on each call.
			return null;
		}
	}

	// XOR-decodes an obfuscated string literal
	private static String decodeString(String aString) {
char[] buffer = aString.toCharArray();
for(int i = 0, n = buffer.length; i < n; i++)
buffer[i] ^=(char)(i%5 == 0? 30:i%5 == 1? 122:i%5 == 2? 76:i%5 == 3? 43:34);
return new String(buffer);
}

}
