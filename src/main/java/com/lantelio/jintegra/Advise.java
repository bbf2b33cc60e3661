package com.lantelio.jintegra;

import java.io.IOException;

/**
 * IConnectionPoint::Advise (opnum 5): hands a local sink to a remote connection point, as an
 * interface pointer that this JVM exports, and reads the cookie of the connection.
 */
class Advise extends Rpc
{
	private Object sink;
	private StdObjRef objRef;
	private long cookie;
	long status;

	Advise(Object sink)
	{
		this.sink = sink;
	}

	long getCookie()
	{
		return cookie;
	}

	/** The reference to the sink that was handed out. */
	StdObjRef getObjRef()
	{
		return objRef;
	}

	String getOperationName()
	{
		return getClass().getName();
	}

	void writeParams(NdrWriter w) throws IOException
	{
		w.begin(null);
		writeRequest(w);
		// The sink is exported when the request is written, so getObjRef returns null before
		// writeParams has run.
		objRef = ObjectProxyRegistry.marshalObject(sink, ComConstants.IID_IUNKNOWN, null);
		objRef.write(w, ComConstants.IID_IUNKNOWN, true);
		w.end();
	}

	void readParams(NdrReader r) throws IOException
	{
		r.begin(null);
		readResponse(r);
		// The cookie comes before the status, in the order the reply holds them.
		cookie = r.readLong(null, null);
		status = r.readLong(null, null);
		r.end();
	}

	int getOpnum()
	{
		return 5;
	}
}
