package com.lantelio.jintegra;

/**
 * A reference to a COM object in native mode (Windows): the object is held by its interface
 * pointer in this process, and the native library makes and calls it.
 */
class NativeObjRef extends StdObjRef
{
	/** The native interface pointer. */
	long pcom;

	NativeObjRef(String iid, int flags, long pcom)
	{
		// This reference has no OXID, OID, bindings or IPID. The object is reached through pcom.
		super(0, 0, null, null);
		this.iid = new Uuid(iid);
		this.flags = flags;
		this.pcom = pcom;
	}

	/** The proxy of the Java object behind the pointer, where the pointer is its thunk; else null. */
	ObjectProxy getProxy()
	{
		// This is null unless pcom was made by NativeObjectProxy.thunkFor.
		return NativeObjectProxy.proxyForThunk(pcom);
	}

	/** Initialises COM on the calling thread through the native library; returns its report, or null. */
	static native String initializeCOM(int mode, boolean apartmentThreaded, boolean secureAuth, boolean dcomEnabled, boolean tracing, boolean debugMode);
}
