/*
 * Connects the RPC layer to a PDUManager looked up through Manager. init starts that manager on an
 * endpoint, copies its local host names and port into static fields, builds one binding string per
 * host and registers a handler. The handler's newConnection wraps each incoming stream in an
 * RpcConnection that uses the current host and port values. The static setters can overwrite those
 * fields later, but bindings is built only in init and is not rebuilt.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.ConnectionHandler;
import com.lantelio.spi.Manager;
import com.lantelio.spi.PDUFeedable;
import com.lantelio.spi.PDUManager;

import java.io.OutputStream;
import java.net.InetAddress;

class LocalConnectionHandler implements ConnectionHandler {

	
	static boolean initialized = false;
	
	

	
	private static String[] localHosts;
	private static  String[] bindings;
	private static int localPort;
	
	public static void setLocalHosts(String[] hosts) {
		localHosts = hosts;	
	}

	public static void setLocalPort(int port) {
		localPort = port;	
	}
	
	public static String[] getLocalHosts() {
		return localHosts;
	}
	
	public static int getLocalPort() {
		return localPort;
	}
	
	public static String[] getStringBindings() {
		return bindings;
	}

	public PDUFeedable newConnection(
		final OutputStream os,
		final InetAddress remoteAddr,
		final int remotePort) {
		return new RpcConnection(os, localHosts, localPort, remoteAddr, remotePort);
	}

	static synchronized void init(int endPoint) {
		if (initialized == true)
			return;
		// The flag is set before the lookup, so any later call returns at once, even if this call
		// throws below.
		initialized = true;
		PDUManager impl = (PDUManager)Manager.get(LocalConnectionHandler.class, PDUManager.class);
		if (impl == null)
			throw new RuntimeException(Messages.NO_SPI_DES);
  		impl.init(endPoint);

		localHosts = impl.getLocalHostNames();
		localPort = impl.getLocalPort();
		impl.registerConnectionHandler(new LocalConnectionHandler());
		// Sized from the manager's host list, so hosts and bindings line up one to one.
		bindings = new String[localHosts.length];
	
		for(int i = 0; i < localHosts.length; i++)
			bindings[i] = localHosts[i] + "" + localPort + "";
	
		Cleaner.releaseAll();
	}
	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so callers
	 * need no throws clause.
	 */
	static Class loadClass(String name) {
		Class cls;
		try { cls = Class.forName(name); }
		catch(ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
		return cls;
	}
	private static String decodeString(String s) {
		char[] secretChars = s.toCharArray();
		int length = secretChars.length;
		for(int i = 0; i < length; i++) {
			switch(i % 5) {
			case 0: {
				secretChars[i] = (char)(secretChars[i] ^ 0x16);
				break;
			}
			case 1: {
				secretChars[i] = (char)(secretChars[i] ^ 0x23);
				break;
			}
			case 2: {
				secretChars[i] = (char)(secretChars[i] ^ 0x28);
				break;
			}
			case 3: {
				secretChars[i] = (char)(secretChars[i] ^ 0x42);
				break;
			}
			default: {
				secretChars[i] = (char)(secretChars[i] ^ 0x76);
			}
			}
		}
		return new String(secretChars);
	}
}
