package com.lantelio.spi;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Listens for connections and opens them.
 */
public interface PDUManager {
	void init(int endPoint);

	String[] getLocalHostNames();

	int getLocalPort();

	void registerConnectionHandler(ConnectionHandler connectionHandler);

	/**
	 * client receives the PDUs of the new connection; the returned stream sends to it.
	 */
	OutputStream openConnection(String host, int hostPort, int localPort, int timeout, PDUFeedable client) throws IOException;
}
