package com.lantelio.jintegra;

import java.util.Hashtable;

/**
 * Exposes Java objects to COM through the native library (Windows only).
 */
class NativeObjectProxy
{
	/** The licence check on the gate path, as the registry makes it for the objects it exports. */
	static synchronized void verifyClass(Class cls)
	{
		ObjectProxyRegistry.verifyClass(cls);
	}

	/** The proxies of the Java objects handed to native COM, by object. */
	private static JHashtable proxies = new JHashtable();
	/** The same proxies, by the thunk (the native interface pointer) that stands for each. */
	private static Hashtable proxiesByThunk = new Hashtable();

	/** The proxy of an object handed to native COM, or null if it has not been. */
	static ObjectProxy proxyFor(Object target)
	{
		return (ObjectProxy) proxies.get(target);
	}

	/** The proxy that a thunk stands for, or null. */
	static ObjectProxy proxyForThunk(long pcom)
	{
		// Long keys compare by value, so a fresh Long finds the stored entry.
		return (ObjectProxy) proxiesByThunk.get(new Long(pcom));
	}

	/**
	 * Hands an object to native COM: makes its proxy if it has none, and returns a native
	 * interface pointer for the IID that calls into that proxy (0 if none could be made).
	 */
	static long thunkFor(Object target, String iid)
	{
		ObjectProxy proxy;
		// Finding and creating the proxy under one lock gives each object exactly one proxy, even
		// when threads race.
		synchronized (proxies) {
			proxy = proxyFor(target);
			if (proxy == null)
				proxies.put(target, proxy = new ObjectProxy(target, null));
		}
		// This runs outside the lock. Each call makes a new thunk, so one proxy may be reached by
		// several pointers.
		long pcom = newThunk(proxy, iid);
		if (pcom != 0)
			proxiesByThunk.put(new Long(pcom), proxy);
		return pcom;
	}

	/** Makes a native interface pointer for the IID whose calls go to the proxy; 0 if it can't. */
	private static native long newThunk(ObjectProxy proxy, String iid);
}
