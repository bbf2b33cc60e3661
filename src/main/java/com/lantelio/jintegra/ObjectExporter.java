/*
 * Bridges remote objects to a local target. export wraps an incoming object reference in a
 * Dispatch proxy, hands it to the target's export method and files it under a fresh numeric id.
 * unexport removes that id, calls the target's release method and releases the proxy. nextRefs
 * lets callers walk the registered proxies in pages, keeping one open enumeration per caller key
 * until clearEnumeration drops it.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 *  Hands Dispatch proxies for remote objects to a local object through its
 *  export and release methods, and tracks them by id.
 */
final class ObjectExporter
{
	Object target;
	Method exportMethod;
	Method releaseMethod;
	Hashtable dispatches = new Hashtable();
	Hashtable enumerations = new Hashtable();
	Constructor proxyConstructor;
	Uuid iid;
	Object sourceIpid;
	Object getSourceIpid()
	{
		return sourceIpid;
	}
	Uuid getIid()
	{
		return iid;
	}
	ObjectExporter(Object target,
					Method exportMethod,
					Method releaseMethod,
					Class proxyClass,
					Object sourceIpid,
					Uuid iid) throws NoSuchMethodException
	{
		this.target = target;
		this.exportMethod = exportMethod;
		this.releaseMethod = releaseMethod;
		this.sourceIpid = sourceIpid;
		this.iid = iid;
		// Proxy classes must declare a public constructor taking a single Object, which export
		// calls with the StdObjRef; without one this throws NoSuchMethodException.
		proxyConstructor = proxyClass.getConstructor(
								new Class[] { Object.class });
	}
	ObjectExporter(Object target, Method exportMethod, Method releaseMethod, String proxyClassName, Object sourceIpid, Uuid iid)
		throws ClassNotFoundException, NoSuchMethodException
	{
		// The class actually loaded is proxyClassName with the string from decryptString appended.
		this(target, exportMethod, releaseMethod, Class.forName(proxyClassName + decryptString("")), sourceIpid, iid);
	}
	long export(StdObjRef objRef) throws  InstantiationException,
										  IllegalAccessException,
										  InvocationTargetException

	{
		Object[] param = new Object[] { objRef };
		Dispatch remoteObject =
			(Dispatch)proxyConstructor.newInstance(param);
		try {
			// If queryInterface leaves the proxy holding a different reference, the original one
			// is released; an IOException here is ignored and export carries on with the proxy as
			// it is.
			remoteObject.queryInterface();
			if (remoteObject.getObjRef() != objRef) {
				Cleaner.release(objRef);
			}
		} catch (IOException e ) { }
		param[0] = remoteObject;
		Log.log(3, decryptString("")+exportMethod);
		exportMethod.invoke(target, param);
		// Ids come from a static counter shared by all exporters, starting at 1.
		long id = nextId++;
		dispatches.put(new Long(id), remoteObject);
		Log.trace(decryptString("")+id+decryptString("")+dispatches);
		return id;
	}
	Dispatch unexport(long id) throws  IllegalAccessException,
										  InvocationTargetException
	{
		// An unknown id gives null, which is still passed to releaseMethod and Cleaner.release and
		// then returned.
		Dispatch remoteObject =
			(Dispatch) dispatches.remove(new Long(id));
		Log.trace(decryptString("")+
							id+decryptString("")+dispatches);
		Object[] param = new Object[] { remoteObject };
		releaseMethod.invoke(target, param);
		Cleaner.release(remoteObject);
		return remoteObject;
	}
	/**
	 * With five proxies and arrays of length 2, successive calls return 2, 2, then 1; with four
	 * proxies they return 2, 2, then 0, because a full array returns before checking for more
	 * elements.
	 */
	int nextRefs(Object key, long[] ids, StdObjRef[] objRefs)
		throws IOException
	{
		boolean moreElements;
		int count = 0;
		Enumeration enumeration = (Enumeration) enumerations.get(key);
		Log.log(3, decryptString("")+
				key+decryptString("")+enumeration);
		int size = dispatches.size();
		if (enumeration == null) {
			// The enumeration is stored under key so the next call resumes where this one stopped;
			// it stays stored after it runs out, until clearEnumeration removes it.
			enumeration = dispatches.keys();
			enumerations.put(key, enumeration);
		}
		moreElements = true;
		while (moreElements) {
			if (count >= ids.length) {
				Log.log(3, decryptString("")+key+decryptString("")+ids.length+decryptString(""));
				return ids.length;
			}
			if (moreElements = enumeration.hasMoreElements()) {
				Long id = (Long)enumeration.nextElement();
				Dispatch remoteObject = (Dispatch)dispatches.get(id);
				// unexported since the enumeration began
				if (remoteObject == null) continue;
				ids[count] = id.longValue();
				objRefs[count] = remoteObject.getObjRef();
				count++;
			}
		}
		Log.log(3, decryptString("")+key+decryptString("")+count+decryptString(""));
		return (count);
	}
	void clearEnumeration(Object key)
	{
		Log.log(3, decryptString("")+key+decryptString(""));
		enumerations.remove(key);
	}
	static Class loadClass(String className)
	{
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// Turns a missing class into an unchecked NoClassDefFoundError carrying the same
			// message.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	static long nextId = 1;

private static String decryptString(String code) {
char[] chars = code.toCharArray();
for (int i = 0, l = chars.length; i < l; i++) {
switch (i%5) {
case 0:chars[i] ^= 10;
break;
case 1:chars[i] ^= 72;
break;
case 2:chars[i] ^= 73;
break;
case 3:chars[i] ^= 18;
break;
default:chars[i] ^= 111;
break;
}
}
return new String(chars);
}
}
