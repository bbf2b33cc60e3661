package com.dorrotor.license;

import java.util.Hashtable;

/**
 * Holds what the licence parser has read, by name.
 */
public final class Container {
	/**
	 * One table for the whole JVM, shared by every caller. A later put under the same name
	 * replaces the earlier value.
	 */
	private static Hashtable values = new Hashtable();

	private Container() {
	}

	static void put(String name, Object value) {
		values.put(name, value);
	}

	public static Object getValue(String name) {
		return values.get(name);
	}
}
