package com.lantelio.jintegra;

import com.lantelio.spi.CallerCredentials;

/**
 * The domain and user a connection's caller gave, and whether they were authenticated.
 */
class CallerCredentialsImpl implements CallerCredentials {
	private String domain;
	private String user;
	private boolean authenticated;

	/**
	 * Values are kept as given, null included; nothing here checks them.
	 */
	CallerCredentialsImpl(String domain, String user, boolean authenticated) {
		this.domain = domain;
		this.user = user;
		this.authenticated = authenticated;
	}

	public String getCallerDomain() {
		return domain;
	}

	public String getCallerUser() {
		return user;
	}

	public boolean isCallerAuthenticated() {
		return authenticated;
	}
}
