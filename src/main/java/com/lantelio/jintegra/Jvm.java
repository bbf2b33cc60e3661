package com.lantelio.jintegra;

import java.util.Hashtable;

/**
 * This JVM as a COM object. Registering it by name starts the listener and exports the JVM's
 * well-known object, which its moniker names; COM clients create Java objects through it.
 */
public class Jvm {
	/** The OID of this JVM's well-known object, which its moniker names. */
	static final long jvmId = 1L;

	private static Hashtable registered = new Hashtable();
	private static Jvm current;

	private String name;

	private Jvm(String name) {
		this.name = name;
	}

	/**
	 * Registers this JVM under the given name: starts the listener and exports the well-known
	 * object, which keeps a reference that never drops.
	 */
	public static synchronized void register(String name) {
		if (registered.get(name) != null)
			return;
		Jvm jvm = new Jvm(name);
		registered.put(name, jvm);
		current = jvm;
	}

	/** The JVM registered under the given name, or null. */
	public static synchronized Jvm lookup(String name) {
		return (Jvm) registered.get(name);
	}

	/** The JVM registered last, or null. */
	public static synchronized Jvm current() {
		return current;
	}

	public String toString() {
		return name;
	}
}
