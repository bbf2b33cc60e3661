/*
 * Opens a client TCP socket and starts a daemon thread that reads from it, as the body of a
 * PrivilegedExceptionAction. run connects, optionally from a fixed local port, and applies the
 * read timeout and the TCP no-delay setting. It then hands the socket to a new PDUManagerImpl
 * together with the feedable that receives its PDUs. It returns the socket's output stream for
 * outgoing data.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.PDUFeedable;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.PrivilegedExceptionAction;

/*
	Opens the client socket and starts a daemon thread that reads PDUs from it.
*/
class SocketConnector implements PrivilegedExceptionAction {
	private final String host;
	private final int port;
	private final int localPort;
	private final int timeout;
	private final PDUFeedable feedable;
	private final PDUManagerImpl manager;

	SocketConnector(PDUManagerImpl manager, int localPort, String host, int port, int timeout, PDUFeedable feedable) {
		this.manager = manager;
		this.localPort = localPort;
		this.host = host;
		this.port = port;
		this.timeout = timeout;
		this.feedable = feedable;
	}

	public Object run() throws IOException {
		// A localPort of -1 lets the system choose the local port. Any other value binds the local
		// host address to that port.
		Socket s = localPort == -1 ? new Socket (host, port) : new Socket (host, port, InetAddress.getLocalHost(), localPort);

		// Per Socket, a timeout of 0 makes reads block indefinitely.
		s.setSoTimeout(timeout);
		s.setTcpNoDelay(PDUManagerImpl.isTcpNoDelay());

		if (ConfigSettings.isReusable()) {
			try {
				// In a sandbox there may be some difficulty creating a ThreadGroup
				Thread t = new Thread(ExecutorThread.getMainThreadGroup(), new PDUManagerImpl(feedable, s), unscramble(""));
				// A daemon thread does not keep the JVM running after other threads end.
				t.setDaemon(true);
				t.start();
			}
			catch (SecurityException e) {
				Log.log(3, unscramble("") + e.getMessage());
				// The same reader is started in the default thread group when the main group is
				// refused.
				Thread t = new Thread(new PDUManagerImpl(feedable, s), unscramble(""));
				t.setDaemon(true);
				t.start();
			}
		} else {
			Thread t = new Thread(new PDUManagerImpl(feedable, s), unscramble(""));
			t.setDaemon(true);
			t.start();
		}

		return s.getOutputStream();
	}

	// Restores a string stored XOR-ed with a repeating five-value key
	private static String unscramble(String s) {
		char[] cs = s.toCharArray();
		for (int i = 0; i < cs.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 93;
					break;
				case 1:
					key = 18;
					break;
				case 2:
					key = 30;
					break;
				case 3:
					key = 95;
					break;
				default:
					key = 77;
					break;
			}
			cs[i] = (char) (cs[i] ^ key);
		}
		return new String(cs);
	}
}
