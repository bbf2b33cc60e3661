package com.lantelio.jintegra;

/**
 * DispatchLoopbackTest's server on 127.0.0.1, behind the licence gate, for the tests of other
 * packages: a client's reference to an object that it serves.
 */
public final class Loopback {
	public static synchronized Object serve(Object obj) throws Exception {
		if (DispatchLoopbackTest.bindings == null) DispatchLoopbackTest.serve();
		return DispatchLoopbackTest.refTo(obj, DispatchLoopbackTest.BEAN_IID);
	}
}
