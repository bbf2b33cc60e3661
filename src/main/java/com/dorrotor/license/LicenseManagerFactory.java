package com.dorrotor.license;

/**
 * Maps an implementation name to a LicenseManager: the accepted name yields a new
 * JintegraLicenseManager, any other name yields null, and an exception during the check, such as
 * from a null name, is rethrown as LicenseException.
 */
public class LicenseManagerFactory 
{

	/**
	 * The private constructor keeps the class usable only through its static factory method.
	 */
	private LicenseManagerFactory() {}

	public static LicenseManager create(String impl_name) 
	{
		try {
			if (LicenseException.controlFlag || impl_name.equals(decodeString(""))) {
					return new JintegraLicenseManager();
			}
			return null;
		} catch (Exception e) {
			throw new LicenseException(e.getMessage());
		}
	}

	// XOR-decodes an obfuscated string literal
	private static String decodeString(String aString) {
char[] buffer = aString.toCharArray();
for(int i = 0, n = buffer.length; i < n; i++)
buffer[i] ^=(char)(i%5 == 0? 3:i%5 == 1? 100:i%5 == 2? 23:i%5 == 3? 47:16);
return new String(buffer);
}

}
