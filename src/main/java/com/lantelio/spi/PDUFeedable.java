package com.lantelio.spi;

import java.io.IOException;
import java.io.InputStream;

/**
 * Receives the PDUs read from one connection.
 */
public interface PDUFeedable {
	/**
	 * in carries one PDU read from the connection.
	 */
	void newPDU(InputStream in) throws IOException;

	void connectionClosed();
}
