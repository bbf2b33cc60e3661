package com.lantelio.jintegra;

import java.net.InetAddress;

/**
 * Asked whether a client's connection is wanted, and told when it closes.
 */
interface ConnectionListener {
	/**
	 * Returning false turns the client away; authenticated tells whether domain and user were
	 * checked.
	 */
	boolean newConnection(InetAddress address, String domain, String user, boolean authenticated);

	void connectionClosed(InetAddress address);
}
