package com.lantelio.spi;

/**
 * Who made the call that a thread is serving.
 */
public interface CallerCredentials {
	String getCallerDomain();

	String getCallerUser();

	/**
	 * Tells whether the caller's domain and user were authenticated.
	 */
	boolean isCallerAuthenticated();
}
