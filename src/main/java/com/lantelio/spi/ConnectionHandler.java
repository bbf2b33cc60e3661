package com.lantelio.spi;

import java.io.OutputStream;
import java.net.InetAddress;

/**
 * Is told of each connection that a {@link PDUManager} accepts.
 */
public interface ConnectionHandler {
	/**
	 * Returns the receiver for this connection's PDUs; out sends replies back.
	 */
	PDUFeedable newConnection(OutputStream out, InetAddress address, int port);
}
