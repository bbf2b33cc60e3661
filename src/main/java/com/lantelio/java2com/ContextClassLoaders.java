package com.lantelio.java2com;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Reflective access to the context class loader of the current thread,
  * where the runtime provides it.
  */
class ContextClassLoaders {
	private static Method
	  contextGetter, contextSetter;

	static Class threadClass;

	static Class classLoaderClass;
	static {
		Class params[];

		try {
			// look up the context class loader accessors reflectively
			contextGetter = ((threadClass == null ? threadClass = loadClass(decodeString("")) : threadClass)).getMethod (
			  decodeString(""));
			params =  new Class[] { (classLoaderClass == null ? classLoaderClass = loadClass(decodeString("")) : classLoaderClass) };
			contextSetter = ((threadClass == null ? threadClass = loadClass(decodeString("")) : threadClass)).getMethod (
			  decodeString(""), params
			);
		}
		catch (Exception e) {
			// it's not available
		}
	}

	/** Set the context class loader for the current thread to the specified
	  * class loader object.
    *
    * @param newLoader the class loader to use
		*/
	public static void setContextClassLoader(ClassLoader newLoader) {
		if (contextSetter == null) {
			return;
		}
		try {
			Thread t = Thread.currentThread();
			Object args[] = {newLoader};
			contextSetter.invoke(t,args);
		}
		catch (IllegalAccessException ex) {
		}
		catch (InvocationTargetException ex) {
		}
	}

	/** Get the current context class loader from the current thread.
    *
		* @return the context class loader for the current thread or
    * <code>null</code> if it isn't available
	  */
	public static ClassLoader getContextClassLoader() {
		if (contextGetter == null) {
			return null;
		}
		try {
			Thread t = Thread.currentThread();
			return (ClassLoader) contextGetter.invoke(t,null);
		}
		catch (IllegalAccessException ex) {
			return null;
		}
		catch (InvocationTargetException ex) {
			return null;
		}
	}

	/** Report whether the context Thread set/get methods were available.
	  *
		* @return true if both are available, and false otherwise.
	  */
	public static boolean isContextLoaderAvailable() {
		return contextGetter != null &&
		  contextSetter != null;
	}
static Class loadClass(String name) {
try {
return java.lang.Class.forName(name);
} catch(ClassNotFoundException e) {
throw new NoClassDefFoundError(e.getMessage());
}
}
static private String decodeString(String source) {
char[] chars = source.toCharArray();
int[] xors = new int[] { 0x3e, 0x5d, 0x0c, 0x4d, 0x32 };
for (int i = 0, n = chars.length; i < n; i++) {
chars[i] = (char) (chars[i] ^ xors[i % xors.length]);
}
return new String(chars);
}

}
