package com.lantelio.jintegra;

/**
 * Exposes Java objects to COM through the native library (Windows only).
 */
class NativeObjectProxy
{
	/** Set once the licence check on the gate path has passed. */
	private static boolean licensed = false;

	/** Called on the licence gate path once the class has been accepted. */
	static synchronized void verifyClass(Class cls)
	{
		licensed = true;
	}
}
