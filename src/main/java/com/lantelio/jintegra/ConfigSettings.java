/*
 * Exposes the library's configuration as static typed accessors over one PropertySource that
 * Manager supplies when the class is initialised. Each property accessor passes a decoded property
 * name to a helper. readProperty returns raw strings, getIntProperty and getLongProperty return
 * numbers with a fallback default, and hasProperty answers flags. Flags depend only on whether a
 * property is present, not on its value. Numeric parse errors fall back to the default, except in
 * the two field-splitting accessors.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.Manager;
import com.lantelio.spi.PropertySource;

class ConfigSettings {

    /**
     * Looked up once and used by all accessors; every read goes to this source, because nothing
     * here caches the values.
     */
    private static PropertySource settings = (PropertySource)Manager.get(
            ConfigSettings.class, PropertySource.class);

    
	static String getLibraryPath() {
        return readProperty(decode(""));
	}
	
	static boolean isLegacyEnumeration() {
	    return hasProperty(decode(""));
	}
	
	static boolean isLegacyUuidFormat() {
	    return hasProperty(decode(""));
	}
	
	static boolean isLoggingEnabled() {
	    return hasProperty(decode(""));
	}
	
	static boolean isTcpNoDelay() {
	    return hasProperty(decode(""));
	}

	static int getRetryCount() {
        return getIntProperty(decode(""), -1);
	}

	static int getPoolSize() {
        return getIntProperty(decode(""), -1);
	}

	/**
	 * Parsed through the int helper, so a configured value outside the int range fails to parse
	 * and the default 0 comes back, even though the method returns long.
	 */
	static long getConnectionTimeout() {
        return getIntProperty(decode(""), 0);
	}

	static int getPriority() {
        return getIntProperty(decode(""), 0);
	}

	static long getTimeoutMillis() {
	    // Defaults to 300 * 1000 = 300000 ms (five minutes) when the property is missing or is not
	    // a valid int.
	    return getIntProperty(decode(""), 300 * 1000);
	}

	static String getNtlmCredentials() {
        return readProperty(decode(""));
                
	}

	static boolean isSecureMode() {
	    return hasProperty(decode(""));
	}

	static int getThreadCount() {
	    return getIntProperty(decode(""), 20);
	}

	static boolean isProxyEnabled() {
	    return hasProperty(decode(""));
	}

	
	static boolean isUseNative() {
	    return hasProperty(decode(""));
	}

	static boolean isUseThreadContext() {
	    return hasProperty(decode(""));
	}

	static boolean isStrictMode() {
	    return hasProperty(decode(""));
	}
	static boolean isRefTracking() {
	    return hasProperty(decode(""));
	}
	
	static int resolvePort(int i) {
	    // An argument of -1 asks for a random port. Math.random() is in [0,1), so the cast gives 0
	    // to 2999 and the result lies between 1025 and 4024. A configured property then overrides
	    // both the random value and the passed-in one; for example, resolvePort(8080) gives 8080
	    // only when the property is absent or unparsable.
	    int retval = i == -1 ? (1025 + (int)(Math.random() * 3000)) : i ;
        retval = getIntProperty(decode(""), retval); 
        return retval;
	}
	
	static boolean isPooling() {
	    return hasProperty(decode(""));
	}
	
	static String getVersionString() {
        return readProperty(decode(""));
	}

	static int getMaxSize() {
        return getIntProperty(decode(""), 0);
	}

	static boolean isFailFast() {
	    return hasProperty(decode(""));
	}
	static boolean isShowMemory() {
	    return hasProperty(decode(""));
	}
	static boolean isLogFileTimestamped() {
	    return hasProperty(decode(""));
	}
	static String getLogFile() {
        return readProperty(decode(""));
	}
	static int getLogLevel() {
        return getIntProperty(decode(""), 0);
	}
	static boolean isCompressed() {
	    return hasProperty(decode(""));
	}
	static boolean isThreaded() {
	    return hasProperty(decode(""));
	}
	static boolean isValidating() {
	    return hasProperty(decode(""));
	}
	static boolean isAsync() {
	    return hasProperty(decode(""));
	}
	static boolean isReusable() {
	    return hasProperty(decode(""));
	}
	
	static int getFirstIntField(String suffix) {
        // The property name is a decoded prefix plus the caller's suffix, and the value is parsed
        // from its start up to the separator. Unlike getIntProperty, a malformed value throws
        // NumberFormatException to the caller, while an absent property gives 0.
        String str = readProperty(decode("") + suffix);
		if (null != str) {
            return Integer.parseInt(str.substring(0, str.indexOf("")));
		}
		return 0;
	}

	static int getSecondIntField(String suffix) {
        String str = readProperty(decode("") + suffix);
		if (null != str) {
            // Parses the text after the separator position, skipping one character, so this reads
            // the second half of the same value that getFirstIntField splits.
            return Integer.parseInt(str.substring(str.indexOf("") + 1));
		}
		return 0;
	}
	
	static String getStringWithFallback() {
        String str = readProperty(decode(""));
		// The second property is consulted only when the first is absent; any value in the first,
		// even an empty one, wins.
		return null == str ? readProperty(decode("")) : str;
	}
	static int getLimit() {
        return getIntProperty(decode(""), 0);
	}
	
	static boolean isDiagnostics() {
	    return hasProperty(decode(""));
	}
	
	static long getFlushThreshold() {
	    // Uses the long helper, so values beyond the int range are accepted here.
	    return getLongProperty(decode(""), 0);
	}
	
	static boolean isLazyLoad() {
	    return hasProperty(decode(""));
	}
	static boolean isSyncOnStart() {
	    return hasProperty(decode(""));
	}
	static boolean isClipboardDisabled() {
	    return hasProperty(decode(""));
	}
	static boolean isPreload() {
	    return hasProperty(decode(""));
	}

	private static String readProperty(String propertyName) {
		return settings.getStringProperty(propertyName);
	}
	
	private static int getIntProperty(String propertyName, int i) {
		try {
			String str = readProperty(propertyName);
			// Catching Throwable makes any parse failure, such as "abc" or a number that overflows
			// int, return the default i.
			return str != null ? Integer.parseInt(str) : i;
		} catch (Throwable e) {
			return i;
		}
	}

    private static long getLongProperty(String propertyName, long l) {
        try {
            String str = readProperty(propertyName);
            return str != null ? Long.parseLong(str) : l;
        } catch (Throwable e) {
            return l;
        }
    }
	
	private static boolean hasProperty(String propertyName) {
	    // Presence alone turns a flag on, so a property set to "false" still makes this return
	    // true.
	    return (null != readProperty(propertyName));
	}

	static Class loadClass(String string) {
	    try {
            // ClassNotFoundException is checked; wrapping it in NoClassDefFoundError keeps the
            // message and lets callers use this method without a throws clause.
            return Class.forName(string);
	    } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
	    }
	}

	// XOR-decodes an obfuscated string literal
	private static String decode(String str) {
		char[] charArray = str.toCharArray();
		for (int i = 0, len = charArray.length; i < len; i++) {
			charArray[i] ^= 
				(i % 5 == 0 ? 'v':
				(i % 5 == 1 ? 'h':
				(i % 5 == 2 ? ':':
				(i % 5 == 3 ? ')':
				'N'))));
		}
		return new String(charArray);
	}
}
